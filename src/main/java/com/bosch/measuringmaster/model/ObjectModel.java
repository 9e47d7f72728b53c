package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A door, window or energy outlet on a wall, in millimetres. Its position is its center: x along
 * the wall from the wall's {@link WallModel#leftOrBottomMostPoint()}, y as height above the floor.
 */
public class ObjectModel {

	public boolean isSelected;
	public boolean isHighlighted;

	private final String identifier;
	private final ObjectType objectType;
	private final String wallIdentifier;
	private final CGPoint position = new CGPoint();
	private final CGSize size = new CGSize();
	private double measureWidth;
	private double measureHeight;
	private UndoManager undoManager;

	public ObjectModel(ObjectType objectType, String wallIdentifier, UndoManager undoManager) {
		this(UUID.randomUUID().toString(), objectType, wallIdentifier, undoManager);
		size.set(defaultSizeForType(objectType));
	}

	private ObjectModel(String identifier, ObjectType objectType, String wallIdentifier, UndoManager undoManager) {
		this.identifier = identifier;
		this.objectType = objectType;
		this.wallIdentifier = wallIdentifier;
		this.undoManager = undoManager;
	}

	/**
	 * @return the size a new object of the type gets, in millimetres
	 */
	public static CGSize defaultSizeForType(ObjectType type) {
		switch (type) {
			case Door:
				return new CGSize(900, 2000);
			case Window:
				return new CGSize(1000, 1200);
			case Energy:
				return new CGSize(120, 120);
			default:
				return new CGSize();
		}
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("objectType", objectType.name());
		json.put("wallIdentifier", wallIdentifier);
		json.put("x", (double) position.x);
		json.put("y", (double) position.y);
		json.put("width", (double) size.getWidth());
		json.put("height", (double) size.getHeight());
		json.put("measureWidth", measureWidth);
		json.put("measureHeight", measureHeight);
		return json;
	}

	public static ObjectModel fromJSON(JSONObject json, UndoManager undoManager) {
		ObjectModel object = new ObjectModel(json.optString("identifier", UUID.randomUUID().toString()),
				ObjectType.valueOf(json.optString("objectType", ObjectType.Door.name())), json.optString("wallIdentifier"), undoManager);
		object.position.set((float) json.optDouble("x", 0), (float) json.optDouble("y", 0));
		object.size.set(CGSize.Make(json.optDouble("width", 0), json.optDouble("height", 0)));
		object.measureWidth = json.optDouble("measureWidth", 0);
		object.measureHeight = json.optDouble("measureHeight", 0);
		return object;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public String getWallIdentifier() {
		return wallIdentifier;
	}

	/**
	 * @return the live center position
	 */
	public CGPoint getPosition() {
		return position;
	}

	/**
	 * Moves the object; undo moves it back.
	 */
	public void setPosition(CGPoint newPosition) {
		final CGPoint oldPosition = position.copy();
		position.set(newPosition);
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setPosition(oldPosition);
			}
		});
	}

	/**
	 * Places the center at the distance along the wall from the wall's reference point.
	 */
	public void setLeftReferenceToWall(float distance) {
		setPosition(CGPoint.Make(distance, position.y));
	}

	public CGSize getSize() {
		return size;
	}

	public double getWidth() {
		return size.getWidth();
	}

	public double getHeight() {
		return size.getHeight();
	}

	/**
	 * @return the measured width, 0 while not measured
	 */
	public double getMeasureWidth() {
		return measureWidth;
	}

	/**
	 * @return the measured height, 0 while not measured
	 */
	public double getMeasureHeight() {
		return measureHeight;
	}

	/**
	 * Sets the measured width, which becomes the object's width; undo restores both.
	 *
	 * @param measurement the device measurement the value came from, null when typed in
	 */
	public void setMeasureWidth(float width, DistanceMeasurement measurement) {
		setMeasuredSize(width, measureHeight);
	}

	/**
	 * Sets the measured height, which becomes the object's height; undo restores both.
	 *
	 * @param measurement the device measurement the value came from, null when typed in
	 */
	public void setMeasureHeight(float height, DistanceMeasurement measurement) {
		setMeasuredSize(measureWidth, height);
	}

	/**
	 * A door keeps standing on the floor: its center moves by half the change of its height.
	 */
	private void setMeasuredSize(double width, double height) {
		final double oldMeasureWidth = measureWidth;
		final double oldMeasureHeight = measureHeight;
		final CGSize oldSize = new CGSize(size.getWidth(), size.getHeight());
		final CGPoint oldPosition = position.copy();
		measureWidth = width;
		measureHeight = height;
		size.set(CGSize.Make(width > 0 ? width : size.getWidth(), height > 0 ? height : size.getHeight()));
		if (objectType == ObjectType.Door) {
			position.y += (size.getHeight() - oldSize.getHeight()) / 2;
		}
		registerUndo(new Runnable() {
			@Override
			public void run() {
				setMeasuredSize(oldMeasureWidth, oldMeasureHeight);
				size.set(oldSize);
				position.set(oldPosition);
			}
		});
	}

	private void registerUndo(Runnable operation) {
		if (undoManager != null) {
			undoManager.registerUndo(operation);
		}
	}
}
