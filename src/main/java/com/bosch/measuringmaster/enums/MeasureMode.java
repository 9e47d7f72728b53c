package com.bosch.measuringmaster.enums;

/**
 * Measuring modes of the measure tools. The value is the result type of the laser device for
 * that mode (1 length, 2 area, 3 volume, 4 angle); point to point measuring has none.
 */
public enum MeasureMode {
	Line(1),
	Area(2),
	Volume(3),
	Angle(4),
	Point2Point(0);

	private final int value;

	MeasureMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
