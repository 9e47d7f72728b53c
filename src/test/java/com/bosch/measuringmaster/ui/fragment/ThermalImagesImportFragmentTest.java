/*
 * Drives the thermal-image import end to end on a large landscape screen configuration. A local
 * FTP server plays the camera, and the app is made to see a camera Wi-Fi network. The test opens
 * the import dialog from the thermal-images page, imports every listed image and checks the page's
 * grid afterwards. setUp runs before each test so that a selected project with thermal images
 * turned on, and the Wi-Fi state, exist before the activity is built. tearDown stops the server so
 * its port is released between tests.
 */
package com.bosch.measuringmaster.ui.fragment;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.ThermalImportService;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.wifi.FakeThermalCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Job 20 on a tablet: the import of the thermal camera's images is a dialog over the project's
 * thermal images, which lists the imported image when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class ThermalImagesImportFragmentTest {

    /**
     * Each test gets a fresh empty folder, which the fake camera serves as its home directory, so
     * images added in one test do not show up in another.
     */
    @Rule
    public TemporaryFolder cameraFolder = new TemporaryFolder();

    private Application app;
    private FakeThermalCamera camera;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence(Manifest.permission.ACCESS_FINE_LOCATION);
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(null);
        ProjectModel project = projectManager.createProjectWithName("House");
        project.setCheckboxThermalImages(true);
        TestSetup.select(project);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("GTC400C_0815");
        // The connection info is installed on the shadow Wi-Fi manager so the app reads this SSID
        // as the current network. The location permission granted above is what Android requires
        // before it reports an SSID to an app.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        camera = new FakeThermalCamera(cameraFolder.getRoot());
    }

    @After
    public void tearDown() {
        // stop does nothing when start was never reached, so this also runs after a test that
        // failed early.
        camera.stop();
    }

    @Test
    public void imageOfCameraIsImportedFromTheDialog() throws Exception {
        camera.addImage("RB0002X.JPG");
        camera.addImage("RB0002Y.JPG");
        camera.start();
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_thermal_images);
        screen.findViewById(R.id.imageCreateIcon).performClick();
        idle();
        ThermalImagesImportFragment dialog = (ThermalImagesImportFragment) screen.getFragmentManager()
                .findFragmentByTag("thermal_image_dialog");
        View content = dialog.getView();
        ExpandableListView list = (ExpandableListView) content.findViewById(R.id.grid_thermal_images);
        // The dialog fills its list from the camera while the test keeps running, so the test
        // polls. Each round runs pending main-looper work and sleeps 20 ms, and after 20 s the
        // assertion fails with "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 20000;
        while (list.getExpandableListAdapter() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }

        content.findViewById(R.id.btn_selectAll).performClick();
        content.findViewById(R.id.btn_import).performClick();
        // Robolectric records started services without running them. The intent is therefore taken
        // from the shadow application, checked to target ThermalImportService and then handled
        // synchronously, and the idle afterwards lets the screen react to the finished import.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ThermalImportService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ThermalImportService.class, service).handleIntent();
        idle();

        GridView grid = (GridView) screen.findViewById(R.id.grid_item_thermal_images);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // After the import the grid is visible and holds the first camera image at position 1.
        assertEquals("RB0002X.JPG", ((PictureModel) grid.getItemAtPosition(1)).getName());
    }
}
