package com.eltanix.adrtool2021.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.Toast;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps CalendarContract for one calendar. The calendar is chosen once at construction and kept
 * for the life of the instance.
 */
public class CalendarUtils {
	private static final Logger			log					= LoggerFactory.getLogger(CalendarUtils.class);

	private final Context				context;
	private final Long					calendarId;

	// PRIVATE METHODS

	/**
	 * Returns the ID of the primary calendar we want to overwrite with our
	 * content.<br>
	 * 
	 * @return Calendar ID or null
	 */
	private Long getPrimaryCalendarId() {
		// Check calendar permission
		if (!isCalendarPermission(context)) {
			return null; // No calendar permission
		}

		// Query the visible primary calendar; if there is none, fall back to
		// any visible calendar. Lowest ID first.
		// No visible calendars-> null
		final String[] projection = { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, };
		Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI, projection,
				Calendars.VISIBLE + " = 1 AND " + Calendars.IS_PRIMARY + "=1", null, Calendars._ID + " ASC");
		// The fallback runs only when the first query returns a cursor with zero rows. A null
		// cursor skips it and the method returns null.
		if (cursor != null && cursor.getCount() <= 0) {
			cursor.close();
			cursor = context.getContentResolver().query(Calendars.CONTENT_URI, projection, Calendars.VISIBLE + " = 1", null, Calendars._ID + " ASC");
		}
		if (null != cursor && cursor.moveToFirst()) {
			String calName;
			Long calId;
			final int nameCol = cursor.getColumnIndex(projection[1]);
			final int idCol = cursor.getColumnIndex(projection[0]);
			calName = cursor.getString(nameCol);
			calId = cursor.getLong(idCol);
			log.debug("Calendar name = {} Calendar ID = {}", calName, calId);
			cursor.close();
			return calId;
		}
		if (cursor != null) {
			cursor.close();
		}

		return null;// No calendar account is selected to write
	}

	/**
	 * Check to see if we have access to the calendar.
	 * 
	 * @return returns true if we have access to the calendar.
	 */
	public boolean isCalendarPermission(final Context context) {
		// Every failed check shows a toast. The constructor and addCalendarEvent both call this,
		// so one call to addCalendarEvent without permission can show two toasts.
		if (!PermissionManager.verifyCalendarPermissions()) {
			Toast.makeText(context, R.string.calendar_permissions, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Create a new calendar entry or update an existing one, together with its reminder.
	 * @param event Calendar entry; an event ID greater than 0 updates the existing entry
	 */
	public void addCalendarEvent(final CalendarEvent event) {
		// Verify permission
		if (!isCalendarPermission(context)) {
			return; // Missing calendar permission
		}
		
		// Test calendar ID
		if (calendarId == null) {
			return; // No calendars configured for this device
		}

		if (event == null) {
			return;
		}
		// Create calendar entry

		// Calendar "Event" table
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, this.calendarId);
		values.put(Events.TITLE, event.getEventTitle());
		values.put(Events.DESCRIPTION, event.getEventDescription());
		values.put(Events.DTSTART, event.getEventStartDate());
		// DTEND is DTSTART plus 3,600,000 ms.
		values.put(Events.DTEND, event.getEventStartDate() + TimeUnit.HOURS.toMillis(1)); // Event lasts one hour
		values.put(Events.ALL_DAY, 1);
		values.put(Events.HAS_ALARM, 1);
		values.put(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
		values.put(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
		// This package tag is what getCalenderEvents filters on to pick this app's rows out of the
		// shared calendar.
		values.put(Events.CUSTOM_APP_PACKAGE, context.getPackageName());
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

		// Calendar "Reminders table
		
		ContentValues rem = new ContentValues();
		Long insertedEventId = event.getEventId();
		rem.put(Reminders.EVENT_ID, insertedEventId);
		// Example: alarm one day before start (86,400,000 ms) minus the 32,400,000 ms delay is
		// 54,000,000 ms, which is 900 minutes. toMinutes truncates.
		rem.put(Reminders.MINUTES, toAlarmMinutes(event.getCalendarEventStartDate(), event.getCalendarEventAlarmDate()));
		rem.put(Reminders.METHOD, Reminders.METHOD_ALERT);
	
		// The event ID must be non-null, because it is unboxed here. A value greater than 0
		// updates the existing rows; anything else inserts new ones.
		if(insertedEventId > 0) {
			
			// Update existing event
			String whereClause = "=?";
			String[] whereArgs = new String[] { event.getEventId().toString() };
		
			// The event row is matched by _ID and its reminder by EVENT_ID, using the same
			// argument.
			context.getContentResolver().update(Events.CONTENT_URI, values, Events._ID+whereClause, whereArgs);
			context.getContentResolver().update(Reminders.CONTENT_URI, rem, Reminders.EVENT_ID+whereClause, whereArgs);
		} else {					
			// Create new event
			Uri insertedUri;
			insertedUri = context.getContentResolver().insert(Events.CONTENT_URI, values);
			insertedEventId = Long.parseLong(insertedUri.getLastPathSegment());
			// The reminder can only reference the new event after the insert, because its ID is
			// taken from the last path segment of the returned URI.
			rem.put(Reminders.EVENT_ID, insertedEventId);
			
			context.getContentResolver().insert(Reminders.CONTENT_URI, rem);
			
		}
		// Log the result
		log.debug("ADR Tool event id={}", insertedEventId);
	}
	/**
	 * Reminder lead time in minutes: start minus alarm minus the fixed alarm delay.
	 */
	private long toAlarmMinutes(Long eventStartDate, Long alarmDate) {
		return TimeUnit.MILLISECONDS.toMinutes(eventStartDate-alarmDate-getAlarmDelay());
	}

	/**
	 * A fixed 9 hours, which is 32,400,000 ms.
	 */
	public static long getAlarmDelay() {
		long defaultTime = TimeUnit.HOURS.toMillis(9);
		return defaultTime;
	}
	/**
	 * Delete calendar entries from ADR Tool.
	 * @param eventIds IDs of the events to delete
	 * @return eventsDeleted
	 */
	public int deleteCalendarEvents(Set<Long> eventIds) {
		int numDeleted = 0;
		// An empty set returns 0.
		for(Long l: eventIds) {
			numDeleted += deleteCalendarEvent(l);
		}
		return numDeleted;
	}
	
	/**
	 * Delete one calendar entry from ADR Tool.
	 * @param eventId ID of the event to delete
	 * @return eventDeleted (0|1)
	 */
	public int deleteCalendarEvent(Long eventId) {
		// Matching on CALENDAR_ID as well means only rows in this instance's calendar are removed.
		// An unknown ID returns 0. The calendar ID must be non-null.
		String whereClause = CalendarContract.Events.CALENDAR_ID + "=? AND "+ CalendarContract.Events._ID + "=?";
		String[] whereArgs = new String[] { this.calendarId.toString(), eventId.toString() };
		int rows = context.getContentResolver().delete(Events.CONTENT_URI, whereClause, whereArgs);
		return rows;
	}

	/**
	 * Return list of calendar entries from ADR Tool
	 * @return arraylist
	 */
	public List<CalendarEvent> getCalenderEvents() {
		// Verify permission
		if (!PermissionManager.verifyCalendarPermissions()) {
			return null; // No calendar permission
		}

		// Check calendar ID
		if (this.calendarId == null) {
			return null; // No calendars configured for this device
		}

		List<CalendarEvent> list = new ArrayList<CalendarEvent>();
		final String[] projection = { Events._ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.CUSTOM_APP_PACKAGE };
		// Rows flagged DELETED stay in the provider until synced, so they are excluded here.
		final String selection = Events.CALENDAR_ID + "=? AND "+Events.DELETED + "!= 1";
		final String[] selectionArgs = new String[] { this.calendarId.toString() };
		Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, selection, selectionArgs, Events.DTSTART);
		int fieldIndex = cursor.getColumnIndexOrThrow(Events.CUSTOM_APP_PACKAGE);
		
		String PACKAGE_NAME = context.getPackageName();
		
		while (cursor.moveToNext()) {
			// Only rows tagged with this app's package are returned. A null column value does not
			// match.
			if(PACKAGE_NAME.equals(cursor.getString(fieldIndex))) {
				
				Long event_id = cursor.getLong(0);
				Long start_dtstart = cursor.getLong(3);
				Long alarm_dtstart = start_dtstart;
				Cursor reminderCursor = context.getContentResolver().query(Reminders.CONTENT_URI, new String[] { Reminders.MINUTES }, Reminders.EVENT_ID + "=?", new String[] { event_id.toString() }, null);
				
				// Alarm date is the start minus the sum of all reminder minutes. One 900-minute
				// reminder puts it 54,000,000 ms before the start.
				while (reminderCursor.moveToNext()) {
					long minutes = reminderCursor.getLong(0);
					alarm_dtstart = alarm_dtstart - TimeUnit.MINUTES.toMillis(minutes);
				}
				reminderCursor.close();
				CalendarEvent event = CalendarEvent.builder().calendarId(this.calendarId).eventId(event_id)
						.eventTitle(cursor.getString(1))
						.eventDescription(cursor.getString(2))
						.eventStartDate(start_dtstart)
						.eventAlarmDate(alarm_dtstart)
						.build();
				list.add(event);
			}					

		}
		cursor.close();

		return list;
	}

	public Long getCalendarId() {
		return calendarId;
	}

	/**
	 * Looks up the calendar once. Without permission this shows a toast and leaves the calendar ID
	 * null.
	 */
	public CalendarUtils(final Context context) {
		this.context = context;
		this.calendarId = getPrimaryCalendarId();
	}

}
