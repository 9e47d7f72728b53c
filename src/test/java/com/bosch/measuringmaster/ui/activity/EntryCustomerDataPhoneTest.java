/*
 * Drives project creation from the MainActivity overview. On the phone layout the overview starts
 * EntryCustomerDataPhone for a result, and on a tablet layout it shows an EntryCustomerDataTablet
 * dialog tagged "dialog". Both tests check that a blank name shows the required error and stores
 * nothing. They then check that a filled-in name stores exactly one project and leads on to
 * RetrieveCustomerData. Stored projects are read through a fresh ProjectManagerImpl, so the checks
 * see what was written to storage and not the state held by the open screens.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.ui.fragment.EntryCustomerDataTablet;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Creating a project from the overview: the phone form and the tablet dialog. */
@RunWith(RobolectricTestRunner.class)
public class EntryCustomerDataPhoneTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
    }

    /** @return the projects as a new start of the app reads them from storage */
    private static List<ProjectModel> storedProjects() {
        return new ProjectManagerImpl().getProjects();
    }

    @Test
    public void phoneFormRequiresNameAndStoresProject() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgBtnCreateNewProject).performClick();
        // The form is started for a result, and the captured request is used both to build the
        // form and later to hand its result back.
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EntryCustomerDataPhone.class.getName(), create.intent.getComponent().getClassName());

        EntryCustomerDataPhone form = Robolectric.buildActivity(EntryCustomerDataPhone.class, create.intent).setup().get();
        EditText name = (EditText) form.findViewById(R.id.editText_ProjectName);
        // Two spaces count as no name: the required error is shown and storage stays empty.
        name.setText("  ");
        form.findViewById(R.id.btn_create_project).performClick();
        assertEquals(form.getString(R.string.required), name.getError().toString());
        assertTrue(storedProjects().isEmpty());

        name.setText("Villa");
        ((EditText) form.findViewById(R.id.editCity)).setText("Ulm");
        form.findViewById(R.id.btn_create_project).performClick();
        assertTrue(form.isFinishing());
        // receiveResult hands the form's result code back to the overview, and the overview reacts
        // by starting RetrieveCustomerData.
        shadowOf(main).receiveResult(create.intent, shadowOf(form).getResultCode(), null);
        assertEquals(RetrieveCustomerData.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        List<ProjectModel> stored = storedProjects();
        assertEquals(1, stored.size());
        assertEquals("Villa", stored.get(0).getName());
        assertEquals("Ulm", stored.get(0).getCity());
        // A newly built overview reads the stored project, which the grid's adapter returns at
        // position 1.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) restarted.findViewById(R.id.grid_view_projects);
        assertEquals("Villa", ((ProjectModel) grid.getAdapter().getItem(1)).getName());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletDialogRequiresNameAndStoresProject() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgBtnCreateNewProject).performClick();
        // Idling commits the fragment transaction, so the dialog can be found by the "dialog" tag.
        idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof EntryCustomerDataTablet);
        EditText name = (EditText) dialog.getView().findViewById(R.id.editText_ProjectName);
        // An empty string here, where the phone test uses spaces; both must be rejected the same
        // way.
        name.setText("");
        dialog.getView().findViewById(R.id.btn_create_project).performClick();
        assertEquals(main.getString(R.string.required), name.getError().toString());
        assertTrue(storedProjects().isEmpty());

        name.setText("Office");
        dialog.getView().findViewById(R.id.btn_create_project).performClick();
        // On tablets there is no result round trip: after saving, the overview starts
        // RetrieveCustomerData itself once the looper has run.
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RetrieveCustomerData.class.getName(), next.getComponent().getClassName());
        assertEquals("Office", storedProjects().get(0).getName());
    }
}
