/*
 * Keeps the measurement list in memory as entries, newest first, and stores it as one JSON file:
 * the constructor loads it once, and each change goes through a synchronized method that edits the
 * entries and then calls changed(). changed() rewrites the file and posts one notification per
 * change to the listeners on the main thread. A measurement belongs to a project if it was taken
 * while that project was selected, or if an object of that project references it.
 */
package com.bosch.measuringmaster.measurement.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.OnMeasurementsChangedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The measurement list, kept in measurements.json in the app's files folder. Each entry holds the
 * measurement, the project it was taken in and the objects ("projectId/objectId") that use it.
 */
public class MeasurementManagerImpl implements IMeasurementManager {

	private static final String TAG = "MeasurementManagerImpl";
	private static final String FILE_NAME = "measurements.json";

	private final File file;
	private final List<Entry> entries = new ArrayList<>();
	private final CopyOnWriteArrayList<OnMeasurementsChangedListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Saved with the list, so numbering goes on after a restart; deleting entries never lowers it,
	 * so a name like "#3" is not given out twice.
	 */
	private int lastNumber;

	private static class Entry {
		DistanceMeasurement measurement;
		String projectId;
		/**
		 * Holds "projectId/objectId" strings; addObjectReference never adds one twice.
		 */
		final List<String> references = new ArrayList<>();
	}

	public MeasurementManagerImpl(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
		// A missing or unreadable file leaves the list empty and lastNumber at 0; a JSONException
		// partway through keeps the entries read before it.
		load();
	}

	@Override
	public synchronized void addMeasurement(DistanceMeasurement measurement) {
		// With lastNumber 4 the new measurement becomes "#5" and lastNumber becomes 5.
		lastNumber++;
		measurement.setResultName("#" + lastNumber);
		Entry entry = new Entry();
		entry.measurement = measurement;
		entry.projectId = MeasuringMasterApp.getSelectedprojID();
		// Inserting at index 0 is what makes both getters return newest first.
		entries.add(0, entry);
		changed();
	}

	@Override
	public synchronized List<DistanceMeasurement> getGlobalMeasurementsList() {
		List<DistanceMeasurement> list = new ArrayList<>();
		for (Entry entry : entries) {
			list.add(entry.measurement);
		}
		return list;
	}

	@Override
	public synchronized List<DistanceMeasurement> getMeasurements() {
		String projectId = MeasuringMasterApp.getSelectedprojID();
		List<DistanceMeasurement> list = new ArrayList<>();
		if (projectId == null) {
			return list;
		}
		for (Entry entry : entries) {
			if (projectId.equals(entry.projectId) || usedInProject(entry, projectId)) {
				list.add(entry.measurement);
			}
		}
		return list;
	}

	private static boolean usedInProject(Entry entry, String projectId) {
		for (String reference : entry.references) {
			// The added "/" keeps project "12" from matching a reference "123/wall".
			if (reference.startsWith(projectId + "/")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized void addObjectReference(String projectId, String objectId, DistanceMeasurement measurement) {
		for (Entry entry : entries) {
			// Matches by identity, so an equal copy of a measurement is not found; an unknown
			// measurement is ignored without a notification.
			if (entry.measurement == measurement) {
				String reference = projectId + "/" + objectId;
				if (!entry.references.contains(reference)) {
					entry.references.add(reference);
					changed();
				}
				return;
			}
		}
	}

	@Override
	public synchronized void deleteObjectReference(String projectId, String objectId, boolean deleteUnused) {
		String reference = projectId + "/" + objectId;
		boolean changed = false;
		for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); ) {
			Entry entry = iterator.next();
			// Only entries that held this reference can be removed, so a measurement that never
			// had any reference stays even with deleteUnused.
			if (entry.references.remove(reference)) {
				changed = true;
				if (deleteUnused && entry.references.isEmpty()) {
					iterator.remove();
				}
			}
		}
		if (changed) {
			changed();
		}
	}

	@Override
	public void registerChangedNotification(OnMeasurementsChangedListener listener) {
		// addIfAbsent keeps a listener from being called twice; the copy-on-write list lets a
		// listener unregister while the main thread is notifying.
		listeners.addIfAbsent(listener);
	}

	@Override
	public void unregisterChangedNotification(OnMeasurementsChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stores the list and tells the listeners.
	 */
	private void changed() {
		save();
		// The notification runs later on the main thread, after the lock is released; listeners
		// read the list again through the synchronized getters.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnMeasurementsChangedListener listener : listeners) {
					listener.onMeasurementsChanged(MeasurementManagerImpl.this);
				}
			}
		});
	}

	private void load() {
		JSONObject json = FileUtils.jsonObjectFromFile(file);
		if (json == null) {
			return;
		}
		try {
			lastNumber = json.optInt("lastNumber");
			JSONArray array = json.getJSONArray("measurements");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Entry entry = new Entry();
				entry.measurement = DistanceMeasurement.fromJSON(item.getJSONObject("measurement"));
				// Android's put drops a key whose value is null, and isNull is true for a missing
				// key, so a null projectId reads back as null.
				entry.projectId = item.isNull("projectId") ? null : item.optString("projectId");
				JSONArray references = item.getJSONArray("references");
				for (int j = 0; j < references.length(); j++) {
					entry.references.add(references.getString(j));
				}
				entries.add(entry);
			}
		} catch (JSONException e) {
			Log.e(TAG, "load: ", e);
		}
	}

	private void save() {
		try {
			JSONArray array = new JSONArray();
			for (Entry entry : entries) {
				JSONObject item = new JSONObject();
				item.put("measurement", entry.measurement.toJSON());
				item.put("projectId", entry.projectId);
				item.put("references", new JSONArray(entry.references));
				array.put(item);
			}
			JSONObject json = new JSONObject();
			json.put("lastNumber", lastNumber);
			json.put("measurements", array);
			FileUtils.jsonToFile(json, file);
		} catch (JSONException e) {
			Log.e(TAG, "save: ", e);
		}
	}
}
