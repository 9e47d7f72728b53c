package com.bosch.measuringmaster.ui.selector;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;

/**
 * A plan view that selects and moves breakthroughs (doors, windows) on the walls of a plan.
 */
public interface IObjectSelector {

	void selectBreakthrough(ObjectModel object);

	/**
	 * Moves the object along its wall to the given plan position.
	 */
	void updateBreakThroughObject(ObjectModel object, CGPoint location);
}
