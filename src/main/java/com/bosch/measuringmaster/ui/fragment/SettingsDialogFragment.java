/*
 * A tablet settings dialog that fills its form from AppSettings in onCreateView via restore() and
 * writes the form back in store(). The wall thickness is kept in millimetres together with the
 * unit and text it is shown in. When the unit spinner changes, the typed value is converted from
 * the old unit and shown again in the new one, and the decimals list is rebuilt for the new unit.
 * The unit listener is attached only after restore(). A selection of the unit already shown finds
 * unchanged text, so it keeps the stored millimetres. Closing toward the usage data consent does
 * not store anything.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.AppLanguage;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.ui.activity.ExportGlobalSettingsActivity;
import com.bosch.measuringmaster.ui.fragment.dialog.AnalyticsConsentDialogFragment;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.MeasurementUnits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The settings on tablets, as a dialog with the form of the phones' settings screen: language,
 * unit, decimals, wall thickness, angle snap, temperature unit and labels. Save stores them in the
 * app settings; a new language starts the app again in it. From here the export settings and the
 * usage data consent open.
 */
public class SettingsDialogFragment extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/** Bounds of the wall thickness in millimetres. */
	private static final float MIN_WALL_THICKNESS = 10;
	private static final float MAX_WALL_THICKNESS = 1000;

	/**
	 * Set through the setter before the dialog is created, and read only in onCreate.
	 */
	private boolean exportSettingsScreen;
	private AppSettings appSettings;
	/**
	 * Filled in onCreateView, sorted, and used as the language spinner's data, so indexOf on it
	 * gives the spinner position.
	 */
	private final List<AppLanguage> languages = new ArrayList<>();
	private ArrayAdapter<Unit> unitsAdapter;
	private Spinner spinnerLanguage;
	private Spinner spinnerUnit;
	private Spinner spinnerDecimals;
	private EditText editWallThickness;
	private TextView unitHint;
	private Switch switchSnapToAngle;
	private Switch switchTemperatureUnit;
	private Switch switchShowThermoTemperatureLabels;
	private Switch switchGtcLabel;
	private Switch switchChangeUsageData;
	/** The wall thickness in millimetres, the unit and the text it was shown in, to tell whether it was edited. */
	private float wallThickness;
	private Unit wallThicknessUnit;
	private String wallThicknessText;

	public static SettingsDialogFragment newInstance(Activity activity) {
		return new SettingsDialogFragment();
	}

	/** Whether the dialog goes on to the export settings screen when it opens. */
	public void setExportSettingsScreen(boolean exportSettingsScreen) {
		this.exportSettingsScreen = exportSettingsScreen;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checking for a null saved state keeps a recreated dialog from opening the export screen
		// again.
		if (exportSettingsScreen && savedInstanceState == null) {
			openExportSettings();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.activity_dialog_settings, container, false);
		appSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings();

		spinnerLanguage = (Spinner) view.findViewById(R.id.spinner_language);
		spinnerUnit = (Spinner) view.findViewById(R.id.spinner_unit);
		spinnerDecimals = (Spinner) view.findViewById(R.id.spinner_decimal);
		editWallThickness = (EditText) view.findViewById(R.id.edittext_wall_thickness);
		unitHint = (TextView) view.findViewById(R.id.hint_wall_thickness);
		switchSnapToAngle = (Switch) view.findViewById(R.id.switch_angle);
		switchTemperatureUnit = (Switch) view.findViewById(R.id.switch_temperature_unit);
		// The switch texts come from MeasurementUnits.getUnit(1) and getUnit(0), so checked means
		// unit 1.
		switchTemperatureUnit.setTextOn(MeasurementUnits.getUnit(1));
		switchTemperatureUnit.setTextOff(MeasurementUnits.getUnit(0));
		switchShowThermoTemperatureLabels = (Switch) view.findViewById(R.id.show_temperature_lable_switch);
		switchGtcLabel = (Switch) view.findViewById(R.id.switch_gtc);
		switchChangeUsageData = (Switch) view.findViewById(R.id.switch_change_usage_data);
		view.findViewById(R.id.settings_button_save).setOnClickListener(this);
		view.findViewById(R.id.export_global_settings_layout).setOnClickListener(this);
		view.findViewById(R.id.usage_data_settings_layout).setOnClickListener(this);

		// Cleared first because onCreateView can run again for the same fragment and would
		// otherwise duplicate the entries.
		languages.clear();
		for (AppLanguage language : AppLanguage.values()) {
			languages.add(language.setContext(getActivity(), appSettings.getLocale()));
		}
		Collections.sort(languages);
		ArrayAdapter<AppLanguage> languageAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_modified, languages);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLanguage.setAdapter(languageAdapter);

		List<Unit> units = new ArrayList<>(Arrays.asList(Unit.values(getActivity())));
		// Unit.坪 cannot be chosen here; a stored 坪 is handled in restore.
		units.remove(Unit.坪); // this unit is not offered in the settings
		unitsAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_modified, units);
		unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUnit.setAdapter(unitsAdapter);

		// The form is filled before the unit listener is set.
		restore();
		spinnerUnit.setOnItemSelectedListener(this);
		return view;
	}

	/** Shows the stored settings. */
	private void restore() {
		// An unknown language key gives index -1, which is clamped to the first entry.
		spinnerLanguage.setSelection(Math.max(0, languages.indexOf(AppLanguage.fromString(appSettings.getLanguageKey()))));
		Unit unit = appSettings.getUnit();
		// A stored unit missing from the adapter, such as Unit.坪, leaves the spinner on its
		// current item. The next line then uses that item instead.
		if (unitsAdapter.getPosition(unit) > -1) {
			spinnerUnit.setSelection(unitsAdapter.getPosition(unit));
		}
		unit = (Unit) spinnerUnit.getSelectedItem();
		setDecimals(unit, appSettings.getDecimalPlaces());
		setWallThickness(appSettings.getWallThickness(), unit);
		switchSnapToAngle.setChecked(appSettings.isSnapToAngle());
		switchTemperatureUnit.setChecked(appSettings.isSwapTemperatureUnit());
		switchShowThermoTemperatureLabels.setChecked(appSettings.isShowThermoTemperatureLabels());
		switchGtcLabel.setChecked(appSettings.isShowGtcLabel());
		switchChangeUsageData.setChecked(appSettings.isChangeUsageDatalabel());
	}

	/** Offers 0 up to the unit's most decimals and selects the given number (at most that). */
	private void setDecimals(Unit unit, int decimals) {
		List<String> values = new ArrayList<>();
		// Entry i is the text of i, so the spinner position equals the number of decimals that
		// store() saves.
		for (int i = 0; i <= unit.getMaxDecimalPlaces(); i++) {
			values.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_modified, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDecimals.setAdapter(adapter);
		// The selection is capped at the unit's maximum, for example 4 requested with a maximum of
		// 2 selects 2.
		spinnerDecimals.setSelection(Math.min(decimals, unit.getMaxDecimalPlaces()));
		// The two fraction units have no decimal choice, so the spinner is disabled for them.
		spinnerDecimals.setEnabled(unit != Unit.fractin && unit != Unit.ftfractin);
	}

	/** Shows the wall thickness (in millimetres) in the unit. */
	private void setWallThickness(float millimetres, Unit unit) {
		wallThickness = millimetres;
		wallThicknessUnit = unit;
		// The exact text shown is kept so that getWallThicknessInMillimetres can tell an edit from
		// the untouched value.
		wallThicknessText = AppSettings.getFormattedUnitValue(Locale.getDefault(), millimetres, unit, 5, false);
		editWallThickness.setText(wallThicknessText);
		unitHint.setText(unit.name());
	}

	/** @return the wall thickness typed in, in millimetres, kept within 10 to 1000 mm */
	private float getWallThicknessInMillimetres() {
		String text = editWallThickness.getText().toString();
		float millimetres = wallThickness;
		// Untouched text keeps the exact stored millimetres and avoids a round trip through the
		// formatted string. Only edited text is parsed and converted.
		if (!text.equals(wallThicknessText)) {
			// The unit factor is divided out because the text is in wallThicknessUnit. For
			// example, typed 50 with factor f gives 50 / f mm.
			millimetres = (float) (JsonUtils.getFloat(text) / AppSettings.getUnitFactor(wallThicknessUnit));
		}
		// The result is clamped, so a value giving 5 mm is stored as 10 and one giving 2000 mm as
		// 1000.
		return Math.max(MIN_WALL_THICKNESS, Math.min(millimetres, MAX_WALL_THICKNESS));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Unit unit = unitsAdapter.getItem(position);
		// The value must be read while wallThicknessUnit still names the old unit;
		// setWallThickness below replaces it.
		float millimetres = getWallThicknessInMillimetres();
		// The old decimal position carries over, capped at the new unit's maximum.
		setDecimals(unit, spinnerDecimals.getSelectedItemPosition());
		setWallThickness(millimetres, unit);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.settings_button_save) {
			store();
		} else if (id == R.id.export_global_settings_layout) {
			openExportSettings();
		} else if (id == R.id.usage_data_settings_layout) {
			// The settings dialog closes without store(), so unsaved edits in it are dropped.
			dismiss();
			AnalyticsConsentDialogFragment.newInstance(getActivity())
					.show(getFragmentManager(), AnalyticsConsentDialogFragment.class.getName());
		}
	}

	private void openExportSettings() {
		Intent intent = new Intent(getActivity(), ExportGlobalSettingsActivity.class);
		intent.putExtra(ExportGlobalSettingsActivity.EXPORT_ACTIVITY, false);
		startActivity(intent);
	}

	/** Stores the settings; a new language starts the app again in it, else the dialog closes. */
	private void store() {
		Unit unit = (Unit) spinnerUnit.getSelectedItem();
		appSettings.setWallThickness(getWallThicknessInMillimetres());
		appSettings.setUnit(unit);
		appSettings.setDecimalPlaces(spinnerDecimals.getSelectedItemPosition());
		appSettings.setSnapToAngle(switchSnapToAngle.isChecked());
		appSettings.setTemperatureUnit(switchTemperatureUnit.isChecked());
		appSettings.setShowThermoTemperatureLabels(switchShowThermoTemperatureLabels.isChecked());
		appSettings.setGtclabel(switchGtcLabel.isChecked());
		appSettings.setChangeUsageDatalabel(switchChangeUsageData.isChecked());
		AppLanguage language = (AppLanguage) spinnerLanguage.getSelectedItem();
		// The comparison must come before setLanguageKey overwrites the stored key.
		boolean languageChanged = language != AppLanguage.fromString(appSettings.getLanguageKey());
		appSettings.setLanguageKey(language.name());
		// On every save the export title name is set to an empty string and the export settings
		// are stored, whether or not anything changed.
		MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings().setTitleName("");
		MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings().store();
		// The dialog is dismissed first; the restart happens only when the host is an
		// AbstractBaseActivity.
		dismiss();
		if (languageChanged && getActivity() instanceof AbstractBaseActivity) {
			((AbstractBaseActivity) getActivity()).restartActivity((AbstractBaseActivity) getActivity());
		}
	}
}
