/*
 * Tests, under Robolectric, the project screen's navigation list with all four optional sections
 * turned on. The phone and tablet tests check that each item opens the expected fragment in the
 * container, and that every list fragment gets the selected project's identifier as an argument.
 * The delete test saves one item per list and opens that item's delete dialog. It then saves the
 * instance state, empties the selection and the section's static field the way a process end
 * would, restores the screen, and expects no dialog tagged "MyDialog". The permission test denies
 * storage before opening each list, then grants it and resumes the activity. GRIDS[i] and
 * DELETED[i] belong to SECTIONS[i + 1], so the three arrays must stay aligned.
 */
package com.bosch.measuringmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Date;

/** The project's navigation shows each part's list, with the project's identifier for the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * Navigation item i is expected to open SECTIONS[i]. Index 0 is the project's details, which
     * is why the list arrays below are shifted by one.
     */
    private static final Class<?>[] SECTIONS = {ProjectDetailsFragment.class, PlanListFragment.class,
            CalculatorListFragment.class, ThermoListFragment.class, ThermalImageListFragment.class,
            NotesListFragment.class, ToDoListFragment.class};
    /** Per list after the project's details: its grid, and the static field that its delete dialog reads. */
    private static final int[] GRIDS = {R.id.grid_view_plans, R.id.grid_view_calculator, R.id.grid_view_thermos,
            R.id.grid_item_thermal_images, R.id.grid_view_note, R.id.grid_view_todo};
    /**
     * These names are looked up by reflection on SECTIONS[i + 1], so a renamed field makes the
     * delete test throw NoSuchFieldException.
     */
    private static final String[] DELETED = {"currentPlan", "currentCalculator", "currentThermo", "currentThermal",
            "currentNote", "currentTodo"};
    /**
     * Both storage permissions are always denied and granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A new project is created by setUp before every test.
     */
    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.acceptLicence();
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        project = manager.createProjectWithName("Villa");
        // With these four options set, the navigation is expected to hold seven items, one per
        // entry in SECTIONS.
        project.setCheckboxDetailedPlan(true);
        project.setCheckboxAreaCalulator(true);
        project.setCheckboxThermoMeasuring(true);
        project.setCheckboxThermalImages(true);
        // The screens built later show whichever project is selected. The delete test selects it
        // again on every pass because it clears the saved selection.
        TestSetup.select(project);
    }

    private void opensEverySection() {
        // setup() drives create, start and resume, and idling the main looper lets the posted
        // fragment work finish before the list is read.
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView navigation = (ListView) screen.findViewById(R.id.navigation_list);
        assertEquals(SECTIONS.length, navigation.getCount());
        // Walking from the last item to the first changes the section on every click and ends on
        // the details at index 0.
        for (int i = SECTIONS.length - 1; i >= 0; i--) {
            shadowOf(navigation).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = screen.getFragmentManager().findFragmentById(R.id.container);
            assertEquals(SECTIONS[i], shown.getClass());
            // The details fragment at index 0 is not checked. For example, at i = 1 the
            // PlanListFragment must carry the project's identifier under the activity's project-id
            // key.
            if (i > 0) {
                assertEquals(project.getIdentifier(),
                        shown.getArguments().getString("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID"));
            }
        }
    }

    /** A list's delete dialog, open when the process ends, closes when the screen is restored. */
    @Test
    public void deleteDialogOpenWhenTheProcessEndsClosesOnRestore() throws Exception {
        // One item is saved per list, so each grid has a tile at position 1; in the plan grid,
        // position 0 holds the null create entry.
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        manager.savePlan(project, new PlanModel("Ground floor", false));
        manager.saveCalculator(project, CalculatorModel.newInstance("Roof"));
        ThermoModel thermo = ThermoModel.newInstance("Wall");
        // The thermo model and the picture are added to the project before they are saved, while
        // notes and to-dos are saved through the manager alone.
        project.addThermoModel(thermo);
        manager.saveThermoModel(project, thermo);
        PictureModel thermal = PictureModel.newInstance("IR_0001.JPG", new Date(), true);
        project.addPictureModel(thermal);
        manager.savePictureModel(project, thermal);
        manager.saveNote(project, new NoteModel("Note", new CGPoint(), NoteType.Text, "0"));
        manager.saveTodo(project, new NoteModel("To-do", new CGPoint(), NoteType.Todos, "0"));
        for (int i = 0; i < GRIDS.length; i++) {
            TestSetup.select(project);
            ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // i + 1 skips the details item, so on pass i the list SECTIONS[i + 1] is opened and
            // its grid GRIDS[i] is looked up.
            shadowOf((ListView) controller.get().findViewById(R.id.navigation_list)).performItemClick(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = (GridView) controller.get().findViewById(GRIDS[i]);
            // The tile is built straight from the adapter with no view to reuse; its click
            // listeners work even though it is not attached.
            View tile = grid.getAdapter().getView(1, null, grid);
            // Tile layouts differ between lists, so each of these three delete icons is clicked
            // only when the tile has it.
            for (int icon : new int[]{R.id.icon_delete_plan, R.id.icon_delete_calculator, R.id.icon_delete_todo}) {
                if (tile.findViewById(icon) != null) {
                    tile.findViewById(icon).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Bundle state = new Bundle();
            // The state is captured before teardown, as the system keeps it when a stopped
            // activity's process is killed.
            controller.saveInstanceState(state).pause().stop().destroy();
            // the process ends: the app's static fields start empty
            MeasuringMasterApp.saveSelectedProjID(null);
            Field deleted = SECTIONS[i + 1].getDeclaredField(DELETED[i]);
            deleted.setAccessible(true);
            deleted.set(null, null);

            // setup(state) hands the saved bundle to the new activity, so saved fragments such as
            // the dialog would be restored from it.
            RetrieveCustomerData restored = Robolectric.buildActivity(RetrieveCustomerData.class).setup(state).get();
            shadowOf(Looper.getMainLooper()).idle();
            // The message names the section whose dialog came back.
            assertNull(SECTIONS[i + 1].getSimpleName(), restored.getFragmentManager().findFragmentByTag("MyDialog"));
        }
    }

    /** A list whose view was made without the storage permission is resumed once it is granted. */
    @Test
    public void listMadeWithoutStoragePermissionResumesOnceItIsGranted() {
        // A single activity is reused for every list in the loop.
        ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < SECTIONS.length; i++) {
            // Denying before the click means the list's view is created without storage access.
            // The pause and resume after the grant then drive the list's resume path, and the test
            // passes as long as no step throws.
            shadowOf(controller.get().getApplication()).denyPermissions(STORAGE);
            shadowOf((ListView) controller.get().findViewById(R.id.navigation_list)).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(controller.get().getApplication()).grantPermissions(STORAGE);
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs under the default phone configuration.
     */
    @Test
    public void phoneDrawerOpensEverySection() {
        opensEverySection();
    }

    /**
     * The sw600dp-land qualifier selects the tablet layout for the same checks.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletSelectionOpensEverySection() {
        opensEverySection();
    }
}
