package com.bosch.measuringmaster.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.UndoManager;
import com.pdfjet.Font;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A wall, in millimetres: the center line between two corner points and a thickness. Each of its
 * two sides has a measured length and height (0 while not measured), suspended spaces at top and
 * bottom and slopes; objects (doors, windows, outlets) and notes sit on it. A wall belongs to a plan
 * or, unattached, to the project.
 */
public class WallModel implements Comparable<WallModel> {

	/**
	 * Height of a wall side whose height was not measured.
	 */
	public static final double DEFAULT_HEIGHT = 2450.0;

	private static final int THUMB_SIZE = 200;

	private final String identifier;
	private String name = "";
	private Date createdDate = new Date();
	private boolean modified;
	private final UndoManager undoManager;
	private final PointModel point1;
	private final PointModel point2;
	private float thickness;
	private double measureLength1;
	private double measureLength2;
	private double measureHeight1;
	private double measureHeight2;
	private double suspendedHeightTop1;
	private double suspendedHeightTop2;
	private double suspendedHeightBottom1;
	private double suspendedHeightBottom2;
	private WallSlopeModel slopeModel1;
	private WallSlopeModel slopeModel2;
	private final List<ObjectModel> objects = new ArrayList<>();
	private final List<NoteModel> notes = new ArrayList<>();

	private boolean selected;
	private WallSideModel wallSideModel;
	private Bitmap thumbImage;
	private Font thermalHeader;

	/**
	 * A new wall between the two points; the points learn the wall's identifier.
	 */
	public WallModel(PointModel point1, PointModel point2, float thickness, UndoManager undoManager) {
		this(UUID.randomUUID().toString(), point1, point2, thickness, undoManager);
		point1.getWallIdentifiers().add(identifier);
		point2.getWallIdentifiers().add(identifier);
	}

	private WallModel(String identifier, PointModel point1, PointModel point2, float thickness, UndoManager undoManager) {
		this.identifier = identifier;
		this.point1 = point1;
		this.point2 = point2;
		this.thickness = thickness;
		this.undoManager = undoManager;
		slopeModel1 = new WallSlopeModel(undoManager);
		slopeModel2 = new WallSlopeModel(undoManager);
	}

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest first, 3 newest first
	 */
	public static Comparator<WallModel> getComparator(final int type) {
		return new Comparator<WallModel>() {
			@Override
			public int compare(WallModel first, WallModel second) {
				return JsonUtils.compareForList(type, first.getName(), first.getCreatedDate(), second.getName(),
						second.getCreatedDate());
			}
		};
	}

	/**
	 * Orders by name.
	 */
	@Override
	public int compareTo(WallModel other) {
		return getName().compareToIgnoreCase(other.getName());
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("name", name);
		json.put("createdDate", createdDate.getTime());
		json.put("point1", point1.toJSON());
		json.put("point2", point2.toJSON());
		json.put("thickness", (double) thickness);
		json.put("measureLength1", measureLength1);
		json.put("measureLength2", measureLength2);
		json.put("measureHeight1", measureHeight1);
		json.put("measureHeight2", measureHeight2);
		json.put("suspendedHeightTop1", suspendedHeightTop1);
		json.put("suspendedHeightTop2", suspendedHeightTop2);
		json.put("suspendedHeightBottom1", suspendedHeightBottom1);
		json.put("suspendedHeightBottom2", suspendedHeightBottom2);
		json.put("slope1", slopeModel1.toJSON());
		json.put("slope2", slopeModel2.toJSON());
		JSONArray objectArray = new JSONArray();
		for (ObjectModel object : objects) {
			objectArray.put(object.toJSON());
		}
		json.put("objects", objectArray);
		json.put("notes", NoteModel.toJSONArray(notes));
		return json;
	}

	/**
	 * Reads an unattached wall, which gets an undo manager of its own.
	 */
	public static WallModel fromJSON(JSONObject json) {
		UndoManager undoManager = new UndoManager();
		return fromJSON(json, PointModel.fromJSON(json.optJSONObject("point1"), undoManager),
				PointModel.fromJSON(json.optJSONObject("point2"), undoManager), undoManager);
	}

	/**
	 * Reads a wall of a plan, whose corner points the plan has read already.
	 */
	static WallModel fromJSON(JSONObject json, PointModel point1, PointModel point2, UndoManager undoManager) {
		WallModel wall = new WallModel(json.optString("identifier", UUID.randomUUID().toString()), point1, point2,
				(float) json.optDouble("thickness", 0), undoManager);
		wall.name = json.optString("name");
		wall.createdDate = new Date(json.optLong("createdDate", System.currentTimeMillis()));
		wall.measureLength1 = json.optDouble("measureLength1", 0);
		wall.measureLength2 = json.optDouble("measureLength2", 0);
		wall.measureHeight1 = json.optDouble("measureHeight1", 0);
		wall.measureHeight2 = json.optDouble("measureHeight2", 0);
		wall.suspendedHeightTop1 = json.optDouble("suspendedHeightTop1", 0);
		wall.suspendedHeightTop2 = json.optDouble("suspendedHeightTop2", 0);
		wall.suspendedHeightBottom1 = json.optDouble("suspendedHeightBottom1", 0);
		wall.suspendedHeightBottom2 = json.optDouble("suspendedHeightBottom2", 0);
		wall.slopeModel1.readJSON(json.optJSONArray("slope1"));
		wall.slopeModel2.readJSON(json.optJSONArray("slope2"));
		JSONArray objectArray = json.optJSONArray("objects");
		for (int i = 0; objectArray != null && i < objectArray.length(); i++) {
			wall.objects.add(ObjectModel.fromJSON(objectArray.optJSONObject(i), undoManager));
		}
		NoteModel.readJSONArray(json.optJSONArray("notes"), undoManager, wall.notes);
		return wall;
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

	public void setModified(boolean modified) {
		this.modified = modified;
		if (modified) {
			thumbImage = null;
		}
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public PointModel getPoint1() {
		return point1;
	}

	public PointModel getPoint2() {
		return point2;
	}

	/**
	 * @return the end of the wall that is not the given one
	 */
	public PointModel getOtherPoint(PointModel point) {
		return point == point1 ? point2 : point1;
	}

	/**
	 * @return the length of the center line
	 */
	public double getLength() {
		return point1.distanceToPosition(point2.getPosition());
	}

	/**
	 * @return the direction from the first to the second point, in radians
	 */
	public double getWallArc() {
		return Math.atan2(point2.getY() - point1.getY(), point2.getX() - point1.getX());
	}

	public boolean isWallHorizontal() {
		return Math.abs(point2.getX() - point1.getX()) >= Math.abs(point2.getY() - point1.getY());
	}

	/**
	 * @return the end that objects on the wall are measured from: the one with the larger x on a
	 * horizontal wall, the one with the larger y on any other
	 */
	public PointModel leftOrBottomMostPoint() {
		if (isWallHorizontal()) {
			return point1.getX() >= point2.getX() ? point1 : point2;
		}
		return point1.getY() >= point2.getY() ? point1 : point2;
	}

	/**
	 * @return the plan position of a point at the distance along the wall from
	 * {@link #leftOrBottomMostPoint()}
	 */
	public CGPoint positionAlongWall(double distance) {
		PointModel start = leftOrBottomMostPoint();
		PointModel end = getOtherPoint(start);
		double length = getLength();
		double factor = length > 0 ? distance / length : 0;
		return CGPoint.Make(start.getX() + (end.getX() - start.getX()) * factor, start.getY() + (end.getY() - start.getY()) * factor);
	}

	public float getWallThickness() {
		return thickness;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public double getMeasureLength1() {
		return measureLength1 > 0 ? measureLength1 : getLength();
	}

	public double getMeasureLength2() {
		return measureLength2 > 0 ? measureLength2 : getLength();
	}

	/**
	 * @return the measured height of the first side, 0 while not measured
	 */
	public double getMeasureHeight1() {
		return measureHeight1;
	}

	/**
	 * @return the measured height of the second side, 0 while not measured
	 */
	public double getMeasureHeight2() {
		return measureHeight2;
	}

	public double getSuspendedHeightTop1() {
		return suspendedHeightTop1;
	}

	public double getSuspendedHeightTop2() {
		return suspendedHeightTop2;
	}

	public double getSuspendedHeightBottom1() {
		return suspendedHeightBottom1;
	}

	public double getSuspendedHeightBottom2() {
		return suspendedHeightBottom2;
	}

	double getMeasureHeight(WallSideSelection side) {
		return side == WallSideSelection.First ? measureHeight1 : measureHeight2;
	}

	/**
	 * Sets the measured height of a side; undo restores it.
	 */
	void setMeasureHeight(final WallSideSelection side, double height) {
		final double oldHeight = getMeasureHeight(side);
		if (side == WallSideSelection.First) {
			measureHeight1 = height;
		} else {
			measureHeight2 = height;
		}
		changed(new Runnable() {
			@Override
			public void run() {
				setMeasureHeight(side, oldHeight);
			}
		});
	}

	double getSuspendedTop(WallSideSelection side) {
		return side == WallSideSelection.First ? suspendedHeightTop1 : suspendedHeightTop2;
	}

	double getSuspendedBottom(WallSideSelection side) {
		return side == WallSideSelection.First ? suspendedHeightBottom1 : suspendedHeightBottom2;
	}

	/**
	 * Sets the suspended space at the top or bottom of a side; undo restores it.
	 */
	void setSuspended(final WallSideSelection side, final boolean top, double value) {
		final double oldValue = top ? getSuspendedTop(side) : getSuspendedBottom(side);
		if (top && side == WallSideSelection.First) {
			suspendedHeightTop1 = value;
		} else if (top) {
			suspendedHeightTop2 = value;
		} else if (side == WallSideSelection.First) {
			suspendedHeightBottom1 = value;
		} else {
			suspendedHeightBottom2 = value;
		}
		changed(new Runnable() {
			@Override
			public void run() {
				setSuspended(side, top, oldValue);
			}
		});
	}

	WallSlopeModel getSlopeModel(WallSideSelection side) {
		return side == WallSideSelection.First ? slopeModel1 : slopeModel2;
	}

	void setSlopeModel(WallSideSelection side, WallSlopeModel slopeModel) {
		if (side == WallSideSelection.First) {
			slopeModel1 = slopeModel;
		} else {
			slopeModel2 = slopeModel;
		}
	}

	/**
	 * @return the slopes of both sides
	 */
	public WallSlopeInfoModel getWallSlopeInfoModel() {
		return new WallSlopeInfoModel(slopeModel1, slopeModel2);
	}

	/**
	 * @return the side shown in the wall view, the first one until another was set
	 */
	public WallSideModel getWallSideModel() {
		if (wallSideModel == null) {
			wallSideModel = new WallSideModel(this, WallSideSelection.First);
		}
		return wallSideModel;
	}

	public void setWallSideModel(WallSideModel wallSideModel) {
		this.wallSideModel = wallSideModel;
	}

	public List<ObjectModel> getAllObjects() {
		return objects;
	}

	/**
	 * Adds an object; undo removes it again.
	 */
	public void addObject(final ObjectModel object) {
		objects.add(object);
		changed(new Runnable() {
			@Override
			public void run() {
				removeObject(object);
			}
		});
	}

	/**
	 * Removes an object; undo adds it again.
	 */
	public void removeObject(final ObjectModel object) {
		if (objects.remove(object)) {
			changed(new Runnable() {
				@Override
				public void run() {
					addObject(object);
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

	/**
	 * Adds a note; undo removes it again.
	 */
	public void addNote(final NoteModel note) {
		notes.add(note);
		changed(new Runnable() {
			@Override
			public void run() {
				removeNote(note);
			}
		});
	}

	/**
	 * Removes a note; undo adds it again.
	 */
	public void removeNote(final NoteModel note) {
		if (notes.remove(note)) {
			changed(new Runnable() {
				@Override
				public void run() {
					addNote(note);
				}
			});
		}
	}

	/**
	 * Keeps every object below a wall top at the given height after the height changed: an object
	 * reaching above it is moved down, not below the floor.
	 *
	 * @param withUndo false to move the objects without undo steps
	 */
	public void calculatePreviousPositions(double height, boolean withUndo) {
		if (!withUndo) {
			undoManager.disableUndoRegistration();
		}
		for (ObjectModel object : objects) {
			double halfHeight = object.getHeight() / 2;
			if (object.getPosition().y + halfHeight > height) {
				object.setPosition(CGPoint.Make(object.getPosition().x, Math.max(halfHeight, height - halfHeight)));
			}
		}
		if (!withUndo) {
			undoManager.enableUndoRegistration();
		}
	}

	/**
	 * @return the bounds of the given outline of a side (see {@link WallSideModel#getThumbnailPath(Path)})
	 */
	public RectF calculateWallBoundsAndPath(Path path) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		return bounds;
	}

	/**
	 * @return a small picture of the first side's outline, made on first use
	 */
	public Bitmap getThumbImage() {
		if (thumbImage == null) {
			Path path = new Path();
			new WallSideModel(this, WallSideSelection.First).getThumbnailPath(path);
			RectF bounds = calculateWallBoundsAndPath(path);
			thumbImage = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(thumbImage);
			canvas.drawColor(Color.WHITE);
			float scale = 0.8f * THUMB_SIZE / Math.max(1f, Math.max(bounds.width(), bounds.height()));
			Matrix matrix = new Matrix();
			matrix.postTranslate(-bounds.centerX(), -bounds.centerY());
			matrix.postScale(scale, scale);
			matrix.postTranslate(THUMB_SIZE / 2f, THUMB_SIZE / 2f);
			path.transform(matrix);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.DKGRAY);
			canvas.drawPath(path, paint);
		}
		return thumbImage;
	}

	/**
	 * @return the font of the wall's page header in a PDF, null until set
	 */
	public Font getThermalHeader() {
		return thermalHeader;
	}

	public void setThermalHeader(Font thermalHeader) {
		this.thermalHeader = thermalHeader;
	}

	/**
	 * Marks the wall modified and registers the undo operation of the change.
	 */
	private void changed(Runnable undo) {
		setModified(true);
		undoManager.registerUndo(undo);
	}
}
