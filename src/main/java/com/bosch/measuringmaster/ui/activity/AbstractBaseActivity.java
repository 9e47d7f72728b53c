package com.bosch.measuringmaster.ui.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.exception.BluetoothNotSupportedException;
import com.bosch.measuringmaster.bluetooth.impl.BTDeviceManagerImpl;
import com.bosch.measuringmaster.bluetooth.impl.MTBluetoothDevice;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.fragment.SettingsDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.Step1Fragment;
import com.bosch.measuringmaster.ui.fragment.dialog.Step2Fragment;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.KeyboardUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Base of the app's screens: the custom action bar and its modes, the app's language, the image
 * choosers, the soft keyboard, the Wi-Fi instructions, the Bluetooth device and the export by mail.
 */
public abstract class AbstractBaseActivity extends FragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, IBTDeviceManager.OnBTDeviceListener {

	/** Request code of the gallery / camera chooser of {@link #openImportImageIntent}. */
	public static final int IMPORT_IMAGE_REQUEST = 100;
	/** Request code of the chooser for a new picture of the project. */
	public static final int PICTURE_IMPORT_REQUEST = 200;
	/** Request codes of {@link #requestImageFromGallery} and {@link #requestImageFromCamera}. */
	private static final int GALLERY_IMAGE_REQUEST = 201;
	private static final int CAMERA_IMAGE_REQUEST = 202;
	/** Request code of {@link #requestLocationPermissionForWifi}. */
	private static final int LOCATION_PERMISSION_REQUEST = 203;
	/** Request code of the permissions that the search for Bluetooth devices needs. */
	private static final int BLUETOOTH_PERMISSION_REQUEST = 204;

	private static final String STEP1_TAG = "WIFI_STEP1";
	private static final String STEP2_TAG = "WIFI_STEP2";
	private static final long ANIMATION_DURATION = 300;

	/**
	 * A screen that takes pictures from the gallery or the camera through
	 * {@link #requestImageFromGallery} / {@link #requestImageFromCamera}.
	 */
	public interface ImageImporter {
		/** A picture was chosen in the gallery; the intent holds its content uri. */
		void importFileFromContentUri(Intent imageReturnedIntent);

		/** The camera wrote a picture to the uri. */
		void importFileFromPath(Uri path);
	}

	/** Is told when the soft keyboard opens or closes. */
	public interface OnSoftKeyboardListener {
		void onSofKeyboardChanged(boolean visible);
	}

	protected AppSettings appSettings;
	protected File mImageFile;
	protected boolean cameraFlag;
	protected View btnNavImport;
	protected WifiManager wifiManager;
	protected WifiInfo wifiInfo;
	protected ImageView iconWifi;
	protected View iconAttachedTodo;
	protected View iconNavBluetoothLine;
	protected ImageView menuUndoButton;
	protected ImageView menuRedoButton;
	protected ImageView menuDeleteButton;
	protected IMeasurementManager measurementMgr;
	protected Handler popUpWindowHandler;

	/** The export settings as they were before an export changed them (see {@link #setPreviousExportSettings()}). */
	protected Boolean notesCheckPrevious;
	protected Boolean todoCheckPrevious;
	protected Boolean anglesCheckPrevious;
	protected Boolean selfMeasuredCheckPrevious;
	protected int positionPrevious;
	protected Unit unitPrevious;

	private View actionBarView;
	private TextView navTitle;
	private ImageView iconNavArrow;
	private ImageView iconNavBluetooth;
	private OnSoftKeyboardListener softKeyboardListener;
	private ImageImporter imageImporter;
	private boolean showWifiInstructions;
	private AlertDialog deviceListDialog;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		applyLocale(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appSettings = MeasuringMasterApp.getSettingsManager(this).getAppSettings();
		applyLocale(this);
		super.onCreate(savedInstanceState);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		popUpWindowHandler = new Handler();
		measurementMgr = MeasuringMasterApp.getMeasurementManager(this);
		ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
		notesCheckPrevious = exportSettings.isExportNotes();
		todoCheckPrevious = exportSettings.isExportTodos();
		anglesCheckPrevious = exportSettings.isExportAngles();
		selfMeasuredCheckPrevious = exportSettings.isExportOnlySelfMeasured();
		positionPrevious = exportSettings.getDecimalPlaces();
		unitPrevious = exportSettings.getUnit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (findViewById(android.R.id.content) != null) {
			KeyboardUtils.setKeyboardVisibilityListener(this, new KeyboardUtils.KeyboardVisibilityListener() {
				@Override
				public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
					onSofKeyboardChanged(keyboardVisible);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IBTDeviceManager btManager = MeasuringMasterApp.getBTDeviceManager(this);
		if (btManager != null) {
			btManager.addOnBTDeviceListener(this);
			setNavBluetoothImage(btManager.isConnected());
			resumeAutoConnect();
		}
	}

	@Override
	protected void onPause() {
		IBTDeviceManager btManager = MeasuringMasterApp.getBTDeviceManager(this);
		if (btManager != null) {
			btManager.removeOnBTDeviceListener(this);
		}
		super.onPause();
	}

	/** Sets the language chosen in the app settings on the resources of the context. */
	@SuppressWarnings("deprecation")
	private static void applyLocale(Context context) {
		Locale locale = getLocale();
		Configuration configuration = context.getResources().getConfiguration();
		if (!locale.equals(configuration.locale)) {
			configuration.setLocale(locale);
			context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
		}
	}

	/** @return the language chosen in the app settings */
	public static Locale getLocale() {
		return MeasuringMasterApp.getSettingsManager(null).getAppSettings().getLocale();
	}

	/**
	 * Puts the app's action bar on this screen.
	 *
	 * @param showTitle whether the screen's title is shown
	 * @param header    which of the headers (ConstantsUtils.*_HEADER) the screen has; its items are shown
	 *                  by {@link #setActionBarMode(int)}
	 */
	public void setupActionBar(boolean showTitle, int header) {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		navTitle = (TextView) actionBarView.findViewById(R.id.nav_title);
		navTitle.setText(getTitle());
		navTitle.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
		iconNavArrow = (ImageView) actionBarView.findViewById(R.id.icon_nav_arrow);
		iconWifi = (ImageView) actionBarView.findViewById(R.id.icon_nav_wifi);
		iconNavBluetooth = (ImageView) actionBarView.findViewById(R.id.icon_nav_bluetooth);
		iconNavBluetoothLine = actionBarView.findViewById(R.id.icon_nav_bluetooth_line);
		iconAttachedTodo = actionBarView.findViewById(R.id.icon_attached_todo);
		btnNavImport = actionBarView.findViewById(R.id.btn_nav_import);
		menuUndoButton = (ImageView) actionBarView.findViewById(R.id.menu_undo);
		menuRedoButton = (ImageView) actionBarView.findViewById(R.id.menu_redo);
		menuDeleteButton = (ImageView) actionBarView.findViewById(R.id.menu_delete);
		int[] items = {R.id.icon_nav_arrow, R.id.text_nav_back, R.id.text_nav_menu, R.id.icon_nav_menu,
				R.id.icon_nav_close, R.id.img_back_btn, R.id.btn_nav_import, R.id.btn_nav_share,
				R.id.btn_nav_share_procore, R.id.icon_nav_contact_us, R.id.icon_nav_video, R.id.icon_nav_wifi};
		for (int item : items) {
			actionBarView.findViewById(item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onActionBarItemClick(view);
				}
			});
		}
		iconNavBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBluetoothDiscovery();
			}
		});
		int[] tools = {R.id.menu_undo, R.id.menu_redo, R.id.menu_delete};
		for (int tool : tools) {
			actionBarView.findViewById(tool).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					actionBarClick(view);
				}
			});
		}
	}

	/**
	 * Shows the action bar items of a screen (the number is the screen's mode):
	 * 1 tablet overview (menu, import, contact us, video), 2 phone overview (its items are in the options
	 * menu), 4 and 13 picture and thermo editors (tablet / phone, the phone with undo, redo and delete
	 * in the bar), 17 and 20 notes and to-dos (phone /
	 * tablet), 19 and 25 area calculator (phone / tablet), 38 and 40 screens opened from the settings
	 * (back); every other mode closes the screen with the close item. The tablet modes 4, 20 and 25
	 * have the arrow that opens the details panel, which only tablets have.
	 */
	public void setActionBarMode(int mode) {
		if (actionBarView == null) {
			return;
		}
		int[] visible;
		switch (mode) {
			case 1:
				visible = new int[]{R.id.icon_nav_menu, R.id.btn_nav_import, R.id.icon_nav_contact_us, R.id.icon_nav_video};
				break;
			case 2:
				visible = new int[0];
				break;
			case 4:
				visible = new int[]{R.id.text_nav_back, R.id.btn_nav_share, R.id.btn_nav_share_procore, R.id.icon_nav_arrow};
				break;
			case 13:
				visible = new int[]{R.id.text_nav_back, R.id.text_nav_menu, R.id.menu_undo, R.id.menu_redo, R.id.menu_delete};
				break;
			case 17:
				visible = new int[]{R.id.text_nav_back, R.id.text_nav_menu};
				break;
			case 19:
				visible = new int[]{R.id.text_nav_back, R.id.text_nav_menu, R.id.btn_nav_share};
				break;
			case 20:
				visible = new int[]{R.id.text_nav_back, R.id.icon_nav_arrow};
				break;
			case 25:
				visible = new int[]{R.id.text_nav_back, R.id.btn_nav_share, R.id.icon_nav_arrow};
				break;
			case 27:
				visible = new int[]{R.id.icon_nav_close, R.id.icon_nav_wifi};
				break;
			case 38:
			case 40:
				visible = new int[]{R.id.img_back_btn};
				break;
			default:
				visible = new int[]{R.id.icon_nav_close};
				break;
		}
		int[] items = {R.id.icon_nav_arrow, R.id.text_nav_back, R.id.text_nav_menu, R.id.icon_nav_menu,
				R.id.icon_nav_close, R.id.img_back_btn, R.id.btn_nav_import, R.id.btn_nav_share,
				R.id.btn_nav_share_procore, R.id.icon_nav_contact_us, R.id.icon_nav_video, R.id.icon_nav_wifi,
				R.id.menu_undo, R.id.menu_redo, R.id.menu_delete};
		for (int item : items) {
			actionBarView.findViewById(item).setVisibility(View.GONE);
		}
		for (int item : visible) {
			actionBarView.findViewById(item).setVisibility(View.VISIBLE);
		}
		// the phone editors' bar is full with their tools
		iconNavBluetooth.setVisibility(mode == 13 ? View.GONE : View.VISIBLE);
		if (mode == 27) {
			setNavWifiImage();
		}
	}

	public void setNavTitle(String title) {
		if (navTitle != null) {
			navTitle.setText(title);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setNavTitle(String.valueOf(title));
	}

	/** @return the arrow of the action bar that opens and closes the details of the plan or note */
	public ImageView getIconNavArrow() {
		return iconNavArrow;
	}

	/** A click on an item of the action bar; the Wi-Fi item shows the Wi-Fi instructions. */
	public void onActionBarItemClick(View currentView) {
		if (currentView.getId() == R.id.icon_nav_wifi) {
			processWifiClick(true);
		}
	}

	/** A click on the undo, redo or delete item of the action bar; closes the soft keyboard. */
	protected void actionBarClick(View view) {
		closeSoftKeyboard();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/** Opens the screen; on tablets the settings open as a dialog (SettingsDialogFragment) over this screen. */
	public void startNextActivity(Class<?> activityClass) {
		if (activityClass == SettingsActivity.class && DeviceUtils.isTablet(this)) {
			SettingsDialogFragment.newInstance(this).show(getFragmentManager(), SettingsDialogFragment.class.getName());
		} else {
			startActivity(new Intent(this, activityClass));
		}
	}

	/** Starts the app again at its overview, e.g. after the language changed or a permission is missing. */
	public void restartActivity(AbstractBaseActivity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Lets the user pick an image from the gallery or take one with the camera; the result comes to
	 * onActivityResult with {@link #PICTURE_IMPORT_REQUEST} for a picture of the project, else with
	 * {@link #IMPORT_IMAGE_REQUEST}.
	 *
	 * @param cameraOutput  where the camera writes the photo
	 * @param titleId       title of the chooser
	 * @param pictureImport whether the image becomes a picture of the project
	 */
	public void openImportImageIntent(Uri cameraOutput, int titleId, boolean pictureImport) {
		cameraFlag = true;
		mImageFile = null;
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
		Intent chooser = Intent.createChooser(gallery, getString(titleId));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
		startActivityForResult(chooser, pictureImport ? PICTURE_IMPORT_REQUEST : IMPORT_IMAGE_REQUEST);
	}

	/** Lets the user pick a picture in the gallery for the importer. */
	public void requestImageFromGallery(ImageImporter importer) {
		imageImporter = importer;
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		startActivityForResult(Intent.createChooser(gallery, getString(R.string.import_from_gallery)), GALLERY_IMAGE_REQUEST);
	}

	/** Lets the user take a picture with the camera for the importer; the camera writes it to {@link #mImageFile}. */
	public void requestImageFromCamera(ImageImporter importer) {
		imageImporter = importer;
		mImageFile = new File(FileUtils.getDataDir(), "camera.jpeg");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileURI(mImageFile));
		camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(camera, CAMERA_IMAGE_REQUEST);
		} catch (ActivityNotFoundException ex) {
			Log.e("AbstractBaseActivity", "requestImageFromCamera: no camera app", ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BTDeviceManagerImpl.REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
			startBluetoothDiscovery();
		}
		if (resultCode != RESULT_OK || imageImporter == null) {
			return;
		}
		if (requestCode == GALLERY_IMAGE_REQUEST && data != null) {
			imageImporter.importFileFromContentUri(data);
		} else if (requestCode == CAMERA_IMAGE_REQUEST && mImageFile != null) {
			imageImporter.importFileFromPath(FileUtils.getFileURI(mImageFile));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && showWifiInstructions) {
			processWifiClick(true);
		}
		if (requestCode == BLUETOOTH_PERMISSION_REQUEST) {
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				startBluetoothDiscovery();
			}
		}
		// the audio dialog (NoteActivity) asks through its activity and gets the answer from here
		android.app.Fragment audioDialog = getFragmentManager().findFragmentByTag("AudioDialog");
		if (audioDialog != null) {
			audioDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** Closes the soft keyboard of the view that has the focus. */
	public void closeSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			hideSoftKeyboard(focus);
		}
	}

	/** Closes the soft keyboard of this screen. */
	public void hideSoftKeyboard() {
		hideSoftKeyboard(getWindow().getDecorView());
	}

	/** Closes the soft keyboard that the view opened. */
	public void hideSoftKeyboard(View view) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The view (e.g. the popups of the picture editor) that is told when the soft keyboard opens or closes. */
	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		softKeyboardListener = listener;
	}

	/** The soft keyboard opened or closed. */
	protected void onSofKeyboardChanged(boolean opened) {
		if (softKeyboardListener != null) {
			softKeyboardListener.onSofKeyboardChanged(opened);
		}
	}

	/** Fades the view in or out. */
	public void showViewAnimated(final View view, final boolean show) {
		if (view == null || (view.getVisibility() == View.VISIBLE) == show) {
			return;
		}
		Animation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		animation.setDuration(ANIMATION_DURATION);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		view.startAnimation(animation);
	}

	/** @return the scale of drawings on this screen: the display's pixels per dp */
	public float getDynamicScreenScale() {
		return getResources().getDisplayMetrics().density;
	}

	/** Enables the share item of the action bar (greyed out when disabled). */
	public void enableExportButton(boolean enable) {
		if (actionBarView != null) {
			View share = actionBarView.findViewById(R.id.btn_nav_share);
			share.setEnabled(enable);
			share.setAlpha(enable ? 1f : 0.4f);
		}
	}

	/**
	 * Puts the export settings back as they were before the export unless they were changed in the
	 * export settings meanwhile; then those become the ones to go back to.
	 */
	public void setPreviousExportSettings() {
		ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
		if (!exportSettings.isSettingsChanged()) {
			exportSettings.setExportNotes(notesCheckPrevious);
			exportSettings.setExportTodos(todoCheckPrevious);
			exportSettings.setExportAngles(anglesCheckPrevious);
			exportSettings.setExportOnlySelfMeasured(selfMeasuredCheckPrevious);
			exportSettings.setDecimalPlaces(positionPrevious);
			exportSettings.setUnit(unitPrevious);
			exportSettings.store();
		} else {
			notesCheckPrevious = exportSettings.isExportNotes();
			todoCheckPrevious = exportSettings.isExportTodos();
			anglesCheckPrevious = exportSettings.isExportAngles();
			selfMeasuredCheckPrevious = exportSettings.isExportOnlySelfMeasured();
			positionPrevious = exportSettings.getDecimalPlaces();
			unitPrevious = exportSettings.getUnit();
		}
		exportSettings.setSettingsChanged(false);
	}

	/** Opens the PDF file in a viewer, or offers it by mail with the name as subject when there is none. */
	public void showPdf(String filePath, String fileName) {
		if (filePath != null && new File(filePath).exists()) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(FileUtils.getFileURI(new File(filePath)), "application/pdf");
			viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (viewIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(viewIntent);
			} else {
				exportPdfViaMail(filePath, fileName);
			}
		}
	}

	/** Offers to send the PDF file by mail with the name as subject. */
	public void exportPdfViaMail(String filePath, String fileName) {
		ArrayList<Uri> uris = new ArrayList<>();
		uris.add(FileUtils.getFileURI(new File(filePath)));
		share(uris, fileName, "application/pdf", R.string.email_header);
	}

	/** Offers to share the JPEG images with the name as subject. */
	public void exportAsJpeg(ArrayList<Uri> uris, String fileName) {
		share(uris, fileName, "image/jpeg", R.string.export);
	}

	/** Offers the apps that can send the files of that type, under the title. */
	private void share(ArrayList<Uri> uris, String subject, String type, int titleId) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		shareIntent.setType(type);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(Intent.createChooser(shareIntent, getString(titleId)));
		} catch (ActivityNotFoundException ex) {
			Log.e("AbstractBaseActivity", "share: no app to send the files", ex);
		}
	}

	/** Removes every key of the JSON object. */
	public void emptyJsonObject(JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			keys.next();
			keys.remove();
		}
	}

	/**
	 * Asks for the location permission that reading the Wi-Fi name (of the thermal camera) needs.
	 *
	 * @param showWifiInstructions whether the Wi-Fi instructions follow once it is granted
	 */
	public void requestLocationPermissionForWifi(boolean showWifiInstructions) {
		this.showWifiInstructions = showWifiInstructions;
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
	}

	/**
	 * The Wi-Fi item: shows the instructions for connecting to the thermal camera's Wi-Fi (two steps,
	 * {@link #onNext()} and {@link #onDone()}), or opens the Wi-Fi settings right away.
	 */
	public void processWifiClick(boolean showInstructions) {
		if (!showInstructions) {
			openWifiSettings();
			return;
		}
		Step1Fragment step1 = new Step1Fragment();
		step1.setViewPagerButtonClickListener(new Step1Fragment.ViewPagerButtonClickListener() {
			@Override
			public void onNextButtonClicked() {
				onNext();
			}
		});
		step1.show(getSupportFragmentManager(), STEP1_TAG);
	}

	/** The first step of the Wi-Fi instructions is done: shows the second. */
	public void onNext() {
		dismissStep(STEP1_TAG);
		Step2Fragment step2 = new Step2Fragment();
		step2.setViewPagerButtonClickListener2(new Step2Fragment.ViewPagerButtonClickListener2() {
			@Override
			public void onDoneButtonClicked() {
				onDone();
			}
		});
		step2.show(getSupportFragmentManager(), STEP2_TAG);
	}

	/** The Wi-Fi instructions are done: opens the Wi-Fi settings to connect to the camera. */
	public void onDone() {
		dismissStep(STEP2_TAG);
		openWifiSettings();
	}

	private void dismissStep(String tag) {
		android.support.v4.app.DialogFragment step =
				(android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if (step != null) {
			step.dismiss();
		}
	}

	private void openWifiSettings() {
		try {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} catch (ActivityNotFoundException ex) {
			Log.e("AbstractBaseActivity", "openWifiSettings: no Wi-Fi settings", ex);
		}
	}

	/** Shows in the action bar whether the Wi-Fi of a thermal camera is connected. */
	public void setNavWifiImage() {
		if (iconWifi == null || wifiManager == null) {
			return;
		}
		wifiInfo = wifiManager.getConnectionInfo();
		boolean connected = wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().contains("GTC");
		iconWifi.setImageResource(connected ? R.drawable.ic_nav_wifi : R.drawable.ic_nav_wifi_off);
	}

	/** Drops the current Wi-Fi connection. */
	public void disconnectWifi() {
		if (wifiManager != null) {
			wifiManager.disconnect();
		}
	}

	/** Lets the Bluetooth device manager connect again by itself to the device that was connected last. */
	public void resumeAutoConnect() {
		IBTDeviceManager btManager = MeasuringMasterApp.getBTDeviceManager(this);
		if (btManager == null) {
			return;
		}
		btManager.register(getApplicationContext());
		try {
			btManager.startAutoConnect(null, null);
		} catch (BluetoothNotSupportedException | SecurityException ex) {
			Log.e("AbstractBaseActivity", "resumeAutoConnect: no Bluetooth", ex);
		}
	}

	/**
	 * The Bluetooth item: asks for the permissions the search needs and to switch Bluetooth on (the
	 * search goes on once they are given), then searches for devices; {@link #onDeviceListChanged}
	 * offers those found.
	 */
	private void startBluetoothDiscovery() {
		String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
				: new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, BLUETOOTH_PERMISSION_REQUEST);
				return;
			}
		}
		IBTDeviceManager btManager = MeasuringMasterApp.getBTDeviceManager(this);
		try {
			if (btManager.enableBluetooth(this)) {
				btManager.clearDeviceList();
				btManager.startDiscovery();
			}
		} catch (BluetoothNotSupportedException ex) {
			Log.e("AbstractBaseActivity", "startBluetoothDiscovery: no Bluetooth", ex);
		}
	}

	private void setNavBluetoothImage(final boolean connected) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (iconNavBluetooth != null) {
					iconNavBluetooth.setImageResource(connected ? R.drawable.ic_nav_bluetooth : R.drawable.ic_nav_bluetooth_off);
				}
			}
		});
	}

	/** Offers the devices found in a list; the one picked is connected. */
	@Override
	public void onDeviceListChanged(ArrayList<MTBluetoothDevice> listOfDevices) {
		if (deviceListDialog != null) {
			deviceListDialog.dismiss();
		}
		final ArrayList<MTBluetoothDevice> devices = new ArrayList<>(listOfDevices);
		if (devices.isEmpty()) {
			return;
		}
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = devices.get(i).getName();
		}
		deviceListDialog = new AlertDialog.Builder(this).setTitle(R.string.bluetooth)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							MeasuringMasterApp.getBTDeviceManager(AbstractBaseActivity.this).connect(devices.get(which));
						} catch (BluetoothNotSupportedException ex) {
							Log.e("AbstractBaseActivity", "onDeviceListChanged: no Bluetooth", ex);
						}
					}
				}).show();
	}

	/** Shows in the action bar that a device is connected. */
	@Override
	public void onDeviceConnected(MTBluetoothDevice device) {
		setNavBluetoothImage(true);
	}

	@Override
	public void onDeviceDisconnected() {
		setNavBluetoothImage(false);
	}

	@Override
	public void connectivityStatusChanged(int status) {
	}

	/** A measurement of the laser device: kept in the app's list of measurements. */
	@Override
	public void onMeasurementResult(DistanceMeasurement measurement) {
		if (measurementMgr != null) {
			measurementMgr.addMeasurement(measurement);
		}
	}

	@Override
	public void didReceiveGISMeasurement(ThermoMeasurement measurement) {
	}

	@Override
	public void didReceiveGISPicture(ThermoMeasurement measurement, byte[] picture) {
	}

	/** A measurement of the laser device: see {@link #onMeasurementResult}. */
	@Override
	public void didReceiveGLMMeasurement(DistanceMeasurement measurement, boolean last) {
		onMeasurementResult(measurement);
	}

	@Override
	public void syncStarted() {
	}

	@Override
	public void syncFinished() {
	}

	@Override
	public void onGISPictureProgress(int percent) {
	}
}
