package com.bosch.measuringmaster.enums;

/**
 * The value of an area calculator row that is being edited.
 */
public enum AreaCalculatorItemType {
	itemWidth, itemHeight, itemQty
}
