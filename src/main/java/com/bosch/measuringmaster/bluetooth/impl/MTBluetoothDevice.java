package com.bosch.measuringmaster.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

/**
 * A measuring device found over Bluetooth. Which protocol family it speaks is known once it has
 * identified itself after connecting.
 */
public class MTBluetoothDevice {

	private final BluetoothDevice device;
	private final String name;
	private int protocol = -1;

	public MTBluetoothDevice(BluetoothDevice device, String name) {
		this.device = device;
		this.name = name;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** @return the Bluetooth name of the device, or its address when it has none */
	public String getName() {
		return name != null ? name : device.getAddress();
	}

	public String getAddress() {
		return device.getAddress();
	}

	/**
	 * @return the protocol family the device identified itself with (a DeviceInfoMessage.PROTOCOL_
	 *         value), -1 before it did
	 */
	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
}
