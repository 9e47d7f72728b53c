package com.bosch.measuringmaster.measurementunit;

/**
 * Units of angles.
 */
public enum AngleUnit {
	Degree("°");

	private final String symbol;

	AngleUnit(String symbol) {
		this.symbol = symbol;
	}

	/** @return the sign written after a value */
	public String getSymbol() {
		return symbol;
	}
}
