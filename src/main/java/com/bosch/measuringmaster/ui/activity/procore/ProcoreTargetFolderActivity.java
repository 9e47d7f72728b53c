package com.bosch.measuringmaster.ui.activity.procore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bosch.measuringmaster.R;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Phone screen choosing the target folder of a cloud upload. Ends with RESULT_OK and the extras
 * companyId, companyName, projectId, projectName, folderId and folderName, or RESULT_CANCELED.
 */
public class ProcoreTargetFolderActivity extends Activity implements ProcoreFolderBrowser.Callback {

	private ProcoreFolderBrowser browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procore_target_folder);
		setResult(RESULT_CANCELED);
		browser = new ProcoreFolderBrowser(this, findViewById(R.id.procore_folder_root), this);
	}

	@Override
	public void onBackPressed() {
		browser.back();
	}

	@Override
	public void onFolderSelected(JSONObject targetFolder) {
		Intent data = new Intent();
		for (Iterator<String> keys = targetFolder.keys(); keys.hasNext(); ) {
			String key = keys.next();
			data.putExtra(key, targetFolder.optString(key));
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onCancel() {
		finish();
	}
}
