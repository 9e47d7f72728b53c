package com.bosch.measuringmaster.measurementunit;

/**
 * Units of temperatures; measurements are kept in °C.
 */
public enum ThermoMeasurementUnit {
	CELSIUS("°C"),
	FAHRENHEIT("°F");

	private final String symbol;

	ThermoMeasurementUnit(String symbol) {
		this.symbol = symbol;
	}

	/** @return the sign written after a value */
	public String getSymbol() {
		return symbol;
	}

	/** @return the temperature in this unit of a temperature in °C */
	public float fromCelsius(float celsius) {
		return this == FAHRENHEIT ? celsius * 9f / 5f + 32f : celsius;
	}
}
