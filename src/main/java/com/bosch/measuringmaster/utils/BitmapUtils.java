package com.bosch.measuringmaster.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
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
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("Bitmap could not be written");
			}
		} catch (IOException ex) {
			Log.e("BitmapUtils", "IOException", ex);
			deleteImageFiles(imageFile);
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

	/** @return the bitmap turned by the angle in degrees (clockwise) */
	public static Bitmap rotateImage(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** @return where the bitmap is drawn to fill as much of width x height as it can, kept in its proportions and centred */
	public static RectF getBitmapRect(Bitmap bitmap, int width, int height) {
		float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		float drawnWidth = bitmap.getWidth() * scale;
		float drawnHeight = bitmap.getHeight() * scale;
		float left = (width - drawnWidth) / 2f;
		float top = (height - drawnHeight) / 2f;
		return new RectF(left, top, left + drawnWidth, top + drawnHeight);
	}

	/** @return whether the bitmap is wider or higher than the display; false for no bitmap */
	public static boolean isBitmapSizeGreaterThanDeviceSize(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return false;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return bitmap.getWidth() > metrics.widthPixels || bitmap.getHeight() > metrics.heightPixels;
	}
}
