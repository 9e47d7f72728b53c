package com.bosch.measuringmaster.ui.gesturehandling.plan;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Selects the stair that was tapped; a tap elsewhere deselects the selected stair and is left to
 * the next handlers.
 */
public class SelectPlanObjectTapHandler implements ITapHandler {

	private final PlanDrawView view;
	private final PlanModel plan;

	public SelectPlanObjectTapHandler(PlanDrawView view, PlanModel plan) {
		this.view = view;
		this.plan = plan;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		for (int i = plan.getAllPlanObjects().size() - 1; i >= 0; i--) {
			PlanObjectModel stair = plan.getAllPlanObjects().get(i);
			if (stair.contains(touchLocation)) {
				view.selectPlanObject(stair, false);
				return true;
			}
		}
		view.deselectPlanObject();
		return false;
	}
}
