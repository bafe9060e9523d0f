/*
 * Helpers for exported files: one formats a date as a compact timestamp, one hands a URI to
 * another app through a view intent, and one finds a display name for a URI. The three methods are
 * independent and share only the logger.
 */
package com.eltanix.adrtool2021.commons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.OpenableColumns;

import com.eltanix.adrtool2021.enums.ExportTypeEnum;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    /**
     * The pattern gives year, month and day, a dash, then 24-hour time; for example 5 March 2021
     * at 14:07:09 becomes 20210305-140709.
     */
    private static final String DATETIME_PATTERN = "yyyyMMdd-HHmmss";
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    public static String getDateTimeString(Date date) {
        // Each call builds its own SimpleDateFormat, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(date);
    }

    public static void openFile(Context context, Uri uri, ExportTypeEnum type) {
        // Open file with user selected app
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type.getMimeType());
        // From API 24 (N), StrictMode's disableDeathOnFileUriExposure is looked up by name through
        // reflection and invoked statically; any failure is only logged, and the intent is still
        // sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                log.error("Error opening the file", e);
            }
        }
        // setFlags replaces any earlier flags with the read grant, and addFlags then adds
        // NEW_TASK, which starting an activity from a context that is not an Activity requires.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no installed app handles the URI and MIME type, the exception is logged and the
            // method returns without telling the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            log.warn("FLAG_GRANT_READ_URI_PERMISSION", ex);
        }
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // For content URIs the provider's display name is queried first; if that gives null, or
        // the scheme differs, the last path segment is used, e.g. "/storage/x/report.pdf" gives
        // "report.pdf". The result is null only when both sources are missing.
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    cursor.close();
                }
            }
        }
        if (result == null && uri.getPath() != null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

}
