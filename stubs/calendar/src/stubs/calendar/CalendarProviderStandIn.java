/*
 * Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar): host side, not part
 * of the app. Robolectric has no calendar provider, so the host installs this one. It keeps calendars, events and
 * reminders in an in-memory SQLite database and answers queries, inserts, updates and deletes on the Calendars, Events
 * and Reminders URIs, with CalendarContract's column names. Like a fresh device it holds one local calendar; like the
 * device's provider it needs READ_CALENDAR to read and WRITE_CALENDAR to write, and deleting an event drops its reminders.
 */
package stubs.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProviderStandIn extends ContentProvider {

    /** Table names, matched by the URI paths calendars, events and reminders. */
    private static final String[] TABLES = { "Calendars", "Events", "Reminders" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i].toLowerCase(), i);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " ownerAccount TEXT, calendar_displayName TEXT, visible INTEGER NOT NULL DEFAULT 1, isPrimary INTEGER)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0,"
                + " hasAlarm INTEGER NOT NULL DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0,"
                + " availability INTEGER NOT NULL DEFAULT 0, customAppPackage TEXT, eventTimezone TEXT,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TRIGGER events_cleanup_delete DELETE ON Events BEGIN"
                + " DELETE FROM Reminders WHERE event_id = old._id; END");
        // The phone's own calendar of a device without accounts: owner = account, so it is the primary one.
        db.execSQL("INSERT INTO Calendars (account_name, account_type, ownerAccount, calendar_displayName, visible, isPrimary)"
                + " VALUES ('Phone', '" + CalendarContract.ACCOUNT_TYPE_LOCAL + "', 'Phone', 'Phone', 1, 1)");
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    private void changed(Uri uri, int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CALENDAR, "Reading the calendar");
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, "Writing the calendar");
        long id = db.insertOrThrow(table(uri), null, values);
        changed(uri, 1);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, "Writing the calendar");
        int rows = db.update(table(uri), values, selection, selectionArgs);
        changed(uri, rows);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, "Writing the calendar");
        int rows = db.delete(table(uri), selection, selectionArgs);
        changed(uri, rows);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
