package com.bosch.measuringmaster.enums;

/**
 * What a picture or thermo view draws for: the screen, the magnifier or an export.
 */
public enum DisplayMode {
	None,
	Drawing,
	Magnifier,
	Export
}
