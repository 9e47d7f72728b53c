package com.bosch.measuringmaster.model.measurement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A distance measured by the laser device or typed in. The result type is the device's measuring
 * mode (1 length, 2 area, 3 volume, 4 angle, ...); device results are in metres, square metres,
 * cubic metres or degrees.
 */
public class DistanceMeasurement {

	private String resultName;
	private int resultType;
	private Float resultValue = 0f;
	private boolean resultManual;
	private Date resultDate = new Date();

	public DistanceMeasurement() {
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("resultName", resultName);
		json.put("resultType", resultType);
		json.put("resultValue", resultValue.doubleValue());
		json.put("resultManual", resultManual);
		json.put("resultDate", resultDate.getTime());
		return json;
	}

	public static DistanceMeasurement fromJSON(JSONObject json) {
		DistanceMeasurement measurement = new DistanceMeasurement();
		measurement.resultName = json.isNull("resultName") ? null : json.optString("resultName");
		measurement.resultType = json.optInt("resultType");
		measurement.resultValue = (float) json.optDouble("resultValue", 0);
		measurement.resultManual = json.optBoolean("resultManual");
		measurement.resultDate = new Date(json.optLong("resultDate", System.currentTimeMillis()));
		return measurement;
	}

	/** @return the name of the measurement in the measurement list, e.g. "#3" */
	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public Float getResultValue() {
		return resultValue;
	}

	public void setResultValue(float resultValue) {
		this.resultValue = resultValue;
	}

	/** @return true when the value was typed in rather than measured */
	public boolean isResultManual() {
		return resultManual;
	}

	public void setResultManual(boolean resultManual) {
		this.resultManual = resultManual;
	}

	/** @return when the measurement was taken */
	public Date getResultDate() {
		return resultDate;
	}
}
