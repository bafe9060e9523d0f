/*
 * Pairs each constant with a drawable resource reference string of the form "@drawable/" plus a
 * resource name, which callers read back through the getter.
 */
package com.eltanix.adrtool2021.enums;

public enum DrawablesEnum {

    DRAWABLE_LIMITED_QUANTITY("@drawable/limited_quantity"),
    DRAWABLE_EXCEPTED_QUANTITY("@drawable/accepted_quantities"),
    DRAWABLE_TUNNELS_FORBIDDEN("@drawable/tunnels_forbidden"),
    DRAWABLE_TUNNELS_ALLOWED("@drawable/tunnels_allowed"),
    DRAWABLE_LIMIT_1_1_3_6("@drawable/no_tables");

    private final String drawableName;

    DrawablesEnum(String drawableName) {
        this.drawableName = drawableName;
    }

    public String getDrawableName() {
        return drawableName;
    }
}
