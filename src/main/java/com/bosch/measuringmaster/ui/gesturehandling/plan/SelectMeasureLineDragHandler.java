/*
 * start holds the fixed point of the line and end follows the finger. line is the selected line
 * being edited, or null for a new one, and movingStart tells which of its ends was grabbed.
 * Releasing after a drag longer than the max distance creates or updates the line, marks the plan
 * modified and selects the line.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.view.MagnifierView;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Point to point measuring: dragging at an end of the selected measure line moves that end,
 * dragging elsewhere draws a new measure line, which is selected at the end.
 */
public class SelectMeasureLineDragHandler implements IDragHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final boolean isMeasureEnabled;
	private final MagnifierView magnifierView;
	private MeasureLineModel line;
	private boolean movingStart;
	private CGPoint start;
	private CGPoint end;

	public SelectMeasureLineDragHandler(PlanDrawView view, PlanModel plan, boolean isMeasureEnabled, MagnifierView magnifierView) {
		this.view = view;
		this.plan = plan;
		this.isMeasureEnabled = isMeasureEnabled;
		this.magnifierView = magnifierView;
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale) {
		if (!isMeasureEnabled) {
			return false;
		}
		line = view.getSelectedMeasureLine();
		float maxDistance = view.getMaxDistance();
		// The start end is checked first, so when both ends are within reach the start end wins.
		if (line != null && distance(line.getStartPoint(), touchStart) <= maxDistance) {
			movingStart = true;
			start = line.getEndPoint().copy();
		} else if (line != null && distance(line.getEndPoint(), touchStart) <= maxDistance) {
			movingStart = false;
			start = line.getStartPoint().copy();
		} else {
			// No end was grabbed, so the selected line is dropped and the drag end adds a new one.
			line = null;
			start = touchStart.copy();
		}
		end = touchStart.copy();
		return true;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float x, float y) {
		if (start == null) {
			return false;
		}
		end = CGPoint.Make(x, y);
		view.setDraftShape(new CGPoint[]{start, end});
		if (magnifierView != null) {
			magnifierView.setMagnifiedPosition(end);
		}
		return true;
	}

	@Override
	public boolean handleDragEnd() {
		if (start == null) {
			return false;
		}
		view.setDraftShape(null);
		if (magnifierView != null) {
			magnifierView.setMagnifiedPosition(null);
		}
		// A shorter drag, say 30 with a max distance of 40, changes nothing.
		if (distance(start, end) > view.getMaxDistance()) {
			if (line == null) {
				line = new MeasureLineModel(start, end, plan.getUndoManager());
				plan.addMeasureLine(line);
			} else if (movingStart) {
				// Here start holds the old end point, so the points are swapped back to keep the
				// line's direction.
				line.setPoints(end, start);
			} else {
				line.setPoints(start, end);
			}
			plan.setModified(true);
			view.selectMeasureLine(line, false);
		}
		// start is cleared even after a short drag, which ends the drag.
		start = null;
		return true;
	}

	private static double distance(CGPoint a, CGPoint b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}
}
