/*
 * Finds the nearest measure line within the view's max distance and selects it, claiming the tap;
 * on a miss it deselects the selected line and returns false.
 */
package com.bosch.measuringmaster.ui.gesturehandling.plan;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

/**
 * Selects the measure line that was tapped; a tap beside every line deselects the selected one.
 */
public class SelectMeasureLineTapHandler implements ITapHandler {

	private final PlanDrawView view;
	private final PlanModel plan;
	private final boolean isSelectEnabled;

	public SelectMeasureLineTapHandler(PlanDrawView view, PlanModel plan, boolean isSelectEnabled) {
		this.view = view;
		this.plan = plan;
		this.isSelectEnabled = isSelectEnabled;
	}

	@Override
	public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale) {
		if (!isSelectEnabled) {
			return false;
		}
		MeasureLineModel hit = hitMeasureLine(plan, touchLocation, view.getMaxDistance());
		if (hit == null) {
			view.deselectMeasureLine();
			return false;
		}
		view.selectMeasureLine(hit, false);
		return true;
	}

	/**
	 * @return the measure line nearest to the position within maxDistance, or null
	 */
	static MeasureLineModel hitMeasureLine(PlanModel plan, CGPoint position, float maxDistance) {
		MeasureLineModel hit = null;
		// best starts at maxDistance, so lines farther away never hit. Because <= is used, of two
		// lines at the same distance the later one in the list wins.
		double best = maxDistance;
		for (MeasureLineModel line : plan.getAllMeasureLines()) {
			double distance = line.distanceTo(position);
			if (distance <= best) {
				// Narrowing best keeps only the nearest line found so far.
				best = distance;
				hit = line;
			}
		}
		return hit;
	}
}
