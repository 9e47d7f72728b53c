/*
 * Carries the results for one plan as an immutable value: areas as text already formatted by the
 * caller, and object counts as integers. All are fixed in the constructor and only read back
 * through getters. Every field is a String or an int, so Java serialization writes the whole
 * object.
 */
package com.bosch.measuringmaster.model;

import java.io.Serializable;

/**
 * The material calculation of one plan: formatted areas and the counts of its objects.
 */
public class MaterialCalculatorPlan implements Serializable {

	private final String name;
	private final String floorArea;
	/**
	 * The class does no arithmetic, so whatever total the caller passes is kept, even if it
	 * differs from interiorWallArea plus exteriorWallArea.
	 */
	private final String totalWallArea;
	private final String interiorWallArea;
	private final String exteriorWallArea;
	private final int energyCount;
	private final int windowCount;
	private final int doorCount;
	private final int stairsCount;

	/**
	 * Arguments are stored as given with no checks, so null texts stay null.
	 */
	public MaterialCalculatorPlan(String name, String floorArea, String totalWallArea, String interiorWallArea,
			String exteriorWallArea, int energyCount, int windowCount, int doorCount, int stairsCount) {
		this.name = name;
		this.floorArea = floorArea;
		this.totalWallArea = totalWallArea;
		this.interiorWallArea = interiorWallArea;
		this.exteriorWallArea = exteriorWallArea;
		this.energyCount = energyCount;
		this.windowCount = windowCount;
		this.doorCount = doorCount;
		this.stairsCount = stairsCount;
	}

	public String getName() {
		return name;
	}

	public String getFloorArea() {
		return floorArea;
	}

	public String getTotalWallArea() {
		return totalWallArea;
	}

	public String getInteriorWallArea() {
		return interiorWallArea;
	}

	public String getExteriorWallArea() {
		return exteriorWallArea;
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

	public int getStairsCount() {
		return stairsCount;
	}
}
