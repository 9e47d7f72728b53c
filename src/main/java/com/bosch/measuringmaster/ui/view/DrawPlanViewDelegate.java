/*
 * Callback interface through which a plan view reports scrolling with a scale value, the start,
 * progress and end of a drag, whether user touch is enabled, requested action modes, and changes
 * of the selected wall, note, plan object, measure line, breakthrough object or wall angle.
 */
package com.bosch.measuringmaster.ui.view;

import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.WallAngleModel;
import com.bosch.measuringmaster.model.WallModel;

/**
 * Told by a {@link PlanDrawView} about touches, scrolling and selection changes on the plan.
 */
public interface DrawPlanViewDelegate {

	void doScrolling(float scale);

	void endScrolling(float scale);

	void onDragStarted();

	void onDragging();

	void onDragEnded();

	void onUserTouchEnable(boolean enable);

	void setActionMode(PlanActionMode actionMode);

	void onSelectedWallChanged(WallModel newWall, WallModel oldWall);

	void onSelectedNoteChanged(NoteModel newNote, NoteModel oldNote);

	void onSelectedPlanObjectChanged(PlanObjectModel newPlanObject, PlanObjectModel oldPlanObject);

	/**
	 * Unlike the wall, note and plan object callbacks, this and the two below pass only the new
	 * selection, not the previous one.
	 */
	void onSelectedMeasureLineChanged(MeasureLineModel measureLine);

	void onSelectedObjectChanged(ObjectModel object);

	void onSelectedWallAngleChanged(WallAngleModel wallAngle);
}
