package com.bosch.measuringmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.view.ThermoDrawView;

/**
 * Draws a thermo measuring into a picture for the JPEG export.
 */
public class ThermoUtils {

	/** Name of the export image in the original size of the picture. */
	private static final String ORIGINAL_PICTURE = "original-picture.jpeg";

	/**
	 * Draws the cross hairs with their numbers and temperatures, the highlighters and the text
	 * labels over the picture of the thermo measuring.
	 *
	 * @param imageName "original-picture.jpeg" for the picture in its original size, any other name
	 *                  for the picture in the size of the screen
	 * @return the picture with the drawing, or null when the thermo measuring has no picture
	 */
	public static Bitmap generateThermoJpegImage(Context context, ThermoModel thermo, ExportSettings exportSettings,
												 Activity activity, String imageName) {
		if (thermo.getPathToPicture() == null) {
			return null;
		}
		Bitmap picture;
		if (ORIGINAL_PICTURE.equals(imageName)) {
			picture = BitmapFactory.decodeFile(thermo.getPathToPicture());
		} else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			picture = BitmapUtils.decodeFile(thermo.getPathToPicture(), metrics.widthPixels, metrics.heightPixels);
		}
		if (picture == null) {
			return null;
		}
		Bitmap image = picture.copy(Bitmap.Config.ARGB_8888, true);

		// The drawing is in the coordinates of the draft view, which shows the picture centred and
		// fitted into it: a view point v lands on the picture at (v - offset) / scale.
		float viewWidth = thermo.getDraftViewWidth() > 0 ? thermo.getDraftViewWidth() : image.getWidth();
		float viewHeight = thermo.getDraftViewHeight() > 0 ? thermo.getDraftViewHeight() : image.getHeight();
		float scale = Math.min(viewWidth / image.getWidth(), viewHeight / image.getHeight());
		float offsetX = (viewWidth - image.getWidth() * scale) / 2;
		float offsetY = (viewHeight - image.getHeight() * scale) / 2;

		ThermoDrawView drawView = new ThermoDrawView(activity);
		drawView.setThermo(thermo);
		drawView.setMagnifierScreenScale(thermo.getScreenScale() > 0 ? thermo.getScreenScale() : 1);
		drawView.setActionMode(PlanActionMode.Select);
		drawView.setDisplayMode(DisplayMode.Export);
		drawView.setJpegExport(true);
		drawView.setThermoPdfExport(true);

		Canvas canvas = new Canvas(image);
		canvas.scale(1 / scale, 1 / scale);
		canvas.translate(-offsetX, -offsetY);
		drawView.draw(canvas);
		return image;
	}
}
