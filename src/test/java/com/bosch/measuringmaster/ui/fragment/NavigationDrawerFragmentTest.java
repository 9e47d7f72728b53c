package com.bosch.measuringmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The project's navigation shows each part's list, with the project's identifier for the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    private static final Class<?>[] SECTIONS = {ProjectDetailsFragment.class, PlanListFragment.class,
            CalculatorListFragment.class, ThermoListFragment.class, ThermalImageListFragment.class,
            NotesListFragment.class, ToDoListFragment.class};

    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.acceptLicence();
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        project = manager.createProjectWithName("Villa");
        project.setCheckboxDetailedPlan(true);
        project.setCheckboxAreaCalulator(true);
        project.setCheckboxThermoMeasuring(true);
        project.setCheckboxThermalImages(true);
        TestSetup.select(project);
    }

    private void opensEverySection() {
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView navigation = (ListView) screen.findViewById(R.id.navigation_list);
        assertEquals(SECTIONS.length, navigation.getCount());
        for (int i = SECTIONS.length - 1; i >= 0; i--) {
            shadowOf(navigation).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = screen.getFragmentManager().findFragmentById(R.id.container);
            assertEquals(SECTIONS[i], shown.getClass());
            if (i > 0) {
                assertEquals(project.getIdentifier(),
                        shown.getArguments().getString("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID"));
            }
        }
    }

    @Test
    public void phoneDrawerOpensEverySection() {
        opensEverySection();
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletSelectionOpensEverySection() {
        opensEverySection();
    }
}
