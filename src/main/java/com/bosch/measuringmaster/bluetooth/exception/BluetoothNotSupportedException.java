package com.bosch.measuringmaster.bluetooth.exception;

/**
 * The device has no Bluetooth.
 */
public class BluetoothNotSupportedException extends BluetoothException {

	private static final long serialVersionUID = 1L;
}
