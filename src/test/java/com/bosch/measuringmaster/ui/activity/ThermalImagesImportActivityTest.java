/*
 * Tests the thermal image import against a fake FTP camera that serves files from a temporary
 * folder. Each test accepts the licence, creates and selects a project with thermal images
 * enabled, and makes the Wi-Fi shadow report the camera's network name. The import screen is
 * opened from the project screen, and its listing is awaited while worker threads talk to the
 * camera. The import service is then run by hand. The second test instead points the FTP client at
 * a port where nothing listens, and the camera is stopped after every test.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.service.project.ThermalImportService;
import com.bosch.measuringmaster.wifi.FTPClientMgr;
import com.bosch.measuringmaster.wifi.FakeThermalCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.ServerSocket;

/**
 * Job 20 on a phone: the images of the thermal camera are listed and downloaded over FTP from the
 * camera (an FTP server on this machine), imported into the project and listed there.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermalImagesImportActivityTest {

    /**
     * Holds the files the fake camera serves; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder cameraFolder = new TemporaryFolder();

    private Application app;
    private IProjectManager projectManager;
    private ProjectModel project;
    private FakeThermalCamera camera;

    @Before
    public void setUp() {
        // Fine location is granted together with the licence acceptance, before any screen is
        // built.
        app = TestSetup.acceptLicence(Manifest.permission.ACCESS_FINE_LOCATION);
        projectManager = MeasuringMasterApp.getProjectManager(null);
        project = projectManager.createProjectWithName("House");
        project.setCheckboxThermalImages(true);
        TestSetup.select(project);
        // The network name set on this Wi-Fi info is what the first test later expects as the
        // imported picture's device name.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("GTC400C_0815");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        camera = new FakeThermalCamera(cameraFolder.getRoot());
    }

    @After
    public void tearDown() {
        // Stops the fake camera so that it does not keep serving once the test is over.
        camera.stop();
    }

    /** Runs the main looper until the condition holds, while the worker threads talk to the camera. */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The wait is capped at twenty seconds; each pass drains the main looper and then sleeps
        // 20 ms so the worker threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Opens the project's thermal images and taps the import tile, which starts the import screen. */
    private ActivityController<ThermalImagesImportActivity> openImport() {
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_thermal_images);
        screen.findViewById(R.id.imageCreateIcon).performClick();
        // The tile starts the import screen for a result, and Robolectric only records that start,
        // so the recorded intent is replayed into a new controller.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ThermalImagesImportActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ThermalImagesImportActivity> controller = Robolectric.buildActivity(ThermalImagesImportActivity.class, open).setup();
        idle();
        return controller;
    }

    /**
     * Job 20: the camera's image is downloaded and listed, chosen and imported; the project then
     * lists it as a thermal image, also after a restart.
     */
    @Test
    public void imageOfCameraIsDownloadedImportedAndListed() throws Exception {
        // Two files are served, yet the assertions below expect one group in the list and an
        // import count of one.
        camera.addImage("RB0001X.JPG");
        camera.addImage("RB0001Y.JPG");
        camera.start();
        final ThermalImagesImportActivity screen = openImport().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.grid_thermal_images);
        // Waits until the list has an adapter, which is the sign that the camera's listing has
        // been handled.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        screen.findViewById(R.id.btn_selectAll).performClick();
        assertEquals("Import(1)", ((Button) screen.findViewById(R.id.btn_import)).getText().toString());
        screen.findViewById(R.id.btn_import).performClick();
        // The import is done by an intent service that Robolectric records but does not run, so
        // the service is handled synchronously here; afterwards the import screen is finishing.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ThermalImportService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ThermalImportService.class, service).handleIntent();
        idle();
        assertTrue(screen.isFinishing());

        // A new project manager reads the project back from storage rather than from the in-memory
        // model, so these checks prove the import was saved.
        IProjectManager restarted = new ProjectManagerImpl();
        ProjectModel stored = restarted.getProjectById(project.getIdentifier());
        restarted.loadProjectPicture(stored, 20.0f);
        PictureModel thermal = stored.getPictures().get(0);
        assertTrue(thermal.isThermalPicture());
        assertEquals("RB0001X.JPG", thermal.getName());
        assertEquals("GTC400C_0815", thermal.getDeviceName());
        assertTrue(new File(thermal.getPathToPicture()).exists());

        RetrieveCustomerData listScreen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(listScreen, R.string.nav_thermal_images);
        GridView grid = (GridView) listScreen.findViewById(R.id.grid_item_thermal_images);
        // The imported picture is expected at position 1 of the grid, not at position 0.
        assertEquals("RB0001X.JPG", ((PictureModel) grid.getItemAtPosition(1)).getName());
    }

    /** A camera that does not answer ends the import with the connection error. */
    @Test
    public void unreachableCameraShowsConnectionError() throws Exception {
        // Binding to port 0 takes a free port, and closing the socket at the end of the block
        // leaves that port with nothing listening, so connecting to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            FTPClientMgr.sDeviceHost = "127.0.0.1";
            FTPClientMgr.sDevicePort = closed.getLocalPort();
        }
        final ThermalImagesImportActivity screen = openImport().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.ftp_connection_failed), shadowOf(alert).getMessage());
        // Confirming the error dialog is what makes the import screen finish.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
