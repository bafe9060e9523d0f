/*
 * Country entry holding a name, language, flag image, instructions URL, label and disabled switch,
 * with its ISO code and locale taken from the language.
 */
package com.eltanix.adrtool2021.models;

import android.graphics.drawable.Drawable;

import com.eltanix.adrtool2021.enums.LanguageEnum;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class Country {

    private String name;
    private LanguageEnum language;
    private Drawable flag;
    private URL instructionsUrl;
    private String psnLabel;
    private boolean disabled;

    /**
     * Both derived getters dereference language, so a null language throws here.
     */
    public String getIso() {
        return language.getISO();
    }

    public String getLocale() {
        return language.getLocale();
    }

}
