package com.bosch.measuringmaster.model.measurement;

/**
 * A distance measured by the laser device or typed in.
 */
public class DistanceMeasurement {
}
