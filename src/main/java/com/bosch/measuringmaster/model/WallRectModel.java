package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A rectangle (or, when circular, a circle marker inside the rectangle) drawn on a picture. It
 * carries an area or volume that is typed in or received from the laser device. Point 1 is the
 * top left, point 2 the top right, point 3 the bottom left and point 4 the bottom right corner.
 */
public class WallRectModel extends PictureShapeModel {

	private final boolean circular;
	private double measureLength1;
	private int measurementType = 2;
	private boolean manualEntry;
	private DistanceMeasurement resultMeasurement;

	public WallRectModel(PointModel point1, PointModel point2, PointModel point3, PointModel point4,
						 boolean circular, int color, UndoManager undoManager) {
		this(null, point1, point2, point3, point4, circular, color, undoManager);
	}

	private WallRectModel(String identifier, PointModel point1, PointModel point2, PointModel point3, PointModel point4,
						  boolean circular, int color, UndoManager undoManager) {
		super(identifier, color, undoManager);
		points.add(point1);
		points.add(point2);
		points.add(point3);
		points.add(point4);
		this.circular = circular;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("circular", circular);
		json.put("measureLength1", measureLength1);
		json.put("measurementType", measurementType);
		json.put("manualEntry", manualEntry);
		if (resultMeasurement != null) {
			JSONObject result = new JSONObject();
			result.put("type", resultMeasurement.getResultType());
			result.put("value", resultMeasurement.getResultValue() == null ? 0.0 : resultMeasurement.getResultValue().doubleValue());
			result.put("manual", resultMeasurement.isResultManual());
			json.put("resultMeasurement", result);
		}
		return json;
	}

	public static WallRectModel fromJSON(JSONObject json, UndoManager undoManager) {
		List<PointModel> points = pointsFromJSON(json, undoManager);
		if (points.size() < 4) {
			return null;
		}
		WallRectModel rect = new WallRectModel(json.optString("identifier", null), points.get(0), points.get(1),
				points.get(2), points.get(3), json.optBoolean("circular", false),
				json.optInt("color", WallLineModel.getDefaultWallColor()), undoManager);
		rect.measureLength1 = json.optDouble("measureLength1", 0);
		rect.measurementType = json.optInt("measurementType", 2);
		rect.manualEntry = json.optBoolean("manualEntry", false);
		JSONObject result = json.optJSONObject("resultMeasurement");
		if (result != null) {
			DistanceMeasurement measurement = new DistanceMeasurement();
			measurement.setResultType(result.optInt("type", 2));
			measurement.setResultValue((float) result.optDouble("value", 0));
			measurement.setResultManual(result.optBoolean("manual", false));
			rect.resultMeasurement = measurement;
		}
		return rect;
	}

	public PointModel getPoint1() {
		return points.get(0);
	}

	public PointModel getPoint2() {
		return points.get(1);
	}

	public PointModel getPoint3() {
		return points.get(2);
	}

	public PointModel getPoint4() {
		return points.get(3);
	}

	public boolean isCircular() {
		return circular;
	}

	@Override
	public CGPoint getCenterPoint() {
		CGPoint p1 = getPoint1().getPosition();
		CGPoint p4 = getPoint4().getPosition();
		return new CGPoint((p1.x + p4.x) / 2, (p1.y + p4.y) / 2);
	}

	/**
	 * @return the area (mm²) or volume (mm³) value, 0 while none is set
	 */
	public double getMeasureLength1() {
		return measureLength1;
	}

	/**
	 * Sets the area or volume value; undo brings the previous value back.
	 */
	public void setMeasureLength1(double value) {
		final double oldValue = measureLength1;
		measureLength1 = value;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setMeasureLength1(oldValue);
			}
		});
	}

	/**
	 * @return the device result type of the value: 2 or 10 for areas, 3 for volumes
	 */
	public int getMeasurementType() {
		return measurementType;
	}

	public void setMeasurementType(int measurementType) {
		this.measurementType = measurementType;
	}

	public boolean getIsManualEntry() {
		return manualEntry;
	}

	public void setIsManualEntry(boolean manualEntry) {
		this.manualEntry = manualEntry;
	}

	/**
	 * @return the result shown for the rectangle, or null while none is set
	 */
	public DistanceMeasurement getResultMeasurement() {
		return resultMeasurement;
	}

	/**
	 * Stores the result shown for the rectangle.
	 *
	 * @param result      type, value and manual flag of the result
	 * @param measurement the device measurement the value came from, or null for a typed value
	 * @param value       the value in mm² or mm³
	 * @param manualEntry whether the value counts as typed in
	 */
	public void setResultMeasurement(DistanceMeasurement result, DistanceMeasurement measurement, double value, boolean manualEntry) {
		final DistanceMeasurement oldResult = resultMeasurement;
		final boolean oldManualEntry = this.manualEntry;
		result.setResultValue((float) value);
		resultMeasurement = result;
		this.manualEntry = manualEntry;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				restoreResult(oldResult, oldManualEntry);
			}
		});
	}

	private void restoreResult(DistanceMeasurement result, boolean manualEntry) {
		final DistanceMeasurement oldResult = resultMeasurement;
		final boolean oldManualEntry = this.manualEntry;
		resultMeasurement = result;
		this.manualEntry = manualEntry;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				restoreResult(oldResult, oldManualEntry);
			}
		});
	}

	/**
	 * @return whether the position lies on an edge (or, with inside, anywhere in the rectangle)
	 */
	public boolean hitTest(CGPoint position, float maxDistance, boolean inside) {
		CGPoint p1 = getPoint1().getPosition();
		CGPoint p2 = getPoint2().getPosition();
		CGPoint p3 = getPoint3().getPosition();
		CGPoint p4 = getPoint4().getPosition();
		if (inside) {
			float left = Math.min(p1.x, p4.x);
			float right = Math.max(p1.x, p4.x);
			float top = Math.min(p1.y, p4.y);
			float bottom = Math.max(p1.y, p4.y);
			if (position.x >= left && position.x <= right && position.y >= top && position.y <= bottom) {
				return true;
			}
		}
		return distanceToSegment(position, p1, p2) <= maxDistance || distanceToSegment(position, p2, p4) <= maxDistance
				|| distanceToSegment(position, p4, p3) <= maxDistance || distanceToSegment(position, p3, p1) <= maxDistance;
	}

	/**
	 * Moves a corner and the two neighbouring corners so the shape stays an axis-parallel
	 * rectangle.
	 */
	public void moveCorner(PointModel corner, CGPoint position) {
		PointModel xNeighbour;
		PointModel yNeighbour;
		if (corner == getPoint1()) {
			xNeighbour = getPoint3();
			yNeighbour = getPoint2();
		} else if (corner == getPoint2()) {
			xNeighbour = getPoint4();
			yNeighbour = getPoint1();
		} else if (corner == getPoint3()) {
			xNeighbour = getPoint1();
			yNeighbour = getPoint4();
		} else {
			xNeighbour = getPoint2();
			yNeighbour = getPoint3();
		}
		corner.setPosition(position);
		xNeighbour.setPosition(position.x, xNeighbour.getY());
		yNeighbour.setPosition(yNeighbour.getX(), position.y);
	}
}
