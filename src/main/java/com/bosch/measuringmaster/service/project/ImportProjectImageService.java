package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;

/**
 * Turns the picked or taken image (extra PICTURE_PATH) into the project photo project.jpeg in the
 * app's folder, at most 1024 pixels wide or high, and broadcasts TEMPLATE_LOGO_CREATE_OK, or
 * TEMPLATE_LOGO__CREATE_ERROR when the image cannot be read.
 */
public class ImportProjectImageService extends IntentService {

	private static final int MAX_SIZE = 1024;

	public ImportProjectImageService() {
		super("ImportProjectImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String path = intent != null ? intent.getStringExtra("PICTURE_PATH") : null;
		Bitmap image = path != null ? BitmapUtils.decodeFile(path, MAX_SIZE, MAX_SIZE) : null;
		if (image == null) {
			sendBroadcast(new Intent("TEMPLATE_LOGO__CREATE_ERROR"));
			return;
		}
		BitmapUtils.saveBitmapAsImage(new File(FileUtils.getRootDataDir(), "project.jpeg"), image);
		sendBroadcast(new Intent("TEMPLATE_LOGO_CREATE_OK"));
	}
}
