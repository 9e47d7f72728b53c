package com.bosch.measuringmaster.model;

/**
 * Converts a length in millimetres into a unit.
 */
public interface Converter {

	/** @return the length in this unit for a length in millimetres, rounded to the given step (1 = none) */
	double toValue(double millimetres, int step);
}
