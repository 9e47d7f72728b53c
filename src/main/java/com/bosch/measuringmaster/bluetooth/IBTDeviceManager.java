package com.bosch.measuringmaster.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bosch.measuringmaster.bluetooth.exception.BluetoothNotSupportedException;
import com.bosch.measuringmaster.bluetooth.impl.GLMDeviceController;
import com.bosch.measuringmaster.bluetooth.impl.MTBluetoothDevice;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Interface of the Bluetooth Manager.
 */
public interface IBTDeviceManager {

	/**
	 * Registers the manager with the given context.
	 */
	void register(Context context);

	/**
	 * Unregisters the manager.
	 */
	void unregister();

	/**
	 * Add new Listener.
	 * 
	 * @param listener
	 *            Listener to add
	 */
	void addOnBTDeviceListener(OnBTDeviceListener listener);

	/**
	 * Remove Listener
	 * 
	 * @param listener
	 *            Listener to remove
	 */
	void removeOnBTDeviceListener(OnBTDeviceListener listener);

	/**
	 * Returns the list of Listener
	 * 
	 * @return list of registered Listener
	 */
	CopyOnWriteArrayList<OnBTDeviceListener> getOnDeviceListeners();

	/**
	 * Returns whether or not bluetooth is supported by the phone.
	 * 
	 * @return true if bluetooth is supported, false otherwise.
	 */
	boolean isBluetoothSupported();

	/**
	 * Returns whether bluetooth is enabled or not.
	 * 
	 * @return true if bluetooth is enabled, false otherwise.
	 */
	boolean isBluetoothEnabled();

	/**
	 * Starts discovery for bluetooth devices.
	 * 
	 * @return true if discovery could be started, false otherwise.
	 * 
	 * @throws BluetoothNotSupportedException
	 *             if bluetooth is not supported on the device.
	 * 
	 * @see OnBTDeviceListener#onDeviceListChanged(ArrayList)
	 */
	boolean startDiscovery() throws BluetoothNotSupportedException;

	/**
	 * Cancel any discovery process in progress.
	 */
	void cancelDiscovery();

	/**
	 * Attempts to connect to the Bluetooth device
	 * 
	 * @param mtDevice
	 *            the selected Bluetooth device
	 * 
	 * @return true if the connection attempt could be started, false otherwise
	 * 
	 * @throws BluetoothNotSupportedException
	 *             if bluetooth is not supported on the device.
	 * 
	 * @see OnBTDeviceListener#onDeviceConnected(MTBluetoothDevice)
	 * @see OnBTDeviceListener#connectivityStatusChanged(int)
	 */
	boolean connect(MTBluetoothDevice mtDevice) throws BluetoothNotSupportedException;

	/**
	 * Disconnect your current connection to the Bluetooth device
	 */
	void disconnect();

	/**
	 * Checks whether bluetooth is currently turned on and requests the enabling
	 * of bluetooth when necessary
	 * 
	 * @return true if enabled successful, or is already enabled, false
	 *         otherwise
	 * 
	 * @throws BluetoothNotSupportedException
	 *             if bluetooth is not supported on the device.
	 */
	boolean enableBluetooth(Activity mainActivity) throws BluetoothNotSupportedException;

	/**
	 * Gets a set of currently paired devices
	 * 
	 * @return Set<BluetoothDevice> - a Set of Bluetooth devices
	 * 
	 * @throws BluetoothNotSupportedException
	 *             if bluetooth is not supported on the device.
	 */
	Set<BluetoothDevice> getBondedDevices() throws BluetoothNotSupportedException;

	/**
	 * Pairs a Bluetooth Device
	 * 
	 * @param device
	 *            - the Bluetooth device to be paired
	 * @return true if the device is paired successfully, false otherwise
	 */
	boolean pairDevice(BluetoothDevice device);

	/**
	 * Returns the state as a plain int. The meaning of each value is set by the implementation,
	 * not by this interface.
	 */
	int getConnectionState();

	/**
	 * Returns a readable status string. This interface does not define its wording.
	 */
	String getStatusText();

	/**
	 * Boolean view of the connection. Check it before reading the connected device's name, address
	 * or MTBluetoothDevice.
	 */
	boolean isConnected();

	/**
	 * The return type is a mutable ArrayList. This interface does not say whether it is the
	 * manager's own list or a copy. Use clearDeviceList to empty the manager's list.
	 */
	ArrayList<MTBluetoothDevice> getDeviceList();

	/**
	 * Clears the Bluetooth Devicelist
	 */
	void clearDeviceList();

	/**
	 * The result when no device is connected is not defined here, so guard the call with
	 * isConnected().
	 */
	String getConnectedDeviceName();

	/**
	 * The result when no device is connected is not defined here, so guard the call with
	 * isConnected().
	 */
	String getConnectedDeviceAddress();

	/**
	 * The result when no device is connected is not defined here, so guard the call with
	 * isConnected().
	 */
	MTBluetoothDevice getConnectedMTBluetoothDevice();

	/**
	 * GLMDeviceController of this manager
	 * 
	 * @return GLMDeviceController; the controller for Bosch GLM devices
	 */
	GLMDeviceController getGLMDeviceController();

	/**
	 * Clears the address of the latest connected device
	 */
	void clearLastKnownDevice();

	/**
	 * Starts auto connecting to the device with the given physical (MAC)
	 * address.
	 * 
	 * @param address
	 *            The physical (MAC) address of the device to autoconnect
	 * 
	 * @param pin
	 *            the pin for the device
	 * @return true if auto connecting could be started, false otherwise
	 * @throws BluetoothNotSupportedException
	 *             if bluetooth is not supported on the device.
	 */
	boolean startAutoConnect(String address, String pin) throws BluetoothNotSupportedException;

	/**
	 * Stops auto connecting.
	 */
	void stopAutoConnect();

	/**
	 * Implementations of this listener are registered through addOnBTDeviceListener and held in a
	 * CopyOnWriteArrayList. Iterating that list works on a snapshot, so a listener may add or
	 * remove listeners from inside a callback without a ConcurrentModificationException. A change
	 * made that way only takes effect for later notifications. Every method here is abstract, so a
	 * listener must implement all of them, even the ones it ignores.
	 */
	public static interface OnBTDeviceListener {

		/**
		 * Callback, when a new list of devices is available.
		 * 
		 * @param listOfDevices
		 *            Details of current bluetooth devices.
		 */
		void onDeviceListChanged(final ArrayList<MTBluetoothDevice> listOfDevices);

		/**
		 * Called on successful connection to the GLM device.
		 * 
		 * @param device
		 *            Details of currently connected device
		 */
		void onDeviceConnected(MTBluetoothDevice device);

		/**
		 * Callback when GLM device is disconnected
		 */
		void onDeviceDisconnected();

		/**
		 * Callback for connection status changes.
		 * 
		 * @param status
		 *            Connection status
		 */
		void connectivityStatusChanged(int status);

		/**
		 * New measurement result received.
		 * 
		 * @param measurement
		 *            New measured data
		 */
		void onMeasurementResult(DistanceMeasurement measurement);

		/**
		 * Receive new GIS measurement.
		 */
		void didReceiveGISMeasurement(ThermoMeasurement measurement);

		/**
		 * Receive new photo data from the device
		 * 
		 * @param picture
		 *            a byte Array with the photo data
		 */
		void didReceiveGISPicture(ThermoMeasurement measurement, byte[] picture);

		/**
		 * Receives new measurement result and indicates if it's the last
		 * measurement.
		 * 
		 * @param measurement
		 *            New measured data
		 * @param last
		 *            Indicates if this is the last measurement result.
		 */
		void didReceiveGLMMeasurement(DistanceMeasurement measurement, boolean last);

		/**
		 * Indicates start of sync-process between devices.
		 */
		void syncStarted();

		/**
		 * Indicates end of sync-process between devices.
		 */
		void syncFinished();

		/**
		 * Progress callback while receiving photo data.
		 * 
		 * @param percent
		 *            progress of the transfer in percent
		 */
		void onGISPictureProgress(int percent);
	
	}

}
