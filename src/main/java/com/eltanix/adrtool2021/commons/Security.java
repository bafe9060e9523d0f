/*
 * Decides whether the app is activated by passing the saved activation code and the device's
 * ANDROID_ID to a native validator, loaded from the phrase-jni library when the class initializes.
 * Each instance reads the id once, in its constructor, and the native check runs only when the id
 * is non-null and the code is non-empty.
 */
package com.eltanix.adrtool2021.commons;

import android.provider.Settings;

import com.eltanix.adrtool2021.Startup;

public class Security {

    private String androidId;

    static {
        try {
            System.loadLibrary("phrase-jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Security() {
        androidId = Settings.Secure.getString(Startup.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public native boolean validateActivationCode(String code, String id);

    public Boolean isApplicationActivated() {
        String code = Preferences.getInstance().getActivationCode();
        return this.androidId != null && !code.isEmpty() && validateActivationCode(code, this.androidId);
    }

    public String getAndroidId() {
        return androidId;
    }

}
