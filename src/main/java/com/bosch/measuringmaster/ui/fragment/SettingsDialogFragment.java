package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.ui.activity.SettingsActivity;

/**
 * The settings on tablets. The settings themselves are edited on the settings screen, which this
 * dialog opens; with the export settings screen flag it opens the export settings instead.
 */
public class SettingsDialogFragment extends DialogFragment {

	private boolean exportSettingsScreen;

	public static SettingsDialogFragment newInstance(Activity activity) {
		return new SettingsDialogFragment();
	}

	public void setExportSettingsScreen(boolean exportSettingsScreen) {
		this.exportSettingsScreen = exportSettingsScreen;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.settings)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					Intent intent = new Intent(getActivity(), exportSettingsScreen
							? com.bosch.measuringmaster.ui.activity.ExportGlobalSettingsActivity.class : SettingsActivity.class);
					intent.putExtra("com.bosch.measuringmaster.ui.activity.EXPORT_ACTIVITY", false);
					startActivity(intent);
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
