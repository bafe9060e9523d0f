/*
 * Names three transport modes, each holding a lowercase restriction string.
 */
package com.eltanix.adrtool2021.enums;

public enum ModeOfTransport {
    PACKAGES("packages"),
    TANKS("tanks"),
    BULK("bulk");

    String restrictionType;

    ModeOfTransport(String restrictionType) {
        this.restrictionType = restrictionType;
    }

    /** matches the enum name, ignoring case */
    public static ModeOfTransport fromRestrictionType(String restrictionType) {
        for (ModeOfTransport m : ModeOfTransport.values()) {
            if (m.toString().equalsIgnoreCase(restrictionType)) {
                return m;
            }
        }
        // Input that matches no name, null included, returns null.
        return null;
    }
}
