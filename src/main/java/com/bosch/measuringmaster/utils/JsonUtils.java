package com.bosch.measuringmaster.utils;

/**
 * Reading values that are typed in or stored as text.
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
}
