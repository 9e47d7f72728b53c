package com.bosch.measuringmaster.model;

import java.util.List;

/**
 * A room of a plan: a closed loop of walls, given by its corner points.
 */
public class RoomModel {

	private final List<PointModel> points;

	public RoomModel(List<PointModel> points) {
		this.points = points;
	}

	public List<PointModel> getPoints() {
		return points;
	}

	/**
	 * @return the floor area enclosed by the corner points, in square millimetres
	 */
	public Double getSurface() {
		return Math.abs(signedArea(points));
	}

	/**
	 * @return the area of the polygon, positive when its corners run clockwise on screen (y down)
	 */
	static double signedArea(List<PointModel> polygon) {
		double area = 0;
		for (int i = 0; i < polygon.size(); i++) {
			PointModel a = polygon.get(i);
			PointModel b = polygon.get((i + 1) % polygon.size());
			area += (double) a.getX() * b.getY() - (double) b.getX() * a.getY();
		}
		return area / 2;
	}
}
