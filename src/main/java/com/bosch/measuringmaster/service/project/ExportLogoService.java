package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;

/**
 * Turns the picked image (extra PICTURE_PATH) into the cached export logo cache-logo.jpeg in the
 * app's folder, at most 512 pixels wide or high, and broadcasts LOGO_IMPORT_OK or LOGO_IMPORT_ERROR.
 */
public class ExportLogoService extends IntentService {

	private static final int MAX_SIZE = 512;

	public ExportLogoService() {
		super("ExportLogoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String path = intent != null ? intent.getStringExtra("PICTURE_PATH") : null;
		Bitmap logo = path != null ? BitmapUtils.decodeFile(path, MAX_SIZE, MAX_SIZE) : null;
		if (logo == null) {
			sendBroadcast(new Intent("LOGO_IMPORT_ERROR"));
			return;
		}
		BitmapUtils.saveBitmapAsImage(new File(FileUtils.getRootDataDir(), "cache-logo.jpeg"), logo);
		sendBroadcast(new Intent("LOGO_IMPORT_OK"));
	}
}
