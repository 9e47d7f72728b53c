package com.bosch.measuringmaster.model;

import android.graphics.Path;
import android.graphics.RectF;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;
import com.bosch.measuringmaster.utils.UndoManager;

/**
 * One side of a wall as the wall view shows it. Side coordinates are millimetres: x from the left
 * edge of the side, y down from the wall top; the first side is seen with the wall's
 * {@link WallModel#leftOrBottomMostPoint()} on the left, the second side mirrored.
 */
public class WallSideModel implements IWallHandler, IPlanHandler {

	private final WallModel wall;
	private final WallSideSelection wallSide;
	private final CGPoint contentOffset = new CGPoint();
	private float zoomScale = 1f;

	public WallSideModel(WallModel wall, WallSideSelection wallSide) {
		this.wall = wall;
		this.wallSide = wallSide;
		getSlopeModel().setWallSideModel(this);
	}

	@Override
	public WallModel getWall() {
		return wall;
	}

	public WallSideSelection getWallSide() {
		return wallSide;
	}

	@Override
	public UndoManager getUndoManager() {
		return wall.getUndoManager();
	}

	@Override
	public WallSlopeModel getSlopeModel() {
		return wall.getSlopeModel(wallSide);
	}

	public void setSlopeModel(WallSlopeModel slopeModel) {
		wall.setSlopeModel(wallSide, slopeModel);
	}

	@Override
	public double getWallSideLength() {
		return wallSide == WallSideSelection.First ? wall.getMeasureLength1() : wall.getMeasureLength2();
	}

	/**
	 * @return the measured height, or {@link WallModel#DEFAULT_HEIGHT} while not measured
	 */
	@Override
	public double getMeasureHeight() {
		double height = getMeasureHeightReal();
		return height > 0 ? height : WallModel.DEFAULT_HEIGHT;
	}

	/**
	 * @return the measured height, 0 while not measured
	 */
	@Override
	public double getMeasureHeightReal() {
		return wall.getMeasureHeight(wallSide);
	}

	@Override
	public void setMeasureHeight(double measureHeight, DistanceMeasurement measurement) {
		wall.setMeasureHeight(wallSide, measureHeight);
	}

	@Override
	public double getTopSuspendedSpace() {
		return wall.getSuspendedTop(wallSide);
	}

	@Override
	public double getBottomSuspendedSpace() {
		return wall.getSuspendedBottom(wallSide);
	}

	/**
	 * @param measurement the device measurement the value came from, null when typed in
	 */
	public void setTopSuspendedMeasureHeight(float height, DistanceMeasurement measurement) {
		wall.setSuspended(wallSide, true, height);
	}

	/**
	 * @param measurement the device measurement the value came from, null when typed in
	 */
	public void setBottomSuspendedMeasureHeight(float height, DistanceMeasurement measurement) {
		wall.setSuspended(wallSide, false, height);
	}

	/**
	 * Fills the path with the outline of the side: the usable area below the top and above the
	 * bottom suspended space, with the slopes cut off.
	 */
	public void getThumbnailPath(Path path) {
		double top = getTopSuspendedSpace();
		CGPoint[] outline = getSlopeModel().outline(getWallSideLength(), getMeasureHeight() - top - getBottomSuspendedSpace());
		path.reset();
		for (int i = 0; i < outline.length; i++) {
			if (i == 0) {
				path.moveTo(outline[i].x, (float) (outline[i].y + top));
			} else {
				path.lineTo(outline[i].x, (float) (outline[i].y + top));
			}
		}
		path.close();
	}

	/**
	 * @return x along the side for a distance along the wall from its reference point, and back
	 */
	private float mirror(float x) {
		return wallSide == WallSideSelection.First ? x : (float) (getWallSideLength() - x);
	}

	@Override
	public CGPoint positionFromObject(ObjectModel object) {
		return CGPoint.Make(mirror(object.getPosition().x), getMeasureHeight() - object.getPosition().y);
	}

	@Override
	public void setPosition(CGPoint point, ObjectModel object) {
		object.setPosition(CGPoint.Make(mirror(point.x), getMeasureHeight() - point.y));
		wall.setModified(true);
	}

	private RectF objectRect(ObjectModel object) {
		CGPoint center = positionFromObject(object);
		float halfWidth = (float) object.getWidth() / 2;
		float halfHeight = (float) object.getHeight() / 2;
		return new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
	}

	@Override
	public boolean isPosition(CGPoint point, ObjectModel object) {
		return objectRect(object).contains(point.x, point.y);
	}

	@Override
	public ObjectModel objectFromPosition(CGPoint point) {
		for (int i = wall.getAllObjects().size() - 1; i >= 0; i--) {
			ObjectModel object = wall.getAllObjects().get(i);
			if (isPosition(point, object)) {
				return object;
			}
		}
		return null;
	}

	/**
	 * @return whether the point lies on the side between the suspended spaces
	 */
	@Override
	public boolean isPositionInside(CGPoint position) {
		return position.x >= 0 && position.x <= getWallSideLength()
				&& position.y >= getTopSuspendedSpace() && position.y <= getMeasureHeight() - getBottomSuspendedSpace();
	}

	/**
	 * @return a new object of the type centered at the point, a door standing on the floor
	 * (above the bottom suspended space); it is not added to the wall yet
	 */
	@Override
	public ObjectModel createObjectAtPosition(CGPoint point, ObjectType type) {
		ObjectModel object = new ObjectModel(type, wall.getIdentifier(), getUndoManager());
		float height = (float) (getMeasureHeight() - point.y);
		if (type == ObjectType.Door) {
			height = (float) (object.getHeight() / 2 + getBottomSuspendedSpace());
		}
		getUndoManager().disableUndoRegistration();
		object.setPosition(CGPoint.Make(mirror(point.x), height));
		getUndoManager().enableUndoRegistration();
		return object;
	}

	@Override
	public float getZoomScale() {
		return zoomScale;
	}

	@Override
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

	@Override
	public CGPoint getContentOffset() {
		return contentOffset;
	}

	@Override
	public boolean isQuickSketch() {
		return false;
	}

	@Override
	public NoteModel hitNoteTest(CGPoint point, float maxDistance) {
		NoteModel hit = null;
		float best = maxDistance;
		for (NoteModel note : wall.getAllNotes()) {
			CGPoint position = positionFromNote(note);
			float distance = (float) Math.hypot(position.x - point.x, position.y - point.y);
			if (distance <= best) {
				best = distance;
				hit = note;
			}
		}
		return hit;
	}

	@Override
	public NoteModel createNoteAtPosition(String name, CGPoint position, NoteType noteType) {
		NoteModel note = new NoteModel(name, CGPoint.Make(mirror(position.x), getMeasureHeight() - position.y), noteType, wall.getIdentifier());
		note.setUndoManager(getUndoManager());
		return note;
	}

	@Override
	public NoteModel createTextBoxAtPosition(String name, CGPoint position, NoteType noteType) {
		return createNoteAtPosition(name, position, noteType);
	}

	@Override
	public void addNote(NoteModel note) {
		wall.addNote(note);
	}

	@Override
	public void addEmptyTextNote(NoteModel note) {
		getUndoManager().disableUndoRegistration();
		wall.addNote(note);
		getUndoManager().enableUndoRegistration();
	}

	@Override
	public CGPoint positionFromNote(NoteModel note) {
		return CGPoint.Make(mirror(note.getPosition().x), getMeasureHeight() - note.getPosition().y);
	}

	/**
	 * Moves the note to the side position; undo moves it back.
	 */
	@Override
	public void setPosition(CGPoint position, NoteModel note) {
		note.moveWithUndoGrouping(mirror(position.x), (float) (getMeasureHeight() - position.y));
		wall.setModified(true);
	}
}
