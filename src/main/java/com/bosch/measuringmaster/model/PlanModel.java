/*
 * Holds one plan's walls, stairs, measure lines and notes together with its name, creation date,
 * view zoom and offset, and turns all of it to and from JSON. Every edit goes through the plan's
 * single UndoManager, which is handed to the walls container and to every point, wall, stair, line
 * and note the plan creates or reads. Adding or removing an item calls changed, which marks the
 * plan modified and registers the opposite operation, so undoing an add removes the item and
 * undoing a remove adds it back. Marking the plan modified clears the cached thumbnail, and
 * getThumbImage then redraws it through drawThumb, which uses getBounds and wallOutline.
 */
package com.bosch.measuringmaster.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A plan of a project: a detailed plan or a quick sketch. It holds walls (see {@link WallsContainer}),
 * stairs, measure lines and notes, all in millimetres, and the zoom and scroll position it was left
 * at.
 */
public class PlanModel implements IPlanHandler, Comparable<PlanModel> {

	/**
	 * Edge length in pixels of the thumbnail that getThumbImage makes when none is cached.
	 */
	private static final int THUMB_SIZE = 200;

	private final String identifier;
	private String name = "";
	private boolean quickSketch;
	private Date createdDate = new Date();
	private boolean modified;
	private float previewRotationAngle;
	/**
	 * Final and changed in place by fromJSON; getContentOffset returns this instance itself, not a
	 * copy.
	 */
	private final CGPoint contentOffset = new CGPoint();
	private float zoomScale = 1f;
	/**
	 * One manager for the whole plan; it is handed to the walls container below and to every model
	 * that fromJSON reads or the create and add methods produce.
	 */
	private final UndoManager undoManager = new UndoManager();

	/**
	 * The walls of the plan and their corners.
	 */
	public final WallsContainer wallsContainer = new WallsContainer(undoManager);
	private final List<PlanObjectModel> planObjects = new ArrayList<>();
	private final List<MeasureLineModel> measureLines = new ArrayList<>();
	private final List<NoteModel> notes = new ArrayList<>();

	/**
	 * Cache filled lazily by getThumbImage and cleared by setModified(true).
	 */
	private Bitmap thumbImage;
	private Bitmap infoPlanImage;

	public PlanModel(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * A new plan or quick sketch of the given name.
	 */
	public PlanModel(String name, boolean quickSketch) {
		this(UUID.randomUUID().toString());
		this.name = name;
		this.quickSketch = quickSketch;
	}

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static Comparator<PlanModel> getComparator(final int type) {
		return new Comparator<PlanModel>() {
			@Override
			public int compare(PlanModel first, PlanModel second) {
				return JsonUtils.compareForList(type, first.getName(), first.getCreatedDate(), second.getName(),
						second.getCreatedDate());
			}
		};
	}

	/**
	 * Orders by name.
	 */
	@Override
	public int compareTo(PlanModel other) {
		return getName().compareToIgnoreCase(other.getName());
	}

	public static PlanModel fromJSON(JSONObject json) {
		// createdDate falls back to 0 (the epoch) when missing, zoomScale to 1, rotation and
		// offset to 0.
		PlanModel plan = new PlanModel(json.optString("identifier"));
		plan.name = json.optString("name");
		plan.quickSketch = json.optBoolean("quickSketch");
		plan.createdDate = new Date(json.optLong("createdDate"));
		plan.previewRotationAngle = (float) json.optDouble("previewRotationAngle", 0);
		plan.contentOffset.set((float) json.optDouble("contentOffsetX", 0), (float) json.optDouble("contentOffsetY", 0));
		plan.zoomScale = (float) json.optDouble("zoomScale", 1);
		// Corners are read first and indexed by identifier, so walls that name the same corner get
		// the same PointModel instance and stay joined after loading.
		HashMap<String, PointModel> points = new HashMap<>();
		JSONArray pointArray = json.optJSONArray("points");
		for (int i = 0; pointArray != null && i < pointArray.length(); i++) {
			PointModel point = PointModel.fromJSON(pointArray.optJSONObject(i), plan.undoManager);
			points.put(point.getIdentifier(), point);
		}
		JSONArray wallArray = json.optJSONArray("walls");
		for (int i = 0; wallArray != null && i < wallArray.length(); i++) {
			JSONObject wallJson = wallArray.optJSONObject(i);
			PointModel point1 = points.get(wallJson.optJSONObject("point1").optString("identifier"));
			PointModel point2 = points.get(wallJson.optJSONObject("point2").optString("identifier"));
			// A wall is skipped when either of its corner identifiers matches no point read above.
			if (point1 != null && point2 != null) {
				plan.wallsContainer.restoreWall(WallModel.fromJSON(wallJson, point1, point2, plan.undoManager));
			}
		}
		JSONArray objectArray = json.optJSONArray("planObjects");
		for (int i = 0; objectArray != null && i < objectArray.length(); i++) {
			plan.planObjects.add(PlanObjectModel.fromJSON(objectArray.optJSONObject(i), plan.undoManager));
		}
		JSONArray lineArray = json.optJSONArray("measureLines");
		for (int i = 0; lineArray != null && i < lineArray.length(); i++) {
			plan.measureLines.add(MeasureLineModel.fromJSON(lineArray.optJSONObject(i), plan.undoManager));
		}
		NoteModel.readJSONArray(json.optJSONArray("notes"), plan.undoManager, plan.notes);
		return plan;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject().put("identifier", identifier).put("name", name)
				.put("quickSketch", quickSketch).put("createdDate", createdDate.getTime())
				.put("previewRotationAngle", (double) previewRotationAngle)
				.put("contentOffsetX", (double) contentOffset.x).put("contentOffsetY", (double) contentOffset.y)
				.put("zoomScale", (double) zoomScale);
		// Points are written before walls, matching the order fromJSON needs to resolve wall ends
		// by identifier.
		JSONArray pointArray = new JSONArray();
		for (PointModel point : wallsContainer.getAllPoints()) {
			pointArray.put(point.toJSON());
		}
		json.put("points", pointArray);
		JSONArray wallArray = new JSONArray();
		for (WallModel wall : wallsContainer.getAllWalls()) {
			wallArray.put(wall.toJSON());
		}
		json.put("walls", wallArray);
		JSONArray objectArray = new JSONArray();
		for (PlanObjectModel object : planObjects) {
			objectArray.put(object.toJSON());
		}
		json.put("planObjects", objectArray);
		JSONArray lineArray = new JSONArray();
		for (MeasureLineModel line : measureLines) {
			lineArray.put(line.toJSON());
		}
		json.put("measureLines", lineArray);
		json.put("notes", NoteModel.toJSONArray(notes));
		return json;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	/**
	 * Does not mark the plan modified, so the cached thumbnail is kept.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isQuickSketch() {
		return quickSketch;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * A modified plan drops its thumbnails, so they are made again from the new content.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
		// Only the cached thumbnail is cleared here; infoPlanImage stays as it was set, and
		// setModified(false) changes no image.
		if (modified) {
			thumbImage = null;
		}
	}

	/**
	 * @return the turn of the plan in its preview and PDF page, in degrees
	 */
	public float getPreviewRotationAngle() {
		return previewRotationAngle;
	}

	@Override
	public UndoManager getUndoManager() {
		return undoManager;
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

	public List<WallModel> getAllWalls() {
		return wallsContainer.getAllWalls();
	}

	public boolean hasWalls() {
		return !wallsContainer.getAllWalls().isEmpty();
	}

	/**
	 * Adds a wall between the two positions, joining an end to a corner within snapDistance;
	 * undo removes it again.
	 *
	 * @return the new wall, null when both ends fall on the same corner or a wall joins the two
	 * corners already
	 */
	public WallModel createWall(CGPoint start, CGPoint end, float thickness, float snapDistance) {
		// Each end first tries to snap to an existing corner within snapDistance and gets a new
		// PointModel only when none is found.
		PointModel startPoint = wallsContainer.getPointNear(start, snapDistance, null);
		if (startPoint == null) {
			startPoint = new PointModel(start, undoManager);
		}
		PointModel endPoint = wallsContainer.getPointNear(end, snapDistance, startPoint);
		if (endPoint == null) {
			endPoint = new PointModel(end, undoManager);
		}
		// A zero distance means both ends landed on the same corner or the same position, which
		// would give a wall of no length.
		if (startPoint.distanceToPosition(endPoint.getPosition()) == 0) {
			return null;
		}
		// Compares by identity: a duplicate is a wall already at startPoint whose other end is
		// this exact endPoint object.
		for (WallModel existing : wallsContainer.getWallsAtPoint(startPoint)) {
			if (existing.getOtherPoint(startPoint) == endPoint) {
				return null;
			}
		}
		WallModel wall = new WallModel(startPoint, endPoint, thickness, undoManager);
		wallsContainer.addWall(wall);
		// Also clears the cached thumbnail so it shows the new wall.
		setModified(true);
		return wall;
	}

	public List<RoomModel> getAllDetectedRooms() {
		return wallsContainer.detectRooms();
	}

	public HashMap<String, ArrayList<AddExteriorOrInteriorWall>> getRecognisedExteriorInteriorWalls() {
		return wallsContainer.recogniseExteriorInteriorWalls();
	}

	/**
	 * @return the stairs of the plan
	 */
	public List<PlanObjectModel> getAllPlanObjects() {
		return planObjects;
	}

	/**
	 * Adds a stair; undo removes it again.
	 */
	public void addPlanObject(final PlanObjectModel object) {
		planObjects.add(object);
		// Registers removePlanObject as the undo; running it removes the stair and in turn
		// registers addPlanObject, so the two keep swapping on the undo stack.
		changed(new Runnable() {
			@Override
			public void run() {
				removePlanObject(object);
			}
		});
	}

	/**
	 * Removes a stair; undo adds it again.
	 */
	public void removePlanObject(final PlanObjectModel object) {
		// Nothing is registered when the stair was not in the list, so removing an absent stair
		// leaves the undo stack and the modified flag untouched.
		if (planObjects.remove(object)) {
			changed(new Runnable() {
				@Override
				public void run() {
					addPlanObject(object);
				}
			});
		}
	}

	public List<MeasureLineModel> getAllMeasureLines() {
		return measureLines;
	}

	/**
	 * Adds a measure line; undo removes it again.
	 */
	public void addMeasureLine(final MeasureLineModel line) {
		measureLines.add(line);
		changed(new Runnable() {
			@Override
			public void run() {
				removeMeasureLine(line);
			}
		});
	}

	/**
	 * Removes a measure line; undo adds it again.
	 */
	public void removeMeasureLine(final MeasureLineModel line) {
		// As with stairs, a line that is not in the list registers no undo and does not mark the
		// plan modified.
		if (measureLines.remove(line)) {
			changed(new Runnable() {
				@Override
				public void run() {
					addMeasureLine(line);
				}
			});
		}
	}

	public List<NoteModel> getAllNotes() {
		return notes;
	}

	public NoteModel getNoteById(String noteId) {
		return NoteModel.findById(notes, noteId);
	}

	@Override
	public void addNote(final NoteModel note) {
		notes.add(note);
		changed(new Runnable() {
			@Override
			public void run() {
				removeNote(note);
			}
		});
	}

	@Override
	public void addEmptyTextNote(NoteModel note) {
		// With registration off, changed still marks the plan modified but the add leaves no undo
		// step.
		undoManager.disableUndoRegistration();
		addNote(note);
		undoManager.enableUndoRegistration();
	}

	/**
	 * Removes a note; undo adds it again.
	 */
	public void removeNote(final NoteModel note) {
		// Only a note actually removed registers an undo that adds it back.
		if (notes.remove(note)) {
			changed(new Runnable() {
				@Override
				public void run() {
					addNote(note);
				}
			});
		}
	}

	@Override
	public NoteModel hitNoteTest(CGPoint point, float maxDistance) {
		NoteModel hit = null;
		// The limit shrinks to each hit's distance, so the nearest note within maxDistance wins;
		// because the test is <=, a later note at an equal distance replaces an earlier one.
		// Example: maxDistance 10 with notes at 8 and then 5 returns the second.
		float best = maxDistance;
		for (NoteModel note : notes) {
			float distance = (float) Math.hypot(note.getPosition().x - point.x, note.getPosition().y - point.y);
			if (distance <= best) {
				best = distance;
				hit = note;
			}
		}
		return hit;
	}

	@Override
	public NoteModel createNoteAtPosition(String name, CGPoint position, NoteType noteType) {
		// The note gets the plan's undo manager but is not added; a caller must pass it to addNote
		// for it to appear in the plan.
		NoteModel note = new NoteModel(name, position, noteType, identifier);
		note.setUndoManager(undoManager);
		return note;
	}

	@Override
	public NoteModel createTextBoxAtPosition(String name, CGPoint position, NoteType noteType) {
		return createNoteAtPosition(name, position, noteType);
	}

	@Override
	public CGPoint positionFromNote(NoteModel note) {
		return note.getPosition();
	}

	@Override
	public void setPosition(CGPoint position, NoteModel note) {
		// Marks the plan modified after the move, which also drops the cached thumbnail.
		note.moveWithUndoGrouping(position.x, position.y);
		setModified(true);
	}

	/**
	 * Marks the plan modified and registers the undo operation of the change.
	 */
	private void changed(Runnable undo) {
		// The plan is marked modified before the undo is registered, so even with registration
		// disabled the change still counts.
		setModified(true);
		undoManager.registerUndo(undo);
	}

	/**
	 * @return the thumbnail set last, or one made now at the default size
	 */
	public Bitmap getThumbImage() {
		if (thumbImage == null) {
			// A cached thumbnail is drawn at THUMB_SIZE with a white background; one set through
			// setThumbImage is returned as is until setModified(true).
			thumbImage = createThumbImage(THUMB_SIZE, true);
		}
		return thumbImage;
	}

	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}

	public Bitmap getInfoPlanImage() {
		return infoPlanImage;
	}

	public void setInfoPlanImage(Bitmap infoPlanImage) {
		this.infoPlanImage = infoPlanImage;
	}

	/**
	 * Draws the walls and stairs of the plan, fitted into a square picture.
	 *
	 * @param withBackground true for a white background, false for a transparent one
	 */
	public Bitmap createThumbImage(int size, boolean withBackground) {
		return drawThumb(size, withBackground, null);
	}

	/**
	 * Like {@link #createThumbImage(int, boolean)}, with the exterior walls (viewId
	 * R.id.info_exterior_plan) or else the interior walls drawn in blue.
	 */
	public Bitmap createThumbImageInteriorExterior(int size, boolean withBackground, int viewId) {
		// Any viewId other than R.id.info_exterior_plan selects the interior walls.
		String key = viewId == R.id.info_exterior_plan ? WallsContainer.EXTERIOR_WALLS : WallsContainer.INTERIOR_WALLS;
		List<WallModel> highlighted = new ArrayList<>();
		for (AddExteriorOrInteriorWall recognised : getRecognisedExteriorInteriorWalls().get(key)) {
			highlighted.add(recognised.getWall());
		}
		return drawThumb(size, withBackground, highlighted);
	}

	private Bitmap drawThumb(int size, boolean withBackground, List<WallModel> highlighted) {
		// Bitmap.createBitmap throws for a width or height of zero or less, so the bitmap edge is
		// raised to at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (withBackground) {
			canvas.drawColor(Color.WHITE);
		}
		RectF bounds = getBounds();
		// RectF.isEmpty is also true when the width or height is zero, so this return both leaves
		// an empty plan blank and keeps the division below from dividing by zero.
		if (bounds.isEmpty()) {
			return bitmap;
		}
		// Fits the longer side of the bounds into 90 % of the picture. Example: bounds 4000 by
		// 2000 mm at size 200 give scale 0.9 * 200 / 4000 = 0.045, so the 4000 mm side spans 180
		// pixels.
		float scale = 0.9f * size / Math.max(bounds.width(), bounds.height());
		// Canvas transforms act on the drawing in reverse order: the bounds center moves to the
		// origin, the plan is scaled, turned by previewRotationAngle around its center, and
		// finally moved to the middle of the bitmap.
		canvas.translate(size / 2f, size / 2f);
		canvas.rotate(previewRotationAngle);
		canvas.scale(scale, scale);
		canvas.translate(-bounds.centerX(), -bounds.centerY());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (WallModel wall : getAllWalls()) {
			// A wall is blue when the list holds that same wall object, since contains compares
			// with equals.
			paint.setColor(highlighted != null && highlighted.contains(wall) ? Color.BLUE : Color.DKGRAY);
			canvas.drawPath(wallOutline(wall), paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		// Divides by the scale so stair outlines come out about one pixel wide after scaling.
		paint.setStrokeWidth(1 / scale);
		for (PlanObjectModel stair : planObjects) {
			canvas.drawPath(polygon(stair.getCorners()), paint);
		}
		return bitmap;
	}

	/**
	 * @return the outline of the wall: its center line widened by the thickness
	 */
	public static Path wallOutline(WallModel wall) {
		// The wall arc is used as an angle in radians; (-sin, cos) is the unit normal of the wall
		// direction, times half the thickness.
		double arc = wall.getWallArc();
		float nx = (float) (-Math.sin(arc) * wall.getWallThickness() / 2);
		float ny = (float) (Math.cos(arc) * wall.getWallThickness() / 2);
		PointModel a = wall.getPoint1();
		PointModel b = wall.getPoint2();
		// Example: arc 0 (a wall along x) and thickness 200 give nx 0 and ny 100, a rectangle from
		// 100 above to 100 below the center line; the ends are cut square, not mitred at corners.
		return polygon(new CGPoint[]{CGPoint.Make(a.getX() + nx, a.getY() + ny), CGPoint.Make(b.getX() + nx, b.getY() + ny),
				CGPoint.Make(b.getX() - nx, b.getY() - ny), CGPoint.Make(a.getX() - nx, a.getY() - ny)});
	}

	/**
	 * @return the closed path through the corners
	 */
	public static Path polygon(CGPoint[] corners) {
		// An empty array gives a path with no segments; the first corner starts the path and each
		// later one adds a straight edge.
		Path path = new Path();
		for (int i = 0; i < corners.length; i++) {
			if (i == 0) {
				path.moveTo(corners[i].x, corners[i].y);
			} else {
				path.lineTo(corners[i].x, corners[i].y);
			}
		}
		// Closing adds the edge from the last corner back to the first.
		path.close();
		return path;
	}

	/**
	 * @return the rectangle around all walls and stairs, empty for an empty plan
	 */
	public RectF getBounds() {
		List<CGPoint> corners = new ArrayList<>();
		for (WallModel wall : getAllWalls()) {
			// Each wall end adds the square of half the thickness around it; since the outline
			// corners lie half the thickness from an end along a unit normal, each of their
			// coordinates stays within that square, so the outline fits in the bounds.
			float half = wall.getWallThickness() / 2;
			for (PointModel point : new PointModel[]{wall.getPoint1(), wall.getPoint2()}) {
				corners.add(CGPoint.Make(point.getX() - half, point.getY() - half));
				corners.add(CGPoint.Make(point.getX() + half, point.getY() + half));
			}
		}
		for (PlanObjectModel stair : planObjects) {
			corners.addAll(Arrays.asList(stair.getCorners()));
		}
		if (corners.isEmpty()) {
			return new RectF();
		}
		// Starts as a zero-size rectangle at the first corner and grows to take in every corner.
		RectF bounds = new RectF(corners.get(0).x, corners.get(0).y, corners.get(0).x, corners.get(0).y);
		for (CGPoint corner : corners) {
			bounds.left = Math.min(bounds.left, corner.x);
			bounds.top = Math.min(bounds.top, corner.y);
			bounds.right = Math.max(bounds.right, corner.x);
			bounds.bottom = Math.max(bounds.bottom, corner.y);
		}
		return bounds;
	}
}
