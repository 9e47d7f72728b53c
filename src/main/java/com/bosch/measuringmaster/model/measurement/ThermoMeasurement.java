package com.bosch.measuringmaster.model.measurement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A temperature measurement received from the thermal detector.
 */
public class ThermoMeasurement {

	private final String savingMeasurementID;
	private final float tempIR;
	private final Date modifiedDate;

	/**
	 * @param savingMeasurementID the detector's identifier of the stored measurement
	 * @param tempIR              the infrared (surface) temperature in °C
	 * @param modifiedDate        when the detector took the measurement, or null when unknown
	 */
	public ThermoMeasurement(String savingMeasurementID, float tempIR, Date modifiedDate) {
		this.savingMeasurementID = savingMeasurementID;
		this.tempIR = tempIR;
		this.modifiedDate = modifiedDate;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("savingMeasurementID", savingMeasurementID);
		json.put("tempIR", (double) tempIR);
		if (modifiedDate != null) {
			json.put("modifiedDate", modifiedDate.getTime());
		}
		return json;
	}

	public static ThermoMeasurement fromJSON(JSONObject json) {
		return new ThermoMeasurement(json.isNull("savingMeasurementID") ? null : json.optString("savingMeasurementID"),
				(float) json.optDouble("tempIR"), json.has("modifiedDate") ? new Date(json.optLong("modifiedDate")) : null);
	}

	public String getSavingMeasurementID() {
		return savingMeasurementID;
	}

	/** @return the infrared (surface) temperature in °C */
	public float getTempIR() {
		return tempIR;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}
}
