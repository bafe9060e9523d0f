/*
 * Keeps three search terms in static fields, so one value is shared across the whole process; each
 * setter replaces what every later getter returns, and all start null.
 */
package com.eltanix.adrtool2021.models;

public class UnSearch {
    public static CharSequence hin;
    public static CharSequence psn;
    public static CharSequence un;

    public static CharSequence getUn() {
        return un;
    }

    public static void setUn(CharSequence un) {
        UnSearch.un = un;
    }

    public static CharSequence getPsn() {
        return psn;
    }

    public static void setPsn(CharSequence psn) {
        UnSearch.psn = psn;
    }

    public static CharSequence getHin() {
        return hin;
    }

    public static void setHin(CharSequence hin) {
        UnSearch.hin = hin;
    }
}
