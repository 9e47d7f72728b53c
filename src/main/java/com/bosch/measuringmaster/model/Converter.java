package com.bosch.measuringmaster.model;

import android.content.Context;

/**
 * Converts lengths between millimetres and a unit.
 */
public interface Converter {

	/** @return the millimetres of a length in this unit, rounded to the given step (1 = none) */
	double toValue(double value, int step);

	/** @return the length in this unit of the millimetres, rounded to the given step (1 = none) */
	double fromMillimeter(double millimetres, int step);

	/** @return the unit's short name, e.g. "m" */
	String getShortName(Context context);
}
