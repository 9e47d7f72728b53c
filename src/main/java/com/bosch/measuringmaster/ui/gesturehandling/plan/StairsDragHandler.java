/*
 * Drags the selected stair when it is not rotated. handleDragBegin decides from the touch point
 * whether to resize or move: a touch near a corner fixes the opposite corner, and a touch inside
 * the stair moves it. It also records the start centre, size and touch point. handleDrag applies
 * each step with undo registration switched off. handleDragEnd silently puts back the start frame,
 * then sets the end frame with registration on, so the undo manager sees one change from the start
 * frame to the end frame.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Moves the selected stair when dragged inside it, or resizes it when dragged at a corner (the
 * opposite corner stays). Only the final change is one undo step.
 */
public class StairsDragHandler implements IDragHandler {

	/**
	 * Smallest width and length a resize may produce, in the plan's coordinates; along either axis
	 * the frame never shrinks below this, however close the finger gets to the fixed corner.
	 */
	private static final float MIN_SIZE = 500f;

	private final PlanModel plan;
	private final PlanDrawView view;
	/**
	 * The stair being dragged; null when no drag is active, which makes handleDrag and
	 * handleDragEnd return false.
	 */
	private PlanObjectModel stair;
	private CGPoint dragStart;
	private CGPoint startCenter;
	private CGSize startSize;
	/**
	 * Corner that stays in place while resizing; null means the drag moves the stair instead.
	 */
	private CGPoint fixedCorner;

	public StairsDragHandler(PlanModel plan, PlanDrawView view) {
		this.plan = plan;
		this.view = view;
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale) {
		PlanObjectModel selected = view.getSelectedPlanObject();
		// Rotated stairs are rejected because the resize maths works along the x and y axes only.
		if (selected == null || selected.getAngle() != 0) {
			return false;
		}
		CGPoint[] corners = selected.getCorners();
		fixedCorner = null;
		// For each corner within getMaxDistance of the touch, the opposite corner (index plus two,
		// modulo four) becomes the fixed one; if several corners are near, the last one found
		// wins.
		for (int i = 0; i < corners.length; i++) {
			if (Math.hypot(corners[i].x - touchStart.x, corners[i].y - touchStart.y) <= view.getMaxDistance()) {
				fixedCorner = corners[(i + 2) % 4];
			}
		}
		if (fixedCorner == null && !selected.contains(touchStart)) {
			return false;
		}
		stair = selected;
		dragStart = touchStart.copy();
		startCenter = stair.getCenter().copy();
		startSize = new CGSize(stair.getSize().getWidth(), stair.getSize().getHeight());
		return true;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float x, float y) {
		if (stair == null) {
			return false;
		}
		plan.getUndoManager().disableUndoRegistration();
		if (fixedCorner != null) {
			// Example: fixed corner (0,0), finger at (-800,300) gives width 800, length
			// max(500,300)=500 and centre (-400,250), so the frame lies on the finger's side of
			// the fixed corner.
			float width = Math.max(MIN_SIZE, Math.abs(x - fixedCorner.x));
			float length = Math.max(MIN_SIZE, Math.abs(y - fixedCorner.y));
			stair.setFrame(CGPoint.Make(fixedCorner.x + Math.signum(x - fixedCorner.x) * width / 2,
					fixedCorner.y + Math.signum(y - fixedCorner.y) * length / 2), new CGSize(width, length));
		} else {
			// The start centre is shifted by the finger's total offset from dragStart, so each
			// call sets the frame from the start values alone and keeps the start size.
			stair.setFrame(CGPoint.Make(startCenter.x + x - dragStart.x, startCenter.y + y - dragStart.y), startSize);
		}
		plan.getUndoManager().enableUndoRegistration();
		return true;
	}

	@Override
	public boolean handleDragEnd() {
		if (stair == null) {
			return false;
		}
		// The end frame is copied before the start frame is restored, because restoring it would
		// otherwise overwrite these values.
		CGPoint endCenter = stair.getCenter().copy();
		CGSize endSize = new CGSize(stair.getSize().getWidth(), stair.getSize().getHeight());
		plan.getUndoManager().disableUndoRegistration();
		// The start frame is put back without registration, then the end frame is set with
		// registration on, so a single change from start to end is recorded.
		stair.setFrame(startCenter, startSize);
		plan.getUndoManager().enableUndoRegistration();
		stair.setFrame(endCenter, endSize);
		plan.setModified(true);
		stair = null;
		return true;
	}
}
