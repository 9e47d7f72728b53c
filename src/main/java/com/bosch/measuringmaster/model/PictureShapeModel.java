package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the shapes drawn on a picture (lines, rectangles and circle markers, angles, highlighters)
 * have in common: an identifier, a colour, a selection state and the corner points, which move
 * together with the shape.
 */
public abstract class PictureShapeModel {

	private final String identifier;
	private int color;
	private boolean selected;
	private UndoManager undoManager;
	protected final List<PointModel> points = new ArrayList<>();

	protected PictureShapeModel(String identifier, int color, UndoManager undoManager) {
		this.identifier = identifier == null ? UUID.randomUUID().toString() : identifier;
		this.color = color;
		this.undoManager = undoManager;
	}

	/**
	 * Writes identifier, colour and points; subclasses add their values.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("color", color);
		JSONArray pointArray = new JSONArray();
		for (PointModel point : points) {
			pointArray.put(point.toJSON());
		}
		json.put("points", pointArray);
		return json;
	}

	/**
	 * Reads the points written by {@link #toJSON()}.
	 */
	protected static List<PointModel> pointsFromJSON(JSONObject json, UndoManager undoManager) {
		List<PointModel> result = new ArrayList<>();
		JSONArray pointArray = json.optJSONArray("points");
		if (pointArray != null) {
			for (int i = 0; i < pointArray.length(); i++) {
				JSONObject point = pointArray.optJSONObject(i);
				if (point != null) {
					result.add(PointModel.fromJSON(point, undoManager));
				}
			}
		}
		return result;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Changes the colour; undo brings the previous colour back.
	 */
	public void setColor(int newColor) {
		final int oldColor = color;
		color = newColor;
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					setColor(oldColor);
				}
			});
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
		for (PointModel point : points) {
			point.setUndoManager(undoManager);
		}
	}

	public List<PointModel> getPoints() {
		return points;
	}

	/**
	 * Moves all points by the given distance; every point registers its own undo.
	 */
	public void offsetBy(float dx, float dy) {
		for (PointModel point : points) {
			point.setPosition(point.getX() + dx, point.getY() + dy);
		}
	}

	/**
	 * @return the point within maxDistance of the position, or null
	 */
	public PointModel hitPointTest(CGPoint position, float maxDistance) {
		for (PointModel point : points) {
			if (point.distanceToPosition(position) <= maxDistance) {
				return point;
			}
		}
		return null;
	}

	/**
	 * Registers a value change for undo: running the operation sets the old value back.
	 */
	protected void registerUndo(Runnable operation) {
		if (undoManager != null) {
			undoManager.registerUndo(operation);
		}
	}

	public abstract CGPoint getCenterPoint();

	/**
	 * Distance from the position to the segment from a to b.
	 */
	protected static float distanceToSegment(CGPoint position, CGPoint a, CGPoint b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float lengthSquare = dx * dx + dy * dy;
		float t = lengthSquare == 0 ? 0 : ((position.x - a.x) * dx + (position.y - a.y) * dy) / lengthSquare;
		t = Math.max(0, Math.min(1, t));
		float px = a.x + t * dx - position.x;
		float py = a.y + t * dy - position.y;
		return (float) Math.sqrt(px * px + py * py);
	}
}
