/*
 * Provides four generic choices indexed 0 to 3, which other enums translate into their own values
 * by matching indexes.
 */
package com.eltanix.adrtool2021.enums;

import java.util.Arrays;

public enum Tuple4Enum {
    T1(0),
    T2(1),
    T3(2),
    T4(3),
    ;

    private final int idx;

    public int getIdx() {
        return idx;
    }

    Tuple4Enum(int idx) {
        this.idx = idx;
    }

    /**
     * Returns null for any index outside 0 to 3.
     */
    public static Tuple4Enum fromIndex(int idx) {
        return Arrays.stream(Tuple4Enum.values())
                .filter(value -> value.idx == idx)
                .findFirst()
                .orElse(null);
    }
}
