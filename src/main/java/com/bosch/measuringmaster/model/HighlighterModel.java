package com.bosch.measuringmaster.model;

import android.graphics.Path;
import android.graphics.RectF;

import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A freehand stroke drawn on a picture or thermo measuring. Sorting puts the selected stroke
 * last, so it is drawn over the others.
 */
public class HighlighterModel extends PictureShapeModel implements Comparable<HighlighterModel> {

	private final Path path = new Path();
	private final RectF bounds = new RectF();

	public HighlighterModel(UndoManager undoManager) {
		this(null, WallLineModel.getDefaultWallColor(), undoManager);
	}

	private HighlighterModel(String identifier, int color, UndoManager undoManager) {
		super(identifier, color, undoManager);
	}

	public static HighlighterModel fromJSON(JSONObject json, UndoManager undoManager) {
		HighlighterModel highlighter = new HighlighterModel(json.optString("identifier", null),
				json.optInt("color", WallLineModel.getDefaultWallColor()), undoManager);
		highlighter.points.addAll(pointsFromJSON(json, undoManager));
		if (highlighter.points.isEmpty()) {
			return null;
		}
		highlighter.calculatePath();
		return highlighter;
	}

	/**
	 * Appends a point to the stroke; call {@link #calculatePath()} to update the drawn path.
	 */
	public void addPoint(PointModel point) {
		points.add(point);
	}

	/**
	 * @return the points of the stroke; an ArrayList, so callers may take a clone
	 */
	public ArrayList<PointModel> getHighlighterPoints() {
		return (ArrayList<PointModel>) points;
	}

	public PointModel getStartPoint() {
		return points.isEmpty() ? null : points.get(0);
	}

	public PointModel getEndPoint() {
		return points.isEmpty() ? null : points.get(points.size() - 1);
	}

	/**
	 * Builds the drawn path and the bounds from the points.
	 */
	public void calculatePath() {
		path.rewind();
		for (int i = 0; i < points.size(); i++) {
			PointModel point = points.get(i);
			if (i == 0) {
				path.moveTo(point.getX(), point.getY());
			} else {
				path.lineTo(point.getX(), point.getY());
			}
		}
		if (points.size() == 1) {
			path.lineTo(points.get(0).getX(), points.get(0).getY());
		}
		bounds.setEmpty();
		for (int i = 0; i < points.size(); i++) {
			PointModel point = points.get(i);
			if (i == 0) {
				bounds.set(point.getX(), point.getY(), point.getX(), point.getY());
			} else {
				bounds.union(point.getX(), point.getY());
			}
		}
	}

	public Path getPath() {
		return path;
	}

	public RectF getHighlighterBounds() {
		return bounds;
	}

	@Override
	public CGPoint getCenterPoint() {
		return new CGPoint(bounds.centerX(), bounds.centerY());
	}

	/**
	 * @return whether the position lies within maxDistance of the stroke
	 */
	public boolean hitTest(CGPoint position, float maxDistance) {
		if (points.size() == 1) {
			return points.get(0).distanceToPosition(position) <= maxDistance;
		}
		for (int i = 1; i < points.size(); i++) {
			if (distanceToSegment(position, points.get(i - 1).getPosition(), points.get(i).getPosition()) <= maxDistance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the whole stroke; undo moves it back in one step.
	 */
	public void offsetHighlighterBy(final float dx, final float dy) {
		UndoManager undoManager = getUndoManager();
		if (undoManager != null) {
			undoManager.disableUndoRegistration();
		}
		for (PointModel point : points) {
			point.setPosition(point.getX() + dx, point.getY() + dy);
		}
		if (undoManager != null) {
			undoManager.enableUndoRegistration();
		}
		calculatePath();
		registerUndo(new Runnable() {
			@Override
			public void run() {
				offsetHighlighterBy(-dx, -dy);
			}
		});
	}

	@Override
	public int compareTo(HighlighterModel other) {
		return Boolean.compare(isSelected(), other.isSelected());
	}
}
