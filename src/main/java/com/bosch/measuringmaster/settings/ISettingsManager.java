/*
 * Gives access to the app settings and the export settings.
 */
package com.bosch.measuringmaster.settings;

public interface ISettingsManager {

	AppSettings getAppSettings();

	ExportSettings getExportSettings();
}
