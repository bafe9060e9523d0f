/*
 * Lists the checklist's risk categories, each with a position index and a label resource.
 * fromTuple4 converts a Tuple4Enum selection into the category that has the same index.
 */
package com.eltanix.adrtool2021.enums;

import android.content.Context;

import com.eltanix.adrtool2021.R;

import java.util.Arrays;

public enum RiskCategoryEnum {
    CATEGORY_I(0, R.string.checklist_the_most_serious_risk_category_category1),
    CATEGORY_II(1, R.string.checklist_the_most_serious_risk_category_category2),
    CATEGORY_III(2, R.string.checklist_the_most_serious_risk_category_category3),
    NOT_APPLICABLE(3, R.string.checklist_not_applicable),
    ;

    private final int idx;
    int labelId;

    public int getIdx() {
        return idx;
    }

    RiskCategoryEnum(int idx, int labelId) {
        this.idx = idx;
        this.labelId = labelId;
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }

    /**
     * T1 to T4 carry indexes 0 to 3, which cover all four categories, so T3 gives CATEGORY_III. A
     * null tuple4 throws NullPointerException when the filter runs.
     */
    public static RiskCategoryEnum fromTuple4(Tuple4Enum tuple4) {
        return Arrays.stream(RiskCategoryEnum.values())
                .filter(value -> value.idx == tuple4.getIdx())
                .findFirst()
                .orElse(null);
    }
}
