package com.bosch.measuringmaster.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Reading the file a chooser returned.
 */
public class FileNameUtil {

	private FileNameUtil() {
	}

	/** @return the uri of the file chosen in the gallery or a file chooser, null when there is none */
	public static Uri getUri(Intent chooserResult) {
		return chooserResult != null ? chooserResult.getData() : null;
	}
}
