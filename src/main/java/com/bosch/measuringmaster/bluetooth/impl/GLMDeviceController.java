package com.bosch.measuringmaster.bluetooth.impl;

/**
 * Sends commands to a connected laser measure.
 */
public class GLMDeviceController {
}
