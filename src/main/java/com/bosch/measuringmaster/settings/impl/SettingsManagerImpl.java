/*
 * Builds one AppSettings and one ExportSettings at construction, each on its own private
 * preference file, and returns those same instances on every call. All callers of one manager
 * therefore share its listeners and its unsaved export changes.
 */
package com.bosch.measuringmaster.settings.impl;

import android.content.Context;

import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.settings.ISettingsManager;

public class SettingsManagerImpl implements ISettingsManager {

	private final AppSettings appSettings;
	private final ExportSettings exportSettings;

	public SettingsManagerImpl(Context context) {
		appSettings = new AppSettings(context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE));
		exportSettings = new ExportSettings(context.getSharedPreferences("ExportSettings", Context.MODE_PRIVATE));
	}

	@Override
	public AppSettings getAppSettings() {
		return appSettings;
	}

	@Override
	public ExportSettings getExportSettings() {
		return exportSettings;
	}
}
