package com.bosch.measuringmaster.ui.gesturehandling.plan;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

import java.util.List;

/**
 * Angle measuring: a tap at a corner where walls meet selects the angle between the wall nearest
 * to the tap and the next wall at that corner; a tap elsewhere deselects it.
 */
public class SelectPlanAngleTapHandler implements ITapHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final boolean isSelectEnabled;

	public SelectPlanAngleTapHandler(PlanDrawView view, PlanModel plan, boolean isSelectEnabled) {
		this.view = view;
		this.plan = plan;
		this.isSelectEnabled = isSelectEnabled;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		if (!isSelectEnabled) {
			return false;
		}
		PointModel corner = plan.wallsContainer.getPointNear(touchLocation, view.getMaxDistance(), null);
		List<WallModel> walls = corner != null ? plan.wallsContainer.getWallsAtPoint(corner) : null;
		if (walls == null || walls.size() < 2) {
			view.deselectWallAngle();
			return false;
		}
		WallModel wall = SelectWallTapHandler.hitWall(plan, touchLocation, view.getMaxDistance());
		int index = Math.max(0, walls.indexOf(wall));
		view.getSelectedWallAngle().set(walls.get(index), walls.get((index + 1) % walls.size()), corner);
		view.delegateOnSelectedWallAngleChanged(view.getSelectedWallAngle());
		view.invalidate();
		return true;
	}
}
