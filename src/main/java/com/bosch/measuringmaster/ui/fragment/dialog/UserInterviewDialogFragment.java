/*
 * Shows an interview invitation with yes, never and no buttons and passes the choice to an
 * optional listener. "Never" first stores a don't-show flag in the session and then reports a
 * dismissal, the same as "no", so the listener cannot tell the two apart. This dialog keeps the
 * default cancelable setting, and cancelling it calls neither listener method.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.Session;

/**
 * Invites the user to an interview by mail; "never" keeps it from being offered again.
 */
public class UserInterviewDialogFragment extends DialogFragment {

	public interface UserInterviewDialogListener {
		void onUserConfirmation();

		void onUserDismiss();
	}

	/**
	 * When null, the buttons only close the dialog; the never button still stores its flag.
	 */
	private UserInterviewDialogListener listener;

	public static UserInterviewDialogFragment newInstance(Context context) {
		return new UserInterviewDialogFragment();
	}

	public void setListener(UserInterviewDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.interview_popup_mail_subject)
				.setMessage(R.string.interview_popup_text)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onUserConfirmation();
						}
					}
				})
				.setNeutralButton(R.string.never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is stored before the listener runs, so it is set even when no
						// listener is attached.
						Session.getSession().setDontShowInterviewDialogStatus(getActivity(), true);
						if (listener != null) {
							listener.onUserDismiss();
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onUserDismiss();
						}
					}
				})
				.create();
	}
}
