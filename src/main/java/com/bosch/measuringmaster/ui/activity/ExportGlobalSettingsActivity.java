/*
 * Lets the user edit the global export settings (which items to include, unit, decimal places and
 * an own logo) and writes them to the shared ExportSettings object. onCreate builds the views,
 * chooses a logo preview, registers mReceiver for the logo import actions and calls restore to
 * fill the controls; onResume calls restore again. Picking an image runs through onActivityResult
 * to importLogo, which starts ExportLogoService, and mReceiver shows cache-logo.jpeg once
 * LOGO_IMPORT_OK arrives. Saving copies the imported image to logo.jpeg, deletes cache-logo.jpeg,
 * stores the control states and finishes; leaving by back deletes the cache file without storing
 * anything.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.service.project.ExportLogoService;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.settings.ISettingsManager;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class ExportGlobalSettingsActivity extends AbstractBaseActivity implements AppSettings.OnSettingsChangedListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface {

	/**
	 * Extra key for a boolean that onCreate reads from the starting intent.
	 */
	public static final String EXPORT_ACTIVITY = "com.bosch.measuringmaster.ui.activity.EXPORT_ACTIVITY";
	private ExportSettings expSettings;
	private Spinner spinnerUnit;
	private Spinner spinnerDecimals;
	private CheckBox notesCheckbox,todoCheckbox,useOwnLogo,anglesCheckbox,selfMeasured;
	private ArrayAdapter<Unit> unitsAdapter;
	/**
	 * Mirror the checkbox states: restore sets them from the settings, and store reads them back
	 * from the checkboxes. shouldUseLogo follows the own-logo checkbox through onCheckedChanged.
	 */
	private Boolean notescheck=false,todocheck=false, useOwnLogoCheck=false,anglesCheck=false,selfMeasuredCheck=false,shouldUseLogo = true;
	private String selectedPicturePath =null;
	private ImageView showUploadLogo;

	/**
	 * Handles the two actions registered in onCreate. On success it decodes cache-logo.jpeg only
	 * to confirm that it is a readable image; if decoding returns null, nothing changes.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if ("LOGO_IMPORT_OK".equals(intent.getAction())) {
				// Assigning mImageFile here is what lets the save button later copy this file over
				// logo.jpeg.
				mImageFile = new File(FileUtils.getRootDataDir(), "cache-logo.jpeg");
				Bitmap bitmap;
				bitmap = BitmapFactory.decodeFile(mImageFile.getPath());
				if (bitmap != null) {
					if (mImageFile != null && mImageFile.exists()) {
						ExportSettings exportSettings = getExportSettings();
						showUploadLogo.setVisibility(View.VISIBLE);
						// Clearing the drawable first makes the ImageView reload even when the URI
						// equals the one already shown, because setImageURI skips an unchanged
						// URI.
						showUploadLogo.setImageDrawable(null);
						showUploadLogo.setImageURI(Uri.fromFile(mImageFile));
						showUploadLogo.refreshDrawableState();
						shouldUseLogo = true;
						useOwnLogo.setEnabled(true);
						useOwnLogo.setChecked(true);
						useOwnLogoCheck=true;
						exportSettings.setShouldUseOwnLogo(false);
						exportSettings.setExportUseOwnLogo(true);
					} else {
						useOwnLogo.setChecked(false);
						useOwnLogo.setEnabled(false);
						useOwnLogoCheck=false;
						showUploadLogo.setVisibility(View.GONE);
					}
				}
			} else if ("LOGO_IMPORT_ERROR".equals(intent.getAction())) {
				// The toast uses the app's current activity as its context rather than the
				// receiver's context.
				Toast.makeText(MeasuringMasterApp.getActivity(),
						context.getResources().getString(R.string.import_picture_problem), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without storage permission, restartActivity runs instead of building the view, so every
		// view field stays null. onResume and onDestroy test unitsAdapter to detect this case.
		if(!DeviceUtils.checkStoragePermission(MeasuringMasterApp.getActivity())){
			restartActivity(this);
		} else{
			Intent intent1= getIntent();
			Bundle extras = intent1.getExtras();
			// Requires the starting intent to carry extras, because getExtras returns null
			// otherwise.
			boolean exportActivity = extras.getBoolean(EXPORT_ACTIVITY);
			setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
			setActionBarMode(38);
			setTitle(R.string.export_settings_title);
			setContentView(R.layout.activity_global_export_settings);

			notesCheckbox = (CheckBox) findViewById(R.id.export_global_notes_checkbox);
			todoCheckbox = (CheckBox) findViewById(R.id.export_global_todo_checkbox);
			anglesCheckbox = (CheckBox) findViewById(R.id.export_global_angles_checkbox);
			selfMeasured = (CheckBox) findViewById(R.id.export_global_self_measured_checkbox);
			Button logoUpload = (Button) findViewById(R.id.export_global_logo_upload);
			logoUpload.setOnClickListener(this);
			useOwnLogo = (CheckBox) findViewById(R.id.use_logo);
			useOwnLogo.setOnCheckedChangeListener(this);
			showUploadLogo = (ImageView) findViewById(R.id.own_logo_use);
			Button okButton = (Button) findViewById(R.id.button_export_global_save);
			okButton.setOnClickListener(this);
			spinnerUnit = (Spinner) findViewById(R.id.spinner_unit);
			spinnerUnit.setOnItemSelectedListener(this);
			spinnerDecimals = (Spinner) findViewById(R.id.spinner_decimal);
			spinnerDecimals.setOnItemSelectedListener(this);

			List<Unit> values = new ArrayList<>(Arrays.asList(Unit.values(this)));
			values.remove(Unit.坪); // this unit is not offered for export

			unitsAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_modified, values);
			unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerUnit.setAdapter(unitsAdapter);

			// An imported but unsaved cache-logo.jpeg takes precedence over the saved logo.jpeg
			// for the preview. With neither file present, the own-logo option is disabled and also
			// switched off in the settings.
			File dataDir = new File(FileUtils.getDataDir().toString());
			File logo = new File(dataDir, "logo.jpeg");
			File cacheLogo = new File(dataDir, "cache-logo.jpeg");
			ExportSettings exportSettings = getExportSettings();
		if(cacheLogo.exists()){
				showUploadLogo.setVisibility(View.VISIBLE);
				showUploadLogo.setImageDrawable(null);
				showUploadLogo.setImageURI(Uri.fromFile(cacheLogo));
				useOwnLogo.setEnabled(true);
			}else if (logo.exists()){
				showUploadLogo.setVisibility(View.VISIBLE);
				showUploadLogo.setImageDrawable(null);
				showUploadLogo.setImageURI(Uri.fromFile(logo));
				useOwnLogo.setEnabled(true);
			}else{
				useOwnLogo.setChecked(false);
				useOwnLogo.setEnabled(false);
				useOwnLogoCheck=false;
				exportSettings.setExportUseOwnLogo(useOwnLogoCheck);
				showUploadLogo.setVisibility(View.GONE);
			}
			// The same receiver is registered once per action; the single unregisterReceiver in
			// onDestroy removes both registrations.
			registerReceiver(mReceiver, new IntentFilter("LOGO_IMPORT_ERROR"));
			registerReceiver(mReceiver, new IntentFilter("LOGO_IMPORT_OK"));
			// restore must run after unitsAdapter is set, because it looks up the saved unit's
			// position in that adapter.
			restore();
		}
	}

	@Override
	public void dismiss() {
		// not used
	}

	@Override
	public void cancel() {
		// not used
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only unit changes are handled here. Fractional-inch units disable the decimals spinner,
		// and the decimals list is rebuilt for the new unit's maximum.
		if (parent == spinnerUnit) {
			Unit unit = unitsAdapter.getItem(position);
			if (unit != null && (unit.equals(Unit.ftfractin) || unit.equals(Unit.fractin))) {
				spinnerDecimals.setEnabled(false);
			} else {
				spinnerDecimals.setEnabled(true);
			}
			// Clamps the current choice to the new maximum; for example, position 3 with a unit
			// maximum of 2 selects 2 from the entries 0..2.
			int currentNrOfDecimals = Math.min(unit.getMaxDecimalPlaces(), spinnerDecimals.getSelectedItemPosition());
			spinnerDecimals.setAdapter(getDecimalsAdapter(unit.getMaxDecimalPlaces()));
			spinnerDecimals.setSelection(currentNrOfDecimals);
		}
	}

	@Override
	public void onBackPressed() {
		// Discards an imported but unsaved logo and finishes without calling store.
		BitmapUtils.deleteImageFiles(new File(FileUtils.getDataDir().toString(), "cache-logo.jpeg"));
		goBackToPreviousScreen();
		super.onBackPressed();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nothing here
	}

	@Override
	public void onSettingsChanged(AppSettings newSettings) {
		// do nothing here
	}


	@Override
	public void onActionBarItemClick(View view) {
		switch (view.getId()) {
			case R.id.img_back_btn:
				// Same discard-and-finish as onBackPressed, reached through the action bar back
				// icon.
				BitmapUtils.deleteImageFiles(new File(FileUtils.getDataDir().toString(), "cache-logo.jpeg"));
				goBackToPreviousScreen();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_export_global_save:
				// Setting the modified flag makes restore take unit and decimals from the export
				// settings instead of the app settings from then on.
				expSettings.setSettingsModified(true);
				expSettings.setSettingsChanged(true);
				// When an image was imported, it is copied over logo.jpeg in the root data
				// directory, and the file is created first if it is missing. A copy failure is
				// only logged, and saving continues.
				File logo = new File(FileUtils.getRootDataDir(), "logo.jpeg");
				boolean isExist = logo.exists();
				if(!isExist && mImageFile != null){
					logo.getParentFile().mkdirs();
					try {
						logo.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mImageFile != null) {
					File dest = new File(logo.getAbsolutePath());
					try {
						FileUtils.copyFile(mImageFile,dest);
					} catch (IOException e) {
						Log.e("ExportGlobalSettingsActivity", "Error in copying files ",e);
					}
				}

				// Deleting the cache file means the next onCreate previews logo.jpeg instead.
				BitmapUtils.deleteImageFiles(new File(FileUtils.getDataDir().toString(), "cache-logo.jpeg"));
				expSettings.setShouldUseOwnLogo(true);
				store();
				goBackToPreviousScreen();
				break;

			case R.id.export_global_logo_upload:
				// Templogo.jpeg in the root data directory, which is created if absent, is passed
				// as the target URI of the image import intent.
				File imagePath = FileUtils.getRootDataDir();
				if (imagePath.exists()) {
					imagePath = new File(imagePath, "Templogo.jpeg");
				} else {
					imagePath.mkdir();
					imagePath = new File(imagePath, "Templogo.jpeg");
				}
				openImportImageIntent(Uri.fromFile(imagePath), R.string.import_logo, false);

				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
		// store reads the checkbox itself, so this field only tracks the latest toggle.
		shouldUseLogo = isChecked;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Treats the result as a camera capture when there is no data intent, when the intent has
		// no action and no data URI, or when its action is ACTION_IMAGE_CAPTURE. Any other result
		// is a gallery pick that chooseImageFromGallery copies to Templogo.jpeg.
		cameraFlag = false;
		Boolean selectedFromCamera = false;
		if (requestCode == IMPORT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String action = data.getAction();
				if (action == null) {
					if (data.getData() == null) {
						selectedFromCamera = true;
					} else {
						selectedFromCamera = false;
					}
				} else {
					selectedFromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			} else {
				selectedFromCamera = true;
			}
			if (selectedFromCamera) {
				// For a camera capture, an already set mImageFile is kept; otherwise Templogo.jpeg
				// in the data directory is used and the directory is created if needed.
				if (mImageFile == null) {
					File dataDir = new File(FileUtils.getDataDir().toString());
					if (dataDir.exists()) {
						mImageFile = new File(dataDir, "Templogo.jpeg");
					} else {
						dataDir.mkdir();
						mImageFile = new File(dataDir, "Templogo.jpeg");
					}
				}
			} else {
				mImageFile = FileUtils.chooseImageFromGallery(this, data, "Templogo.jpeg");
			}
			// Only a non-empty path starts the import.
			if (mImageFile != null && mImageFile.toString() != null && mImageFile.toString().length() > 0) {
				importLogo(mImageFile.toString());
			}
		}
		// super runs for every request code, including results not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passes the image path as the PICTURE_PATH extra to ExportLogoService; mReceiver handles the
	 * LOGO_IMPORT_OK and LOGO_IMPORT_ERROR actions.
	 */
	private void importLogo(String pathToLogo) {
		Intent importIntent = new Intent(this, ExportLogoService.class);
		importIntent.putExtra("PICTURE_PATH", pathToLogo);
		startService(importIntent);
	}



	/**
	 * Fetches the settings once and caches them, so mReceiver, restore, store and onClick all
	 * change the same ExportSettings instance.
	 */
	private ExportSettings getExportSettings() {
		if (expSettings == null) {
			ISettingsManager settingsManager = MeasuringMasterApp.getSettingsManager(this);
			expSettings = settingsManager.getExportSettings();
		}
		return expSettings;
	}

	/**
	 * Copies the checkbox and spinner states into the settings and persists them with
	 * exportSettings.store().
	 */
	private void store() {
		ExportSettings exportSettings = getExportSettings();
		if (exportSettings != null) {
			notescheck=notesCheckbox.isChecked();
			todocheck=todoCheckbox.isChecked();
			anglesCheck=anglesCheckbox.isChecked();
			selfMeasuredCheck=selfMeasured.isChecked();
			useOwnLogoCheck=useOwnLogo.isChecked();
			exportSettings.setExportNotes(notescheck);
			exportSettings.setExportTodos(todocheck);
			exportSettings.setExportAngles(anglesCheck);
			exportSettings.setExportOnlySelfMeasured(selfMeasuredCheck);
			exportSettings.setExportUseOwnLogo(useOwnLogoCheck);
			// The spinner lists 0..max in order, so the selected position equals the number of
			// decimals. -1 means nothing is selected, and the stored value is then kept.
			int decimals = spinnerDecimals.getSelectedItemPosition();
			if (decimals >= 0) {
				exportSettings.setDecimalPlaces(decimals);
			}
			Unit unit = (Unit) spinnerUnit.getSelectedItem();
			if (unit != null) {
				exportSettings.setUnit(unit);
			}
			exportSettings.store();
		}
	}

	private void goBackToPreviousScreen() {
		finish();
	}

	/**
	 * Sets the controls from the settings and then writes the resulting states back. The own-logo
	 * box is checked only when the setting is on and cache-logo.jpeg or logo.jpeg exists.
	 */
	private void restore() {
		ExportSettings exportSettings = getExportSettings();
		if (exportSettings != null) {
			if (notesCheckbox != null) {
				if (exportSettings.isExportNotes()) {
					notesCheckbox.setChecked(true);
					notescheck = true;
				} else {
					notesCheckbox.setChecked(false);
					notescheck = false;
				}
			}
			if (notesCheckbox != null) {
				if (exportSettings.isExportTodos()) {
					todoCheckbox.setChecked(true);
					todocheck = true;
				} else {
					todoCheckbox.setChecked(false);
					todocheck = false;
				}
			}
			if(selfMeasured != null){
				if (exportSettings.isExportOnlySelfMeasured())
				{
					selfMeasured.setChecked(true);
					selfMeasuredCheck=true;
				}else{
					selfMeasured.setChecked(false);
					selfMeasuredCheck=false;
				}
			}
			if (anglesCheckbox != null) {
				if (exportSettings.isExportAngles()) {
					anglesCheckbox.setChecked(true);
					anglesCheck = true;
				} else {
					anglesCheckbox.setChecked(false);
					anglesCheck = false;
				}
			}
			File dataDir = new File(FileUtils.getDataDir().toString());
			File logo = new File(dataDir, "logo.jpeg");
			File cacheLogo = new File(dataDir, "cache-logo.jpeg");
			if(useOwnLogo != null){
				if (exportSettings.isExportUseOwnLogo() && (cacheLogo.exists()||logo.exists())) {
					useOwnLogo.setChecked(true);
					useOwnLogoCheck = true;
				}else{
					useOwnLogo.setChecked(false);
					useOwnLogoCheck = false;
				}
			}
			// Writing back keeps the settings consistent with the screen; for example, own-logo
			// becomes false when no logo file exists.
			exportSettings.setExportNotes(notescheck);
			exportSettings.setExportTodos(todocheck);
			exportSettings.setExportAngles(anglesCheck);
			exportSettings.setExportOnlySelfMeasured(selfMeasuredCheck);
			exportSettings.setExportUseOwnLogo(useOwnLogoCheck);
			Unit unit;
			int decimals;
			// Before the first save, unit and decimals follow the app-wide settings; after it,
			// they follow the export settings.
			if (exportSettings.isSettingsModified()) {
				unit = exportSettings.getUnit();
			} else {
				unit = appSettings.getUnit();
			}
			if (unit != null) {
				int position = unitsAdapter.getPosition(unit);
				if (position > -1) {
					spinnerUnit.setSelection(position);
				}
			}
			if (exportSettings.isSettingsModified()) {
				// Decimals are capped at 4; for example, a stored 6 selects position 4.
				decimals = Math.min(4, exportSettings.getDecimalPlaces());
			} else {
				decimals = Math.min(4, appSettings.getDecimalPlaces());
			}
			// The decimals adapter is rebuilt for the chosen unit before the selection is applied,
			// so that the selected position exists in the list.
			spinnerDecimals.setAdapter(getDecimalsAdapter(unit.getMaxDecimalPlaces()));
			spinnerDecimals.setSelection(decimals);
		}
	}

	/**
	 * Builds the entries "0".."maxDecimals", so a maximum of 3 gives four entries and position
	 * equals the decimal count.
	 */
	private SpinnerAdapter getDecimalsAdapter(int maxDecimals) {
		List<String> decimals = new ArrayList<>();
		for (int noOfDecimals = 0; noOfDecimals <= maxDecimals; noOfDecimals++) {
			decimals.add(String.valueOf(noOfDecimals));
		}
		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(this, R.layout.simple_spinner_item_modified, decimals);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-null unitsAdapter shows that onCreate built the view, so restore has controls to
		// fill.
		if(DeviceUtils.checkStoragePermission(this) && unitsAdapter != null){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			restore();
			Boolean showNoteCount=true;
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters only if onCreate built the view and registered the receiver.
		if(unitsAdapter != null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
