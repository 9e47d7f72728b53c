package com.bosch.measuringmaster.ui.gesturehandling.plan;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a polygon of walls corner by corner: the first tap sets the first corner, each further tap
 * adds a wall from the last corner to the tapped one. Tapping a corner that is already part of the
 * plan (such as the first one) closes the polygon.
 */
public class DrawPolygonTapHandler implements ITapHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final AppSettings appSettings;
	private final boolean isDrawEnabled;

	public DrawPolygonTapHandler(PlanDrawView view, PlanModel plan, AppSettings appSettings, boolean isDrawEnabled) {
		this.view = view;
		this.plan = plan;
		this.appSettings = appSettings;
		this.isDrawEnabled = isDrawEnabled;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		if (!isDrawEnabled) {
			return false;
		}
		PointModel last = view.getPolygonLastPoint();
		List<CGPoint[]> unusedGuidingLines = new ArrayList<>();
		if (last == null) {
			CGPoint first = DrawWallDragHandler.snap(touchLocation, touchLocation, plan, view.getMaxDistance(), false, unusedGuidingLines);
			PointModel corner = plan.wallsContainer.getPointNear(first, 0, null);
			view.setPolygonLastPoint(corner != null ? corner : new PointModel(first, null));
			view.invalidate();
			return true;
		}
		CGPoint end = DrawWallDragHandler.snap(last.getPosition(), touchLocation, plan, view.getMaxDistance(), appSettings.isSnapToAngle(),
				unusedGuidingLines);
		boolean closing = plan.wallsContainer.getPointNear(end, 0, null) != null;
		WallModel wall = plan.createWall(last.getPosition(), end, appSettings.getWallThickness(), 0);
		if (wall != null) {
			view.setPolygonLastPoint(closing ? null : wall.getOtherPoint(wall.getPoint1()));
			view.selectWall(wall, false);
		}
		return true;
	}
}
