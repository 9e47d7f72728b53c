package com.bosch.measuringmaster.model;

/**
 * A row of the material list: a name with its formatted area, for a plan, a wall or a total. It is
 * kept in the saved instance state, so the preview image is not serialized.
 */
public class MaterialCalculatorAdapterItem extends MaterialAdapterItem {

	private String materialArea;

	public String getMaterialArea() {
		return materialArea;
	}

	public void setMaterialArea(String materialArea) {
		this.materialArea = materialArea;
	}
}
