package com.bosch.measuringmaster.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanHighlighterHandler;
import com.bosch.measuringmaster.utils.JsonUtils;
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

/**
 * What pictures and thermo measurings have in common: the photo they are drawn on and how it is
 * placed in the draw view, the zoom of the draw view, highlighter strokes and notes.
 */
public abstract class BasePictureModel implements IPlanHandler, IPlanHighlighterHandler {

	/** Edge length of the thumbnail of the lists. */
	protected static final int THUMB_SIZE = 200;

	private final String identifier;
	protected String name = "";
	protected Date createdDate = new Date();
	protected Date modifiedDate = new Date();
	private String pathToPicture;
	private File imagesFolder;
	protected Bitmap thumbImage;
	private final CGPoint contentOffset = new CGPoint();
	private float zoomScale = 1.0f;
	private float screenScaleOld;
	private int rotationAngle;
	private int createRotationAngle;
	private boolean taborientationCheck;
	private boolean popUpOpen;
	private final CGPoint draftOffset = new CGPoint();
	private float draftScale = 1.0f;
	private float draftVisibility;
	private int draftViewWidth;
	private int draftViewHeight;
	private int capturedImageOrientationAngle = -1;
	private boolean imageOrientationTypeLandscape;
	protected final List<HighlighterModel> highlighters = new ArrayList<>();
	private final List<HighlighterModel> insertHighlighters = new ArrayList<>();
	protected final List<NoteModel> notes = new ArrayList<>();
	protected final UndoManager undoManager = new UndoManager();
	private final UndoManager noteUndoManager = new UndoManager();

	protected BasePictureModel(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static <T extends BasePictureModel> Comparator<T> getComparator(final int type) {
		return new Comparator<T>() {
			@Override
			public int compare(T first, T second) {
				return JsonUtils.compareForList(type, first.getName(), first.getCreatedDate(), second.getName(),
						second.getCreatedDate());
			}
		};
	}

	/**
	 * Shows the picture at the given path in the view.
	 */
	public abstract void displayDraftImage(String path, ImageView draftView);

	/**
	 * Shows the photo of this model in the view.
	 */
	public void displayDraftImage(ImageView draftView) {
		displayDraftImage(getPathToPicture(), draftView);
	}

	/**
	 * Writes the values of this class into the model's JSON.
	 */
	protected void putPictureJSON(JSONObject json) throws JSONException {
		json.put("identifier", identifier);
		json.put("name", name);
		json.put("createdDate", createdDate.getTime());
		json.put("modifiedDate", modifiedDate.getTime());
		json.put("pathToPicture", pathToPicture);
		json.put("imagesFolder", imagesFolder != null ? imagesFolder.getAbsolutePath() : null);
		json.put("contentOffsetX", (double) contentOffset.x);
		json.put("contentOffsetY", (double) contentOffset.y);
		json.put("zoomScale", (double) zoomScale);
		json.put("screenScaleOld", (double) screenScaleOld);
		json.put("rotationAngle", rotationAngle);
		json.put("createRotationAngle", createRotationAngle);
		json.put("taborientationCheck", taborientationCheck);
		json.put("draftOffsetX", (double) draftOffset.x);
		json.put("draftOffsetY", (double) draftOffset.y);
		json.put("draftScale", (double) draftScale);
		json.put("draftVisibility", (double) draftVisibility);
		json.put("draftViewWidth", draftViewWidth);
		json.put("draftViewHeight", draftViewHeight);
		json.put("capturedImageOrientationAngle", capturedImageOrientationAngle);
		json.put("imageOrientationTypeLandscape", imageOrientationTypeLandscape);
		json.put("highlighters", toJSONArray(highlighters));
		json.put("notes", NoteModel.toJSONArray(notes));
	}

	protected static JSONArray toJSONArray(List<? extends PictureShapeModel> shapes) throws JSONException {
		JSONArray array = new JSONArray();
		for (PictureShapeModel shape : shapes) {
			array.put(shape.toJSON());
		}
		return array;
	}

	/**
	 * Reads the values written by {@link #putPictureJSON(JSONObject)}.
	 */
	protected void readPictureJSON(JSONObject json) {
		name = json.optString("name");
		createdDate = new Date(json.optLong("createdDate"));
		modifiedDate = new Date(json.optLong("modifiedDate"));
		pathToPicture = optString(json, "pathToPicture");
		String imagesFolder = optString(json, "imagesFolder");
		this.imagesFolder = imagesFolder != null ? new File(imagesFolder) : null;
		contentOffset.set((float) json.optDouble("contentOffsetX", 0), (float) json.optDouble("contentOffsetY", 0));
		zoomScale = (float) json.optDouble("zoomScale", 1);
		screenScaleOld = (float) json.optDouble("screenScaleOld", 0);
		rotationAngle = json.optInt("rotationAngle");
		createRotationAngle = json.optInt("createRotationAngle");
		taborientationCheck = json.optBoolean("taborientationCheck");
		draftOffset.set((float) json.optDouble("draftOffsetX", 0), (float) json.optDouble("draftOffsetY", 0));
		draftScale = (float) json.optDouble("draftScale", 1);
		draftVisibility = (float) json.optDouble("draftVisibility", 0);
		draftViewWidth = json.optInt("draftViewWidth");
		draftViewHeight = json.optInt("draftViewHeight");
		capturedImageOrientationAngle = json.optInt("capturedImageOrientationAngle", -1);
		imageOrientationTypeLandscape = json.optBoolean("imageOrientationTypeLandscape");
		JSONArray array = json.optJSONArray("highlighters");
		for (int i = 0; array != null && i < array.length(); i++) {
			// a stroke without points is not kept
			addIfRead(highlighters, HighlighterModel.fromJSON(array.optJSONObject(i), undoManager));
		}
		NoteModel.readJSONArray(json.optJSONArray("notes"), undoManager, notes);
	}

	protected static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	protected static <T> void addIfRead(List<T> list, T item) {
		if (item != null) {
			list.add(item);
		}
	}

	// Properties
	// **********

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

	/**
	 * Marking the model modified makes now its last change.
	 */
	public void setModified(boolean modified) {
		if (modified) {
			modifiedDate = new Date();
		}
	}

	/**
	 * @return the path of the photo, null while there is none
	 */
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
	 * @return the zoom to return to when a popup that scrolled the view closes
	 */
	public float getScreenScaleOld() {
		return screenScaleOld;
	}

	public void setScreenScaleOld(float screenScaleOld) {
		this.screenScaleOld = screenScaleOld;
	}

	/**
	 * @param rotationAngle the rotation the photo was sketched with
	 */
	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	/**
	 * @return the display rotation (0 to 3) at the time the photo was imported
	 */
	public int getCreateRotationAngle() {
		return createRotationAngle;
	}

	public void setCreateRotationAngle(int createRotationAngle) {
		this.createRotationAngle = createRotationAngle;
	}

	/**
	 * @return whether the photo was imported on a tablet whose natural orientation is landscape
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
	 * @return where the photo is placed in the draw view, in pixels
	 */
	public CGPoint getDraftOffset() {
		return draftOffset;
	}

	public void setDraftOffset(float x, float y) {
		draftOffset.set(x, y);
	}

	public float getDraftScale() {
		return draftScale;
	}

	public void setDraftScale(float draftScale) {
		this.draftScale = draftScale;
	}

	/**
	 * @return how far the photo is faded out: 0 fully visible, 1 hidden
	 */
	public float getDraftVisibility() {
		return draftVisibility;
	}

	public void setDraftVisibility(float draftVisibility) {
		this.draftVisibility = draftVisibility;
	}

	/**
	 * @return the width in pixels the photo was shown with, 0 while it was not shown yet
	 */
	public int getDraftViewWidth() {
		return draftViewWidth;
	}

	public void setDraftViewWidth(int draftViewWidth) {
		this.draftViewWidth = draftViewWidth;
	}

	public int getDraftViewHeight() {
		return draftViewHeight;
	}

	public void setDraftViewHeight(int draftViewHeight) {
		this.draftViewHeight = draftViewHeight;
	}

	/**
	 * @return the EXIF orientation of the imported photo, -1 while it is unknown
	 */
	public int getCapturedImageOrientationAngle() {
		return capturedImageOrientationAngle;
	}

	public void setCapturedImageOrientationAngle(int capturedImageOrientationAngle) {
		this.capturedImageOrientationAngle = capturedImageOrientationAngle;
	}

	/**
	 * @return whether the imported photo is stored wider than high
	 */
	public boolean isImageOrientationTypeLandscape() {
		return imageOrientationTypeLandscape;
	}

	public void setImageOrientationTypeLandscape(boolean imageOrientationTypeLandscape) {
		this.imageOrientationTypeLandscape = imageOrientationTypeLandscape;
	}

	@Override
	public boolean isQuickSketch() {
		return false;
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

	@Override
	public PointModel createPointWithPosition(CGPoint position) {
		return new PointModel(position, undoManager);
	}

	// Highlighters
	// ************

	public List<HighlighterModel> getAllHighlighters() {
		return highlighters;
	}

	public HighlighterModel getHighlighterById(String identifier) {
		return findById(highlighters, identifier);
	}

	protected static <T extends PictureShapeModel> T findById(List<T> shapes, String identifier) {
		for (T shape : shapes) {
			if (shape.getIdentifier().equals(identifier)) {
				return shape;
			}
		}
		return null;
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

	// Notes
	// *****

	public List<NoteModel> getAllNotes() {
		return notes;
	}

	public NoteModel getNoteById(String identifier) {
		return NoteModel.findById(notes, identifier);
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
	 * Adds a text box that is still empty, without an undo step: it becomes one when its text is
	 * saved (saveEmptyNote) and is dropped otherwise ({@link #removeTextNote(NoteModel)}).
	 */
	@Override
	public void addEmptyTextNote(NoteModel note) {
		notes.add(note);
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
