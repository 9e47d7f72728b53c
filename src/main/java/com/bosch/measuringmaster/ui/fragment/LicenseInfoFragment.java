/*
 * A dialog that shows one of two HTML documents in a web view under a title, and closes when its
 * close icon is tapped. The boolean argument set by newInstance picks the document. For the
 * end-user agreement, the file is read from the app assets for the language in the settings; if
 * that read gives empty text, the file for no locale is read instead. For the licence information,
 * a fixed asset page is loaded directly.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.utils.FileUtils;

import java.util.Locale;

/**
 * Shows the licence agreement or the licence information dialog on tablets.
 */
public class LicenseInfoFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * This argument key is written by newInstance and read in onCreateView, so instances must be
	 * created through newInstance for the arguments to exist.
	 */
	private static final String IS_LICENSE_AGREEMENT = "IS_LICENSE_AGREEMENT";

	public static LicenseInfoFragment newInstance(Context context, boolean isLicenseAgreement) {
		LicenseInfoFragment fragment = new LicenseInfoFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean(IS_LICENSE_AGREEMENT, isLicenseAgreement);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.fragment_dialog_imprint, container);
		// This must be requested before the dialog's content is shown, because window features
		// have to be set first. It removes the dialog's own title bar, so only the layout's title
		// text appears.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogView.findViewById(R.id.imprint_icon_close).setOnClickListener(this);
		TextView title = (TextView) dialogView.findViewById(R.id.dialog_title_text);
		WebView webView = (WebView) dialogView.findViewById(R.id.web_view);
		webView.setBackgroundColor(Color.TRANSPARENT);
		if (getArguments().getBoolean(IS_LICENSE_AGREEMENT)) {
			title.setText(R.string.license_agreement);
			Locale locale = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings().getLocale();
			String data = FileUtils.readFAQFile("eula/" + FileUtils.getFilename(locale, "eula"), getActivity());
			// An empty result is taken to mean there is no agreement for this locale, so the
			// default file is read instead.
			if (data.isEmpty()) {
				data = FileUtils.readFAQFile("eula/" + FileUtils.getFilename(null, "eula"), getActivity());
			}
			// With the eula asset folder as the base URL, relative links and images in the
			// agreement resolve among those assets. The null MIME type leaves the web view at its
			// default, which is HTML.
			webView.loadDataWithBaseURL("file:///android_asset/eula/", data, null, "UTF-8", null);
		} else {
			title.setText(R.string.license_info);
			webView.loadUrl("file:///android_asset/App_License_Info_Android.html");
		}
		return dialogView;
	}
}
