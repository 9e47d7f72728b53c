package com.bosch.measuringmaster.ui.selector;

import com.bosch.measuringmaster.model.WallAngleModel;

/**
 * A view that selects the angle between two walls.
 */
public interface IAngleSelector {

	void delegateOnSelectedWallAngleChanged(WallAngleModel wallAngle);

	void deselectWallAngle();

	void deselectBreakthrough();
}
