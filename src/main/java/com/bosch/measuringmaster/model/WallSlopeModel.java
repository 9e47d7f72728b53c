package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The slopes of a wall side: a slanted cut at each top corner, given by three points per side. The
 * top point moves along the top edge, the bottom point down the side edge and the center point is
 * the bend between them. All three in the corner means no slope.
 */
public class WallSlopeModel {

	private final WallViewPointModel leftTopPoint;
	private final WallViewPointModel leftCenterPoint;
	private final WallViewPointModel leftBottomPoint;
	private final WallViewPointModel rightTopPoint;
	private final WallViewPointModel rightCenterPoint;
	private final WallViewPointModel rightBottomPoint;
	private WallSideModel wallSideModel;

	public WallSlopeModel(UndoManager undoManager) {
		leftTopPoint = new WallViewPointModel(undoManager);
		leftCenterPoint = new WallViewPointModel(undoManager);
		leftBottomPoint = new WallViewPointModel(undoManager);
		rightTopPoint = new WallViewPointModel(undoManager);
		rightCenterPoint = new WallViewPointModel(undoManager);
		rightBottomPoint = new WallViewPointModel(undoManager);
	}

	private WallViewPointModel[] allPoints() {
		return new WallViewPointModel[]{leftTopPoint, leftCenterPoint, leftBottomPoint, rightTopPoint, rightCenterPoint, rightBottomPoint};
	}

	/**
	 * @return the offsets as x, y pairs in the order left top, center, bottom, right top, center,
	 * bottom
	 */
	public JSONArray toJSON() throws JSONException {
		JSONArray json = new JSONArray();
		for (WallViewPointModel point : allPoints()) {
			json.put((double) point.x());
			json.put((double) point.y());
		}
		return json;
	}

	/**
	 * Takes the offsets written by {@link #toJSON()}; null leaves the slopes as they are.
	 */
	public void readJSON(JSONArray json) {
		if (json == null) {
			return;
		}
		WallViewPointModel[] points = allPoints();
		for (int i = 0; i < points.length && 2 * i + 1 < json.length(); i++) {
			points[i].restoreReferencePositionToEdge(CGPoint.Make(json.optDouble(2 * i), json.optDouble(2 * i + 1)));
		}
	}

	public WallViewPointModel getLeftTopPoint() {
		return leftTopPoint;
	}

	public WallViewPointModel getLeftCenterPoint() {
		return leftCenterPoint;
	}

	public WallViewPointModel getLeftBottomPoint() {
		return leftBottomPoint;
	}

	public WallViewPointModel getRightTopPoint() {
		return rightTopPoint;
	}

	public WallViewPointModel getRightCenterPoint() {
		return rightCenterPoint;
	}

	public WallViewPointModel getRightBottomPoint() {
		return rightBottomPoint;
	}

	private boolean isRightPoint(WallViewPointModel point) {
		return point == rightTopPoint || point == rightCenterPoint || point == rightBottomPoint;
	}

	/**
	 * @return the position of the point in wall side coordinates (x from the left edge, y down from
	 * the top of the usable height), multiplied by scale
	 */
	public CGPoint actualPositionForPoint(WallViewPointModel point, float scale) {
		float x = point.x();
		if (isRightPoint(point) && wallSideModel != null) {
			x = (float) wallSideModel.getWallSideLength() - x;
		}
		return CGPoint.Make(x * scale, point.y() * scale);
	}

	/**
	 * @return the outline of the usable area of the side with the slopes cut off, as wall side
	 * coordinates: top left, left slope, bottom left, bottom right, right slope
	 */
	public CGPoint[] outline(double length, double usableHeight) {
		return new CGPoint[]{
				actualPosition(leftTopPoint, length), actualPosition(leftCenterPoint, length), actualPosition(leftBottomPoint, length),
				CGPoint.Make(0, usableHeight), CGPoint.Make(length, usableHeight),
				actualPosition(rightBottomPoint, length), actualPosition(rightCenterPoint, length), actualPosition(rightTopPoint, length)};
	}

	private CGPoint actualPosition(WallViewPointModel point, double length) {
		return CGPoint.Make(isRightPoint(point) ? length - point.x() : point.x(), point.y());
	}

	public void setWallSideModel(WallSideModel wallSideModel) {
		this.wallSideModel = wallSideModel;
	}

	/**
	 * Takes the offsets of all six points of the other model.
	 */
	public void updateFromSlopeModel(WallSlopeModel other) {
		WallViewPointModel[] points = allPoints();
		WallViewPointModel[] otherPoints = other.allPoints();
		for (int i = 0; i < points.length; i++) {
			points[i].setReferencePositionToEdge(otherPoints[i].getReferencePositionToEdge());
		}
	}

	/**
	 * Links the model to the side and keeps its points within that side's usable height.
	 */
	public void updateWithWallSideModel(WallSideModel wallSideModel) {
		this.wallSideModel = wallSideModel;
		clampToHeight((float) usableHeight(wallSideModel.getMeasureHeight()));
	}

	/**
	 * Keeps the points within the usable height of a wall of the new height.
	 */
	public void checkAndAdjustSlopePointsForHeightChange(float newHeight) {
		if (wallSideModel != null) {
			clampToHeight((float) usableHeight(newHeight));
		}
	}

	/**
	 * Keeps the points within the usable height of the side as one undo step.
	 */
	public void validateSlopePointsWithUndo() {
		if (wallSideModel != null) {
			wallSideModel.getUndoManager().beginUndoGrouping();
			clampToHeight((float) usableHeight(wallSideModel.getMeasureHeight()));
			wallSideModel.getUndoManager().endUndoGrouping();
		}
	}

	private double usableHeight(double height) {
		if (wallSideModel == null) {
			return height;
		}
		return height - wallSideModel.getTopSuspendedSpace() - wallSideModel.getBottomSuspendedSpace();
	}

	private void clampToHeight(float maxY) {
		for (WallViewPointModel point : allPoints()) {
			if (point.y() > maxY) {
				point.setReferencePositionToEdge(CGPoint.Make(point.x(), Math.max(0, maxY)));
			}
		}
	}
}
