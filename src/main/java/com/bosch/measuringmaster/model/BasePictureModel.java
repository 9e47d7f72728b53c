package com.bosch.measuringmaster.model;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What pictures and thermo measurings have in common: the photo they are drawn on and how it is
 * placed in the draw view.
 */
public abstract class BasePictureModel {

	private final CGPoint draftOffset = new CGPoint();
	private float draftScale = 1.0f;
	private float draftVisibility;
	private int draftViewWidth;
	private int draftViewHeight;
	private int capturedImageOrientationAngle = -1;
	private boolean imageOrientationTypeLandscape;

	/**
	 * @return the path of the photo, null while there is none
	 */
	public abstract String getPathToPicture();

	/**
	 * Shows the picture at the given path in the view.
	 */
	public abstract void displayDraftImage(String path, ImageView draftView);

	/**
	 * Shows the photo of this model in the view.
	 */
	public void displayDraftImage(ImageView draftView) {
		displayDraftImage(getPathToPicture(), draftView);
	}

	/**
	 * Writes how the photo is placed (the values of this class) into the model's JSON.
	 */
	protected void putPictureJSON(JSONObject json) throws JSONException {
		json.put("draftOffsetX", (double) draftOffset.x);
		json.put("draftOffsetY", (double) draftOffset.y);
		json.put("draftScale", (double) draftScale);
		json.put("draftVisibility", (double) draftVisibility);
		json.put("draftViewWidth", draftViewWidth);
		json.put("draftViewHeight", draftViewHeight);
		json.put("capturedImageOrientationAngle", capturedImageOrientationAngle);
		json.put("imageOrientationTypeLandscape", imageOrientationTypeLandscape);
	}

	/**
	 * Reads the values written by {@link #putPictureJSON(JSONObject)}.
	 */
	protected void readPictureJSON(JSONObject json) {
		draftOffset.set((float) json.optDouble("draftOffsetX", 0), (float) json.optDouble("draftOffsetY", 0));
		draftScale = (float) json.optDouble("draftScale", 1);
		draftVisibility = (float) json.optDouble("draftVisibility", 0);
		draftViewWidth = json.optInt("draftViewWidth");
		draftViewHeight = json.optInt("draftViewHeight");
		capturedImageOrientationAngle = json.optInt("capturedImageOrientationAngle", -1);
		imageOrientationTypeLandscape = json.optBoolean("imageOrientationTypeLandscape");
	}

	/**
	 * @return where the photo is placed in the draw view, in pixels
	 */
	public CGPoint getDraftOffset() {
		return draftOffset;
	}

	public void setDraftOffset(float x, float y) {
		draftOffset.set(x, y);
	}

	public float getDraftScale() {
		return draftScale;
	}

	public void setDraftScale(float draftScale) {
		this.draftScale = draftScale;
	}

	/**
	 * @return how far the photo is faded out: 0 fully visible, 1 hidden
	 */
	public float getDraftVisibility() {
		return draftVisibility;
	}

	public void setDraftVisibility(float draftVisibility) {
		this.draftVisibility = draftVisibility;
	}

	/**
	 * @return the width in pixels the photo was shown with, 0 while it was not shown yet
	 */
	public int getDraftViewWidth() {
		return draftViewWidth;
	}

	public void setDraftViewWidth(int draftViewWidth) {
		this.draftViewWidth = draftViewWidth;
	}

	public int getDraftViewHeight() {
		return draftViewHeight;
	}

	public void setDraftViewHeight(int draftViewHeight) {
		this.draftViewHeight = draftViewHeight;
	}

	/**
	 * @return the EXIF orientation of the imported photo, -1 while it is unknown
	 */
	public int getCapturedImageOrientationAngle() {
		return capturedImageOrientationAngle;
	}

	public void setCapturedImageOrientationAngle(int capturedImageOrientationAngle) {
		this.capturedImageOrientationAngle = capturedImageOrientationAngle;
	}

	/**
	 * @return whether the imported photo is stored wider than high
	 */
	public boolean isImageOrientationTypeLandscape() {
		return imageOrientationTypeLandscape;
	}

	public void setImageOrientationTypeLandscape(boolean imageOrientationTypeLandscape) {
		this.imageOrientationTypeLandscape = imageOrientationTypeLandscape;
	}
}
