package com.bosch.measuringmaster.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reading, writing and removing image files.
 */
public class BitmapUtils {

	private BitmapUtils() {
	}

	/** Removes the image file, if there is one. */
	public static void deleteImageFiles(File imageFile) {
		if (imageFile != null && imageFile.exists()) {
			imageFile.delete();
		}
	}

	/** Writes the bitmap as a JPEG file. */
	public static void saveBitmapAsImage(File imageFile, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(imageFile)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException ex) {
			Log.e("BitmapUtils", "IOException", ex);
		}
	}

	/**
	 * Decodes the image file scaled down (by powers of two, then exactly) to fit into the width and
	 * height; null when it is no image.
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
		return scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true) : bitmap;
	}
}
