package com.bosch.measuringmaster.model;

import java.io.Serializable;

/**
 * The totals of a material calculation over the selected plans (areas and attached wall objects)
 * or over the selected unattached walls (areas of both sides and their objects). The texts are
 * formatted with their unit; the texts of the other kind stay null and its counts 0.
 */
public class MaterialCalculatorOverview implements Serializable {

	private final String totalPlanAreaLabel;
	private final String totalWallAreaPlanLabel;
	private final String totalInteriorWallAreaLabel;
	private final String totalExteriorWallAreaLabel;
	private final int totalAttachedWallEnergyCount;
	private final int totalAttachedWallWindowCount;
	private final int totalAttachedWallDoorCount;
	private final int totalAttachedWallStairsCount;
	private final String totalWallAreaLabel;
	private final String totalAreaSide1Label;
	private final String totalAreaSide2Label;
	private final int totalUnattachedWallEnergyCount;
	private final int totalUnattachedWallWindowCount;
	private final int totalUnattachedWallDoorCount;

	public MaterialCalculatorOverview(String totalPlanAreaLabel, String totalWallAreaPlanLabel,
			String totalInteriorWallAreaLabel, String totalExteriorWallAreaLabel, int totalAttachedWallEnergyCount,
			int totalAttachedWallWindowCount, int totalAttachedWallDoorCount, int totalAttachedWallStairsCount,
			String totalWallAreaLabel, String totalAreaSide1Label, String totalAreaSide2Label,
			int totalUnattachedWallEnergyCount, int totalUnattachedWallWindowCount, int totalUnattachedWallDoorCount) {
		this.totalPlanAreaLabel = totalPlanAreaLabel;
		this.totalWallAreaPlanLabel = totalWallAreaPlanLabel;
		this.totalInteriorWallAreaLabel = totalInteriorWallAreaLabel;
		this.totalExteriorWallAreaLabel = totalExteriorWallAreaLabel;
		this.totalAttachedWallEnergyCount = totalAttachedWallEnergyCount;
		this.totalAttachedWallWindowCount = totalAttachedWallWindowCount;
		this.totalAttachedWallDoorCount = totalAttachedWallDoorCount;
		this.totalAttachedWallStairsCount = totalAttachedWallStairsCount;
		this.totalWallAreaLabel = totalWallAreaLabel;
		this.totalAreaSide1Label = totalAreaSide1Label;
		this.totalAreaSide2Label = totalAreaSide2Label;
		this.totalUnattachedWallEnergyCount = totalUnattachedWallEnergyCount;
		this.totalUnattachedWallWindowCount = totalUnattachedWallWindowCount;
		this.totalUnattachedWallDoorCount = totalUnattachedWallDoorCount;
	}

	/** @return the floor area of all plans */
	public String getTotalPlanAreaLabel() {
		return totalPlanAreaLabel;
	}

	/** @return the interior and exterior wall area of all plans */
	public String getTotalWallAreaPlanLabel() {
		return totalWallAreaPlanLabel;
	}

	public String getTotalInteriorWallAreaLabel() {
		return totalInteriorWallAreaLabel;
	}

	public String getTotalExteriorWallAreaLabel() {
		return totalExteriorWallAreaLabel;
	}

	public int getTotalAttachedWallEnergyCount() {
		return totalAttachedWallEnergyCount;
	}

	public int getTotalAttachedWallWindowCount() {
		return totalAttachedWallWindowCount;
	}

	public int getTotalAttachedWallDoorCount() {
		return totalAttachedWallDoorCount;
	}

	/** @return the number of plan objects (stairs) of the plans */
	public int getTotalAttachedWallStairsCount() {
		return totalAttachedWallStairsCount;
	}

	/** @return the area of both sides of all unattached walls */
	public String getTotalWallAreaLabel() {
		return totalWallAreaLabel;
	}

	public String getTotalAreaSide1Label() {
		return totalAreaSide1Label;
	}

	public String getTotalAreaSide2Label() {
		return totalAreaSide2Label;
	}

	public int getTotalUnattachedWallEnergyCount() {
		return totalUnattachedWallEnergyCount;
	}

	public int getTotalUnattachedWallWindowCount() {
		return totalUnattachedWallWindowCount;
	}

	public int getTotalUnattachedWallDoorCount() {
		return totalUnattachedWallDoorCount;
	}
}
