/*
 * Popover that edits one suspended space of a wall side, top or bottom as chosen by setTop.
 * onCreate adds the single suspended field and loads the selected side; setSelectedWallSide fills
 * that field's value and default from the matching suspended space and opens it for editing. On
 * enter, setValueOfField checks the value against a limit derived from the wall heights. It either
 * shows an alert through the hosting context or applies the value, and a bottom change is grouped
 * in one undo step with slope validation. It then moves wall objects that sit below the bottom
 * suspended space, and the delegate refreshes the action bar and the landscape popup.
 */
package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.measurement.impl.MeasurementManagerImpl;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;

public class MenuCeilingHeightView extends MenuValueView {

	public interface MenuCeilingHeightViewDelegate {
		void updateActionBar(boolean withTabs);
		void updatePopupOnLandscapeMode(boolean withTabs);
	}

	/**
	 * Implemented by the hosting context; the constructor casts the context, so a context without
	 * this interface throws ClassCastException.
	 */
	public interface AlertMessagesHandler {
		void showHideAlertForSuspendedHeight();

		boolean checkForObjectsSizeWithRespectWall(WallSideModel wall, ObjectModel point, double changedHeightValue, boolean isHeight, boolean isNoteOvershoot, boolean isToBeCorrectedAfterChangingHeight);
	}

	private AlertMessagesHandler alertMessagesHandler;
	private MenuValueField suspended;
	private MenuCeilingHeightViewDelegate menuCeilingHeightViewDelegate;

	public MenuCeilingHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuCeilingHeightView(Context context, WallSideModel selectedWall, MenuCeilingHeightViewDelegate menuCeilingHeightViewDelegate) {
		super(context, context.getString(R.string.dimensions));
		this.alertMessagesHandler = (AlertMessagesHandler) context;
		this.menuCeilingHeightViewDelegate = menuCeilingHeightViewDelegate;
		setSelectedWallSide(selectedWall);
	}

	@Override
	public void onActionClear(MenuValueField field, DistanceMeasurement measurement) {
		super.onActionClear(field, measurement);
	}

	@Override
	public void onActionEnter(MenuValueField field, DistanceMeasurement measurement) {
		super.onActionEnter(field, measurement);
		// The value is applied after the base handling and before the popup is hidden and the
		// delegate is notified.
		setValueOfField(field, measurement);
		hidePopup();

		if (menuCeilingHeightViewDelegate != null) {
			menuCeilingHeightViewDelegate.updateActionBar(false);
			menuCeilingHeightViewDelegate.updatePopupOnLandscapeMode(false);
		}
	}

	@Override
	public void setSelectedWallSide(WallSideModel selectedWall) {
		super.setSelectedWallSide(selectedWall);
		setMeasurementPopOverResult(MeasureMode.Line.getValue());

		// suspended is null until onCreate adds the field; before that only the measurement mode
		// and the distance filter are updated.
		if (suspended != null) {
			double topSuspendedSpace = selectedWall.getTopSuspendedSpace();
			double bottomSuspendedSpace = selectedWall.getBottomSuspendedSpace();

			if (isTop()) {
				suspended.setDefaultValueInMM(getSelectedWallSide().getTopSuspendedSpace());
				suspended.setValueInMM(topSuspendedSpace);
			} else {
				suspended.setDefaultValueInMM(getSelectedWallSide().getBottomSuspendedSpace());
				suspended.setValueInMM(bottomSuspendedSpace);
			}

			suspended.setTextSizeForWall();

			// If the measured-values list is showing, it is refreshed through its button handler;
			// otherwise the numeric keyboard is shown.
			if (measured_values_layout.getVisibility() == View.VISIBLE) {
				onMeasuredButtonClicked();
			} else {
				numericKeyboard.setVisibility(View.VISIBLE);
			}

			suspended.setEnabled(true);
			suspended.setEditing(true, false);
		}

		filterWallDistanceMeasurement();
	}

	public void setPlan(boolean isPlan) {
	}

	/**
	 * Makes the view edit the top (true) or the bottom suspended space.
	 */
	public void setTop(boolean top) {
		isTop = top;
		// Reloads the current side so the field switches to the other suspended space.
		setSelectedWallSide(getSelectedWallSide());
	}

	private void setValueOfField(MenuValueField field, DistanceMeasurement measurement) {
		double minValue;
		boolean undoGroupOpened = false;
		// Top edit: the limit uses the absolute bottom suspended space. Bottom edit: the smaller
		// of left height minus top suspended space 1 and right height minus top suspended space 2,
		// where a wall height of 0 falls back to the side's measured height.
		if (isTop) {
			minValue = Math.abs(getSelectedWallSide().getBottomSuspendedSpace());
		} else {
			double topLeftHeight = getSelectedWallSide().getWall().getMeasureHeight1();
			double wallHeightTopLeft = (topLeftHeight) == 0 ? getSelectedWallSide().getMeasureHeight() : getSelectedWallSide().getWall().getMeasureHeight1();
			double topRightHeight = getSelectedWallSide().getWall().getMeasureHeight2();
			double wallHeightTopRight = (topRightHeight) == 0 ? getSelectedWallSide().getMeasureHeight() : getSelectedWallSide().getWall().getMeasureHeight2();

			minValue = Math.min(Math.abs(wallHeightTopLeft - getSelectedWallSide().getWall().getSuspendedHeightTop1()), wallHeightTopRight
					- Math.abs(getSelectedWallSide().getWall().getSuspendedHeightTop2()));
		}

		// Example for bottom: left 2500 with top suspended 1 of 100 gives 2400, and right 0 falls
		// back to 2400 with top suspended 2 of -200, giving 2200; so a value of 2200 or more
		// raises the alert. For top with height 2500 and bottom 300, 2200 or more is rejected.
		if ((isTop && field.getValueInMM() >= getSelectedWallSide().getMeasureHeight() - minValue) || (!isTop && field.getValueInMM() >= minValue)) {
			alertMessagesHandler.showHideAlertForSuspendedHeight();
		} else {
			if (isTop()) {
				getSelectedWallSide().setTopSuspendedMeasureHeight(field.getValueInMM(), measurement);
			} else {
				// An undo group is opened only for bottom edits and closed after the object loop,
				// so the new value, slope validation and object moves undo together.
				getSelectedWallSide().getWall().getUndoManager().beginUndoGrouping();
				undoGroupOpened = true;
				getSelectedWallSide().setBottomSuspendedMeasureHeight(field.getValueInMM(), measurement);
				getSelectedWallSide().getSlopeModel().validateSlopePointsWithUndo();
			}
		}

		float allowedHeight;
		// Energy objects use this fixed height of 120 instead of their own size.
		float MIN_SOCKET_END_SHIFT_BY = 120;
		for (ObjectModel point : getSelectedWallSide().getWall().getAllObjects()) {
			if (point.getObjectType() != ObjectType.Energy) {
				allowedHeight = point.getSize().getHeight();
			} else {
				allowedHeight = MIN_SOCKET_END_SHIFT_BY;
			}
			
			double centerPointAlignedWithHeight = allowedHeight / 2;
			
			// This also runs after an alert. An object whose center lies below half its height
			// above the bottom suspended space is moved up, as is every door, so that center
			// equals half height plus bottom space; for example, height 400, bottom 300 and y 350
			// gives y 500.
			if (point.getPosition().y < centerPointAlignedWithHeight + getSelectedWallSide().getBottomSuspendedSpace() || point.getObjectType() == ObjectType.Door) {
				point.setPosition(CGPoint.Make(point.getPosition().x, centerPointAlignedWithHeight + getSelectedWallSide().getBottomSuspendedSpace()));
			}

		}
		if (undoGroupOpened) {
			getSelectedWallSide().getWall().getUndoManager().endUndoGrouping();
		}
	}

	@Override
	public void onMeasurementsChanged(MeasurementManagerImpl measurementManager) {
		updateMeasurementListWall();
	}

	@Override
	protected void onCreate(Context context) {
		super.onCreate(context);

		suspended = addValueField(context.getString(R.string.suspended), "suspended");
		suspended.setDefaultValueInMM(0);

		if (getSelectedWallSide() != null) {
			setSelectedWallSide(getSelectedWallSide());
		}

		startEditing(1);
	}

	@Override
	protected void onEndEditing() {
		// The keypad is cleared and the delegate refreshes the action bar and the landscape popup
		// each time editing ends.
		numericKeyboard.clear();
		if (menuCeilingHeightViewDelegate != null) {
			menuCeilingHeightViewDelegate.updateActionBar(false);
			menuCeilingHeightViewDelegate.updatePopupOnLandscapeMode(false);
		}
	}

	@Override
	protected void showInputContainer(boolean showNow) {
		// Both views are always made visible; showNow is not used.
		inputContainer.setVisibility(View.VISIBLE);
		img_measured_values.setVisibility(View.VISIBLE);
	}

}
