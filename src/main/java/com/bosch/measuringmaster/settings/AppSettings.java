package com.bosch.measuringmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bosch.measuringmaster.enums.AppLanguage;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurementunit.AngleUnit;
import com.bosch.measuringmaster.measurementunit.ThermoMeasurementUnit;
import com.bosch.measuringmaster.model.CGPoint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings (language, unit, decimals, wall thickness, angle snap, temperature and labels),
 * kept in shared preferences. Every change is stored at once and told to the listeners.
 */
public class AppSettings {

	public interface OnSettingsChangedListener {
		void onSettingsChanged(AppSettings settings);
	}

	private static final String UNIT = "unit";
	private static final String DECIMAL_PLACES = "decimalPlaces";
	private static final String WALL_THICKNESS = "wallThickness";
	private static final String SNAP_TO_ANGLE = "snapToAngle";
	private static final String TEMPERATURE_UNIT = "temperatureUnit";
	private static final String SHOW_THERMO_LABELS = "showThermoTemperatureLabels";
	private static final String GTC_LABEL = "gtcLabel";
	private static final String USAGE_DATA_LABEL = "changeUsageDataLabel";
	private static final String LANGUAGE = "language";

	/** The finest fraction of an inch the fractional inch units show. */
	private static final int INCH_FRACTION = 16;
	/** Bounds of positions on plans and pictures (see {@link #verifyPosition(CGPoint)}). */
	private static final float MIN_POSITION = 20f;
	private static final float MAX_POSITION_X = 57700f;
	private static final float MAX_POSITION_Y = 40780f;

	private final SharedPreferences preferences;
	private final List<OnSettingsChangedListener> listeners = new ArrayList<>();
	private boolean picture;

	public AppSettings(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void addOnSettingsChangedListener(OnSettingsChangedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeOnSettingsChangedListener(OnSettingsChangedListener listener) {
		listeners.remove(listener);
	}

	private void changed() {
		for (OnSettingsChangedListener listener : new ArrayList<>(listeners)) {
			listener.onSettingsChanged(this);
		}
	}

	public Unit getUnit() {
		return Unit.parseName(preferences.getString(UNIT, ApplicationSettings.UNIT_KEY.getStringDefault()));
	}

	public void setUnit(Unit unit) {
		preferences.edit().putString(UNIT, unit.name()).apply();
		changed();
	}

	public int getDecimalPlaces() {
		return preferences.getInt(DECIMAL_PLACES, Integer.parseInt(ApplicationSettings.DECIMAL_PLACES_KEY.getStringDefault()));
	}

	public void setDecimalPlaces(int decimalPlaces) {
		preferences.edit().putInt(DECIMAL_PLACES, decimalPlaces).apply();
		changed();
	}

	/** @return the wall thickness in millimetres */
	public float getWallThickness() {
		return preferences.getFloat(WALL_THICKNESS, Float.parseFloat(ApplicationSettings.WALL_THICKNESS_KEY.getStringDefault()));
	}

	public void setWallThickness(float millimetres) {
		preferences.edit().putFloat(WALL_THICKNESS, millimetres).apply();
		changed();
	}

	public boolean isSnapToAngle() {
		return preferences.getBoolean(SNAP_TO_ANGLE, true);
	}

	public void setSnapToAngle(boolean snapToAngle) {
		preferences.edit().putBoolean(SNAP_TO_ANGLE, snapToAngle).apply();
		changed();
	}

	/** @return true when temperatures are shown in °F instead of °C */
	public boolean getTemperatureUnit() {
		return preferences.getBoolean(TEMPERATURE_UNIT, false);
	}

	public boolean isSwapTemperatureUnit() {
		return getTemperatureUnit();
	}

	public void setTemperatureUnit(boolean fahrenheit) {
		preferences.edit().putBoolean(TEMPERATURE_UNIT, fahrenheit).apply();
		changed();
	}

	public boolean isShowThermoTemperatureLabels() {
		return preferences.getBoolean(SHOW_THERMO_LABELS, true);
	}

	public void setShowThermoTemperatureLabels(boolean show) {
		preferences.edit().putBoolean(SHOW_THERMO_LABELS, show).apply();
		changed();
	}

	public boolean isShowGtcLabel() {
		return preferences.getBoolean(GTC_LABEL, false);
	}

	public void setGtclabel(boolean show) {
		preferences.edit().putBoolean(GTC_LABEL, show).apply();
		changed();
	}

	public boolean isChangeUsageDatalabel() {
		return preferences.getBoolean(USAGE_DATA_LABEL, false);
	}

	public void setChangeUsageDatalabel(boolean change) {
		preferences.edit().putBoolean(USAGE_DATA_LABEL, change).apply();
		changed();
	}

	public String getLanguageKey() {
		return preferences.getString(LANGUAGE, ApplicationSettings.LANGUAGE_KEY.getStringDefault());
	}

	public void setLanguageKey(String languageKey) {
		preferences.edit().putString(LANGUAGE, languageKey).apply();
		changed();
	}

	public Locale getLocale() {
		return AppLanguage.fromString(getLanguageKey()).getLocale();
	}

	/** @return how many of the unit a millimetre is */
	public static double getUnitFactor(Unit unit) {
		return unit.getFactor();
	}

	public static boolean isMetricUnit(Unit unit) {
		return unit == Unit.mm || unit == Unit.cm || unit == Unit.m;
	}

	/**
	 * Formats a length given in millimetres in the unit, with the decimals (fractional inch units
	 * in sixteenths), followed by the unit's short name when showUnit is set.
	 */
	public static String getFormattedUnitValue(Locale locale, float millimetres, Unit unit, int decimalPlaces, boolean showUnit) {
		if (unit == Unit.fractin || unit == Unit.ftfractin) {
			double inches = millimetres / 25.4;
			String text;
			if (unit == Unit.ftfractin) {
				long sixteenths = Math.round(inches * INCH_FRACTION);
				long feet = sixteenths / (12 * INCH_FRACTION);
				text = (feet != 0 ? feet + "' " : "") + fractionalInches((sixteenths - feet * 12 * INCH_FRACTION) / (double) INCH_FRACTION);
			} else {
				text = fractionalInches(inches);
			}
			return showUnit ? text + "\"" : text;
		}
		NumberFormat format = NumberFormat.getNumberInstance(locale);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(Math.min(decimalPlaces, unit.getMaxDecimalPlaces()));
		format.setMaximumFractionDigits(Math.max(decimalPlaces, 0));
		String text = format.format(millimetres * unit.getFactor());
		return showUnit ? text + " " + unit.getShortName(null) : text;
	}

	/**
	 * Formats a value in the unit and decimals of the app settings, followed by the unit's short name.
	 *
	 * @param value      a length in millimetres, which is multiplied by the unit's factor; an area in
	 *                   mm² comes already multiplied by the factor once, so it is shown in the unit²
	 * @param rounded    whether the value is rounded to the decimal places of the settings, else to
	 *                   the most the unit has
	 * @param fractional whether the fractional inch units show inches and fractions (lengths); false
	 *                   shows their decimals in inches or feet (areas)
	 */
	public String getFormattedUnitValue(double value, boolean rounded, boolean fractional) {
		return getFormattedUnitValue(value, rounded, fractional, null);
	}

	/**
	 * Like {@link #getFormattedUnitValue(double, boolean, boolean)}, in the unit and decimals of the
	 * export settings when they are given.
	 */
	public String getFormattedUnitValue(double value, boolean rounded, boolean fractional, ExportSettings exportSettings) {
		Unit unit = exportSettings != null ? exportSettings.getUnit() : getUnit();
		if (!fractional) {
			unit = unit == Unit.fractin ? Unit.in : unit == Unit.ftfractin ? Unit.ft : unit;
		}
		int decimalPlaces = exportSettings != null ? exportSettings.getDecimalPlaces() : getDecimalPlaces();
		return getFormattedUnitValue(getLocale(), (float) value, unit, rounded ? decimalPlaces : unit.getMaxDecimalPlaces(), true);
	}

	/**
	 * Formats an area or a volume of the laser device in the unit, e.g. 2.5 m² in cm gives
	 * "25000 cm" (the caller adds ² or ³).
	 *
	 * @param value           the area in m² times 1000 or the volume in m³ times 1000000, so that
	 *                        both are millimetres for the unit's factor: value * 1000 * factor²
	 *                        (factor³ for volumes) is the value in the unit
	 * @param rounded         as {@link #getFormattedUnitValue(double, boolean, boolean)}
	 * @param measurementMode the device's measurement mode, 3 for volumes
	 */
	public String getFormattedUnitAreaVolume(float value, boolean rounded, boolean showUnit, int measurementMode, Unit unit, int decimalPlaces) {
		double factor = unit.getFactor();
		double inUnit = value * 1000 * factor * factor * (measurementMode == 3 ? factor : 1);
		NumberFormat format = NumberFormat.getNumberInstance(getLocale());
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(rounded ? decimalPlaces : unit.getMaxDecimalPlaces());
		String text = format.format(inUnit);
		return showUnit ? text + " " + unit.getShortName(null) : text;
	}

	/**
	 * Formats a volume of the laser device for the Taiwanese units, which show volumes in m³: the
	 * number with the decimals of the settings, readable by Float.valueOf.
	 */
	public String getFormattedUnitThaiwanese(float cubicMetres, boolean rounded, boolean showUnit, ExportSettings exportSettings) {
		return getFormattedUnitThaiwaneseAreaAndVolume(cubicMetres, rounded, showUnit, exportSettings);
	}

	/**
	 * Formats an area or volume value for the Taiwanese units: the number with the decimals of the
	 * (export) settings in Float.valueOf's form, e.g. "2.50".
	 */
	public String getFormattedUnitThaiwaneseAreaAndVolume(double value, boolean rounded, boolean showUnit, ExportSettings exportSettings) {
		int decimalPlaces = exportSettings != null ? exportSettings.getDecimalPlaces() : getDecimalPlaces();
		return String.format(Locale.US, "%." + (rounded ? decimalPlaces : Unit.坪.getMaxDecimalPlaces()) + "f", value);
	}

	/**
	 * @return the inches as whole inches and the rest in sixteenths (reduced), e.g. 5.375 gives
	 * "5 3/8", 5 gives "5"
	 */
	public static String fractionalInches(double inches) {
		String[] parts = fractionalInchesArray(inches);
		return parts.length > 1 ? parts[0] + " " + parts[1] : parts[0];
	}

	/** @return the whole inches and, when there is a rest, the fraction: 5.375 gives {"5", "3/8"} */
	public static String[] fractionalInchesArray(double inches) {
		long fractions = Math.round(inches * INCH_FRACTION);
		long whole = fractions / INCH_FRACTION;
		long rest = fractions % INCH_FRACTION;
		long denominator = INCH_FRACTION;
		while (rest != 0 && rest % 2 == 0) {
			rest /= 2;
			denominator /= 2;
		}
		return rest != 0 ? new String[]{String.valueOf(whole), rest + "/" + denominator} : new String[]{String.valueOf(whole)};
	}

	/** @return the number format of the app's language with the decimals of the settings, for typed values */
	public NumberFormat getUnitFormatter() {
		NumberFormat format = NumberFormat.getNumberInstance(getLocale());
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(getDecimalPlaces());
		return format;
	}

	/** @return the angle in degrees with one decimal and the unit's sign, e.g. "45.0°" */
	public static String formatAngle(AngleUnit unit, float degrees) {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(1);
		return format.format(degrees) + unit.getSymbol();
	}

	/**
	 * Formats a temperature measured in °C in the unit, with one decimal.
	 *
	 * @param hideUnit    whether the unit's sign is left out
	 * @param wholeDegree whether the temperature is rounded to whole degrees
	 */
	public static String formatThermoMeasurement(float celsius, ThermoMeasurementUnit unit, Context context, boolean hideUnit, boolean wholeDegree) {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		format.setMinimumFractionDigits(wholeDegree ? 0 : 1);
		format.setMaximumFractionDigits(wholeDegree ? 0 : 1);
		String text = format.format(unit.fromCelsius(celsius));
		return hideUnit ? text : text + unit.getSymbol();
	}

	/** Keeps a position (in millimetres) of a plan or picture within the area that can be drawn on. */
	public static void verifyPosition(CGPoint position) {
		position.x = Math.max(MIN_POSITION, Math.min(position.x, MAX_POSITION_X));
		position.y = Math.max(MIN_POSITION, Math.min(position.y, MAX_POSITION_Y));
	}

	/** Marks that values are being edited on a picture (not on a plan). */
	public void setPicture(boolean picture) {
		this.picture = picture;
	}
}
