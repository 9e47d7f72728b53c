package com.bosch.measuringmaster.model;

/**
 * The angle a wall makes with another wall at a common corner; empty (no wall) while no angle is
 * selected.
 */
public class WallAngleModel {

	private WallModel wall;
	private WallModel otherWall;
	private PointModel corner;

	/**
	 * Takes the two walls meeting at the corner.
	 */
	public void set(WallModel wall, WallModel otherWall, PointModel corner) {
		this.wall = wall;
		this.otherWall = otherWall;
		this.corner = corner;
	}

	/**
	 * Empties the model.
	 */
	public void clear() {
		wall = null;
		otherWall = null;
		corner = null;
	}

	public WallModel getWall() {
		return wall;
	}

	public PointModel getCorner() {
		return corner;
	}

	/**
	 * @return the angle between the two walls at the corner, in degrees from 0 to 180
	 */
	public double getAngle() {
		if (wall == null) {
			return 0;
		}
		PointModel a = wall.getOtherPoint(corner);
		PointModel b = otherWall.getOtherPoint(corner);
		double first = Math.atan2(a.getY() - corner.getY(), a.getX() - corner.getX());
		double second = Math.atan2(b.getY() - corner.getY(), b.getX() - corner.getX());
		double angle = Math.abs(Math.toDegrees(first - second)) % 360;
		return angle > 180 ? 360 - angle : angle;
	}
}
