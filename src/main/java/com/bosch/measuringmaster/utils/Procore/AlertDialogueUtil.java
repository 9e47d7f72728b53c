package com.bosch.measuringmaster.utils.Procore;

import android.app.Activity;
import android.app.AlertDialog;

import com.bosch.measuringmaster.R;

/**
 * Shows the outcome of a cloud upload.
 */
public class AlertDialogueUtil {

	private AlertDialogueUtil() {
	}

	/**
	 * Shows a dialog with the title and message and an OK button; nothing when the activity is
	 * gone or finishing.
	 */
	public static void displayAlertDialogue(Activity activity, String title, String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
