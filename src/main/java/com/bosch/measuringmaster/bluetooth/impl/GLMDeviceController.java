/*
 * Drives one connected laser measure over its socket. A reader thread, started by start, decodes
 * incoming messages in a loop: identification sets the device's protocol, sync results produce a
 * sync container plus a measurement, EDC results become measurements with their mode translated,
 * and thermal readings become temperature measurements, all passed to the manager. Commands are
 * written under a lock on the controller. A read or write failure reports onConnectionLost, and
 * stop closes the socket, which also ends the reader.
 */
package com.bosch.measuringmaster.bluetooth.impl;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.bosch.measuringmaster.model.device.MTSyncContainer;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.mtprotocol.DeviceInfoMessage;
import com.bosch.mtprotocol.MtMessage;
import com.bosch.mtprotocol.gis.message.GisMeasurementMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCDoRemoteTriggerButtonMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCInputMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCOutputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncInputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncOutputMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Sends commands to a connected laser measure and reads what it sends: its identification and
 * its results, which go to the device manager as measurements.
 */
public class GLMDeviceController {

	private static final String TAG = "GLMDeviceController";

	private final BTDeviceManagerImpl manager;
	private final MTBluetoothDevice device;
	private final BluetoothSocket socket;
	/**
	 * Created with the controller but only started by start; a Thread can be started once only.
	 */
	private final Thread reader;

	GLMDeviceController(BTDeviceManagerImpl manager, MTBluetoothDevice device, BluetoothSocket socket) {
		this.manager = manager;
		this.device = device;
		this.socket = socket;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, TAG);
	}

	/**
	 * Starts reading from the device.
	 */
	void start() {
		reader.start();
	}

	/**
	 * Closes the connection; the reader ends with it.
	 */
	void stop() {
		try {
			// Closing the socket makes the blocking read throw, which ends the read loop and
			// reports onConnectionLost.
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "stop: ", e);
		}
	}

	public MTBluetoothDevice getBTDevice() {
		return device;
	}

	public void sendCommand(EDCDoRemoteTriggerButtonMessage message) {
		send(message);
	}

	public void sendCommand(EDCOutputMessage message) {
		send(message);
	}

	public void sendCommand(SyncOutputMessage message) {
		send(message);
	}

	private void send(MtMessage message) {
		try {
			OutputStream out = socket.getOutputStream();
			// The lock keeps the bytes of two commands sent from different threads from
			// interleaving.
			synchronized (this) {
				message.writeTo(out);
			}
		} catch (IOException e) {
			Log.e(TAG, "send: ", e);
			// The manager disconnects only if this controller is still the current one.
			manager.onConnectionLost(this);
		}
	}

	private void read() {
		try {
			InputStream in = socket.getInputStream();
			// The loop ends only through an IOException; message types not tested below are
			// skipped.
			while (true) {
				MtMessage message = MtMessage.readFrom(in, DeviceInfoMessage.class, SyncInputMessage.class,
						EDCInputMessage.class, GisMeasurementMessage.class);
				if (message instanceof DeviceInfoMessage) {
					device.setProtocol(((DeviceInfoMessage) message).getProtocol());
				} else if (message instanceof SyncInputMessage) {
					SyncInputMessage result = (SyncInputMessage) message;
					// The sync container goes out before its measurement.
					manager.onSyncContainer(new MTSyncContainer(result.getMode(), result.getDistReference()));
					manager.onMeasurement(measurement(result.getMode(), result.getResult()));
				} else if (message instanceof EDCInputMessage) {
					EDCInputMessage result = (EDCInputMessage) message;
					// EDC modes are turned into sync mode values, so both protocols give
					// measurements the same result types.
					manager.onMeasurement(measurement(EDCInputMessage.turnEDCModeToSyncMode(result.getDevMode()),
							result.getResult()));
				} else if (message instanceof GisMeasurementMessage) {
					GisMeasurementMessage result = (GisMeasurementMessage) message;
					// The measurement id becomes the text id; the time stamped is when the message
					// was received.
					manager.onThermoMeasurement(new ThermoMeasurement(String.valueOf(result.getMeasurementId()),
							result.getTemperature(), new Date()));
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "read: connection ended " + e.getMessage());
			manager.onConnectionLost(this);
		}
	}

	private static DistanceMeasurement measurement(int resultType, float value) {
		DistanceMeasurement measurement = new DistanceMeasurement();
		measurement.setResultType(resultType);
		measurement.setResultValue(value);
		// Marks the value as coming from the device rather than typed in.
		measurement.setResultManual(false);
		return measurement;
	}
}
