/*
 * Tests the plan list, reached through the project screen's navigation, under Robolectric. The
 * tests create a plan from the empty list and check the extras that start the plan editor. They
 * list the plan after a restart, preview it on phone, tablet and across recreation, and delete it
 * after a confirmation. A quick-sketch project is also covered: its sketch is stored and opened
 * but not listed. Every test starts from the project made in setUp with detailed plans on. Results
 * are checked through storedPlan, which reads storage through a fresh manager rather than the
 * app's in-memory models.
 */
package com.bosch.measuringmaster.ui.fragment;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.ui.activity.PlanActivity;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.ui.fragment.dialog.QuickSketchDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanListFragmentTest {

    /**
     * This is the app's manager, the same one the screens use, so plans saved here show up in the
     * list.
     */
    private IProjectManager projectManager;
    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.acceptLicence();
        projectManager = MeasuringMasterApp.getProjectManager(null);
        project = projectManager.createProjectWithName("House");
        project.setCheckboxDetailedPlan(true);
        TestSetup.select(project);
    }

    /** Opens the project's screen and picks its plans in the navigation. */
    private RetrieveCustomerData openPlanList() {
        // Idling before the pick lets the first fragment settle, so the navigation click replaces
        // it.
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_plans);
        return screen;
    }

    /**
     * A new ProjectManagerImpl loads the project and its plans from storage, not from the app's
     * in-memory copy. It returns null when no stored plan has that id, which is what the delete
     * check relies on; the 20f argument is passed as it stands.
     */
    private static PlanModel storedPlan(String projectId, String planId) {
        ProjectManagerImpl reader = new ProjectManagerImpl();
        ProjectModel stored = reader.getProjectById(projectId);
        reader.loadProjectPlans(stored, 20f);
        return stored.getPlanById(planId);
    }

    /** A new plan is created from the empty list and opened in the plan editor; it is listed after a restart. */
    @Test
    public void createsPlanAndListsIt() {
        RetrieveCustomerData screen = openPlanList();
        // Before any plan exists, only the empty placeholder is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutNoPlans).getVisibility());

        // The create icon stores a new plan and starts the editor. The asserts check that the
        // editor gets the created flag and that the plan id can already be read back from storage.
        screen.findViewById(R.id.imageCreateIcon).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), editor.getComponent().getClassName());
        // The default here is false, so a missing extra fails the check.
        assertTrue(editor.getBooleanExtra(PlanActivity.KEY_PLAN_CREATED, false));
        String planId = editor.getStringExtra(PlanActivity.KEY_PLAN_ID);
        assertNotNull(storedPlan(project.getIdentifier(), planId));

        RetrieveCustomerData again = openPlanList();
        GridView grid = (GridView) again.findViewById(R.id.grid_view_plans);
        // The count of 2 is the null create entry at position 0 plus the one stored plan at
        // position 1.
        assertEquals(View.VISIBLE, again.findViewById(R.id.relativeLayoutwithPlans).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertNull(grid.getAdapter().getItem(0));
        assertEquals(planId, ((PlanModel) grid.getAdapter().getItem(1)).getIdentifier());

        // Opening an existing plan passes its id with the created flag false. The default true
        // makes a missing extra fail.
        shadowOf(grid).performItemClick(1);
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(planId, open.getStringExtra(PlanActivity.KEY_PLAN_ID));
        assertFalse(open.getBooleanExtra(PlanActivity.KEY_PLAN_CREATED, true));
    }

    /** The preview shows the plan's picture; deleting asks first and removes the plan from storage. */
    @Test
    public void previewsAndDeletesPlan() {
        PlanModel plan = new PlanModel("Ground floor", false);
        // The wall gives the plan content, so the preview has a bitmap to show; the numbers are
        // used as they stand.
        plan.createWall(CGPoint.Make(1000, 1000), CGPoint.Make(5000, 1000), 240, 10);
        projectManager.savePlan(project, plan);
        RetrieveCustomerData screen = openPlanList();
        GridView grid = (GridView) screen.findViewById(R.id.grid_view_plans);
        // Position 1 is the stored plan; position 0 is the null create entry.
        View card = grid.getAdapter().getView(1, null, grid);

        card.findViewById(R.id.icon_show_plan_preview).performClick();
        idle();
        // The preview is registered under its class name as the fragment tag.
        PlanPreviewFragmentDialog preview = (PlanPreviewFragmentDialog) screen.getFragmentManager()
                .findFragmentByTag(PlanPreviewFragmentDialog.class.getName());
        ImageView image = (ImageView) preview.getDialog().findViewById(R.id.img_plan_preview);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The preview is closed first, so the latest dialog fetched below is the delete
        // confirmation.
        preview.getDialog().findViewById(R.id.plan_preview_icon_close).performClick();
        idle();

        card.findViewById(R.id.icon_delete_plan).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms the delete. The plan must then be gone from storage and the
        // list empty again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(storedPlan(project.getIdentifier(), plan.getIdentifier()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutNoPlans).getVisibility());
    }

    /** A preview that is open while the phone is rotated comes back without a crash. */
    @Test
    public void previewSurvivesRotation() {
        projectManager.savePlan(project, new PlanModel("Ground floor", false));
        ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
        idle();
        TestSetup.pickInNavigation(controller.get(), R.string.nav_plans);
        GridView grid = (GridView) controller.get().findViewById(R.id.grid_view_plans);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.icon_show_plan_preview).performClick();
        idle();

        // recreate() destroys the activity and rebuilds it from its saved state. The preview must
        // come back under the same tag.
        controller.recreate();
        idle();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag(PlanPreviewFragmentDialog.class.getName()));
    }

    /** On tablets the preview is sized for the screen and closing it is reported to the list. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void previewsPlanOnTablet() {
        PlanModel plan = new PlanModel("Ground floor", false);
        projectManager.savePlan(project, plan);
        RetrieveCustomerData screen = openPlanList();
        GridView grid = (GridView) screen.findViewById(R.id.grid_view_plans);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.icon_show_plan_preview).performClick();
        idle();
        PlanPreviewFragmentDialog preview = (PlanPreviewFragmentDialog) screen.getFragmentManager()
                .findFragmentByTag(PlanPreviewFragmentDialog.class.getName());
        // The tablet preview must still produce a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) preview.getDialog().findViewById(R.id.img_plan_preview)).getDrawable()).getBitmap());
        preview.getDialog().findViewById(R.id.plan_preview_icon_close).performClick();
        idle();
        // Closing removes the preview's fragment from the manager.
        assertNull(screen.getFragmentManager().findFragmentByTag(PlanPreviewFragmentDialog.class.getName()));
    }

    /**
     * In a project of quick sketches (no detailed plans), creating in the plan list names a quick
     * sketch in its dialog; it is stored as a quick sketch (not in the plan list) and opened.
     */
    @Test
    public void createsQuickSketch() {
        // The flags are saved before the screen is built, so the list sees a project with quick
        // sketches and no detailed plans.
        project.setCheckboxDetailedPlan(false);
        project.setCheckboxQuickSketch(true);
        projectManager.saveProject(project);
        RetrieveCustomerData screen = openPlanList();
        screen.findViewById(R.id.imageCreateIcon).performClick();
        idle();
        // In this mode the create icon shows the naming dialog instead of starting the editor at
        // once.
        QuickSketchDialogFragment dialog = (QuickSketchDialogFragment) screen.getFragmentManager().findFragmentByTag("quick_sketch_dialog");
        EditText name = (EditText) dialog.getDialog().findViewById(R.id.sketch_edit_text);
        // The name field is prefilled with the default new-sketch text.
        assertEquals(screen.getString(R.string.new_sketch), name.getText().toString());
        name.setText("Kitchen");
        dialog.getDialog().findViewById(R.id.saveButton_sketch).performClick();

        // Saving from the dialog starts the editor with the created flag, just as a plan created
        // from the list does.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertTrue(editor.getBooleanExtra(PlanActivity.KEY_PLAN_CREATED, false));
        PlanModel sketch = storedPlan(project.getIdentifier(), editor.getStringExtra(PlanActivity.KEY_PLAN_ID));
        assertEquals("Kitchen", sketch.getName());
        assertTrue(sketch.isQuickSketch());
        // The sketch is stored as a quick sketch but not listed, so the placeholder stays visible
        // on a fresh screen.
        RetrieveCustomerData again = openPlanList();
        assertEquals(View.VISIBLE, again.findViewById(R.id.linearLayoutNoPlans).getVisibility());
    }
}
