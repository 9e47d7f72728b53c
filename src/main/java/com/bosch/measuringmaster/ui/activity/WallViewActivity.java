/*
 * Resolves the project, the optional plan and the wall from the intent extras, then keeps the
 * wall, its shown side and the WallBaseView in step through showSide and setTool, which map the
 * tool buttons to an ObjectType and a WallActionMode. Edits go through the wall's UndoManager,
 * whose notifications refresh the undo and redo buttons. The wall is saved on every pause and
 * before a PDF export, and the PDF result arrives as a sticky broadcast that is received only
 * between onResume and onPause. A picked picture is copied, cropped by CropActivity and reloaded
 * as the side's texture when that activity returns. A project note or to-do passed in is attached
 * to the first new note placed on the wall, and that note is returned as the result.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.WallActionMode;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.WallPdfExportService;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;
import com.bosch.measuringmaster.ui.popover.LockImageWallView;
import com.bosch.measuringmaster.ui.popover.MenuCeilingHeightView;
import com.bosch.measuringmaster.ui.popover.MenuDimensionView;
import com.bosch.measuringmaster.ui.popover.MenuPopover;
import com.bosch.measuringmaster.ui.view.WallBaseView;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The wall view: one side of a wall from the front. Doors, windows and outlets are placed, moved
 * and sized, the height dragged, slopes shaped, suspended spaces entered, notes placed and a
 * texture cropped from a picture; the other side, undo and the PDF export are in reach. The wall is
 * saved with its plan or, unattached, with the project when the screen is left.
 */
public class WallViewActivity extends AbstractBaseActivity implements WallBaseView.WallViewDelegate, AbstractBaseActivity.ImageImporter,
		MenuCeilingHeightView.AlertMessagesHandler, MenuCeilingHeightView.MenuCeilingHeightViewDelegate,
		MenuDimensionView.AlertMessageWarningHandler, UndoManager.UndoManagerDidCloseUndoGroupNotification {

	/**
	 * Intent extras: the project id is optional and falls back to the selected project; the note
	 * id names either a note already on the wall, which is selected, or a project note or to-do to
	 * be attached.
	 */
	public static final String KEY_WALL_ID = "com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID";
	public static final String KEY_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID";
	public static final String KEY_NOTE_ID = "com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID";
	/**
	 * The plan the wall belongs to; absent for a wall of the project.
	 */
	public static final String KEY_PLAN_ID = "com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PLAN_ID";

	/**
	 * Folder (in the projects folder) of the wall textures and the pictures they are cropped from.
	 */
	private static final String WALL_PICTURES = "wallPictures";
	/**
	 * Request code of CropActivity; the copied input picture is deleted whatever that activity
	 * returns.
	 */
	private static final int TEXTURE_CROP_REQUEST = 300;
	/**
	 * Only this result code reloads the side, so a cancelled crop keeps the old texture on screen.
	 */
	private static final int TEXTURE_CROPPED = 100;

	/**
	 * Tools that share one highlighted state in setTool; the side, ceiling and PDF buttons act at
	 * once in onClick and are never highlighted.
	 */
	private static final int[] TOOLS = {R.id.wall_tool_select, R.id.wall_tool_door, R.id.wall_tool_window, R.id.wall_tool_outlet,
			R.id.wall_tool_note, R.id.wall_tool_texture};

	/**
	 * Null when the extras are missing or the ids do not resolve, in which case the screen
	 * finishes in onCreate.
	 */
	private ProjectModel currentProject;
	/**
	 * Null for a wall of the project; this choice decides where save stores the wall and whether
	 * notes open for editing.
	 */
	private PlanModel plan;
	private WallModel wall;
	private WallBaseView wallView;
	private ViewGroup popupLayer;
	private MenuPopover popover;
	private TextView sideText;
	/**
	 * The project note or to-do waiting for a new note to be placed; cleared after the first one
	 * takes over its content.
	 */
	private NoteModel noteToBeAttached;
	/**
	 * Notes on the wall before attaching began, so a newly placed note is recognized by not being
	 * in this list.
	 */
	private final List<NoteModel> notesBeforeAttach = new ArrayList<>();
	/**
	 * Temporary copy of the picked picture, deleted when CropActivity returns.
	 */
	private File textureInput;

	/**
	 * Shows the wall's PDF that WallPdfExportService announces, or offers it by mail without a viewer.
	 */
	private final BroadcastReceiver pdfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The PDF is named from the project and wall names joined by an underscore, for
			// example "House_North".
			showPdf(intent.getStringExtra("PDF_FILE_PATH"), currentProject.getName() + "_" + wall.getName());
			// Removing the sticky broadcast keeps a later registration in onResume from showing
			// the same PDF again.
			removeStickyBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DeviceUtils.checkStoragePermission(this)) {
			restartActivity(this);
			return;
		}
		Bundle extras = getIntent().getExtras();
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
		// An extra that is present wins; otherwise the project selected in the app is used.
		String projectId = extras != null && extras.getString(KEY_PROJECT_ID) != null ? extras.getString(KEY_PROJECT_ID) : MeasuringMasterApp.getSelectedprojID();
		currentProject = projectManager.getProjectById(projectId);
		// Without extras no wall can be found, so the check below finishes the screen.
		if (currentProject != null && extras != null) {
			// Plans and walls are loaded only when the project has none yet, because the wall may
			// belong to either.
			if (!currentProject.hasPlans()) {
				projectManager.loadProjectPlans(currentProject, 20.0F);
			}
			if (!currentProject.hasWalls()) {
				projectManager.loadProjectWalls(currentProject, 20.0F);
			}
			plan = currentProject.getPlanById(extras.getString(KEY_PLAN_ID));
			// A plan id that resolves makes the lookup go through that plan's walls container; an
			// absent or unknown plan id falls back to the project's walls.
			wall = plan != null ? plan.wallsContainer.getWallWithIdentifier(extras.getString(KEY_WALL_ID)) : currentProject.getWallById(extras.getString(KEY_WALL_ID));
		}
		if (wall == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_wall_view);
		setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
		setActionBarMode(13);
		// An unnamed wall of a plan is titled with the plan's name followed by the change_view
		// text; any other wall shows its own name, even an empty one.
		setTitle(!wall.getName().isEmpty() || plan == null ? wall.getName() : plan.getName() + " - " + getString(R.string.change_view));

		popupLayer = (ViewGroup) findViewById(R.id.wall_popup_layer);
		sideText = (TextView) findViewById(R.id.wall_side_text);
		((LockImageWallView) findViewById(R.id.lock_image_wall_view)).setSelectedWall(wall);
		for (int tool : TOOLS) {
			findViewById(tool).setOnClickListener(this);
		}
		findViewById(R.id.wall_tool_side).setOnClickListener(this);
		findViewById(R.id.wall_tool_ceiling).setOnClickListener(this);
		findViewById(R.id.wall_tool_pdf).setOnClickListener(this);

		wallView = (WallBaseView) findViewById(R.id.wall_base_view);
		wallView.setAppSettings(appSettings);
		wallView.setDelegate(this);
		// wallView must be set up before this call, since showSide pushes the side into the view.
		showSide(wall.getWallSideModel());
		setTool(R.id.wall_tool_select);
		// Registered here and removed in onDestroy, so undo changes keep the menu buttons current.
		wall.getUndoManager().registerDidCloseUndoGroupNotification(this);

		// extras is non-null here, because wall can only be found when extras were given.
		String noteId = extras.getString(KEY_NOTE_ID);
		if (noteId != null) {
			if (wall.getNoteById(noteId) != null) {
				wallView.selectNote(wall.getNoteById(noteId));
			} else {
				// The id is looked up among the project's notes first, then among its to-dos.
				noteToBeAttached = currentProject.getNoteById(noteId) != null ? currentProject.getNoteById(noteId) : currentProject.getTodoById(noteId);
				if (noteToBeAttached != null) {
					// Taken before the note tool is selected, so only notes placed after this
					// point count as new.
					notesBeforeAttach.addAll(wall.getAllNotes());
					wallView.setNoteType(noteToBeAttached.getNoteType());
					setTool(R.id.wall_tool_note);
				}
			}
		}
		// Sets the undo and redo buttons for the state the wall arrives with.
		didChangeUndoStack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause so a PDF is shown only while the screen is in
		// front.
		registerReceiver(pdfReceiver, new IntentFilter("PROJECT_PDF_CREATED"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(pdfReceiver);
		// wall is null when onCreate ended before resolving it, and there is nothing to save then.
		if (wall != null) {
			save();
		}
	}

	@Override
	protected void onDestroy() {
		if (wall != null) {
			// Undoes the registration from onCreate so the undo manager does not keep calling a
			// destroyed screen.
			wall.getUndoManager().removeDidCloseUndoGroupNotification(this);
		}
		super.onDestroy();
	}

	/**
	 * Stores the wall with its plan, or the unattached wall in the project.
	 */
	private void save() {
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(this);
		// A wall of a plan is saved as part of the whole plan, which is marked modified first.
		if (plan != null) {
			plan.setModified(true);
			projectManager.savePlan(currentProject, plan);
		} else {
			projectManager.saveWall(currentProject, wall);
		}
	}

	private void showSide(WallSideModel side) {
		// The wall takes the side first and the slope is updated from it before the view reads the
		// side, then the scale is recomputed for the new dimensions.
		wall.setWallSideModel(side);
		side.getSlopeModel().updateWithWallSideModel(side);
		wallView.setWallSideModel(side);
		wallView.updateScreenScale(false);
		sideText.setText(side.getWallSide() == WallSideSelection.First ? R.string.wall_side_first : R.string.wall_side_second);
		// The texture file is per wall and per side; a missing file passes null, which clears the
		// texture of the previous side.
		File textureFile = new File(wallPicturesFolder(), getTextureFileName());
		Bitmap texture = textureFile.exists() ? BitmapFactory.decodeFile(textureFile.getPath()) : null;
		wallView.setTexture(texture);
		// An open popover belongs to the previous side, so it is closed.
		hidePopover();
	}

	private static File wallPicturesFolder() {
		File folder = new File(FileUtils.getDirectory("projects"), WALL_PICTURES);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.wall_tool_side) {
			// Toggles between the two sides, building a fresh WallSideModel for the other one each
			// time.
			WallSideSelection other = wall.getWallSideModel().getWallSide() == WallSideSelection.First ? WallSideSelection.Second : WallSideSelection.First;
			showSide(new WallSideModel(wall, other));
		} else if (id == R.id.wall_tool_ceiling) {
			showCeilingHeightPopover();
		} else if (id == R.id.wall_tool_pdf) {
			exportPdf();
		} else {
			setTool(id);
		}
	}

	private void setTool(int tool) {
		// The note, texture and select tools all clear the object type, so only the door, window
		// and outlet tools place objects.
		wallView.setObjectType(tool == R.id.wall_tool_door ? ObjectType.Door : tool == R.id.wall_tool_window ? ObjectType.Window
				: tool == R.id.wall_tool_outlet ? ObjectType.Energy : ObjectType.None);
		if (tool == R.id.wall_tool_door || tool == R.id.wall_tool_window || tool == R.id.wall_tool_outlet) {
			wallView.setActionMode(WallActionMode.Object);
		} else if (tool == R.id.wall_tool_note) {
			wallView.setActionMode(WallActionMode.Note);
		} else if (tool == R.id.wall_tool_texture) {
			wallView.setActionMode(WallActionMode.Texture);
		} else {
			wallView.setActionMode(WallActionMode.Select);
		}
		// Exactly the chosen tool is highlighted; an id outside TOOLS leaves none highlighted.
		for (int item : TOOLS) {
			findViewById(item).setSelected(item == tool);
		}
	}

	/**
	 * Shows the popover with the top and bottom suspended spaces of the side.
	 */
	private void showCeilingHeightPopover() {
		WallSideModel side = wall.getWallSideModel();
		// Both views edit the same side; the one flagged top handles the space below the ceiling,
		// the other the space above the floor.
		MenuCeilingHeightView top = new MenuCeilingHeightView(this, side, this);
		top.setTop(true);
		MenuCeilingHeightView bottom = new MenuCeilingHeightView(this, side, this);
		showPopover(new MenuPopover(popupLayer, R.string.suspended, top, bottom));
	}

	private void showPopover(MenuPopover newPopover) {
		// Only one popover is open at a time; a new one replaces the old.
		hidePopover();
		popover = newPopover;
		// Centred horizontally at the top of the popup layer.
		popover.showPopupAtPosition(popupLayer.getWidth() / 2, 0);
	}

	private void hidePopover() {
		if (popover != null) {
			popover.hidePopup();
			popupLayer.removeView(popover);
			popover = null;
		}
	}

	/**
	 * Writes the PDF of both sides of the wall (WallPdfExportService).
	 */
	private void exportPdf() {
		// The wall is stored before the export is requested, so the saved state includes the
		// latest edits.
		save();
		Intent intent = new Intent(this, WallPdfExportService.class);
		// A wall of the project has no plan and sends a null plan id.
		intent.putExtra("PlanId", plan != null ? plan.getIdentifier() : null);
		intent.putExtra("WallId", wall.getIdentifier());
		intent.putExtra("QuickSketchFlag", plan != null && plan.isQuickSketch());
		intent.putExtra("language", appSettings.getLocale().getLanguage());
		startService(intent);
	}

	@Override
	public void onActionBarItemClick(View currentView) {
		if (currentView.getId() == R.id.text_nav_back) {
			finish();
		} else {
			super.onActionBarItemClick(currentView);
		}
	}

	/**
	 * Undo, redo and delete of the selected object or note.
	 */
	@Override
	protected void actionBarClick(View view) {
		// After any action bar click, not only undo, redo or delete, the selection is cleared and
		// the view rescaled.
		super.actionBarClick(view);
		if (view.getId() == R.id.menu_undo) {
			wall.getUndoManager().undo();
		} else if (view.getId() == R.id.menu_redo) {
			wall.getUndoManager().redo();
		} else if (view.getId() == R.id.menu_delete) {
			ObjectModel object = wallView.getSelectedObject();
			NoteModel note = wallView.getSelectedNote();
			// When both an object and a note are selected, only the object is deleted.
			if (object != null) {
				wall.removeObject(object);
			} else if (note != null) {
				wall.removeNote(note);
			}
		}
		wallView.setSelectedObject(null);
		wallView.deselectNote();
		wallView.updateScreenScale(false);
	}

	@Override
	public void didChangeUndoStack() {
		// The buttons are checked for null because this also runs from onCreate, where the menu
		// may not exist yet.
		if (menuUndoButton != null) {
			menuUndoButton.setEnabled(wall.getUndoManager().canUndo());
		}
		if (menuRedoButton != null) {
			menuRedoButton.setEnabled(wall.getUndoManager().canRedo());
		}
		wallView.invalidate();
	}

	@Override
	public void onWallActionModeChanged(WallActionMode actionMode) {
		// Any mode other than Note maps back to the select tool, so for example leaving Object
		// mode highlights select.
		setTool(actionMode == WallActionMode.Note ? R.id.wall_tool_note : R.id.wall_tool_select);
	}

	/**
	 * A selected object shows the popover with its width and height.
	 */
	@Override
	public void onSelectedObjectChanged(ObjectModel object) {
		// Deselecting closes the dimension popover.
		if (object == null) {
			hidePopover();
			return;
		}
		MenuDimensionView dimensionView = new MenuDimensionView(this, wall.getWallSideModel());
		dimensionView.setSelectedObject(object);
		showPopover(new MenuPopover(popupLayer, R.string.dimensions, dimensionView));
	}

	/**
	 * A note placed while a note of the project waits to be attached takes over its content and
	 * becomes the screen's result.
	 */
	@Override
	public void onSelectedNoteChanged(NoteModel note) {
		// Only a note that was not on the wall when attaching began qualifies; selecting an
		// existing note does nothing here.
		if (note != null && noteToBeAttached != null && !notesBeforeAttach.contains(note)) {
			// The content moves through the wall's undo manager, then the wall is saved and the
			// screen's result names the new note and the wall.
			PlanActivity.moveNoteContent(this, currentProject, noteToBeAttached, note, wall.getUndoManager());
			noteToBeAttached = null;
			save();
			Intent result = getIntent();
			result.putExtra("EXTRA_KEY_NOTE_ID", note.getIdentifier());
			result.putExtra("EXTRA_KEY_ATTACHED_ID", wall.getIdentifier());
			setResult(RESULT_OK, result);
		}
	}

	/**
	 * Opens the selected note of an unattached wall for editing.
	 */
	@Override
	public void showNoteDialog(boolean showNoteDialog) {
		NoteModel note = wallView.getSelectedNote();
		// Only notes of a wall without a plan open for editing; the wall is saved first so the
		// editor reads its current state.
		if (showNoteDialog && note != null && plan == null) {
			save();
			boolean todo = note.getNoteType() == NoteType.Todos;
			Intent intent = new Intent(this, todo ? ToDoActivity.class : NoteActivity.class);
			intent.putExtra(todo ? ToDoActivity.KEY_TODO_ID : NoteActivity.KEY_NOTE_ID, note.getIdentifier());
			intent.putExtra(NoteActivity.KEY_ATTACHED_ID, wall.getIdentifier());
			startActivity(intent);
		}
	}

	@Override
	public void onPictureRequested(IWallHandler wallHandler) {
		requestImageFromGallery(this);
	}

	/**
	 * @return the name of the texture file of the side shown
	 */
	@Override
	public String getTextureFileName() {
		// For example, a wall with id "w1" showing its first side uses "texture_w1_First.jpeg".
		return "texture_" + wall.getIdentifier() + "_" + wall.getWallSideModel().getWallSide().name() + ".jpeg";
	}

	@Override
	public void importFileFromContentUri(Intent imageReturnedIntent) {
		try {
			// A picture that cannot be opened or copied shows a warning instead of starting the
			// crop.
			cropTexture(getContentResolver().openInputStream(imageReturnedIntent.getData()));
		} catch (IOException ex) {
			showWarning(R.string.import_picture_problem);
		}
	}

	@Override
	public void importFileFromPath(Uri path) {
		try {
			cropTexture(getContentResolver().openInputStream(path));
		} catch (IOException ex) {
			showWarning(R.string.import_picture_problem);
		}
	}

	/**
	 * Copies the picture into the wall pictures folder and lets the texture be cropped from it
	 * (CropActivity), which writes the side's texture file.
	 */
	private void cropTexture(InputStream input) throws IOException {
		// A random UUID gives each import its own file, so an earlier copy is never overwritten.
		textureInput = new File(wallPicturesFolder(), "input_" + UUID.randomUUID() + ".jpeg");
		// try-with-resources closes both streams, also when the copy fails and the IOException
		// goes to the caller.
		try (InputStream in = input; OutputStream out = new FileOutputStream(textureInput)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("texturePath", textureInput.getAbsolutePath());
		// The texture file name of the side shown is passed so CropActivity writes the texture the
		// view later loads.
		intent.putExtra("picture.jpeg", getTextureFileName());
		startActivityForResult(intent, TEXTURE_CROP_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TEXTURE_CROP_REQUEST) {
			// The copy is needed only for cropping, so it is removed whether or not the crop
			// succeeded.
			if (textureInput != null) {
				textureInput.delete();
			}
			if (resultCode == TEXTURE_CROPPED) {
				showSide(wall.getWallSideModel());
			}
		}
	}

	/**
	 * @return true when an object would reach above the usable height of a side of that height
	 */
	@Override
	public boolean checkForObjectDimensionWithInWall(WallSideModel wallSide, double height) {
		// With a height of 250 and a top suspended space of 30, the usable top is 220; an object
		// centred at y 200 with height 50 reaches 225 and triggers the warning.
		double usableTop = height - wallSide.getTopSuspendedSpace();
		for (ObjectModel object : wall.getAllObjects()) {
			if (object.getPosition().y + object.getHeight() / 2 > usableTop) {
				showWallHeightWarning();
				return true;
			}
		}
		return false;
	}

	@Override
	public void showWallHeightWarning() {
		showWarning(R.string.wall_object_does_not_fit);
	}

	@Override
	public void showHideAlertForSuspendedHeight() {
		showWarning(R.string.wall_suspended_too_high);
	}

	/**
	 * @return true (and a warning) when the object with the changed width or height would not fit
	 * between the floor, the suspended spaces and the ends of the side
	 */
	@Override
	public boolean checkForObjectsSizeWithRespectWall(WallSideModel wallSide, ObjectModel object, double changedValue, boolean isHeight,
													  boolean isNoteOvershoot, boolean isToBeCorrectedAfterChangingHeight) {
		CGPoint center = object.getPosition();
		// a door keeps its bottom on the floor, other objects keep their center
		double bottom = object.getObjectType() == ObjectType.Door ? center.y - object.getHeight() / 2 : center.y - changedValue / 2;
		// For a height change, the top may not pass the ceiling minus the top suspended space and
		// the bottom may not drop more than 1 below the bottom suspended space; for a width
		// change, an object centred at x 50 given width 120 reaches -10 and is too big.
		boolean tooBig = isHeight
				? bottom + changedValue > wallSide.getMeasureHeight() - wallSide.getTopSuspendedSpace()
				|| bottom < wallSide.getBottomSuspendedSpace() - 1
				: center.x - changedValue / 2 < 0 || center.x + changedValue / 2 > wallSide.getWallSideLength();
		if (tooBig) {
			showWallHeightWarning();
		}
		return tooBig;
	}

	/**
	 * @return whether an object of the size fits on the side at all
	 */
	@Override
	public boolean checkForObjectSizeWithValues(double width, double height) {
		WallSideModel side = wall.getWallSideModel();
		// With a side 400 long and 250 high, a top space of 30 and a bottom space of 20, an object
		// fits up to 400 wide and 200 high.
		return width <= side.getWallSideLength() && height <= side.getMeasureHeight() - side.getTopSuspendedSpace() - side.getBottomSuspendedSpace();
	}

	@Override
	public void updateActionBar(boolean withTabs) {
		wallView.updateScreenScale(false);
	}

	@Override
	public void updatePopupOnLandscapeMode(boolean withTabs) {
		wallView.invalidate();
	}

	private void showWarning(int message) {
		// The OK button has no listener and only closes the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}
}
