/*
 * Loads the privacy HTML for the settings' locale from the assets folder privacy/mt1 into a
 * transparent WebView that fills the screen; the close icon of the action bar finishes it.
 */
package com.bosch.measuringmaster.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.util.Locale;

/**
 * Shows the privacy statement from the local HTML, in the app's language when there is one.
 */
public class PrivacyActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		Locale locale = MeasuringMasterApp.getSettingsManager(this).getAppSettings().getLocale();
		String data = FileUtils.readFAQFile("privacy/mt1/" + FileUtils.getFilename(locale, "privacy"), this);
		// An empty read means no file for that locale, and the name built for a null locale is
		// read instead.
		if (data.isEmpty()) {
			data = FileUtils.readFAQFile("privacy/mt1/" + FileUtils.getFilename(null, "privacy"), this);
		}
		// With this base URL, relative links in the statement resolve under the assets' privacy
		// folder.
		webView.loadDataWithBaseURL("file:///android_asset/privacy/", data, null, "UTF-8", null);
		setContentView(webView);
		setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
		setActionBarMode(33);
	}

	@Override
	public void onActionBarItemClick(View view) {
		super.onActionBarItemClick(view);
		if (view.getId() == R.id.icon_nav_close) {
			finish();
		}
	}
}
