package com.bosch.measuringmaster.utils;

import android.widget.EditText;

import com.bosch.measuringmaster.enums.AreaCalculatorItemType;
import com.bosch.measuringmaster.measurement.impl.MeasurementManagerImpl;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;

import java.util.List;

/**
 * Told of changes of the measurement list, and of the edits made in the rows of the area
 * calculator list.
 */
public interface OnMeasurementsChangedListener {

	/** The measurement list of the sender changed. */
	void onMeasurementsChanged(MeasurementManagerImpl sender);

	/** A tap outside the number popup: the list is restored. */
	void UpdateViewOnActionBarClick();

	void onCreateGroupName(int groupPosition, String name);

	void onEditGroupName(List<ItemCalculatorGroup> groups, int groupPosition, String name);

	void onEditChildItemName(List<ItemCalculatorGroup> groups, int groupPosition, int childPosition, String name);

	/** A width, height or quantity field of a row was tapped: its number popup opens. */
	void onEditChildRowItem(int groupPosition, int childPosition, EditText field, AreaCalculatorItemType type);

	void createChildItemName(int groupPosition, int childPosition, String width, String height, String quantity,
			double quantityValue, double value2, double value3, boolean isEditTextFocus);

	void onEditQuantity(EditText field, String quantity, String userDefinedQuantity, int groupPosition,
			ItemCalculatorGroup group);

	void onEditQuantityForUserDefined(EditText field, String quantity, String userDefinedQuantity, int groupPosition,
			ItemCalculatorGroup group);

	void onFootInchFractionsChange(String value, String foot, String inch, String fraction, EditText valueField,
			EditText valueLabel, boolean isFromDevice);

	/** The group row was tapped: it opens or closes. */
	void onExpandCollapseGroupRow(int groupPosition);

	void expandGroupRow(int groupPosition);

	void collapseGroupRow(int groupPosition);

	/** The soft keyboard of a name field opened (true) or closed (false). */
	void onKeyboardToggle(boolean show);
}
