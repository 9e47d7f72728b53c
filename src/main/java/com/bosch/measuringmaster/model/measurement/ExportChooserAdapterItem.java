package com.bosch.measuringmaster.model.measurement;

/**
 * A row of the export chooser: an item to export (plan, wall, picture, ...) with its name and
 * creation date, a choose-all row of a group or a section separator.
 */
public class ExportChooserAdapterItem {

	private String identifier;
	private String name;
	private String createdDate;
	private boolean isPlan;
	private boolean sectionSeperator;
	private boolean chooseAllEnabled;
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

	/** @return the creation date as shown, null for rows without a date */
	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Marks the row as a row of an exportable item.
	 */
	public void setIsPlan(boolean isPlan) {
		this.isPlan = isPlan;
	}

	public boolean isSectionSeperator() {
		return sectionSeperator;
	}

	public void setSectionSeperator(boolean sectionSeperator) {
		this.sectionSeperator = sectionSeperator;
	}

	/** @return false when the row's check box is disabled */
	public boolean isChooseAllEnabled() {
		return chooseAllEnabled;
	}

	public void setChooseAllEnabled(boolean chooseAllEnabled) {
		this.chooseAllEnabled = chooseAllEnabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
