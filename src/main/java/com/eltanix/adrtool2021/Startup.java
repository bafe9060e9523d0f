package com.eltanix.adrtool2021;

import android.app.Application;
import android.content.Context;

/**
 * The application class (android:name in the manifest). It only keeps the application context
 * for code that has no context of its own.
 */
public class Startup extends Application {

    private static Context context;

    /**
     * The application context. It is set before any activity's attachBaseContext runs.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
    }
}
