package com.eltanix.adrtool2021.commons;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app language. Values are LanguageEnum locales ("en", "pl", ...) and are kept in Preferences.
 */
public class LocaleHelper {

    /**
     * The saved language, else the device's language. Never null.
     */
    public static String getLanguage() {
        String language = Preferences.getLanguage();
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    /**
     * Saves the language (only when it differs from the current one, so that the device language
     * is still followed until the user picks another) and returns the context in that locale.
     */
    public static Context setLocale(Context context, String language) {
        if (language == null || language.isEmpty()) {
            language = getLanguage();
        } else if (!language.equals(getLanguage())) {
            Preferences.setLanguage(language);
        }

        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(new Locale(language));
        return context.createConfigurationContext(conf);
    }
}
