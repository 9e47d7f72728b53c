package com.bosch.measuringmaster.bluetooth.exception;

/**
 * Exception class for exception occurred in the scope of Bluetooth usage
 *
 */
class BluetoothException extends Exception {

    /**
     * Fixed serialization version. Changing it breaks deserializing instances written before.
     */
    private static final long serialVersionUID = 1L;
}
