package com.bosch.measuringmaster.model;

/**
 * A wall of a plan recognised as exterior (between a room and the outside) or interior (between
 * two rooms), with the ends of the recognised part.
 */
public class AddExteriorOrInteriorWall {

	private final WallModel wall;
	private final CGPoint startPoint;
	private final CGPoint endPoint;

	public AddExteriorOrInteriorWall(WallModel wall, CGPoint startPoint, CGPoint endPoint) {
		this.wall = wall;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	public WallModel getWall() {
		return wall;
	}

	public CGPoint getStartPoint() {
		return startPoint;
	}

	public CGPoint getEndPoint() {
		return endPoint;
	}
}
