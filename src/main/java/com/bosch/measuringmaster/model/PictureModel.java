package com.bosch.measuringmaster.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.gesturehandling.IPicturePlanHandler;
import com.bosch.measuringmaster.ui.view.PictureBaseView;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A photo of a project with the measurements drawn on it: distance lines, rectangles and circle
 * markers with areas or volumes, angles, highlighter strokes and notes. A thermal picture is a
 * photo of the thermal camera with the same drawings.
 */
public class PictureModel extends BasePictureModel implements Comparable<PictureModel>, IPicturePlanHandler {

	/**
	 * Told about the picture the activity shows; the picture keeps it while it is open.
	 */
	public interface ShowBracketsNotificationListener {
	}

	private final boolean thermalPicture;
	private String thermalName;
	private String deviceName;
	private File audioFolder;
	private ShowBracketsNotificationListener showBracketsNotificationListener;
	private final List<WallLineModel> wallLines = new ArrayList<>();
	private final List<WallRectModel> wallRects = new ArrayList<>();
	private final List<WallRectModel> circleMarkers = new ArrayList<>();
	private final List<WallDrawAngleModel> wallAngles = new ArrayList<>();
	private final List<WallDrawAngleModel> insertWallAngles = new ArrayList<>();

	private PictureModel(String identifier, boolean thermalPicture) {
		super(identifier);
		this.thermalPicture = thermalPicture;
	}

	/**
	 * @param name           name of the new picture
	 * @param createdDate    when the photo was taken
	 * @param thermalPicture whether it is a photo of the thermal camera
	 * @return a new picture without photo and with a new identifier
	 */
	public static PictureModel newInstance(String name, Date createdDate, boolean thermalPicture) {
		PictureModel picture = new PictureModel(UUID.randomUUID().toString(), thermalPicture);
		picture.name = name;
		if (createdDate != null) {
			picture.createdDate = createdDate;
			picture.modifiedDate = createdDate;
		}
		return picture;
	}

	/** Natural order: newest first, like the picture lists. */
	@Override
	public int compareTo(PictureModel other) {
		return getComparator(3).compare(this, other);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("thermalPicture", thermalPicture);
		json.put("thermalName", thermalName);
		json.put("deviceName", deviceName);
		json.put("audioFolder", audioFolder != null ? audioFolder.getAbsolutePath() : null);
		putPictureJSON(json);
		json.put("wallLines", toJSONArray(wallLines));
		json.put("wallRects", toJSONArray(wallRects));
		json.put("circleMarkers", toJSONArray(circleMarkers));
		json.put("wallAngles", toJSONArray(wallAngles));
		return json;
	}

	public static PictureModel fromJSON(JSONObject json) {
		PictureModel picture = new PictureModel(json.optString("identifier", UUID.randomUUID().toString()),
				json.optBoolean("thermalPicture"));
		picture.thermalName = optString(json, "thermalName");
		picture.deviceName = optString(json, "deviceName");
		String audioFolder = optString(json, "audioFolder");
		picture.audioFolder = audioFolder != null ? new File(audioFolder) : null;
		picture.readPictureJSON(json);
		UndoManager undoManager = picture.undoManager;
		JSONArray array = json.optJSONArray("wallLines");
		for (int i = 0; array != null && i < array.length(); i++) {
			addIfRead(picture.wallLines, WallLineModel.fromJSON(array.optJSONObject(i), undoManager));
		}
		array = json.optJSONArray("wallRects");
		for (int i = 0; array != null && i < array.length(); i++) {
			addIfRead(picture.wallRects, WallRectModel.fromJSON(array.optJSONObject(i), undoManager));
		}
		array = json.optJSONArray("circleMarkers");
		for (int i = 0; array != null && i < array.length(); i++) {
			addIfRead(picture.circleMarkers, WallRectModel.fromJSON(array.optJSONObject(i), undoManager));
		}
		array = json.optJSONArray("wallAngles");
		for (int i = 0; array != null && i < array.length(); i++) {
			addIfRead(picture.wallAngles, WallDrawAngleModel.fromJSON(array.optJSONObject(i), undoManager));
		}
		return picture;
	}

	// Properties
	// **********

	/**
	 * @return whether the photo comes from the thermal camera
	 */
	public boolean isThermalPicture() {
		return thermalPicture;
	}

	/**
	 * @return the name given to a thermal picture by the user, null or empty while it has the
	 * file name of the camera
	 */
	public String getThermalName() {
		return thermalName;
	}

	public void setThermalName(String thermalName) {
		this.thermalName = thermalName;
	}

	/**
	 * @return the name of the thermal camera the picture was imported from
	 */
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @param pathToPicture the path of the sketch of the photo in the images folder
	 */
	@Override
	public void setPathToPicture(String pathToPicture) {
		super.setPathToPicture(pathToPicture);
		thumbImage = null;
	}

	public void setAudioFolder(File audioFolder) {
		this.audioFolder = audioFolder;
	}

	/**
	 * @return the photo with the drawings on it, scaled down for the picture lists; null while
	 * there is no photo
	 */
	public Bitmap createPictureThermoImage(Context context) {
		if (thumbImage == null) {
			Bitmap image = createExportImage(context, null);
			if (image != null) {
				float thumbScale = THUMB_SIZE / (float) Math.max(image.getWidth(), image.getHeight());
				thumbImage = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * thumbScale)),
						Math.max(1, Math.round(image.getHeight() * thumbScale)), true);
			}
		}
		return thumbImage;
	}

	/**
	 * Renders the photo with the drawings on it at the size of the screen, as in the draw view at
	 * zoom 1.
	 *
	 * @param exportSettings the settings of an export (unit, decimals, notes, angles), or null for
	 *                       the app settings
	 * @return the image, or null while there is no photo
	 */
	public Bitmap createExportImage(Context context, ExportSettings exportSettings) {
		if (getPathToPicture() == null) {
			return null;
		}
		Activity activity = context instanceof Activity ? (Activity) context : MeasuringMasterApp.getActivity();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int[] size = DeviceUtils.getAvailableSpaceForPicture(metrics, activity);
		Bitmap photo = BitmapUtils.decodeFile(getPathToPicture(), size[0], size[1]);
		if (photo == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		float scale = Math.min(size[0] / (float) photo.getWidth(), size[1] / (float) photo.getHeight());
		float width = photo.getWidth() * scale;
		float height = photo.getHeight() * scale;
		canvas.drawBitmap(photo, null, new RectF((size[0] - width) / 2, (size[1] - height) / 2,
				(size[0] + width) / 2, (size[1] + height) / 2), null);
		PictureBaseView pictureBaseView = new PictureBaseView(activity, getIdentifier());
		pictureBaseView.setPlan(this);
		pictureBaseView.setExportSettings(exportSettings);
		pictureBaseView.setPicturePdfExport(exportSettings != null);
		pictureBaseView.setDisplayMode(DisplayMode.Export);
		pictureBaseView.setActionMode(PlanActionMode.Draw);
		pictureBaseView.draw(canvas);
		return bitmap;
	}

	/**
	 * Shows the photo at the given path (a file path or file URI) in the view, decoded to the size
	 * of the screen.
	 */
	@Override
	public void displayDraftImage(String path, ImageView draftView) {
		String filePath = path != null && path.startsWith("file:") ? Uri.parse(path).getPath() : path;
		DisplayMetrics metrics = draftView.getResources().getDisplayMetrics();
		draftView.setImageBitmap(BitmapUtils.decodeFile(filePath, metrics.widthPixels, metrics.heightPixels));
	}

	/**
	 * Copies the chosen image into the images folder and makes it the photo of the picture.
	 */
	public void setDraftImage(Context context, Uri draftImageUri) {
		File source = new File(draftImageUri.getPath());
		File folder = getImagesFolder() != null ? getImagesFolder() : FileUtils.getDataDir();
		File target = new File(folder, "plan.jpeg");
		if (!source.equals(target)) {
			try {
				FileUtils.copyFile(source, target);
			} catch (IOException ex) {
				return;
			}
		}
		setPathToPicture(target.getAbsolutePath());
	}

	public void setShowBracketsNotificationListener(ShowBracketsNotificationListener listener) {
		showBracketsNotificationListener = listener;
	}

	/**
	 * Clears the state of the editing session: the popup scroll and the selection of the shapes.
	 */
	public void resetFlags() {
		setPopUpOpen(false);
		showBracketsNotificationListener = null;
		for (PictureShapeModel shape : getAllShapes()) {
			shape.setSelected(false);
		}
	}

	private List<PictureShapeModel> getAllShapes() {
		List<PictureShapeModel> shapes = new ArrayList<>();
		shapes.addAll(wallLines);
		shapes.addAll(wallRects);
		shapes.addAll(circleMarkers);
		shapes.addAll(wallAngles);
		shapes.addAll(highlighters);
		return shapes;
	}

	/**
	 * Fills the path with the outlines of the drawn shapes, e.g. to find their extent.
	 *
	 * @param includeHighlighters whether the highlighter strokes are added as well
	 */
	public void calculatePictureBoundsAndPath(Path path, boolean includeHighlighters) {
		path.rewind();
		for (WallLineModel line : wallLines) {
			path.moveTo(line.getStartPoint().getX(), line.getStartPoint().getY());
			path.lineTo(line.getEndPoint().getX(), line.getEndPoint().getY());
		}
		List<WallRectModel> rects = new ArrayList<>(wallRects);
		rects.addAll(circleMarkers);
		for (WallRectModel rect : rects) {
			path.moveTo(rect.getPoint1().getX(), rect.getPoint1().getY());
			path.lineTo(rect.getPoint2().getX(), rect.getPoint2().getY());
			path.lineTo(rect.getPoint4().getX(), rect.getPoint4().getY());
			path.lineTo(rect.getPoint3().getX(), rect.getPoint3().getY());
			path.close();
		}
		for (WallDrawAngleModel angle : wallAngles) {
			path.moveTo(angle.getPoint1().getX(), angle.getPoint1().getY());
			path.lineTo(angle.getPoint2().getX(), angle.getPoint2().getY());
			path.lineTo(angle.getPoint3().getX(), angle.getPoint3().getY());
		}
		if (includeHighlighters) {
			for (HighlighterModel highlighter : highlighters) {
				highlighter.calculatePath();
				path.addPath(highlighter.getPath());
			}
		}
	}

	// Points
	// ******

	/**
	 * @return the corner point of a line, rectangle or angle nearest to the position within the
	 * snap range, leaving out exclude, or null
	 */
	@Override
	public PointModel findNearestPoint(CGPoint position, float snapRange, PointModel exclude) {
		PointModel nearest = null;
		float nearestDistance = snapRange;
		List<PictureShapeModel> shapes = getAllShapes();
		shapes.removeAll(highlighters);
		for (PictureShapeModel shape : shapes) {
			for (PointModel point : shape.getPoints()) {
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
	 * Marks the arcs of all angles to be calculated again.
	 */
	@Override
	public void invalidateAllWallCorners() {
		for (WallDrawAngleModel angle : wallAngles) {
			angle.invalidateCorners();
		}
	}

	/**
	 * Calculates the arcs of all angles that changed.
	 */
	public void calculateAllAngleCorners() {
		for (WallDrawAngleModel angle : wallAngles) {
			angle.calculateCorner();
		}
	}

	// Lines, rectangles, circle markers
	// *********************************

	public List<WallLineModel> getAllWallLines() {
		return wallLines;
	}

	public List<WallRectModel> getAllWallRects() {
		return wallRects;
	}

	public List<WallRectModel> getAllCircleMarkers() {
		return circleMarkers;
	}

	public WallLineModel getWallLineById(String identifier) {
		return findById(wallLines, identifier);
	}

	public WallRectModel getWallRectById(String identifier) {
		return findById(wallRects, identifier);
	}

	public WallRectModel getCircleMarkerById(String identifier) {
		return findById(circleMarkers, identifier);
	}

	public WallDrawAngleModel getWallAngleById(String identifier) {
		return findById(wallAngles, identifier);
	}

	/**
	 * Adds the line; undo removes it again.
	 */
	public void addWallLine(WallLineModel line) {
		addShape(wallLines, line);
	}

	/**
	 * Removes the line; undo adds it again.
	 */
	public void removeWallLine(WallLineModel line) {
		removeShape(wallLines, line);
	}

	/**
	 * Adds the rectangle, or the circle marker when it is circular; undo removes it again.
	 */
	public void addWallRect(WallRectModel rect) {
		addShape(rect.isCircular() ? circleMarkers : wallRects, rect);
	}

	public void removeWallRect(WallRectModel rect) {
		removeShape(wallRects, rect);
	}

	public void removeCircleMarker(WallRectModel circleMarker) {
		removeShape(circleMarkers, circleMarker);
	}

	private <T extends PictureShapeModel> void addShape(final List<T> shapes, final T shape) {
		shapes.add(shape);
		setModified(true);
		undoManager.registerUndo(new Runnable() {
			@Override
			public void run() {
				removeShape(shapes, shape);
			}
		});
	}

	private <T extends PictureShapeModel> void removeShape(final List<T> shapes, final T shape) {
		if (shapes.remove(shape)) {
			shape.setSelected(false);
			setModified(true);
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					addShape(shapes, shape);
				}
			});
		}
	}

	@Override
	public WallLineModel hitLineTest(CGPoint position, float tolerance, boolean includeSegments) {
		for (int i = wallLines.size() - 1; i >= 0; i--) {
			WallLineModel line = wallLines.get(i);
			if (line.hitPointTest(position, tolerance) != null || (includeSegments && line.hitTest(position, tolerance))) {
				return line;
			}
		}
		return null;
	}

	@Override
	public WallRectModel hitRectTest(CGPoint position, float tolerance, boolean includeSegments) {
		return hitRect(wallRects, position, tolerance, includeSegments);
	}

	@Override
	public WallRectModel hitCircleRectTest(CGPoint position, float tolerance, boolean includeSegments) {
		return hitRect(circleMarkers, position, tolerance, includeSegments);
	}

	private static WallRectModel hitRect(List<WallRectModel> rects, CGPoint position, float tolerance, boolean inside) {
		for (int i = rects.size() - 1; i >= 0; i--) {
			WallRectModel rect = rects.get(i);
			if (rect.hitPointTest(position, tolerance) != null || rect.hitTest(position, tolerance, inside)) {
				return rect;
			}
		}
		return null;
	}

	// Angles
	// ******

	public List<WallDrawAngleModel> getAllWallAngles() {
		return wallAngles;
	}

	/**
	 * Creates an angle that is not yet added to the picture. Missing points are placed on the
	 * start point.
	 *
	 * @param selected whether the new angle is selected
	 * @param radius   radius of the arc at the vertex
	 */
	public WallDrawAngleModel createAngleWithStartPoint(PointModel startPoint, PointModel point2, PointModel point3,
														boolean selected, int color, float radius) {
		WallDrawAngleModel angle = new WallDrawAngleModel(startPoint,
				point2 != null ? point2 : createPointWithPosition(startPoint.getPosition()),
				point3 != null ? point3 : createPointWithPosition(startPoint.getPosition()),
				color, radius, undoManager);
		angle.setSelected(selected);
		return angle;
	}

	/**
	 * Adds the angle; undo removes it again.
	 */
	public void addWallAngles(WallDrawAngleModel angle) {
		addShape(wallAngles, angle);
	}

	public void removeWallAngle(WallDrawAngleModel angle) {
		removeShape(wallAngles, angle);
	}

	/**
	 * @return the angles being drawn, not yet added
	 */
	public List<WallDrawAngleModel> getInsertWallAngles() {
		return insertWallAngles;
	}

	/**
	 * Makes the given angle the one being drawn.
	 */
	public void setInsertWallAngles(WallDrawAngleModel angle) {
		insertWallAngles.clear();
		if (angle != null) {
			insertWallAngles.add(angle);
		}
	}

	@Override
	public WallDrawAngleModel hitAngleTest(CGPoint position, float tolerance, boolean includeSegments) {
		for (int i = wallAngles.size() - 1; i >= 0; i--) {
			WallDrawAngleModel angle = wallAngles.get(i);
			if (angle.hitTest(position, tolerance, includeSegments) != AngleTypeSelection.None) {
				return angle;
			}
		}
		return null;
	}

	// Highlighters
	// ************

	/**
	 * Adds the highlighter; undo removes it again.
	 */
	@Override
	public void addHighlighter(HighlighterModel highlighter) {
		addShape(highlighters, highlighter);
	}

	public void removeHighlighter(HighlighterModel highlighter) {
		removeShape(highlighters, highlighter);
	}

	// Notes
	// *****

	/**
	 * Adds the note; undo removes it again.
	 */
	@Override
	public void addNote(final NoteModel note) {
		notes.add(note);
		setModified(true);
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
		setModified(true);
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
			setModified(true);
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					addNote(note);
				}
			});
		}
	}
}
