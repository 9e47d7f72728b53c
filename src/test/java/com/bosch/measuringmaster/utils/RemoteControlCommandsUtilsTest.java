/*
 * Tests the remote-control commands against a MeasuringDeviceStandIn wired to the shadow Bluetooth
 * socket. setUp grants BLUETOOTH_CONNECT, enables the default adapter and takes the app's
 * Bluetooth device manager for a bare activity. connect then opens a connection, lets the device
 * announce its protocol family and waits until the manager has taken it up. Each test reads the
 * frames the app sends with readCommand, in the order the app sends them, and checks their fields.
 */
package com.bosch.measuringmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.impl.MTBluetoothDevice;
import com.bosch.mtprotocol.DeviceInfoMessage;
import com.bosch.mtprotocol.MtMessage;
import com.bosch.mtprotocol.device.MeasuringDeviceStandIn;
import com.bosch.mtprotocol.glm100C.message.edc.EDCDoRemoteTriggerButtonMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCOutputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncOutputMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlCommandsUtilsTest {

    private Activity activity;
    private IBTDeviceManager manager;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = MeasuringMasterApp.getBTDeviceManager(activity);
    }

    /** Connects to a device stand-in of the given protocol family over the shadow RFCOMM socket. */
    private MeasuringDeviceStandIn connect(int protocol) throws Exception {
        // Each call connects to the same fixed address, under the name "Laser".
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        manager.connect(new MTBluetoothDevice(device, "Laser"));
        waitFor(() -> manager.isConnected());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The device reads what the app writes from the socket's output sink and writes its
        // answers into the socket's input feeder, so both sides talk through one shadow socket.
        MeasuringDeviceStandIn standIn = new MeasuringDeviceStandIn(protocol, shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder());
        standIn.identify();
        // The identification reaches the app's reading side asynchronously, so the test waits
        // until the connected device reports the same protocol value.
        waitFor(() -> manager.getConnectedMTBluetoothDevice().getProtocol() == protocol);
        return standIn;
    }

    /**
     * Polls up to 300 times, sleeping 10 ms and draining the main looper each round, about 3 s in
     * all. The loop stops as soon as the condition holds, and the final assertion fails the test
     * if it never did.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Job 28: remote measuring with an EDC laser: remote on, measure, result shown, remote off. */
    @Test
    public void remoteMeasuringWithEdcDevice() throws Exception {
        MeasuringDeviceStandIn laser = connect(DeviceInfoMessage.PROTOCOL_EDC);
        laser.aimAt(2.5f);

        RemoteControlCommandsUtils.openRemoteMeasurementDialog(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the dialog first sends an EDC output message, which the test checks by its dev
        // mode. Closing the dialog later sends one with dev mode 0.
        EDCOutputMessage remoteOn = (EDCOutputMessage) laser.readCommand();
        assertEquals(62, remoteOn.getDevMode());

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.remote_measure_button).performClick();
        // A remote press of button 0 makes readCommand answer with a length result of the 2.5 m
        // aimed at, and the app then shows it in the dialog.
        assertTrue(laser.readCommand() instanceof EDCDoRemoteTriggerButtonMessage);
        TextView result = dialog.getView().findViewById(R.id.remote_result_value);
        // The expected text is built with the app's own formatter and settings, so the check holds
        // whatever units the settings choose. The text is polled because the answer arrives
        // through the connection.
        String expected = RemoteControlCommandsUtils.getFormattedValue(1, 2.5f, false,
                MeasuringMasterApp.getSettingsManager(activity).getAppSettings(), activity);
        waitFor(() -> expected.equals(result.getText().toString()));

        dialog.getView().findViewById(R.id.remote_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((EDCOutputMessage) laser.readCommand()).getDevMode());
    }

    /** A sync device gets mode and reference plane in one message; 0 as switch mode measures. */
    @Test
    public void syncDeviceGetsModeAndReference() throws Exception {
        MeasuringDeviceStandIn laser = connect(DeviceInfoMessage.PROTOCOL_SYNC);

        // The mode and the reference plane travel in one SyncOutputMessage. With first argument 1
        // and last argument 0, the switch mode is 1.
        RemoteControlCommandsUtils.sendCommand(activity, 1, false, true, 2, 3, 0);
        SyncOutputMessage command = (SyncOutputMessage) laser.readCommand();
        assertEquals(2, command.getMode());
        assertEquals(3, command.getDistReference());
        assertEquals(1, command.getSwitchMode());

        // With first argument 0 and last argument 1, the switch mode is 0. This also makes
        // readCommand send back a length result.
        RemoteControlCommandsUtils.sendCommand(activity, 0, false, true, 4, 3, 1);
        assertEquals(0, ((SyncOutputMessage) laser.readCommand()).getSwitchMode());
    }
}
