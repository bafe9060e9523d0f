/*
 * Checks and requests the calendar and external storage permissions in read/write pairs through
 * ActivityCompat. The checks use Startup's application context, and the requests need the caller's
 * Activity.
 */
package com.eltanix.adrtool2021.commons;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.eltanix.adrtool2021.Startup;

public class PermissionManager {

    /**
     * The request codes come back to the activity's permission result callback, letting it tell
     * the two requests apart; both fields are public and non-final.
     */
    public static int CALENDAR_PERMISSION_REQUEST_CODE = 38229;

    public static int STORAGE_PERMISSION_REQUEST_CODE = 27255;

    public static boolean verifyCalendarPermissions() {
        // True only when both write and read are granted; if either is missing the result is
        // false.
        return ActivityCompat.checkSelfPermission(Startup.getContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Startup.getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean verifyStoragePermissions() {
        return ActivityCompat.checkSelfPermission(Startup.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Startup.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void evaluateCalendarPermissions(Activity activity) {
        // Requests both permissions together only when at least one is missing and an activity is
        // given; a null activity does nothing. The answer arrives later in the activity's callback
        // with CALENDAR_PERMISSION_REQUEST_CODE.
        if (!verifyCalendarPermissions() && activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                    CALENDAR_PERMISSION_REQUEST_CODE);
        }
    }

    public static void evaluateExternalStoragePermissions(Activity activity) {
        // Same flow as the calendar request, answered with STORAGE_PERMISSION_REQUEST_CODE.
        if (!verifyStoragePermissions() && activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST_CODE);
        }
    }
}
