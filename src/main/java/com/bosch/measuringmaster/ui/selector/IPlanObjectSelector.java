package com.bosch.measuringmaster.ui.selector;

import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.PointModel;

/**
 * A plan view that selects plan objects (stairs).
 */
public interface IPlanObjectSelector {

	void selectPlanObject(PlanObjectModel planObject, boolean withoutDelegate);

	void deselectPlanObject();

	void setPlan(PlanModel plan);

	/**
	 * @return the last corner of the polygon being drawn, or null
	 */
	PointModel getPolygonLastPoint();
}
