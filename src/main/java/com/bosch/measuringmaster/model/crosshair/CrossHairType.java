package com.bosch.measuringmaster.model.crosshair;

/**
 * How a cross hair is placed on a thermo picture: Text places a measurement point that takes the
 * next measurement of the thermal detector, None places nothing.
 */
public enum CrossHairType {
	None,
	Text
}
