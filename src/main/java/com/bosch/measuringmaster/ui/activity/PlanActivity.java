/*
 * onCreate loads the selected project's plans if needed, finds the plan named in the intent and
 * wires the tool buttons to setTool, which turns a button id into the PlanDrawView's action, draw,
 * measure or note mode and highlights that button. The view reports drags, scrolls and selection
 * changes back through the DrawPlanViewDelegate callbacks, which refresh the info text and the
 * wall view button. The plan's UndoManager calls didChangeUndoStack to enable undo and redo; the
 * registration made in onCreate is removed in onDestroy. Undo, redo, delete and scrolling set the
 * plan's modified flag, and onPause saves only when it is set.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallAngleModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.view.DrawPlanViewDelegate;
import com.bosch.measuringmaster.ui.view.PlanDrawView;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The plan editor: draws walls, rooms, polygons and stairs, measures lines and angles, opens walls
 * in the wall view, places breakthroughs (quick sketches) and notes, selects, moves, deletes and
 * undoes. The plan is saved with its project when the screen is left.
 * <p>
 * Opened with a plan id; with the id of a note of the project (not attached yet) the next note
 * placed on the plan takes over its content, and the screen's result names the new note.
 */
public class PlanActivity extends AbstractBaseActivity implements DrawPlanViewDelegate, UndoManager.UndoManagerDidCloseUndoGroupNotification {

	/**
	 * Required: without a matching plan in the selected project the screen finishes at once.
	 */
	public static final String KEY_PLAN_ID = "com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID";
	/**
	 * True when the plan was just created; with no walls yet the screen then starts in the wall
	 * tool.
	 */
	public static final String KEY_PLAN_CREATED = "com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED";
	/**
	 * A note of this plan to select, or a project note or to-do to attach to the next note placed.
	 */
	public static final String KEY_NOTE_ID = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID";

	/**
	 * Set by the plan view when a text box note was placed or tapped: the note is then opened for
	 * editing.
	 */
	public static boolean showNoteDialog;

	/**
	 * Buttons that share onClick and the selected highlight; the wall view button is handled apart
	 * and is not among them.
	 */
	private static final int[] TOOLS = {R.id.plan_tool_select, R.id.plan_tool_wall, R.id.plan_tool_rectangle, R.id.plan_tool_polygon,
			R.id.plan_tool_stairs, R.id.plan_tool_measure, R.id.plan_tool_angle, R.id.plan_tool_breakthrough, R.id.plan_tool_note,
			R.id.plan_tool_todo};

	private ProjectModel currentProject;
	private PlanModel plan;
	private PlanDrawView planDrawView;
	private TextView infoText;
	private View wallViewButton;
	/**
	 * Cleared once attached, so only the first new note takes over its content.
	 */
	private NoteModel noteToBeAttached;
	/**
	 * Notes the plan had when the attach began; a selected note not in here is the newly placed
	 * one.
	 */
	private final List<NoteModel> notesBeforeAttach = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without storage permission the screen is handed to restartActivity and returns before
		// plan is set, which onPause and onDestroy allow for.
		if (!DeviceUtils.checkStoragePermission(this)) {
			restartActivity(this);
			return;
		}
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
		currentProject = projectManager.getProjectById(MeasuringMasterApp.getSelectedprojID());
		// Plans are loaded only for a project that has none in memory yet.
		if (currentProject != null && !currentProject.hasPlans()) {
			projectManager.loadProjectPlans(currentProject, 20.0F);
		}
		Bundle extras = getIntent().getExtras();
		// Null when the project, the extras or a plan with that id is missing; the screen then
		// finishes before any view is set up.
		plan = currentProject != null && extras != null ? currentProject.getPlanById(extras.getString(KEY_PLAN_ID)) : null;
		if (plan == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_plan);
		setupActionBar(true, ConstantsUtils.PLAN_HEADER);
		setActionBarMode(13);
		setTitle(plan.getName());

		infoText = (TextView) findViewById(R.id.plan_info_text);
		wallViewButton = findViewById(R.id.plan_tool_wall_view);
		wallViewButton.setOnClickListener(this);
		// Stays disabled until onSelectedWallChanged sees a selected wall.
		wallViewButton.setEnabled(false);
		for (int tool : TOOLS) {
			findViewById(tool).setOnClickListener(this);
		}
		// Breakthroughs can only be placed on quick sketches.
		findViewById(R.id.plan_tool_breakthrough).setVisibility(plan.isQuickSketch() ? View.VISIBLE : View.GONE);

		planDrawView = (PlanDrawView) findViewById(R.id.plan_draw_view);
		planDrawView.addDrawPlanViewDelegate(this);
		planDrawView.setPlan(plan);
		// Restores the plan's saved zoom and content offset; the offset is passed negated.
		planDrawView.setTranslation(plan.getZoomScale(), -plan.getContentOffset().x, -plan.getContentOffset().y);
		plan.getUndoManager().registerDidCloseUndoGroupNotification(this);

		// extras is non-null here, since plan could only be found with extras present.
		boolean created = extras.getBoolean(KEY_PLAN_CREATED, false);
		// Example: a new plan without walls opens in the wall tool; an existing plan, or a new one
		// that already has walls, opens in select.
		setTool(created && !plan.hasWalls() ? R.id.plan_tool_wall : R.id.plan_tool_select);

		String noteId = extras.getString(KEY_NOTE_ID);
		if (noteId != null) {
			// A note already on this plan is only selected; nothing is moved.
			NoteModel planNote = plan.getNoteById(noteId);
			if (planNote != null) {
				planDrawView.selectNote(planNote);
			} else {
				// Notes are searched before to-dos.
				noteToBeAttached = currentProject.getNoteById(noteId) != null ? currentProject.getNoteById(noteId) : currentProject.getTodoById(noteId);
				if (noteToBeAttached != null) {
					// Taken before the note tool is set, so any note placed afterwards is missing
					// from the snapshot.
					notesBeforeAttach.addAll(plan.getAllNotes());
					setTool(noteToBeAttached.getNoteType() == NoteType.Todos ? R.id.plan_tool_todo : R.id.plan_tool_note);
				}
			}
		}
		// Sets the undo and redo buttons for the stack as it is on opening.
		didChangeUndoStack();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// plan is null when onCreate returned early; an unmodified plan is not written.
		if (plan != null && plan.isModified()) {
			MeasuringMasterApp.getProjectManager(this).savePlan(currentProject, plan);
		}
	}

	@Override
	protected void onDestroy() {
		if (plan != null) {
			// Ends the undo notifications registered in onCreate so the manager no longer calls
			// this screen.
			plan.getUndoManager().removeDidCloseUndoGroupNotification(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the wall view button and the TOOLS buttons have this listener, so every other id is
		// a tool.
		if (view.getId() == R.id.plan_tool_wall_view) {
			openWallView(planDrawView.getSelectedWall());
		} else {
			setTool(view.getId());
		}
	}

	/**
	 * Switches the plan view to the tool of the button.
	 */
	private void setTool(int tool) {
		// Each tool change drops the stored last polygon point, so an unfinished polygon is not
		// continued.
		planDrawView.setPolygonLastPoint(null);
		// The four drawing tools share the Draw action mode and differ only in the wall draw mode
		// set below.
		boolean draw = tool == R.id.plan_tool_wall || tool == R.id.plan_tool_rectangle || tool == R.id.plan_tool_polygon || tool == R.id.plan_tool_stairs;
		// no draw mode outside drawing: a line or rectangle draw mode lets taps select walls
		planDrawView.setWallDrawMode(tool == R.id.plan_tool_wall ? WallDrawMode.Line : tool == R.id.plan_tool_rectangle ? WallDrawMode.Rect
				: tool == R.id.plan_tool_polygon ? WallDrawMode.Polygon : tool == R.id.plan_tool_stairs ? WallDrawMode.Stairs : null);
		if (draw) {
			planDrawView.setActionMode(PlanActionMode.Draw);
		} else if (tool == R.id.plan_tool_measure || tool == R.id.plan_tool_angle) {
			planDrawView.setMeasureMode(tool == R.id.plan_tool_measure ? MeasureMode.Point2Point : MeasureMode.Angle);
			planDrawView.setActionMode(PlanActionMode.Measure);
		} else if (tool == R.id.plan_tool_note || tool == R.id.plan_tool_todo) {
			planDrawView.setNoteType(tool == R.id.plan_tool_note ? NoteType.Text : NoteType.Todos);
			planDrawView.setActionMode(PlanActionMode.Note);
		} else if (tool == R.id.plan_tool_breakthrough) {
			planDrawView.setActionMode(PlanActionMode.BreakThrough);
		} else {
			planDrawView.setActionMode(PlanActionMode.Select);
		}
		// Exactly the button of the tool is shown selected; an id outside TOOLS leaves none
		// selected.
		for (int item : TOOLS) {
			findViewById(item).setSelected(item == tool);
		}
	}

	/**
	 * Saves the plan and shows the wall in the wall view.
	 */
	private void openWallView(WallModel wall) {
		// Called with the selected wall, which is null when none is selected.
		if (wall == null) {
			return;
		}
		// Saved unconditionally here, unlike onPause, before the wall view is opened.
		MeasuringMasterApp.getProjectManager(this).savePlan(currentProject, plan);
		Intent intent = new Intent(this, WallViewActivity.class);
		intent.putExtra(WallViewActivity.KEY_WALL_ID, wall.getIdentifier());
		intent.putExtra(WallViewActivity.KEY_PROJECT_ID, currentProject.getIdentifier());
		intent.putExtra(WallViewActivity.KEY_PLAN_ID, plan.getIdentifier());
		startActivity(intent);
	}

	@Override
	public void onActionBarItemClick(View currentView) {
		if (currentView.getId() == R.id.text_nav_back) {
			// Finishing leads to onPause, which saves a modified plan.
			finish();
		} else {
			super.onActionBarItemClick(currentView);
		}
	}

	/**
	 * Undo, redo and delete of the selected wall, stair, measure line, breakthrough or note.
	 */
	@Override
	protected void actionBarClick(View view) {
		super.actionBarClick(view);
		if (view.getId() == R.id.menu_undo) {
			// Selections are dropped before undo or redo so nothing stays selected across the
			// change.
			clearSelection();
			plan.getUndoManager().undo();
		} else if (view.getId() == R.id.menu_redo) {
			clearSelection();
			plan.getUndoManager().redo();
		} else if (view.getId() == R.id.menu_delete) {
			deleteSelection();
		}
		// Any action bar click reaching here marks the plan modified and redraws it, also for
		// buttons other than undo, redo and delete.
		plan.setModified(true);
		planDrawView.invalidate();
	}

	private void clearSelection() {
		planDrawView.deselectWall();
		planDrawView.deselectNote();
		planDrawView.deselectPlanObject();
		planDrawView.deselectMeasureLine();
		planDrawView.deselectBreakthrough();
		planDrawView.deselectWallAngle();
	}

	private void deleteSelection() {
		// All selections are read before clearSelection drops them.
		WallModel wall = planDrawView.getSelectedWall();
		NoteModel note = planDrawView.getSelectedNote();
		PlanObjectModel stair = planDrawView.getSelectedPlanObject();
		MeasureLineModel line = planDrawView.getSelectedMeasureLine();
		ObjectModel breakthrough = planDrawView.getSelectedBreakThrough();
		clearSelection();
		// Only one object is removed, in this order: breakthrough, wall, note, stair, measure
		// line. Example: with a wall and a breakthrough on it both selected, only the breakthrough
		// goes. A selected wall angle is never deleted.
		if (breakthrough != null) {
			// The breakthrough is removed from the wall it belongs to, found by its wall
			// identifier.
			plan.wallsContainer.getWallWithIdentifier(breakthrough.getWallIdentifier()).removeObject(breakthrough);
		} else if (wall != null) {
			plan.wallsContainer.removeWall(wall);
		} else if (note != null) {
			plan.removeNote(note);
		} else if (stair != null) {
			plan.removePlanObject(stair);
		} else if (line != null) {
			plan.removeMeasureLine(line);
		}
	}

	@Override
	public void didChangeUndoStack() {
		// The menu buttons may not exist yet, so each is checked for null.
		if (menuUndoButton != null) {
			menuUndoButton.setEnabled(plan.getUndoManager().canUndo());
		}
		if (menuRedoButton != null) {
			menuRedoButton.setEnabled(plan.getUndoManager().canRedo());
		}
		planDrawView.invalidate();
	}

	@Override
	public void doScrolling(float scale) {
	}

	@Override
	public void endScrolling(float scale) {
		// A pan or zoom marks the plan modified so onPause saves it.
		plan.setModified(true);
	}

	@Override
	public void onDragStarted() {
	}

	@Override
	public void onDragging() {
		// Keeps the length or angle text current while something is dragged.
		showSelectionInfo();
	}

	@Override
	public void onDragEnded() {
		showSelectionInfo();
	}

	@Override
	public void onUserTouchEnable(boolean enable) {
	}

	@Override
	public void setActionMode(PlanActionMode actionMode) {
		// Whatever mode the view asks for, only Note picks the note tool; every other mode falls
		// back to select.
		setTool(actionMode == PlanActionMode.Note ? R.id.plan_tool_note : R.id.plan_tool_select);
	}

	@Override
	public void onSelectedWallChanged(WallModel newWall, WallModel oldWall) {
		// Quick sketches never enable the wall view, even with a wall selected.
		wallViewButton.setEnabled(newWall != null && !plan.isQuickSketch());
		showSelectionInfo();
	}

	/**
	 * A note placed while a note of the project waits to be attached takes over its content; a text
	 * box note is opened for editing.
	 */
	@Override
	public void onSelectedNoteChanged(NoteModel newNote, NoteModel oldNote) {
		// Attaching wins over the dialog flag: a new note placed during an attach is not opened
		// for editing.
		if (newNote != null && noteToBeAttached != null && !notesBeforeAttach.contains(newNote)) {
			attachNote(newNote);
		} else if (newNote != null && showNoteDialog) {
			// Reset before opening so one placement or tap opens the note once.
			showNoteDialog = false;
			openNote(newNote);
		}
		showSelectionInfo();
	}

	/**
	 * The note waiting to be attached moves into the new note of the plan, which becomes the
	 * screen's result.
	 */
	private void attachNote(NoteModel newNote) {
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
		// Moved in one undo group on the plan's own undo manager.
		moveNoteContent(this, currentProject, noteToBeAttached, newNote, plan.getUndoManager());
		noteToBeAttached = null;
		// Saved at once instead of waiting for onPause.
		projectManager.savePlan(currentProject, plan);
		// The screen stays open; the result is delivered whenever it finishes.
		Intent result = getIntent();
		// These extra names are the ones NoteAttachActivity reads back.
		result.putExtra("EXTRA_KEY_NOTE_ID", newNote.getIdentifier());
		result.putExtra("EXTRA_KEY_ATTACHED_ID", plan.getIdentifier());
		setResult(RESULT_OK, result);
	}

	/**
	 * Moves the elements (their pictures and recordings into the new note's folders) or to-dos and
	 * the name of a note of the project into a note placed on a plan or wall (one undo step) and
	 * removes the project's note.
	 */
	static void moveNoteContent(AbstractBaseActivity activity, ProjectModel project, NoteModel from, NoteModel to, UndoManager undoManager) {
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(activity);
		undoManager.beginUndoGrouping();
		if (from.getNoteType() == NoteType.Todos) {
			for (NoteTodoModel todo : from.getTodos()) {
				// To-dos are appended to any the new note already has.
				to.addTodo(todo);
			}
			to.setName(from.getName());
			// To-do lists and text notes are removed through different project manager calls.
			projectManager.deleteTodo(project, from);
		} else {
			// Text notes instead replace the new note's elements.
			to.resetNoteElements();
			for (NoteElementModel element : from.getNoteElements()) {
				if (element.hasImage()) {
					// The image is set again from its current file path, with the new note's
					// images folder.
					element.setImage(activity, to.getImagesFolder(), element.getImageFile().getPath());
				}
				if (element.getAudioFilePath() != null) {
					// The audio file keeps its file name and moves into the new note's audio
					// folder.
					File audio = new File(to.getAudioFolder(), new File(element.getAudioFilePath()).getName());
					// If the rename fails, the element keeps its old audio path.
					if (new File(element.getAudioFilePath()).renameTo(audio)) {
						element.setAudioFile(audio);
					}
				}
				to.addNoteElement(element);
			}
			to.setName(from.getName());
			projectManager.deleteUnattachedNote(project, from);
		}
		undoManager.endUndoGrouping();
	}

	/**
	 * Opens the note or to-do list of the plan for editing.
	 */
	private void openNote(NoteModel note) {
		// The plan is saved before the editor opens.
		MeasuringMasterApp.getProjectManager(this).savePlan(currentProject, plan);
		boolean todo = note.getNoteType() == NoteType.Todos;
		Intent intent = new Intent(this, todo ? ToDoActivity.class : NoteActivity.class);
		intent.putExtra(todo ? ToDoActivity.KEY_TODO_ID : NoteActivity.KEY_NOTE_ID, note.getIdentifier());
		intent.putExtra(NoteActivity.KEY_ATTACHED_ID, plan.getIdentifier());
		startActivity(intent);
	}

	@Override
	public void onSelectedPlanObjectChanged(PlanObjectModel newPlanObject, PlanObjectModel oldPlanObject) {
		showSelectionInfo();
	}

	@Override
	public void onSelectedMeasureLineChanged(MeasureLineModel measureLine) {
		showSelectionInfo();
	}

	@Override
	public void onSelectedObjectChanged(ObjectModel object) {
		showSelectionInfo();
	}

	@Override
	public void onSelectedWallAngleChanged(WallAngleModel wallAngle) {
		showSelectionInfo();
	}

	/**
	 * Shows the length of the selected wall or measure line, or the selected angle.
	 */
	private void showSelectionInfo() {
		WallAngleModel angle = planDrawView.getSelectedWallAngle();
		String text = "";
		// A selected wall wins over a measure line, and both over an angle; with nothing selected
		// the text is cleared.
		if (planDrawView.getSelectedWall() != null) {
			// The wall length comes from getMeasureLength1, formatted in the app's unit.
			text = getString(R.string.plan_length_value, appSettings.getFormattedUnitValue(planDrawView.getSelectedWall().getMeasureLength1(), true, true));
		} else if (planDrawView.getSelectedMeasureLine() != null) {
			text = getString(R.string.plan_length_value, appSettings.getFormattedUnitValue(planDrawView.getSelectedMeasureLine().getLength(), true, true));
		} else if (angle.getWall() != null) {
			// One decimal in the app locale: an angle of 90.04 shows as 90.0°, or 90,0° where the
			// locale uses a decimal comma.
			text = getString(R.string.plan_angle_value, String.format(appSettings.getLocale(), "%.1f°", angle.getAngle()));
		}
		infoText.setText(text);
	}
}
