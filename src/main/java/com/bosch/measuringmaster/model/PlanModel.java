package com.bosch.measuringmaster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A plan of a project: a detailed plan or a quick sketch.
 */
public class PlanModel {

	private final String identifier;
	private String name = "";
	private boolean quickSketch;
	private Date createdDate = new Date();

	public PlanModel(String identifier) {
		this.identifier = identifier;
	}

	public static PlanModel fromJSON(JSONObject json) {
		PlanModel plan = new PlanModel(json.optString("identifier"));
		plan.name = json.optString("name");
		plan.quickSketch = json.optBoolean("quickSketch");
		plan.createdDate = new Date(json.optLong("createdDate"));
		return plan;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("identifier", identifier).put("name", name)
				.put("quickSketch", quickSketch).put("createdDate", createdDate.getTime());
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public boolean isQuickSketch() {
		return quickSketch;
	}

	public Date getCreatedDate() {
		return createdDate;
	}
}
