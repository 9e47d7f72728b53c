package com.bosch.measuringmaster.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.ui.gesturehandling.IThermoPlanHandler;
import com.bosch.measuringmaster.utils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A thermo measuring of a project: a picture with measurement points (cross hairs) that take the
 * temperatures of the thermal detector, highlighter strokes and notes.
 */
public class ThermoModel extends BasePictureModel implements Comparable<ThermoModel>, IThermoPlanHandler {

	private String projectIdentifier;
	private float screenScale;
	private float draftScreenScale;
	private final List<CrossHairModel> crossHairs = new ArrayList<>();

	public ThermoModel(String identifier) {
		super(identifier);
	}

	/**
	 * @param name name of the new thermo measuring
	 * @return a new thermo measuring without picture and with a new identifier
	 */
	public static ThermoModel newInstance(String name) {
		ThermoModel thermo = new ThermoModel(UUID.randomUUID().toString());
		thermo.name = name;
		return thermo;
	}

	/** Natural order: newest first, like the thermo list. */
	@Override
	public int compareTo(ThermoModel other) {
		return getComparator(3).compare(this, other);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("projectIdentifier", projectIdentifier);
		json.put("screenScale", (double) screenScale);
		json.put("draftScreenScale", (double) draftScreenScale);
		JSONArray crossHairArray = new JSONArray();
		for (CrossHairModel crossHair : crossHairs) {
			crossHairArray.put(crossHair.toJSON());
		}
		json.put("crossHairs", crossHairArray);
		putPictureJSON(json);
		return json;
	}

	public static ThermoModel fromJSON(JSONObject json) {
		ThermoModel thermo = new ThermoModel(json.optString("identifier", UUID.randomUUID().toString()));
		thermo.projectIdentifier = optString(json, "projectIdentifier");
		thermo.screenScale = (float) json.optDouble("screenScale", 0);
		thermo.draftScreenScale = (float) json.optDouble("draftScreenScale", 0);
		thermo.readPictureJSON(json);
		JSONArray crossHairArray = json.optJSONArray("crossHairs");
		if (crossHairArray != null) {
			for (int i = 0; i < crossHairArray.length(); i++) {
				thermo.crossHairs.add(CrossHairModel.fromJSON(crossHairArray.optJSONObject(i), thermo.undoManager));
			}
		}
		return thermo;
	}

	public void setProjectIdentifier(String projectIdentifier) {
		this.projectIdentifier = projectIdentifier;
	}

	/**
	 * @return the picture scaled down for the thermo list, or null while there is no picture
	 */
	public Bitmap createThermoThumbImage(Context context) {
		if (thumbImage == null && getPathToPicture() != null) {
			thumbImage = BitmapUtils.decodeFile(getPathToPicture(), THUMB_SIZE, THUMB_SIZE);
		}
		return thumbImage;
	}

	/**
	 * Decodes the picture to the size of the screen.
	 */
	@Override
	public void displayDraftImage(String path, ImageView draftView) {
		DisplayMetrics metrics = draftView.getResources().getDisplayMetrics();
		draftView.setImageBitmap(BitmapUtils.decodeFile(path, metrics.widthPixels, metrics.heightPixels));
	}

	/**
	 * @return how many model units one pixel of the draw view is, 0 while none was set
	 */
	public float getScreenScale() {
		return screenScale;
	}

	public void setScreenScale(float screenScale) {
		this.screenScale = screenScale;
	}

	public float getDraftScreenScale() {
		return draftScreenScale;
	}

	public void setDraftScreenScale(float draftScreenScale) {
		this.draftScreenScale = draftScreenScale;
	}

	/**
	 * Clears the state of the editing session: the popup scroll and the highlighter selection.
	 */
	public void resetFlags() {
		setPopUpOpen(false);
		for (HighlighterModel highlighter : highlighters) {
			highlighter.setSelected(false);
		}
	}

	// Cross hairs
	// ***********

	public List<CrossHairModel> getAllCrossHairs() {
		return crossHairs;
	}

	public CrossHairModel getCrossHairById(String identifier) {
		for (CrossHairModel crossHair : crossHairs) {
			if (crossHair.getIdentifier().equals(identifier)) {
				return crossHair;
			}
		}
		return null;
	}

	@Override
	public CrossHairModel createCrossHairAtPosition(CGPoint position, CrossHairType crossHairType) {
		return new CrossHairModel(UUID.randomUUID().toString(), position,
				crossHairType != null ? crossHairType : CrossHairType.None, undoManager);
	}

	/**
	 * Adds a new cross hair (undo removes it again); for a cross hair already on the picture, e.g.
	 * after a measurement was assigned to it, only marks the thermo measuring modified.
	 */
	@Override
	public void addCrossHair(final CrossHairModel crossHair) {
		setModified(true);
		if (crossHairs.contains(crossHair)) {
			return;
		}
		crossHairs.add(crossHair);
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				removeCrossHair(crossHair);
			}
		});
	}

	/**
	 * Removes the cross hair; undo adds it again.
	 */
	public void removeCrossHair(final CrossHairModel crossHair) {
		if (crossHairs.remove(crossHair)) {
			setModified(true);
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					addCrossHair(crossHair);
				}
			});
		}
	}

	/**
	 * @return the cross hair nearest to the position within the tolerance, or null
	 */
	@Override
	public CrossHairModel hitTest(CGPoint position, float tolerance) {
		CrossHairModel hit = null;
		float nearest = tolerance;
		for (CrossHairModel crossHair : crossHairs) {
			float dx = crossHair.getPosition().x - position.x;
			float dy = crossHair.getPosition().y - position.y;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			if (distance <= nearest) {
				nearest = distance;
				hit = crossHair;
			}
		}
		return hit;
	}

	/**
	 * @return the drawable of a selected cross hair: green once it has a measurement, blue while it
	 * is free
	 */
	public int returnCrossHairActive(ThermoMeasurement measurement) {
		return measurement != null ? R.drawable.icon_crossline_green_active : R.drawable.icon_crossline_blue_active;
	}

	/**
	 * @return the drawable of a cross hair that is not selected: green once it has a measurement;
	 * a free one is blue on screen and grey in an export
	 */
	public int returnCrossHairNormal(ThermoMeasurement measurement, DisplayMode displayMode) {
		if (measurement != null) {
			return R.drawable.icon_crossline_green_normal;
		}
		return displayMode == DisplayMode.Export ? R.drawable.icon_crossline_grey_normal : R.drawable.icon_crossline_blue_normal;
	}

	// Highlighters
	// ************

	/**
	 * Adds the highlighter; undo removes it again.
	 */
	@Override
	public void addHighlighter(final HighlighterModel highlighter) {
		highlighters.add(highlighter);
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				removeHighlighter(highlighter);
			}
		});
	}

	/**
	 * Removes the highlighter; undo adds it again.
	 */
	public void removeHighlighter(final HighlighterModel highlighter) {
		if (highlighters.remove(highlighter)) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					addHighlighter(highlighter);
				}
			});
		}
	}

	/**
	 * @return the highlighter point nearest to the position within the snap range, leaving out
	 * exclude, or null
	 */
	@Override
	public PointModel findNearestPoint(CGPoint position, float snapRange, PointModel exclude) {
		PointModel nearest = null;
		float nearestDistance = snapRange;
		for (HighlighterModel highlighter : highlighters) {
			for (PointModel point : highlighter.getHighlighterPoints()) {
				float distance = point.distanceToPosition(position);
				if (point != exclude && distance <= nearestDistance) {
					nearestDistance = distance;
					nearest = point;
				}
			}
		}
		return nearest;
	}

	/**
	 * A thermo measuring is not a picture of the thermal camera, so strokes are not limited to a
	 * shape.
	 */
	@Override
	public boolean isThermalPicture() {
		return false;
	}

	/**
	 * A thermo measuring has no wall corners to calculate again.
	 */
	@Override
	public void invalidateAllWallCorners() {
	}

	// Notes
	// *****

	/**
	 * Adds the note; undo removes it again.
	 */
	@Override
	public void addNote(final NoteModel note) {
		notes.add(note);
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				removeNote(note);
			}
		});
	}

	/**
	 * Makes the text box added by {@link #addEmptyTextNote(NoteModel)} an undo step of its own.
	 */
	public void saveEmptyNote(final NoteModel note) {
		if (!notes.contains(note)) {
			notes.add(note);
		}
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				removeNote(note);
			}
		});
	}

	/**
	 * Removes the note; undo adds it again.
	 */
	public void removeNote(final NoteModel note) {
		if (notes.remove(note)) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					addNote(note);
				}
			});
		}
	}
}
