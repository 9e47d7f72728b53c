package com.bosch.measuringmaster.model;

/**
 * A width and a height in drawing coordinates.
 */
public class CGSize {

	private float width;
	private float height;

	public CGSize() {
	}

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Makes a new size of the given width and height.
	 */
	public static CGSize Make(double width, double height) {
		return new CGSize((float) width, (float) height);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Takes width and height of the given size.
	 */
	public void set(CGSize size) {
		width = size.width;
		height = size.height;
	}
}
