package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A corner point of drawn shapes (wall corners of a plan, line ends, rectangle corners and angle
 * points of a picture). Moving it registers the previous position with the undo manager.
 */
public class PointModel {

	/**
	 * Told when the corners (angle arcs, wall joints) that meet at a point must be calculated
	 * again.
	 */
	public interface CornerListener {
		void invalidateCorners();
	}

	private final String identifier;
	private final CGPoint position;
	private final List<String> wallIdentifiers = new ArrayList<>();
	private final List<CornerListener> cornerListeners = new ArrayList<>();
	private boolean highlighted;
	private UndoManager undoManager;

	public PointModel(CGPoint position, UndoManager undoManager) {
		this(UUID.randomUUID().toString(), position, undoManager);
	}

	private PointModel(String identifier, CGPoint position, UndoManager undoManager) {
		this.identifier = identifier;
		this.position = new CGPoint(position);
		this.undoManager = undoManager;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("x", (double) position.x);
		json.put("y", (double) position.y);
		json.put("wallIdentifiers", new JSONArray(wallIdentifiers));
		return json;
	}

	public static PointModel fromJSON(JSONObject json, UndoManager undoManager) {
		PointModel point = new PointModel(json.optString("identifier", UUID.randomUUID().toString()),
				CGPoint.Make(json.optDouble("x", 0), json.optDouble("y", 0)), undoManager);
		JsonUtils.readList(json, "wallIdentifiers", point.wallIdentifiers);
		return point;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @return the live position; use {@link #setPosition(CGPoint)} to move the point
	 */
	public CGPoint getPosition() {
		return position;
	}

	public float getX() {
		return position.x;
	}

	public float getY() {
		return position.y;
	}

	/**
	 * Moves the point; undo moves it back.
	 */
	public void setPosition(CGPoint newPosition) {
		final CGPoint oldPosition = position.copy();
		position.set(newPosition);
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					setPosition(oldPosition);
					postInvalidateCornersNotification();
				}
			});
		}
	}

	public void setPosition(double x, double y) {
		setPosition(CGPoint.Make(x, y));
	}

	public float distanceToPosition(CGPoint point) {
		float dx = position.x - point.x;
		float dy = position.y - point.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @return the identifiers of the walls of a plan that meet at this point
	 */
	public List<String> getWallIdentifiers() {
		return wallIdentifiers;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Marks the point as the snap target of a drag.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public void addCornerListener(CornerListener listener) {
		if (!cornerListeners.contains(listener)) {
			cornerListeners.add(listener);
		}
	}

	/**
	 * Tells the shapes meeting at this point that their corners must be calculated again.
	 */
	public void postInvalidateCornersNotification() {
		for (CornerListener listener : new ArrayList<>(cornerListeners)) {
			listener.invalidateCorners();
		}
	}
}
