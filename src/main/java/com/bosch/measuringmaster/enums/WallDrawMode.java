package com.bosch.measuringmaster.enums;

/**
 * The drawing tool of the plan: single walls, rectangular rooms, stairs or polygons.
 */
public enum WallDrawMode {
	Line, Rect, Stairs, Polygon,
	/** A circle marker on a picture. */
	Circle
}
