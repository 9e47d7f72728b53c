/*
 * Robolectric tests of BTDeviceManagerImpl. setUp grants BLUETOOTH_CONNECT, enables the shadow
 * adapter and registers a Listener that stores measurements, temperatures and the disconnect in
 * fields. connect opens a connection to a shadow device, waits until the manager reports it as
 * connected, then builds a MeasuringDeviceStandIn on that device's socket streams with the
 * protocol given and calls identify. Each test then sends values and polls with waitFor, because
 * delivery is asynchronous: the listener's fields fill only after time has passed and the main
 * looper has run.
 */
package com.bosch.measuringmaster.bluetooth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.model.device.MTSyncContainer;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.mtprotocol.DeviceInfoMessage;
import com.bosch.mtprotocol.device.MeasuringDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceManagerImplTest {

    /**
     * The Listener fills these fields; JUnit makes a new test instance for each test method, so
     * each test starts with them empty.
     */
    private final List<DistanceMeasurement> results = new ArrayList<>();
    private final List<ThermoMeasurement> temperatures = new ArrayList<>();
    private boolean disconnected;
    private BTDeviceManagerImpl manager;

    @Before
    public void setUp() {
        // The grant and the enabled adapter come before the manager is built, so its Bluetooth
        // calls run with the permission granted and the adapter on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager = new BTDeviceManagerImpl(RuntimeEnvironment.getApplication());
        // The listener is registered before any connect, so no callback from the connection can be
        // missed.
        manager.addOnBTDeviceListener(new Listener());
    }

    private MeasuringDeviceStandIn connect(int protocol) throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // connect returns true once the attempt is accepted; the connection completes later, so
        // isConnected is polled next.
        assertTrue(manager.connect(new MTBluetoothDevice(device, "Detector")));
        waitFor(() -> manager.isConnected());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The MeasuringDeviceStandIn is given the socket's output sink and input feeder, and the
        // protocol passed in decides what identify and the later calls send.
        MeasuringDeviceStandIn standIn = new MeasuringDeviceStandIn(protocol, shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder());
        standIn.identify();
        return standIn;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of a 10 ms sleep plus a main looper idle, about three seconds; the
        // final assert checks again, so a timeout fails the test instead of passing silently.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Results come with the app's measuring mode: EDC modes are translated back. */
    @Test
    public void resultsReachListenersInAppModes() throws Exception {
        MeasuringDeviceStandIn laser = connect(DeviceInfoMessage.PROTOCOL_EDC);
        // Types 2 and 4 go out under PROTOCOL_EDC, and the test expects the same 2 and 4 back,
        // with 12.5 as the value and not marked as manual.
        laser.sendResult(2, 12.5f);
        laser.sendResult(4, 30f);
        waitFor(() -> results.size() == 2);
        assertEquals(2, results.get(0).getResultType());
        assertEquals(12.5f, results.get(0).getResultValue(), 0f);
        assertFalse(results.get(0).isResultManual());
        assertEquals(4, results.get(1).getResultType());
        // After identify with PROTOCOL_EDC, the connected device is expected to pass
        // validateEDCDevice.
        assertTrue(BluetoothUtils.validateEDCDevice(manager.getConnectedMTBluetoothDevice()));
    }

    /** A synchronised device's mode reaches the screens with the SYNC_CONTAINER_RECEIVED broadcast. */
    @Test
    public void syncResultAnnouncesDeviceMode() throws Exception {
        MeasuringDeviceStandIn laser = connect(DeviceInfoMessage.PROTOCOL_SYNC);
        laser.sendResult(2, 3f);
        waitFor(() -> results.size() == 1);
        // The search covers every broadcast the app sent; get() throws when none matches, which
        // fails the test.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "SYNC_CONTAINER_RECEIVED".equals(intent.getAction())).findFirst().get();
        // The mode in the container must equal the type 2 that was sent.
        assertEquals(2, ((MTSyncContainer) sync.getSerializableExtra("SYNC_CONTAINER")).getMode());
    }

    /** The thermal detector's temperatures and the end of the connection reach the listeners. */
    @Test
    public void temperatureAndConnectionLoss() throws Exception {
        MeasuringDeviceStandIn detector = connect(DeviceInfoMessage.PROTOCOL_GIS);
        // The test expects the first argument 5 to come back as the saving id "5", a string, and
        // 21.5 as the IR temperature.
        detector.sendTemperature(5, 21.5f);
        waitFor(() -> temperatures.size() == 1);
        assertEquals(21.5f, temperatures.get(0).getTempIR(), 0f);
        assertEquals("5", temperatures.get(0).getSavingMeasurementID());

        // After switchOff, the test expects onDeviceDisconnected, a manager that reports it is not
        // connected and no GLM controller.
        detector.switchOff();
        waitFor(() -> disconnected);
        assertFalse(manager.isConnected());
        assertEquals(null, manager.getGLMDeviceController());
    }

    /**
     * Only the three callbacks the tests check record anything; all other callbacks are left
     * empty.
     */
    private class Listener implements IBTDeviceManager.OnBTDeviceListener {
        @Override
        public void didReceiveGLMMeasurement(DistanceMeasurement measurement, boolean last) {
            results.add(measurement);
        }

        @Override
        public void didReceiveGISMeasurement(ThermoMeasurement measurement) {
            temperatures.add(measurement);
        }

        @Override
        public void onDeviceDisconnected() {
            disconnected = true;
        }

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

        /**
         * Picture callbacks stay empty; no test here sends a picture.
         */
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
    }
}
