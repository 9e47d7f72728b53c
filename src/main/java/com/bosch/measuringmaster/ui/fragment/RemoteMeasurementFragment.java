/*
 * A dialog that remote-controls the connected device through
 * RemoteControlCommandsUtils.sendCommand, and every command carries the current remoteType and
 * referenceLevel. onStart registers resultListener with the device manager and sends command 1
 * with remote on. The measure button sends command 0, and the reference icon sends command 1 after
 * cycling the reference. onDismiss sends command 1 with remote off, and onStop unregisters the
 * listener. Incoming results are formatted into resultView, and a disconnect closes the dialog.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.impl.MTBluetoothDevice;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.utils.RemoteControlCommandsUtils;

import java.util.ArrayList;

/**
 * Remote control of the connected laser measure: switches it to remote control in the given
 * measuring mode while shown, measures when the measure button is pressed, steps through the
 * reference planes when the reference icon is tapped and shows the last result. Closing switches
 * remote control off.
 */
public class RemoteMeasurementFragment extends DialogFragment {

	private static final String KEY_ROUND = "round";
	private static final String KEY_REMOTE_TYPE = "remote_type";

	/**
	 * Filled from the arguments in onCreateView, which runs before onStart sends the first command
	 * that uses it.
	 */
	private int remoteType;
	/**
	 * Starts at 0 and cycles through 0 to 3. It is not kept in the arguments or saved state, so a
	 * recreated dialog starts again at 0.
	 */
	private int referenceLevel;
	private TextView resultView;

	/**
	 * @param isRound    true to show area and volume results rounded
	 * @param remoteType the measuring mode
	 */
	public static DialogFragment newInstance(boolean isRound, int remoteType) {
		// The options go into the arguments rather than fields so they survive the framework
		// recreating the fragment.
		RemoteMeasurementFragment fragment = new RemoteMeasurementFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean(KEY_ROUND, isRound);
		arguments.putInt(KEY_REMOTE_TYPE, remoteType);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		remoteType = getArguments().getInt(KEY_REMOTE_TYPE);
		View view = inflater.inflate(R.layout.remote_measurement, container, false);
		resultView = view.findViewById(R.id.remote_result_value);
		final ImageView referenceIcon = view.findViewById(R.id.remote_reference_icon);
		Button measureButton = view.findViewById(R.id.remote_measure_button);
		// Sets the mode icon and the measure button to match remoteType.
		RemoteControlCommandsUtils.setMeasurementMode(remoteType, (ImageView) view.findViewById(R.id.remote_mode_icon),
				measureButton);
		RemoteControlCommandsUtils.setReferenceLevel(referenceLevel, referenceIcon);
		measureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommand(0, true);
			}
		});
		referenceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The level wraps after 3, for example 3 becomes (3 + 1) % 4 = 0.
				referenceLevel = (referenceLevel + 1) % 4;
				RemoteControlCommandsUtils.setReferenceLevel(referenceLevel, referenceIcon);
				// The icon is updated first; command 1 then sends the device the new reference
				// together with the mode.
				sendCommand(1, true);
			}
		});
		view.findViewById(R.id.remote_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * @param remoteControl 0 to measure, 1 to set mode and reference
	 * @param remoteOn      false to switch remote control off
	 */
	private void sendCommand(int remoteControl, boolean remoteOn) {
		// referenceLevel is read at call time, so a change takes effect from the next command.
		RemoteControlCommandsUtils.sendCommand(getActivity(), remoteControl, false, remoteOn, remoteType, referenceLevel, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// With no manager no results are shown, but the start command below is still sent.
		IBTDeviceManager manager = MeasuringMasterApp.getBTDeviceManager(getActivity());
		if (manager != null) {
			manager.addOnBTDeviceListener(resultListener);
		}
		// Sent after the listener is registered, so results of this session can reach it.
		sendCommand(1, true);
	}

	@Override
	public void onStop() {
		IBTDeviceManager manager = MeasuringMasterApp.getBTDeviceManager(getActivity());
		if (manager != null) {
			// Pairs with the registration in onStart, so the listener is removed before the
			// fragment stops.
			manager.removeOnBTDeviceListener(resultListener);
		}
		super.onStop();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The command needs the activity; a dialog dismissed while detached sends no switch-off.
		if (getActivity() != null) {
			sendCommand(1, false);
		}
		super.onDismiss(dialog);
	}

	/**
	 * Shows the results of the device.
	 */
	private final IBTDeviceManager.OnBTDeviceListener resultListener = new IBTDeviceManager.OnBTDeviceListener() {

		@Override
		public void didReceiveGLMMeasurement(DistanceMeasurement measurement, boolean last) {
			// The callback can arrive while the fragment is detached; the activity is needed for
			// the settings and for formatting.
			if (getActivity() != null) {
				resultView.setText(RemoteControlCommandsUtils.getFormattedValue(measurement.getResultType(),
						measurement.getResultValue(), getArguments().getBoolean(KEY_ROUND),
						MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings(), getActivity()));
			}
		}

		@Override
		public void onDeviceDisconnected() {
			// The state may already be saved when the device drops, which is why the state-loss
			// variant is used.
			dismissAllowingStateLoss();
		}

		// The remaining callbacks are not used by this dialog and do nothing.
		@Override
		public void onDeviceListChanged(ArrayList<MTBluetoothDevice> listOfDevices) {
		}

		@Override
		public void onDeviceConnected(MTBluetoothDevice device) {
		}

		@Override
		public void connectivityStatusChanged(int status) {
		}

		@Override
		public void onMeasurementResult(DistanceMeasurement measurement) {
		}

		@Override
		public void didReceiveGISMeasurement(ThermoMeasurement measurement) {
		}

		@Override
		public void didReceiveGISPicture(ThermoMeasurement measurement, byte[] picture) {
		}

		@Override
		public void syncStarted() {
		}

		@Override
		public void syncFinished() {
		}

		@Override
		public void onGISPictureProgress(int percent) {
		}
	};
}
