// Stand-in for a Bluetooth laser measure or thermal detector, for tests: speaks the frame protocol of the stand-in protocol library over the two streams of an RFCOMM socket (Robolectric's ShadowBluetoothSocket feeder and sink).
package com.bosch.mtprotocol.device;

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

/**
 * A measuring device on the far end of a Bluetooth connection. It announces its protocol family,
 * sends results as a device does when its measuring button is pressed, and reads the commands the
 * app sends; a remote press of the measuring button makes it send the distance it was given.
 */
public class MeasuringDeviceStandIn {

	private final int protocol;
	private final InputStream fromApp;
	private final OutputStream toApp;
	private float distance;

	/**
	 * @param protocol a DeviceInfoMessage.PROTOCOL_ value
	 * @param fromApp  the stream of the bytes the app writes to the socket
	 * @param toApp    the stream the app reads from the socket
	 */
	public MeasuringDeviceStandIn(int protocol, InputStream fromApp, OutputStream toApp) {
		this.protocol = protocol;
		this.fromApp = fromApp;
		this.toApp = toApp;
	}

	/**
	 * Announces the protocol family, as a device does right after connecting.
	 */
	public void identify() throws IOException {
		DeviceInfoMessage info = new DeviceInfoMessage();
		info.setProtocol(protocol);
		info.writeTo(toApp);
	}

	/**
	 * Sets the distance in metres that the laser measures when its button is pressed.
	 */
	public void aimAt(float distance) {
		this.distance = distance;
	}

	/**
	 * Sends a result taken in the given sync measuring mode.
	 */
	public void sendResult(int syncMode, float result) throws IOException {
		if (protocol == DeviceInfoMessage.PROTOCOL_EDC) {
			EDCInputMessage message = new EDCInputMessage();
			message.setDevMode(EDCInputMessage.turnSyncModeToEDCMode(syncMode));
			message.setResult(result);
			message.writeTo(toApp);
		} else {
			SyncInputMessage message = new SyncInputMessage();
			message.setMode(syncMode);
			message.setResult(result);
			message.writeTo(toApp);
		}
	}

	/**
	 * Sends a surface temperature in °C as the thermal detector does.
	 */
	public void sendTemperature(int measurementId, float celsius) throws IOException {
		GisMeasurementMessage message = new GisMeasurementMessage();
		message.setMeasurementId(measurementId);
		message.setTemperature(celsius);
		message.writeTo(toApp);
	}

	/**
	 * Switches the device off: the connection ends.
	 */
	public void switchOff() throws IOException {
		toApp.close();
	}

	/**
	 * Reads the next command of the app. A remote press of the measuring button (or a sync command
	 * with switch mode 0) is answered with a length measurement of the distance aimed at.
	 *
	 * @return the command, null for a frame the device does not know
	 */
	public MtMessage readCommand() throws IOException {
		MtMessage command = MtMessage.readFrom(fromApp, SyncOutputMessage.class, EDCOutputMessage.class,
				EDCDoRemoteTriggerButtonMessage.class);
		if (command instanceof EDCDoRemoteTriggerButtonMessage
				&& ((EDCDoRemoteTriggerButtonMessage) command).getButtonNumber() == 0
				|| command instanceof SyncOutputMessage && ((SyncOutputMessage) command).getSwitchMode() == 0) {
			sendResult(1, distance);
		}
		return command;
	}
}
