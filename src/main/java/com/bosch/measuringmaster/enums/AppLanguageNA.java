package com.bosch.measuringmaster.enums;

/**
 * The languages offered in North America; SettingsActivity keeps a list of them.
 */
public enum AppLanguageNA {
	ENGLISH, SPANISH, FRENCH
}
