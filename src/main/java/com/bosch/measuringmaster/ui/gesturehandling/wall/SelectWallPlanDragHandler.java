/*
 * Pans the wall view and finishes height-adjustment drags. handleDragBegin decides from the wall's
 * scaled length and measured height whether the view needs panning at all; if so it clears the
 * selected note and object and records the current translation. handleDrag adds the finger offset
 * to that recorded translation and clamps each axis to a range built from wall length, measured
 * height, top suspended space and device form. handleDragEnd commits or reverts a pending wall
 * height change through the wall's undo manager. handleDragBegin must run before handleDrag,
 * because it sets sizeFactor and dragStartPoint.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;

public class SelectWallPlanDragHandler implements IDragHandler {

	/**
	 * Translation captured at drag begin, with x in width and y in height; each drag event applies
	 * the total finger offset to it rather than adding up per-event deltas.
	 */
	private CGSize dragStartPoint;
	private IObjectSelector objectSelector;
	private final IWallHandler wallHandler;
	/**
	 * Scale from wall units to view pixels, taken from the last handleDragBegin; it stays 0 until
	 * the first drag begins.
	 */
	private float sizeFactor;

	public SelectWallPlanDragHandler(IObjectSelector objectSelector, IWallHandler wall) {
		this.objectSelector = objectSelector;
		this.wallHandler = wall;

		dragStartPoint = new CGSize();
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float factor) {
		float size = objectSelector.getWidth();
		this.sizeFactor = factor;
		boolean shouldHandleDrag;

		// Example: factor 0.5 and wall length 4000 give objectX 2100; with a view width of 1080,
		// 540 < 2100, so the drag is handled.
		double objectX = (wallHandler.getWallSideLength() * sizeFactor) + 100;
		double objectY = (wallHandler.getMeasureHeight() * sizeFactor) + 100;

		shouldHandleDrag = (size / 2 < objectX || objectSelector.getHeight() < objectY);

		if (shouldHandleDrag) {
			objectSelector.setSelectedNote(null);
			objectSelector.setSelectedObject(null);

			// Needed so handleDrag can compute translation as start plus total finger movement.
			dragStartPoint.set(objectSelector.getTranslation());
		}

		// On false the translation and the selection are left untouched.
		return shouldHandleDrag;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float lastX, float lastY) {
		double allowedWallLeftRightSpaceMin = (wallHandler.getWallSideLength() * sizeFactor) + 180;
		int width = objectSelector.getWidth();
		float x = objectSelector.getTranslation().getWidth();

		// Horizontal panning happens only when the view width minus 200 is less than the scaled
		// wall length plus 180; otherwise x keeps the current translation.
		if ((width - 200) < allowedWallLeftRightSpaceMin) {
			double startTranslationX = dragStartPoint.getWidth();
			double touchMoveX = event.getX();
			double touchStartX = objectSelector.getTouchStart().x;

			double minTranslationXAllowed = width - allowedWallLeftRightSpaceMin;
			double maxTranslationXAllowed = 650 * sizeFactor;

			// Example: width 1080, factor 0.5, length 4000 gives an allowance of 2180, a minimum
			// of -1100 and a maximum of 325; start -300 with the touch moving from 500 to 400
			// requests -400, which stays within the range.
			double requestedTranslationX = (startTranslationX + touchMoveX - touchStartX);
			requestedTranslationX = Math.max(minTranslationXAllowed, (float) requestedTranslationX);
			requestedTranslationX = Math.min(maxTranslationXAllowed, requestedTranslationX);

			x = (float) requestedTranslationX;
		}

		double allowedWallTopBottomSpaceMin;
		// The base vertical allowance depends on phone versus tablet and on orientation; only
		// phone portrait adds the constant from ConstantsUtils.
		if (!DeviceUtils.isTablet(objectSelector.getContext())) {
			if (!DeviceUtils.isLandscape(objectSelector.getContext())) {
				allowedWallTopBottomSpaceMin = (900 * sizeFactor) + ConstantsUtils.WALL_ADDITTIONAL_SCALE_FACTOR;
			} else {
				allowedWallTopBottomSpaceMin = 300 * sizeFactor;
			}
		} else {
			if (DeviceUtils.isLandscape(objectSelector.getContext())) {
				allowedWallTopBottomSpaceMin = 800 * sizeFactor;
			} else {
				allowedWallTopBottomSpaceMin = 850 * sizeFactor;
			}
		}
		// Taller walls widen the vertical allowance, so they can be panned further.
		allowedWallTopBottomSpaceMin += (wallHandler.getMeasureHeight() * sizeFactor);

		float y = objectSelector.getTranslation().getHeight();
		double height = objectSelector.getHeight();

		if (height < allowedWallTopBottomSpaceMin) {
			double startTranslationY = dragStartPoint.getHeight();
			double touchMoveY = event.getY();
			double touchStartY = objectSelector.getTouchStart().y;

			// Both vertical bounds are shifted down by the absolute top suspended space in pixels,
			// so a suspended top region stays reachable.
			double minTranslationYAllowed = height - allowedWallTopBottomSpaceMin + Math.abs(wallHandler.getTopSuspendedSpace()) * sizeFactor;
			double maxTranslationYAllowed = (600 * sizeFactor - 20)
					+ Math.abs(wallHandler.getTopSuspendedSpace()) * sizeFactor;

			double requestedTranslationY = (startTranslationY + touchMoveY - touchStartY);
			requestedTranslationY = Math.max(minTranslationYAllowed, (float) requestedTranslationY);
			requestedTranslationY = Math.min(maxTranslationYAllowed, requestedTranslationY);
			y = (float) requestedTranslationY;
		}

		// Both axes are written back each time; an axis that was not clamped keeps its current
		// translation.
		objectSelector.setTranslation(x, y);

		return true;
	}

	@Override
	public boolean handleDragEnd() {
		// Acts only when a height-adjustment drag was flagged; clearing the flag makes a second
		// call return false.
		if (objectSelector.canDragForHeightAdjustment()) {
			objectSelector.setCanDragForHeightAdjustment(false);
			double changedHeight = wallHandler.getMeasureHeight();
			boolean areNotesWithinWall;
			
			areNotesWithinWall = objectSelector.delegateCheckForObjectDimensionWithInWall((WallSideModel)wallHandler, changedHeight);
			
			// When the check returns false, the height is silently reset to its value at drag
			// start and then set again to the dragged height inside one undo group with the
			// recalculated positions, so undo returns to the starting height.
			if (!areNotesWithinWall) {
				wallHandler.getUndoManager().disableUndoRegistration();
				wallHandler.setMeasureHeight(objectSelector.getInitialHeightOnDragging(), null);
				wallHandler.getUndoManager().enableUndoRegistration();
				wallHandler.getUndoManager().beginUndoGrouping();
				wallHandler.setMeasureHeight(changedHeight, null);
				wallHandler.getWall().calculatePreviousPositions(wallHandler.getMeasureHeight(), true);
				wallHandler.getUndoManager().endUndoGrouping();
			} else {
				// When the check returns true, the height reverts to its value at drag start
				// without an undo entry, and the screen scale is refreshed.
				wallHandler.getUndoManager().disableUndoRegistration();
				wallHandler.setMeasureHeight(objectSelector.getInitialHeightOnDragging(), null);
				wallHandler.getUndoManager().enableUndoRegistration();
				objectSelector.updateScreenScale(false);
			}
			return true;
		}
		return false;
	}
}
