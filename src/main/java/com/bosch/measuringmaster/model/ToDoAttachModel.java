package com.bosch.measuringmaster.model;

/**
 * A row of the attach lists of notes and to-dos: the name of a plan, wall, picture or thermo
 * measuring the note can be attached to.
 */
public class ToDoAttachModel {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
