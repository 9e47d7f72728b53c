package com.bosch.measuringmaster.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reading values that are typed in or stored as text, and the dates the lists show.
 */
public class JsonUtils {

	private JsonUtils() {
	}

	/** @return the number in the text (a decimal comma counts as a point), 0 when there is none */
	public static float getFloat(String text) {
		try {
			return Float.parseFloat(text.trim().replace(',', '.'));
		} catch (NumberFormatException | NullPointerException ex) {
			return 0f;
		}
	}

	/** @return the day of the date as the lists show it, e.g. "12 Mar 2024"; "" for no date */
	public static String formatDateForPlanList(Date date) {
		return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date) : "";
	}

	/** @return day and time of the date, e.g. "12 Mar 2024, 14:05"; "" for no date */
	public static String formatPlanDate(Date date) {
		return date != null
				? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date)
				: "";
	}
}
