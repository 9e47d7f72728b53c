package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A distance line drawn on a picture. Its length is typed in or received from the laser device;
 * the drawn length on the photo has no scale.
 */
public class WallLineModel extends PictureShapeModel {

	/** Colour of new shapes on a picture. */
	private static final int DEFAULT_WALL_COLOR = 0xFFFAE42A;

	private double measureLength1;
	private int measurementType;
	private boolean selfMeasured;

	public WallLineModel(PointModel startPoint, PointModel endPoint, int color, UndoManager undoManager) {
		this(null, startPoint, endPoint, color, undoManager);
	}

	private WallLineModel(String identifier, PointModel startPoint, PointModel endPoint, int color, UndoManager undoManager) {
		super(identifier, color, undoManager);
		points.add(startPoint);
		points.add(endPoint);
	}

	public static int getDefaultWallColor() {
		return DEFAULT_WALL_COLOR;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("measureLength1", measureLength1);
		json.put("measurementType", measurementType);
		json.put("selfMeasured", selfMeasured);
		return json;
	}

	public static WallLineModel fromJSON(JSONObject json, UndoManager undoManager) {
		List<PointModel> points = pointsFromJSON(json, undoManager);
		if (points.size() < 2) {
			return null;
		}
		WallLineModel line = new WallLineModel(json.optString("identifier", null), points.get(0), points.get(1),
				json.optInt("color", DEFAULT_WALL_COLOR), undoManager);
		line.measureLength1 = json.optDouble("measureLength1", 0);
		line.measurementType = json.optInt("measurementType", 0);
		line.selfMeasured = json.optBoolean("selfMeasured", false);
		return line;
	}

	public PointModel getStartPoint() {
		return points.get(0);
	}

	public PointModel getEndPoint() {
		return points.get(1);
	}

	@Override
	public CGPoint getCenterPoint() {
		CGPoint start = getStartPoint().getPosition();
		CGPoint end = getEndPoint().getPosition();
		return new CGPoint((start.x + end.x) / 2, (start.y + end.y) / 2);
	}

	/**
	 * @return the length in millimetres, 0 while none is set
	 */
	public double getMeasureLength1() {
		return measureLength1;
	}

	/**
	 * Sets the length in millimetres; measurement is the device measurement it came from, or null
	 * for a typed value. Undo brings the previous length back.
	 */
	public void setMeasureLength1(float length, DistanceMeasurement measurement) {
		setMeasureLength1((double) length, measurement != null);
	}

	private void setMeasureLength1(double length, boolean measured) {
		final double oldLength = measureLength1;
		final boolean oldMeasured = selfMeasured;
		measureLength1 = length;
		selfMeasured = measured;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setMeasureLength1(oldLength, oldMeasured);
			}
		});
	}

	/**
	 * @return whether the length was received from the laser device
	 */
	public boolean isSelfMeasured() {
		return selfMeasured;
	}

	/**
	 * The result type of the device measurement the length came from.
	 */
	public void setMeasurementType(int measurementType) {
		this.measurementType = measurementType;
	}

	/**
	 * @return whether the position lies within maxDistance of the line
	 */
	public boolean hitTest(CGPoint position, float maxDistance) {
		return distanceToSegment(position, getStartPoint().getPosition(), getEndPoint().getPosition()) <= maxDistance;
	}
}
