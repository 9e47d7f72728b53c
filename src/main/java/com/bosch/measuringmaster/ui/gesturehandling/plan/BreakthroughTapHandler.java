package com.bosch.measuringmaster.ui.gesturehandling.plan;

import android.content.Context;

import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Breakthroughs of a quick sketch: a tap on one selects it; with the breakthrough tool a tap on a
 * wall opens a new breakthrough (a door opening) there and selects it. A tap elsewhere deselects.
 */
public class BreakthroughTapHandler implements ITapHandler {

	private final PlanModel plan;
	private final PlanDrawView view;
	private final boolean isEnabled;
	private final boolean isSelectOnly;

	/**
	 * @param context      the context of the view
	 * @param isSelectOnly true to only select breakthroughs (select tool), false to also add them
	 */
	public BreakthroughTapHandler(PlanModel plan, PlanDrawView view, boolean isEnabled, Context context, boolean isSelectOnly) {
		this.plan = plan;
		this.view = view;
		this.isEnabled = isEnabled;
		this.isSelectOnly = isSelectOnly;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		if (!isEnabled) {
			return false;
		}
		for (WallModel wall : plan.getAllWalls()) {
			for (ObjectModel object : wall.getAllObjects()) {
				CGPoint center = wall.positionAlongWall(object.getPosition().x);
				if (Math.hypot(center.x - touchLocation.x, center.y - touchLocation.y) <= object.getWidth() / 2) {
					view.selectBreakthrough(object);
					return true;
				}
			}
		}
		WallModel wall = isSelectOnly ? null : SelectWallTapHandler.hitWall(plan, touchLocation, view.getMaxDistance() / 2);
		if (wall == null) {
			view.deselectBreakthrough();
			return false;
		}
		PointModel start = wall.leftOrBottomMostPoint();
		PointModel end = wall.getOtherPoint(start);
		double length = wall.getLength();
		double along = ((touchLocation.x - start.getX()) * (end.getX() - start.getX()) + (touchLocation.y - start.getY()) * (end.getY() - start.getY())) / length;
		ObjectModel breakthrough = new ObjectModel(ObjectType.Door, wall.getIdentifier(), plan.getUndoManager());
		double halfWidth = breakthrough.getWidth() / 2;
		plan.getUndoManager().disableUndoRegistration();
		breakthrough.setPosition(CGPoint.Make(Math.max(halfWidth, Math.min(length - halfWidth, along)), breakthrough.getHeight() / 2));
		plan.getUndoManager().enableUndoRegistration();
		wall.addObject(breakthrough);
		plan.setModified(true);
		view.selectBreakthrough(breakthrough);
		return true;
	}
}
