/*
 * Exercises the thermo measuring screen in a landscape tablet configuration. It covers creation
 * from the project list, the camera result and sketch service, placing a point by touch and
 * filling it through the screen's detector callbacks, and the dialog that assigns a reading that
 * has no selected point. It also covers renaming from the details panel or the phone menu, PDF and
 * JPEG export, and the model's undo stack. Helpers build a measuring directly in storage, open it
 * by its plan and project id extras, and reload it through a fresh project manager, so checks read
 * what was saved. Services are only recorded, so each test runs the one it expects by hand.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.service.project.ImportPictureSketchService;
import com.bosch.measuringmaster.service.project.ImportPlanSketchService;
import com.bosch.measuringmaster.service.project.ThermoExportService;
import com.bosch.measuringmaster.ui.fragment.dialog.MeasurementAssignmentOptionChooserFragment;
import com.bosch.measuringmaster.ui.view.ThermoDrawView;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

/**
 * Job 19 on a tablet: a thermo measuring is created from the project, its picture taken, measurement
 * points placed on it take the temperatures of the thermal detector, and it is renamed and
 * exported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class ThermoActivityTest {

    private Application app;
    private IProjectManager projectManager;
    private ProjectModel project;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
        TestSetup.shareablePictures();
        projectManager = MeasuringMasterApp.getProjectManager(null);
        project = projectManager.createProjectWithName("House");
        project.setCheckboxThermoMeasuring(true);
        // The project screen built in each test is expected to show this selected project.
        TestSetup.select(project);
    }

    /** Opens the project's screen and picks its thermo measurings in the navigation. */
    private RetrieveCustomerData openThermoList() {
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_thermo_measuring);
        return screen;
    }

    /** Takes the photo the thermo screen asks for when it has none, and sketches it. */
    private void takePhoto(ThermoActivity screen) {
        // With no picture, the thermo screen starts the camera for a result. The test writes a 30
        // by 40 bitmap where the photo is expected and then reports success.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        BitmapUtils.saveBitmapAsImage(new File(FileUtils.getDataDir(), "plan.jpeg"),
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // which of the two sketch services runs depends on how the tablet is held
        Intent sketch = shadowOf(app).getNextStartedService();
        // Whichever sketch service was started is handled synchronously; the test then expects the
        // measuring to have a picture path.
        if (ImportPlanSketchService.class.getName().equals(sketch.getComponent().getClassName())) {
            Robolectric.buildIntentService(ImportPlanSketchService.class, sketch).handleIntent();
        } else {
            Robolectric.buildIntentService(ImportPictureSketchService.class, sketch).handleIntent();
        }
        idle();
    }

    /** A thermo measuring with a picture and one measurement point, stored in the project. */
    private ThermoModel storedThermo(ThermoMeasurement measurement) {
        // Builds the measuring without the interface. Its picture goes into the images folder
        // under the project's thermos directory, and one text point at (100, 120) carries the
        // given measurement.
        ThermoModel thermo = ThermoModel.newInstance("Roof");
        project.addThermoModel(thermo);
        File images = FileUtils.getDirectory("projects/" + project.getIdentifier() + "/thermos/" + thermo.getIdentifier() + "/images");
        images.mkdirs();
        File photo = new File(images, "plan.jpeg");
        BitmapUtils.saveBitmapAsImage(photo, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        thermo.setImagesFolder(images);
        thermo.setPathToPicture(photo.getAbsolutePath());
        CrossHairModel crossHair = thermo.createCrossHairAtPosition(new CGPoint(100, 120), CrossHairType.Text);
        crossHair.setThermoMeasurement(measurement);
        thermo.addCrossHair(crossHair);
        // Both the project and the measuring are saved, so a fresh manager can find the measuring
        // by its id.
        projectManager.saveProject(project);
        projectManager.saveThermoModel(project, thermo);
        return thermo;
    }

    /**
     * Opens the thermo screen directly with the same plan and project id extras that the list
     * screen's intent carries.
     */
    private ActivityController<ThermoActivity> openThermo(ThermoModel thermo) {
        Intent open = new Intent(app, ThermoActivity.class);
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermo.getIdentifier());
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", project.getIdentifier());
        ActivityController<ThermoActivity> controller = Robolectric.buildActivity(ThermoActivity.class, open).setup();
        idle();
        return controller;
    }

    /** The thermo measuring as a restarted app reads it from storage. */
    private static ThermoModel reloaded(String projectId, String thermoId) {
        // A new manager is built so that the result comes from what was written to storage, not
        // from the models this test holds.
        IProjectManager restarted = new ProjectManagerImpl();
        ProjectModel stored = restarted.getProjectById(projectId);
        restarted.loadProjectThermo(stored, 20.0f);
        return stored.getThermoById(thermoId);
    }

    /**
     * Sends a down and an up event at one point, 50 ms apart, which the tests rely on as a tap;
     * the coordinates are in the view's own pixels.
     */
    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Job 19: a new thermo measuring is named, its picture taken, a measurement point tapped on it
     * takes the detector's temperature and picture, and all of it is there after a restart.
     */
    @Test
    public void newThermoTakesMeasurementOfDetectorAndIsStored() throws Exception {
        RetrieveCustomerData list = openThermoList();
        list.findViewById(R.id.imageCreateIcon).performClick();
        idle();
        // The name dialog is a fragment found by its tag; its save button starts the thermo screen
        // for the new measuring.
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("thermo_dialog");
        ((EditText) dialog.getView().findViewById(R.id.thermo_edit_text)).setText("Roof");
        dialog.getView().findViewById(R.id.saveButton_thermo).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ThermoActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ThermoActivity> controller = Robolectric.buildActivity(ThermoActivity.class, open).setup();
        idle();
        ThermoActivity screen = controller.get();
        takePhoto(screen);
        // The new measuring's id is read back from the extra the list screen put into the intent.
        String thermoId = open.getStringExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID");
        ThermoModel thermo = project.getThermoById(thermoId);
        assertNotNull(thermo.getPathToPicture());

        ThermoDrawView drawView = (ThermoDrawView) screen.findViewById(R.id.thermo_draw_view);
        // Tapping the centre of the draw view places the single point that the detector readings
        // below are expected to land on.
        tap(drawView, drawView.getWidth() / 2f, drawView.getHeight() / 2f);
        assertEquals(1, thermo.getAllCrossHairs().size());
        ThermoMeasurement measurement = new ThermoMeasurement("M1", 21.5f, new Date());
        screen.didReceiveGISMeasurement(measurement);
        idle();
        // The picture bytes are stored off the main thread, so the loop waits up to ten seconds
        // for the point's picture path. If that time runs out, the stored checks below decide the
        // outcome.
        screen.didReceiveGISPicture(measurement, new byte[]{1, 2, 3});
        CrossHairModel point = thermo.getAllCrossHairs().get(0);
        long end = System.currentTimeMillis() + 10000;
        while (point.getPathToGISPicture() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Pressing back and then tearing the screen down fully comes before the reload, so the
        // reload reads the state the screen saved.
        screen.onBackPressed();
        controller.pause().stop().destroy();

        ThermoModel stored = reloaded(project.getIdentifier(), thermoId);
        assertEquals("Roof", stored.getName());
        assertTrue(new File(stored.getPathToPicture()).exists());
        assertEquals(1, stored.getAllCrossHairs().size());
        assertEquals(21.5f, stored.getAllCrossHairs().get(0).getThermoMeasurement().getTempIR(), 0.001f);
        assertEquals("M1", stored.getAllCrossHairs().get(0).getThermoMeasurement().getSavingMeasurementID());
        // Three bytes were sent, so the stored picture file must be exactly three bytes long.
        assertEquals(3, new File(stored.getAllCrossHairs().get(0).getPathToGISPicture()).length());

        // listed, its tile keeps the layout's height for picture, name, date and delete
        RetrieveCustomerData again = openThermoList();
        GridView grid = (GridView) again.findViewById(R.id.grid_view_thermos);
        View tile = grid.getAdapter().getView(1, null, grid);
        // The tile at position 1 must be 220 dp high, converted with the display density; at
        // density 1.5 that is 330 pixels.
        assertEquals(Math.round(220 * again.getResources().getDisplayMetrics().density), tile.getLayoutParams().height);
    }

    /**
     * A measurement arriving while no point is selected asks where it goes; the next free point is
     * the newest point without a measurement.
     */
    @Test
    public void measurementWithoutSelectedPointGoesToNewestFreePoint() {
        // The stored point already holds M0, so it is not free; the older and the newer point have
        // no measurement.
        ThermoModel thermo = storedThermo(new ThermoMeasurement("M0", 18f, new Date()));
        CrossHairModel older = thermo.createCrossHairAtPosition(new CGPoint(200, 200), CrossHairType.Text);
        // Creation dates of 1000 and 2000 ms make newer the later point, whatever the clock was
        // when the points were made.
        older.setCreationDate(new Date(1000));
        thermo.addCrossHair(older);
        CrossHairModel newer = thermo.createCrossHairAtPosition(new CGPoint(300, 300), CrossHairType.Text);
        newer.setCreationDate(new Date(2000));
        thermo.addCrossHair(newer);
        ActivityController<ThermoActivity> controller = openThermo(thermo);
        ThermoActivity screen = controller.get();

        // No point is selected on the freshly opened screen, so this reading opens the assignment
        // dialog found below by its tag.
        screen.didReceiveGISMeasurement(new ThermoMeasurement("M2", 30f, new Date()));
        idle();
        MeasurementAssignmentOptionChooserFragment options = (MeasurementAssignmentOptionChooserFragment)
                screen.getFragmentManager().findFragmentByTag("MEASUREMENT_OPTION_DIALOG");
        assertTrue(options.getView().findViewById(R.id.option_next_free_point).isEnabled());
        options.getView().findViewById(R.id.option_next_free_point).performClick();
        idle();

        // Choosing the next free point gives M2 to the newest point without a measurement and
        // leaves the older free point empty.
        assertNull(older.getThermoMeasurement());
        assertEquals("M2", newer.getThermoMeasurement().getSavingMeasurementID());
    }

    /** Job 19: the measuring is renamed in its details panel and exported as PDF and as JPEG. */
    @Test
    public void renameAndExport() {
        ThermoModel thermo = storedThermo(new ThermoMeasurement("M0", 18f, new Date()));
        ActivityController<ThermoActivity> controller = openThermo(thermo);
        ThermoActivity screen = controller.get();

        View details = screen.findViewById(R.id.thermo_details_frame);
        // The edit button makes the name field editable; save then persists the name, which is
        // checked by reloading from storage.
        details.findViewById(R.id.btn_edit).performClick();
        ((EditText) details.findViewById(R.id.plan_name_edit_text)).setText("Attic");
        details.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Attic", reloaded(project.getIdentifier(), thermo.getIdentifier()).getName());

        screen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share).performClick();
        idle();
        // The share button shows a chooser dialog. Its PDF option starts the export service, which
        // is run by hand and then offers the file through a chooser intent.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.findViewById(R.id.lyt_export_pdf).performClick();
        idle();
        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(ThermoExportService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildIntentService(ThermoExportService.class, export).handleIntent();
        idle();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The PDF name joins the project and measuring names with an underscore, so House and
        // Attic give House_Attic.pdf in the public pictures folder.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "House_Attic.pdf");
        assertTrue(pdf.length() > 0);

        screen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_jpeg).performClick();
        idle();
        // The JPEG option opens a second dialog where the original image is chosen. The share
        // intent is wrapped as the chooser's EXTRA_INTENT, with its images in a stream list.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_original).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri image = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(image.getLastPathSegment().startsWith("House_Attic"));

        // a slash in the project's name leads into no folder
        project.setName("House 1/2");
        screen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_jpeg).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_original).performClick();
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        image = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The slash in the project name becomes an underscore, so House 1/2 and Attic give a file
        // name starting with House 1_2_Attic.
        assertTrue(image.getLastPathSegment().startsWith("House 1_2_Attic"));
    }

    /** Job 19 on a phone: the measuring is renamed from the menu of its screen. */
    @Test
    @Config(qualifiers = "port")
    public void renameFromMenuOnPhone() {
        // The port qualifier overrides the class's landscape tablet configuration. Here renaming
        // goes through the options menu and a dialog under the thermoDialog tag.
        ThermoModel thermo = storedThermo(new ThermoMeasurement("M0", 18f, new Date()));
        ThermoActivity screen = openThermo(thermo).get();

        shadowOf(screen).clickMenuItem(R.id.action_rename_plan);
        idle();
        DialogFragment rename = (DialogFragment) screen.getFragmentManager().findFragmentByTag("thermoDialog");
        ((EditText) rename.getView().findViewById(R.id.thermo_edit_text)).setText("Attic");
        rename.getView().findViewById(R.id.saveButton_thermo).performClick();
        idle();
        assertEquals("Attic", reloaded(project.getIdentifier(), thermo.getIdentifier()).getName());
    }

    /** Adding a measurement point is one undo step, and redo brings the same point back. */
    @Test
    public void undoAndRedoOfNewPoint() {
        // Built only in memory; each change to the model goes through its undo manager.
        ThermoModel thermo = ThermoModel.newInstance("Roof");
        CrossHairModel crossHair = thermo.createCrossHairAtPosition(new CGPoint(10, 10), CrossHairType.Text);
        thermo.addCrossHair(crossHair);
        crossHair.setPosition(50, 60);

        // The first undo reverts the move from (50, 60) back to (10, 10), and the second removes
        // the point. Redo then restores the same object, which hitTest finds at (12, 12) within a
        // tolerance of 5.
        thermo.getUndoManager().undo();
        assertEquals(10f, crossHair.getPosition().x, 0f);
        thermo.getUndoManager().undo();
        assertTrue(thermo.getAllCrossHairs().isEmpty());
        thermo.getUndoManager().redo();
        assertSame(crossHair, thermo.hitTest(new CGPoint(12, 12), 5));
    }
}
