/*
 * Drives a first start under Robolectric. The splash screen runs for three seconds of looper time,
 * and the intent it records is fed into a main screen. The licence dialog is found by its fragment
 * tag, checked, then accepted. Fresh main screens check whether the agreement comes back. The
 * acceptance state lives in the shared session, so the assertions about it depend on the order of
 * the steps in the single test.
 */
package com.bosch.measuringmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.Session;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The splash starts the overview, which keeps the licence agreement up until it is accepted. */
    @Test
    public void splashLeadsToOverviewBehindLicenceAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advancing the main looper clock by three seconds lets the splash screen's delayed start
        // of the next screen run; without it no started intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FIRST_TIME", false));

        // The splash screen's own intent is reused, so the FIRST_TIME extra it carries reaches the
        // main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog eula = (AlertDialog) ((android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag("eula_dialog")).getDialog();
        View accept = eula.getButton(DialogInterface.BUTTON_POSITIVE);
        // Before the agreement checkbox is ticked, the accept button is disabled and the session
        // still reports the licence as not accepted.
        assertFalse(accept.isEnabled());
        assertFalse(Session.getSession().getEULAPopupDialogStatus(app));

        // without the licence accepted, the agreement comes back on the next start
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restarted.getFragmentManager().findFragmentByTag("eula_dialog") != null);

        // Both storage permissions are granted through the application shadow before the click, so
        // any check of them during acceptance finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((CheckBox) eula.findViewById(R.id.eula_checkbox)).setChecked(true);
        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(eula.isShowing());
        assertTrue(Session.getSession().getEULAPopupDialogStatus(app));
        // After acceptance, with no projects stored, creating a project is enabled and the
        // empty-list layout replaces the project list.
        assertTrue(main.findViewById(R.id.imgBtnCreateNewProject).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutCreateProjectListEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutWithProjects).getVisibility());

        // A third fresh start shows that acceptance was persisted, because no dialog fragment is
        // added under the tag.
        MainActivity accepted = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, accepted.getFragmentManager().findFragmentByTag("eula_dialog"));
    }
}
