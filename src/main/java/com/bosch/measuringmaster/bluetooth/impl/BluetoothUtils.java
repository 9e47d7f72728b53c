package com.bosch.measuringmaster.bluetooth.impl;

import com.bosch.mtprotocol.DeviceInfoMessage;

/**
 * Helpers for the Bluetooth measuring devices.
 */
public class BluetoothUtils {

	private BluetoothUtils() {
	}

	/**
	 * @return true when the device speaks the EDC protocol, false for sync protocol devices
	 */
	public static boolean validateEDCDevice(MTBluetoothDevice device) {
		return device != null && device.getProtocol() == DeviceInfoMessage.PROTOCOL_EDC;
	}
}
