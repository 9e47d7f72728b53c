/*
 * Shows the imprint, read as HTML from the app assets, in a WebView that fills the screen. The
 * locale comes from the app settings, or from the device default when there is no settings
 * manager. FileUtils.getFilename turns that locale into an asset name under imprint/. When that
 * file reads as empty, the name for a null locale is used instead.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.settings.ISettingsManager;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

@SuppressWarnings("ALL")
public class ImprintActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are fixed to portrait; tablets may rotate.
		if (!DeviceUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		WebView myWebView = new WebView(this);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.setBackgroundColor(Color.TRANSPARENT);

		Locale loc = Locale.getDefault();
		ISettingsManager settingsManager = MeasuringMasterApp.getSettingsManager(this);
		if (settingsManager != null) {
			loc = settingsManager.getAppSettings().getLocale();
		}

		String assetPath = "imprint/" + FileUtils.getFilename(loc, "imprint");

		String data = readFile(assetPath);

		// readFile returns an empty string for a missing asset, which triggers this fallback.
		if (data.isEmpty()) {
			data = readFile("imprint/" + FileUtils.getFilename(null, "imprint"));
		}
		// The imprint asset folder is the base URL, so relative links and images in the HTML
		// resolve there.
		myWebView.loadDataWithBaseURL("file:///android_asset/imprint/", data, null, "UTF-8", null);
		setContentView(myWebView);
		setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
		setActionBarMode(33);
	}

	@Override
	public void onActionBarItemClick(View view) {
		switch (view.getId()) {
			case R.id.icon_nav_close:
				finish();
				break;
		}
	}

	/**
	 * Joins the lines without separators, so line breaks are dropped. On an IOException it logs
	 * the error and returns whatever was read, which is empty when the asset is missing.
	 */
	private String readFile(String assetPath) {

		StringBuilder buf = new StringBuilder();

		try {
			InputStream is = this.getAssets().open(assetPath);
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String str;

			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();

		} catch (IOException e) {
			Log.e("AbstractBaseActivity", "IOException ", e);
		}


		return buf.toString();
	}
}
