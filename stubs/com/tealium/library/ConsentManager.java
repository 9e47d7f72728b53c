// Stand-in for the consent manager of the Tealium analytics library: keeps the user's consent
// status ("unknown", "consented", "notConsented") and its categories in the app's preferences.
package com.tealium.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

public class ConsentManager {

    private static final String STATUS = "consent_status";
    private static final String CATEGORIES = "consent_categories";

    private final SharedPreferences preferences;

    ConsentManager(Context context) {
        preferences = context.getSharedPreferences("tealium.consent", Context.MODE_PRIVATE);
    }

    public String getUserConsentStatus() {
        return preferences.getString(STATUS, "unknown");
    }

    public void setUserConsentStatusWithCategories(String status, String[] categories) {
        preferences.edit().putString(STATUS, status)
                .putStringSet(CATEGORIES, new HashSet<>(Arrays.asList(categories))).apply();
    }
}
