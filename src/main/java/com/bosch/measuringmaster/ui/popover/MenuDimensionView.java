/*
 * Popover that edits the width and height of an object on a wall side. onCreate adds the two
 * fields, and setSelectedObject fills them from the object's measured size, with the nominal size
 * as default when the measured value is 0 or less; Energy objects get both fields disabled. On
 * enter, each value goes through the hosting context's wall check. If that check returns true, the
 * field reverts to the object's current value; otherwise the value is stored on the object
 * together with its measurement.
 */
package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.util.AttributeSet;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.measurement.impl.MeasurementManagerImpl;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;

public class MenuDimensionView extends MenuValueView {

	/**
	 * Implemented by the hosting context; the two-argument constructor casts the context to it, so
	 * another context throws ClassCastException.
	 */
	public interface AlertMessageWarningHandler {

		boolean checkForObjectSizeWithValues(double width, double height);

		boolean checkForObjectsSizeWithRespectWall(WallSideModel wall, ObjectModel point, double changedLengthValue, boolean isHeight, boolean isNoteOvershoot, boolean isToBeCorrectedAfterChangingHeight);

		void showWallHeightWarning();
	}

	/**
	 * Wall side passed to the size check; it is set only by the two-argument constructor, and the
	 * attribute constructor leaves it and the handler null.
	 */
	private WallSideModel wallSideModel;
	private AlertMessageWarningHandler alertMessageWarningHandler;
	private MenuValueField widthField;
	private MenuValueField heightField;

	public MenuDimensionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuDimensionView(Context context, WallSideModel wallSideModel) {
		super(context, context.getString(R.string.dimensions));
		alertMessageWarningHandler = (AlertMessageWarningHandler) context;
		this.wallSideModel = wallSideModel;
	}

	@Override
	public void onActionClear(MenuValueField field, DistanceMeasurement measurement) {
		super.onActionClear(field, measurement);
	}

	@Override
	public void onActionEnter(MenuValueField field, DistanceMeasurement measurement) {
		super.onActionEnter(field, measurement);
		setValueOfField(field, measurement);
	}

	@Override
	public void setSelectedObject(ObjectModel selectedObject) {
		super.setSelectedObject(selectedObject);
		setMeasurementPopOverResult(MeasureMode.Line.getValue());

		// Energy objects cannot be resized, and setValueOfField also returns early for them.
		boolean isNotEnergy = (selectedObject.getObjectType() != ObjectType.Energy);
		widthField.setEnabled(isNotEnergy);
		heightField.setEnabled(isNotEnergy);

		widthField.setValueInMM(selectedObject.getMeasureWidth());
		// Example: measured width 0 and nominal width 800 give a default of 800.
		widthField.setDefaultValueInMM(selectedObject.getMeasureWidth() > 0 ? selectedObject.getMeasureWidth() : selectedObject.getWidth());

		heightField.setValueInMM(selectedObject.getMeasureHeight());
		heightField.setDefaultValueInMM(selectedObject.getMeasureHeight() > 0 ? selectedObject.getMeasureHeight() : selectedObject.getHeight());
	}

	@Override
	public void onMeasurementsChanged(MeasurementManagerImpl measurementManager) {
		updateMeasurementListWall();
	}

	@Override
	protected void onCreate(Context context) {
		super.onCreate(context);

		widthField = addValueField(context.getString(R.string.width), "width");
		heightField = addValueField(context.getString(R.string.height), "height");
	}

	@Override
	protected void onStartEditing(int fieldIndex) {
		super.onStartEditing(fieldIndex);
		// The measurement list is narrowed to wall distances each time a field starts editing.
		filterWallDistanceMeasurement();
	}

	private void setValueOfField(MenuValueField field, DistanceMeasurement measurement) {
		if (getSelectedObject().getObjectType() == ObjectType.Energy) {
			return;
		}

		if (field == heightField) {
			
			// Checks the new height (isHeight true, no note overshoot, correction after the height
			// change); a true result undoes the entry in the field.
			if (alertMessageWarningHandler.checkForObjectsSizeWithRespectWall(wallSideModel, getSelectedObject(), field.getValueInMM(), true, false, true)) {
				field.setValueInMM(getSelectedObject().getMeasureHeight());
			} else {
				getSelectedObject().setMeasureHeight(field.getValueInMM(), measurement);
			}

			// The default is refreshed from the outcome, whether accepted or reverted.
			field.setDefaultValueInMM(getSelectedObject().getMeasureHeight() > 0 ? getSelectedObject().getMeasureHeight() : getSelectedObject().getHeight());
		} else if (field == widthField) {
			
			// Same check for width, with isHeight false.
			if (alertMessageWarningHandler.checkForObjectsSizeWithRespectWall(wallSideModel, getSelectedObject(), field.getValueInMM(), false, false, true)) {
				field.setValueInMM(getSelectedObject().getMeasureWidth());
			} else {
				getSelectedObject().setMeasureWidth(field.getValueInMM(), measurement);
			}

			field.setDefaultValueInMM(getSelectedObject().getMeasureWidth() > 0 ? getSelectedObject().getMeasureWidth() : getSelectedObject().getWidth());
		}
	}

}
