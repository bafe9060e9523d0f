/*
 * Stores the app's settings and saved data in one private SharedPreferences file, reached through
 * the application context from Startup. Flags, indexes and filter strings are read and written
 * directly. Checklists and transport lists are kept as Gson JSON strings, and each transport list
 * has its own key built from its id. Country sets default to the locales of country resources that
 * support a given feature, and the same resources are turned into Country objects whose flag
 * drawables are looked up by resource name. Every setter writes with apply, so later reads see the
 * change at once while the disk write happens in the background; only deleteTransport uses commit.
 */
package com.eltanix.adrtool2021.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;
import com.eltanix.adrtool2021.enums.TableAViewEnum;
import com.eltanix.adrtool2021.models.Checklist;
import com.eltanix.adrtool2021.models.Country;
import com.eltanix.adrtool2021.models.TransportList;
import com.eltanix.adrtool2021.news.NewsRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Preferences {
    private static final Logger log = LoggerFactory.getLogger(Preferences.class);

    /**
     * Every key below lives in this one file, so changing the name would leave earlier saved
     * values behind in the old file.
     */
    private final static String PREFERENCES_FILE = String.format("AdrTool2021%s.config", "paid");

    private static final String ACTIVATION_CODE_KEY = "";

    private static final String CHECKLISTS_KEY = "checklists";

    /**
     * Used only as a prefix: each list is stored under this text plus "_" and its id, and
     * getAllTransportId relies on the prefix being 15 characters long with the underscore.
     */
    private static final String TRANSPORTS_KEY = "transport_list";
    private static final String MERGE_TRANSPORT_KEY = "merge_transport";
    private static final String TRANSPORT_NOTE_KEY = "transport_note";
    private static final String VIEW_TYPE_KEY = "view_type";

    private static final String PSN_COUNTRIES_KEY = "psn_countries_20210326";
    private static final String TUNNEL_LAST_COUNTRY_FILTER_KEY = "tunnel_last_country_filter_20210327";
    private static final String TANK_CLEANING_STATION_LAST_COUNTRY_FILTER_KEY = "tcs_last_country_filter_20210720";
    private static final String PSN_LAST_COUNTRY_FILTER_KEY = "psn_last_country_filter_20210327";
    private static final String TUNNELS_COUNTRIES_KEY = "tunnels";
    private static final String TANK_CLEANING_STATIONS_COUNTRIES_KEY = "tank_cleaning_stations";
    private static final String TICKETS_COUNTRIES_KEY = "tickets";
    private static final String TICKETS_LAST_COUNTRY_FILTER_KEY = "tickets_last_country_filter_20210828";

    private static final String NEWS_SYNC_FIRST_TIME_KEY = "news_sync_first_time";
    private static final String NEWS_BASE_URL_KEY = "news_base_url";

    private static final String QUIZ_LAST_CORRECT_ANSWER = "quiz_last_correct_answer_20210327";
    private static final String QUIZ_CURRENT_QUESTION = "quiz_current_question";

    private static final String LANGUAGE_KEY = "language";

    /**
     * Created lazily by getInstance. All state lives in SharedPreferences, so the object holds
     * nothing of its own beyond access to the instance methods.
     */
    private static Preferences instance;

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * Looked up on each call instead of being cached, so Startup.getContext must already return a
     * context before any method here runs.
     */
    private static SharedPreferences getSharedPreferences() {
        return Startup.getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true when never set, and isTransportNoteActive does the same, so both options
     * start switched on.
     */
    public static boolean isMergeTransportActive() {
        return getSharedPreferences().getBoolean(MERGE_TRANSPORT_KEY, true);
    }

    public static void setMergeTransportActive(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(MERGE_TRANSPORT_KEY, value);
        editor.apply();
    }

    public static boolean isTransportNoteActive() {
        return getSharedPreferences().getBoolean(TRANSPORT_NOTE_KEY, true);
    }

    public static void setTransportNoteActive(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(TRANSPORT_NOTE_KEY, value);
        editor.apply();
    }

    public TableAViewEnum getViewType() {
        // Stored as the enum constant's name, with TABLE_VIEW_TABLE when unset; valueOf throws
        // IllegalArgumentException if the stored text matches no constant.
        String result = getSharedPreferences().getString(VIEW_TYPE_KEY, TableAViewEnum.TABLE_VIEW_TABLE.name());
        return TableAViewEnum.valueOf(result);
    }

    public void setViewType(TableAViewEnum viewType) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(VIEW_TYPE_KEY, viewType.name());
        editor.apply();
    }

    private Set<String> getDefaultPsnCountries() {
        // Default for getPsnCountries: every non-empty locale whose resources support PSN, sorted.
        return getAllCountryCodes(true, false, false, false);
    }

    public HashMap<String, Checklist> getChecklists() {
        HashMap<String, Checklist> result;
        // A null or empty value both mean nothing was saved, giving an empty map instead of null.
        String value = getSharedPreferences().getString(CHECKLISTS_KEY, null);
        if (value != null && !value.isEmpty()) {
            Gson gson = new Gson();
            // The anonymous TypeToken carries the generic type, so Gson builds Checklist values
            // instead of plain maps.
            result = gson.fromJson(value, new TypeToken<HashMap<String, Checklist>>() {
            }.getType());
        } else {
            result = new HashMap<>();
        }
        return result;
    }

    public void setChecklists(HashMap<String, Checklist> checklists) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        // Replaces the whole stored map, so the caller must pass every checklist, not only the
        // changed ones.
        editor.putString(CHECKLISTS_KEY, gson.toJson(checklists));
        editor.apply();
    }

    public Set<String> getPsnCountries() {
        // Returns the saved set when present, otherwise the PSN-capable locales. The set returned
        // by SharedPreferences must not be modified, so copy it before changing it and pass the
        // copy to setPsnCountries.
        return getSharedPreferences().getStringSet(PSN_COUNTRIES_KEY, getDefaultPsnCountries());
    }

    public void setPsnCountries(Set<String> countries) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putStringSet(PSN_COUNTRIES_KEY, countries);
        editor.apply();
    }

    public Set<String> getTunnelsCountries() {
        // Same pattern as getPsnCountries, with the default filtered on tunnel support; the next
        // two getters filter on tank cleaning stations and tickets.
        return getSharedPreferences().getStringSet(TUNNELS_COUNTRIES_KEY, getAllCountryCodes(false, true, false, false));
    }

    public Set<String> getTankCleaningStationsCountries() {
        return getSharedPreferences().getStringSet(TANK_CLEANING_STATIONS_COUNTRIES_KEY, getAllCountryCodes(false, false, true, false));
    }

    public Set<String> getTicketsCountries() {
        return getSharedPreferences().getStringSet(TICKETS_COUNTRIES_KEY, getAllCountryCodes(false, false, false, true));
    }

    /**
     * Uses commit instead of apply, so the removal is written synchronously and the Boolean
     * reports whether the write succeeded.
     */
    Boolean deleteTransport(Long id) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(TRANSPORTS_KEY + "_" + id);
        return editor.commit();
    }

    public TransportList getTransports(Long id) {
        TransportList transportList;
        // Key is prefix, underscore and id: for example, id 7 gives transport_list_7.
        String key = TRANSPORTS_KEY + "_" + id;
        SharedPreferences pref = getSharedPreferences();
        Gson gson = new Gson();
        String json = pref.getString(key, "");
        // A missing key yields the "" default, so the caller gets a new empty TransportList
        // instead of null.
        if (json != null && json.isEmpty())
            transportList = new TransportList();
        else {
            transportList = gson.fromJson(json, TransportList.class);
        }
        return transportList;
    }

    public void setTransports(TransportList transportList) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(transportList);
        // The key comes from the list's own id, so saving a list that carries another list's id
        // overwrites that list.
        String key = TRANSPORTS_KEY + "_" + transportList.getTransportListId();
        editor.putString(key, json);
        editor.apply();
    }

    public Set<Long> getAllTransportId() {
        Long transportListId;
        Set<Long> result = new HashSet<>();
        // Scans every stored entry. Any key containing the prefix is tried, and the text after the
        // first 15 characters must parse as a long.
        Map<String, ?> map = getSharedPreferences().getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey().contains(TRANSPORTS_KEY)) {
                try {
                    // skip the "transport_list_" prefix
                    transportListId = Long.parseLong(entry.getKey().substring(15));
                    // The default list's id is left out, so only the other ids are returned.
                    if (!transportListId.equals(TransportList.LIST_DEFAULT_ID)) {
                        result.add(transportListId);
                    }
                } catch (Exception e) {
                    log.debug("exception: {}, map values {}: {}", e.getMessage(), entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return result;
    }

    public Long getTransportIdByName(String transportListName) {
        // Loads and deserializes each list in turn and compares names case-insensitively, so
        // "Tour" matches "TOUR". It returns the first hit in HashSet iteration order, or null when
        // no name matches.
        Set<Long> allTransportListIds = getAllTransportId();
        for (Long transportListId : allTransportListIds) {
            TransportList transportList = getTransports(transportListId);
            if (transportList != null) {
                if (transportList.getTransportListName().toLowerCase().equals(transportListName.toLowerCase())) {
                    return transportListId;
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string when nothing was saved, which Security treats as not activated.
     */
    String getActivationCode() {
        return getSharedPreferences().getString(ACTIVATION_CODE_KEY, "");
    }

    public void setActivationCode(String activationCode) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Hyphens are stripped before saving, so "AB-CD-EF" is stored as "ABCDEF" and a code typed
        // with or without separators is stored the same way.
        editor.putString(ACTIVATION_CODE_KEY, activationCode.replaceAll("-", ""));
        editor.apply();
    }

    public static boolean isNewsSyncFirstTime() {
        // True until setNewsSyncFirstTime is called. That setter only ever writes false, so
        // nothing in this class sets the flag back to true.
        return getSharedPreferences().getBoolean(NEWS_SYNC_FIRST_TIME_KEY, true);
    }

    public static void setNewsSyncFirstTime() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(NEWS_SYNC_FIRST_TIME_KEY, false);
        editor.apply();
    }

    /**
     * The address of the news service, ending with a slash. NewsRestClient.BASE_URL unless another
     * one was set.
     */
    public static String getNewsBaseUrl() {
        return getSharedPreferences().getString(NEWS_BASE_URL_KEY, NewsRestClient.BASE_URL);
    }

    public static void setNewsBaseUrl(String url) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(NEWS_BASE_URL_KEY, url);
        editor.apply();
    }

    /**
     * The app language chosen in the settings (a LanguageEnum locale), or null when none was
     * saved. LocaleHelper supplies the default.
     */
    static String getLanguage() {
        return getSharedPreferences().getString(LANGUAGE_KEY, null);
    }

    static void setLanguage(String language) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(LANGUAGE_KEY, language);
        editor.apply();
    }

    public static int getQuizLastCorrectAnswerIndex() {
        // Both quiz indexes read as 0 when unset, so a fresh install starts at index 0.
        return getSharedPreferences().getInt(QUIZ_LAST_CORRECT_ANSWER, 0);
    }

    public static void setQuizLastCorrectAnswerIndex(int index) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(QUIZ_LAST_CORRECT_ANSWER, index);
        editor.apply();
    }

    public static int getQuizCurrentQuestionIndex() {
        return getSharedPreferences().getInt(QUIZ_CURRENT_QUESTION, 0);
    }

    public static void setQuizCurrentQuestionIndex(int index) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(QUIZ_CURRENT_QUESTION, index);
        editor.apply();
    }

    public static String getPsnLastCountryFilter() {
        // Each last-filter getter falls back to its own default in Globals until a filter has been
        // saved.
        return getSharedPreferences().getString(
                PSN_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_PSN_LOCALE);
    }

    public static String getTunnelLastCountryFilter() {
        return getSharedPreferences().getString(
                TUNNEL_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_TUNNEL_LOCALE);
    }

    public static String getTankCleaningStationLastCountryFilter() {
        return getSharedPreferences().getString(
                TANK_CLEANING_STATION_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_TANK_CLEANING_STATION_LOCALE);
    }

    public static String getTicketsLastCountryFilter() {
        return getSharedPreferences().getString(
                TICKETS_LAST_COUNTRY_FILTER_KEY, Globals.DEFAULT_TICKETS_LOCALE);
    }

    /**
     * Each setter overwrites the single remembered filter for its list; there is no history.
     */
    public static void setPsnLastCountryFilter(String psnCountryFilter) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(PSN_LAST_COUNTRY_FILTER_KEY, psnCountryFilter);
        editor.apply();
    }

    public static void setTunnelLastCountryFilter(String tunnelCountryFilter) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(TUNNEL_LAST_COUNTRY_FILTER_KEY, tunnelCountryFilter);
        editor.apply();
    }

    public static void setTankCleaningStationLastCountryFilter(String tankCleaningStationCountryFilter) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(TANK_CLEANING_STATION_LAST_COUNTRY_FILTER_KEY, tankCleaningStationCountryFilter);
        editor.apply();
    }

    public static void setTicketsLastCountryFilter(String ticketsCountryFilter) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(TICKETS_LAST_COUNTRY_FILTER_KEY, ticketsCountryFilter);
        editor.apply();
    }

    private Set<String> getAllCountryCodes(boolean psn, boolean tunnels, boolean tankCleaningStations, boolean tickets) {
        // TreeSet keeps the codes sorted and drops duplicate locales.
        Set<String> result = new TreeSet<>();
        List<CountryResources> resourcesList = CountryResourceReader.getInstance().getResources();
        for (CountryResources countryResources : resourcesList) {
            // The flags are requirements, not alternatives: with psn and tunnels both true, a
            // country must support both. With all flags false, every country is kept. Countries
            // with an empty locale are always dropped.
            if (psn && !countryResources.getPsn())
                continue;
            else if (tunnels && !countryResources.getTunnels())
                continue;
            else if (tankCleaningStations && !countryResources.getTankCleaningStations())
                continue;
            else if (tickets && !countryResources.getTickets())
                continue;
            else if (countryResources.getLocale().isEmpty()) {
                continue;
            }
            result.add(countryResources.getLocale());
        }
        return result;
    }

    /**
     * Applies the same feature flags as getAllCountryCodes and, when countryCodes is not null,
     * keeps only locales found in it. A null countryCodes means no code filter, and an empty set
     * yields an empty list. An empty locale is not skipped here, and results follow the order of
     * the resource list.
     */
    public List<Country> deserializeCountryList(boolean psn, boolean tunnels, boolean tankCleaningStations, boolean tickets, Set<String> countryCodes) {
        List<Country> result = new ArrayList<>();
        List<CountryResources> resourcesList = CountryResourceReader.getInstance().getResources();

        for (CountryResources countryResources : resourcesList) {
            if (psn && !countryResources.getPsn())
                continue;
            else if (tunnels && !countryResources.getTunnels())
                continue;
            else if (tankCleaningStations && !countryResources.getTankCleaningStations())
                continue;
            else if (tickets && !countryResources.getTickets())
                continue;
            else if (countryCodes != null) {
                // Linear scan with equalsIgnoreCase, so "DE" in the set matches a resource locale
                // "de".
                boolean skip = true;
                for (String locale : countryCodes) {
                    if (locale.equalsIgnoreCase(countryResources.getLocale())) {
                        skip = false;
                        break;
                    }
                }
                if (skip)
                    continue;
            }

            // The flag drawable is null when its resource name does not resolve, and the last
            // argument is always false here.
            Country country = new Country(
                    countryResources.getName(),
                    countryResources.getLanguage(),
                    getDrawable(countryResources.getFlagResourceId()),
                    countryResources.getInstructionsUrl(),
                    countryResources.getNameAndDescriptionLabel(), false);

            result.add(country);
        }
        return result;
    }

    public Drawable getDrawable(String resourceName) {
        // Passing Drawable.class makes "drawable" the type for bare names. Both 0 (not found) and
        // -1 (error) give null.
        int resourceId = getResourceId(resourceName, Drawable.class);
        return resourceId > 0 ? ResourcesCompat.getDrawable(
                Startup.getContext().getResources(),
                resourceId,
                null) : null;
    }

    public static int getResourceId(String resourceName, Class<?> resourceType) {
        try {
            String type = resourceType.getSimpleName().toLowerCase();
            // "@drawable/x" or "@id/x": the type named in the prefix is used and the prefix is
            // stripped, because not every getIdentifier implementation parses it.
            if (resourceName.startsWith("@") && resourceName.contains("/")) {
                type = resourceName.substring(1, resourceName.indexOf('/'));
                resourceName = resourceName.substring(resourceName.indexOf('/') + 1);
            }
            String packageName = Startup.getContext().getPackageName();
            return Startup.getContext().getResources().getIdentifier(resourceName, type, packageName);
        } catch (Exception e) {
            log.error("cannot find resource id", e);
            return -1;
        }
    }

    public String getLocalizedString(int resId, String language) {
        // Without a language, the string is returned in the current locale.
        if (language == null)
            return Startup.getContext().getString(resId);
        // The configuration is copied, so the app's own locale stays unchanged and only the
        // temporary context uses the requested language.
        Configuration conf = new Configuration(Startup.getContext().getResources().getConfiguration());
        conf.setLocale(new Locale(language));
        Context localizedContext = Startup.getContext().createConfigurationContext(conf);
        // getText followed by toString returns plain text, dropping any styling spans.
        return localizedContext.getText(resId).toString();
    }
}
