/*
 * Names the local SQLite tables and the column lists used to read them, plus one helper that turns
 * search text into quoted SQL literals. All members are package-private and so usable only inside
 * the database package, except SPECIAL_PROVISIONS_COLUMNS, which Utils reads to decide which
 * language column of special provisions exists. The arrays are declared final but their elements
 * can still be reassigned, so every reader shares whatever they hold.
 */
package com.eltanix.adrtool2021.database;

public final class DatabaseModel {
    // Adr object table for local SQLite DB
    static final String DATABASE_TABLE_ADR_DATA = "adr_data";
    static final String DATABASE_TABLE_ADR_DESCRIPTION = "adr_description";
    static final String DATABASE_TABLE_CARRIAGE = "carriage";
    static final String DATABASE_TABLE_EQUIPMENT = "equipment";
    // News and config
    static final String CONFIG_PARAM_NEWS_SYNC_DATE = "news_sync_date";
    static final String DATABASE_TABLE_NEWS = "news";
    static final String DATABASE_TABLE_CONFIG = "config";
    static final String DATABASE_TABLE_SPECIAL_PROVISIONS = "special_provisions";
    static final String DATABASE_TABLE_TUNNELS = "tunnels";
    static final String DATABASE_TABLE_TUNNELS_RESTRICTIONS = "tunnels_restrictions";
    static final String DATABASE_TABLE_TANK_CLEANING_STATIONS = "tank_cleaning_stations";
    // Quiz
    static final String DATABASE_TABLE_QUIZ = "quiz";
    // Tickets
    static final String DATABASE_TABLE_TICKETS = "tickets";
    // Adr table columns
    static final String[] ADR_DATA_COLUMNS = {
            "adrId",
            "col_1",
            "col_3a",
            "col_3b",
            "col_4",
            "col_5",
            "col_6",
            "col_7a",
            "col_7b",
            "col_8",
            "col_9a",
            "col_9b",
            "col_10",
            "col_11",
            "col_12",
            "col_13",
            "col_14",
            "col_15",
            "col_16",
            "col_17",
            "col_18",
            "col_19",
            "col_20",
            "col_21",
            "col_22",
            "col_23",
            "col_46",
            "col_24",
            "col_44",
            "col_25",
            "col_26",
            "col_27",
            "col_28",
            "col_29",
            "col_30",
            "col_31",
            "col_32",
            "col_45",
            "col_45b",
            "col_35",
            "col_36",
            "col_38",
            "col_39",
            "col_43b",
            "col_47",
            "col_48",
            "col_49",
            "col_50",
            "col_51",
            "col_52",
    };
    static final String[] DESCRIPTION_SEARCH_COLUMNS = {
            "adrId",
    };
    static final String[] CARRIAGE_COLUMNS = {
            "adrId",
            "description",
            "allowed"
    };
    static final String[] EQUIPMENT_COLUMNS = {
            "equipment_group",
            "equipment_name",
            "equipment_icon"
    };
    /**
     * After "code", each entry is an upper-case language code. Utils.getSpecialProvisionsLocale
     * compares the app language with these ignoring case, so adding a language here is what lets
     * that language be chosen.
     */
    public static final String[] SPECIAL_PROVISIONS_COLUMNS = {
            "code",
            "EN",
            "PL",
            "NL",
            "DE",
            "FR",
            "ES",
            "CS",
            "NO",
            "HU",
            "SV",
            "DA",
            "SK",
            "FI",
            "RU",
            "RO",
            "PT"
    };
    static final String[] NEWS_COLUMNS = {
            "id",
            "language",
            "title",
            "text",
            "startDate",
            "endDate",
            "readDate",
            "state"
    };
    static final String[] TUNNELS_COLUMNS = {
            "id",
            "country",
            "localisation",
            "tunnel",
            "tunnel_category_adr",
            "remarks",
            "www",
            "latitude",
            "longitude",
    };
    static final String[] TUNNELS_RESTRICTIONS_COLUMNS = {
            "id",
            "restriction_type",
            "tunnel_restriction",
            "tunnel_restriction_desc",
            "a",
            "b",
            "c",
            "d",
            "e",
    };
    static final String[] TANK_CLEANING_STATIONS_COLUMNS = {
            "id",
            "country",
            "localisation",
            "name",
            "www",
            "latitude",
            "longitude"
    };
    static final String[] QUIZ_COLUMNS = {
            "id",
            "question_no",
            "question",
            "A",
            "B",
            "C",
            "answer",
    };
    static final String[] CONFIG_COLUMNS = {
            "param",
            "value",
    };
    static final String[] TICKETS_COLUMNS = {
            "id",
            "country",
            "violation",
            "penalty_amount",
            "remarks",
    };

    /**
     * Splits on single spaces and wraps each part in quotes, joined by commas. For example,
     * "O'Neil x" gives 'O''Neil','x'. Doubled spaces or an empty input produce '' parts.
     */
    static String buildInFilter(String searchText) {
        String[] searchParts = searchText.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < searchParts.length; i++) {
            // quotes are doubled so the part stays a single SQL string literal
            sb.append("'").append(searchParts[i].replace("'", "''")).append("'");
            if (i < searchParts.length - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }
}
