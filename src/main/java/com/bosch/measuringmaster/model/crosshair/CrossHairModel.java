/*
 * Holds a measurement point placed on a thermo picture and converts it to and from JSON. The
 * constructor stamps the creation time. fromJSON builds through the constructor, then overwrites
 * that date and fills the optional measurement date, measurement, picture and GIS picture fields.
 * Position changes go through setPosition, which records the reverse move when an undo manager is
 * given. The other setters change their fields without undo.
 */
package com.bosch.measuringmaster.model.crosshair;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

/**
 * A measurement point on a thermo picture: its position, the temperature measurement assigned to
 * it and the picture the thermal detector took with that measurement.
 */
public class CrossHairModel {

	private final String identifier;
	private final CrossHairType type;
	private final CGPoint position;
	private Date creationDate;
	private Date measurementDate;
	private ThermoMeasurement thermoMeasurement;
	private String image;
	private String pathToGISPicture;
	private final UndoManager undoManager;

	public CrossHairModel(String identifier, CGPoint position, CrossHairType type, UndoManager undoManager) {
		this.identifier = identifier;
		this.position = new CGPoint(position);
		this.type = type;
		this.undoManager = undoManager;
		this.creationDate = new Date();
	}

	/**
	 * Dates are written as milliseconds since the epoch. The measurement date and the measurement
	 * are left out when null. org.json drops a key whose value is null, so image and
	 * pathToGISPicture are also absent when unset.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("type", type.name());
		json.put("x", (double) position.x);
		json.put("y", (double) position.y);
		json.put("creationDate", creationDate.getTime());
		if (measurementDate != null) {
			json.put("measurementDate", measurementDate.getTime());
		}
		if (thermoMeasurement != null) {
			json.put("thermoMeasurement", thermoMeasurement.toJSON());
		}
		json.put("image", image);
		json.put("pathToGISPicture", pathToGISPicture);
		return json;
	}

	/**
	 * Missing keys fall back to a random UUID for the identifier, None for the type and time zero
	 * for the creation date. A type name that is no CrossHairType constant makes valueOf throw.
	 */
	public static CrossHairModel fromJSON(JSONObject json, UndoManager undoManager) {
		CrossHairModel crossHair = new CrossHairModel(json.optString("identifier", UUID.randomUUID().toString()),
				new CGPoint((float) json.optDouble("x"), (float) json.optDouble("y")),
				CrossHairType.valueOf(json.optString("type", CrossHairType.None.name())), undoManager);
		crossHair.creationDate = new Date(json.optLong("creationDate"));
		if (json.has("measurementDate")) {
			crossHair.measurementDate = new Date(json.optLong("measurementDate"));
		}
		JSONObject measurement = json.optJSONObject("thermoMeasurement");
		if (measurement != null) {
			crossHair.thermoMeasurement = ThermoMeasurement.fromJSON(measurement);
		}
		// isNull is true both for an absent key and for JSON null, so either reads back as null.
		crossHair.image = json.isNull("image") ? null : json.optString("image");
		crossHair.pathToGISPicture = json.isNull("pathToGISPicture") ? null : json.optString("pathToGISPicture");
		return crossHair;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns the held instance, so changing it directly records no undo step.
	 */
	public CGPoint getPosition() {
		return position;
	}

	/**
	 * Moves the cross hair; the move back is registered with the undo manager.
	 */
	public void setPosition(float x, float y) {
		// The old coordinates are saved before set because position is changed in place.
		final float oldX = position.x;
		final float oldY = position.y;
		position.set(x, y);
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					// Going through setPosition means that undoing registers the opposite move in
					// turn.
					setPosition(oldX, oldY);
				}
			});
		}
	}

	public void setPosition(CGPoint position) {
		setPosition(position.x, position.y);
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getMeasurementDate() {
		return measurementDate;
	}

	public void setMeasurementDate(Date measurementDate) {
		this.measurementDate = measurementDate;
	}

	public ThermoMeasurement getThermoMeasurement() {
		return thermoMeasurement;
	}

	public void setThermoMeasurement(ThermoMeasurement thermoMeasurement) {
		this.thermoMeasurement = thermoMeasurement;
	}

	/**
	 * @param image path of the picture file assigned with the measurement
	 */
	public void setImage(String image) {
		this.image = image;
	}

	public String getPathToGISPicture() {
		return pathToGISPicture;
	}

	public void setPathToGISPicture(String pathToGISPicture) {
		this.pathToGISPicture = pathToGISPicture;
	}
}
