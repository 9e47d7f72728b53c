/*
 * Keeps the snapped start and the current end of one drag; a non-null start marks a drag in
 * progress, and handleDrag and handleDragEnd do nothing without it. While dragging, the four
 * corners are shown as a draft shape and the magnifier follows the end. On release, the draft, the
 * shared guiding lines and the magnifier are cleared before any walls are created.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.selector.IWallSelector;
import com.bosch.measuringmaster.ui.view.MagnifierView;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

import java.util.List;

/**
 * Draws a rectangular room: four walls from the corner where the drag begins to the opposite
 * corner where it ends, added as one undo step.
 */
public class DrawRectangleDragHandler implements IDragHandler {

	private final PlanDrawView view;
	private final IWallSelector wallSelector;
	private final PlanModel plan;
	private final AppSettings appSettings;
	private final MagnifierView magnifierView;
	private final List<CGPoint[]> guidingLines;
	private final boolean isDrawEnabled;
	private CGPoint start;
	private CGPoint end;

	public DrawRectangleDragHandler(PlanDrawView view, IWallSelector wallSelector, PlanModel plan, AppSettings appSettings,
									MagnifierView magnifierView, List<CGPoint[]> guidingLines, boolean isDrawEnabled) {
		this.view = view;
		this.wallSelector = wallSelector;
		this.plan = plan;
		this.appSettings = appSettings;
		this.magnifierView = magnifierView;
		this.guidingLines = guidingLines;
		this.isDrawEnabled = isDrawEnabled;
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale) {
		if (!isDrawEnabled) {
			return false;
		}
		// With start and end the same and angle snap off, only joining a near corner and aligning
		// with corners in line apply.
		start = DrawWallDragHandler.snap(touchStart, touchStart, plan, view.getMaxDistance(), false, guidingLines);
		// end starts equal to start so that corners() is valid before the first move.
		end = start.copy();
		wallSelector.deselectWall();
		return true;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float x, float y) {
		if (start == null) {
			return false;
		}
		// Angle snap stays off, as the rectangle's sides follow the axes anyway.
		end = DrawWallDragHandler.snap(start, CGPoint.Make(x, y), plan, view.getMaxDistance(), false, guidingLines);
		view.setDraftShape(corners());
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
		guidingLines.clear();
		if (magnifierView != null) {
			magnifierView.setMagnifiedPosition(null);
		}
		float minSide = view.getMaxDistance();
		// Both sides must exceed the max distance: with 40, a drag of 100 by 30 creates no walls
		// but still ends the drag.
		if (Math.abs(end.x - start.x) > minSide && Math.abs(end.y - start.y) > minSide) {
			CGPoint[] corners = corners();
			float snapDistance = view.getMaxDistance() / 4;
			WallModel first = null;
			plan.getUndoManager().beginUndoGrouping();
			// The index (i + 1) % 4 closes the loop, so wall 3 runs from corners[3] back to
			// corners[0].
			for (int i = 0; i < 4; i++) {
				WallModel wall = plan.createWall(corners[i], corners[(i + 1) % 4], appSettings.getWallThickness(), snapDistance);
				// first keeps the first wall that createWall returned as not null.
				if (first == null) {
					first = wall;
				}
			}
			plan.getUndoManager().endUndoGrouping();
			wallSelector.selectWall(first, false);
		}
		start = null;
		return true;
	}

	private CGPoint[] corners() {
		// The corners run around the rectangle: start, then along x, then the opposite corner,
		// then back along y.
		return new CGPoint[]{start.copy(), CGPoint.Make(end.x, start.y), end.copy(), CGPoint.Make(start.x, end.y)};
	}
}
