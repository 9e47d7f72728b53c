package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;

/**
 * Options of a long-pressed cross hair: give it a new measurement of the thermal detector, or
 * move it. The arguments carry the ids of the cross hair ("crosshair_id") and of its measurement
 * ("measurementid", empty without one).
 */
public class CrossHairOptionsChooserFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Told the option chosen for the cross hair.
	 */
	public interface CrossHairOptionSelection {
		void onCrossHairLongTapOptionEditCrosshair(String crossHairId, String measurementId, CrossHairModel crossHair);

		void onCrossHairLongTapOptionMovable(String crossHairId, String measurementId, CrossHairModel crossHair);
	}

	private CrossHairOptionSelection crossHairOptionListener;
	private CrossHairModel selectedCrossHair;

	public static CrossHairOptionsChooserFragment newInstance(CrossHairOptionSelection listener) {
		CrossHairOptionsChooserFragment fragment = new CrossHairOptionsChooserFragment();
		fragment.crossHairOptionListener = listener;
		return fragment;
	}

	public void setCrossHairOptionListner(CrossHairOptionSelection listener) {
		crossHairOptionListener = listener;
	}

	public void setSelectedCrossHair(CrossHairModel crossHair) {
		selectedCrossHair = crossHair;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_cross_hair_options, container, false);
		view.findViewById(R.id.option_edit_crosshair).setOnClickListener(this);
		view.findViewById(R.id.option_move_crosshair).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		String crossHairId = getArguments() != null ? getArguments().getString("crosshair_id") : null;
		String measurementId = getArguments() != null ? getArguments().getString("measurementid") : null;
		dismiss();
		if (crossHairOptionListener == null) {
			return;
		}
		if (view.getId() == R.id.option_edit_crosshair) {
			crossHairOptionListener.onCrossHairLongTapOptionEditCrosshair(crossHairId, measurementId, selectedCrossHair);
		} else {
			crossHairOptionListener.onCrossHairLongTapOptionMovable(crossHairId, measurementId, selectedCrossHair);
		}
	}

	/**
	 * The activity, when it listens for dismissed dialogs, hears of this one too.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof DialogInterface.OnDismissListener) {
			((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
		}
	}
}
