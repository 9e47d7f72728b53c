/*
 * Holds the formatted results for one unattached wall as an immutable value set once in the
 * constructor: the area of each side, their total, and the energy, window and door counts.
 */
package com.bosch.measuringmaster.model;

import java.io.Serializable;

/**
 * The material calculation of one unattached wall: formatted areas of both sides and the counts
 * of its objects.
 */
public class MaterialCalculatorWall implements Serializable {

	private final String name;
	private final String side1Area;
	private final String side2Area;
	/**
	 * Passed in by the caller like the side areas; it is not computed here from side1Area and
	 * side2Area.
	 */
	private final String totalArea;
	private final int energyCount;
	private final int windowCount;
	private final int doorCount;

	/**
	 * No argument is checked, so null texts are kept as null.
	 */
	public MaterialCalculatorWall(String name, String side1Area, String side2Area, String totalArea,
			int energyCount, int windowCount, int doorCount) {
		this.name = name;
		this.side1Area = side1Area;
		this.side2Area = side2Area;
		this.totalArea = totalArea;
		this.energyCount = energyCount;
		this.windowCount = windowCount;
		this.doorCount = doorCount;
	}

	public String getName() {
		return name;
	}

	public String getSide1Area() {
		return side1Area;
	}

	public String getSide2Area() {
		return side2Area;
	}

	public String getTotalArea() {
		return totalArea;
	}

	public int getEnergyCount() {
		return energyCount;
	}

	public int getWindowCount() {
		return windowCount;
	}

	public int getDoorCount() {
		return doorCount;
	}
}
