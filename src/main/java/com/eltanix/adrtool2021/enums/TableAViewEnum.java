/*
 * Lists the Table A view modes with their position as a long and whether each one is free; only
 * the full table view is marked free.
 */
package com.eltanix.adrtool2021.enums;

public enum TableAViewEnum {

    TABLE_VIEW_TABLE(0L, true),
    TABLE_VIEW_SIMPLIFIED(1L, false),
    TABLE_VIEW_SIMPLIFIED_DRIVER(2L, false),
    TABLE_VIEW_SIMPLIFIED_INCIDENT(3L, false);

    long viewPosition;
    boolean isFree;

    TableAViewEnum(long viewPosition, boolean isFree) {
        this.viewPosition = viewPosition;
        this.isFree = isFree;
    }

    public long getViewPosition() {
        return viewPosition;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Unknown positions fall back to the full table view instead of null, so 7 gives
     * TABLE_VIEW_TABLE.
     */
    public static TableAViewEnum fromViewPosition(long viewPosition) {
        for (TableAViewEnum value : TableAViewEnum.values()) {
            if (value.getViewPosition() == viewPosition) {
                return value;
            }
        }
        return TABLE_VIEW_TABLE;
    }
}
