/*
 * Holds a calendar entry with epoch-millisecond start and alarm times, built through Lombok's
 * builder. A factory supplies a placeholder event, and two derived getters snap the stored raw
 * times to 01:00 local time on the same day.
 */
package com.eltanix.adrtool2021.models;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CalendarEvent {
    private Long calendarId;
    private Long eventId;
    private String eventTitle;
    private String eventDescription;
    private Long eventStartDate;
    private Long eventAlarmDate;

    private static final String DEFAULT_TITLE = "";
    /**
     * Marks an event that has no real id yet; getDefaultCalendarEvent assigns it to every
     * placeholder.
     */
    public static final Long DEFAULT_EVENT_ID = -1L;

    public static CalendarEvent getDefaultCalendarEvent() {
        Calendar calendarNextHour = Calendar.getInstance();
        calendarNextHour.set(Calendar.HOUR, 0);
        // Both offsets count from the same adjusted instant, so the default alarm falls exactly 24
        // hours before the default start, e.g. start at now+2 days and alarm at now+1 day.
        Long calendarEventStartDefault = calendarNextHour.getTimeInMillis() + TimeUnit.DAYS.toMillis(2);
        Long calendarEventAlarmDefault = calendarNextHour.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);
        return CalendarEvent.builder().eventId(DEFAULT_EVENT_ID).eventTitle(DEFAULT_TITLE).eventDescription(DEFAULT_TITLE).eventStartDate(calendarEventStartDefault).eventAlarmDate(calendarEventAlarmDefault).build();
    }

    /**
     * Moves to 01:00:00 that day; a null start date throws on unboxing.
     */
    public Long getCalendarEventStartDate() {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(eventStartDate);
        date.set(Calendar.HOUR_OF_DAY, 1);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTimeInMillis();
    }

    /**
     * Same 01:00:00 rule; a null alarm date throws.
     */
    public Long getCalendarEventAlarmDate() {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(eventAlarmDate);
        date.set(Calendar.HOUR_OF_DAY, 1);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTimeInMillis();
    }

}
