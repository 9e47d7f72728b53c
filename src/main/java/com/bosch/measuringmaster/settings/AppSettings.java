package com.bosch.measuringmaster.settings;

import android.content.SharedPreferences;

import com.bosch.measuringmaster.enums.AppLanguage;
import com.bosch.measuringmaster.enums.Unit;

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

	private final SharedPreferences preferences;
	private final List<OnSettingsChangedListener> listeners = new ArrayList<>();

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
	public static float getUnitFactor(Unit unit) {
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
		double value = millimetres * unit.getFactor();
		String text;
		if (unit == Unit.fractin || unit == Unit.ftfractin) {
			double inches = millimetres / 25.4;
			long sixteenths = Math.round(inches * 16);
			long feet = unit == Unit.ftfractin ? sixteenths / (12 * 16) : 0;
			sixteenths -= feet * 12 * 16;
			long whole = sixteenths / 16;
			long rest = sixteenths % 16;
			long denominator = 16;
			while (rest != 0 && rest % 2 == 0) {
				rest /= 2;
				denominator /= 2;
			}
			text = (feet != 0 ? feet + "' " : "") + whole + (rest != 0 ? " " + rest + "/" + denominator : "") + "\"";
			return text;
		}
		NumberFormat format = NumberFormat.getNumberInstance(locale);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(Math.min(decimalPlaces, unit.getMaxDecimalPlaces()));
		format.setMaximumFractionDigits(Math.max(decimalPlaces, 0));
		text = format.format(value);
		return showUnit ? text + " " + unit.getShortName(null) : text;
	}
}
