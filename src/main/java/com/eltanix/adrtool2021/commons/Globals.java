/*
 * Shared constants and static helpers for ADR data. They cover default locales per feature, list
 * limits, a process-wide table view mode that cycles, and calculations on an Adr record. Orange
 * plate logic chains get1136Points, checkOrangePlates and isOrangePlatesRequired. Two negative
 * codes there mark fixed answers in place of a point total. Other helpers format floats, split
 * label strings, hide the keyboard and build a fire extinguisher adapter.
 */
package com.eltanix.adrtool2021.commons;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.eltanix.adrtool2021.Startup;
import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.eltanix.adrtool2021.enums.TableAViewEnum;
import com.eltanix.adrtool2021.grid.FireExtinguisherGridAdapter;
import com.eltanix.adrtool2021.models.Adr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Globals {

    private static final Logger log = LoggerFactory.getLogger(Globals.class);

    public static final int NOTIFICATION_ID = 691209574;

    public static final String DEFAULT_PSN_LOCALE = LanguageEnum.GB.getLocale();
    public static final String DEFAULT_TUNNEL_LOCALE = LanguageEnum.GB.getLocale();
    public static final String DEFAULT_TANK_CLEANING_STATION_LOCALE = LanguageEnum.GB.getLocale();
    public static final String DEFAULT_TICKETS_LOCALE = LanguageEnum.PL.getLocale();
    public static final float DISABLED_ALPHA = 0.75f;
    public static final float DISABLED_ALPHA_FLAGS = 0.45f;
    public static final int ADR_QUANTITY_DECIMALS = 3;
    public static final int TRANSPORT_LIST_MAX_FREE = 1;
    public static final int TRANSPORT_LIST_MAX_PAID = 30;
    /**
     * Negative codes returned by checkOrangePlates instead of a point total;
     * isOrangePlatesRequired maps NO to false and YES to true.
     */
    public static final int ORANGE_PLATES_NO = -1;
    public static final int ORANGE_PLATES_YES = -2;
    /**
     * Plates are required only when points are strictly greater than this, so exactly 1000 points
     * gives false.
     */
    public static final int ORANGE_PLATES_MAX_POINTS = 1000;
    private static final String facebookId = "YOUR_FACEBOOK_APP_ID";
    /**
     * Var to switch between Table/Grid/List or Card view
     */
    private static TableAViewEnum tableViewType;

    public static TableAViewEnum getTableViewType() {
        return tableViewType;
    }

    public static void setTableViewType(TableAViewEnum tableViewType) {
        Globals.tableViewType = tableViewType;
    }

    /**
     * Eleven countries; a new array is built on every call, so a caller that changes it affects no
     * other caller.
     */
    static LanguageEnum[] getFreeVersionPsnCountries() {
        return new LanguageEnum[]{
                LanguageEnum.SE,
                LanguageEnum.GB,
                LanguageEnum.DE,
                LanguageEnum.ES,
                LanguageEnum.RU,
                LanguageEnum.FR,
                LanguageEnum.NL,
                LanguageEnum.PL,
                LanguageEnum.IT,
                LanguageEnum.HU,
                LanguageEnum.TR,
        };
    }

    public static void toggleTableViewType(TableAViewEnum currentViewType) {
        // The wrap compares against the enum's count, so positions are taken to run from 0 to
        // count minus 1; with four views, position 3 moves to 0.
        long nextPos = currentViewType.getViewPosition() + 1;
        if (nextPos == TableAViewEnum.values().length) {
            nextPos = 0;
        }
        tableViewType = TableAViewEnum.fromViewPosition(nextPos);
    }

    public static String getHcdg(Adr adr, Float quantity) {
        // Id 10 returns its message before the limit check, whatever the quantity. Ids 1 to 9 give
        // their text only when the quantity is strictly above the limit, and anything else gives
        // "-". The comparison unboxes quantity, so it must not be null when a limit is set.
        if (adr.getHcdgId51() != null && adr.getHcdgId51().equals(10)) {
            return "Check an activity of radionuclide and transport security threshold";
        }
        boolean aboveHcdgLimit = adr.getHcdgLimit() != null && adr.getHcdgLimit() < quantity;
        if (aboveHcdgLimit && adr.getHcdgId51() != null) {
            switch (adr.getHcdgId51()) {
                case 1:
                    return "ADR TANKS >3000L";
                case 2:
                    return "ADR TANKS & PORTABLE TANKS >3000L";
                case 3:
                    return "BULK & ADR TANKS & PORTABLE TANKS >3000L";
                case 4:
                    return "BULK & PORTABLE TANKS >3000L";
                case 5:
                    return "PACKAGES";
                case 6:
                    return "PACKAGES & ADR TANKS";
                case 7:
                    return "PACKAGES & ADR TANKS & PORTABLE TANKS";
                case 8:
                    return "PACKAGES & PORTABLE TANKS";
                case 9:
                    return "PORTABLE TANKS >3000L";
                case 10:
                    return "Check an activity of radionuclide and transport security threshold";
            }
        }
        return "-";
    }

    public static float get1136Points(Adr adr, float quantity) {
        // The point total is quantity times the multiplier, e.g. 200 × 3 = 600.
        return quantity * adr.getMultiplier26Integer();
    }

    public static String get1136PointsString(Adr adr, float quantity) {
        return floatToString(get1136Points(adr, quantity));
    }

    public static String floatToString(float quantity) {
        return floatToString(quantity, 1, true);
    }

    /**
     * Whole values are printed as integers, with grouping when addComma is set, e.g. 1500.0
     * becomes "1,500" in an English locale. Other values are rounded to decimalPlaces, a locale
     * comma is turned into a dot, then trailing zeros and the point are dropped, e.g. 2.50 with
     * two places becomes "2.5".
     */
    public static String floatToString(float quantity, int decimalPlaces, boolean addComma) {
        String pattern = "%." + decimalPlaces + "f";
        String patternWhole = "%d";
        if (addComma) {
            patternWhole = "%,d";
        }
        // The cast truncates toward zero, so the equality below holds only for whole values within
        // long range.
        long longQuantity = (long) quantity;
        if (quantity == longQuantity) {
            return String.format(Locale.getDefault(), patternWhole, longQuantity);
        } else {
            String value = String.format(Locale.getDefault(), pattern, quantity).replace(",", ".");
            // Drop trailing zeros of the fraction, then a dangling decimal point
            if (value.contains(".")) {
                value = StringUtils.stripEnd(StringUtils.stripEnd(value, "0"), ".");
            }
            return value;
        }
    }

    public static float checkOrangePlates(Adr adr, float quantity) {
        // Transport category 0 with limit 0 always gives YES. A missing limit always gives NO.
        // Otherwise the point total from get1136Points is returned for isOrangePlatesRequired to
        // judge.
        if (adr.getTransportCategory44Integer() != null
                && adr.getLimit25Integer() != null
                && adr.getTransportCategory44Integer().equals(0)
                && adr.getLimit25Integer().equals(0)) {
            return ORANGE_PLATES_YES;
        } else if (adr.getLimit25Integer() == null) {
            return ORANGE_PLATES_NO;
        } else {
            return get1136Points(adr, quantity);
        }
    }

    public static boolean isOrangePlatesRequired(Adr activeAdr, float quantity) {
        float points = Globals.checkOrangePlates(activeAdr, quantity);
        // The int cast only serves the switch; the default branch compares the full float value
        // with the limit.
        switch ((int) points) {
            case ORANGE_PLATES_NO:
                return false;
            case ORANGE_PLATES_YES:
                return true;
            default:
                return points > ORANGE_PLATES_MAX_POINTS;
        }
    }

    /**
     * Lowercases the text, splits it on "+", replaces dots with underscores and removes newlines,
     * e.g. "2.1+8\n" becomes ["2_1", "8"]; null input gives an empty array.
     */
    public static String[] getLabels(String labels) {
        String[] label = new String[0];
        if (labels != null) {
            label = labels.toLowerCase().split("\\+");
            for (int i = 0; i < label.length; i++) {
                label[i] = label[i].replace(".", "_").replace("\n", "").trim();
            }
        }
        return label;
    }

    public static void hideKeyboard(View view) {
        try {
            // Uses the application context from Startup; a null view or service raises
            // NullPointerException, which is only logged.
            InputMethodManager imm = (InputMethodManager) Startup.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException npe) {
            log.error("hideKeyboard {}", npe.getMessage());
        }
    }

    public static ArrayAdapter<Integer> getFireExtinguisherAdapter(Activity activity) {
        // The adapter offers the counts 1 to 5 in that order.
        List<Integer> itemsList = new ArrayList<>();
        itemsList.add(1);
        itemsList.add(2);
        itemsList.add(3);
        itemsList.add(4);
        itemsList.add(5);
        return new FireExtinguisherGridAdapter(activity, itemsList);
    }

    public static String getIdAsString(View v, int id) {
        try {
            // A resource name such as "pkg:id/name" is cut after the last slash to give "name"; an
            // unknown id throws, and null is returned.
            String name = v.getResources().getResourceName(id);
            return name.substring(name.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            log.warn("getIdAsString", ex);
            return null;
        }
    }

    public static String getFacebookId() {
        return facebookId;
    }

}
