package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An area calculator of a project: named groups of items whose areas are summed up.
 */
public class CalculatorModel implements Comparable<CalculatorModel> {

	private final String identifier;
	private String name = "";
	private Date createdDate = new Date();
	private Date modifiedDate = new Date();
	private final List<ItemCalculatorGroup> itemCalculatorGroups = new ArrayList<>();

	public CalculatorModel(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @param name name of the new calculator
	 * @return a new calculator without groups and with a new identifier
	 */
	public static CalculatorModel newInstance(String name) {
		CalculatorModel calculator = new CalculatorModel(UUID.randomUUID().toString());
		calculator.name = name;
		return calculator;
	}

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static Comparator<CalculatorModel> getComparator(final int type) {
		return new Comparator<CalculatorModel>() {
			@Override
			public int compare(CalculatorModel first, CalculatorModel second) {
				return JsonUtils.compareForList(type, first.getName(), first.getCreatedDate(), second.getName(),
						second.getCreatedDate());
			}
		};
	}

	/** Natural order: newest first, like the calculator list. */
	@Override
	public int compareTo(CalculatorModel other) {
		return getComparator(3).compare(this, other);
	}

	public JSONObject toJSON() throws JSONException {
		JSONArray groups = new JSONArray();
		for (ItemCalculatorGroup group : itemCalculatorGroups) {
			groups.put(group.toJSON());
		}
		return new JSONObject().put("identifier", identifier).put("name", name)
				.put("createdDate", createdDate.getTime()).put("modifiedDate", modifiedDate.getTime())
				.put("groups", groups);
	}

	public static CalculatorModel fromJSON(JSONObject json) {
		CalculatorModel calculator = new CalculatorModel(json.optString("identifier", UUID.randomUUID().toString()));
		calculator.name = json.optString("name");
		calculator.createdDate = new Date(json.optLong("createdDate"));
		calculator.modifiedDate = new Date(json.optLong("modifiedDate"));
		JSONArray groups = json.optJSONArray("groups");
		if (groups != null) {
			for (int i = 0; i < groups.length(); i++) {
				calculator.itemCalculatorGroups.add(ItemCalculatorGroup.fromJSON(groups.optJSONObject(i)));
			}
		}
		return calculator;
	}

	/**
	 * Appends a group.
	 *
	 * @return the position of the group in the calculator
	 */
	public int addCalculatorGroup(ItemCalculatorGroup group) {
		itemCalculatorGroups.add(group);
		return itemCalculatorGroups.size() - 1;
	}

	public List<ItemCalculatorGroup> getItemCalculatorGroups() {
		return itemCalculatorGroups;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/** Marking the calculator modified stamps the modification date. */
	public void setModified(boolean modified) {
		if (modified) {
			modifiedDate = new Date();
		}
	}
}
