/*
 * Builds an AlertDialog that reports the result of an import. The app name and success flag come
 * from the arguments, and the listener is told whenever the dialog closes.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bosch.measuringmaster.R;

/**
 * Tells the outcome of an import from a companion app.
 */
public class ImportDataMessageDialogFragment extends DialogFragment {

	public interface ImportMessageDialogListener {
		void onImportMessageDialogDismiss();
	}

	private static final String APP_NAME = "APP_NAME";
	private static final String SUCCESS = "SUCCESS";

	private ImportMessageDialogListener listener;

	public static ImportDataMessageDialogFragment newInstance(String appName, boolean success) {
		ImportDataMessageDialogFragment fragment = new ImportDataMessageDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(APP_NAME, appName);
		// Stored as arguments, so both values survive the fragment being recreated.
		arguments.putBoolean(SUCCESS, success);
		fragment.setArguments(arguments);
		return fragment;
	}

	public void setListener(ImportMessageDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String appName = getArguments().getString(APP_NAME);
		// The flag picks the success or failure text, and the app name is formatted into it.
		int message = getArguments().getBoolean(SUCCESS) ? R.string.import_success : R.string.import_failed;
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.import_data)
				.setMessage(getString(message, appName))
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, whether from OK or a cancel, so the listener hears each close
		// once.
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onImportMessageDialogDismiss();
		}
	}
}
