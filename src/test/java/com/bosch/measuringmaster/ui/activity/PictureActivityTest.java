/*
 * Robolectric tests for the picture screens on a tablet held upright. New pictures are made
 * through the pictures list and a simulated camera result, which starts
 * ImportPictureSketchService. That service is run by hand, because Robolectric does not run
 * started services. Other tests write a picture and its images straight into the project folder,
 * then open PictureActivity on it. They draw with synthetic touch events, feed laser measurements
 * through didReceiveGLMMeasurement, and export through the share dialog. Each test that saves
 * finishes and destroys the screen first. It then reads the picture back through a new
 * ProjectManagerImpl, so only data written to storage passes. setUp must read the projects before
 * creating one.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.service.project.GLMPicturePdfExportService;
import com.bosch.measuringmaster.service.project.ImportPictureSketchService;
import com.bosch.measuringmaster.ui.fragment.PictureListFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.PicturesDialogFragment;
import com.bosch.measuringmaster.ui.popover.MenuValueField;
import com.bosch.measuringmaster.ui.view.PictureDrawView;
import com.bosch.measuringmaster.ui.view.PicturePopupLayerView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Date;

/**
 * Jobs 16 to 18 on a tablet held upright: pictures are created from the camera, listed, measured
 * and exported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-port")
public class PictureActivityTest {

    /**
     * The application, which provides the context for intents and the shadow that queues started
     * services and popups.
     */
    private Application app;
    private IProjectManager projectManager;
    /**
     * A new project named "House" is created in setUp; the export file names assert on that name.
     */
    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.clearFileProviderCache();
        // as on a device, the public pictures folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        app = TestSetup.acceptLicence();
        projectManager = MeasuringMasterApp.getProjectManager(null);
        // the projects are read (as at the start of the app) before one is added
        projectManager.getProjects();
        project = projectManager.createProjectWithName("House");
        project.setCheckboxPicture(true);
        // The project is selected so that the screens opened later work on it.
        TestSetup.select(project);
    }

    /** Opens the project's screen and picks its pictures in the navigation. */
    private RetrieveCustomerData openPictureList() {
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.pictures);
        // The helper fails early here if the navigation showed a fragment other than the pictures
        // list.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof PictureListFragment);
        return screen;
    }

    /** Takes a photo with the camera for the picture screen, which is waiting for it. */
    private void takePhoto(PictureActivity screen) {
        // The picture screen starts the camera for a result, so the request is read from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The result carries null data, so the photo is put on disk as plan.jpeg in the data
        // directory before the result is delivered.
        BitmapUtils.saveBitmapAsImage(new File(FileUtils.getDataDir(), "plan.jpeg"),
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // Handling the camera result starts ImportPictureSketchService; handleIntent then runs it
        // on the test thread, and idle() delivers whatever it posts back.
        Intent sketch = shadowOf(app).getNextStartedService();
        assertEquals(ImportPictureSketchService.class.getName(), sketch.getComponent().getClassName());
        Robolectric.buildIntentService(ImportPictureSketchService.class, sketch).handleIntent();
        idle();
    }

    /** A picture with a photo, stored in the project as the picture screen stores it. */
    private PictureModel storedPicture() throws Exception {
        PictureModel picture = PictureModel.newInstance("Window", new Date(), false);
        project.addPictureModel(picture);
        // The images go to projects/<project id>/pictures/<picture id>/images, and the model is
        // pointed at that folder and at plan.jpeg inside it.
        File images = FileUtils.getDirectory("projects/" + project.getIdentifier() + "/pictures/" + picture.getIdentifier() + "/images");
        images.mkdirs();
        File photo = new File(images, "plan.jpeg");
        BitmapUtils.saveBitmapAsImage(photo, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        // The original image is 60 x 80, twice the 30 x 40 shown photo, with the same 3:4 aspect.
        BitmapUtils.saveBitmapAsImage(new File(images, "original-picture.jpeg"), Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        picture.setImagesFolder(images);
        picture.setPathToPicture(photo.getAbsolutePath());
        // the size the photo was shown with when it was taken
        picture.setDraftViewWidth(300);
        picture.setDraftViewHeight(400);
        project.setModified(true);
        projectManager.savePictureModel(project, picture);
        return picture;
    }

    private ActivityController<PictureActivity> openPicture(PictureModel picture) {
        Intent open = new Intent(app, PictureActivity.class);
        // The extras use full key strings. KEY_PLAN_ID carries the picture's id, and
        // KEY_PLAN_CREATED false opens the picture as an existing one; the removal test passes
        // true and gets a camera request.
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", project.getIdentifier());
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", false);
        ActivityController<PictureActivity> controller = Robolectric.buildActivity(PictureActivity.class, open).setup();
        // the screen chooses its first tool half a second after it got the focus
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static PictureModel storedPicture(String projectId, String pictureId) {
        // A fresh manager reads the project from storage, so the picture returned reflects only
        // what was saved, not the live model.
        IProjectManager restarted = new ProjectManagerImpl();
        ProjectModel stored = restarted.getProjectById(projectId);
        restarted.loadProjectPicture(stored, 20.0f);
        return stored.getPictureModelById(pictureId);
    }

    /**
     * Sends one down event, five moves spaced 20 ms apart and an up event at 200 ms. For example,
     * from x 100 to 400 the moves land at 160, 220, 280, 340 and 400, so the drawn line ends
     * exactly at the target.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            float x = fromX + (toX - fromX) * step / 5;
            float y = fromY + (toY - fromY) * step / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * A down and an up event at the same point, 50 ms apart, read as a tap; idle() then lets the
     * screen process it.
     */
    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Creates a picture with the name in the pictures list and takes its photo, as the user does. */
    private ActivityController<PictureActivity> newPicture(String name) {
        RetrieveCustomerData screen = openPictureList();
        screen.findViewById(R.id.picture_create).performClick();
        idle();
        // The naming dialog is found under the tag "pictureDialog"; its save button makes the list
        // start PictureActivity for the new picture.
        PicturesDialogFragment dialog = (PicturesDialogFragment) screen.getFragmentManager().findFragmentByTag("pictureDialog");
        ((EditText) dialog.getView().findViewById(R.id.picture_edit_text)).setText(name);
        dialog.getView().findViewById(R.id.saveButton_picture).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PictureActivity> controller = Robolectric.buildActivity(PictureActivity.class, open).setup();
        idle();
        takePhoto(controller.get());
        return controller;
    }

    /** Job 16: a new picture is named, its photo taken and sketched, and it is listed after a restart. */
    @Test
    public void newPictureFromCameraIsStoredAndListed() {
        ActivityController<PictureActivity> controller = newPicture("Facade");
        // The new picture is looked up in the in-memory project by the id the list put into the
        // intent.
        PictureModel picture = project.getPictureModelById(controller.getIntent().getStringExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID"));
        assertNotNull(picture.getPathToPicture());
        controller.get().onBackPressed();
        // The screen is fully destroyed before storage is read, so the check sees what leaving the
        // screen wrote.
        controller.pause().stop().destroy();

        PictureModel stored = storedPicture(project.getIdentifier(), picture.getIdentifier());
        assertEquals("Facade", stored.getName());
        assertTrue(new File(stored.getPathToPicture()).exists());

        RetrieveCustomerData list = openPictureList();
        GridView grid = (GridView) list.findViewById(R.id.grid_view_pictures);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The picture sits at grid position 1 and is identified by its name.
        assertEquals("Facade", ((PictureModel) grid.getItemAtPosition(1)).getName());
        // the picture's tile keeps its layout's height for photo, name, date and delete
        assertEquals(Math.round(220 * list.getResources().getDisplayMetrics().density), grid.getChildAt(1).getHeight());
    }

    /** @return the value field shown on the popup layer, or null */
    private static MenuValueField shownValueField(View view) {
        // Depth-first search that checks visibility before anything else, so a hidden group is
        // skipped with all its children; the first visible field found wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof MenuValueField) {
            return (MenuValueField) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MenuValueField field = shownValueField(group.getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Job 17: a line is drawn and its length typed in (undo and redo step through it), then
     * replaced by the laser device's value; the line is saved with the picture.
     */
    @Test
    public void lineIsDrawnMeasuredUndoneAndSaved() throws Exception {
        PictureModel picture = storedPicture();
        ActivityController<PictureActivity> controller = openPicture(picture);
        PictureActivity screen = controller.get();
        screen.findViewById(R.id.menu_create).performClick();
        idle();
        PictureDrawView drawView = (PictureDrawView) screen.findViewById(R.id.glm_picture_draw_view);
        drag(drawView, 100, 200, 400, 200);
        idle();
        assertEquals(1, picture.getAllWallLines().size());
        WallLineModel line = picture.getAllWallLines().get(0);
        // A line is selected right after it is drawn, which is what makes the length popover
        // appear.
        assertTrue(line.isSelected());

        // typed length, in the app's unit (m); undo and redo step through it
        PicturePopupLayerView layer = (PicturePopupLayerView) screen.findViewById(R.id.glm_picture_popup_layer);
        MenuValueField field = shownValueField(layer);
        // the popover lies inside the layer from its first show
        View popover = field;
        // Climbs from the value field to the layer's direct child, the popover as a whole, so its
        // position can be checked against the layer.
        while (popover.getParent() != layer) {
            popover = (View) popover.getParent();
        }
        // The popover's right edge, its translation plus width, must not pass the layer's width.
        assertTrue(popover.getTranslationX() + popover.getWidth() <= layer.getWidth());
        field.getValueText().setText("2.5");
        field.commitText();
        // "2.5" typed in metres is stored as 2500, in millimetres, checked within 0.5.
        assertEquals(2500, line.getMeasureLength1(), 0.5);
        // the typed value reads on the white popover (contrast of at least 4.5:1)
        assertTrue(ColorUtils.calculateContrast(field.getValueText().getCurrentTextColor(), Color.WHITE) >= 4.5);
        screen.findViewById(R.id.menu_undo).performClick();
        // Undo removes the typed length, giving 0, and redo brings back 2500; each is one history
        // step.
        assertEquals(0, line.getMeasureLength1(), 0.5);
        screen.findViewById(R.id.menu_redo).performClick();
        assertEquals(2500, line.getMeasureLength1(), 0.5);

        // undo cleared the selection: the line is tapped, and a length measured by the laser
        // device replaces the typed one
        tap(drawView, 250, 200);
        assertTrue(line.isSelected());
        DistanceMeasurement measurement = new DistanceMeasurement();
        // Result type 1 is a length; 3.1 m arrives as 3100 mm and overwrites the typed 2500.
        measurement.setResultType(1);
        measurement.setResultValue(3.1f);
        screen.didReceiveGLMMeasurement(measurement, false);
        idle();
        assertEquals(3100, line.getMeasureLength1(), 0.5);

        screen.onBackPressed();
        controller.pause().stop().destroy();
        PictureModel stored = storedPicture(project.getIdentifier(), picture.getIdentifier());
        assertEquals(1, stored.getAllWallLines().size());
        assertEquals(3100, stored.getAllWallLines().get(0).getMeasureLength1(), 0.5);
    }

    /** Job 18: the picture is exported as a PDF, which is offered for mailing without a viewer. */
    @Test
    public void pictureIsExportedAsPdf() throws Exception {
        PictureModel picture = storedPicture();
        PictureActivity screen = openPicture(picture).get();
        // The share action is called directly with the bar's share button view, and it opens the
        // export dialog.
        screen.onActionBarItemClick(screen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_pdf).performClick();
        // The PDF option starts GLMPicturePdfExportService; it runs on the test thread, and idle()
        // delivers its completion to the screen.
        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(GLMPicturePdfExportService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildIntentService(GLMPicturePdfExportService.class, export).handleIntent();
        idle();

        Intent mail = shadowOf(screen).getNextStartedActivity();
        // The mail offer is a chooser that wraps an ACTION_SEND intent of type application/pdf,
        // with no viewer started.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The PDF is named "<project>_<picture>.pdf" and is written to the public pictures
        // directory, which setUp placed in external storage.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "House_Window.pdf");
        assertTrue(pdf.length() > 0);
    }

    /** Job 18: the small JPEG of a new picture is written and offered for sharing. */
    @Test
    public void pictureIsExportedAsJpeg() throws Exception {
        PictureActivity screen = newPicture("Window").get();
        screen.onActionBarItemClick(screen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share));
        // JPEG is chosen first, then the small size in the dialog that follows; the share intent
        // is started without a service step.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_jpeg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_small).performClick();

        Intent share = shadowOf(screen).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("House_Window", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Exported JPEGs go into a folder named after the app, inside the public pictures
        // directory; the first export leaves exactly one file there.
        File[] exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                screen.getString(R.string.app_name)).listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().startsWith("House_Window") && exported[0].length() > 0);

        // a slash in the project's name leads into no folder
        project.setName("House 1/2");
        screen.onActionBarItemClick(screen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_jpeg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_small).performClick();
        // The second export lands next to the first, giving two files, so the slash in "House 1/2"
        // did not create a subfolder.
        assertEquals(2, exported[0].getParentFile().list().length);
    }

    /** Job 16: a new picture whose photo is not taken is removed again. */
    @Test
    public void newPictureWithoutPhotoIsRemoved() {
        PictureModel picture = PictureModel.newInstance("Door", new Date(), false);
        // The picture exists only in memory, and created is true, so the screen asks for a photo
        // on opening.
        project.addPictureModel(picture);
        Intent open = new Intent(app, PictureActivity.class);
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", project.getIdentifier());
        open.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", true);
        PictureActivity screen = Robolectric.buildActivity(PictureActivity.class, open).setup().get();
        idle();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled camera result makes the screen finish and take the picture out of the
        // project.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(screen.isFinishing());
        assertNull(project.getPictureModelById(picture.getIdentifier()));
    }

    /** Job 17: a text box is placed, its text typed in the dialog, and it is saved. */
    @Test
    public void textBoxIsTypedAndSaved() throws Exception {
        PictureModel picture = storedPicture();
        ActivityController<PictureActivity> controller = openPicture(picture);
        PictureActivity screen = controller.get();
        screen.findViewById(R.id.menu_text).performClick();
        // With the text tool chosen, a tap at (200, 300) on the drawing view opens the
        // "noteDialog" for the box's text.
        tap(screen.findViewById(R.id.glm_picture_draw_view), 200, 300);

        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("noteDialog");
        ((EditText) dialog.getView().findViewById(R.id.text_note_edit)).setText("Cracked tile");
        dialog.getView().findViewById(R.id.text_note_save).performClick();
        idle();
        assertEquals(1, picture.getAllNotes().size());

        screen.onBackPressed();
        controller.pause().stop().destroy();
        NoteModel note = storedPicture(project.getIdentifier(), picture.getIdentifier()).getAllNotes().get(0);
        // The stored note is of type TextBox, and its first text-box element holds the typed text.
        assertEquals(NoteType.TextBox, note.getNoteType());
        assertEquals("Cracked tile", note.getNoteTextBoxElements().get(0).getText());
    }

    /**
     * Job 17 on a phone: a rectangle takes the area measured by the laser device; a length is
     * refused for it.
     */
    @Test
    @Config(qualifiers = "port")
    public void rectangleTakesDeviceAreaButNoLength() throws Exception {
        PictureModel picture = storedPicture();
        PictureActivity screen = openPicture(picture).get();
        screen.findViewById(R.id.menu_create).performClick();
        screen.findViewById(R.id.menu_create_rectangle).performClick();
        idle();
        // Draws a rectangle from (100, 150) to (300, 400), 200 by 250 px, which is then the
        // selected item for the measurements that follow.
        drag(screen.findViewById(R.id.glm_picture_draw_view), 100, 150, 300, 400);
        idle();
        assertEquals(1, picture.getAllWallRects().size());
        WallRectModel rect = picture.getAllWallRects().get(0);

        DistanceMeasurement area = new DistanceMeasurement();
        // Result type 2 is an area; 1.5 m² is stored as 1.5e6 mm² (1.5 x 1000 x 1000) and checked
        // within 1.
        area.setResultType(2);
        area.setResultValue(1.5f);
        screen.didReceiveGLMMeasurement(area, false);
        idle();
        assertEquals(1.5e6, rect.getResultMeasurement().getResultValue(), 1);
        // The rectangle records type 2, the kind of measurement it holds.
        assertEquals(2, rect.getMeasurementType());

        DistanceMeasurement length = new DistanceMeasurement();
        length.setResultType(1);
        length.setResultValue(2f);
        screen.didReceiveGLMMeasurement(length, false);
        idle();
        // A length sent to a rectangle is refused with the invalid-assignment toast, and the area
        // stored before stays 1.5e6.
        assertEquals(screen.getString(R.string.invalid_measurement_assignment), ShadowToast.getTextOfLatestToast());
        assertEquals(1.5e6, rect.getResultMeasurement().getResultValue(), 1);
    }
}
