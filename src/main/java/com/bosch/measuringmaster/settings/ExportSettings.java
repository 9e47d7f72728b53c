/*
 * Loads the stored export choices into fields once at construction; setters change only this
 * object until store() writes them all back in a single apply(). The walls-with-objects, areas and
 * pictures flags are read from the preferences on each call instead, true when unset, and nothing
 * here writes them. settingsChanged is never loaded or stored and lives only in memory.
 */
package com.bosch.measuringmaster.settings;

import android.content.SharedPreferences;

import com.bosch.measuringmaster.enums.Unit;

/**
 * What an export contains and how it shows values. Changes are kept until {@link #store()}.
 */
public class ExportSettings {

	private final SharedPreferences preferences;

	/**
	 * When null, getUnit falls back to the default unit, and store() writes that default's name.
	 */
	private Unit unit;
	private int decimalPlaces;
	private boolean exportNotes;
	private boolean exportTodos;
	private boolean exportAngles;
	private boolean exportOnlySelfMeasured;
	private boolean exportUseOwnLogo;
	private boolean shouldUseOwnLogo;
	private boolean settingsModified;
	private boolean settingsChanged;
	private String titleName;

	public ExportSettings(SharedPreferences preferences) {
		this.preferences = preferences;
		// These keys match those of AppSettings, but SettingsManagerImpl builds the two on
		// separate preference files, so their values stay independent.
		unit = Unit.parseName(preferences.getString("unit", ApplicationSettings.UNIT_KEY.getStringDefault()));
		decimalPlaces = preferences.getInt("decimalPlaces", Integer.parseInt(ApplicationSettings.DECIMAL_PLACES_KEY.getStringDefault()));
		exportNotes = preferences.getBoolean("exportNotes", true);
		exportTodos = preferences.getBoolean("exportTodos", true);
		exportAngles = preferences.getBoolean("exportAngles", true);
		exportOnlySelfMeasured = preferences.getBoolean("exportOnlySelfMeasured", false);
		exportUseOwnLogo = preferences.getBoolean("exportUseOwnLogo", false);
		shouldUseOwnLogo = preferences.getBoolean("shouldUseOwnLogo", false);
		// Unlike settingsChanged, this flag is stored and loaded with the other choices.
		settingsModified = preferences.getBoolean("settingsModified", false);
		titleName = preferences.getString("titleName", "");
	}

	/**
	 * apply() makes the values visible to later reads of the same preferences at once and writes
	 * the file in the background.
	 */
	public void store() {
		preferences.edit()
				.putString("unit", getUnit().name())
				.putInt("decimalPlaces", decimalPlaces)
				.putBoolean("exportNotes", exportNotes)
				.putBoolean("exportTodos", exportTodos)
				.putBoolean("exportAngles", exportAngles)
				.putBoolean("exportOnlySelfMeasured", exportOnlySelfMeasured)
				.putBoolean("exportUseOwnLogo", exportUseOwnLogo)
				.putBoolean("shouldUseOwnLogo", shouldUseOwnLogo)
				.putBoolean("settingsModified", settingsModified)
				.putString("titleName", titleName)
				.apply();
	}

	/** @return the unit of the export; the default unit while none is set */
	public Unit getUnit() {
		return unit != null ? unit : Unit.parseName(ApplicationSettings.UNIT_KEY.getStringDefault());
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	/**
	 * No range is enforced here; the AppSettings formatter turns a negative count into zero
	 * maximum fraction digits.
	 */
	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public boolean isExportNotes() {
		return exportNotes;
	}

	public void setExportNotes(boolean exportNotes) {
		this.exportNotes = exportNotes;
	}

	public boolean isExportTodos() {
		return exportTodos;
	}

	public void setExportTodos(boolean exportTodos) {
		this.exportTodos = exportTodos;
	}

	public boolean isExportAngles() {
		return exportAngles;
	}

	public void setExportAngles(boolean exportAngles) {
		this.exportAngles = exportAngles;
	}

	public boolean isExportOnlySelfMeasured() {
		return exportOnlySelfMeasured;
	}

	public void setExportOnlySelfMeasured(boolean exportOnlySelfMeasured) {
		this.exportOnlySelfMeasured = exportOnlySelfMeasured;
	}

	/** @return whether walls are exported with their objects (doors, windows, notes) */
	public Boolean isExportWallsWithObjects() {
		// Boxed Boolean, though the preference read never yields null.
		return preferences.getBoolean("exportWallsWithObjects", true);
	}

	/** @return whether the areas of rooms and walls are exported */
	public Boolean isExportAreas() {
		return preferences.getBoolean("exportAreas", true);
	}

	/** @return whether the pictures of thermo measurements are exported */
	public boolean isExportPictures() {
		return preferences.getBoolean("exportPictures", true);
	}

	public boolean isExportUseOwnLogo() {
		return exportUseOwnLogo;
	}

	public void setExportUseOwnLogo(boolean exportUseOwnLogo) {
		this.exportUseOwnLogo = exportUseOwnLogo;
	}

	public boolean isShouldUseOwnLogo() {
		return shouldUseOwnLogo;
	}

	public void setShouldUseOwnLogo(boolean shouldUseOwnLogo) {
		this.shouldUseOwnLogo = shouldUseOwnLogo;
	}

	public boolean isSettingsModified() {
		return settingsModified;
	}

	public void setSettingsModified(boolean settingsModified) {
		this.settingsModified = settingsModified;
	}

	public boolean isSettingsChanged() {
		return settingsChanged;
	}

	/**
	 * Kept in memory only; when it is true, setPreviousExportSettings keeps the current values as
	 * the new baseline, otherwise it restores the saved ones, and then it clears the flag.
	 */
	public void setSettingsChanged(boolean settingsChanged) {
		this.settingsChanged = settingsChanged;
	}

	/**
	 * Defaults to an empty string and reaches the preferences only through store().
	 */
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
}
