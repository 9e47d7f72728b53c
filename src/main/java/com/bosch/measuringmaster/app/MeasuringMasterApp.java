/*
 * Application subclass that holds the app's managers and tracks which activity is in front.
 * onCreate stores the instance, registers the app as its own activity lifecycle callback and
 * starts analytics. The static getters create each manager lazily, once per application object,
 * and all of them lock on the class. The lifecycle callbacks keep currentActivity up to date, and
 * selectedProjectId simply lives for as long as the process does.
 */
package com.bosch.measuringmaster.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.bluetooth.impl.BTDeviceManagerImpl;
import com.bosch.measuringmaster.enums.AppLanguage;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.measurement.impl.MeasurementManagerImpl;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.settings.ISettingsManager;
import com.bosch.measuringmaster.settings.impl.SettingsManagerImpl;

import java.util.Locale;

/**
 * The application: owns the managers and remembers the activity in front and the selected project.
 */
public class MeasuringMasterApp extends Application implements Application.ActivityLifecycleCallbacks {

	/**
	 * Set in onCreate; getMMAppContext and the getters called with a null activity go through it,
	 * so they need onCreate to have run first.
	 */
	private static MeasuringMasterApp instance;
	private static Activity currentActivity;
	private static String selectedProjectId;

	private ISettingsManager settingsManager;
	private IProjectManager projectManager;
	private IMeasurementManager measurementManager;
	private IBTDeviceManager btDeviceManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the callbacks are registered, so the fallback in getApp is already in
		// place when the first activity is created.
		instance = this;
		registerActivityLifecycleCallbacks(this);
		TealiumHelper.initialize(this);
	}

	public static Context getMMAppContext() {
		return instance.getApplicationContext();
	}

	/** @return the activity that was created or resumed last */
	public static Activity getActivity() {
		return currentActivity;
	}

	/**
	 * A null activity falls back to the stored instance. The cast holds only while the activity's
	 * application is this class.
	 */
	private static MeasuringMasterApp getApp(Activity activity) {
		return activity != null ? (MeasuringMasterApp) activity.getApplication() : instance;
	}

	/**
	 * Static synchronized methods lock on the class, and all four manager getters share that one
	 * lock. So two threads can never create two managers of the same kind; later calls return the
	 * stored object.
	 */
	public static synchronized ISettingsManager getSettingsManager(Activity activity) {
		MeasuringMasterApp app = getApp(activity);
		if (app.settingsManager == null) {
			app.settingsManager = new SettingsManagerImpl(app);
		}
		return app.settingsManager;
	}

	public static synchronized IProjectManager getProjectManager(Activity activity) {
		MeasuringMasterApp app = getApp(activity);
		if (app.projectManager == null) {
			// Unlike the other managers, this one is built without the application.
			app.projectManager = new ProjectManagerImpl();
		}
		return app.projectManager;
	}

	/** @return the measurements of the laser device, one list for the whole app */
	public static synchronized IMeasurementManager getMeasurementManager(Activity activity) {
		MeasuringMasterApp app = getApp(activity);
		if (app.measurementManager == null) {
			app.measurementManager = new MeasurementManagerImpl(app);
		}
		return app.measurementManager;
	}

	/** @return the manager of the Bluetooth measuring devices, one for the whole app */
	public static synchronized IBTDeviceManager getBTDeviceManager(Activity activity) {
		MeasuringMasterApp app = getApp(activity);
		if (app.btDeviceManager == null) {
			app.btDeviceManager = new BTDeviceManagerImpl(app);
		}
		return app.btDeviceManager;
	}

	public static boolean isSelectedLanguageItalian(Activity activity) {
		// Only the language codes are compared, so the country is ignored: any locale with the
		// same language code as AppLanguage.ITALIAN's counts, whatever its region.
		Locale locale = getSettingsManager(activity).getAppSettings().getLocale();
		return AppLanguage.ITALIAN.getLocale().getLanguage().equals(locale.getLanguage());
	}

	/**
	 * @return the context with its resources in the language (a language code, e.g. "de"), for the
	 * export services; the context itself when the language is null
	 */
	public static Context getLocalizedContext(Context context, String language) {
		if (language == null) {
			return context;
		}
		// A copy is made so the context's own configuration is left alone;
		// createConfigurationContext returns a new context that carries the changed locale.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(language));
		return context.createConfigurationContext(configuration);
	}

	public static void saveSelectedProjID(String projectId) {
		selectedProjectId = projectId;
	}

	public static String getSelectedprojID() {
		return selectedProjectId;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Both creation and resume set the current activity. When the user goes back, the activity
		// that resumes takes over again.
		currentActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// The field is only cleared when the destroyed activity is the current one, so destroying
		// an activity in the background keeps the one in front.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}
}
