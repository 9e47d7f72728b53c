package com.bosch.measuringmaster.enums;

/**
 * What a touch does on a plan or picture.
 */
public enum PlanActionMode {
	None, Select, Draw, Measure, Note, BreakThrough, CrossHair, Highlighter
}
