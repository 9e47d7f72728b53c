/*
 * Tests to-do lists through the project screen, the to-do screen and the attach screen, after the
 * licence is accepted and a project is created. The first test takes a list from the empty project
 * view through adding and ticking items and back to the tile grid. The second attaches a stored
 * list to a plan, doing the plan screen's part by hand and replaying the attach screen's result
 * into the to-do screen. Results are checked both on screen and through a fresh project manager
 * that reads storage.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ToDoActivityTest {

    private Application app;
    private ProjectModel project;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
        project = TestSetup.createProject("House");
    }

    /** Job 23: a new to-do list gets items, one is ticked; the list tile and the storage show it. */
    @Test
    public void toDoListIsWrittenTickedAndKept() {
        // The controller is kept so the project screen can be paused while the to-do screen runs,
        // then resumed to refresh its tiles.
        ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
        RetrieveCustomerData screen = controller.get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_todos);
        View list = screen.getFragmentManager().findFragmentById(R.id.container).getView();
        // With no to-do lists in the project, the empty-state layout is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutNoToDo).getVisibility());
        list.findViewById(R.id.imageCreateIcon).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ToDoActivity.class.getName(), open.getComponent().getClassName());
        controller.pause();

        ActivityController<ToDoActivity> todoController = Robolectric.buildActivity(ToDoActivity.class, open).setup();
        ToDoActivity todoScreen = todoController.get();
        idle();
        EditText input = (EditText) todoScreen.findViewById(R.id.activity_note_todo_input);
        View add = todoScreen.findViewById(R.id.activity_note_todo_add_button);
        // Text made only of spaces keeps the add button disabled.
        input.setText("   ");
        assertFalse(add.isEnabled());
        input.setText("Paint the wall");
        // Items are added both with the add button and with the keyboard's done action. The count
        // then reads 2, a space and the plural string.
        add.performClick();
        input.setText("Tiles");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        TextView count = (TextView) todoScreen.findViewById(R.id.activity_note_todo_count);
        assertEquals("2" + todoScreen.getString(R.string.space) + todoScreen.getString(R.string.to_dos), count.getText().toString());
        // With nothing ticked yet, the completed header stays hidden.
        assertEquals(View.GONE, todoScreen.findViewById(R.id.activity_note_completed_header).getVisibility());

        // ticking the first item moves it to the completed items
        ListView openItems = (ListView) todoScreen.findViewById(R.id.activity_note_todo_list);
        // Ticking item 0 of the open list, Paint the wall, moves it to the completed list. The
        // count becomes 1 with the singular string.
        openItems.getAdapter().getView(0, null, openItems).findViewById(R.id.popover_todo_item_detail).performClick();
        idle();
        assertEquals("1" + todoScreen.getString(R.string.space) + todoScreen.getString(R.string.to_do), count.getText().toString());
        assertEquals(View.VISIBLE, todoScreen.findViewById(R.id.activity_note_completed_header).getVisibility());
        ListView done = (ListView) todoScreen.findViewById(R.id.activity_note_todo_list_completed);
        assertEquals(1, done.getAdapter().getCount());

        todoController.pause().stop().destroy();
        // Resuming the project screen after the to-do screen is torn down should show the new tile
        // at grid position 1, with one open and one done item.
        controller.resume();
        idle();
        GridView tiles = (GridView) list.findViewById(R.id.grid_view_todo);
        View tile = tiles.getAdapter().getView(1, null, tiles);
        assertEquals("1", ((TextView) tile.findViewById(R.id.icon_card_todo_open_count)).getText().toString());
        assertEquals("1", ((TextView) tile.findViewById(R.id.icon_card_todo_done_count)).getText().toString());

        IProjectManager restarted = new ProjectManagerImpl();
        ProjectModel stored = restarted.getProjectById(project.getIdentifier());
        restarted.loadProjectTodo(stored, 20f);
        // The list is looked up by the id the project screen put into the intent, after a fresh
        // manager has loaded the project's to-dos.
        NoteModel todo = stored.getTodoById(open.getStringExtra(ToDoActivity.KEY_TODO_ID));
        assertEquals("Tiles", todo.getAllOpenTodos().get(0).getText());
        assertEquals("Paint the wall", todo.getAllDoneTodos().get(0).getText());
    }

    /** Job 23: a to-do list of the project is attached to a plan and then shown as the plan's. */
    @Test
    public void toDoListIsAttachedToAPlan() {
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(null);
        PlanModel plan = new PlanModel("Ground floor", false);
        projectManager.savePlan(project, plan);
        NoteModel todo = new NoteModel("To-do", new CGPoint(), NoteType.Todos, "0");
        todo.addTodo(new NoteTodoModel("Paint the wall"));
        projectManager.saveTodo(project, todo);
        // The attached id is the same value the note was built with, and KEY_TODO_CREATED set to
        // false opens the list as an existing one.
        Intent open = new Intent(app, ToDoActivity.class).putExtra(ToDoActivity.KEY_TODO_ID, todo.getIdentifier())
                .putExtra(ToDoActivity.KEY_ATTACHED_ID, "0").putExtra(ToDoActivity.KEY_TODO_CREATED, false);
        ToDoActivity todoScreen = Robolectric.buildActivity(ToDoActivity.class, open).setup().get();
        idle();

        // The attach menu item starts the attach screen, which lists the project's plans.
        shadowOf(todoScreen).clickMenuItem(R.id.img_attached);
        Intent attach = shadowOf(todoScreen).getNextStartedActivity();
        ToDoAttachActivity attachScreen = Robolectric.buildActivity(ToDoAttachActivity.class, attach).setup().get();
        ListView plans = (ListView) attachScreen.findViewById(R.id.plan_list);
        assertEquals("Ground floor", ((TextView) plans.getAdapter().getView(0, null, plans)).getText().toString());
        shadowOf(plans).performItemClick(0);
        // Picking the plan starts the plan screen, carrying the to-do id under the note key.
        Intent planScreen = shadowOf(attachScreen).getNextStartedActivity();
        assertEquals(todo.getIdentifier(), planScreen.getStringExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID"));

        // the plan screen places the to-do list on the plan and reports it
        NoteModel placed = plan.createNoteAtPosition(todo.getName(), new CGPoint(5f, 5f), NoteType.Todos);
        placed.addTodo(todo.getTodos().get(0));
        plan.addNote(placed);
        projectManager.deleteTodo(project, todo);
        // The plan screen's result carries the new note and plan ids, and the attach screen's own
        // result is then passed on to the to-do screen.
        shadowOf(attachScreen).receiveResult(planScreen, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_KEY_NOTE_ID", placed.getIdentifier()).putExtra("EXTRA_KEY_ATTACHED_ID", plan.getIdentifier()));
        shadowOf(todoScreen).receiveResult(attach, shadowOf(attachScreen).getResultCode(), shadowOf(attachScreen).getResultIntent());
        idle();
        // The to-do screen stays open and now shows the plan's note.
        assertFalse(todoScreen.isFinishing());

        ListView openItems = (ListView) todoScreen.findViewById(R.id.activity_note_todo_list);
        openItems.getAdapter().getView(0, null, openItems).findViewById(R.id.popover_todo_item_detail).performClick();
        // Ticking the item changes the note held by the plan, which is read directly from the plan
        // model.
        assertEquals("Paint the wall", plan.getNoteById(placed.getIdentifier()).getAllDoneTodos().get(0).getText());
    }
}

