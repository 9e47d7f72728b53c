/*
 * Checks under Robolectric that switching off analytics consent on the usage data screen is saved
 * and shown again. On the phone layout this happens through SettingsActivity and
 * DataTrackingSettingsActivity. On a tablet layout it happens through a settings dialog and a
 * consent dialog fragment. Each test starts from an accepted licence and a status of "consented"
 * for the analytics category, so the switch always starts checked.
 */
package com.bosch.measuringmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.TealiumHelper;
import com.bosch.measuringmaster.ui.fragment.SettingsDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.AnalyticsConsentDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DataTrackingSettingsActivityTest {

    /**
     * Application returned by the licence setup, kept so the consent helper can be initialized
     * again against it, the way a new app start would do it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
        // Fixes the starting consent before each test, so the first assertion on the switch does
        // not depend on state left by other tests.
        TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("consented", new String[]{"analytics"});
    }

    /** Usage data switched off on the settings' usage data screen stays off after the app starts again. */
    @Test
    public void consentSwitchedOffStaysOffAfterRestart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.usage_data_settings_layout).performClick();
        // The click only records the intent on the shadow activity, and nothing is launched;
        // building DataTrackingSettingsActivity from this intent is what opens the screen.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        DataTrackingSettingsActivity tracking = Robolectric.buildActivity(DataTrackingSettingsActivity.class, intent).setup().get();
        Switch consent = (Switch) tracking.findViewById(R.id.switch_change_usage_data_settings);
        assertTrue(consent.isChecked());
        consent.setChecked(false);
        tracking.findViewById(R.id.data_tracking_ok).performClick();
        // OK must both store the switch's state and close the screen.
        assertTrue(tracking.isFinishing());

        // Initializing the helper again reloads the consent as after a restart. The status must
        // read "notConsented", which proves that OK stored the switched-off value.
        TealiumHelper.initialize(app);
        assertEquals("notConsented", TealiumHelper.getConsentManager().getUserConsentStatus());
        // The same intent opens the screen a second time, and the switch must now start unchecked
        // because it reads the stored status.
        DataTrackingSettingsActivity again = Robolectric.buildActivity(DataTrackingSettingsActivity.class, intent).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_change_usage_data_settings)).isChecked());
    }

    /** On tablets the consent dialog opens from the settings dialog, and saving leads back to it. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletConsentDialogLeadsBackToSettings() {
        DataTrackingSettingsActivity screen = Robolectric.buildActivity(DataTrackingSettingsActivity.class).setup().get();
        // With the sw600dp-land qualifier, starting SettingsActivity from this screen shows
        // SettingsDialogFragment instead. Idling the main looper lets the fragment transaction
        // commit before the lookup by class-name tag.
        screen.startNextActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment settings = (DialogFragment) screen.getFragmentManager().findFragmentByTag(SettingsDialogFragment.class.getName());
        settings.getView().findViewById(R.id.usage_data_settings_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) screen.getFragmentManager().findFragmentByTag(AnalyticsConsentDialogFragment.class.getName());
        ((Switch) consent.getView().findViewById(R.id.switch_change_usage_data_settings)).setChecked(false);
        consent.getView().findViewById(R.id.analytics_button_save).performClick();
        // After saving, the consent dialog must be removed while the settings dialog stays added,
        // which the last two assertions check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("notConsented", TealiumHelper.getConsentManager().getUserConsentStatus());
        assertFalse(consent.isAdded());
        assertTrue(screen.getFragmentManager().findFragmentByTag(SettingsDialogFragment.class.getName()).isAdded());
    }
}
