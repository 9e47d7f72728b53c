/*
 * Builds a transparent WebView at runtime, fills it with the FAQ HTML for the locale in the app
 * settings and sets it as the whole content, under an action bar whose close icon ends the screen.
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

/**
 * Shows the FAQ from the local HTML of the app's language, English when there is none.
 */
public class FaqActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		String data = FileUtils.readFAQFile(FileUtils.getFAQFilename(
				MeasuringMasterApp.getSettingsManager(this).getAppSettings().getLocale()), this);
		// An empty read counts as no FAQ for that locale, so the file named for a null locale is
		// read instead.
		if (data.isEmpty()) {
			data = FileUtils.readFAQFile(FileUtils.getFAQFilename(null), this);
		}
		// The asset base URL lets relative links and images in the HTML resolve inside the app's
		// assets.
		webView.loadDataWithBaseURL("file:///android_asset/", data, null, "UTF-8", null);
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
