package com.bosch.measuringmaster.measurement;

import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.OnMeasurementsChangedListener;

import java.util.List;

/**
 * Keeps the measurements received from the measuring devices (the measurement list) and which
 * objects of which project use them.
 */
public interface IMeasurementManager {

	/**
	 * Adds a measurement received from a device to the list and names it ("#1", "#2", ...). It
	 * belongs to the project selected at that time.
	 */
	void addMeasurement(DistanceMeasurement measurement);

	/**
	 * @return all measurements of the list, newest first
	 */
	List<DistanceMeasurement> getGlobalMeasurementsList();

	/**
	 * @return the measurements of the selected project: taken while it was selected or used by
	 *         one of its objects, newest first
	 */
	List<DistanceMeasurement> getMeasurements();

	/**
	 * Records that an object of a project uses the measurement.
	 */
	void addObjectReference(String projectId, String objectId, DistanceMeasurement measurement);

	/**
	 * Removes the object's references to measurements.
	 *
	 * @param deleteUnused true to also remove measurements that no object uses any more
	 */
	void deleteObjectReference(String projectId, String objectId, boolean deleteUnused);

	/**
	 * The listener is told of every change of the list, on the main thread.
	 */
	void registerChangedNotification(OnMeasurementsChangedListener listener);

	void unregisterChangedNotification(OnMeasurementsChangedListener listener);
}
