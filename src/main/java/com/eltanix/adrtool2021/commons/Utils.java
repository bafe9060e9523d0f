/*
 * Static helpers for the Android layer: scheduling the news sync worker, HTML stripping,
 * memory-saving bitmap decoding, Base64 text decoding, locale lookup, table row removal, dp and
 * pixel conversion, and simple links. getLocalizedResources gives TransportUtils its exports in
 * the app's own language. getSpecialProvisionsLocale checks that language against DatabaseModel's
 * special-provisions columns. The methods hold no state except the logger, so they can be called
 * in any order.
 */
package com.eltanix.adrtool2021.commons;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TableLayout;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.database.DatabaseModel;
import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.eltanix.adrtool2021.news.NewsJobWorker;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    private static final Logger log = LoggerFactory.getLogger(Utils.class);
    /**
     * One day in minutes, the delay between later news syncs.
     */
    private static final int REPEAT_DELAY_MINUTES = 24 * 60;

    /**
     * The first run starts after 2 minutes, every later one after 1440. A null firstTime throws,
     * because equals is called on it.
     */
    public static void scheduleNewsJob(final Context context, final Boolean firstTime) {
        int repeatDelay = firstTime.equals(Boolean.TRUE) ? 2 : REPEAT_DELAY_MINUTES;

        OneTimeWorkRequest newsJobRequest =
                new OneTimeWorkRequest.Builder(NewsJobWorker.class)
                        .setInitialDelay(repeatDelay, TimeUnit.MINUTES)
                        .build();

        // REPLACE under one unique name means a pending news job is dropped and replaced, so at
        // most one waits at a time.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "sync-news-job",
                ExistingWorkPolicy.REPLACE,
                newsJobRequest
        );
    }

    @SuppressWarnings("deprecation")
    public static String stripHtml(String html) {
        Spanned result;

        // From API 24 the two-argument fromHtml with legacy mode is used; older devices only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }

        return result.toString();
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // RGB_565 takes two bytes per pixel instead of ARGB_8888's four and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first decode only fills outWidth and outHeight and allocates no pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Finds the largest power of two that keeps both decoded sides at or above the request. For
     * example, 2000x1000 with 300x300 requested: the halves are 1000 and 500, the factor goes 1 to
     * 2, then 250 is not above 300, so 2 is returned and the image decodes at 1000x500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Both the input characters and the decoded bytes are treated as UTF-8.
     */
    public static String base64Decode(String data) {
        byte[] decoded = Base64.decodeBase64(data.getBytes(StandardCharsets.UTF_8));
        return new String(decoded, StandardCharsets.UTF_8);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        boolean isWritable = false;
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED_READ_ONLY and every other state count as not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isWritable = true;
        }

        return isWritable;
    }

    public static String getAppLocale() {
        return LocaleHelper.getLanguage();
    }

    public static String getSpecialProvisionsLocale() {
        String locale = LocaleHelper.getLanguage();
        // The language is matched against the column names ignoring case, so "pl" matches "PL" but
        // is returned in its own case. A language with no column, such as "it", falls back to the
        // GB locale.
        String found = Arrays.stream(DatabaseModel.SPECIAL_PROVISIONS_COLUMNS)
                .filter(column -> column.equalsIgnoreCase(locale))
                .collect(Collectors.joining());

        if (found.length() <= 0) {
            return LanguageEnum.GB.getLocale();
        }

        return locale;
    }


    public static void removeAllRows(TableLayout table) {
        removeRows(table, 0);
    }

    public static TableLayout removeAllRowsExceptFirstRow(TableLayout table) {
        return removeRows(table, 1);
    }

    public static TableLayout removeRows(TableLayout table, int skipNumber) {
        // Rows are removed from the end, so the first skipNumber rows survive. A table already
        // that short or shorter is left as it is.
        while (table.getChildCount() > skipNumber) {
            View child = table.getChildAt(table.getChildCount() - 1);
            table.removeView(child);
        }

        return table;
    }

    public static Resources getLocalizedResources(Context context, String locale) {
        Configuration configuration = context.getResources().getConfiguration();
        // The current configuration is copied so that the app's own resources keep their locale.
        // Only the new context gets the requested one.
        Configuration conf = new Configuration(configuration);
        conf.setLocale(new Locale(locale));
        Context localizedContext = context.createConfigurationContext(conf);

        return localizedContext.getResources();
    }

    // some resolutions depends on the screen's density
    // this method, convert the pixes to dp depending on the screen's density
    public static float convertPixelsToDp(int pixels) {
        // densityDpi / 160 is the pixels per dp. At 320 dpi, 100 px is 50 dp. The system display
        // metrics are used, not a context's.
        return (pixels) / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
    }


    // some resolutions depends on the screen's density
    // this method, convert dp to pixel depending on the screen's density
    public static int convertDpToPixel(float dp) {
        // Rounded to the nearest pixel: 10.3 dp at 480 dpi is 30.9, returned as 31.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static void openGooglePlay(Context context) {
        String url = context.getString(R.string.google_play_url);
        context.startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                )
        );
    }

    public static String addHttpPrefix(final String link) {
        if (!link.toLowerCase().matches("^\\w+://.*")) {
            return "http://" + link;
        }
        return link;
    }
}
