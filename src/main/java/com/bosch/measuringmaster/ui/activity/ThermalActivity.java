package com.bosch.measuringmaster.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.bosch.measuringmaster.model.PictureModel;

import java.io.File;

/**
 * The picture screen for a thermal image of the thermal camera: the image is shown as it was
 * downloaded, and it is exported as JPEG with its drawings.
 */
public class ThermalActivity extends PictureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PictureModel picture = getPlan();
        if (picture != null && picture.getPathToPicture() != null && glmPicureThermalView != null) {
            picture.displayDraftImage(picture.getPathToPicture(), glmPicureThermalView);
        }
    }

    /**
     * Renders the thermal image with its drawings and shares it as a JPEG.
     *
     * @param fileName the name of the image in the images folder
     * @return the JPEG file written
     */
    public File createJpegImage(Context context, String fileName) {
        return createJpegImage(getExportJPEGBitmap(context, fileName), fileName);
    }
}
