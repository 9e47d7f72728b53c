/*
 * Every enabled tap creates a stair at the tapped position without testing for objects already
 * there, adds it to the plan, selects it and claims the tap.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Places a stair of the default size (1 m wide, 3 m long) centered at the tapped position and
 * selects it.
 */
public class DrawStairTapHandler implements ITapHandler {

	private static final CGSize DEFAULT_SIZE = new CGSize(1000, 3000);

	private final PlanModel plan;
	private final PlanDrawView view;
	private final boolean isDrawEnabled;

	public DrawStairTapHandler(PlanModel plan, PlanDrawView view, boolean isDrawEnabled) {
		this.plan = plan;
		this.view = view;
		this.isDrawEnabled = isDrawEnabled;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		// A disabled handler adds nothing and leaves the tap unclaimed.
		if (!isDrawEnabled) {
			return false;
		}
		PlanObjectModel stair = new PlanObjectModel(touchLocation, DEFAULT_SIZE, plan.getUndoManager());
		// The stair is added to the plan before the view selects it.
		plan.addPlanObject(stair);
		view.selectPlanObject(stair, false);
		return true;
	}
}
