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
 * Makes the sketch of a photo for a picture held upright: the photo (extra "PICTURE_PATH") is
 * turned by its EXIF orientation, a landscape photo a quarter turn more, and scaled to the size of
 * the screen held upright. The sketch is written as plan.jpeg into the data folder, where the
 * project manager takes it from. Broadcasts "SKETCH_CREATE_OK" with the applied rotation in
 * degrees ("ORIENTATION_ANGLE"), or "SKETCH_CREATE_ERROR".
 */
public class ImportPictureSketchService extends IntentService {

    private static final String TAG = "ImportPictureSketchService";

    public ImportPictureSketchService() {
        super("ImportPictureSketchService");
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
    private int createSketch(String picturePath) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return -1;
        }
        int rotation = getExifRotation(picturePath);
        boolean landscape = (rotation % 180 == 0) ? bounds.outWidth > bounds.outHeight : bounds.outHeight > bounds.outWidth;
        if (landscape) {
            rotation = (rotation + 90) % 360;
        }
        // decode with the long side of the photo fitting the long side of the screen
        boolean quarterTurn = rotation % 180 != 0;
        Bitmap photo = BitmapUtils.decodeFile(picturePath, quarterTurn ? height : width, quarterTurn ? width : height);
        if (photo == null) {
            return -1;
        }
        Bitmap sketch = photo;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            sketch = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        }
        File sketchFile = new File(FileUtils.getDataDir(), "plan.jpeg");
        sketchFile.getParentFile().mkdirs();
        BitmapUtils.saveBitmapAsImage(sketchFile, sketch);
        return sketchFile.exists() ? rotation : -1;
    }

    private static int getExifRotation(String path) {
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
