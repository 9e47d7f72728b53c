package com.bosch.measuringmaster.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reading values that are typed in or stored as text, and the dates and order the lists show.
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

	/**
	 * Adds the texts of the JSON array under the key, if there is one, to the list.
	 */
	public static void readList(JSONObject json, String key, List<String> list) {
		JSONArray array = json.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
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

	/**
	 * Compares two entries of a list for the sort orders of the lists.
	 *
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static int compareForList(int type, String firstName, Date firstDate, String secondName, Date secondDate) {
		switch (type) {
			case 0:
				return firstName.compareToIgnoreCase(secondName);
			case 1:
				return secondName.compareToIgnoreCase(firstName);
			case 2:
				return firstDate.compareTo(secondDate);
			default:
				return secondDate.compareTo(firstDate);
		}
	}
}
