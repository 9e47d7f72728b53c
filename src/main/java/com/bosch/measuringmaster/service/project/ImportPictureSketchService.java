package com.bosch.measuringmaster.service.project;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.bosch.measuringmaster.utils.BitmapUtils;

/**
 * Makes the sketch of a photo for a picture held upright, like {@link ImportPlanSketchService}
 * (extras, file and broadcasts): the photo is turned by its EXIF orientation, a landscape photo a
 * quarter turn more, and scaled to the size of the screen held upright.
 */
public class ImportPictureSketchService extends ImportPlanSketchService {

    /**
     * @return the rotation in degrees applied to the photo, or -1 when it could not be read or
     * written
     */
    @Override
    protected int createSketch(String picturePath) {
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
        return saveSketch(photo, rotation);
    }
}
