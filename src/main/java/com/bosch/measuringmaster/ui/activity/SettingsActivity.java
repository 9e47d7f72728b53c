/*
 * Edits the app-wide settings (language, length unit, decimal places, wall thickness and several
 * switches) on one screen, starting from the persisted AppSettings and writing them back only when
 * Save is pressed. onCreate builds the spinners and adapters and then calls restore() to fill
 * them. Wall thickness is kept in millimetres in wallThickness but shown in the selected unit.
 * wallThicknessStr and wallThicknessUnit record what was last written to the text field, so a
 * reading can tell whether the user changed it. Changing the language restarts the activity and
 * re-registers the Bluetooth manager with a context in the new locale.
 */
package com.bosch.measuringmaster.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.enums.AppLanguage;
import com.bosch.measuringmaster.enums.AppLanguageNA;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ApplicationSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.MeasurementUnits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the single listener for its own spinners, switches, text field and save button,
 * telling sources apart by view id or by comparing the adapter view.
 */
public class SettingsActivity extends AbstractBaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to keep unsaved spinner
     * choices across re-creation.
     */
    private static final String KEY_SELECTED_LANGUAGE_SETTINGS = "languageSettings";
    private static final String KEY_MEASUEREMENT_UNIT_SETTINGS = "measurementUnitSettings";
    private static final String KEY_DECIMAL_DIGITS_SETTINGS = "decimalDigitsSettings";
    protected static final String KEY_TITLE = "title";
    /**
     * spinner for the selecting the language
     */
    private Spinner spinnerLanguage;

    /**
     * spinner for selecting the distance unit
     */
    private Spinner spinnerMeaurementUnit;


    /**
     * spinner for selecting the number of decimal places to be displayed
     */
    private Spinner spinnerDecimals;

    /**
     * edittext for setting the wall thickness
     */
    private EditText editWallThickness;


    /**
     * Switch to enable snapping to angles
     */
    private Switch switchSnapToAngle;

    /**
     * Switch to select the Celsius/Fahrenheit temperature
     */
    private Switch switchTemperatureUnit;
    /**
     * Switch to show thermo temperature labels
     */
    private Switch switchShowThermoTemperatureLabels;

    /**
     * Switch whose state is read and written through the GTC label setting of AppSettings.
     */
    private Switch switchSaveThermalImagesLabel;

    /**
     * Switch whose state is read and written through the change-usage-data label setting of
     * AppSettings.
     */
    private Switch switchChangeUsageDataLabel;

    /**
     * list of all available languages to select
     */
    private final List<AppLanguage> languages = new ArrayList<AppLanguage>();

    private final List<AppLanguageNA> languagesna = new ArrayList<AppLanguageNA>();

    /**
     * Last wall thickness in millimetres; getWallThicknessInMilimeter returns it unchanged while
     * the field text still equals wallThicknessStr, so reformatting cannot drift the value.
     */
    private float wallThickness;
    /**
     * Initial save wall thickness string in unit
     */
    private String wallThicknessStr;
    /**
     * Unit in which the wall thickness text is currently shown
     */
    private Unit wallThicknessUnit;

    /**
     * Original selected language.
     */
    private AppLanguage originalLanguage;
    /**
     * text view providing hints on wall thickness unit
     */
    private TextView unitHint;

    /**
     * spacer mirroring the wall thickness text
     */
    private View unitSpacer;

    /**
     * adapter for choosing units
     */
    private ArrayAdapter<Unit> unitsAdapter;

    /**
     * Settings to be stored and restored.
     */
    private AppSettings appSettings;

    /**
     * Export settings, loaded lazily.
     */
    private ExportSettings exportSettings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission no views are built and control passes to restartActivity, so
        // every later callback that touches views checks the same permission first.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
        } else {
            setContentView(R.layout.activity_dialog_settings);

            setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);

            setActionBarMode(15);
            appSettings = MeasuringMasterApp.getSettingsManager(this).getAppSettings();

            spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
            spinnerLanguage.setOnItemSelectedListener(this);
            spinnerLanguage.setOnTouchListener(this);

            spinnerMeaurementUnit = (Spinner) findViewById(R.id.spinner_unit);
            spinnerMeaurementUnit.setOnItemSelectedListener(this);
            spinnerMeaurementUnit.setOnTouchListener(this);

            spinnerDecimals = (Spinner) findViewById(R.id.spinner_decimal);
            spinnerDecimals.setOnItemSelectedListener(this);
            spinnerDecimals.setOnTouchListener(this);

            // detect unit selection
            final Unit unit = appSettings.getUnit();
            // Fractional-inch units have no decimal digits to choose, so the decimals spinner is
            // disabled for ftfractin and fractin.
            if (unit.equals(Unit.ftfractin) || unit.equals(Unit.fractin)) {
                spinnerDecimals.setEnabled(false);
            } else {
                spinnerDecimals.setEnabled(true);
            }

            editWallThickness = (EditText) findViewById(R.id.edittext_wall_thickness);
            editWallThickness.addTextChangedListener(this);
            unitSpacer = findViewById(R.id.spacer_wall_thickness);
            unitHint = (TextView) findViewById(R.id.hint_wall_thickness);

            switchSnapToAngle = (Switch) findViewById(R.id.switch_angle);
            // Switches get a click listener as well so that tapping one runs onClick, which clears
            // focus from the wall thickness field.
            switchSnapToAngle.setOnClickListener(this);
            switchSnapToAngle.setOnCheckedChangeListener(this);

            editWallThickness.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean b) {
                    // Closes the soft keyboard only when the wall thickness field loses focus.
                    if (view.getId() == R.id.edittext_wall_thickness && !b) {
                        closeKeyboard(view);
                    }
                }
            });

            switchTemperatureUnit = (Switch) findViewById(R.id.switch_temperature_unit);
            switchTemperatureUnit.setTextOn(MeasurementUnits.getUnit(1));
            switchTemperatureUnit.setTextOff(MeasurementUnits.getUnit(0));

            switchTemperatureUnit.setOnClickListener(this);
            switchTemperatureUnit.setOnCheckedChangeListener(this);


            switchShowThermoTemperatureLabels = (Switch) findViewById(R.id.show_temperature_lable_switch);
            switchShowThermoTemperatureLabels.setOnClickListener(this);
            switchShowThermoTemperatureLabels.setOnCheckedChangeListener(this);


            switchSaveThermalImagesLabel = (Switch) findViewById(R.id.switch_gtc);
            switchSaveThermalImagesLabel.setOnClickListener(this);
            switchSaveThermalImagesLabel.setOnCheckedChangeListener(this);
            switchChangeUsageDataLabel = (Switch) findViewById(R.id.switch_change_usage_data);
            switchChangeUsageDataLabel.setOnClickListener(this);
            switchChangeUsageDataLabel.setOnCheckedChangeListener(this);

            findViewById(R.id.settings_button_save).setOnClickListener(this);

            final TableRow temperatureRow = (TableRow) findViewById(R.id.temperature_row);
            final TableRow showLabelsRow = (TableRow) findViewById(R.id.tblRowShowLabels);
            final TableRow gtcRow = (TableRow) findViewById(R.id.gtc_row);

            for (final AppLanguage language : AppLanguage.values()) {
                // Each language is bound to this context and the stored locale before being
                // listed, then the list is sorted; restore() and store() look languages up by
                // their position in this sorted list.
                languages.add(language.setContext(this, appSettings.getLocale()));

            }
            Collections.sort(languages);

            final RelativeLayout exportGlobalSettingsLayout = (RelativeLayout) findViewById(R.id.export_global_settings_layout);

            exportGlobalSettingsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(SettingsActivity.this, ExportGlobalSettingsActivity.class);
                    // Opens the export settings screen with this boolean extra set to false.
                    intent.putExtra("com.bosch.measuringmaster.ui.activity.EXPORT_ACTIVITY", false);
                    SettingsActivity.this.startActivity(intent);
                }
            });

            final RelativeLayout usageSettingsLayout = (RelativeLayout) findViewById(R.id.usage_data_settings_layout);

            usageSettingsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(SettingsActivity.this, DataTrackingSettingsActivity.class);
                    SettingsActivity.this.startActivity(intent);
                }
            });


            final ArrayAdapter<AppLanguage> langadapter = new ArrayAdapter<AppLanguage>(this,
                    R.layout.simple_spinner_item_modified, languages);
            langadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLanguage.setAdapter(langadapter);

            //Hide the temperature setting for Japanese
            if (Locale.getDefault().getLanguage().equals(getResources().getString(R.string.lang_ja))) {
                temperatureRow.setVisibility(View.GONE);
            }

            final List<Unit> units = new ArrayList<Unit>(Arrays.asList(Unit.values(this)));
            // The 坪 unit is not offered here, so it can never be selected or saved from this
            // screen.
            units.remove(Unit.坪);
            unitsAdapter = new ArrayAdapter<Unit>(this, R.layout.simple_spinner_item_modified, units);
            unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMeaurementUnit.setAdapter(unitsAdapter);

            // Runs last because restore() selects entries through the adapters set up above.
            restore();
        }
    }

    private void closeKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (adapterView == spinnerMeaurementUnit) {
            // Reads the thickness before switching units, so the text is converted with the unit
            // it was written in (wallThicknessUnit) and then re-rendered in the new one.
            final float wThickness = getWallThicknessInMilimeter();

            final Unit newUnit = unitsAdapter.getItem(position);
            if (newUnit != null && (newUnit.equals(Unit.ftfractin) || newUnit.equals(Unit.fractin))) {
                spinnerDecimals.setEnabled(false);
            } else {
                spinnerDecimals.setEnabled(true);
            }
            setWallThicknessForUnit(wThickness, newUnit);

            // Keeps the current decimal choice unless the new unit allows fewer; for example,
            // position 3 with a new maximum of 2 becomes 2 once the adapter is rebuilt for 0 to 2.
            final int minDecimalPlaces = Math.min(newUnit.getMaxDecimalPlaces(), spinnerDecimals.getSelectedItemPosition());
            spinnerDecimals.setAdapter(getDecimalsAdapter(newUnit.getMaxDecimalPlaces()));
            spinnerDecimals.setSelection(minDecimalPlaces);
        } else if (adapterView == spinnerDecimals) {
            // A new decimal count only re-renders the same millimetre value in the current unit.
            setWallThicknessForUnit(getWallThicknessInMilimeter(), getUnit());
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

        // With no selection the hint falls back to the mm label.
        setWallThicknessUnitHint(Unit.mm);
    }

    @Override
    public void onClick(final View view) {
        // Clearing focus fires the field's focus listener, which hides the keyboard, before any
        // button handling.
        editWallThickness.clearFocus();
        switch (view.getId()) {

            case R.id.settings_button_save:
                store();
                break;

        }
    }

    /**
     * Gets the currently selected unit either from current state or from spinner selection.
     *
     * @return selected unit
     */
    private Unit getUnit() {
        // A spinner with nothing selected reports a negative position, in which case the unit is
        // parsed from the default of the unit settings key.
        final int position = spinnerMeaurementUnit.getSelectedItemPosition();
        if (position >= 0) {
            return unitsAdapter.getItem(position);
        }
        return Unit.parseName(ApplicationSettings.UNIT_KEY.getStringDefault());
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String v = s.toString();

        // Counts both decimal separators together, since comma and dot are treated as the same
        // separator when the value is parsed.
        final Matcher matcher = Pattern.compile("[,.]").matcher(v);
        int count = 0;
        while (matcher.find()) {
            count++;
        }

        if (count > 1) {
            // remove last entered character
            s.delete(s.length() - 1, s.length());
            return;
        }

        // A value that ends in a separator is still being typed, so the hint is left as it is
        // until a digit follows.
        if (v.endsWith(",") || v.endsWith(".")) {
            return;
        }

        final Unit unit = getUnit();
        setWallThicknessUnitHint(unit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Restore settings in UI.
     */
    private void restore() {
        if (appSettings != null) {
            // The stored language is remembered so that store() can tell whether the choice
            // changed and a restart is needed.
            originalLanguage = AppLanguage.fromString(appSettings.getLanguageKey());
            if (originalLanguage != null) {
                final int position = languages.indexOf(originalLanguage);
                if (position > -1) {
                    spinnerLanguage.setSelection(position);
                }
            }

            final Unit unit = appSettings.getUnit();
            if (unit != null) {
                final int position = unitsAdapter.getPosition(unit);
                if (position > -1) {
                    spinnerMeaurementUnit.setSelection(position);
                }
            }

            // Wall thickness is rendered after the unit spinner is positioned, so the text and the
            // hint use the stored unit.
            this.setWallThicknessForUnit(appSettings.getWallThickness(), unit);
            // The stored decimal count is capped at the unit's maximum; for example, a stored 4
            // with a maximum of 2 selects 2.
            int selectedDecimalPlaces = Math.min(unit.getMaxDecimalPlaces(), appSettings.getDecimalPlaces());
            spinnerDecimals.setAdapter(getDecimalsAdapter(unit.getMaxDecimalPlaces()));
            spinnerDecimals.setSelection(selectedDecimalPlaces);
            switchSnapToAngle.setChecked(appSettings.isSnapToAngle());
            switchTemperatureUnit.setChecked(appSettings.isSwapTemperatureUnit());
            switchShowThermoTemperatureLabels.setChecked(appSettings.isShowThermoTemperatureLabels());
            switchSaveThermalImagesLabel.setChecked(appSettings.isShowGtcLabel());
            switchChangeUsageDataLabel.setChecked(appSettings.isChangeUsageDatalabel());

        }
    }

    /**
     * Get the currently selected number of decimal places.
     */
    private int getDecimalPlaces() {
        // The position equals the number of decimals because getDecimalsAdapter lists 0 to the
        // maximum in order.
        return spinnerDecimals.getSelectedItemPosition();
    }

    /**
     * Get wall thickness in milimeter from UI.
     */
    private float getWallThicknessInMilimeter() {
        // Commas become dots so that input with a decimal comma parses the same way as input with
        // a dot.
        final String editField = editWallThickness.getText().toString().replace(",", ".");

        float wThickness = this.wallThickness;
        // Only text the user changed is parsed; dividing by the unit factor converts from the
        // displayed unit into millimetres.
        if (!editField.equals(wallThicknessStr)) {
            wThickness = (float) (JsonUtils.getFloat(editField) / AppSettings.getUnitFactor(wallThicknessUnit != null ? wallThicknessUnit : getUnit()));
        }
        // Clamps the result to 10–1000 mm and writes the clamped value back into the field; a
        // parsed 1500 becomes 1000 and 4 becomes 10.
        if (wThickness > 1000 || wThickness < 10) {
            wThickness = Math.max(10, Math.min(wThickness, 1000));
            setWallThicknessForUnit(wThickness, getUnit());
        }
        return wThickness;
    }

    /**
     * Returns an adapter offering integers from 0 to maxDecimalPlaces (incl.).
     *
     * @param maxDecimalPlaces max number of decimals
     * @return adapter for numbers from 0 to maxDecimalPlaces
     */
    private SpinnerAdapter getDecimalsAdapter(int maxDecimalPlaces) {
        final List<String> list = new ArrayList<String>();
        // The bound is inclusive, so a maximum of 3 yields the four entries "0" to "3".
        for (int i = 0; i <= maxDecimalPlaces; i++) {
            list.add(String.valueOf(i));
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_modified, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    /**
     * Set wall thickness in UI.
     *
     * @param mm wall thickness in mm
     */
    private void setWallThicknessForUnit(float mm, Unit unit) {
        // Records the millimetre value, its unit and the exact text written, which
        // getWallThicknessInMilimeter later compares against to detect user edits.
        wallThickness = mm;
        wallThicknessUnit = unit;
        wallThicknessStr = AppSettings.getFormattedUnitValue(Locale.getDefault(), mm, unit, 5, false);
        // setText fires afterTextChanged, which refreshes the unit hint as well.
        editWallThickness.setText(wallThicknessStr);
        setWallThicknessUnitHint(unit);
    }

    private void setWallThicknessUnitHint(Unit unit) {
        unitHint.setVisibility(View.VISIBLE);
        ((TextView) unitSpacer).setText("  " + editWallThickness.getText());
        unitHint.setText(unit.name());
    }

    /**
     * Save settings from UI.
     */
    private void store() {
        if (appSettings != null) {
            // Values are taken from the widgets, not from the fields, so anything left unsaved is
            // read here.
            appSettings.setDecimalPlaces(getDecimalPlaces());
            final Unit unit = (Unit) spinnerMeaurementUnit.getSelectedItem();
            if (unit != null) {
                appSettings.setUnit(unit);
            }
            // Reading the thickness may clamp it and rewrite the field before the value is stored.
            appSettings.setWallThickness(getWallThicknessInMilimeter());
            appSettings.setSnapToAngle(switchSnapToAngle.isChecked());
            appSettings.setTemperatureUnit(switchTemperatureUnit.isChecked());
            appSettings.setShowThermoTemperatureLabels(switchShowThermoTemperatureLabels.isChecked());
            appSettings.setGtclabel(switchSaveThermalImagesLabel.isChecked());
            appSettings.setChangeUsageDatalabel(switchChangeUsageDataLabel.isChecked());

            String newLanguageString = null;
            // The last list entry is resolved by index into the sorted languages list; any other
            // position uses the spinner's selected item.
            if (spinnerLanguage.getSelectedItemPosition() == languages.size() - 1) {
                newLanguageString = languages.get(languages.size() - 1).name();

            } else {

                newLanguageString = ((AppLanguage) spinnerLanguage.getSelectedItem()).name();
            }
            if (newLanguageString != null) {
                appSettings.setLanguageKey(newLanguageString);
            } else {
                appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            }
            // Compared with the language that was loaded; only a change rebuilds the locale
            // context for the Bluetooth manager and restarts the screen.
            if (!spinnerLanguage.getSelectedItem().equals(originalLanguage)) {
                IBTDeviceManager btManager = MeasuringMasterApp.getBTDeviceManager(this);
                if (btManager != null) {
                    btManager.register(updateBaseContextLocale(getApplicationContext(), appSettings.getLanguageKey()));
                }
                restartActivity(this);
                finish();
            } else {
                finish();
            }
        }
        // Runs after finish() has been called, since finish() does not return early; the export
        // title is reset to an empty string and stored each time Save is pressed.
        final ExportSettings exportSettings = getExportSettings();
        if (exportSettings != null) {
            exportSettings.setTitleName("");
            exportSettings.store();
        }


    }

    private Context updateBaseContextLocale(Context context, String language) {

        // Sets the process-wide default locale first, which setWallThicknessForUnit relies on when
        // formatting numbers.
        Locale locale = AppLanguage.fromString(language).getLocale();
        Locale.setDefault(locale);

        // From API 24 a new configuration context is returned; older versions change the shared
        // Resources in place and return the same context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private ExportSettings getExportSettings() {
        // Loaded on first use and cached for later calls.
        if (exportSettings == null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
        }
        return exportSettings;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Matches onCreate: without permission the views were never built, so nothing is saved.
        if (DeviceUtils.checkStoragePermission(this)) {
            if (spinnerLanguage != null) {
                AppLanguage language = (AppLanguage) spinnerLanguage.getSelectedItem();
                savedInstanceState.putString(KEY_SELECTED_LANGUAGE_SETTINGS, language.name());
            }
            if (spinnerMeaurementUnit != null) {
                savedInstanceState.putString(KEY_MEASUEREMENT_UNIT_SETTINGS, spinnerMeaurementUnit.getSelectedItem().toString());
            }
            if (spinnerDecimals != null) {
                savedInstanceState.putInt(KEY_DECIMAL_DIGITS_SETTINGS, spinnerDecimals.getSelectedItemPosition());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (DeviceUtils.checkStoragePermission(this)) {
            // Loads the persisted settings first and then overlays the choices saved in the
            // bundle, so selections made but not saved survive re-creation.
            restore();
            if (savedInstanceState != null) {
                if (savedInstanceState.getString(KEY_SELECTED_LANGUAGE_SETTINGS) != null) {
                    final int position = languages.indexOf(AppLanguage.fromString(savedInstanceState.getString(KEY_SELECTED_LANGUAGE_SETTINGS)));
                    if (position > -1) {
                        spinnerLanguage.setSelection(position);
                    }
                }
                if (savedInstanceState.getString(KEY_MEASUEREMENT_UNIT_SETTINGS) != null) {
                    int position = unitsAdapter.getPosition(Unit.parseName(savedInstanceState.getString(KEY_MEASUEREMENT_UNIT_SETTINGS)));
                    if (position > -1) {
                        spinnerMeaurementUnit.setSelection(position);
                    }
                }
                // A missing key reads as 0 from the bundle, which selects the first decimal entry.
                if (savedInstanceState.getInt(KEY_DECIMAL_DIGITS_SETTINGS) > -1) {
                    spinnerDecimals.setSelection(savedInstanceState.getInt(KEY_DECIMAL_DIGITS_SETTINGS));
                }
            }
        }
    }

    @Override
    public void onActionBarItemClick(View view) {
        switch (view.getId()) {
            // Closing leaves without calling store(), so changes on the screen are discarded.
            case R.id.icon_nav_close:
                closeSoftKeyboard();
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.spinner_decimal:
            case R.id.spinner_language:
            case R.id.spinner_unit:
                // Returns false after hiding the keyboard so that the spinner still handles the
                // touch and opens.
                closeKeyboard(view);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.show_temperature_lable_switch:
            case R.id.switch_angle:
            case R.id.switch_change_usage_data:
            case R.id.switch_gtc:
            case R.id.switch_temperature_unit:
                // Toggling any of these switches hides the keyboard left open by the wall
                // thickness field.
                closeKeyboard(compoundButton);
                break;

        }
    }
}
