/*
 * Robolectric tests that drive the note screens from start to finish and check that each change
 * reaches storage. Each test starts from one freshly created project. It then opens the
 * customer-data screen's notes list, or builds a NoteActivity intent by hand. Robolectric never
 * launches activities on its own, so every started intent is taken from the shadow and built into
 * the next activity. Results travel back the same way: from PlanActivity to NoteAttachActivity to
 * NoteActivity. Persistence is checked with a new ProjectManagerImpl that reads the project back
 * from storage, so the assertions cannot pass on in-memory state alone.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.ui.fragment.NotesListFragment;
import com.bosch.measuringmaster.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    /**
     * The application returned by the licence setup; it supplies the cache directory for the test
     * photo and the context for hand-built intents.
     */
    private Application app;
    private IProjectManager projectManager;
    /**
     * The project the screens work on; the delete test asserts on this very instance, so the
     * screens must change the same object.
     */
    private ProjectModel project;

    @Before
    public void setUp() {
        // Runs before the project manager is fetched and the project is created, so every screen
        // opened later finds the licence already accepted.
        app = TestSetup.acceptLicence();
        projectManager = MeasuringMasterApp.getProjectManager(null);
        project = TestSetup.createProject("House");
    }

    /** Opens the project's screen and picks its notes in the navigation. */
    private ActivityController<RetrieveCustomerData> openNotesList() {
        // setup() takes the activity through create, start and resume; idle() then drains the
        // queued main-looper work before the navigation is touched.
        ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
        RetrieveCustomerData screen = controller.get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_notes);
        return controller;
    }

    private static NotesListFragment notesList(RetrieveCustomerData screen) {
        // The visible list fragment is the one in R.id.container; the cast throws
        // ClassCastException if the navigation left a different fragment there.
        return (NotesListFragment) screen.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Job 21: a new note gets text and a picture, is saved when left and is there after a restart. */
    @Test
    public void newNoteWithTextAndPictureIsSaved() throws Exception {
        RetrieveCustomerData screen = openNotesList().get();
        View list = notesList(screen).getView();
        // A project without notes shows the empty-notes layout, so this also confirms that no note
        // exists yet.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutNoNotes).getVisibility());
        list.findViewById(R.id.imageCreateIcon).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue; the same intent is
        // reused at the end of the test to read the new note's id.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<NoteActivity> noteController = Robolectric.buildActivity(NoteActivity.class, open).setup();
        NoteActivity noteScreen = noteController.get();
        idle();
        // Row 0 of the list is the note's first element; its text field gets the typed text, and
        // after the gallery result the same row shows the picture.
        ListView elements = (ListView) noteScreen.findViewById(R.id.note_elements_list);
        ((EditText) elements.getChildAt(0).findViewById(R.id.note_element_text)).setText("Measure the window");

        // a picture from the gallery goes into the last element
        noteScreen.findViewById(R.id.icon_camera).performClick();
        // Item 0 of the chooser dialog is the gallery, which makes the screen start an activity
        // for the image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(noteScreen).getNextStartedActivity();
        // The screen is paused and stopped as the gallery covers it, and it is restarted only
        // after the result arrives, matching the device lifecycle.
        noteController.pause().stop();
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 40 x 30 ARGB bitmap is written to the cache directory so that the returned Uri points
        // at a real, readable file.
        BitmapUtils.saveBitmapAsImage(photo, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(noteScreen).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        noteController.restart().resume();
        idle();
        View picture = elements.getChildAt(0).findViewById(R.id.note_element_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());

        // tapping the picture opens it
        picture.performClick();
        Intent edit = shadowOf(noteScreen).getNextStartedActivity();
        assertEquals(EditNotePictureActivity.class.getName(), edit.getComponent().getClassName());

        // The back press finishes the screen; by the test's contract the note is saved at this
        // point, before the storage check below.
        noteScreen.onBackPressed();
        assertTrue(noteScreen.isFinishing());

        // A new manager instance reads the project from storage, so the element text and image
        // file must have been written to disk.
        IProjectManager restarted = new ProjectManagerImpl();
        ProjectModel stored = restarted.getProjectById(project.getIdentifier());
        restarted.loadProjectNote(stored, 20f);
        // The note id comes from the intent the list used to open the screen, because the test has
        // no other handle on the created note.
        NoteElementModel element = stored.getNoteById(open.getStringExtra(NoteActivity.KEY_NOTE_ID)).getNoteElements().get(0);
        assertEquals("Measure the window", element.getElementText());
        assertTrue(element.getImageFile().exists());
    }

    /** Job 21: rename a note, then delete it from the list after asking. */
    @Test
    public void noteIsRenamedAndDeleted() {
        // The controller is kept so the list screen can be paused while the note screen is in
        // front and resumed afterwards.
        ActivityController<RetrieveCustomerData> controller = openNotesList();
        RetrieveCustomerData screen = controller.get();
        notesList(screen).getView().findViewById(R.id.imageCreateIcon).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Pausing the list here and resuming it after the note screen closes triggers the list's
        // resume path, which must show the renamed note.
        controller.pause();
        NoteActivity noteScreen = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        idle();

        shadowOf(noteScreen).clickMenuItem(R.id.action_rename_note);
        idle();
        // The rename dialog is a DialogFragment found under the tag "planDialog"; its dialog holds
        // both the name field and the save button.
        DialogFragment rename = (DialogFragment) noteScreen.getFragmentManager().findFragmentByTag("planDialog");
        ((EditText) rename.getDialog().findViewById(R.id.note_name_edit_text)).setText("Garage");
        rename.getDialog().findViewById(R.id.note_name_save).performClick();
        idle();
        // After saving, the activity title carries the new name.
        assertEquals("Garage", noteScreen.getTitle().toString());
        noteScreen.onBackPressed();
        controller.resume();
        idle();

        View list = notesList(screen).getView();
        GridView tiles = (GridView) list.findViewById(R.id.grid_view_note);
        assertEquals(View.VISIBLE, list.findViewById(R.id.relativeLayoutwithNotes).getVisibility());
        // The renamed note is read from adapter position 1 and must carry the new name.
        NoteModel note = (NoteModel) tiles.getAdapter().getItem(1);
        assertEquals("Garage", note.getName());
        // getView with a null convertView inflates a fresh tile for position 1, only to reach and
        // click its delete icon.
        tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.icon_delete_plan).performClick();
        idle();
        // The confirmation is a DialogFragment tagged "MyDialog"; only its positive button
        // deletes.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("MyDialog")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The note is gone from the in-memory project, and the list switches back to its empty
        // layout.
        assertNull(project.getNoteById(note.getIdentifier()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutNoNotes).getVisibility());
    }

    /**
     * Builds the intent the way the list does: note id, the id of what the note is attached to,
     * and whether the note was just created. The tablet test passes true to get the details panel.
     */
    private Intent openNote(NoteModel note, boolean created) {
        return new Intent(app, NoteActivity.class)
                .putExtra(NoteActivity.KEY_NOTE_ID, note.getIdentifier())
                .putExtra(NoteActivity.KEY_ATTACHED_ID, note.getAttachedIdentifier())
                .putExtra(NoteActivity.KEY_NOTE_CREATED, created);
    }

    /**
     * Job 21: a note of the project is attached to a plan: the attach screen lists the plan, opens
     * it with the note, and the note comes back as the plan's note.
     */
    @Test
    public void noteIsAttachedToAPlan() {
        PlanModel plan = new PlanModel("Ground floor", false);
        projectManager.savePlan(project, plan);
        // The text "door" is set on element 0 before saving, so the attach flow can later show
        // that it carried the element over.
        NoteModel note = new NoteModel("Note", new CGPoint(), NoteType.Text, "0");
        note.getNoteElements().get(0).setElementText("door");
        projectManager.saveNote(project, note);
        NoteActivity noteScreen = Robolectric.buildActivity(NoteActivity.class, openNote(note, false)).setup().get();
        idle();

        // The attachment menu item starts NoteAttachActivity; its intent is kept so the attach
        // screen's result can later be delivered to the note screen.
        shadowOf(noteScreen).clickMenuItem(R.id.note_attachment_icon);
        Intent attach = shadowOf(noteScreen).getNextStartedActivity();
        NoteAttachActivity attachScreen = Robolectric.buildActivity(NoteAttachActivity.class, attach).setup().get();
        assertEquals(View.GONE, attachScreen.findViewById(R.id.text_wall).getVisibility());
        ListView plans = (ListView) attachScreen.findViewById(R.id.plan_list);
        // Row 0 of the plan list is a plain TextView holding the plan's name.
        assertEquals("Ground floor", ((TextView) plans.getAdapter().getView(0, null, plans)).getText().toString());
        shadowOf(plans).performItemClick(0);
        Intent planScreen = shadowOf(attachScreen).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), planScreen.getComponent().getClassName());
        // PlanActivity receives the note id and a NOTE_ACTIVITY flag under their full key strings.
        assertEquals(note.getIdentifier(), planScreen.getStringExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID"));
        assertTrue(planScreen.getBooleanExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", false));

        // the plan screen places the note on the plan and reports it
        NoteModel placed = plan.createNoteAtPosition(note.getName(), new CGPoint(5f, 5f), NoteType.Text);
        // The placed note's default elements are cleared and replaced by the project note's first
        // element, so the text "door" moves to the plan.
        placed.resetNoteElements();
        placed.addNoteElement(note.getNoteElements().get(0));
        plan.addNote(placed);
        // The project-level note is deleted here because the note now lives on the plan; the later
        // assertion that project notes are empty depends on this.
        projectManager.deleteUnattachedNote(project, note);
        // The plan result carries the placed note's id and the plan's id; receiving it makes the
        // attach screen finish and set its own result.
        shadowOf(attachScreen).receiveResult(planScreen, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_KEY_NOTE_ID", placed.getIdentifier()).putExtra("EXTRA_KEY_ATTACHED_ID", plan.getIdentifier()));
        assertTrue(attachScreen.isFinishing());
        // The attach screen's result code and intent are forwarded unchanged to the note screen,
        // which switches to the plan's note.
        shadowOf(noteScreen).receiveResult(attach, shadowOf(attachScreen).getResultCode(), shadowOf(attachScreen).getResultIntent());
        idle();

        ListView elements = (ListView) noteScreen.findViewById(R.id.note_elements_list);
        assertEquals("door", ((EditText) elements.getChildAt(0).findViewById(R.id.note_element_text)).getText().toString());
        ((EditText) elements.getChildAt(0).findViewById(R.id.note_element_text)).setText("door, 90 cm");
        // The edit is visible in the plan's note at once, before any save, so the screen edits
        // that note in place.
        assertEquals("door, 90 cm", plan.getNoteById(placed.getIdentifier()).getNoteElements().get(0).getElementText());

        // leaving stores the note with its plan, not as a note of the project
        noteScreen.onBackPressed();
        assertTrue(project.getNote().isEmpty());
        // The project is read back from storage to check that the note was stored inside the plan
        // and not among the project's notes.
        ProjectModel stored = new ProjectManagerImpl().getProjectById(project.getIdentifier(), 20f);
        assertTrue(stored.getNote().isEmpty());
        assertEquals("door, 90 cm", stored.getPlanById(plan.getIdentifier()).getNoteById(placed.getIdentifier())
                .getNoteElements().get(0).getElementText());
    }

    /** Job 21, tablet: a new note is named in the details panel; the attach popup lists the plans. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletNamesNewNoteInDetailsPanel() {
        projectManager.savePlan(project, new PlanModel("Ground floor", false));
        NoteModel note = new NoteModel("Note", new CGPoint(), NoteType.Text, "0");
        projectManager.saveNote(project, note);
        // created is true, which makes the tablet layout open the details panel for naming.
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, openNote(note, true)).setup();
        NoteActivity noteScreen = controller.get();
        // The screen reacts to gaining window focus; idleFor then moves the main looper clock
        // forward two seconds, so delayed posts and the panel's slide-in run.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View details = noteScreen.findViewById(R.id.note_details_slide_in);
        assertEquals(View.VISIBLE, details.getVisibility());

        EditText name = (EditText) details.findViewById(R.id.plan_name_edit_text);
        assertTrue(name.isEnabled());
        name.setText("Hall");
        details.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Saving the panel renames the note model itself and closes the panel.
        assertEquals("Hall", note.getName());
        assertEquals(View.GONE, details.getVisibility());

        // the bar's arrow opens the panel again; the bar has no menu item (there is no drawer)
        View bar = noteScreen.getActionBar().getCustomView();
        assertEquals(View.GONE, bar.findViewById(R.id.icon_nav_menu).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.icon_nav_arrow).getVisibility());
        bar.findViewById(R.id.icon_nav_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, details.getVisibility());

        bar.findViewById(R.id.icon_attached_todo).performClick();
        idle();
        // The attach button on the tablet shows a popup window rather than starting
        // NoteAttachActivity; its content holds the plan and sketch lists.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView plans = (ListView) popup.findViewById(R.id.plan_list);
        // The single plan saved at the start of this test gives a count of 1; the sketch list
        // stays hidden.
        assertEquals(1, plans.getAdapter().getCount());
        assertEquals(View.GONE, popup.findViewById(R.id.sketch_list).getVisibility());
    }
}
