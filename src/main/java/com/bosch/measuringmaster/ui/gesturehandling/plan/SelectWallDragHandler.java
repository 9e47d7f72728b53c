/*
 * A drag begins only on the selected wall, either near one of its ends, which sets corner, or near
 * its body; a non-null wall marks a drag in progress. Moves change the points with undo
 * registration off, and the drag end replays the change as one grouped undo step.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.view.MagnifierView;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

import java.util.List;

/**
 * Drags the selected wall: at one of its ends that corner moves (with every wall meeting there),
 * elsewhere the whole wall moves. Only the final positions are one undo step.
 */
public class SelectWallDragHandler implements IDragHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final AppSettings appSettings;
	private final List<CGPoint[]> guidingLines;
	private final MagnifierView magnifierView;
	private final boolean isDragEnabled;
	private WallModel wall;
	private PointModel corner;
	private CGPoint dragStart;
	private CGPoint start1;
	private CGPoint start2;

	public SelectWallDragHandler(PlanDrawView view, PlanModel plan, AppSettings appSettings, List<CGPoint[]> guidingLines,
								 MagnifierView magnifierView, boolean isDragEnabled) {
		this.view = view;
		this.plan = plan;
		this.appSettings = appSettings;
		this.guidingLines = guidingLines;
		this.magnifierView = magnifierView;
		this.isDragEnabled = isDragEnabled;
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale) {
		WallModel selected = view.getSelectedWall();
		if (!isDragEnabled || selected == null) {
			return false;
		}
		float maxDistance = view.getMaxDistance();
		corner = null;
		// Both ends are checked and a later match overwrites an earlier one, so when both ends are
		// in reach, point2 is dragged.
		for (PointModel point : new PointModel[]{selected.getPoint1(), selected.getPoint2()}) {
			if (point.distanceToPosition(touchStart) <= maxDistance) {
				corner = point;
			}
		}
		// Away from the ends, the touch must lie within half the thickness plus half the max
		// distance: a thickness of 240 and a max distance of 40 give 140.
		if (corner == null && SelectWallTapHandler.distanceToWall(selected, touchStart) > selected.getWallThickness() / 2 + maxDistance / 2) {
			return false;
		}
		wall = selected;
		dragStart = touchStart.copy();
		// The start positions feed both the whole-wall offset and the undo replay at the end.
		start1 = wall.getPoint1().getPosition().copy();
		start2 = wall.getPoint2().getPosition().copy();
		return true;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float x, float y) {
		if (wall == null) {
			return false;
		}
		// Move steps are kept out of undo; only the replay in handleDragEnd is recorded.
		plan.getUndoManager().disableUndoRegistration();
		if (corner != null) {
			CGPoint other = wall.getOtherPoint(corner).getPosition();
			// With a max distance of 0 the alignment check can never pass, so only angle snapping,
			// measured from the wall's other end, applies.
			CGPoint position = DrawWallDragHandler.snap(other, CGPoint.Make(x, y), plan, 0, appSettings.isSnapToAngle(), guidingLines);
			corner.setPosition(position);
			if (magnifierView != null) {
				magnifierView.setMagnifiedPosition(position);
			}
		} else {
			// Offsets are taken from the drag start, not from the last event, so each step sets
			// absolute positions.
			float dx = x - dragStart.x;
			float dy = y - dragStart.y;
			wall.getPoint1().setPosition(start1.x + dx, start1.y + dy);
			wall.getPoint2().setPosition(start2.x + dx, start2.y + dy);
		}
		plan.getUndoManager().enableUndoRegistration();
		return true;
	}

	@Override
	public boolean handleDragEnd() {
		if (wall == null) {
			return false;
		}
		guidingLines.clear();
		if (magnifierView != null) {
			magnifierView.setMagnifiedPosition(null);
		}
		CGPoint end1 = wall.getPoint1().getPosition().copy();
		CGPoint end2 = wall.getPoint2().getPosition().copy();
		// Both points go back to the start unrecorded and then to the end inside one group, so a
		// single undo restores the whole drag.
		plan.getUndoManager().disableUndoRegistration();
		wall.getPoint1().setPosition(start1);
		wall.getPoint2().setPosition(start2);
		plan.getUndoManager().enableUndoRegistration();
		plan.getUndoManager().beginUndoGrouping();
		wall.getPoint1().setPosition(end1);
		wall.getPoint2().setPosition(end2);
		plan.getUndoManager().endUndoGrouping();
		wall.setModified(true);
		plan.setModified(true);
		wall = null;
		return true;
	}
}
