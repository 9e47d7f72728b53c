/*
 * Finds measuring devices through system broadcasts and connects to one over an RFCOMM socket on a
 * background thread. The connected socket is handed to a GLMDeviceController, whose callbacks come
 * back into this class. Measurements, temperatures and lost connections are posted to the main
 * thread through mainHandler before the listeners run; sync containers are broadcast directly from
 * the calling thread. connectingDevice marks the attempt in progress and is compared when an
 * attempt ends, so a stale result is dropped. register must be called for discovery results,
 * pairing pins and auto connect to work. Each successful connection stores the device address,
 * which startAutoConnect falls back to.
 */
package com.bosch.measuringmaster.bluetooth.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.exception.BluetoothNotSupportedException;
import com.bosch.measuringmaster.model.device.MTSyncContainer;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth manager of the measuring devices: finds devices, connects to one over RFCOMM
 * (serial port profile) and hands its results to the measurement manager and the listeners, on
 * the main thread. The connection state is one of STATE_NONE, STATE_CONNECTING and
 * STATE_CONNECTED. The address of the last connected device is kept for auto connecting.
 */
public class BTDeviceManagerImpl implements IBTDeviceManager {

	private static final String TAG = "BTDeviceManagerImpl";
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String PREFERENCES = "bt_device_manager";
	private static final String KEY_LAST_ADDRESS = "last_device_address";

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	/**
	 * Request code of the request to switch Bluetooth on.
	 */
	public static final int REQUEST_ENABLE_BLUETOOTH = 4711;

	/**
	 * Null on devices without Bluetooth. The public methods that use it call checkSupported or
	 * test for null first.
	 */
	private final BluetoothAdapter adapter;
	private final SharedPreferences preferences;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Listeners are called while iterating over a snapshot, so a listener can remove itself during
	 * a callback without a ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<OnBTDeviceListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Filled by the receiver and handed out as is by getDeviceList, so callers see the live list,
	 * not a copy.
	 */
	private final ArrayList<MTBluetoothDevice> deviceList = new ArrayList<>();

	/**
	 * Starts as the application context; register replaces it with the context it is given, which
	 * getStatusText and onSyncContainer then use.
	 */
	private Context context;
	private boolean receiverRegistered;
	private int state = STATE_NONE;
	/**
	 * Non-null only while an attempt is pending. The success and failure paths of connectTo
	 * compare against it by identity.
	 */
	private MTBluetoothDevice connectingDevice;
	private GLMDeviceController controller;
	/**
	 * Read by the receiver to answer pairing requests and to connect once bonding completes. Set
	 * by startAutoConnect and cleared by stopAutoConnect.
	 */
	private String autoConnectAddress;
	private String autoConnectPin;

	public BTDeviceManagerImpl(Context context) {
		// The application context is kept because the manager lives as long as the app and must
		// not hold on to an activity.
		this.context = context.getApplicationContext();
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String action = intent.getAction();
			// Found devices are deduplicated by address. EXTRA_NAME can be null, in which case
			// MTBluetoothDevice shows the address instead.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && findDevice(device.getAddress()) == null) {
					deviceList.add(new MTBluetoothDevice(device, intent.getStringExtra(BluetoothDevice.EXTRA_NAME)));
					notifyDeviceListChanged();
				}
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The pin is supplied, as ASCII bytes, only for the auto connect target, and only
				// when a pin was given.
				if (device != null && autoConnectPin != null && device.getAddress().equals(autoConnectAddress)) {
					device.setPin(autoConnectPin.getBytes(StandardCharsets.US_ASCII));
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Once the target is bonded, it is connected only if the manager is idle, so a
				// bond that completes during another connection starts nothing.
				if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED
						&& device.getAddress().equals(autoConnectAddress) && state == STATE_NONE) {
					connectTo(new MTBluetoothDevice(device, device.getName()));
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Bluetooth being switched off drops the connection; the other adapter states are
				// ignored.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
					disconnect();
				}
			}
		}
	};

	@Override
	public void register(Context context) {
		// Unregistering first means calling register twice never leaves the receiver registered
		// twice.
		unregister();
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// the broadcasts come from the system
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 on, a dynamically registered receiver must state whether it is exported.
			context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
		receiverRegistered = true;
	}

	@Override
	public void unregister() {
		if (receiverRegistered) {
			// Uses the same application context the receiver was registered on, so the unregister
			// matches the registration.
			context.getApplicationContext().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void addOnBTDeviceListener(OnBTDeviceListener listener) {
		// A listener added twice is still notified only once.
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeOnBTDeviceListener(OnBTDeviceListener listener) {
		listeners.remove(listener);
	}

	@Override
	public CopyOnWriteArrayList<OnBTDeviceListener> getOnDeviceListeners() {
		return listeners;
	}

	@Override
	public boolean isBluetoothSupported() {
		return adapter != null;
	}

	@Override
	public boolean isBluetoothEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	private void checkSupported() throws BluetoothNotSupportedException {
		if (adapter == null) {
			throw new BluetoothNotSupportedException();
		}
	}

	@Override
	public boolean startDiscovery() throws BluetoothNotSupportedException {
		checkSupported();
		// A scan already running is cancelled so that a fresh one starts.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		return adapter.startDiscovery();
	}

	@Override
	public void cancelDiscovery() {
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
	}

	@Override
	public boolean connect(MTBluetoothDevice mtDevice) throws BluetoothNotSupportedException {
		checkSupported();
		// A null device or Bluetooth being off returns false and leaves the state untouched.
		if (mtDevice == null || !adapter.isEnabled()) {
			return false;
		}
		if (state != STATE_NONE) {
			// Any existing connection or pending attempt is dropped first. disconnect clears
			// connectingDevice, so an earlier attempt's outcome is discarded when it arrives.
			disconnect();
		}
		connectTo(mtDevice);
		return true;
	}

	/**
	 * Connects on a background thread; the listeners hear of the outcome.
	 */
	private void connectTo(final MTBluetoothDevice mtDevice) {
		// Set on the caller's thread before the thread starts, so listeners hear STATE_CONNECTING
		// at once.
		setState(STATE_CONNECTING);
		connectingDevice = mtDevice;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = mtDevice.getDevice().createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
					// A scan still running slows the connection down, so it is stopped before
					// connecting.
					adapter.cancelDiscovery();
					// Blocks until the link is up or fails, which is why this runs off the main
					// thread.
					socket.connect();
					final GLMDeviceController newController = new GLMDeviceController(BTDeviceManagerImpl.this, mtDevice, socket);
					// The controller is built here, but it is only adopted on the main thread,
					// where connectingDevice is read and written.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							connected(newController);
						}
					});
				} catch (IOException | SecurityException e) {
					Log.e(TAG, "connect: ", e);
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException closeException) {
							Log.e(TAG, "close: ", closeException);
						}
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only the attempt that is still current resets the state. Example:
							// after connect(A) and then connect(B), A's failure leaves B's
							// STATE_CONNECTING alone.
							if (connectingDevice == mtDevice) {
								connectingDevice = null;
								setState(STATE_NONE);
							}
						}
					});
				}
			}
		}, TAG).start();
	}

	private void connected(GLMDeviceController newController) {
		// Identity check. Example: connect(A), then disconnect() clears connectingDevice; when A's
		// socket connects later, its controller is stopped and no state changes.
		if (connectingDevice != newController.getBTDevice()) {
			// given up meanwhile
			newController.stop();
			return;
		}
		connectingDevice = null;
		controller = newController;
		controller.start();
		// The stored address is what startAutoConnect uses when no address is given.
		preferences.edit().putString(KEY_LAST_ADDRESS, controller.getBTDevice().getAddress()).apply();
		// Listeners first get connectivityStatusChanged(STATE_CONNECTED), then onDeviceConnected.
		setState(STATE_CONNECTED);
		for (OnBTDeviceListener listener : listeners) {
			listener.onDeviceConnected(controller.getBTDevice());
		}
	}

	@Override
	public void disconnect() {
		// Clearing this makes any pending attempt's outcome count as given up.
		connectingDevice = null;
		if (controller != null) {
			GLMDeviceController oldController = controller;
			// The field is nulled before stop closes the socket. The onConnectionLost that the
			// ending reader then posts no longer matches, so disconnect does not run twice.
			controller = null;
			oldController.stop();
			setState(STATE_NONE);
			for (OnBTDeviceListener listener : listeners) {
				listener.onDeviceDisconnected();
			}
		} else {
			// Without a controller only the state is reset; listeners get no onDeviceDisconnected.
			setState(STATE_NONE);
		}
	}

	/**
	 * Called by the controller when the connection broke.
	 */
	void onConnectionLost(final GLMDeviceController lostController) {
		// May be called from the reader or a sending thread. The comparison on the main thread
		// ignores reports from a controller that has already been replaced.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (controller == lostController) {
					disconnect();
				}
			}
		});
	}

	/**
	 * Called by the controller with a result of the device: it goes to the listeners (the screens
	 * put it into the measurement list).
	 */
	void onMeasurement(final DistanceMeasurement measurement) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnBTDeviceListener listener : listeners) {
					listener.didReceiveGLMMeasurement(measurement, true);
				}
			}
		});
	}

	/**
	 * Called by the controller with the mode and reference of a synchronised device: the screens
	 * get them with the "SYNC_CONTAINER_RECEIVED" broadcast.
	 */
	void onSyncContainer(MTSyncContainer syncContainer) {
		// Not posted: the broadcast is sent from the reader thread, using the context last given
		// to register.
		context.sendBroadcast(new Intent("SYNC_CONTAINER_RECEIVED").putExtra("SYNC_CONTAINER", syncContainer));
	}

	/**
	 * Called by the controller with a temperature of the thermal detector.
	 */
	void onThermoMeasurement(final ThermoMeasurement measurement) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnBTDeviceListener listener : listeners) {
					listener.didReceiveGISMeasurement(measurement);
				}
			}
		});
	}

	private void setState(int newState) {
		// Only real changes are reported; setting the current state again notifies no one.
		if (state != newState) {
			state = newState;
			for (OnBTDeviceListener listener : listeners) {
				listener.connectivityStatusChanged(newState);
			}
		}
	}

	@Override
	public boolean enableBluetooth(Activity mainActivity) throws BluetoothNotSupportedException {
		checkSupported();
		if (adapter.isEnabled()) {
			return true;
		}
		// Returns false after asking; the user's answer arrives in the activity's onActivityResult
		// under REQUEST_ENABLE_BLUETOOTH.
		mainActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
		return false;
	}

	@Override
	public Set<BluetoothDevice> getBondedDevices() throws BluetoothNotSupportedException {
		checkSupported();
		return adapter.getBondedDevices();
	}

	@Override
	public boolean pairDevice(BluetoothDevice device) {
		// An already bonded device returns true without bonding again; otherwise the result says
		// whether bonding could be started.
		return device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond();
	}

	@Override
	public int getConnectionState() {
		return state;
	}

	@Override
	public String getStatusText() {
		switch (state) {
			case STATE_CONNECTED:
				// In STATE_CONNECTED the controller is set, because connected assigns it before
				// changing the state.
				return context.getString(R.string.bt_status_connected, controller.getBTDevice().getName());
			case STATE_CONNECTING:
				return context.getString(R.string.bt_status_connecting);
			default:
				return context.getString(R.string.bt_status_not_connected);
		}
	}

	@Override
	public boolean isConnected() {
		return state == STATE_CONNECTED;
	}

	@Override
	public ArrayList<MTBluetoothDevice> getDeviceList() {
		return deviceList;
	}

	@Override
	public void clearDeviceList() {
		deviceList.clear();
		// Listeners are told with the now empty list.
		notifyDeviceListChanged();
	}

	private MTBluetoothDevice findDevice(String address) {
		for (MTBluetoothDevice device : deviceList) {
			if (device.getAddress().equals(address)) {
				return device;
			}
		}
		return null;
	}

	private void notifyDeviceListChanged() {
		for (OnBTDeviceListener listener : listeners) {
			listener.onDeviceListChanged(deviceList);
		}
	}

	@Override
	public String getConnectedDeviceName() {
		return controller != null ? controller.getBTDevice().getName() : null;
	}

	@Override
	public String getConnectedDeviceAddress() {
		return controller != null ? controller.getBTDevice().getAddress() : null;
	}

	@Override
	public MTBluetoothDevice getConnectedMTBluetoothDevice() {
		return controller != null ? controller.getBTDevice() : null;
	}

	@Override
	public GLMDeviceController getGLMDeviceController() {
		return controller;
	}

	@Override
	public void clearLastKnownDevice() {
		// Afterwards startAutoConnect with a null address returns false until another device
		// connects.
		preferences.edit().remove(KEY_LAST_ADDRESS).apply();
	}

	/**
	 * Without an address the last connected device is taken. A device that is not paired yet is
	 * paired first, with the pin; the connection follows once it is paired.
	 */
	@Override
	public boolean startAutoConnect(String address, String pin) throws BluetoothNotSupportedException {
		checkSupported();
		// A given address takes precedence over the stored one.
		String target = address != null ? address : preferences.getString(KEY_LAST_ADDRESS, null);
		if (target == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(target)) {
			return false;
		}
		autoConnectAddress = target;
		autoConnectPin = pin;
		// While connecting or connected, only the target and pin are stored and true is returned.
		// The bond receiver will not connect either until the manager is idle.
		if (state != STATE_NONE) {
			return true;
		}
		BluetoothDevice device = adapter.getRemoteDevice(target);
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			connectTo(new MTBluetoothDevice(device, device.getName()));
			return true;
		}
		// An unpaired target starts bonding. The receiver supplies the pin and connects on
		// BOND_BONDED, and the result of createBond is returned.
		return device.createBond();
	}

	@Override
	public void stopAutoConnect() {
		// A running connection or pending attempt is not affected.
		autoConnectAddress = null;
		autoConnectPin = null;
	}
}
