/*
 * Reads the app's bundled SQLite database of entries keyed by UN number and HIN, plus tunnels,
 * tunnel restrictions, tickets, tank cleaning stations, quiz questions and equipment, and writes
 * synced news and config rows. Each public static query fetches the singleton, takes the shared
 * writable connection through a reference count, maps cursor rows into model objects and releases
 * the connection in a finally block. Several text columns are stored encrypted and are decrypted
 * with one MCrypt keyed by a phrase from native code; a failed decrypt falls back to a localized
 * disclaimer. Adr lookups chain: every Adr row is enriched by setPsn, getSpecialProvisions and
 * getCarriageTerms, each opening a nested connection under the same count.
 */
package com.eltanix.adrtool2021.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;
import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.MCrypt;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.enums.ModeOfTransportEnum;
import com.eltanix.adrtool2021.models.Adr;
import com.eltanix.adrtool2021.models.Carriage;
import com.eltanix.adrtool2021.models.Dictionary;
import com.eltanix.adrtool2021.models.Equipment;
import com.eltanix.adrtool2021.models.News;
import com.eltanix.adrtool2021.models.Quiz;
import com.eltanix.adrtool2021.models.TankCleaningStation;
import com.eltanix.adrtool2021.models.Ticket;
import com.eltanix.adrtool2021.models.Tunnel;
import com.eltanix.adrtool2021.models.TunnelRestrictions;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQLiteAssetHelper builds the device database from a copy packaged with the app's assets, using
 * DATABASE_NAME, rather than creating tables in code.
 */
public class DatabaseHelper extends SQLiteAssetHelper {
    private static final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);
    /**
     * Class-wide monitor that guards creation of sInstance in getInstance.
     */
    private static final Object LOCK = new Object[]{};
    /**
     * Per-instance monitor that serializes changes to activeDatabaseCount together with the
     * decision to close the connection.
     */
    private final Object lock = new Object[]{};
    /**
     * Fallback returned by getNewsSyncTimestamp when no "news_sync_date" config value can be read,
     * so callers treat news as never synced.
     */
    public static final long DEFAULT_NEWS_SYNC_DATE = 0L;
    /**
     * Built once in the constructor from the native phrase; every decrypt in this class goes
     * through this single instance.
     */
    private final MCrypt mCrypt;
    private final String missingDataDisclaimer;
    /**
     * Number of callers currently holding the shared writable connection; the connection is closed
     * only when this falls back to zero.
     */
    private int activeDatabaseCount = 0;

    public MCrypt getMCrypt() {
        return mCrypt;
    }

    public String getMissingDataDisclaimer() {
        return missingDataDisclaimer;
    }

    /**
     * Supplies the phrase MCrypt is keyed with; it can only be called after the native library in
     * the static block has loaded.
     */
    public native String phraseFromJNI();

    public native String phraseFromJNIFree();

    static {
        // Loads the native library behind both native methods; an Exception thrown here is printed
        // rather than stopping class initialization.
        try {
            System.loadLibrary("phrase-jni");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        try {
            System.loadLibrary("phrase-jni");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private static DatabaseHelper sInstance = null;

    private static final String DATABASE_NAME = "adrtool2021.db";
    private static final int DATABASE_VERSION = 18;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With forced upgrade, raising DATABASE_VERSION above the device copy's version makes the
        // library replace the device database with the packaged asset, so rows written at runtime,
        // such as synced news and config values, are replaced too.
        setForcedUpgrade();

        // The cipher is keyed once here, so the native library must already be loaded when the
        // singleton is first built.
        String phrase = phraseFromJNI();
        mCrypt = new MCrypt(phrase);

        // Resolved once from the string resource in the locale active at construction; the stored
        // text does not follow later locale changes.
        missingDataDisclaimer = context.getText(R.string.present_adr).toString();
    }

    /**
     * Lazily builds the single helper from the context held by Startup; synchronizing on LOCK
     * keeps two threads from each creating their own instance.
     */
    public static DatabaseHelper getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new DatabaseHelper(Startup.getContext());
            }
            return sInstance;
        }
    }

    /**
     * SQLiteOpenHelper hands back its one cached connection, so every caller shares the same
     * database object; each call must be paired with closeWritableDatabase, normally in a finally
     * block.
     */
    private SQLiteDatabase openWritableDatabase() {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            int c = ++activeDatabaseCount;
            log.debug("openWritableDatabase [activeDatabaseCount={}", c);
            return db;
        }
    }

    /**
     * Releases one holder; only the release that brings the count to zero closes the connection,
     * so inner lookups cannot close it under an outer caller's open cursor.
     */
    private void closeWritableDatabase(final SQLiteDatabase db) {
        synchronized (lock) {
            int c = --activeDatabaseCount;
            log.debug("closeWritableDatabase [activeDatabaseCount={}]", c);
            // Clamping keeps an unpaired release from driving the count below zero, where later
            // opens would never bring it back to zero and the connection would never close.
            if (activeDatabaseCount < 0) activeDatabaseCount = 0;
            // Example: getByUn holds count 1, setPsn raises it to 2 and its release drops it to 1,
            // leaving the connection open for getByUn's cursor; only getByUn's own release reaches
            // 0 and closes it.
            if (activeDatabaseCount == 0 && db != null && db.isOpen()) {
                db.close();
                log.debug("closeWritableDatabase [connection closed]");
            }
        }
    }

    /**
     * Fills the adr's psn map with one decrypted name per country from the preferences' PSN
     * country set, reading the adr_description row for this adrId; only the first matching row is
     * used.
     */
    private static void setPsn(Adr adr) {

        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Set<String> psnCountries = Preferences.getInstance().getPsnCountries();
        // Country codes double as column names, and getColumnName(i) maps each selected column
        // back to its country key, so the map keys follow the stored preference values exactly.
        String[] columns = psnCountries.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = db.query(true, "adr_description", columns, "adrId=" + adr.getAdrId(), null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                for (int i = 0; i < columns.length; i++) {
                    String country = cursor.getColumnName(i);

                    // Entries are added only when a cipher exists; a failed decrypt still puts the
                    // disclaimer, so each selected country gets some value.
                    if (databaseHelper.getMCrypt() != null) {
                        String psn;
                        try {
                            psn = new String(databaseHelper.getMCrypt().decrypt(cursor.getString(i)), StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            log.warn("psn missing");
                            psn = databaseHelper.getMissingDataDisclaimer();
                        }

                        adr.getPsnMap().put(country, psn);
                    }
                }
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
    }

    /**
     * Strips every non-digit and looks up the first matching row: "UN 1203" becomes "1203", then
     * 1203. A string with no digits makes parseInt("") throw NumberFormatException, and no
     * matching row makes get(0) throw IndexOutOfBoundsException.
     */
    public static Integer getAdrIdByUN(String un) {
        String reg = "[^\\d]";
        int unNumber = Integer.parseInt(un.replaceAll(reg, ""));

        List<Adr> adrList = getByUn(unNumber);

        return adrList.get(0).getAdrId();
    }

    /**
     * Returns every adr_data row whose col_1 equals the given number, each fully enriched, or an
     * empty list when none match; a null number yields the condition "col_1=null", which SQL
     * matches to no row.
     */
    public static List<Adr> getByUn(Integer un) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        List<Adr> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "adr_data", DatabaseModel.ADR_DATA_COLUMNS, "col_1=" + un, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Enrichment runs per row while this cursor is still open; the nested lookups
                // reuse the same connection because the count keeps it from closing.
                while (!cursor.isAfterLast()) {
                    Adr adr = Adr.toAdr(cursor);
                    setPsn(adr);
                    adr.setSpecialProvisionsList(getSpecialProvisions(adr.getSpecialProvisions6()));
                    adr.setSpecialProvisionsLoadingUnloadingList(getSpecialProvisions(adr.getSpecialProvisionsForCarriageLoadingUnloadingHandling18()));
                    adr.setSpecialProvisionsPackagesList(getSpecialProvisions(adr.getSpecialProvisionsForCarriagePackages16()));
                    adr.setSpecialProvisionsCarriageOperation(getSpecialProvisions(adr.getSpecialProvisionsForCarriageOperation19()));
                    adr.setCarriage(getCarriageTerms(adr.getAdrId()));
                    result.add(adr);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Works like getByUn but matches col_20 through a bound argument; String.valueOf turns a null
     * HIN into the text "null", which is then searched literally.
     */
    public static List<Adr> getByHin(CharSequence hin) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        List<Adr> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "adr_data", DatabaseModel.ADR_DATA_COLUMNS,
                    "col_20=?", new String[]{String.valueOf(hin)}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Adr adr = Adr.toAdr(cursor);
                    setPsn(adr);
                    adr.setSpecialProvisionsList(getSpecialProvisions(adr.getSpecialProvisions6()));
                    adr.setSpecialProvisionsLoadingUnloadingList(getSpecialProvisions(adr.getSpecialProvisionsForCarriageLoadingUnloadingHandling18()));
                    adr.setSpecialProvisionsPackagesList(getSpecialProvisions(adr.getSpecialProvisionsForCarriagePackages16()));
                    adr.setSpecialProvisionsCarriageOperation(getSpecialProvisions(adr.getSpecialProvisionsForCarriageOperation19()));
                    adr.setCarriage(getCarriageTerms(adr.getAdrId()));
                    result.add(adr);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Starts-with search in the column named country plus "_search", loading each hit in full;
     * country is concatenated into the column name, so it must match an existing column prefix or
     * the query fails.
     */
    public static List<Adr> getByPsn(CharSequence psn, String country) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        List<Adr> result = new ArrayList<>();
        // Upper-casing plus a trailing % gives the prefix pattern: psn "pet" with country "en"
        // searches en_search LIKE "PET%".
        String name = StringUtils.upperCase(psn.toString());

        String[] selectionArgs = new String[]{name + "%"};

        Cursor cursor = null;
        try {
            cursor = db.query("adr_description", DatabaseModel.DESCRIPTION_SEARCH_COLUMNS,
                    country + "_search like ?", selectionArgs, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // The first selected column is read as the adrId; getByAdrId returns null for
                    // an id with no adr_data row, and such hits are skipped.
                    Integer adrId = cursor.getInt(0);
                    Adr adr = getByAdrId(adrId);

                    if (adr != null) {
                        setPsn(adr);
                        adr.setSpecialProvisionsList(getSpecialProvisions(adr.getSpecialProvisions6()));
                        adr.setSpecialProvisionsLoadingUnloadingList(getSpecialProvisions(adr.getSpecialProvisionsForCarriageLoadingUnloadingHandling18()));
                        adr.setSpecialProvisionsPackagesList(getSpecialProvisions(adr.getSpecialProvisionsForCarriagePackages16()));
                        adr.setSpecialProvisionsCarriageOperation(getSpecialProvisions(adr.getSpecialProvisionsForCarriageOperation19()));
                        adr.setCarriage(getCarriageTerms(adr.getAdrId()));
                        result.add(adr);
                    }

                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Loads the adr_data row for one adrId with the same enrichment as the list lookups; returns
     * null when no row matches, and reads only the first row if several do.
     */
    public static Adr getByAdrId(Integer adrId) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Adr result = null;

        Cursor cursor = null;
        try {
            cursor = db.query(true, "adr_data", DatabaseModel.ADR_DATA_COLUMNS, "adrId=" + adrId, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                result = Adr.toAdr(cursor);
                setPsn(result);
                result.setSpecialProvisionsList(getSpecialProvisions(result.getSpecialProvisions6()));
                result.setSpecialProvisionsLoadingUnloadingList(getSpecialProvisions(result.getSpecialProvisionsForCarriageLoadingUnloadingHandling18()));
                result.setSpecialProvisionsPackagesList(getSpecialProvisions(result.getSpecialProvisionsForCarriagePackages16()));
                result.setSpecialProvisionsCarriageOperation(getSpecialProvisions(result.getSpecialProvisionsForCarriageOperation19()));
                result.setCarriage(getCarriageTerms(result.getAdrId()));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Reads the first carriage row for the adr into a Carriage from columns 0 to 2 (id,
     * description, allowed flag); returns null when the adr has no carriage row.
     */
    private static Carriage getCarriageTerms(Integer adrId) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Carriage result = null;

        Cursor cursor = null;
        try {
            cursor = db.query(true, "carriage", DatabaseModel.CARRIAGE_COLUMNS, "adrId=" + adrId,
                    null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                result = new Carriage();
                result.setAdrId(cursor.getInt(0));
                result.setDescription(cursor.getString(1));
                result.setAllowed(cursor.getInt(2));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Returns localized equipment for the given groups: each row's second column holds a string
     * resource name, whose id is looked up in R.string and resolved in the app locale. Null or no
     * group names return an empty list and release the connection at once.
     */
    public static List<Equipment> getEquipment(String... groupNames) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        List<Equipment> result = new ArrayList<>();

        if (groupNames != null && groupNames.length > 0) {
            StringBuilder in = new StringBuilder();
            List<String> args = new ArrayList<>();

            // One placeholder per name, then the trailing comma is removed: three names give
            // "?,?,?" with arguments bound in the same order; String.valueOf turns a null name
            // into "null".
            for (String groupName : groupNames) {
                in.append("?,");
                args.add(String.valueOf(groupName));
            }
            if (in.length() > 0) {
                in.setLength(in.length() - 1);
            }

            // DISTINCT applies to both selected columns, so an item listed under several requested
            // groups appears once unless its other column differs.
            String selectQueryDistinct =
                    "SELECT DISTINCT " + DatabaseModel.EQUIPMENT_COLUMNS[1] + "," + DatabaseModel.EQUIPMENT_COLUMNS[2] +
                            " FROM equipment where equipment_group" +
                            " in (" + in.toString() + ")";

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQueryDistinct, args.toArray(new String[0]));

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        int id = Preferences.getResourceId(cursor.getString(1), R.string.class);
                        String description = Preferences.getInstance().getLocalizedString(id, Utils.getAppLocale());
                        Equipment equipment = new Equipment(description, cursor.getString(1));
                        result.add(equipment);
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                databaseHelper.closeWritableDatabase(db);
            }
        } else {
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Builds UN number suggestions from a typed 2- or 3-digit prefix; input must be all digits for
     * parseInt to succeed.
     */
    public static List<String> getUnList(String input) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        List<String> result = new ArrayList<>();

        int from = Integer.parseInt(input);
        int to = 0;

        // Lengths 1 and 4, and any other length, leave the upper bound at 0, so no query runs and
        // an empty list is returned.
        switch (input.length()) {
            case 1:
                break;
            case 2:
                // A two-digit prefix covers the hundred numbers starting with it: "12" gives 1200
                // to 1299, and "05" gives 500 to 599.
                from *= 100;
                to = from + 99;
                break;
            case 3:
                // A three-digit prefix covers ten numbers: "123" gives 1230 to 1239.
                from *= 10;
                to = from + 9;
                break;
            case 4:
                break;
        }

        if (to > 0) {
            // The "..." entry heads the list ahead of the matches and stays even when none match.
            result.add("...");

            String selectQueryDistinct =
                    "SELECT DISTINCT " + DatabaseModel.ADR_DATA_COLUMNS[1] +
                            " FROM adr_data WHERE " + DatabaseModel.ADR_DATA_COLUMNS[1] +
                            " BETWEEN " + from + " AND " + to;

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQueryDistinct, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        // Zero-pads to four digits so suggestions line up with the typed prefix:
                        // 512 becomes "0512".
                        result.add(String.format(Locale.getDefault(), "%04d", cursor.getInt(0)));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                databaseHelper.closeWritableDatabase(db);
            }
        } else {
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Suggests distinct HIN values starting with the input, sorted, after a leading "..." entry;
     * an empty input becomes "%" and matches every non-null value.
     */
    public static List<String> getHinList(String input) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        List<String> result = new ArrayList<>();

        result.add("...");

        String selectQueryDistinct =
                "SELECT DISTINCT " + DatabaseModel.ADR_DATA_COLUMNS[22] +
                        " FROM adr_data WHERE " + DatabaseModel.ADR_DATA_COLUMNS[22] +
                        " LIKE ?" + " ORDER BY " + DatabaseModel.ADR_DATA_COLUMNS[22];

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQueryDistinct, new String[]{input + "%"});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    result.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }

        return result;
    }

    /**
     * Turns a code string into Dictionary entries with descriptions from the column named by the
     * special provisions locale. Null or empty codes return an empty list without opening the
     * connection.
     */
    private static List<Dictionary> getSpecialProvisions(String codes) {
        List<Dictionary> result = new ArrayList<>();

        if (codes != null && !codes.isEmpty()) {
            DatabaseHelper databaseHelper = getInstance();
            SQLiteDatabase db = databaseHelper.openWritableDatabase();

            String codeField = DatabaseModel.SPECIAL_PROVISIONS_COLUMNS[0];
            // The locale string is used directly as the description column name.
            String languageCode = Utils.getSpecialProvisionsLocale();

            // DatabaseModel.buildInFilter turns the stored code string into the text placed inside
            // the IN clause.
            String inFilter = DatabaseModel.buildInFilter(codes);

            String[] columns = {codeField, languageCode};
            Cursor cursor = null;
            try {
                cursor = db.query(true, "special_provisions", columns,
                        "code in (" + inFilter + ")", null, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        String code = cursor.getString(0);
                        String description;

                        try {
                            // On a failed decrypt the description becomes the code followed by the
                            // disclaimer, so the entry still shows which provision is meant.
                            description = new String(databaseHelper.getMCrypt().decrypt(cursor.getString(1)), StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            log.warn("special provision is missing");
                            description = code + " " + databaseHelper.getMissingDataDisclaimer();
                        }

                        Dictionary dic = new Dictionary(code, description);
                        result.add(dic);
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                databaseHelper.closeWritableDatabase(db);
            }
        }

        return result;
    }

    /**
     * Lists a country's tunnels ordered by the third column; the category column is decrypted,
     * with the disclaimer as fallback.
     */
    public static List<Tunnel> getTunnels(String country) {
        List<Tunnel> result = new ArrayList<>();

        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "tunnels", DatabaseModel.TUNNELS_COLUMNS,
                    "country = ?", new String[]{String.valueOf(country)}, null, null,
                    DatabaseModel.TUNNELS_COLUMNS[2], null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String tunnelCategoryAdr;

                    try {
                        tunnelCategoryAdr = new String(databaseHelper.getMCrypt().decrypt(cursor.getString(4)), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        log.warn("tunnel category adr is missing");
                        tunnelCategoryAdr = databaseHelper.getMissingDataDisclaimer();
                    }

                    Tunnel tunnel = Tunnel.builder()
                            .id(cursor.getInt(0))
                            .country(cursor.getString(1))
                            .localisation(cursor.getString(2))
                            .tunnel(cursor.getString(3))
                            .tunnelCategoryAdr(tunnelCategoryAdr)
                            .remarks(cursor.getString(5))
                            .www(cursor.getString(6))
                            .latitude(cursor.getFloat(7))
                            .longitude(cursor.getFloat(8))
                            .build();

                    result.add(tunnel);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        return result;
    }

    /**
     * Lists a country's tickets ordered by the first column; unlike other lookups, a failed
     * decrypt leaves the violation as an empty string rather than the disclaimer.
     */
    public static List<Ticket> getTickets(String country) {
        List<Ticket> result = new ArrayList<>();

        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "tickets", DatabaseModel.TICKETS_COLUMNS,
                    "country = ?", new String[]{String.valueOf(country)}, null, null,
                    DatabaseModel.TICKETS_COLUMNS[0], null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String violation;

                    try {
                        violation = new String(databaseHelper.getMCrypt().decrypt(cursor.getString(2)), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        log.warn("ticket violation is missing");
                        violation = "";
                    }

                    Ticket ticket = Ticket.builder()
                            .id(cursor.getInt(0))
                            .country(cursor.getString(1))
                            .violation(violation)
                            .penalty_amount(cursor.getString(3))
                            .remarks(cursor.getString(4))
                            .build();

                    result.add(ticket);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        return result;
    }

    /**
     * Returns every restriction row, with no filter applied.
     */
    public static List<TunnelRestrictions> getTunnelsRestrictions() {
        return getTunnelsRestrictions(null);
    }

    /**
     * A null restriction leaves both where and whereArgs null, so all rows are read. Exceptions
     * while reading are logged, and whatever rows were mapped before the failure are still sorted
     * by TunnelRestrictions' natural order and returned.
     */
    public static List<TunnelRestrictions> getTunnelsRestrictions(String restriction) {
        List<TunnelRestrictions> result = new ArrayList<>();
        String where = Objects.nonNull(restriction) ? "tunnel_restriction = ?" : null;
        String[] whereArgs = Objects.nonNull(restriction) ? new String[]{restriction} : null;
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "tunnels_restrictions", DatabaseModel.TUNNELS_RESTRICTIONS_COLUMNS,
                    where, whereArgs, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    TunnelRestrictions record = TunnelRestrictions.builder()
                            .id(cursor.getInt(0))
                            .modeOfTransport(ModeOfTransportEnum.fromRestrictionType(cursor.getString(1)))
                            .tunnelRestriction(cursor.getString(2))
                            .tunnelRestrictionDesc(cursor.getString(3))
                            .a(isTunnelCategoryAllowed(cursor.getInt(4)))
                            .b(isTunnelCategoryAllowed(cursor.getInt(5)))
                            .c(isTunnelCategoryAllowed(cursor.getInt(6)))
                            .d(isTunnelCategoryAllowed(cursor.getInt(7)))
                            .e(isTunnelCategoryAllowed(cursor.getInt(8)))
                            .build();

                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            log.error("Tunnel restrictions failed {}", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Maps a stored flag to three states: 1 gives true, 0 or any other non-negative value gives
     * false, and a negative value gives null. Example: -1 gives null, 2 gives false.
     */
    private static Boolean isTunnelCategoryAllowed(Integer value) {
        return Objects.nonNull(value) && value > -1 ? value == 1 : null;
    }

    /**
     * Returns the distinct restriction codes, sorted as strings; on an error the codes read so far
     * are returned.
     */
    public static List<String> getTunnelsRestrictionsList() {
        List<String> result = new ArrayList<>();
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "tunnels_restrictions", new String[]{DatabaseModel.TUNNELS_RESTRICTIONS_COLUMNS[2]},
                    null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String record = cursor.getString(0);
                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            log.error("Tunnel restrictions list failed {}", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Lists a country's tank cleaning stations ordered by the third column; the name column is
     * decrypted, with the disclaimer as fallback.
     */
    public static List<TankCleaningStation> getTankCleaningStations(String country) {
        List<TankCleaningStation> result = new ArrayList<>();

        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "tank_cleaning_stations", DatabaseModel.TANK_CLEANING_STATIONS_COLUMNS,
                    "country = ?", new String[]{String.valueOf(country)}, null, null,
                    DatabaseModel.TANK_CLEANING_STATIONS_COLUMNS[2], null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String name;

                    try {
                        name = new String(databaseHelper.getMCrypt().decrypt(cursor.getString(3)), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        log.warn("localisationis missing");
                        name = databaseHelper.getMissingDataDisclaimer();
                    }

                    TankCleaningStation record = TankCleaningStation.builder()
                            .id(cursor.getInt(0))
                            .country(cursor.getString(1))
                            .localisation(cursor.getString(2))
                            .name(name)
                            .www(cursor.getString(4))
                            .latitude(cursor.getFloat(5))
                            .longitude(cursor.getFloat(6))
                            .build();

                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        return result;
    }

    /**
     * Returns all quiz questions ordered by the question number column; on an error the questions
     * read so far are returned.
     */
    public static List<Quiz> getQuizList() {
        List<Quiz> result = new ArrayList<>();
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "quiz", DatabaseModel.QUIZ_COLUMNS,
                    null, null, null, null, DatabaseModel.QUIZ_COLUMNS[1], null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Quiz record = Quiz.builder()
                            .id(cursor.getInt(0))
                            .questionNo(cursor.getInt(1))
                            .question(cursor.getString(2))
                            .a(cursor.getString(3))
                            .b(cursor.getString(4))
                            .c(cursor.getString(5))
                            .answer(cursor.getString(6))
                            .build();

                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            log.error("Quiz list failed {}", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        return result;
    }

    /**
     * Returns news active right now, newest id first: state must be "1", the start must not be
     * after now, and the end must not be before now or be absent. The current epoch is bound
     * twice, once for each date check.
     */
    public static List<News> queryNewsList() {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();
        List<News> result = new ArrayList<>();
        Cursor cursor = null;
        String epoch = DateUtils.currentTimeEpochAsString();
        String[] args = new String[]{"1", epoch, epoch};
        try {
            cursor = db.query(true, "news", DatabaseModel.NEWS_COLUMNS,
                    "state = ? AND startDate <= ? AND (endDate >= ? OR endDate IS NULL)",
                    args, null, null, "id desc", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    result.add(News.toNews(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        return result;
    }

    public static News queryNews(Long id) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "news", DatabaseModel.NEWS_COLUMNS,
                    "id=" + id, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The News is built before the finally block runs, so the cursor is read before it
                // closes and the connection is released.
                return News.toNews(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
            log.debug("queryNews finally [id={}]", id);
        }
        return null;
    }

    /**
     * Upserts every news item in one transaction, records the sync time and returns the highest id
     * among stored active items. Example: active ids 5 and 9 and an inactive id 12 return 9. An
     * empty list returns 0 but still writes the sync time.
     */
    public static long dbSyncNews(List<News> newsList) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = databaseHelper.openWritableDatabase();
            // Nothing is committed unless setTransactionSuccessful is reached; an exception skips
            // it, so endTransaction rolls back both the news rows and the sync time.
            db.beginTransaction();
            for (News news : newsList) {
                ContentValues values = new ContentValues();
                values.put(DatabaseModel.NEWS_COLUMNS[0], news.getId());
                values.put(DatabaseModel.NEWS_COLUMNS[1], news.getLanguage());
                values.put(DatabaseModel.NEWS_COLUMNS[2], news.getTitle());
                values.put(DatabaseModel.NEWS_COLUMNS[3], news.getText());
                values.put(DatabaseModel.NEWS_COLUMNS[4], news.getStartDate());
                values.put(DatabaseModel.NEWS_COLUMNS[5], news.getEndDate());
                values.put(DatabaseModel.NEWS_COLUMNS[6], news.getReadDate());
                values.put(DatabaseModel.NEWS_COLUMNS[7], news.getState());

                // replace inserts the row, or replaces an existing row it clashes with on a unique
                // key; it returns -1 on failure, and such items do not count toward the result.
                long replaceResult = db.replace("news", null, values);

                if (replaceResult > -1) {
                    // highest id among the stored active news
                    if (news.getState() && news.getId() > result) {
                        result = news.getId();
                    }
                }
            }

            // news has been synced up to this moment
            String currentTime = DateUtils.currentTimeEpochAsString();
            // Uses the same connection, so the sync time lands inside this transaction and commits
            // or rolls back with the news rows.
            setConfig(db, "news_sync_date", currentTime);

            db.setTransactionSuccessful();
            log.debug("dbSyncNews result={}", result);
        } catch (Exception e) {
            log.error("dbSyncNews", e);
        } finally {
            // db stays null only when opening failed, and then there is no transaction to end and
            // no holder to release.
            if (db != null) {
                db.endTransaction();
                databaseHelper.closeWritableDatabase(db);
            }
        }
        return result;
    }

    /**
     * Reads the value column (index 1) of the config row for param. When no row matches, reading
     * from the empty cursor throws, the catch logs it and Optional.empty is returned.
     */
    private static Optional<String> getConfig(String param) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(true, "config", DatabaseModel.CONFIG_COLUMNS,
                    "param=?", new String[]{param}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return Optional.of(cursor.getString(1));
            }
            log.debug("getConfig param={}", param);
        } catch (Exception e) {
            log.error("getConfig param={}", param, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseHelper.closeWritableDatabase(db);
        }
        return Optional.empty();
    }

    /**
     * Writes through the caller's connection so it can join an open transaction; replace
     * overwrites an existing row only when the new one clashes on a unique or primary key.
     */
    private static void setConfig(SQLiteDatabase db, String param, String value) {
        ContentValues values = new ContentValues();
        values.put(DatabaseModel.CONFIG_COLUMNS[0], param);
        values.put(DatabaseModel.CONFIG_COLUMNS[1], value);
        db.replace("config", null, values);
    }

    /**
     * Opens and releases its own connection for writes made outside any transaction.
     */
    private static void setConfig(String param, String value) {
        DatabaseHelper databaseHelper = getInstance();
        SQLiteDatabase db = databaseHelper.openWritableDatabase();
        try {
            setConfig(db, param, value);
        } finally {
            databaseHelper.closeWritableDatabase(db);
            log.debug("setConfig finally [param={}, value={}]", param, value);
        }

    }

    /**
     * Parses the stored sync time as a long, falling back to 0 when none can be read; a stored
     * value that is not a number makes parseLong throw to the caller.
     */
    public static long getNewsSyncTimestamp() {
        long result = getConfig("news_sync_date").map(e -> Long.parseLong(e)).orElse(DEFAULT_NEWS_SYNC_DATE);
        return result;
    }

}
