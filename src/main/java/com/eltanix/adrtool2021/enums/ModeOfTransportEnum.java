/*
 * Lists the transport modes, each holding a lowercase restriction string and a string resource id
 * for its display label.
 */
package com.eltanix.adrtool2021.enums;

import android.content.Context;

import com.eltanix.adrtool2021.R;

public enum ModeOfTransportEnum {
    PACKAGES("packages", R.string.checklist_mode_of_transport_packages),
    TANKS("tanks", R.string.checklist_mode_of_transport_tank),
    BULK("bulk", R.string.checklist_mode_of_transport_in_bulk),
    ;

    String restrictionType;
    int labelId;

    ModeOfTransportEnum(String restrictionType, int labelId) {
        this.restrictionType = restrictionType;
        this.labelId = labelId;
    }

    /**
     * Compares the argument with the constant name, ignoring case, rather than with the
     * restrictionType field: "Tanks" gives TANKS, while null or an unknown value gives null.
     */
    public static ModeOfTransportEnum fromRestrictionType(String restrictionType) {
        for (ModeOfTransportEnum value : ModeOfTransportEnum.values()) {
            if (value.toString().equalsIgnoreCase(restrictionType)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Resolves the label through the given Context, so the text comes from the app's localized
     * resources.
     */
    public String getLabel(Context context) {
        return context.getString(labelId);
    }

}
