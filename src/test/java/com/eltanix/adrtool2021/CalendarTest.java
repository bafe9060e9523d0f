/*
 * Drives MainActivity's calendar screen through its own buttons and dialogs, then checks both the
 * table it lists and what the calendar content provider holds. Events are seeded through the
 * activity's own ContentResolver and the screen is opened with displayView. The main looper is
 * idled after each step so that posted fragment transactions and dialogs take effect. An event
 * counts as the app's by its CUSTOM_APP_PACKAGE and carries one alert reminder. stored and listed
 * turn provider rows and table rows into strings that can be compared directly.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eltanix.adrtool2021.commons.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private MainActivity main;
    private ContentResolver resolver;

    /**
     * Each test starts from a freshly prepared host with a store install recorded, so launch lands
     * on MainActivity. resolver belongs to that activity, so seeded rows are the ones the screen
     * reads.
     */
    @Before
    public void setUp() {
        Host.prepare();
        Host.recordStoreInstall();
        main = Host.launch();
        resolver = main.getContentResolver();
    }

    @Test
    public void addedReminderIsSavedWithItsAlarmAndListed() {
        View screen = open();
        screen.findViewById(R.id.ib_add_event).performClick();
        idle();
        // The add button shows the edit dialog as a fragment tagged fragment_edit_name. For a new
        // reminder its name field starts empty.
        View dialog = dialog().requireView();
        assertEquals("", text(dialog, R.id.checklist_name));
        ((TextView) dialog.findViewById(R.id.checklist_name)).setText("Tank inspection");
        ((TextView) dialog.findViewById(R.id.event_description)).setText("Bring the certificate");
        pick(dialog.findViewById(R.id.btn_event_date), 10);
        pick(dialog.findViewById(R.id.btn_event_alarm), 8);
        assertEquals(day(10), text(dialog, R.id.btn_event_date));
        assertEquals(day(8), text(dialog, R.id.btn_event_alarm));
        dialog.findViewById(R.id.ib_save_event).performClick();
        idle();

        // Saving dismisses the dialog fragment and leaves exactly one event: it starts 10 days
        // ahead, has the reminder minutes for an alarm on day 8 and carries the app's package.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        assertEquals(List.of("Tank inspection|Bring the certificate|" + day(10) + "|" + minutes(10, 8) + "|"
                + main.getPackageName()), stored());
        assertEquals(List.of(day(10) + "|" + day(8) + "|Tank inspection"), listed(screen));
    }

    @Test
    public void editedReminderUpdatesItsEventAndReminder() {
        seed("Old title", main.getPackageName(), 10, 8);
        View screen = open();
        row(screen, 0).findViewById(R.id.ib_event_notification_edit).performClick();
        idle();
        View dialog = dialog().requireView();
        assertEquals("Old title", text(dialog, R.id.checklist_name));
        assertEquals(day(10), text(dialog, R.id.btn_event_date));
        assertEquals(day(8), text(dialog, R.id.btn_event_alarm));
        ((TextView) dialog.findViewById(R.id.checklist_name)).setText("New title");
        pick(dialog.findViewById(R.id.btn_event_alarm), 6);
        dialog.findViewById(R.id.ib_save_event).performClick();
        idle();

        // Editing updates rather than adds. There is still one event with the same start day and
        // the seeded Notes description, and its reminder is now minutes(10, 6) = 4 × 1440 − 540 =
        // 5220.
        assertEquals(List.of("New title|Notes|" + day(10) + "|" + minutes(10, 6) + "|" + main.getPackageName()), stored());
        assertEquals(List.of(day(10) + "|" + day(6) + "|New title"), listed(screen));
    }

    @Test
    public void alarmPickerOpensWhenNoDayFitsBeforeTheStart() {
        // An event that has begun: no day from tomorrow on lies a day before its start.
        seed("Past", main.getPackageName(), -40, -41);
        row(open(), 0).findViewById(R.id.ib_event_notification_edit).performClick();
        idle();
        dialog().requireView().findViewById(R.id.btn_event_alarm).performClick();

        // Since the start lies 40 days back, the alarm picker is narrowed to a single day: its
        // minimum and maximum dates format to the same day.
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(DateUtils.getDateString(picker.getMinDate()), DateUtils.getDateString(picker.getMaxDate()));
    }

    @Test
    public void tickedRemindersAreDeletedAfterConfirmation() {
        seed("First", main.getPackageName(), 10, 8);
        seed("Second", main.getPackageName(), 12, 10);
        View screen = open();
        screen.findViewById(R.id.ib_remove_event).performClick();
        // With nothing ticked, removal only shows the must-select toast and opens no confirmation
        // dialog.
        assertEquals(main.getString(R.string.export_must_select), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Ticks row 0, which holds First. Cancelling the confirmation keeps both events, and
        // confirming deletes only the ticked one.
        row(screen, 0).findViewById(R.id.cb_event).performClick();
        screen.findViewById(R.id.ib_remove_event).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, stored().size());
        screen.findViewById(R.id.ib_remove_event).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("Second|Notes|" + day(12) + "|" + minutes(12, 10) + "|" + main.getPackageName()), stored());
        assertEquals(List.of(day(12) + "|" + day(10) + "|Second"), listed(screen));
        assertEquals(main.getString(R.string.transport_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCalendarPermissionNothingIsListed() {
        seed("Mine", main.getPackageName(), 10, 8);
        // Permissions are denied after seeding, so the event is in the provider, yet the screen
        // lists nothing and shows the calendar_permissions toast.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        View screen = open();

        assertEquals(List.of(), listed(screen));
        assertEquals(main.getString(R.string.calendar_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsOfOtherAppsInTheSameCalendarAreNotListed() {
        // Only events whose package equals the app's are listed. Both another app's package and a
        // null package are left out.
        seed("Theirs", "com.example.other", 9, 8);
        seed("Mine", main.getPackageName(), 10, 8);
        seed("Plain", null, 11, 10);

        assertEquals(List.of(day(10) + "|" + day(8) + "|Mine"), listed(open()));
    }

    // Helpers: the user's steps and what the provider holds.

    private View open() {
        // displayView swaps the fragment in, and idling commits the transaction before the
        // container is looked up.
        main.displayView(R.id.action_calendar);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    private DialogFragment dialog() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    /** Picks the day {@code days} from today in the date picker the button opens. */
    private static void pick(View button, int days) {
        button.performClick();
        // The button opens a DatePickerDialog. updateDate takes the Calendar month unchanged,
        // since both count months from 0, and OK applies the date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = at(days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm(int button) {
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(button).performClick();
        idle();
        // The clicked button must also dismiss the dialog.
        assertFalse(confirm.isShowing());
    }

    /** An event at 01:00 {@code days} from today with its alarm on day {@code alarmDays}, as the app writes it. */
    private void seed(String title, String pkg, int days, int alarmDays) {
        // The event lasts one hour from 01:00. CUSTOM_APP_PACKAGE decides whether the screen
        // treats it as the app's, and a null pkg is stored as null.
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, 1L); // the stand-in's one local calendar
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, "Notes");
        Calendar start = at(days);
        event.put(Events.DTSTART, start.getTimeInMillis());
        event.put(Events.DTEND, start.getTimeInMillis() + 3_600_000L);
        event.put(Events.CUSTOM_APP_PACKAGE, pkg);
        // The URI the insert returns ends with the new event's id, which links the reminder row to
        // that event.
        long id = Long.parseLong(resolver.insert(Events.CONTENT_URI, event).getLastPathSegment());
        ContentValues reminder = new ContentValues();
        reminder.put(Reminders.EVENT_ID, id);
        reminder.put(Reminders.MINUTES, minutes(days, alarmDays));
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        resolver.insert(Reminders.CONTENT_URI, reminder);
    }

    /** Every event in the calendar: title|description|start day|minutes of its one alert reminder|package. */
    private List<String> stored() {
        List<String> events = new ArrayList<>();
        // Events come back sorted by start time, so the result compares in date order. Each event
        // must have exactly one alert reminder, or the assertion fails.
        try (Cursor c = resolver.query(Events.CONTENT_URI, new String[] { Events._ID, Events.TITLE, Events.DESCRIPTION,
                Events.DTSTART, Events.CUSTOM_APP_PACKAGE }, null, null, Events.DTSTART)) {
            while (c.moveToNext()) {
                try (Cursor r = resolver.query(Reminders.CONTENT_URI, new String[] { Reminders.MINUTES },
                        Reminders.EVENT_ID + "=? AND " + Reminders.METHOD + "=" + Reminders.METHOD_ALERT,
                        new String[] { c.getString(0) }, null)) {
                    assertEquals(1, r.getCount());
                    r.moveToFirst();
                    events.add(c.getString(1) + "|" + c.getString(2) + "|" + DateUtils.getDateString(c.getLong(3)) + "|"
                            + r.getLong(0) + "|" + c.getString(4));
                }
            }
        }
        return events;
    }

    /** The table's rows below the header: start day|alarm day|title. */
    private static List<String> listed(View screen) {
        List<String> rows = new ArrayList<>();
        // Child 0 of the table is the header, so there are childCount − 1 data rows, and row(i)
        // reads child i + 1.
        for (int i = 0; i < ((TableLayout) screen.findViewById(R.id.tl_calendar)).getChildCount() - 1; i++) {
            View row = row(screen, i);
            rows.add(text(row, R.id.tv_event_date) + "|" + text(row, R.id.tv_event_alarm) + "|" + text(row, R.id.tv_event_title));
        }
        return rows;
    }

    private static View row(View screen, int i) {
        return ((TableLayout) screen.findViewById(R.id.tl_calendar)).getChildAt(i + 1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * days may be negative. Resetting the time to 01:00:00.000 makes calls for the same day give
     * equal millis.
     */
    private static Calendar at(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Reminder minutes for an alarm day as the app means them: start (01:00) − alarm day (01:00) − 9 h. */
    private static long minutes(int startDays, int alarmDays) {
        // Example: minutes(10, 8) = 2880 − 540 = 2340, which puts the alert at 10:00 on day 8 for
        // an event starting at 01:00 on day 10.
        return Math.round((at(startDays).getTimeInMillis() - at(alarmDays).getTimeInMillis()) / 60_000.0) - 9 * 60;
    }

    private static String day(int days) {
        return DateUtils.getDateString(at(days).getTimeInMillis());
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as the fragment transactions and dialog
        // shows posted by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
