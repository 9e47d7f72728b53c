package com.bosch.measuringmaster.enums;

/**
 * Kinds of objects placed on a wall: doors, windows and energy outlets (sockets).
 */
public enum ObjectType {
	None, Door, Window, Energy
}
