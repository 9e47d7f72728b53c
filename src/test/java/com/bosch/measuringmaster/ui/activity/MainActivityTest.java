/*
 * Seeds two projects, Villa in Ulm and Office in Bonn, through the shared project manager, then
 * drives the overview grid. The test lists the projects, narrows them with the search view, opens
 * one and deletes it. After each step that idles, the grid's adapter is read again before
 * counting. Finally a fresh ProjectManagerImpl confirms that only Office is left in storage, still
 * with its city.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        // Each pair is a name and a city, and the city is set before saveProject so that it is
        // stored too.
        for (String[] data : new String[][]{{"Villa", "Ulm"}, {"Office", "Bonn"}}) {
            ProjectModel project = manager.createProjectWithName(data[0]);
            project.setCity(data[1]);
            manager.saveProject(project);
        }
    }

    /** The overview lists, narrows, opens and deletes projects; what is left is stored. */
    @Test
    public void browseSearchOpenAndDelete() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        GridView grid = (GridView) main.findViewById(R.id.grid_view_projects);
        // Two projects give three entries, so the adapter holds one entry besides the projects;
        // this also explains the count of 2 after one deletion.
        assertEquals(3, grid.getAdapter().getCount());

        SearchView search = (SearchView) main.findViewById(R.id.search_view);
        // The lowercase "ulm" must match Villa through its city "Ulm", so the search covers the
        // city and ignores case.
        search.setQuery("ulm", false);
        idle();
        ListAdapter shown = grid.getAdapter();
        assertEquals(1, shown.getCount());
        assertEquals("Villa", ((ProjectModel) shown.getItem(0)).getName());
        // The no-result text stays INVISIBLE while something matches, and becomes VISIBLE once
        // nothing matches.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.search_result_text).getVisibility());
        search.setQuery("nothing like it", false);
        idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_result_text).getVisibility());
        // Clearing the query restores the full list before positions are looked up.
        search.setQuery("", false);
        idle();

        int villa = positionOf(grid, "Villa");
        // The click with a null view must start RetrieveCustomerData and record Villa as the
        // selected project id.
        grid.performItemClick(null, villa, villa);
        assertEquals(RetrieveCustomerData.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Villa", MeasuringMasterApp.getProjectManager(null).getProjectById(MeasuringMasterApp.getSelectedprojID()).getName());

        // getView builds the tile for that position, so its delete button can be clicked without
        // laying out the grid.
        View tile = grid.getAdapter().getView(villa, null, grid);
        tile.findViewById(R.id.btn_delete_project).performClick();
        // Deleting asks for confirmation first, and clicking the positive button of the latest
        // dialog confirms it.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, grid.getAdapter().getCount());

        List<ProjectModel> stored = new ProjectManagerImpl().getProjects();
        assertEquals(1, stored.size());
        assertEquals("Office", stored.get(0).getName());
        assertEquals("Bonn", stored.get(0).getCity());
    }

    /**
     * Returns the first position whose project has the given name, or -1 if there is none. Entries
     * for which getItem returns null are skipped.
     */
    private static int positionOf(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ProjectModel project = (ProjectModel) grid.getAdapter().getItem(i);
            if (project != null && name.equals(project.getName())) {
                return i;
            }
        }
        return -1;
    }
}
