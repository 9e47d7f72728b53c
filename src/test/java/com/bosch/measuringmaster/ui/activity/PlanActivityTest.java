/*
 * Drives the plan editor under Robolectric by launching it on a saved plan, sending touch events
 * to its drawing view and pressing its tool and menu buttons. Each test then checks the plan
 * model, the view's selection, or what is read back from storage. Each test builds its own
 * PlanModel and passes it to open, which stores the plan and starts the activity with the plan's
 * id, a created flag and an optional note id. Touch coordinates are view pixels, so expected
 * lengths and areas are pixel spans times ten. Checks against storage first pause the activity and
 * then read the plan back through stored.
 */
package com.bosch.measuringmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.ui.view.PlanDrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The plan editor. Touches are given in pixels of the plan view; at the start one pixel shows 10 mm.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    /**
     * Taken from the app in setUp and used to store plans and notes, so the launched activity can
     * find them by id.
     */
    private IProjectManager projectManager;
    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.acceptLicence();
        projectManager = MeasuringMasterApp.getProjectManager(null);
        // A fresh project for each test; every plan and note below is saved into it.
        project = TestSetup.createProject("House");
    }

    /**
     * Saves the plan first, so the activity can look it up by the identifier put in the intent. A
     * null noteId is still put as an extra, holding null.
     */
    private ActivityController<PlanActivity> open(PlanModel plan, boolean created, String noteId) {
        projectManager.savePlan(project, plan);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class);
        intent.putExtra(PlanActivity.KEY_PLAN_ID, plan.getIdentifier());
        intent.putExtra(PlanActivity.KEY_PLAN_CREATED, created);
        intent.putExtra(PlanActivity.KEY_NOTE_ID, noteId);
        ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class, intent).setup();
        // Runs work posted to the main looper during setup, so layout and the first callbacks are
        // done before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PlanDrawView planView(Activity screen) {
        return (PlanDrawView) screen.findViewById(R.id.plan_draw_view);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is zero, so a tap is two events
        // with no time between them.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once dispatch has returned.
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Presses, moves far enough to start a drag, moves to the end and releases. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** @return the colour the button is tinted with in its present state */
    private static int tint(View button) {
        // Resolves the tint list against the button's current drawable state, so a selected button
        // yields its selected colour; 0 is returned when no state matches.
        return button.getBackgroundTintList().getColorForState(button.getDrawableState(), 0);
    }

    /**
     * A separate ProjectManagerImpl loads the project by its id, so the plan it returns comes from
     * what was stored for that project.
     */
    private PlanModel stored(PlanModel plan) {
        ProjectManagerImpl reader = new ProjectManagerImpl();
        ProjectModel storedProject = reader.getProjectById(project.getIdentifier());
        reader.loadProjectPlans(storedProject, 20f);
        return storedProject.getPlanById(plan.getIdentifier());
    }

    /** A room is drawn, a wall deleted and the deletion undone; the plan is stored with the project. */
    @Test
    public void drawsRoomDeletesUndoesAndSaves() {
        PlanModel plan = new PlanModel("Ground floor", false);
        ActivityController<PlanActivity> controller = open(plan, true, null);
        PlanActivity screen = controller.get();
        PlanDrawView view = planView(screen);

        screen.findViewById(R.id.plan_tool_rectangle).performClick();
        // the chosen tool looks different from the others
        assertNotEquals(tint(screen.findViewById(R.id.plan_tool_rectangle)), tint(screen.findViewById(R.id.plan_tool_wall)));
        // A drag from (50,50) to (250,200) spans 200 by 150 px, which is 2000 by 1500 mm. That
        // gives four walls and one room of 3,000,000 mm², checked to within 1.
        drag(view, 50, 50, 250, 200);
        assertEquals(4, plan.getAllWalls().size());
        assertEquals(1, plan.getAllDetectedRooms().size());
        assertEquals(2000 * 1500, plan.getAllDetectedRooms().get(0).getSurface(), 1);

        screen.findViewById(R.id.plan_tool_select).performClick();
        // (150,50) is the middle of the top edge, so the top wall, 2000 mm long, is selected.
        tap(view, 150, 50);
        WallModel top = view.getSelectedWall();
        assertNotNull(top);
        assertEquals(2000, top.getMeasureLength1(), 0.5);
        // The expected text is built with the current unit settings, so this check holds whatever
        // unit is set.
        String length = screen.appSettings.getFormattedUnitValue(2000, true, true);
        assertTrue(((TextView) screen.findViewById(R.id.plan_info_text)).getText().toString().contains(length));
        assertTrue(screen.findViewById(R.id.plan_tool_wall_view).isEnabled());

        // Deleting one wall opens the rectangle, so no room is detected; undo restores both the
        // wall and the room.
        screen.findViewById(R.id.menu_delete).performClick();
        assertEquals(3, plan.getAllWalls().size());
        assertEquals(0, plan.getAllDetectedRooms().size());
        screen.findViewById(R.id.menu_undo).performClick();
        assertEquals(4, plan.getAllWalls().size());
        assertEquals(1, plan.getAllDetectedRooms().size());

        // The persistence checks rely on pausing the activity to write the plan before it is read
        // back.
        controller.pause();
        PlanModel stored = stored(plan);
        assertEquals(4, stored.getAllWalls().size());
        assertEquals(2000 * 1500, stored.getAllDetectedRooms().get(0).getSurface(), 1);
    }

    /** A dragged corner moves with every wall meeting there, as one undo step. */
    @Test
    public void movesCornerOfSelectedWall() {
        PlanModel plan = new PlanModel("Ground floor", false);
        ActivityController<PlanActivity> controller = open(plan, true, null);
        PlanActivity screen = controller.get();
        PlanDrawView view = planView(screen);
        screen.findViewById(R.id.plan_tool_rectangle).performClick();
        drag(view, 50, 50, 250, 200);
        screen.findViewById(R.id.plan_tool_select).performClick();
        // (150,200) selects the bottom wall, whose right corner is at (250,200).
        tap(view, 150, 200);

        // Dragging that corner 50 px right makes the bottom 2500 mm while the top stays 2000 mm.
        // The result is a trapezoid of (2000+2500)/2 × 1500 = 3,375,000 mm². A single undo brings
        // back 3,000,000, so moving the corner with both its walls is one step.
        drag(view, 250, 200, 300, 200);
        assertEquals((2000 + 2500) / 2.0 * 1500, plan.getAllDetectedRooms().get(0).getSurface(), 1);
        screen.findViewById(R.id.menu_undo).performClick();
        assertEquals(2000 * 1500, plan.getAllDetectedRooms().get(0).getSurface(), 1);
    }

    /** A polygon is closed on its first corner; measure lines, angles, stairs and notes are added. */
    @Test
    public void drawsPolygonMeasuresAndAnnotates() {
        PlanModel plan = new PlanModel("Ground floor", false);
        ActivityController<PlanActivity> controller = open(plan, true, null);
        PlanActivity screen = controller.get();
        PlanDrawView view = planView(screen);

        screen.findViewById(R.id.plan_tool_polygon).performClick();
        // Corners at (50,50), (250,50) and (50,250) form a right triangle with 2000 mm legs.
        // Tapping the first corner again closes it, leaves no last polygon point, and gives
        // 2000×2000/2 = 2,000,000 mm².
        tap(view, 50, 50);
        tap(view, 250, 50);
        tap(view, 50, 250);
        tap(view, 50, 50);
        assertEquals(3, plan.getAllWalls().size());
        assertNull(view.getPolygonLastPoint());
        assertEquals(2000 * 2000 / 2.0, plan.getAllDetectedRooms().get(0).getSurface(), 1);

        screen.findViewById(R.id.plan_tool_angle).performClick();
        // (52,52) lies just beside the right-angled corner at (50,50), so the 90° angle there is
        // selected.
        tap(view, 52, 52);
        assertEquals(90, view.getSelectedWallAngle().getAngle(), 0.01);

        screen.findViewById(R.id.plan_tool_measure).performClick();
        // A drag of 300 px at 10 mm per px gives 3000 mm; the line lies below the triangle, away
        // from its walls.
        drag(view, 100, 300, 400, 300);
        assertEquals(1, plan.getAllMeasureLines().size());
        assertEquals(3000, plan.getAllMeasureLines().get(0).getLength(), 0.5);

        screen.findViewById(R.id.plan_tool_stairs).performClick();
        // One tap with the stairs tool adds one plan object.
        tap(view, 200, 400);
        assertEquals(1, plan.getAllPlanObjects().size());

        screen.findViewById(R.id.plan_tool_note).performClick();
        tap(view, 150, 350);
        assertEquals(1, plan.getAllNotes().size());
        assertEquals(NoteType.Text, plan.getAllNotes().get(0).getNoteType());
        // After a note is placed, the select tool is the active one again.
        assertTrue(screen.findViewById(R.id.plan_tool_select).isSelected());

        controller.pause();
        // The measure line, the stairs and the note are all read back from storage.
        PlanModel stored = stored(plan);
        assertEquals(1, stored.getAllMeasureLines().size());
        assertEquals(1, stored.getAllPlanObjects().size());
        assertEquals(1, stored.getAllNotes().size());
    }

    /** Breakthroughs belong to quick sketches: one is opened on a wall and slid along it. */
    @Test
    public void opensAndSlidesBreakthroughOnQuickSketch() {
        PlanModel detailed = new PlanModel("Ground floor", false);
        PlanActivity detailedScreen = open(detailed, false, null).get();
        // On a plan created with the sketch flag false, the breakthrough tool is hidden.
        assertEquals(View.GONE, detailedScreen.findViewById(R.id.plan_tool_breakthrough).getVisibility());

        PlanModel sketch = new PlanModel("Sketch", true);
        // The wall runs from 500 to 4500 mm along y = 500, which is 50 to 450 px along y = 50 at
        // the starting scale.
        WallModel wall = sketch.createWall(CGPoint.Make(500, 500), CGPoint.Make(4500, 500), 240, 10);
        PlanActivity screen = open(sketch, false, null).get();
        PlanDrawView view = planView(screen);
        screen.findViewById(R.id.plan_tool_breakthrough).performClick();
        // A tap at 250 px is 2500 mm along the wall; the expected position of 2000 equals 4500 −
        // 2500.
        tap(view, 250, 50);
        assertEquals(1, wall.getAllObjects().size());
        ObjectModel breakthrough = wall.getAllObjects().get(0);
        assertEquals(breakthrough, view.getSelectedBreakThrough());
        assertEquals(2000, breakthrough.getPosition().x, 1);

        screen.findViewById(R.id.plan_tool_select).performClick();
        tap(view, 250, 50);
        // The tap before this selects the opening. The drag then moves it 100 px, which is 1000
        // mm, towards the wall's start, to 1500 mm. The expected 3000 equals 4500 − 1500, and undo
        // brings back 2000.
        drag(view, 250, 50, 150, 50);
        assertEquals(3000, breakthrough.getPosition().x, 1);
        screen.findViewById(R.id.menu_undo).performClick();
        assertEquals(2000, breakthrough.getPosition().x, 1);
    }

    /** A note of the project placed on the plan keeps its content and recording there and is reported back. */
    @Test
    public void attachesNoteOfProject() throws Exception {
        // A project note, not attached to anything, that gets a text and an empty recording file
        // in its own audio folder.
        NoteModel projectNote = new NoteModel("Pipes", new CGPoint(), NoteType.Text, NoteModel.NOT_ATTACHED);
        projectNote.getNoteElements().get(0).setElementText("Check the water pipes");
        File recording = new File(projectNote.getAudioFolder(), "1.3gp");
        // Creates the recording as a zero-byte file, so its copy can be checked for existence.
        new FileOutputStream(recording).close();
        projectNote.getNoteElements().get(0).setAudioFile(recording);
        projectManager.saveNote(project, projectNote);
        PlanModel plan = new PlanModel("Ground floor", false);
        // With the note id in the intent, a tap on the plan places that note.
        PlanActivity screen = open(plan, false, projectNote.getIdentifier()).get();

        tap(planView(screen), 100, 100);
        assertEquals(1, plan.getAllNotes().size());
        NoteModel placed = plan.getAllNotes().get(0);
        assertEquals("Pipes", placed.getName());
        assertEquals("Check the water pipes", placed.getNoteElements().get(0).getElementText());
        File audio = new File(placed.getNoteElements().get(0).getAudioFilePath());
        // The recording ends up in the placed note's own audio folder, and the note no longer
        // belongs to the project.
        assertEquals(placed.getAudioFolder(), audio.getParentFile());
        assertTrue(audio.exists());
        assertNull(project.getNoteById(projectNote.getIdentifier()));
        // The result gives the caller the placed note's id and the id of the plan it is attached
        // to.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(placed.getIdentifier(), shadowOf(screen).getResultIntent().getStringExtra("EXTRA_KEY_NOTE_ID"));
        assertEquals(plan.getIdentifier(), shadowOf(screen).getResultIntent().getStringExtra("EXTRA_KEY_ATTACHED_ID"));
    }
}
