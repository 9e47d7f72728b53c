package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.ui.activity.procore.ProcoreFolderBrowser;

import org.json.JSONObject;

/**
 * Tablet dialog choosing the target folder of a cloud upload; the chosen folder goes to the
 * listener as JSON text.
 */
public class ProcoreTargetFolderFragment extends DialogFragment implements ProcoreFolderBrowser.Callback {

	private static final String KEY_TITLE = "title";

	private onProcoreTargetFolderDismissListner listener;

	/**
	 * Told of the chosen folder.
	 */
	public interface onProcoreTargetFolderDismissListner {
		/**
		 * @param targetFolderJsonData companyId, companyName, projectId, projectName, folderId and
		 *                             folderName as JSON text
		 */
		void targetFolderSelectedEvent(String targetFolderJsonData);
	}

	/**
	 * Told of the chosen folder.
	 */
	public interface ontargetFolderSelectedEventListener {
		void targetFolderSelectedEvent(String targetFolderJsonData);
	}

	public static ProcoreTargetFolderFragment newInstance(Activity activity, String title) {
		ProcoreTargetFolderFragment fragment = new ProcoreTargetFolderFragment();
		Bundle arguments = new Bundle();
		arguments.putString(KEY_TITLE, title);
		fragment.setArguments(arguments);
		return fragment;
	}

	public void setProcoreTargetFolderDismissListner(onProcoreTargetFolderDismissListner listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getArguments().getString(KEY_TITLE));
		View view = inflater.inflate(R.layout.procore_target_folder, container, false);
		new ProcoreFolderBrowser(getActivity(), view, this);
		return view;
	}

	@Override
	public void onFolderSelected(JSONObject targetFolder) {
		if (listener != null) {
			listener.targetFolderSelectedEvent(targetFolder.toString());
		}
		dismiss();
	}

	@Override
	public void onCancel() {
		dismiss();
	}
}
