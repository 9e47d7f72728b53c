// Stand-in for the Tealium analytics library (com.tealium.library), which is not served by any
// registry reachable here. It records and sends nothing; only the consent choice is kept.
package com.tealium.library;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Tealium {

    private static final Map<String, Tealium> INSTANCES = new HashMap<>();

    private final ConsentManager consentManager;

    private Tealium(Application application) {
        consentManager = new ConsentManager(application);
    }

    public static synchronized Tealium createInstance(String name, Application application) {
        Tealium instance = new Tealium(application);
        INSTANCES.put(name, instance);
        return instance;
    }

    public static synchronized Tealium getInstance(String name) {
        return INSTANCES.get(name);
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    /** Sends nothing. */
    public void trackEvent(String eventName, Map<String, ?> data) {
    }

    /** Sends nothing. */
    public void trackView(String viewName, Map<String, ?> data) {
    }
}
