package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Makes the sketch of a photo as it was taken (phones and tablets held the way they are built):
 * the photo (extra "PICTURE_PATH") is turned by its EXIF orientation only and scaled so that its
 * long side fits the long side of the screen. The sketch is written as plan.jpeg into the data
 * folder, where the project manager takes it from. Broadcasts "SKETCH_CREATE_OK" with the applied
 * rotation in degrees ("ORIENTATION_ANGLE"), or "SKETCH_CREATE_ERROR".
 */
public class ImportPlanSketchService extends IntentService {

	private static final String TAG = "ImportPlanSketchService";

	public ImportPlanSketchService() {
		super("ImportPlanSketchService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String picturePath = intent != null ? intent.getStringExtra("PICTURE_PATH") : null;
		int rotation = picturePath != null ? createSketch(picturePath) : -1;
		if (rotation >= 0) {
			Intent result = new Intent("SKETCH_CREATE_OK");
			result.putExtra("ORIENTATION_ANGLE", rotation);
			sendBroadcast(result);
		} else {
			sendBroadcast(new Intent("SKETCH_CREATE_ERROR"));
		}
	}

	/**
	 * @return the rotation in degrees applied to the photo, or -1 when it could not be read or
	 * written
	 */
	protected int createSketch(String picturePath) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return -1;
		}
		boolean wide = bounds.outWidth >= bounds.outHeight;
		Bitmap photo = BitmapUtils.decodeFile(picturePath, wide ? longSide : shortSide, wide ? shortSide : longSide);
		if (photo == null) {
			return -1;
		}
		return saveSketch(photo, getExifRotation(picturePath));
	}

	/**
	 * Writes the photo, turned by the rotation in degrees, as the sketch.
	 *
	 * @return the rotation, or -1 when the sketch could not be written
	 */
	static int saveSketch(Bitmap photo, int rotation) {
		Bitmap sketch = photo;
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			sketch = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
		}
		File sketchFile = new File(FileUtils.getDataDir(), "plan.jpeg");
		sketchFile.getParentFile().mkdirs();
		sketchFile.delete();
		BitmapUtils.saveBitmapAsImage(sketchFile, sketch);
		return sketchFile.exists() ? rotation : -1;
	}

	static int getExifRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException ex) {
			Log.e(TAG, "IOException", ex);
			return 0;
		}
	}
}
