/*
 * Stores a line by its two end points, gives its length and the distance from a point to it.
 * setPoints moves the ends and registers an undo step that restores the previous ends. toJSON and
 * fromJSON write and read the identifier and the ends as x1, y1, x2, y2.
 */
package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A point to point measure line on a plan, in millimetres.
 */
public class MeasureLineModel {

	private final String identifier;
	/**
	 * The constructor and setPoints copy coordinates into these owned objects, so a caller's
	 * CGPoint is never kept. The getters hand out these same objects, though, and changing them
	 * registers no undo step.
	 */
	private final CGPoint startPoint = new CGPoint();
	private final CGPoint endPoint = new CGPoint();
	private final UndoManager undoManager;

	public MeasureLineModel(CGPoint startPoint, CGPoint endPoint, UndoManager undoManager) {
		this(UUID.randomUUID().toString(), startPoint, endPoint, undoManager);
	}

	private MeasureLineModel(String identifier, CGPoint startPoint, CGPoint endPoint, UndoManager undoManager) {
		this.identifier = identifier;
		this.startPoint.set(startPoint);
		this.endPoint.set(endPoint);
		this.undoManager = undoManager;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("identifier", identifier)
				.put("x1", (double) startPoint.x).put("y1", (double) startPoint.y)
				.put("x2", (double) endPoint.x).put("y2", (double) endPoint.y);
	}

	public static MeasureLineModel fromJSON(JSONObject json, UndoManager undoManager) {
		// Missing coordinates read as 0, and a missing identifier gets a fresh random one.
		return new MeasureLineModel(json.optString("identifier", UUID.randomUUID().toString()),
				CGPoint.Make(json.optDouble("x1", 0), json.optDouble("y1", 0)),
				CGPoint.Make(json.optDouble("x2", 0), json.optDouble("y2", 0)), undoManager);
	}

	public CGPoint getStartPoint() {
		return startPoint;
	}

	public CGPoint getEndPoint() {
		return endPoint;
	}

	public double getLength() {
		return Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
	}

	/**
	 * Moves both ends; undo moves them back.
	 */
	public void setPoints(CGPoint start, CGPoint end) {
		// The copies are needed because set overwrites these objects in place; without them, undo
		// would restore the new ends.
		final CGPoint oldStart = startPoint.copy();
		final CGPoint oldEnd = endPoint.copy();
		startPoint.set(start);
		endPoint.set(end);
		// The undo manager from construction is used without a null check, so it must be given.
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				setPoints(oldStart, oldEnd);
			}
		});
	}

	/**
	 * @return the distance of the point from the line segment
	 */
	public double distanceTo(CGPoint point) {
		double dx = endPoint.x - startPoint.x;
		double dy = endPoint.y - startPoint.y;
		double lengthSquared = dx * dx + dy * dy;
		// t is the point's projection onto the line as a fraction of its length; a zero-length
		// line uses t = 0, which measures to the start point.
		double t = lengthSquared == 0 ? 0 : ((point.x - startPoint.x) * dx + (point.y - startPoint.y) * dy) / lengthSquared;
		// Clamping measures to the nearer end outside the segment: from (0,0) to (10,0), the point
		// (15,3) gives t = 1.5, clamped to 1, so the distance is hypot(-5, -3) ≈ 5.83.
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(startPoint.x + t * dx - point.x, startPoint.y + t * dy - point.y);
	}
}
