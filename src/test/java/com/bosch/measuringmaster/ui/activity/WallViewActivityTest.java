/*
 * Drives the wall screen under Robolectric. setUp saves a plan with one 4000 mm wall, and open()
 * starts the activity for that wall through intent extras. Helpers turn millimetres of the shown
 * side into touch events on the wall view. Tests use tool buttons, taps, drags and the popover's
 * value fields, then check the in-memory WallModel, the alert shown for a refused value, and undo.
 * After the controller is paused, storedWall() reads the wall back through a fresh
 * ProjectManagerImpl, so the checks cover what reached storage rather than the objects the screen
 * still holds.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSlopeInfoModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.ui.popover.MenuPopover;
import com.bosch.measuringmaster.ui.popover.MenuValueField;
import com.bosch.measuringmaster.ui.view.WallBaseView;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The wall view of a 4 m wall of a plan (2450 mm high while not measured). Touches are given in
 * millimetres of the side shown and turned into pixels of the view.
 */
@RunWith(RobolectricTestRunner.class)
public class WallViewActivityTest {

    private IProjectManager projectManager;
    private ProjectModel project;
    private PlanModel plan;
    /**
     * The same WallModel the activity edits: the tests read its values straight after each action,
     * with no reload.
     */
    private WallModel wall;

    @Before
    public void setUp() {
        TestSetup.acceptLicence();
        projectManager = MeasuringMasterApp.getProjectManager(null);
        project = TestSetup.createProject("House");
        plan = new PlanModel("Ground floor", false);
        // A straight wall from x 500 to x 4500, so its length is 4000 mm, matching the 4 m in the
        // class comment.
        wall = plan.createWall(CGPoint.Make(500, 500), CGPoint.Make(4500, 500), 240, 10);
        // Saved before open(), because the activity finds project, plan and wall by the
        // identifiers put into its intent.
        projectManager.savePlan(project, plan);
    }

    private ActivityController<WallViewActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallViewActivity.class);
        intent.putExtra(WallViewActivity.KEY_WALL_ID, wall.getIdentifier());
        intent.putExtra(WallViewActivity.KEY_PROJECT_ID, project.getIdentifier());
        intent.putExtra(WallViewActivity.KEY_PLAN_ID, plan.getIdentifier());
        // setup() runs the activity through create, start and resume, so its views exist and can
        // take touches when open() returns.
        ActivityController<WallViewActivity> controller = Robolectric.buildActivity(WallViewActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static WallBaseView wallView(Activity screen) {
        return (WallBaseView) screen.findViewById(R.id.wall_base_view);
    }

    private static void touch(WallBaseView view, int action, float x, float y) {
        // Maps side millimetres to view pixels as translation plus value times scale, both read at
        // the time of the call. For example, with a translation of (100, 40) and a scale of 0.25,
        // the point (2000, 1500) becomes (600, 415).
        send(view, action, view.getTranslation().getWidth() + x * view.getScale(), view.getTranslation().getHeight() + y * view.getScale());
    }

    private static void send(WallBaseView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; only action and position
        // matter to the view.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched; the view must not keep it.
        event.recycle();
    }

    private static void tap(WallBaseView view, float x, float y) {
        // A down and an up at the same point with no move in between, so the view sees a tap, not
        // a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger's drag in ten moves, on the screen points the view showed at the press. */
    private static void drag(WallBaseView view, float x0, float y0, float x1, float y1) {
        // Translation and scale are read once before the press. If the view zooms or pans during
        // the drag, the later points still use the press-time mapping, unlike touch().
        float left = view.getTranslation().getWidth();
        float top = view.getTranslation().getHeight();
        float scale = view.getScale();
        send(view, MotionEvent.ACTION_DOWN, left + x0 * scale, top + y0 * scale);
        for (int step = 1; step <= 10; step++) {
            // Step k moves k tenths of the way. For a drag from (2000, 0) to (2000, -1000), the
            // moves reach y -100, -200 and so on down to -1000, and the up repeats the end point.
            send(view, MotionEvent.ACTION_MOVE, left + (x0 + (x1 - x0) * step / 10) * scale, top + (y0 + (y1 - y0) * step / 10) * scale);
        }
        send(view, MotionEvent.ACTION_UP, left + x1 * scale, top + y1 * scale);
    }

    private static MenuPopover popover(Activity screen) {
        ViewGroup layer = (ViewGroup) screen.findViewById(R.id.wall_popup_layer);
        // Returns the first visible MenuPopover in the popup layer. Hidden popovers are skipped,
        // and null means none is showing.
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof MenuPopover && layer.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (MenuPopover) layer.getChildAt(i);
            }
        }
        return null;
    }

    private static void enter(MenuPopover popover, int page, String key, String value) {
        // items[page] is the popover's page view, and the field on it is found by its tag. A wrong
        // page or key gives null here, and the test fails with an exception rather than an
        // assertion.
        MenuValueField field = (MenuValueField) ((View) popover.items[page]).findViewWithTag(key);
        field.getValueText().setText(value);
        // Setting the text alone changes nothing; commitText() hands the value to the screen,
        // which either applies it or shows an alert.
        field.commitText();
    }

    private WallModel storedWall() {
        // A new manager reads the stored project from disk, so the in-memory models of the running
        // screen play no part in the result.
        ProjectManagerImpl reader = new ProjectManagerImpl();
        ProjectModel storedProject = reader.getProjectById(project.getIdentifier());
        reader.loadProjectPlans(storedProject, 20f);
        return storedProject.getPlanById(plan.getIdentifier()).wallsContainer.getWallWithIdentifier(wall.getIdentifier());
    }

    /** A door is placed on the floor and resized in its popover, a size beyond the wall refused; undo and save. */
    @Test
    public void placesAndSizesDoor() {
        ActivityController<WallViewActivity> controller = open();
        WallViewActivity screen = controller.get();
        WallBaseView view = wallView(screen);

        screen.findViewById(R.id.wall_tool_door).performClick();
        tap(view, 2000, 1500);
        // The door tool places one object with a single tap on the wall.
        assertEquals(1, wall.getAllObjects().size());
        ObjectModel door = wall.getAllObjects().get(0);
        assertEquals(ObjectType.Door, door.getObjectType());
        // The y position is half the door's height: 1000 for the default 2000, and 1050 after the
        // height becomes 2100. So the door's foot stays on the floor when it is resized.
        assertEquals(1000, door.getPosition().y, 0.5);
        // After placing, the screen switches back to the select tool.
        assertTrue(screen.findViewById(R.id.wall_tool_select).isSelected());

        MenuPopover dimensions = popover(screen);
        assertNotNull(dimensions);
        // The field takes metres: "2.1" becomes 2100 mm.
        enter(dimensions, 0, "height", "2.1");
        assertEquals(2100, door.getHeight(), 0.5);
        assertEquals(1050, door.getPosition().y, 0.5);
        // 3000 mm is higher than the 2450 mm wall, so the value is refused. The height stays 2100,
        // and an alert shows the does-not-fit message.
        enter(dimensions, 0, "height", "3");
        assertEquals(2100, door.getHeight(), 0.5);
        assertEquals(screen.getString(R.string.wall_object_does_not_fit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // One undo brings back both the default height of 2000 and the position of 1000. The
        // refused entry changed nothing, so there was nothing to undo for it.
        screen.findViewById(R.id.menu_undo).performClick();
        assertEquals(2000, door.getHeight(), 0.5);
        assertEquals(1000, door.getPosition().y, 0.5);
        controller.pause();
        // The undo reverted only the size, so the stored wall still holds the door.
        assertEquals(1, storedWall().getAllObjects().size());
    }

    /** Height, suspended spaces and slopes are set per side of the wall. */
    @Test
    public void setsHeightSuspendedSpacesAndSlopesPerSide() {
        ActivityController<WallViewActivity> controller = open();
        WallViewActivity screen = controller.get();
        WallBaseView view = wallView(screen);

        // A tap on the middle of the top edge, then a drag from there up by 1000 mm, sets the
        // measured height of side 1 to 2450 + 1000 = 3450.
        tap(view, 2000, 0);
        drag(view, 2000, 0, 2000, -1000);
        assertEquals(3450, wall.getMeasureHeight1(), 1);
        screen.findViewById(R.id.menu_undo).performClick();
        // 0 is the measured height of a wall side that has not been measured, the state it returns
        // to after undo.
        assertEquals(0, wall.getMeasureHeight1(), 0);

        // A drag from the top-left corner to the right sets a slope. The asserts pin the second
        // slope points at 2000 and leave the first top-left point at x 0.
        drag(view, 0, 0, 1000, 0);
        WallSlopeInfoModel slopes = wall.getWallSlopeInfoModel();
        assertEquals(2000, slopes.getOriginalLeftTopPointSecond().x(), 1);
        assertEquals(2000, slopes.getOriginalLeftBottomPointSecond().y(), 1);
        assertEquals(0, slopes.getOriginalLeftTopPoint().x(), 0);

        screen.findViewById(R.id.wall_tool_ceiling).performClick();
        // Page 0 of the ceiling popover sets the top suspended height of the current side: "0.3"
        // becomes 300 mm.
        enter(popover(screen), 0, "suspended", "0.3");
        assertEquals(300, wall.getSuspendedHeightTop1(), 0.5);
        screen.findViewById(R.id.wall_tool_ceiling).performClick();
        // Page 1 sets the bottom suspended height. 2200 mm is refused with the too-high alert, and
        // the value stays 0.
        enter(popover(screen), 1, "suspended", "2.2");
        assertEquals(0, wall.getSuspendedHeightBottom1(), 0);
        assertEquals(screen.getString(R.string.wall_suspended_too_high),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The side tool switches the side being edited to the second one. The same ceiling page
        // then writes the bottom value of side 2 and leaves side 2's top at 0, apart from side 1's
        // values.
        screen.findViewById(R.id.wall_tool_side).performClick();
        assertEquals(WallSideSelection.Second, wall.getWallSideModel().getWallSide());
        screen.findViewById(R.id.wall_tool_ceiling).performClick();
        enter(popover(screen), 1, "suspended", "0.1");
        assertEquals(100, wall.getSuspendedHeightBottom2(), 0.5);
        assertEquals(0, wall.getSuspendedHeightTop2(), 0);

        // Pausing stores the plan, so the suspended heights of both sides and the slope are
        // checked again on the reloaded wall.
        controller.pause();
        WallModel stored = storedWall();
        assertEquals(300, stored.getSuspendedHeightTop1(), 0.5);
        assertEquals(100, stored.getSuspendedHeightBottom2(), 0.5);
        assertEquals(2000, stored.getWallSlopeInfoModel().getOriginalLeftTopPointSecond().x(), 1);
    }

    /** A picture picked for the texture is cropped and becomes the texture of the side. */
    @Test
    public void cropsTextureFromPicture() throws Exception {
        WallViewActivity screen = open().get();
        screen.findViewById(R.id.wall_tool_texture).performClick();
        tap(wallView(screen), 2000, 1000);
        // A tap with the texture tool starts a chooser for a picture and waits for its result.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        File photo = new File(FileUtils.getDataDir(), "photo.jpeg");
        // A real 40 x 30 image file stands for the picked picture, because its Uri is what the
        // screen reads.
        BitmapUtils.saveBitmapAsImage(photo, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Once the picture comes back, the screen starts the crop activity. The "texturePath"
        // extra names a copy that must exist before cropping.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        File input = new File(crop.intent.getStringExtra("texturePath"));
        assertTrue(input.exists());

        // The crop activity is built from the very intent the wall screen started, so it gets the
        // same extras.
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.buttonCropFree).performClick();
        cropScreen.findViewById(R.id.btn_save).performClick();
        // The crop screen answers with result code 100, and that code is passed back unchanged to
        // the wall screen with no data intent.
        assertEquals(100, shadowOf(cropScreen).getResultCode());
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), null);

        // The texture file is named by the value of the "picture.jpeg" extra and placed in the
        // same folder as the input. Once the crop is taken over, the texture exists and the input
        // copy is gone.
        File texture = new File(input.getParentFile(), crop.intent.getStringExtra("picture.jpeg"));
        assertTrue(texture.exists());
        assertFalse(input.exists());
    }
}
