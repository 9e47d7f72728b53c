package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.Session;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.utils.FileUtils;

import java.util.Locale;

/**
 * The licence agreement, shown until the user accepts it. Accepting needs the "I agree" box ticked;
 * the dialog can't be cancelled and opening the full licence keeps it open.
 */
public class EULADialogFragment extends DialogFragment {

	public interface EULADialogListener {
		void onAgreeLicense();

		void onOpenLicense();
	}

	private EULADialogListener listener;

	public static EULADialogFragment newInstance(Context context) {
		return new EULADialogFragment();
	}

	public void setListener(EULADialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();
		Locale locale = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings().getLocale();
		// The file name is built from the app's language setting.
		String fileName = "eula/" + FileUtils.getFilename(locale, "eula");
		String data = FileUtils.readFAQFile(fileName, getActivity());
		// If the localized file reads as empty, the name built with a null locale is loaded
		// instead.
		if (data.isEmpty()) {
			data = FileUtils.readFAQFile("eula/" + FileUtils.getFilename(null, "eula"), getActivity());
		}
		WebView webView = new WebView(context);
		webView.setId(R.id.eula_web_view);
		// The asset base URL lets relative links and images inside the HTML resolve from the eula
		// asset folder.
		webView.loadDataWithBaseURL("file:///android_asset/eula/", data, null, "UTF-8", null);

		CheckBox agree = new CheckBox(context);
		agree.setId(R.id.eula_checkbox);
		agree.setText(R.string.eula_agree);
		agree.setChecked(Session.getSession().getEULACheckBoxStatus(context));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		content.addView(agree);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.license_agreement)
				.setView(content)
				.setPositiveButton(R.string.accept, null)
				.setNeutralButton(R.string.license_agreement, null)
				.create();
		// Set on the fragment, so back presses and outside touches do not close the dialog.
		setCancelable(false);
		// Click handlers go on the buttons themselves once shown. This replaces the AlertDialog
		// handling that would dismiss on any button, which is how the licence button leaves the
		// dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				final View accept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				accept.setEnabled(agree.isChecked());
				agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Session.getSession().setEULACheckBoxStatus(context, isChecked);
						accept.setEnabled(isChecked);
					}
				});
				accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is dismissed first, then the listener is told.
						dismiss();
						if (listener != null) {
							listener.onAgreeLicense();
						}
					}
				});
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onOpenLicense();
						}
					}
				});
			}
		});
		return dialog;
	}
}
