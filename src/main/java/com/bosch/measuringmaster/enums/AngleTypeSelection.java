package com.bosch.measuringmaster.enums;

/**
 * The part of a drawn angle that is selected: one of its three points (the angle value) or one of
 * its two legs (a length).
 */
public enum AngleTypeSelection {
	None,
	Point1,
	Point2,
	Point3,
	STATE_TOUCH_LINE_ONE_TWO,
	STATE_TOUCH_LINE_TWO_THREE
}
