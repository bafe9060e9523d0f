package com.eltanix.adrtool2021;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.models.UnSearch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.calendar.CalendarProviderStandIn;

/**
 * The host's part of a start under Robolectric: what Android and the store do around the app.
 * The device has its id (Settings.Secure.ANDROID_ID) and its calendar provider (stubs/calendar),
 * the user granted the calendar permissions on the prompt, the app runs in a new process (no
 * database connection or search text of an earlier run), and the launcher starts SplashActivity,
 * whose timed start of MainActivity Android then carries out. No installer is recorded, so a start
 * stops at activation; tests begin behind that check with recordStoreInstall(), which is test code
 * only.
 */
public final class Host {

    private Host() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3e9a07c12d4b68");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "sInstance", null);
        UnSearch.setUn(null);
        UnSearch.setPsn(null);
        UnSearch.setHin(null);
    }

    /** Tests only: the app counts as installed through a store, so SplashActivity skips activation. */
    public static void recordStoreInstall() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** Starts the launcher activity, waits out its delay and gives the start it asked for. */
    public static Intent startLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the launcher activity, waits out its delay and starts the activity it asked for. */
    public static MainActivity launch() {
        return launchController().get();
    }

    /** As launch(), for a test that then pauses, stops or recreates the activity. */
    public static ActivityController<MainActivity> launchController() {
        return Robolectric.buildActivity(MainActivity.class, startLauncher()).setup();
    }
}
