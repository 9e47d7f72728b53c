package com.bosch.measuringmaster.model;

/**
 * A photo of a project with the measurements drawn on it.
 */
public class PictureModel extends BasePictureModel {

	private boolean taborientationCheck;

	/** @return whether the picture was taken on a tablet held in landscape */
	public boolean isTaborientationCheck() {
		return taborientationCheck;
	}

	public void setTaborientationCheck(boolean taborientationCheck) {
		this.taborientationCheck = taborientationCheck;
	}
}
