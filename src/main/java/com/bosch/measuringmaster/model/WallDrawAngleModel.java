package com.bosch.measuringmaster.model;

import android.graphics.Path;
import android.graphics.RectF;

import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.Screen;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An angle drawn on a picture with three points; point 2 is the vertex. The angle and the lengths
 * of its two legs are typed in or received from the laser device. The arc at the vertex is
 * calculated again whenever one of the points moves.
 */
public class WallDrawAngleModel extends PictureShapeModel implements PointModel.CornerListener {

	private final float radius;
	private AngleTypeSelection sideSelection = AngleTypeSelection.None;
	private float measureAngle;
	private float measureLength1;
	private float measureLength2;
	private final Path arcPath = new Path();
	private boolean cornerValid;

	public WallDrawAngleModel(PointModel point1, PointModel point2, PointModel point3, int color, float radius, UndoManager undoManager) {
		this(null, point1, point2, point3, color, radius, undoManager);
	}

	private WallDrawAngleModel(String identifier, PointModel point1, PointModel point2, PointModel point3, int color, float radius, UndoManager undoManager) {
		super(identifier, color, undoManager);
		points.add(point1);
		points.add(point2);
		points.add(point3);
		this.radius = radius;
		for (PointModel point : points) {
			point.addCornerListener(this);
		}
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("radius", (double) radius);
		json.put("measureAngle", (double) measureAngle);
		json.put("measureLength1", (double) measureLength1);
		json.put("measureLength2", (double) measureLength2);
		return json;
	}

	public static WallDrawAngleModel fromJSON(JSONObject json, UndoManager undoManager) {
		List<PointModel> points = pointsFromJSON(json, undoManager);
		if (points.size() < 3) {
			return null;
		}
		WallDrawAngleModel angle = new WallDrawAngleModel(json.optString("identifier", null), points.get(0), points.get(1),
				points.get(2), json.optInt("color", WallLineModel.getDefaultWallColor()),
				(float) json.optDouble("radius", 50), undoManager);
		angle.measureAngle = (float) json.optDouble("measureAngle", 0);
		angle.measureLength1 = (float) json.optDouble("measureLength1", 0);
		angle.measureLength2 = (float) json.optDouble("measureLength2", 0);
		return angle;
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

	/**
	 * @return a point on the bisector of the angle, near the vertex
	 */
	@Override
	public CGPoint getCenterPoint() {
		return Screen.getAngleMidPoint(getPoint1(), getPoint2(), getPoint3());
	}

	public AngleTypeSelection getSideSelection() {
		return sideSelection;
	}

	/**
	 * Chooses which value the popover and the laser device set: the angle (a point) or a leg.
	 */
	public void setSideSelection(AngleTypeSelection sideSelection) {
		this.sideSelection = sideSelection;
	}

	/**
	 * @return whether the three points span an angle: both legs have a length and do not lie on
	 * one line
	 */
	public boolean isValidAngle() {
		CGPoint p1 = getPoint1().getPosition();
		CGPoint p2 = getPoint2().getPosition();
		CGPoint p3 = getPoint3().getPosition();
		if (Screen.getDistance(p1, p2) == 0 || Screen.getDistance(p2, p3) == 0) {
			return false;
		}
		float cross = (p1.x - p2.x) * (p3.y - p2.y) - (p1.y - p2.y) * (p3.x - p2.x);
		return cross != 0;
	}

	/**
	 * @return the typed in or measured angle in degrees, 0 while none is set
	 */
	public float getMeasureAngle() {
		return measureAngle;
	}

	public float getMeasureLength1() {
		return measureLength1;
	}

	public float getMeasureLength2() {
		return measureLength2;
	}

	/**
	 * Sets the angle in degrees; undo brings the previous angle back.
	 */
	public void setMeasureAngle(float angle, DistanceMeasurement measurement) {
		final float old = measureAngle;
		measureAngle = angle;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setMeasureAngle(old, null);
			}
		});
	}

	/**
	 * Sets the length of the leg from point 1 to point 2 in millimetres.
	 */
	public void setMeasureLength1(float length, DistanceMeasurement measurement) {
		final float old = measureLength1;
		measureLength1 = length;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setMeasureLength1(old, null);
			}
		});
	}

	/**
	 * Sets the length of the leg from point 2 to point 3 in millimetres.
	 */
	public void setMeasureLength2(float length, DistanceMeasurement measurement) {
		final float old = measureLength2;
		measureLength2 = length;
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setMeasureLength2(old, null);
			}
		});
	}

	/**
	 * Finds the part of the angle at the position: a point first, then (with includeSegments) a
	 * leg.
	 */
	public AngleTypeSelection hitTest(CGPoint position, float maxDistance, boolean includeSegments) {
		if (getPoint1().distanceToPosition(position) <= maxDistance) {
			return AngleTypeSelection.Point1;
		}
		if (getPoint2().distanceToPosition(position) <= maxDistance) {
			return AngleTypeSelection.Point2;
		}
		if (getPoint3().distanceToPosition(position) <= maxDistance) {
			return AngleTypeSelection.Point3;
		}
		if (includeSegments) {
			if (distanceToSegment(position, getPoint1().getPosition(), getPoint2().getPosition()) <= maxDistance) {
				return AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO;
			}
			if (distanceToSegment(position, getPoint2().getPosition(), getPoint3().getPosition()) <= maxDistance) {
				return AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE;
			}
		}
		return AngleTypeSelection.None;
	}

	@Override
	public void invalidateCorners() {
		cornerValid = false;
	}

	/**
	 * Calculates the arc at the vertex again if a point has moved since.
	 */
	public void calculateCorner() {
		if (cornerValid) {
			return;
		}
		arcPath.rewind();
		CGPoint vertex = getPoint2().getPosition();
		float start = Screen.getAngleBetweenPoints(getPoint1().getPosition(), vertex, false);
		float end = Screen.getAngleBetweenPoints(getPoint3().getPosition(), vertex, false);
		float sweep = end - start;
		if (sweep > 180) {
			sweep -= 360;
		} else if (sweep < -180) {
			sweep += 360;
		}
		RectF oval = new RectF(vertex.x - radius, vertex.y - radius, vertex.x + radius, vertex.y + radius);
		arcPath.addArc(oval, start, sweep);
		cornerValid = true;
	}

	/**
	 * @return the arc at the vertex, as of the last {@link #calculateCorner()}
	 */
	public Path getArcPath() {
		return arcPath;
	}
}
