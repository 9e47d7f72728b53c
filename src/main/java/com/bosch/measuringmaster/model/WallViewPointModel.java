package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

/**
 * One of the six points of a wall side's slopes. Its reference position is the offset from the
 * top corner of its side of the wall (x inward from the left or right edge, y down from the top of
 * the usable height); (0, 0) means the point sits in the corner and there is no slope.
 */
public class WallViewPointModel {

	private final CGPoint referencePositionToEdge = new CGPoint();
	private final UndoManager undoManager;
	private boolean selected;

	public WallViewPointModel(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public float x() {
		return referencePositionToEdge.x;
	}

	public float y() {
		return referencePositionToEdge.y;
	}

	/**
	 * @return a copy of the offset from the corner
	 */
	public CGPoint getReferencePositionToEdge() {
		return referencePositionToEdge.copy();
	}

	/**
	 * Moves the point; undo moves it back.
	 */
	public void setReferencePositionToEdge(CGPoint position) {
		final CGPoint oldPosition = referencePositionToEdge.copy();
		referencePositionToEdge.set(position);
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					setReferencePositionToEdge(oldPosition);
				}
			});
		}
	}

	/**
	 * Sets the offset without an undo step (loading).
	 */
	void restoreReferencePositionToEdge(CGPoint position) {
		referencePositionToEdge.set(position);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
