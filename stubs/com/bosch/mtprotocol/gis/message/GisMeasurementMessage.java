// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the thermal detector's measurement message.
package com.bosch.mtprotocol.gis.message;

import com.bosch.mtprotocol.MtMessage;

import java.nio.ByteBuffer;

/**
 * A surface temperature measured by the thermal detector, device to app: the detector's number of
 * the stored measurement and the temperature in °C.
 */
public class GisMeasurementMessage extends MtMessage {

	public static final int COMMAND = 0x60;

	private int measurementId;
	private float temperature;

	@Override
	public int getCommand() {
		return COMMAND;
	}

	@Override
	protected int getPayloadLength() {
		return 8;
	}

	@Override
	protected void writePayload(ByteBuffer payload) {
		payload.putInt(measurementId).putFloat(temperature);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		measurementId = payload.getInt();
		temperature = payload.getFloat();
	}

	public int getMeasurementId() {
		return measurementId;
	}

	public void setMeasurementId(int measurementId) {
		this.measurementId = measurementId;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
}
