/*
 * Checks that data from an installed companion app can be imported. The test registers a package
 * under the companion's name, writes a project folder with project.json and one plan file where
 * the importer looks, then runs the import from the main screen's menu. The import finishes in the
 * background, so the test polls the main looper for the fragment it shows, then checks that the
 * project's grid lists the imported project and that the stored project holds the plan.
 */
package com.bosch.measuringmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.activity.MainActivity;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Covers the import of a companion app's project into the project overview.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportDataDialogFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
    }

    /** With a companion app installed, the import adds its project (with its plan) to the overview. */
    @Test
    public void importAddsProjectOfCompanionApp() throws Exception {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.bosch.glm100C";
        // Registering the package makes the companion count as installed.
        shadowOf(app.getPackageManager()).installPackage(companion);
        ProjectModel project = new ProjectModel("glm-project");
        project.setName("Garage");
        PlanModel plan = new PlanModel("Ground floor", false);
        // The plan's identifier goes into the project's list, so loading the project finds
        // plans/<id>.json.
        project.getPlanIdentifiers().add(plan.getIdentifier());
        File folder = new File(FileUtils.getProjectDir("GLM 100 C"), project.getIdentifier());
        new File(folder, "plans").mkdirs();
        // Written as the JSON of the models themselves, in the folder named by the project's
        // identifier under the companion's project directory.
        FileUtils.jsonToFile(project.toJSON(), new File(folder, "project.json"));
        FileUtils.jsonToFile(plan.toJSON(), new File(folder, "plans/" + plan.getIdentifier() + ".json"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_import_data);
        shadowOf(Looper.getMainLooper()).idle();
        ImportDataDialogFragment dialog = (ImportDataDialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import runs off the main thread. The loop waits up to 100 rounds of 20 ms for the
        // "import_dialog" fragment and runs the main looper each time so posted results arrive.
        for (int i = 0; i < 100 && main.getFragmentManager().findFragmentByTag("import_dialog") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(main.getFragmentManager().findFragmentByTag("import_dialog") != null);

        GridView grid = (GridView) main.findViewById(R.id.grid_view_projects);
        boolean listed = false;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Empty grid cells give null items and are skipped; any cell named "Garage" counts.
            listed |= item != null && "Garage".equals(((ProjectModel) item).getName());
        }
        assertTrue(listed);
        // The project is read back from the app's store by the identifier it had in the
        // companion's folder, and it keeps its plan.
        ProjectModel imported = MeasuringMasterApp.getProjectManager(main).getProjectById("glm-project", 1f);
        assertEquals("Ground floor", imported.getPlans().get(0).getName());
    }
}
