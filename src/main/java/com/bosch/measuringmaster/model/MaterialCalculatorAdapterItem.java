package com.bosch.measuringmaster.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A row of the material list: a name with its formatted area, for a plan, a wall or a total. It is
 * kept in the saved instance state, so the preview image is not serialized.
 */
public class MaterialCalculatorAdapterItem implements Serializable {

	private String identifier;
	private String name;
	private String materialArea;
	private transient Bitmap previewImage;
	private boolean isPlan;
	private boolean sectionSeperator;
	private boolean selected;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaterialArea() {
		return materialArea;
	}

	public void setMaterialArea(String materialArea) {
		this.materialArea = materialArea;
	}

	public void setPreviewImage(Bitmap previewImage) {
		this.previewImage = previewImage;
	}

	public boolean isPlan() {
		return isPlan;
	}

	public void setIsPlan(boolean isPlan) {
		this.isPlan = isPlan;
	}

	public boolean isSectionSeperator() {
		return sectionSeperator;
	}

	public void setSectionSeperator(boolean sectionSeperator) {
		this.sectionSeperator = sectionSeperator;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
