/*
 * Reads and writes the app's saved settings in one private SharedPreferences file: on/off
 * switches, the Table A view type, selected country codes per feature, last country filters, quiz
 * progress, and transport lists stored as JSON under one key per list id. Every accessor goes
 * through getSharedPreferences, which relies on Startup.getContext() returning a usable Context.
 * Every write except deleteTransport uses apply. Default country selections and Country objects
 * are built by filtering CountryResourceReader entries by feature flags, and flag drawables are
 * looked up by resource name at runtime.
 */
package com.eltanix.adrtool2021.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;
import com.eltanix.adrtool2021.enums.TableAViewType;
import com.eltanix.adrtool2021.models.Country;
import com.eltanix.adrtool2021.models.TransportList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Prefs {

    /**
     * Created lazily by getInstance. The instance methods read no instance fields, so any instance
     * behaves the same.
     */
    private static Prefs instance = null;
    private static final Logger log = LoggerFactory.getLogger(Prefs.class);

    /**
     * Changing any key string orphans the values already stored under the old key, and reads then
     * fall back to their defaults.
     */
    private static final String MERGE_TRANSPORT_KEY = "merge_transport";
    private static final String TRANSPORT_NOTE_KEY = "transport_note";
    private static final String VIEW_TYPE_KEY = "view_type";
    /**
     * The file name is built once when the class loads, and every read and write shares this one
     * file.
     */
    private static final String PREFERENCES_FILE = String.format("AdrTool2021%s.config", "paid");
    /**
     * Each transport list is stored under this prefix, an underscore and the list id.
     * getAllTransportId parses the ids back out of that pattern.
     */
    private static final String TRANSPORTS_KEY = "transport_list";

    private static final String PSN_COUNTRIES_KEY = "psn_countries_20210326";
    private static final String TUNNELS_COUNTRIES_KEY = "tunnels";
    private static final String TANK_CLEANING_STATIONS_COUNTRIES_KEY = "tank_cleaning_stations";
    private static final String TICKETS_COUNTRIES_KEY = "tickets";

    private static final String PSN_LAST_COUNTRY_FILTER_KEY = "psn_last_country_filter_20210327";
    private static final String TUNNEL_LAST_COUNTRY_FILTER_KEY = "tunnel_last_country_filter_20210327";
    private static final String TANK_CLEANING_STATION_LAST_COUNTRY_FILTER_KEY = "tcs_last_country_filter_20210720";
    private static final String TICKETS_LAST_COUNTRY_FILTER_KEY = "tickets_last_country_filter_20210828";

    private static final String QUIZ_LAST_CORRECT_ANSWER = "quiz_last_correct_answer_20210327";

    private static final String QUIZ_CURRENT_QUESTION = "quiz_current_question";
    private static final String ACTIVATION_CODE_KEY = "";
    private static final String NEWS_SYNC_FIRST_TIME_KEY = "news_sync_first_time";

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    /**
     * Looks up the preference file on every call instead of caching it, so each call needs the
     * context from Startup.
     */
    private static SharedPreferences getSharedPreferences() {
        return Startup.getContext().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * Returns merge transport state
     * @return true on active
     */
    public static boolean isMergeTransportActive() {
        SharedPreferences prefs = getSharedPreferences();
        // Defaults to true when the key has never been written.
        return prefs.getBoolean(MERGE_TRANSPORT_KEY, true);
    }

    /**
     * Changes state of transport merge
     * @param active if true merging transport is active
     */
    public static void setMergeTransportActive(boolean active) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(MERGE_TRANSPORT_KEY, active);
        // apply queues the disk write and returns at once. The new value is visible to the next
        // read in this process straight away.
        editor.apply();
    }

    /**
     * Returns transport note state
     * @return true on active
     */
    public static boolean isTransportNoteActive() {
        SharedPreferences prefs = getSharedPreferences();
        // Like merge transport, this reads as true until a false value is stored.
        return prefs.getBoolean(TRANSPORT_NOTE_KEY, true);
    }

    /**
     * Changes state of transport note
     * @param active if true adding transport note id active
     */
    public static void setTransportNoteActive(boolean active) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(TRANSPORT_NOTE_KEY, active);
        editor.apply();
    }

    /** indicated type of view when Table A is viewed
     *
     * @return type of view
     */
    public TableAViewType getViewType() {
        SharedPreferences prefs = getSharedPreferences();
        // The default is the table view. Values are stored by enum name, so renaming a constant
        // makes valueOf throw IllegalArgumentException for settings saved under the old name.
        TableAViewType viewType = TableAViewType.valueOf(prefs.getString(VIEW_TYPE_KEY, TableAViewType.TABLE_VIEW_TABLE.name()));
        return viewType;
    }

    /** sets type of view when Table A is viewed
     *
     * @param viewType type of view
     */
    public void setViewType(TableAViewType viewType) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saved by name rather than by view position, which matches how getViewType reads it back.
        editor.putString(VIEW_TYPE_KEY, viewType.name());
        editor.apply();
    }

    /** @return all preselected (default selection) PSN Countries */
    private Set<String> getDefaultPsnCountries() {
        // Only the psn flag is set, so the result holds every PSN-enabled resource that has a
        // non-empty locale.
        return getAllCountryCodes(true, false, false, false);
    }

    /** @return country codes of all active PSN Countries which are selectable in Other PSN Screen: Preferences
     */
    public Set<String> getPsnCountries() {
        SharedPreferences prefs = getSharedPreferences();
        // returns the default country codes when none are stored yet

        return prefs.getStringSet(PSN_COUNTRIES_KEY, getDefaultPsnCountries());
    }

    /**
     * @param psnCountries country codes of all active PSN Countries
     */
    public void setPsnCountries(Set<String> psnCountries) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(PSN_COUNTRIES_KEY, psnCountries);
        editor.apply();
    }

    /** selected (default selection) Tunnel Countries
     * @return list of selected country codes
     */
    public Set<String> getTunnelsCountries() {
        SharedPreferences prefs = getSharedPreferences();
        // The default is every tunnel-enabled country code. A set stored under the tunnels key
        // replaces it once written.
        Set<String> preSelected = getAllCountryCodes(false, true, false, false);
        return prefs.getStringSet(TUNNELS_COUNTRIES_KEY, preSelected);
    }

    /** selected (default selection) Tank Cleaning Station Countries
     * @return list of selected country codes
     */
    public Set<String> getTankCleaningStationsCountries() {
        SharedPreferences prefs = getSharedPreferences();
        Set<String> preSelected = getAllCountryCodes(false, false, true, false);
        return prefs.getStringSet(TANK_CLEANING_STATIONS_COUNTRIES_KEY, preSelected);
    }

    /** selected (default selection) Tickets Countries
     * @return list of selected country codes
     */
    public Set<String> getTicketsCountries() {
        SharedPreferences prefs = getSharedPreferences();
        Set<String> preSelected = getAllCountryCodes(false, false, false, true);
        return prefs.getStringSet(TICKETS_COUNTRIES_KEY, preSelected);
    }

    /**
     * deletes transport
     * @param transportId transport id
     * @return true on success
     */
    Boolean deleteTransport(Long transportId) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(TRANSPORTS_KEY + "_" + transportId);
        // commit writes synchronously and returns whether the write succeeded, unlike apply in the
        // other setters.
        return editor.commit();
    }

    /**
     * returns transports
     * @param transportId transport id
     * @return transport
     */
    public TransportList getTransports(Long transportId) {
        SharedPreferences prefs = getSharedPreferences();
        Gson gson = new Gson();
        String json = prefs.getString(TRANSPORTS_KEY + "_" + transportId, "");
        // A missing key yields the empty-string default, which gives a fresh TransportList rather
        // than null.
        if (json != null && json.isEmpty()) {
            return new TransportList();
        } else {
            // Any other stored text is parsed by Gson into a TransportList.
            return gson.fromJson(json, TransportList.class);
        }
    }

    /**
     * Sets transports
     * @param transportList transport list
     */
    public void setTransports(TransportList transportList) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(transportList);
        // The key is built from the list's own id, so saving a list whose id already exists
        // overwrites the stored one.
        editor.putString(TRANSPORTS_KEY + "_" + transportList.getTransportListId(), json);
        editor.apply();
    }

    /** gets all transports Ids */
    public Set<Long> getAllTransportId() {
        Set<Long> list = new HashSet<>();
        // Scans every stored entry, because ids can only be recovered from key names.
        Map<String, ?> prefsMap = getSharedPreferences().getAll();
        for(Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            if (entry.getKey().contains(TRANSPORTS_KEY)) {
                try {
                    // Strips the prefix and its underscore. For "transport_list_42" the substring
                    // starts at index 15 and yields "42".
                    String sTransportId = entry.getKey().substring(TRANSPORTS_KEY.length() + 1);
                    Long lTransportId = Long.parseLong(sTransportId);
                    // The default list id is left out of the result.
                    if (!lTransportId.equals(TransportList.LIST_DEFAULT_ID)) {
                        list.add(lTransportId);
                    }
                } catch (Exception ex) {
                    // Keys that contain the prefix but do not end in a number land here and are
                    // skipped after a debug log.
                    log.debug("exception: {}, map values {}: {}", ex.getMessage(), entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return list;
    }

    /** get transport id by name
     * @param name name of transport list
     * @return transportId
     */
    public Long getTransportIdByName(String name) {
        // The default list can never match, because getAllTransportId leaves its id out.
        Set<Long> ids = getAllTransportId();
        for (Long id : ids) {
            TransportList list = getTransports(id);
            if (list != null) {
                // Names match without regard to case, so "Fuel" equals "FUEL". Ids come from a
                // HashSet, so when names repeat, which matching id is returned is not fixed.
                if (list.getTransportListName().toLowerCase().equals(name.toLowerCase())) {
                    return id;
                }
            }
        }
        // Null means that no stored list has this name.
        return null;
    }

    /**
     * @return client's activation code
     */
    String getActivationCode() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs.getString(ACTIVATION_CODE_KEY, "");
    }

    /**
     * @param activationCode set client's activation code
     */
    public void setActivationCode(String activationCode) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        // Hyphens are removed before saving, so "AB-12-CD" is stored as "AB12CD".
        editor.putString(ACTIVATION_CODE_KEY, activationCode.replaceAll("-", ""));
        editor.apply();
    }

    /** If for the first time news are synchronized */
    public static boolean isNewsSyncFirstTime() {
        // Reads true until setNewsSyncFirstTime has run once. Nothing here sets it back to true.
        return getSharedPreferences().getBoolean(NEWS_SYNC_FIRST_TIME_KEY, true);
    }

    /** Called to set when the news is synchronized for the first time */
    public static void setNewsSyncFirstTime() {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(NEWS_SYNC_FIRST_TIME_KEY, false);
        editor.apply();
    }


    /** @return the last correct question index in the quiz */
    public static int getQuizLastCorrectAnswerIndex() {
        // Both quiz indices read as 0 before anything is written.
        return getSharedPreferences().getInt(QUIZ_LAST_CORRECT_ANSWER, 0);
    }

    /** Called to set the current correct question index in the quiz */
    public static void setQuizLastCorrectAnswerIndex(int questionIndex) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(QUIZ_LAST_CORRECT_ANSWER, questionIndex);
        editor.apply();
    }

    /** @return the last answered question index in the quiz */
    public static int getQuizCurrentQuestionIndex() {
        return getSharedPreferences().getInt(QUIZ_CURRENT_QUESTION, 0);
    }

    /** Called to set the last answered question index in the quiz */
    public static void setQuizCurrentQuestionIndex(int questionIndex) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(QUIZ_CURRENT_QUESTION, questionIndex);
        editor.apply();
    }

    public static String getPsnLastCountryFilter() {
        // Each feature keeps its own last filter and falls back to its own default from Globals.
        return getSharedPreferences().getString(PSN_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_PSN_LOCALE);
    }

    public static String getTunnelLastCountryFilter() {
        return getSharedPreferences().getString(TUNNEL_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_TUNNEL_LOCALE);
    }

    public static String getTankCleaningStationLastCountryFilter() {
        return getSharedPreferences().getString(TANK_CLEANING_STATION_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_TANK_CLEANING_STATION_LOCALE);
    }

    public static String getTicketsLastCountryFilter() {
        return getSharedPreferences().getString(TICKETS_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_TICKETS_LOCALE);
    }

    public static void setPsnLastCountryFilter(String locale) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PSN_LAST_COUNTRY_FILTER_KEY, locale);
        editor.apply();
    }

    public static void setTunnelLastCountryFilter(String locale) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TUNNEL_LAST_COUNTRY_FILTER_KEY, locale);
        editor.apply();
    }

    public static void setTankCleaningStationLastCountryFilter(String locale) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TANK_CLEANING_STATION_LAST_COUNTRY_FILTER_KEY, locale);
        editor.apply();
    }

    public static void setTicketsLastCountryFilter(String locale) {
        SharedPreferences sharedPref = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TICKETS_LAST_COUNTRY_FILTER_KEY, locale);
        editor.apply();
    }

    /**
     * Each true flag names a feature the resource must have, and false flags do not filter at all.
     * With only tunnels set to true, a resource without tunnels is skipped whatever its other
     * flags say.
     */
    private Set<String> getAllCountryCodes(boolean psn, boolean tunnels, boolean tankCleaningStations, boolean tickets) {
        // The TreeSet keeps the codes sorted and drops duplicate locales.
        Set<String> countries = new TreeSet<>();
        for (CountryResources resources : CountryResourceReader.getInstance().getResources()) {
            if (psn && !resources.getPsn()) {
                continue;
            }
            if (tunnels && !resources.getTunnels()) {
                continue;
            }
            if (tankCleaningStations && !resources.getTankCleaningStations()) {
                continue;
            }
            if (tickets && !resources.getTickets()) {
                continue;
            }
            // Resources with an empty locale are never added.
            if (resources.getLocale().isEmpty()) {
                continue;
            }
            countries.add(resources.getLocale());
        }
        return countries;
    }

    /** generates country list
     * @param psn PSN
     * @param tunnels Tunnels
     * @param tankCleaningStations Tank Cleaning Stations
     * @param tickets Tickets
     * @param countryCodes country codes to be filter out or null
     * @return list of countries
     */
    public List<Country> deserializeCountryList(boolean psn, boolean tunnels, boolean tankCleaningStations, boolean tickets, Set<String> countryCodes) {
        List<Country> countries = new ArrayList<>();

        CountryResourceReader resourceReader = CountryResourceReader.getInstance();
        List<CountryResources> resourcesList = resourceReader.getResources();
        // Applies the same flag filtering as getAllCountryCodes, but keeps resource order and does
        // not skip empty locales.
        for (CountryResources resources : resourcesList) {
            if (psn && !resources.getPsn())
                continue;
            if (tunnels && !resources.getTunnels()) {
                continue;
            }
            if (tankCleaningStations && !resources.getTankCleaningStations()) {
                continue;
            }
            if (tickets && !resources.getTickets()) {
                continue;
            }
            // A null countryCodes turns this filter off, while an empty set filters out every
            // country. Matching ignores case, so "de" matches a locale of "DE".
            if (countryCodes != null) {
                boolean found = false;
                for (String countryCode : countryCodes) {
                    if (countryCode.equalsIgnoreCase(resources.getLocale())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    continue;
                }
            }
            // The flag drawable is null when no drawable with that name exists.
            Country country = new Country(
                    resources.getName(),
                    resources.getLanguage(),
                    getDrawable(resources.getFlagResourceId()),
                    resources.getInstructionsUrl(),
                    resources.getNameAndDescriptionLabel(),
                    false);
            countries.add(country);
        }

        return countries;
    }

    /**
     * getting drawable object from resources
     */
    public Drawable getDrawable(String drawableName) {
        Drawable result = null;
        int resourceId = getResourceId(drawableName, Drawable.class);
        // getIdentifier returns 0 for an unknown name, and getResourceId returns -1 after an
        // exception. Both cases leave result null.
        if (resourceId > 0) {
            result = ResourcesCompat.getDrawable(Startup.getContext().getResources(), resourceId, null);
        }
        return result;
    }

    /**
     * getting resource id's from resources
     */
    public static int getResourceId(String resourceName, Class<?> resourceType) {
        int result = -1;
        try {
            // The type name comes from the class, so Drawable.class gives "drawable".
            String resourceTypeName = resourceType.getSimpleName().toLowerCase();
            String packageName = Startup.getContext().getPackageName();
            Resources res = Startup.getContext().getResources();
            result = res.getIdentifier(resourceName, resourceTypeName, packageName);
        } catch (Exception ex) {
            // Lookup errors are logged and reported as -1 instead of being thrown.
            log.error("cannot find resource id", ex);
        }
        return result;
    }

    public String getLocalizedString(int stringResourceId, String locale) {
        // With a null locale this returns the string in the app's current language.
        if (locale == null) {
            return Startup.getContext().getString(stringResourceId);
        }
        Context context = Startup.getContext();
        // Works on a copy of the current configuration, so only the copy switches locale and the
        // app's own resources keep theirs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(locale));

        // Reads the text from a context built for that locale. toString drops any styling held in
        // the CharSequence.
        return context.createConfigurationContext(configuration).getText(stringResourceId).toString();
    }

}
