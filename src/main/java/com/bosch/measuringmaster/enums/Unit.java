package com.bosch.measuringmaster.enums;

import android.content.Context;

import com.bosch.measuringmaster.model.Converter;

/**
 * Length units. The factor is the length in the unit of one millimetre.
 */
public enum Unit implements Converter {
	mm("mm", 1f, 0),
	cm("cm", 0.1f, 1),
	m("m", 0.001f, 3),
	in("in", 1f / 25.4f, 2),
	ft("ft", 1f / 304.8f, 2),
	fractin("in", 1f / 25.4f, 0),
	ftfractin("ft", 1f / 304.8f, 0),
	坪("台尺", 1f / 303.03f, 2);

	private final String shortName;
	private final float factor;
	private final int maxDecimalPlaces;

	Unit(String shortName, float factor, int maxDecimalPlaces) {
		this.shortName = shortName;
		this.factor = factor;
		this.maxDecimalPlaces = maxDecimalPlaces;
	}

	public float getFactor() {
		return factor;
	}

	public int getMaxDecimalPlaces() {
		return maxDecimalPlaces;
	}

	public String getShortName(Context context) {
		return shortName;
	}

	public String getDisplayName(Context context) {
		switch (this) {
			case fractin:
				return "in (1/16)";
			case ftfractin:
				return "ft in (1/16)";
			default:
				return shortName;
		}
	}

	@Override
	public double toValue(double millimetres, int step) {
		double value = millimetres * factor;
		return step > 1 ? Math.round(value * step) / (double) step : value;
	}

	/** @return the unit with the given name; an unknown name gives m */
	public static Unit parseName(String name) {
		for (Unit unit : values()) {
			if (unit.name().equals(name)) {
				return unit;
			}
		}
		return m;
	}

	public static Unit[] values(Context context) {
		return values();
	}

	@Override
	public String toString() {
		return getDisplayName(null);
	}
}
