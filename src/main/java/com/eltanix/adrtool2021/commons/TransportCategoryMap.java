/*
 * Holds a quantity and a points value, both zero until set, and formats each as a string through
 * Globals.floatToString.
 */
package com.eltanix.adrtool2021.commons;

public class TransportCategoryMap {
    float quantity = 0;
    float points = 0;

    public String getQuantity() {
        return Globals.floatToString(quantity, Globals.ADR_QUANTITY_DECIMALS, true);
    }

    public String getPoints() {
        return Globals.floatToString(points);
    }
}
