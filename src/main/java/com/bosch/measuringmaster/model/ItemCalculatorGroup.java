package com.bosch.measuringmaster.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A named group of an area calculator. Its items are summed up to the group area; the quantity is
 * the label the group's result is counted in, e.g. a unit the user typed in.
 */
public class ItemCalculatorGroup {

	private String groupName = "";
	private int groupPosition;
	private boolean groupOpen = true;
	private String quantity = "";
	private String userDefinedQuantity = "";
	private double groupArea;
	private final List<ItemCalculator> itemCalculators = new ArrayList<>();

	/**
	 * @param name name of the group
	 * @return a new group with one empty item, since a group always keeps at least one row
	 */
	public static ItemCalculatorGroup newInstance(String name) {
		ItemCalculatorGroup group = new ItemCalculatorGroup();
		group.groupName = name;
		group.itemCalculators.add(ItemCalculator.newInstance(""));
		return group;
	}

	/**
	 * @param type 0 by name, any other value by position in the calculator
	 */
	public static Comparator<ItemCalculatorGroup> getComparator(final int type) {
		return new Comparator<ItemCalculatorGroup>() {
			@Override
			public int compare(ItemCalculatorGroup first, ItemCalculatorGroup second) {
				if (type == 0) {
					return first.getGroupName().compareToIgnoreCase(second.getGroupName());
				}
				return Integer.compare(first.getGroupPosition(), second.getGroupPosition());
			}
		};
	}

	public JSONObject toJSON() throws JSONException {
		JSONArray items = new JSONArray();
		for (ItemCalculator item : itemCalculators) {
			items.put(item.toJSON());
		}
		return new JSONObject().put("groupName", groupName).put("groupPosition", groupPosition)
				.put("groupOpen", groupOpen).put("quantity", quantity)
				.put("userDefinedQuantity", userDefinedQuantity).put("groupArea", groupArea)
				.put("items", items);
	}

	public static ItemCalculatorGroup fromJSON(JSONObject json) {
		ItemCalculatorGroup group = new ItemCalculatorGroup();
		group.groupName = json.optString("groupName");
		group.groupPosition = json.optInt("groupPosition");
		group.groupOpen = json.optBoolean("groupOpen", true);
		group.quantity = json.optString("quantity");
		group.userDefinedQuantity = json.optString("userDefinedQuantity");
		group.groupArea = json.optDouble("groupArea", 0);
		JSONArray items = json.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				group.itemCalculators.add(ItemCalculator.fromJSON(items.optJSONObject(i)));
			}
		}
		return group;
	}

	public List<ItemCalculator> getItemCalculators() {
		return itemCalculators;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public boolean isGroupOpen() {
		return groupOpen;
	}

	public void setGroupOpen(boolean groupOpen) {
		this.groupOpen = groupOpen;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUserDefinedQuantity() {
		return userDefinedQuantity;
	}

	public void setUserDefinedQuantity(String userDefinedQuantity) {
		this.userDefinedQuantity = userDefinedQuantity;
	}

	public double getGroupArea() {
		return groupArea;
	}

	public void setGroupArea(double groupArea) {
		this.groupArea = groupArea;
	}
}
