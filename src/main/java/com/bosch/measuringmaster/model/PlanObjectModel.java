package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A stair on a plan, in millimetres: a rectangle of a width and a length around its center, turned
 * by an angle, its steps running across the length.
 */
public class PlanObjectModel {

	/**
	 * Depth of one step.
	 */
	public static final float STEP_DEPTH = 250f;

	private final String identifier;
	private final CGPoint center = new CGPoint();
	private final CGSize size = new CGSize();
	private float angle;
	private final UndoManager undoManager;

	public PlanObjectModel(CGPoint center, CGSize size, UndoManager undoManager) {
		this(UUID.randomUUID().toString(), center, size, undoManager);
	}

	private PlanObjectModel(String identifier, CGPoint center, CGSize size, UndoManager undoManager) {
		this.identifier = identifier;
		this.center.set(center);
		this.size.set(size);
		this.undoManager = undoManager;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("identifier", identifier).put("x", (double) center.x).put("y", (double) center.y)
				.put("width", (double) size.getWidth()).put("length", (double) size.getHeight()).put("angle", (double) angle);
	}

	public static PlanObjectModel fromJSON(JSONObject json, UndoManager undoManager) {
		PlanObjectModel object = new PlanObjectModel(json.optString("identifier", UUID.randomUUID().toString()),
				CGPoint.Make(json.optDouble("x", 0), json.optDouble("y", 0)),
				CGSize.Make(json.optDouble("width", 0), json.optDouble("length", 0)), undoManager);
		object.angle = (float) json.optDouble("angle", 0);
		return object;
	}

	public CGPoint getCenter() {
		return center;
	}

	/**
	 * @return width (across the steps) and length (along the walking direction)
	 */
	public CGSize getSize() {
		return size;
	}

	/**
	 * @return the turn of the walking direction from the y axis, in degrees
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Moves and resizes the stair; undo restores center and size.
	 */
	public void setFrame(CGPoint newCenter, CGSize newSize) {
		final CGPoint oldCenter = center.copy();
		final CGSize oldSize = new CGSize(size.getWidth(), size.getHeight());
		center.set(newCenter);
		size.set(newSize);
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				setFrame(oldCenter, oldSize);
			}
		});
	}

	/**
	 * @return the corners, counter-clockwise from the start of the stair
	 */
	public CGPoint[] getCorners() {
		double radians = Math.toRadians(angle);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		float halfWidth = size.getWidth() / 2;
		float halfLength = size.getHeight() / 2;
		float[][] local = {{-halfWidth, halfLength}, {halfWidth, halfLength}, {halfWidth, -halfLength}, {-halfWidth, -halfLength}};
		CGPoint[] corners = new CGPoint[4];
		for (int i = 0; i < 4; i++) {
			corners[i] = CGPoint.Make(center.x + local[i][0] * cos - local[i][1] * sin, center.y + local[i][0] * sin + local[i][1] * cos);
		}
		return corners;
	}

	/**
	 * @return whether the plan position lies on the stair
	 */
	public boolean contains(CGPoint point) {
		double radians = Math.toRadians(-angle);
		double dx = point.x - center.x;
		double dy = point.y - center.y;
		double localX = dx * Math.cos(radians) - dy * Math.sin(radians);
		double localY = dx * Math.sin(radians) + dy * Math.cos(radians);
		return Math.abs(localX) <= size.getWidth() / 2 && Math.abs(localY) <= size.getHeight() / 2;
	}
}
