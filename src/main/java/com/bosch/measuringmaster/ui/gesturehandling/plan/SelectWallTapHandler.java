package com.bosch.measuringmaster.ui.gesturehandling.plan;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Selects the wall that was tapped; a tap beside every wall deselects the selected wall.
 */
public class SelectWallTapHandler implements ITapHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final boolean isSelectEnabled;

	public SelectWallTapHandler(PlanDrawView view, PlanModel plan, boolean isSelectEnabled) {
		this.view = view;
		this.plan = plan;
		this.isSelectEnabled = isSelectEnabled;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		if (!isSelectEnabled) {
			return false;
		}
		WallModel wall = hitWall(plan, touchLocation, view.getMaxDistance() / 2);
		if (wall == null) {
			view.deselectWall();
			return false;
		}
		view.selectWall(wall, false);
		return true;
	}

	/**
	 * @return the wall nearest to the position whose outline, widened by the tolerance, contains
	 * it, or null
	 */
	static WallModel hitWall(PlanModel plan, CGPoint position, float tolerance) {
		WallModel hit = null;
		double best = Double.MAX_VALUE;
		for (WallModel wall : plan.getAllWalls()) {
			double distance = distanceToWall(wall, position);
			if (distance <= wall.getWallThickness() / 2 + tolerance && distance < best) {
				best = distance;
				hit = wall;
			}
		}
		return hit;
	}

	/**
	 * @return the distance of the position from the wall's center line
	 */
	static double distanceToWall(WallModel wall, CGPoint position) {
		float ax = wall.getPoint1().getX();
		float ay = wall.getPoint1().getY();
		double dx = wall.getPoint2().getX() - ax;
		double dy = wall.getPoint2().getY() - ay;
		double lengthSquared = dx * dx + dy * dy;
		double t = lengthSquared == 0 ? 0 : ((position.x - ax) * dx + (position.y - ay) * dy) / lengthSquared;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(ax + t * dx - position.x, ay + t * dy - position.y);
	}
}
