package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bosch.measuringmaster.R;

/**
 * Asks where a measurement of the thermal detector goes: to the selected measurement point
 * (overriding its measurement), to the newest free point, to a point still to be chosen, or to a
 * new point. Options that are not possible are disabled ({@link #init(boolean, boolean, boolean)}).
 */
public class MeasurementAssignmentOptionChooserFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Told the option chosen; {@link #onDismiss()} when the dialog was cancelled.
	 */
	public interface MeasurementOptionSelection {
		void onOverrideSelectedMeasurementPoint();

		void onAssignToNextFreeMeasurementPoint();

		void onChooseMeasurementPoint();

		void onCreateNewMeasurementPoint();

		void onDismiss();
	}

	private MeasurementOptionSelection measurementOptionListener;
	private boolean canOverride;
	private boolean canAssignToFreePoint;
	private boolean canChoose;

	public static MeasurementAssignmentOptionChooserFragment newInstance(MeasurementOptionSelection listener) {
		MeasurementAssignmentOptionChooserFragment fragment = new MeasurementAssignmentOptionChooserFragment();
		fragment.measurementOptionListener = listener;
		return fragment;
	}

	public void setMeasurementAssignmentOptionListner(MeasurementOptionSelection listener) {
		measurementOptionListener = listener;
	}

	/**
	 * @param canOverride          whether the selected point has a measurement to override
	 * @param canAssignToFreePoint whether a point without measurement exists
	 * @param canChoose            whether any point exists
	 */
	public void init(boolean canOverride, boolean canAssignToFreePoint, boolean canChoose) {
		this.canOverride = canOverride;
		this.canAssignToFreePoint = canAssignToFreePoint;
		this.canChoose = canChoose;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_measurement_assignment_options, container, false);
		bindOption(view, R.id.option_override_point, canOverride);
		bindOption(view, R.id.option_next_free_point, canAssignToFreePoint);
		bindOption(view, R.id.option_choose_point, canChoose);
		bindOption(view, R.id.option_new_point, true);
		view.findViewById(R.id.option_cancel).setOnClickListener(this);
		return view;
	}

	private void bindOption(View view, int id, boolean enabled) {
		View option = view.findViewById(id);
		option.setEnabled(enabled);
		option.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.option_cancel) {
			getDialog().cancel();
			return;
		}
		dismiss();
		if (measurementOptionListener == null) {
			return;
		}
		if (id == R.id.option_override_point) {
			measurementOptionListener.onOverrideSelectedMeasurementPoint();
		} else if (id == R.id.option_next_free_point) {
			measurementOptionListener.onAssignToNextFreeMeasurementPoint();
		} else if (id == R.id.option_choose_point) {
			measurementOptionListener.onChooseMeasurementPoint();
		} else if (id == R.id.option_new_point) {
			measurementOptionListener.onCreateNewMeasurementPoint();
		}
	}

	/**
	 * Cancelling (back key, outside touch or the cancel button) drops the measurement.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (measurementOptionListener != null) {
			measurementOptionListener.onDismiss();
		}
	}
}
