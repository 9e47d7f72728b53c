package com.bosch.measuringmaster.model;

/**
 * A point (or a size, x as width and y as height) in drawing coordinates.
 */
public class CGPoint {

	public float x;
	public float y;

	public CGPoint() {
	}

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint(CGPoint point) {
		this(point.x, point.y);
	}

	/**
	 * Makes a new point of the given coordinates.
	 */
	public static CGPoint Make(double x, double y) {
		return new CGPoint((float) x, (float) y);
	}

	/**
	 * @return a new point with the same coordinates
	 */
	public CGPoint copy() {
		return new CGPoint(this);
	}

	/**
	 * Takes the coordinates of the given point.
	 */
	public void set(CGPoint point) {
		set(point.x, point.y);
	}

	/**
	 * Sets both coordinates.
	 */
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
