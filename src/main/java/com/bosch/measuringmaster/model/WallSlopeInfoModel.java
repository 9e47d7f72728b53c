package com.bosch.measuringmaster.model;

/**
 * The stored slopes of both sides of a wall, as read by the area calculations: the points without
 * suffix are those of the second side, the points ending in "Second" those of the first side.
 */
public class WallSlopeInfoModel {

	private final WallSlopeModel firstSide;
	private final WallSlopeModel secondSide;

	WallSlopeInfoModel(WallSlopeModel firstSide, WallSlopeModel secondSide) {
		this.firstSide = firstSide;
		this.secondSide = secondSide;
	}

	public WallViewPointModel getOriginalLeftTopPoint() {
		return secondSide.getLeftTopPoint();
	}

	public WallViewPointModel getOriginalLeftCenterPoint() {
		return secondSide.getLeftCenterPoint();
	}

	public WallViewPointModel getOriginalLeftBottomPoint() {
		return secondSide.getLeftBottomPoint();
	}

	public WallViewPointModel getOriginalRightTopPoint() {
		return secondSide.getRightTopPoint();
	}

	public WallViewPointModel getOriginalRightCenterPoint() {
		return secondSide.getRightCenterPoint();
	}

	public WallViewPointModel getOriginalRightBottomPoint() {
		return secondSide.getRightBottomPoint();
	}

	public WallViewPointModel getOriginalLeftTopPointSecond() {
		return firstSide.getLeftTopPoint();
	}

	public WallViewPointModel getOriginalLeftCenterPointSecond() {
		return firstSide.getLeftCenterPoint();
	}

	public WallViewPointModel getOriginalLeftBottomPointSecond() {
		return firstSide.getLeftBottomPoint();
	}

	public WallViewPointModel getOriginalRightTopPointSecond() {
		return firstSide.getRightTopPoint();
	}

	public WallViewPointModel getOriginalRightCenterPointSecond() {
		return firstSide.getRightCenterPoint();
	}

	public WallViewPointModel getOriginalRightBottomPointSecond() {
		return firstSide.getRightBottomPoint();
	}
}
