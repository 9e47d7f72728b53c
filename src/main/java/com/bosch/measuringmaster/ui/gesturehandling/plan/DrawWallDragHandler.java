package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.view.MotionEvent;

import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.selector.IWallSelector;
import com.bosch.measuringmaster.ui.view.MagnifierView;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

import java.util.List;

/**
 * Draws a wall from where the drag begins to where it ends. The ends join corners they come near;
 * with angle snap on, the direction snaps to steps of 15 degrees, and an end in line with a corner
 * is aligned to it, shown by a guiding line. In polygon mode the new wall's end becomes the
 * polygon's last corner.
 */
public class DrawWallDragHandler implements IDragHandler {

	private static final double SNAP_ANGLE = Math.toRadians(15);

	private final PlanDrawView view;
	private final IWallSelector wallSelector;
	private final PlanModel plan;
	private final AppSettings appSettings;
	private final MagnifierView magnifierView;
	private final List<CGPoint[]> guidingLines;
	private final boolean isDrawEnabled;
	private CGPoint start;
	private CGPoint end;

	/**
	 * @param isCircularMode drawing round walls, which this plan does not offer (always false)
	 */
	public DrawWallDragHandler(PlanDrawView view, IWallSelector wallSelector, PlanModel plan, AppSettings appSettings, boolean isCircularMode,
							   MagnifierView magnifierView, List<CGPoint[]> guidingLines, boolean isDrawEnabled) {
		this.view = view;
		this.wallSelector = wallSelector;
		this.plan = plan;
		this.appSettings = appSettings;
		this.magnifierView = magnifierView;
		this.guidingLines = guidingLines;
		this.isDrawEnabled = isDrawEnabled && !isCircularMode;
	}

	@Override
	public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale) {
		if (!isDrawEnabled) {
			return false;
		}
		PointModel corner = plan.wallsContainer.getPointNear(touchStart, view.getMaxDistance(), null);
		if (view.getWallDrawMode() == WallDrawMode.Polygon && view.getPolygonLastPoint() != null) {
			corner = view.getPolygonLastPoint();
		}
		start = corner != null ? corner.getPosition().copy() : touchStart.copy();
		end = start.copy();
		wallSelector.deselectWall();
		return true;
	}

	@Override
	public boolean handleDrag(MotionEvent event, float x, float y) {
		if (start == null) {
			return false;
		}
		end = snap(start, CGPoint.Make(x, y), plan, view.getMaxDistance(), appSettings.isSnapToAngle(), guidingLines);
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
		guidingLines.clear();
		if (magnifierView != null) {
			magnifierView.setMagnifiedPosition(null);
		}
		WallModel wall = null;
		if (Math.hypot(end.x - start.x, end.y - start.y) > view.getMaxDistance()) {
			wall = plan.createWall(start, end, appSettings.getWallThickness(), view.getMaxDistance() / 4);
		}
		start = null;
		if (wall != null) {
			if (view.getWallDrawMode() == WallDrawMode.Polygon) {
				wallSelector.setPolygonLastPoint(wall.getPoint2());
			}
			wallSelector.selectWall(wall, false);
		}
		return true;
	}

	/**
	 * @return the end position: on a corner within maxDistance, else turned to the nearest step of
	 * 15 degrees (snapToAngle) and aligned with corners in line, for which guiding lines are added
	 */
	static CGPoint snap(CGPoint start, CGPoint end, PlanModel plan, float maxDistance, boolean snapToAngle, List<CGPoint[]> guidingLines) {
		guidingLines.clear();
		PointModel corner = plan.wallsContainer.getPointNear(end, maxDistance, null);
		if (corner != null) {
			return corner.getPosition().copy();
		}
		CGPoint result = end.copy();
		if (snapToAngle) {
			double length = Math.hypot(end.x - start.x, end.y - start.y);
			double angle = Math.round(Math.atan2(end.y - start.y, end.x - start.x) / SNAP_ANGLE) * SNAP_ANGLE;
			result = CGPoint.Make(start.x + length * Math.cos(angle), start.y + length * Math.sin(angle));
		}
		for (PointModel point : plan.wallsContainer.getAllPoints()) {
			if (Math.abs(point.getX() - result.x) < maxDistance / 2) {
				result.x = point.getX();
				guidingLines.add(new CGPoint[]{point.getPosition().copy(), result});
			} else if (Math.abs(point.getY() - result.y) < maxDistance / 2) {
				result.y = point.getY();
				guidingLines.add(new CGPoint[]{point.getPosition().copy(), result});
			}
		}
		return result;
	}
}
