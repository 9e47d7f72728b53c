/*
 * Keeps one project's customer and address fields, its feature checkboxes, the identifier lists of
 * its parts and the part models loaded into memory. toJSON and fromJSON write and read the fields,
 * checkboxes, identifier lists and the lastImported map, with dates as epoch milliseconds; the
 * loaded model lists and the modified and deleted flags are not written. Identifier lists and
 * model lists are separate state: addPictureModel and addThermoModel update both, while the other
 * lists are filled through their getters. Lookups by id and most has* checks look only at loaded
 * models, so they can miss parts whose identifiers are listed but not loaded.
 */
package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A project: the customer's data, the features chosen for it and the identifiers of its parts.
 */
public class ProjectModel {

	/**
	 * Set only by the constructors; fromJSON keeps the stored identifier and draws a random UUID
	 * only when the key is missing.
	 */
	private String identifier;
	/**
	 * Text fields start as empty strings, so toJSON writes an empty value instead of leaving the
	 * key out.
	 */
	private String name = "";
	private String customerName = "";
	private String street = "";
	private String streetNo = "";
	private String zipCode = "";
	private String city = "";
	private String country = "";
	private String phone = "";
	private String email = "";
	/**
	 * May be null; toJSON then puts null, which org.json treats as removing the key, and fromJSON
	 * turns a missing key back into null.
	 */
	private String pathToPicture;
	private int userRole;
	/**
	 * A new project is stamped with the time it was built; fromJSON replaces both dates with the
	 * stored milliseconds.
	 */
	private Date createdDate = new Date();
	private Date modifiedDate = new Date();
	/**
	 * Neither flag is written by toJSON, so a project read back by fromJSON always has both false.
	 */
	private boolean modified;
	private boolean deleted;

	private boolean checkboxDetailedPlan;
	private boolean checkboxAreaCalulator;
	private boolean checkboxQuickSketch;
	private boolean checkboxWall;
	private boolean checkboxPicture;
	private boolean checkboxThermoMeasuring;
	private boolean checkboxThermalImages;

	private final List<String> planIdentifiers = new ArrayList<>();
	private final List<String> planCount = new ArrayList<>();
	private final List<String> wallIdentifiers = new ArrayList<>();
	private final List<String> pictureIdentifiers = new ArrayList<>();
	private final List<String> thermalIdentifiers = new ArrayList<>();
	private final List<String> thermoIdentifiers = new ArrayList<>();
	private final List<String> calculatorIdentifiers = new ArrayList<>();
	private final List<String> noteIdentifiers = new ArrayList<>();
	private final List<String> todoIdentifiers = new ArrayList<>();
	/**
	 * Not final because setLastImported replaces the whole map; each entry is written as a key
	 * with epoch milliseconds.
	 */
	private HashMap<String, Date> lastImported = new HashMap<>();

	/**
	 * None of these lists is serialized, so after fromJSON they are empty until loaded models are
	 * added through the getters or the add methods.
	 */
	private final List<PlanModel> plans = new ArrayList<>();
	private final List<WallModel> walls = new ArrayList<>();
	private final List<PictureModel> pictures = new ArrayList<>();
	private final List<ThermoModel> thermoList = new ArrayList<>();
	private final List<NoteModel> note = new ArrayList<>();
	private final List<NoteModel> todo = new ArrayList<>();
	private final List<CalculatorModel> calculator = new ArrayList<>();

	public ProjectModel() {
		// Each new project gets a fresh random UUID string as its identifier.
		this(UUID.randomUUID().toString());
	}

	public ProjectModel(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static Comparator<ProjectModel> getComparator(final int type) {
		return new Comparator<ProjectModel>() {
			@Override
			public int compare(ProjectModel first, ProjectModel second) {
				// The comparator only captures type; name and creation date of both projects go to
				// JsonUtils.compareForList, which decides the order.
				return JsonUtils.compareForList(type, first.getName(), first.getCreatedDate(), second.getName(),
						second.getCreatedDate());
			}
		};
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("name", name);
		json.put("customerName", customerName);
		json.put("street", street);
		json.put("streetNo", streetNo);
		json.put("zipCode", zipCode);
		json.put("city", city);
		json.put("country", country);
		json.put("phone", phone);
		json.put("email", email);
		json.put("pathToPicture", pathToPicture);
		json.put("userRole", userRole);
		// Dates are written as epoch milliseconds, the form fromJSON reads back with optLong.
		json.put("createdDate", createdDate.getTime());
		json.put("modifiedDate", modifiedDate.getTime());
		json.put("checkboxDetailedPlan", checkboxDetailedPlan);
		json.put("checkboxAreaCalulator", checkboxAreaCalulator);
		json.put("checkboxQuickSketch", checkboxQuickSketch);
		json.put("checkboxWall", checkboxWall);
		json.put("checkboxPicture", checkboxPicture);
		json.put("checkboxThermoMeasuring", checkboxThermoMeasuring);
		json.put("checkboxThermalImages", checkboxThermalImages);
		// Each identifier list is written as a JSON array in its current order, so list order
		// survives a round trip.
		json.put("planIdentifiers", new JSONArray(planIdentifiers));
		json.put("planCount", new JSONArray(planCount));
		json.put("wallIdentifiers", new JSONArray(wallIdentifiers));
		json.put("pictureIdentifiers", new JSONArray(pictureIdentifiers));
		json.put("thermalIdentifiers", new JSONArray(thermalIdentifiers));
		json.put("thermoIdentifiers", new JSONArray(thermoIdentifiers));
		json.put("calculatorIdentifiers", new JSONArray(calculatorIdentifiers));
		json.put("noteIdentifiers", new JSONArray(noteIdentifiers));
		json.put("todoIdentifiers", new JSONArray(todoIdentifiers));
		// The map is written as a nested object of key to milliseconds; JSON object keys carry no
		// order, so HashMap iteration order does not matter here.
		JSONObject imported = new JSONObject();
		for (String key : lastImported.keySet()) {
			imported.put(key, lastImported.get(key).getTime());
		}
		json.put("lastImported", imported);
		return json;
	}

	public static ProjectModel fromJSON(JSONObject json) {
		// A missing identifier gets a fresh UUID, so reading the same keyless JSON twice yields
		// two projects with different identities.
		ProjectModel project = new ProjectModel(json.optString("identifier", UUID.randomUUID().toString()));
		// optString without a default returns an empty string for a missing key, matching the
		// field defaults of a new project.
		project.name = json.optString("name");
		project.customerName = json.optString("customerName");
		project.street = json.optString("street");
		project.streetNo = json.optString("streetNo");
		project.zipCode = json.optString("zipCode");
		project.city = json.optString("city");
		project.country = json.optString("country");
		project.phone = json.optString("phone");
		project.email = json.optString("email");
		// isNull is true for a missing key and for JSON null, so both give back null instead of a
		// string value.
		project.pathToPicture = json.isNull("pathToPicture") ? null : json.optString("pathToPicture");
		// Missing numbers and checkboxes fall back to 0 and false through optInt and optBoolean.
		project.userRole = json.optInt("userRole");
		// A missing date becomes new Date(0), the epoch, not the current time as in a newly built
		// project.
		project.createdDate = new Date(json.optLong("createdDate"));
		project.modifiedDate = new Date(json.optLong("modifiedDate"));
		project.checkboxDetailedPlan = json.optBoolean("checkboxDetailedPlan");
		project.checkboxAreaCalulator = json.optBoolean("checkboxAreaCalulator");
		project.checkboxQuickSketch = json.optBoolean("checkboxQuickSketch");
		project.checkboxWall = json.optBoolean("checkboxWall");
		project.checkboxPicture = json.optBoolean("checkboxPicture");
		project.checkboxThermoMeasuring = json.optBoolean("checkboxThermoMeasuring");
		project.checkboxThermalImages = json.optBoolean("checkboxThermalImages");
		// The identifier lists are final, so they are filled through JsonUtils.readList rather
		// than replaced.
		JsonUtils.readList(json, "planIdentifiers", project.planIdentifiers);
		JsonUtils.readList(json, "planCount", project.planCount);
		JsonUtils.readList(json, "wallIdentifiers", project.wallIdentifiers);
		JsonUtils.readList(json, "pictureIdentifiers", project.pictureIdentifiers);
		JsonUtils.readList(json, "thermalIdentifiers", project.thermalIdentifiers);
		JsonUtils.readList(json, "thermoIdentifiers", project.thermoIdentifiers);
		JsonUtils.readList(json, "calculatorIdentifiers", project.calculatorIdentifiers);
		JsonUtils.readList(json, "noteIdentifiers", project.noteIdentifiers);
		JsonUtils.readList(json, "todoIdentifiers", project.todoIdentifiers);
		// optJSONObject gives null when the key is missing or not an object; the map then stays
		// empty.
		JSONObject imported = json.optJSONObject("lastImported");
		if (imported != null) {
			for (java.util.Iterator<String> keys = imported.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// A key whose value is not a number reads as 0 and so becomes the epoch date.
				project.lastImported.put(key, new Date(imported.optLong(key)));
			}
		}
		return project;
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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPathToPicture() {
		return pathToPicture;
	}

	public void setPathToPicture(String pathToPicture) {
		this.pathToPicture = pathToPicture;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		// Only setting the flag stamps modifiedDate with the current time; clearing it, for
		// example after saving, keeps the last stamp. This is the only way modifiedDate changes
		// outside fromJSON.
		if (modified) {
			modifiedDate = new Date();
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public HashMap<String, Date> getLastImported() {
		// Returns the live map, so changes made by a caller show up in the next toJSON.
		return lastImported;
	}

	public void setLastImported(HashMap<String, Date> lastImported) {
		this.lastImported = lastImported;
	}

	public boolean isCheckboxDetailedPlan() {
		return checkboxDetailedPlan;
	}

	public void setCheckboxDetailedPlan(boolean checked) {
		checkboxDetailedPlan = checked;
	}

	public boolean isCheckboxAreaCalulator() {
		return checkboxAreaCalulator;
	}

	public void setCheckboxAreaCalulator(boolean checked) {
		checkboxAreaCalulator = checked;
	}

	public boolean isCheckboxQuickSketch() {
		return checkboxQuickSketch;
	}

	public void setCheckboxQuickSketch(boolean checked) {
		checkboxQuickSketch = checked;
	}

	public boolean isCheckboxWall() {
		return checkboxWall;
	}

	public void setCheckboxWall(boolean checked) {
		checkboxWall = checked;
	}

	public boolean isCheckboxPicture() {
		return checkboxPicture;
	}

	public void setCheckboxPicture(boolean checked) {
		checkboxPicture = checked;
	}

	public boolean isCheckboxThermoMeasuring() {
		return checkboxThermoMeasuring;
	}

	public void setCheckboxThermoMeasuring(boolean checked) {
		checkboxThermoMeasuring = checked;
	}

	public boolean isCheckboxThermalImages() {
		return checkboxThermalImages;
	}

	public void setCheckboxThermalImages(boolean checked) {
		checkboxThermalImages = checked;
	}

	/** @return identifiers of all plans, drawings and plan images */
	public List<String> getPlanIdentifiers() {
		return planIdentifiers;
	}

	/** @return identifiers of the plans that are images */
	public List<String> getPlanCount() {
		return planCount;
	}

	public List<String> getWallIdentifiers() {
		return wallIdentifiers;
	}

	/** @return identifiers of all pictures, thermal images included */
	public List<String> getPictureIdentifiers() {
		return pictureIdentifiers;
	}

	public List<String> getThermalIdentifiers() {
		return thermalIdentifiers;
	}

	public List<String> getThermoIdentifiers() {
		return thermoIdentifiers;
	}

	public List<String> getCalculatorIdentifiers() {
		return calculatorIdentifiers;
	}

	public List<String> getNoteIdentifiers() {
		return noteIdentifiers;
	}

	public List<String> getTodoIdentifiers() {
		return todoIdentifiers;
	}

	/** @return the plans loaded by the project manager */
	public List<PlanModel> getPlans() {
		return plans;
	}

	public PlanModel getPlanById(String planId) {
		// Linear search over the loaded plans only: returns null when the plan is not loaded, even
		// if its identifier is in planIdentifiers, and the first match if an identifier appears
		// twice.
		for (PlanModel plan : plans) {
			if (plan.getIdentifier().equals(planId)) {
				return plan;
			}
		}
		return null;
	}

	/** @return the walls loaded by the project manager */
	public List<WallModel> getWalls() {
		return walls;
	}

	public WallModel getWallById(String wallId) {
		// Same search as getPlanById over loaded walls; a null wallId matches nothing and gives
		// null.
		for (WallModel wall : walls) {
			if (wall.getIdentifier().equals(wallId)) {
				return wall;
			}
		}
		return null;
	}

	/** @return the pictures loaded by the project manager, thermal images included */
	public List<PictureModel> getPictures() {
		return pictures;
	}

	public PictureModel getPictureModelById(String pictureId) {
		for (PictureModel picture : pictures) {
			if (picture.getIdentifier().equals(pictureId)) {
				return picture;
			}
		}
		return null;
	}

	/** Adds a new picture (or thermal image) to the project. */
	public void addPictureModel(PictureModel picture) {
		// Three lists change together: the loaded pictures, the identifiers of all pictures and,
		// for a thermal picture, the thermal identifiers. Nothing checks for duplicates, so adding
		// the same picture twice lists it twice in each.
		pictures.add(picture);
		pictureIdentifiers.add(picture.getIdentifier());
		if (picture.isThermalPicture()) {
			thermalIdentifiers.add(picture.getIdentifier());
		}
	}

	/** @return the thermo measurings loaded by the project manager */
	public List<ThermoModel> getThermoList() {
		return thermoList;
	}

	public ThermoModel getThermoById(String thermoId) {
		for (ThermoModel thermo : thermoList) {
			if (thermo.getIdentifier().equals(thermoId)) {
				return thermo;
			}
		}
		return null;
	}

	/** Adds a new thermo measuring to the project. */
	public void addThermoModel(ThermoModel thermo) {
		// Keeps the loaded list and the identifier list in step; as with pictures, there is no
		// duplicate check.
		thermoList.add(thermo);
		thermoIdentifiers.add(thermo.getIdentifier());
	}

	/** @return the notes of the project itself, loaded by the project manager */
	public List<NoteModel> getNote() {
		return note;
	}

	public NoteModel getNoteById(String noteId) {
		return NoteModel.findById(note, noteId);
	}

	/** @return the to-do lists of the project itself, loaded by the project manager */
	public List<NoteModel> getTodo() {
		return todo;
	}

	public NoteModel getTodoById(String todoId) {
		return NoteModel.findById(todo, todoId);
	}

	/** @return the area calculators loaded by the project manager */
	public List<CalculatorModel> getCalculator() {
		return calculator;
	}

	public CalculatorModel getCalculatorById(String calculatorId) {
		// Same linear search as the other lookups, over loaded calculators only.
		for (CalculatorModel model : calculator) {
			if (model.getIdentifier().equals(calculatorId)) {
				return model;
			}
		}
		return null;
	}

	/** The has* methods but hasThermalList tell whether parts of that kind are loaded. */
	public boolean hasPlans() {
		return !plans.isEmpty();
	}

	public boolean hasWalls() {
		return !walls.isEmpty();
	}

	public boolean hasPictures() {
		return !pictures.isEmpty();
	}

	/** @return whether a picture that is not a thermal image is loaded */
	public boolean hasPictureList() {
		// Returns at the first non-thermal picture; an empty list, or one holding only thermal
		// pictures, gives false.
		for (PictureModel picture : pictures) {
			if (!picture.isThermalPicture()) {
				return true;
			}
		}
		return false;
	}

	/** @return whether the project has thermal images, loaded or not */
	public boolean hasThermalList() {
		// Unlike the other checks this reads identifiers, so right after fromJSON with a stored
		// thermal identifier it is true while hasPictures is still false.
		return !thermalIdentifiers.isEmpty();
	}

	public boolean hasThermoMeasuring() {
		// Checks loaded thermo measurings, not thermoIdentifiers, so it stays false until they are
		// loaded or added with addThermoModel.
		return !thermoList.isEmpty();
	}

	public boolean hasCalculators() {
		return !calculator.isEmpty();
	}

	public boolean hasNote() {
		return !note.isEmpty();
	}

	public boolean hasTodo() {
		return !todo.isEmpty();
	}
}
