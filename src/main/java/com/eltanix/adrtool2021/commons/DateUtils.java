/*
 * Formats dates and times as strings with fixed patterns in the device's default locale, and gives
 * the current time in seconds since the epoch.
 */
package com.eltanix.adrtool2021.commons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String DATE_PATTERN =		"yyyy.MM.dd";
	private static final String TIME_PATTERN =		"HH:mm";
	/**
	 * Gives year.month.day, a space, then hours and minutes on a 24-hour clock.
	 */
	private static final String DATETIME_PATTERN = 	DATE_PATTERN + " " + TIME_PATTERN;


	public static String currentTimeEpochAsString() {
		return Long.toString(currentTimeEpoch());
	}

	public static long currentTimeEpoch() {
		// Integer division returns whole seconds and drops the milliseconds.
		return System.currentTimeMillis() / 1000L;
	}
	
	public static String getCurrentDateTimeString() {
		return getDateTimeString(new Date());
	}

	public static String getDateTimeString(Date date) {
		// Each call builds its own SimpleDateFormat, so no formatter instance is shared between
		// calls or threads.
		return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(date);
	}

	public static String getDateString(Date date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
	}
	public static String getTimeString(Date date) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(date);
	}
	
	/**
	 * Takes milliseconds, unlike getDateStringFromEpoch, which takes seconds and multiplies them
	 * by 1000.
	 */
	public static String getDateString(Long epochDate) {
		Date date = new Date(epochDate);
		return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
	}
	
	public static String getDateStringFromEpoch(Long epochTime) {
		Date date = new Date(epochTime*1000);
		return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
	}
	
	
}
