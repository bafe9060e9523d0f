/*
 * Lists the Table A view layouts, each with a numeric position and a free flag. Only
 * TABLE_VIEW_TABLE is marked free.
 */
package com.eltanix.adrtool2021.enums;

public enum TableAViewType {
    TABLE_VIEW_TABLE(0L, true),
    TABLE_VIEW_SIMPLIFIED(1L, false),
    TABLE_VIEW_SIMPLIFIED_DRIVER(2L, false),
    TABLE_VIEW_SIMPLIFIED_INCIDENT(3L, false);

    long viewPosition;
    boolean isFree;

    TableAViewType(long viewPosition, boolean isFree) {
        this.viewPosition = viewPosition;
        this.isFree = isFree;
    }

    public long getViewPosition() {
        return viewPosition;
    }

    public boolean isFree() {
        return isFree;
    }

    public static TableAViewType fromViewPosition(long viewPosition) {
        for (TableAViewType tableAViewType : values()) {
            if (tableAViewType.getViewPosition() == viewPosition) {
                return tableAViewType;
            }
        }
        // Unknown positions return TABLE_VIEW_TABLE, the same default Prefs.getViewType uses when
        // no view type is stored.
        return TableAViewType.TABLE_VIEW_TABLE;
    }
}
