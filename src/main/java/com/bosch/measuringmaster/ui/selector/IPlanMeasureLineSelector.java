package com.bosch.measuringmaster.ui.selector;

import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.ObjectModel;

/**
 * A plan view that selects measure lines.
 */
public interface IPlanMeasureLineSelector {

	/**
	 * @param withoutDelegate true to change the selection without telling the delegates (undo)
	 */
	void selectMeasureLine(MeasureLineModel measureLine, boolean withoutDelegate);

	void deselectMeasureLine();

	void setMeasureMode(MeasureMode measureMode);

	ObjectModel getSelectedBreakThrough();
}
