package com.bosch.measuringmaster.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of an area calculator group: width and height as the text the calculator formatted, and
 * how many times the row counts.
 */
public class ItemCalculator {

	private String name = "";
	private String width = "";
	private String height = "";
	private double quantity = 1;

	/**
	 * @param name name of the row
	 * @return a new row without width and height that counts once
	 */
	public static ItemCalculator newInstance(String name) {
		ItemCalculator item = new ItemCalculator();
		item.name = name;
		return item;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("name", name).put("width", width).put("height", height)
				.put("quantity", quantity);
	}

	public static ItemCalculator fromJSON(JSONObject json) {
		ItemCalculator item = new ItemCalculator();
		item.name = json.optString("name");
		item.width = json.optString("width");
		item.height = json.optString("height");
		item.quantity = json.optDouble("quantity", 1);
		return item;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
