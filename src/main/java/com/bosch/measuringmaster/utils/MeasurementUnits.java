package com.bosch.measuringmaster.utils;

import com.bosch.measuringmaster.measurementunit.ThermoMeasurementUnit;

/**
 * Names of the temperature units.
 */
public class MeasurementUnits {

	private MeasurementUnits() {
	}

	/** @param unit 0 for Celsius, 1 for Fahrenheit */
	public static CharSequence getUnit(int unit) {
		return (unit == 1 ? ThermoMeasurementUnit.FAHRENHEIT : ThermoMeasurementUnit.CELSIUS).getSymbol();
	}
}
