/*
 * Shows either the license agreement or the license info page in a WebView, depending on the
 * IS_LICENSE_AGREEMENT extra. The agreement is read from a locale-specific asset under eula/, with
 * the null-locale file name as fallback when that reads as empty, and it is loaded with the eula
 * folder as base URL. The other case loads a fixed HTML asset directly. WebView load errors appear
 * as a toast with their description.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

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

public class LicenseInfoActivity extends AbstractBaseActivity {
	public static final String IS_LICENSE_AGREEMENT = "com.bosch.measuringmaster.ui.activity.IS_LICENSE_AGREEMENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DeviceUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		WebView myWebView = new WebView(this);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		final Activity activity = this;
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});

		myWebView.setBackgroundColor(Color.TRANSPARENT);

		Locale loc = Locale.getDefault();
		ISettingsManager settingsManager = MeasuringMasterApp.getSettingsManager(this);
		if (settingsManager != null) {
			loc = settingsManager.getAppSettings().getLocale();
		}
		Bundle bundle = getIntent().getExtras();
		// Requires the intent to carry extras; a missing key yields false, which selects the
		// license info page.
		boolean isLicenseAgreement = bundle.getBoolean(IS_LICENSE_AGREEMENT);

		if (isLicenseAgreement) {
			String assetPath = "eula/" + FileUtils.getFilename(loc, "eula");
			String data = readFile(assetPath);

			if (data.isEmpty()) {
				data = readFile("eula/" + FileUtils.getFilename(null, "eula"));
			}
			myWebView.loadDataWithBaseURL("file:///android_asset/eula/", data, null, "UTF-8", null);
		} else {
			myWebView.loadUrl("file:///android_asset/App_License_Info_Android.html");
		}
		setContentView(myWebView);
		setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
		// The action bar mode differs between the agreement and the info page.
		setActionBarMode(isLicenseAgreement ? 39 : 7);
	}

	/**
	 * Joins lines without separators and returns an empty string when the asset cannot be opened,
	 * which triggers the fallback file in onCreate.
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
			Log.e("LicenseInfoFragment ", "IOException ", e);
		}


		return buf.toString();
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
	 * Returns true without inflating a menu, so no option items appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An action_settings item is consumed without any action; any other item goes to the
		// superclass.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
