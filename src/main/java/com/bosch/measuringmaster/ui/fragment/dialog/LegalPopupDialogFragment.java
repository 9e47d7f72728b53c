/*
 * Shows a yes/no question about usage data and passes the answer to an optional listener. The
 * caller sets the listener after newInstance. Each button calls the matching listener method, and
 * the dialog then closes.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bosch.measuringmaster.R;

/**
 * Asks whether the app may collect usage data.
 */
public class LegalPopupDialogFragment extends DialogFragment {

	public interface LegalPopupDialogListener {
		void onYesButtonClicked();

		void onNoButtonClicked();
	}

	/**
	 * May be null, and then both buttons only close the dialog. It is a plain field, so a fragment
	 * recreated by the framework has none until it is set again.
	 */
	private LegalPopupDialogListener listener;

	public static LegalPopupDialogFragment newInstance(Context context) {
		return new LegalPopupDialogFragment();
	}

	public void setListener(LegalPopupDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The back key and touches outside the dialog cannot close it, so the user has to pick yes
		// or no.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.usage_data)
				.setMessage(R.string.usage_data_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onYesButtonClicked();
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onNoButtonClicked();
						}
					}
				})
				.create();
	}
}
