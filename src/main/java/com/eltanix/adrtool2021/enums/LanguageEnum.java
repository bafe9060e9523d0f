package com.eltanix.adrtool2021.enums;

/**
 * App and PSN languages. The locale is the language code: it is the Android locale, the name of
 * the PSN columns of adr_description (and of their "_search" columns) and, case-insensitively, of
 * the special_provisions columns. The ISO value is the country code shown as "[ ISO ]" and stored
 * in the "country" columns of the database.
 */
public enum LanguageEnum {
    GB("en"),
    HR("hr"),
    SI("sl"),
    HU("hu"),
    CZ("cs"),
    SK("sk"),
    BG("bg"),
    RO("ro"),
    NO("no"),
    SE("sv"),
    FI("fi"),
    TR("tr"),
    NL("nl"),
    DE("de"),
    FR("fr"),
    DK("da"),
    RU("ru"),
    PL("pl"),
    IT("it"),
    ES("es"),
    PT("pt"),
    GR("el"),
    EE("et"),
    LV("lv"),
    LT("lt"),
    TH("th"),
    IS("is"),
    UA("uk");

    private final String locale;

    LanguageEnum(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The country code, which is the constant name (e.g. "GB").
     */
    public String getISO() {
        return name();
    }

    /**
     * Matches the locale ignoring case. Returns null when nothing matches, including null input.
     */
    public static LanguageEnum fromLocaleString(String locale) {
        for (LanguageEnum value : LanguageEnum.values()) {
            if (value.getLocale().equalsIgnoreCase(locale)) {
                return value;
            }
        }
        return null;
    }
}
