package com.bosch.measuringmaster.enums;

import android.content.Context;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.Converter;

/**
 * Length units. The factor is the length in the unit of one millimetre.
 */
public enum Unit implements Converter {
	mm(R.string.unit_mm, R.string.unit_mm, 1d, 0),
	cm(R.string.unit_cm, R.string.unit_cm, 0.1d, 1),
	m(R.string.unit_m, R.string.unit_m, 0.001d, 3),
	in(R.string.unit_in, R.string.unit_in, 1d / 25.4d, 2),
	ft(R.string.unit_ft, R.string.unit_ft, 1d / 304.8d, 2),
	fractin(R.string.unit_in, R.string.unit_fractin, 1d / 25.4d, 0),
	ftfractin(R.string.unit_ft, R.string.unit_ftfractin, 1d / 304.8d, 0),
	坪(R.string.unit_taiwanese_foot, R.string.taiwanese_foot, 1d / 303.03d, 2);

	private final int shortNameId;
	private final int displayNameId;
	private final double factor;
	private final int maxDecimalPlaces;

	Unit(int shortNameId, int displayNameId, double factor, int maxDecimalPlaces) {
		this.shortNameId = shortNameId;
		this.displayNameId = displayNameId;
		this.factor = factor;
		this.maxDecimalPlaces = maxDecimalPlaces;
	}

	/** @return the length in this unit of one millimetre */
	public double getFactor() {
		return factor;
	}

	public int getMaxDecimalPlaces() {
		return maxDecimalPlaces;
	}

	/** @param context the context whose language is used; null for the app's */
	@Override
	public String getShortName(Context context) {
		return (context != null ? context : MeasuringMasterApp.getMMAppContext()).getString(shortNameId);
	}

	/** @param context the context whose language is used; null for the app's */
	public String getDisplayName(Context context) {
		return (context != null ? context : MeasuringMasterApp.getMMAppContext()).getString(displayNameId);
	}

	/** @return the millimetres of a length in this unit, rounded to 1/step millimetre when step is more than 1 */
	@Override
	public double toValue(double value, int step) {
		return round(value / factor, step);
	}

	/** @return the length in this unit of the millimetres, rounded to 1/step of the unit when step is more than 1 */
	@Override
	public double fromMillimeter(double millimetres, int step) {
		return round(millimetres * factor, step);
	}

	private static double round(double value, int step) {
		return step > 1 ? Math.round(value * step) / (double) step : value;
	}

	/** @return the unit with the given name or display name; an unknown name gives m */
	public static Unit parseName(String name) {
		for (Unit unit : values()) {
			if (unit.name().equals(name) || unit.getDisplayName(null).equals(name)) {
				return unit;
			}
		}
		return m;
	}

	/** @return the units offered in the settings */
	public static Unit[] values(Context context) {
		return values();
	}

	@Override
	public String toString() {
		return getDisplayName(null);
	}
}
