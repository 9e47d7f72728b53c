package com.bosch.measuringmaster.model.measurement;

/**
 * A temperature measurement received from the thermal detector.
 */
public class ThermoMeasurement {
}
