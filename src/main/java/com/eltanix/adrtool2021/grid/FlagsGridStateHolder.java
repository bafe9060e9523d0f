/*
 * Tracks a flag cell's checked flag together with a matching background colour, transparent when
 * unchecked and light grey when checked, plus the country's language; Lombok generates its
 * accessors, equals and toString.
 */
package com.eltanix.adrtool2021.grid;

import android.graphics.Color;

import com.eltanix.adrtool2021.enums.LanguageEnum;

import lombok.Data;

/**
 * Checked state and background colour of a country flag grid item.
 */
@Data
public class FlagsGridStateHolder {
    private final int UNCHECKED_COLOR = Color.TRANSPARENT;
    private int backgroundColor;
    private int checkedColor;
    private Boolean checked;
    private LanguageEnum language;

    FlagsGridStateHolder(LanguageEnum language) {
        this.backgroundColor = UNCHECKED_COLOR;
        this.checkedColor = Color.LTGRAY;
        this.checked = false;
        this.language = language;
    }

    /**
     * check and uncheck set colour and flag together so the two stay in step.
     */
    public void check() {
        this.setBackgroundColor(checkedColor);
        this.setChecked(true);
    }

    public void uncheck() {
        this.setBackgroundColor(UNCHECKED_COLOR);
        this.setChecked(false);
    }

    /**
     * Throws a NullPointerException when the holder was built without a language.
     */
    public String getLocale() {
        return language.getLocale();
    }
}
