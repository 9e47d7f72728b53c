/*
 * A drag begins only when a breakthrough is selected and touched near its centre. The view then
 * moves it on each move event, and the drag end rewrites its position so that the undo manager
 * records one step from the start position straight to the final one. A non-null breakthrough
 * marks a drag in progress.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Slides the selected breakthrough along its wall; only the final position is an undo step.
 */
public class SelectBreakthroughDragHandler implements IDragHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final boolean isDragEnabled;
	private ObjectModel breakthrough;
	private CGPoint startPosition;

	public SelectBreakthroughDragHandler(PlanDrawView view, PlanModel plan, boolean isDragEnabled) {
		this.view = view;
		this.plan = plan;
		this.isDragEnabled = isDragEnabled;
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale) {
		ObjectModel selected = view.getSelectedBreakThrough();
		if (!isDragEnabled || selected == null) {
			return false;
		}
		WallModel wall = plan.wallsContainer.getWallWithIdentifier(selected.getWallIdentifier());
		CGPoint center = wall.positionAlongWall(selected.getPosition().x);
		// The grab radius is half the width plus the max distance: a width of 900 and a max
		// distance of 40 give 490.
		if (Math.hypot(center.x - touchStart.x, center.y - touchStart.y) > selected.getWidth() / 2 + view.getMaxDistance()) {
			return false;
		}
		breakthrough = selected;
		startPosition = selected.getPosition().copy();
		return true;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float x, float y) {
		if (breakthrough == null) {
			return false;
		}
		view.updateBreakThroughObject(breakthrough, CGPoint.Make(x, y));
		return true;
	}

	@Override
	public boolean handleDragEnd() {
		if (breakthrough == null) {
			return false;
		}
		CGPoint endPosition = breakthrough.getPosition().copy();
		// The position is reset to the start without registration and then set to the end with
		// registration, so undo returns to where the drag began.
		plan.getUndoManager().disableUndoRegistration();
		breakthrough.setPosition(startPosition);
		plan.getUndoManager().enableUndoRegistration();
		breakthrough.setPosition(endPosition);
		plan.setModified(true);
		// Clearing the field ends the drag; later move and end events return false.
		breakthrough = null;
		return true;
	}
}
