/*
 * Checks the settings screen under Robolectric. The screen is opened as a user would, unit,
 * decimal places and wall thickness are changed through its spinners and text field, the settings
 * are saved, and the stored values are read back from the app's settings manager. The cases show
 * that a wall thickness typed in the chosen unit is stored in millimetres, that changing the unit
 * before saving keeps the typed value, and that formatted output follows the stored unit. The
 * tablet test runs the same flow in the dialog fragment the overview shows in place of an
 * activity.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.fragment.SettingsDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, Object item) {
        // Looks up the item's position in the adapter. Spinner selection listeners are called
        // through the looper, so idle lets the screen react before the next step.
        spinner.setSelection(((ArrayAdapter<Object>) spinner.getAdapter()).getPosition(item));
        idle();
    }

    /** Opens the settings screen from the overview's menu, as a phone user does. */
    private static SettingsActivity openSettingsFromOverview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // On a phone the menu item starts the settings activity; that started intent is used to
        // build it here.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /** Unit, decimals and wall thickness saved on the settings screen are stored and shown when it opens again. */
    @Test
    public void savedSettingsAreShownWhenReopened() {
        SettingsActivity settings = openSettingsFromOverview();
        select((Spinner) settings.findViewById(R.id.spinner_unit), Unit.cm);
        ((Spinner) settings.findViewById(R.id.spinner_decimal)).setSelection(1);
        ((EditText) settings.findViewById(R.id.edittext_wall_thickness)).setText("25");
        settings.findViewById(R.id.settings_button_save).performClick();
        assertTrue(settings.isFinishing());

        AppSettings appSettings = MeasuringMasterApp.getSettingsManager(null).getAppSettings();
        assertEquals(Unit.cm, appSettings.getUnit());
        assertEquals(1, appSettings.getDecimalPlaces());
        assertEquals(250f, appSettings.getWallThickness(), 0.01f);
        // 123.4 mm shown in cm with one decimal place is 12.3 cm.
        assertEquals("12.3 cm", appSettings.getFormattedUnitValue(123.4, true, true));

        // Reopening with the same intent must show the stored values again, with the thickness
        // converted back to 25.0 cm.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup().get();
        idle();
        assertEquals(Unit.cm, ((Spinner) reopened.findViewById(R.id.spinner_unit)).getSelectedItem());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_decimal)).getSelectedItemPosition());
        assertEquals("25.0", ((EditText) reopened.findViewById(R.id.edittext_wall_thickness)).getText().toString());
    }

    /** A wall thickness typed in one unit keeps its value when another unit is picked before saving. */
    @Test
    public void typedWallThicknessKeepsItsValueWhenTheUnitChanges() {
        SettingsActivity settings = openSettingsFromOverview();
        Spinner units = (Spinner) settings.findViewById(R.id.spinner_unit);
        // 25 is typed while mm is chosen. Switching to cm before saving must keep it as 25 mm
        // rather than reading it as 25 cm, which would store 250.
        select(units, Unit.mm);
        ((EditText) settings.findViewById(R.id.edittext_wall_thickness)).setText("25");
        select(units, Unit.cm);
        settings.findViewById(R.id.settings_button_save).performClick();

        assertEquals(25f, MeasuringMasterApp.getSettingsManager(null).getAppSettings().getWallThickness(), 0.01f);
    }

    /** On tablets the overview's action bar menu opens the settings as a dialog; save stores them and closes it. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletSettingsDialogStoresSettings() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TestSetup.pickInOverviewMenu(screen, R.id.action_settings);
        // On tablets no activity is started; the settings appear as a dialog fragment tagged with
        // its class name.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        SettingsDialogFragment dialog = (SettingsDialogFragment) screen.getFragmentManager()
                .findFragmentByTag(SettingsDialogFragment.class.getName());
        select((Spinner) dialog.getView().findViewById(R.id.spinner_unit), Unit.ftfractin);
        // Fractional inches allow no choice of decimal places, so that spinner is disabled.
        assertFalse(dialog.getView().findViewById(R.id.spinner_decimal).isEnabled());
        dialog.getView().findViewById(R.id.settings_button_save).performClick();
        idle();

        assertEquals(Unit.ftfractin, MeasuringMasterApp.getSettingsManager(null).getAppSettings().getUnit());
        // Saving removes the dialog fragment.
        assertFalse(dialog.isAdded());
        // 1026 mm is about 40.39 in, which is 3 ft 4.39 in, and the fraction is shown as 3/8.
        assertEquals("3' 4 3/8\"", MeasuringMasterApp.getSettingsManager(null).getAppSettings()
                .getFormattedUnitValue(1026.0, true, true));
        // an area (1 ft² in mm², times the unit's factor as the callers pass it) is shown in decimal feet
        assertTrue(MeasuringMasterApp.getSettingsManager(null).getAppSettings()
                .getFormattedUnitValue(92903.04 * Unit.ftfractin.getFactor(), true, false).matches("1([.,]0+)? ft"));
    }
}
