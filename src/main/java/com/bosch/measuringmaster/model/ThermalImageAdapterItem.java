package com.bosch.measuringmaster.model;

import java.util.Date;

/**
 * An image of the thermal camera in the import list: its file name, the date the camera gives it
 * and whether it is chosen for the import.
 */
public class ThermalImageAdapterItem {

	private String name;
	private Date date;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
