package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The "remove photo" entry of the photo chooser of a project: it notes that the photo is to be
 * removed and returns at once. Its result is a cancel, so the screen that opened the chooser looks
 * at {@link #sRemoveImage} instead of a picked image.
 */
public class RemoveProjectPhotoActivity extends Activity {

	/** Whether the user chose to remove the photo; the screen that reads it sets it back. */
	public static boolean sRemoveImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sRemoveImage = true;
		setResult(RESULT_CANCELED);
		finish();
	}
}
