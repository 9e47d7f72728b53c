package com.bosch.measuringmaster.enums;

/**
 * The two sides of a wall; each has its own height, suspended spaces and slopes.
 */
public enum WallSideSelection {
	First, Second
}
