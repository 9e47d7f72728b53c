/*
 * Builds the imprint dialog. It loads the imprint HTML file for the app's language into a
 * transparent WebView. If that file reads as empty, it falls back to the file named with a null
 * locale. A close icon dismisses the dialog.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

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
 * Shows the imprint dialog on tablets, from the local HTML in the app's language.
 */
public class ImprintFragment extends DialogFragment implements View.OnClickListener {

	public static ImprintFragment newInstance(Context context) {
		return new ImprintFragment();
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.fragment_dialog_imprint, container);
		// The title feature is requested before the view is returned, while the dialog still
		// accepts window features.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		((TextView) dialogView.findViewById(R.id.dialog_title_text)).setText(R.string.imprint);
		dialogView.findViewById(R.id.imprint_icon_close).setOnClickListener(this);
		WebView webView = (WebView) dialogView.findViewById(R.id.web_view);
		// The transparent background lets the dialog layout show behind the HTML.
		webView.setBackgroundColor(Color.TRANSPARENT);
		Locale locale = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings().getLocale();
		String data = FileUtils.readFAQFile("imprint/" + FileUtils.getFilename(locale, "imprint"), getActivity());
		// An empty localized file falls back to the name built with a null locale.
		if (data.isEmpty()) {
			data = FileUtils.readFAQFile("imprint/" + FileUtils.getFilename(null, "imprint"), getActivity());
		}
		// The base URL resolves relative references in the HTML against the imprint asset folder.
		webView.loadDataWithBaseURL("file:///android_asset/imprint/", data, null, "UTF-8", null);
		return dialogView;
	}
}
