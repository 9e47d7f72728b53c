package com.bosch.measuringmaster.app;

import android.app.Application;

import com.tealium.library.ConsentManager;
import com.tealium.library.Tealium;

/**
 * Sets up the app's analytics instance "main" and gives access to its consent manager.
 */
public class TealiumHelper {

	static final String INSTANCE_NAME = "main";

	private TealiumHelper() {
	}

	public static void initialize(Application application) {
		Tealium.createInstance(INSTANCE_NAME, application);
	}

	public static ConsentManager getConsentManager() {
		return Tealium.getInstance(INSTANCE_NAME).getConsentManager();
	}
}
