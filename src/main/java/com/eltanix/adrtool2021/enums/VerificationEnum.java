/*
 * Lists checklist verification outcomes, each with an index and a label resource. fromTuple4 maps
 * a Tuple4Enum to the outcome that has the same index.
 */
package com.eltanix.adrtool2021.enums;

import android.content.Context;

import com.eltanix.adrtool2021.R;

import java.util.Arrays;

public enum VerificationEnum {
    INSPECTED(0, R.string.checklist_inspected),
    INFRINGEMENT_ESTABLISHED(1, R.string.checklist_established),
    NOT_APPLICABLE(2, R.string.checklist_not_applicable),
    ;

    private final int idx;
    int labelId;

    public int getIdx() {
        return idx;
    }

    VerificationEnum(int idx, int labelId) {
        this.idx = idx;
        this.labelId = labelId;
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }

    /**
     * Only indexes 0 to 2 exist here, so T4 (index 3) yields null, while T1 gives INSPECTED.
     */
    public static VerificationEnum fromTuple4(Tuple4Enum tuple4) {
        return Arrays.stream(VerificationEnum.values())
                .filter(value -> value.idx == tuple4.getIdx())
                .findFirst()
                .orElse(null);
    }
}
