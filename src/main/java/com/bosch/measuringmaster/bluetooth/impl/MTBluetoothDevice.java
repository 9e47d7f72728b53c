package com.bosch.measuringmaster.bluetooth.impl;

/**
 * A measuring device found over Bluetooth.
 */
public class MTBluetoothDevice {
}
