/*
 * Chooses between two SimpleDateFormat patterns by comparing the date's year and day of year with
 * the current ones in the default time zone and locale.
 */
package com.nd.android.pandareader.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time with one pattern when it falls on today and another otherwise; "##" in the
 * pattern for today stands for the word "today" given with it.
 */
public final class DateFormatter {

	private final String todayPattern;

	private final String otherPattern;

	private final String todayWord;

	public DateFormatter(String todayPattern, String otherPattern) {
		this(todayPattern, otherPattern, "Today");
	}

	public DateFormatter(String todayPattern, String otherPattern, String todayWord) {
		this.todayPattern = todayPattern;
		this.otherPattern = otherPattern;
		this.todayWord = todayWord;
	}

	public String format(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// Year and day of year must both match, so the same day of year in an earlier year is not
		// today.
		boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		if (today) {
			// The marker is removed and the word is put in front. With "##HH:mm" at 14:05 the
			// result is "Today14:05", and a "##" in the middle of a pattern is dropped, not
			// replaced.
			String text = new SimpleDateFormat(todayPattern.replace("##", ""), Locale.getDefault()).format(date);
			return todayWord + text;
		}
		return new SimpleDateFormat(otherPattern, Locale.getDefault()).format(date);
	}
}
