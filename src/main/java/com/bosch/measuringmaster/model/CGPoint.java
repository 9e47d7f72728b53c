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
}
