package com.bosch.measuringmaster.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.settings.AppSettings;

import java.io.File;
import java.util.Locale;

/**
 * Base of the app's screens: the custom action bar and its modes, the app's language, the image
 * chooser and the soft keyboard.
 */
public abstract class AbstractBaseActivity extends FragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/** Request code of the gallery / camera chooser. */
	public static final int IMPORT_IMAGE_REQUEST = 100;

	protected AppSettings appSettings;
	protected File mImageFile;
	protected boolean cameraFlag;
	protected View btnNavImport;
	protected WifiManager wifiManager;
	protected WifiInfo wifiInfo;

	private View actionBarView;
	private TextView navTitle;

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
	 * @param header    which of the headers (ConstantsUtils.*_HEADER) the bar shows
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
		btnNavImport = actionBarView.findViewById(R.id.btn_nav_import);
		int[] items = {R.id.icon_nav_arrow, R.id.icon_nav_menu, R.id.icon_nav_close, R.id.btn_nav_import,
				R.id.btn_nav_share, R.id.icon_nav_contact_us, R.id.icon_nav_video};
		for (int item : items) {
			actionBarView.findViewById(item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onActionBarItemClick(view);
				}
			});
		}
		navTitle.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
		actionBarView.findViewById(R.id.icon_nav_arrow).setVisibility(View.GONE);
	}

	/**
	 * Shows the action bar items of a screen: 1 the tablet overview (import, contact us, video),
	 * 2 the phone overview (its other items are in the options menu), every other mode closes
	 * the screen with the close item.
	 */
	public void setActionBarMode(int mode) {
		if (actionBarView == null) {
			return;
		}
		boolean overview = mode == 1 || mode == 2;
		actionBarView.findViewById(R.id.btn_nav_import).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		actionBarView.findViewById(R.id.icon_nav_contact_us).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		actionBarView.findViewById(R.id.icon_nav_video).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		actionBarView.findViewById(R.id.icon_nav_menu).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.btn_nav_share).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.icon_nav_close).setVisibility(overview ? View.GONE : View.VISIBLE);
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

	/** A click on an item of the action bar; the back arrow closes the screen. */
	public void onActionBarItemClick(View currentView) {
		if (currentView.getId() == R.id.icon_nav_arrow) {
			onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	public void startNextActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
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
	 * onActivityResult with {@link #IMPORT_IMAGE_REQUEST}.
	 *
	 * @param cameraOutput where the camera writes the photo
	 * @param titleId      title of the chooser
	 * @param removeOption whether removing the current image is offered too
	 */
	public void openImportImageIntent(Uri cameraOutput, int titleId, boolean removeOption) {
		cameraFlag = true;
		mImageFile = null;
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
		Intent chooser = Intent.createChooser(gallery, getString(titleId));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
		startActivityForResult(chooser, IMPORT_IMAGE_REQUEST);
	}

	public void closeSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
