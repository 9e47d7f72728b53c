package com.bosch.measuringmaster.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanHighlighterHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IThermoPlanHandler;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A thermo measuring of a project: a picture with measurement points (cross hairs) that take the
 * temperatures of the thermal detector, highlighter strokes and notes.
 */
public class ThermoModel extends BasePictureModel implements Comparable<ThermoModel>, IThermoPlanHandler, IPlanHandler,
		IPlanHighlighterHandler {

	/** Edge length of the thumbnail shown in the thermo list. */
	private static final int THUMB_SIZE = 200;

	private final String identifier;
	private String name = "";
	private String projectIdentifier;
	private Date createdDate = new Date();
	private Date modifiedDate = new Date();
	private String pathToPicture;
	private File imagesFolder;
	private Bitmap thumbImage;
	private final CGPoint contentOffset = new CGPoint();
	private float zoomScale = 1.0f;
	private float screenScale;
	private float screenScaleOld;
	private float draftScreenScale;
	private int rotationAngle;
	private int createRotationAngle;
	private boolean taborientationCheck;
	private boolean popUpOpen;
	private final List<CrossHairModel> crossHairs = new ArrayList<>();
	private final List<HighlighterModel> highlighters = new ArrayList<>();
	private final List<HighlighterModel> insertHighlighters = new ArrayList<>();
	private final List<NoteModel> notes = new ArrayList<>();
	private final UndoManager undoManager = new UndoManager();
	private final UndoManager noteUndoManager = new UndoManager();

	public ThermoModel(String identifier) {
		this.identifier = identifier;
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

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static Comparator<ThermoModel> getComparator(final int type) {
		return new Comparator<ThermoModel>() {
			@Override
			public int compare(ThermoModel first, ThermoModel second) {
				switch (type) {
					case 0:
						return first.getName().compareToIgnoreCase(second.getName());
					case 1:
						return second.getName().compareToIgnoreCase(first.getName());
					case 2:
						return first.getCreatedDate().compareTo(second.getCreatedDate());
					default:
						return second.getCreatedDate().compareTo(first.getCreatedDate());
				}
			}
		};
	}

	/** Natural order: newest first, like the thermo list. */
	@Override
	public int compareTo(ThermoModel other) {
		return getComparator(3).compare(this, other);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("name", name);
		json.put("projectIdentifier", projectIdentifier);
		json.put("createdDate", createdDate.getTime());
		json.put("modifiedDate", modifiedDate.getTime());
		json.put("pathToPicture", pathToPicture);
		json.put("imagesFolder", imagesFolder != null ? imagesFolder.getAbsolutePath() : null);
		json.put("contentOffsetX", (double) contentOffset.x);
		json.put("contentOffsetY", (double) contentOffset.y);
		json.put("zoomScale", (double) zoomScale);
		json.put("screenScale", (double) screenScale);
		json.put("screenScaleOld", (double) screenScaleOld);
		json.put("draftScreenScale", (double) draftScreenScale);
		json.put("rotationAngle", rotationAngle);
		json.put("createRotationAngle", createRotationAngle);
		json.put("taborientationCheck", taborientationCheck);
		JSONArray crossHairArray = new JSONArray();
		for (CrossHairModel crossHair : crossHairs) {
			crossHairArray.put(crossHair.toJSON());
		}
		json.put("crossHairs", crossHairArray);
		JSONArray highlighterArray = new JSONArray();
		for (HighlighterModel highlighter : highlighters) {
			highlighterArray.put(highlighter.toJSON());
		}
		json.put("highlighters", highlighterArray);
		JSONArray noteArray = new JSONArray();
		for (NoteModel note : notes) {
			noteArray.put(note.toJSON());
		}
		json.put("notes", noteArray);
		putPictureJSON(json);
		return json;
	}

	public static ThermoModel fromJSON(JSONObject json) {
		ThermoModel thermo = new ThermoModel(json.optString("identifier", UUID.randomUUID().toString()));
		thermo.name = json.optString("name");
		thermo.projectIdentifier = json.isNull("projectIdentifier") ? null : json.optString("projectIdentifier");
		thermo.createdDate = new Date(json.optLong("createdDate"));
		thermo.modifiedDate = new Date(json.optLong("modifiedDate"));
		thermo.pathToPicture = json.isNull("pathToPicture") ? null : json.optString("pathToPicture");
		thermo.imagesFolder = json.isNull("imagesFolder") ? null : new File(json.optString("imagesFolder"));
		thermo.contentOffset.set((float) json.optDouble("contentOffsetX", 0), (float) json.optDouble("contentOffsetY", 0));
		thermo.zoomScale = (float) json.optDouble("zoomScale", 1);
		thermo.screenScale = (float) json.optDouble("screenScale", 0);
		thermo.screenScaleOld = (float) json.optDouble("screenScaleOld", 0);
		thermo.draftScreenScale = (float) json.optDouble("draftScreenScale", 0);
		thermo.rotationAngle = json.optInt("rotationAngle");
		thermo.createRotationAngle = json.optInt("createRotationAngle");
		thermo.taborientationCheck = json.optBoolean("taborientationCheck");
		thermo.readPictureJSON(json);
		JSONArray crossHairArray = json.optJSONArray("crossHairs");
		if (crossHairArray != null) {
			for (int i = 0; i < crossHairArray.length(); i++) {
				thermo.crossHairs.add(CrossHairModel.fromJSON(crossHairArray.optJSONObject(i), thermo.undoManager));
			}
		}
		JSONArray highlighterArray = json.optJSONArray("highlighters");
		if (highlighterArray != null) {
			for (int i = 0; i < highlighterArray.length(); i++) {
				HighlighterModel highlighter = HighlighterModel.fromJSON(highlighterArray.optJSONObject(i), thermo.undoManager);
				// a stroke without points is not kept
				if (highlighter != null) {
					thermo.highlighters.add(highlighter);
				}
			}
		}
		JSONArray noteArray = json.optJSONArray("notes");
		if (noteArray != null) {
			for (int i = 0; i < noteArray.length(); i++) {
				NoteModel note = NoteModel.fromJSON(noteArray.optJSONObject(i));
				note.setUndoManager(thermo.undoManager);
				thermo.notes.add(note);
			}
		}
		return thermo;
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

	public void setProjectIdentifier(String projectIdentifier) {
		this.projectIdentifier = projectIdentifier;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Marking the thermo measuring modified makes now its last change.
	 */
	public void setModified(boolean modified) {
		if (modified) {
			modifiedDate = new Date();
		}
	}

	@Override
	public String getPathToPicture() {
		return pathToPicture;
	}

	public void setPathToPicture(String pathToPicture) {
		this.pathToPicture = pathToPicture;
	}

	public File getImagesFolder() {
		return imagesFolder;
	}

	public void setImagesFolder(File imagesFolder) {
		this.imagesFolder = imagesFolder;
	}

	/**
	 * @param thumbImage the cached thumbnail; null makes the next list view draw it again
	 */
	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}

	/**
	 * @return the picture scaled down for the thermo list, or null while there is no picture
	 */
	public Bitmap createThermoThumbImage(Context context) {
		if (thumbImage == null && pathToPicture != null) {
			thumbImage = BitmapUtils.decodeFile(pathToPicture, THUMB_SIZE, THUMB_SIZE);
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
	 * Deletes the picture file, e.g. before a new picture replaces it.
	 */
	public void deleteDraftImageFile() {
		if (pathToPicture != null) {
			new File(pathToPicture).delete();
		}
		thumbImage = null;
	}

	@Override
	public CGPoint getContentOffset() {
		return contentOffset;
	}

	@Override
	public float getZoomScale() {
		return zoomScale;
	}

	@Override
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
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

	/**
	 * @return the zoom to return to when a popup that scrolled the view closes
	 */
	public float getScreenScaleOld() {
		return screenScaleOld;
	}

	public void setScreenScaleOld(float screenScaleOld) {
		this.screenScaleOld = screenScaleOld;
	}

	public float getDraftScreenScale() {
		return draftScreenScale;
	}

	public void setDraftScreenScale(float draftScreenScale) {
		this.draftScreenScale = draftScreenScale;
	}

	/**
	 * @param rotationAngle the display rotation (0 to 3) the picture was sketched in
	 */
	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	/**
	 * @return the display rotation (0 to 3) at the time the picture was imported
	 */
	public int getCreateRotationAngle() {
		return createRotationAngle;
	}

	public void setCreateRotationAngle(int createRotationAngle) {
		this.createRotationAngle = createRotationAngle;
	}

	/**
	 * @return whether the picture was imported on a tablet whose natural orientation is landscape
	 */
	public boolean isTaborientationCheck() {
		return taborientationCheck;
	}

	public void setTaborientationCheck(boolean taborientationCheck) {
		this.taborientationCheck = taborientationCheck;
	}

	/**
	 * @return whether a popup scrolled the view, which returns when the popup closes
	 */
	public boolean isPopUpOpen() {
		return popUpOpen;
	}

	public void setPopUpOpen(boolean popUpOpen) {
		this.popUpOpen = popUpOpen;
	}

	/**
	 * Clears the state of the editing session: the popup scroll and the highlighter selection.
	 */
	public void resetFlags() {
		popUpOpen = false;
		for (HighlighterModel highlighter : highlighters) {
			highlighter.setSelected(false);
		}
	}

	@Override
	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * @return the undo manager of the text typed into the open note popover
	 */
	public UndoManager getNoteUndoManager() {
		return noteUndoManager;
	}

	/**
	 * Empties the undo history of the drawing.
	 */
	public void clearUndoStack() {
		undoManager.removeAllActions();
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

	public List<HighlighterModel> getAllHighlighters() {
		return highlighters;
	}

	public HighlighterModel getHighlighterById(String identifier) {
		for (HighlighterModel highlighter : highlighters) {
			if (highlighter.getIdentifier().equals(identifier)) {
				return highlighter;
			}
		}
		return null;
	}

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

	@Override
	public HighlighterModel hitHighlightersTest(CGPoint position, float tolerance) {
		for (int i = highlighters.size() - 1; i >= 0; i--) {
			if (highlighters.get(i).hitTest(position, tolerance)) {
				return highlighters.get(i);
			}
		}
		return null;
	}

	@Override
	public PointModel createPointWithPosition(CGPoint position) {
		return new PointModel(position, undoManager);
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
	 * @return the highlighters being drawn, not yet added
	 */
	@Override
	public List<HighlighterModel> getInsertHighlighters() {
		return insertHighlighters;
	}

	@Override
	public void setInsertHighlighters(HighlighterModel... insertHighlighterModels) {
		insertHighlighters.clear();
		insertHighlighters.addAll(Arrays.asList(insertHighlighterModels));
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

	public List<NoteModel> getAllNotes() {
		return notes;
	}

	public NoteModel getNoteById(String identifier) {
		for (NoteModel note : notes) {
			if (note.getIdentifier().equals(identifier)) {
				return note;
			}
		}
		return null;
	}

	@Override
	public boolean isQuickSketch() {
		return false;
	}

	@Override
	public NoteModel hitNoteTest(CGPoint point, float maxDistance) {
		for (int i = notes.size() - 1; i >= 0; i--) {
			CGPoint position = notes.get(i).getPosition();
			float dx = position.x - point.x;
			float dy = position.y - point.y;
			if (Math.sqrt(dx * dx + dy * dy) <= maxDistance) {
				return notes.get(i);
			}
		}
		return null;
	}

	@Override
	public NoteModel createNoteAtPosition(String name, CGPoint position, NoteType noteType) {
		NoteModel note = new NoteModel(name, position, noteType, identifier);
		note.setUndoManager(undoManager);
		return note;
	}

	@Override
	public NoteModel createTextBoxAtPosition(String name, CGPoint position, NoteType noteType) {
		return createNoteAtPosition(name, position, noteType);
	}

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
	 * Adds a text box that is still empty, without an undo step: it becomes one when its text is
	 * saved ({@link #saveEmptyNote(NoteModel)}) and is dropped otherwise
	 * ({@link #removeTextNote(NoteModel)}).
	 */
	@Override
	public void addEmptyTextNote(NoteModel note) {
		notes.add(note);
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

	/**
	 * Drops a text box whose text was never saved, without an undo step.
	 */
	public void removeTextNote(NoteModel note) {
		notes.remove(note);
	}

	@Override
	public CGPoint positionFromNote(NoteModel note) {
		return note.getPosition();
	}

	@Override
	public void setPosition(CGPoint position, NoteModel note) {
		note.moveWithUndoGrouping(position.x, position.y);
	}
}
