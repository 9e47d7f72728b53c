package com.bosch.measuringmaster.settings;

/**
 * The keys of the app settings with their defaults.
 */
public enum ApplicationSettings {
	UNIT_KEY("m"),
	DECIMAL_PLACES_KEY("2"),
	WALL_THICKNESS_KEY("100"),
	LANGUAGE_KEY("ENGLISH");

	private final String stringDefault;

	ApplicationSettings(String stringDefault) {
		this.stringDefault = stringDefault;
	}

	public String getStringDefault() {
		return stringDefault;
	}
}
