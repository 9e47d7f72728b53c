/*
 * Shows a searchable grid of every note in the current project: the project's own notes plus the
 * text notes attached to its plans, walls, pictures and thermo measurements. onResume, and
 * onActivityResult after a delete, rebuild the list through refreshNoteList, wrap it in a fresh
 * NotesListAdapter and reapply the remembered searchQuery as a filter. Deleting goes through the
 * nested MyDialogFragment, which reads the static currentNote set by onClick and calls back into
 * this fragment through its target request code. The pending delete dialog, the search query and
 * the "no results" label's visibility are carried across recreation in the saved Bundle.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.NoteActivity;
import com.bosch.measuringmaster.ui.adapter.NotesListAdapter;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.tealium.library.Tealium;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to display Notes list.
 * 
 * The Note List contains:
 * 
 * - <code>Note</code> (Notes attached to the Project)
 * - all text <code>note</code>s attached to a <code>Plan</code>, <code>Wall</code>, <code>Picture</code>
 *   or thermo measurement
 */
public class NotesListFragment extends BaseListFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	/* set request code */
	private final static int REFRESH_FRAGMENT = 1;
	/**
	 * A prepared list of exactly this size holds only the create-note placeholder, so
	 * refreshNoteList treats it as "no notes".
	 */
	private static final int EMPTY_PLAN_LIST = 1;

	/**
	 * Static so the static nested dialog can read it; onClick assigns it before the dialog is
	 * shown, and the dialog uses it instead of its own noteData.
	 */
	private static NoteModel currentNote;
	private ProjectModel currentProject;
	private GridView gridViewNote;
	private LinearLayout linearLayoutNoNotes;
	private RelativeLayout relativeLayoutwithNotes;

	private ProjectListAdapter projectAdapter;
	private NotesListAdapter noteAdapter;

	private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";
	private static final String SEARCH_TEXT_VISIBLE = "SEARCH_TEXT_VISIBLE";

	/**
	 * Set when the delete icon is tapped and cleared by the dialog's onDismiss; when restored as
	 * true, onCreateView keeps the soft keyboard hidden.
	 */
	private Boolean isShowingDialog = false;
	private Boolean searchTextVisible = false;
	/**
	 * Captured in onPause and before opening a note, set to null after a create or delete, and
	 * passed to the adapter filter on every list rebuild.
	 */
	private volatile String searchQuery;
	/**
	 * Kept as a field, so when currentProject is null refreshNoteList returns the previous list
	 * unchanged; the initial empty list has size 0, which is not EMPTY_PLAN_LIST, so the
	 * with-notes layout is chosen.
	 */
	private ArrayList<NoteModel> preparedNotesList = new ArrayList<NoteModel>();
	private TextView searchText;
	private SearchView search_view;
	private ExportSettings exportSettings;
	NoteModel note;

	/**
	 * Creates a new <code>NotesListFragment</code>
	 */
	public static NotesListFragment newInstance() {
		return new NotesListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_notes_list, container, false);

		// Without storage permission no view fields are assigned; onResume checks
		// linearLayoutNoNotes for null and skips the refresh in that case.
		if (DeviceUtils.checkStoragePermission(getActivity())) {
			// default selected project
			currentProject = getCurrentProject();

			linearLayoutNoNotes = (LinearLayout) view.findViewById(R.id.linearLayoutNoNotes);
			linearLayoutNoNotes.setOnClickListener(this);

			relativeLayoutwithNotes = (RelativeLayout) view.findViewById(R.id.relativeLayoutwithNotes);
			relativeLayoutwithNotes.setOnClickListener(this);

			gridViewNote = (GridView) view.findViewById(R.id.grid_view_note);

			gridViewNote.setOnItemClickListener(this);

			ImageView imageCreateIcon = (ImageView) view.findViewById(R.id.imageCreateIcon);
			imageCreateIcon.setOnClickListener(this);
			linearLayoutNoNotes = (LinearLayout) view.findViewById(R.id.linearLayoutNoNotes);
			linearLayoutNoNotes.setOnClickListener(this);

			RelativeLayout relativeLayoutNoNotes = (RelativeLayout) view.findViewById(R.id.relativeLayoutNoNotes);
			relativeLayoutNoNotes.setOnClickListener(this);

			TextView label_plan_name = (TextView) view.findViewById(R.id.label_plan_name);

			// Only tablets restore the saved query here; on phones searchQuery is instead kept in
			// the field across onPause and onResume.
			if (DeviceUtils.isTablet(getActivity())) {
				if (savedInstanceState != null) {
					searchQuery = savedInstanceState.getString("queryValue"); // Retrieve the value
				}
			} else {
				try {
					ViewConfiguration config = ViewConfiguration.get(getActivity());
					// Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection,
					// so the framework treats the device as having no hardware menu key; any
					// failure, such as a missing field, is only logged.
					Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
					if (menuKeyField != null) {
						menuKeyField.setAccessible(true);
						menuKeyField.setBoolean(config, false);
					}
				} catch (Exception ex) {
					Log.e("NotesListFragment ", "Exception ", ex);
				}
			}
			// onSaveInstanceState writes these keys only when they are true, so a missing key
			// reads back as false.
			if (savedInstanceState != null) {
				isShowingDialog = savedInstanceState.getBoolean(DELETE_POPUP_OPEN);
				if (isShowingDialog) {
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				searchTextVisible = savedInstanceState.getBoolean(SEARCH_TEXT_VISIBLE);
			}
			searchText = (TextView) view.findViewById(R.id.search_result_text_notes);
			if (searchTextVisible) {
				searchText.setVisibility(View.VISIBLE);
			} else {
				searchText.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	private void onDeleteNote(NoteModel note) {
		// The target fragment and REFRESH_FRAGMENT let the dialog call this fragment's
		// onActivityResult directly once the note is deleted.
		MyDialogFragment alert = new MyDialogFragment();
		alert.setNoteData(note);
		alert.setTargetFragment(this, REFRESH_FRAGMENT);
		alert.show(getFragmentManager(), "MyDialog");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (isShowingDialog) {
			outState.putBoolean(DELETE_POPUP_OPEN, isShowingDialog);
		}
		if (search_view != null) {
			outState.putString("queryValue", search_view.getQuery().toString()); // Save the query
		}

		if (searchText != null) {
			// searchTextVisible is only ever set to true here, never reset, so once saved as
			// visible the field stays true for this instance.
			if (searchText.getVisibility() == View.VISIBLE) {
				searchTextVisible = true;
				outState.putBoolean(SEARCH_TEXT_VISIBLE, searchTextVisible);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// All three create targets share one path; setQuery("", true) clears the search, and
		// searchQuery becomes null so the next rebuild applies no text.
		case R.id.imageCreateIcon:
		case R.id.linearLayoutNoNotes:
		case R.id.relativeLayoutNoNotes:
			newNote();
			if (search_view != null) {
				search_view.setQuery("", true);
				search_view.clearFocus();
				search_view.setFocusable(false);
				searchQuery = null;
			}

			break;
		case R.id.icon_delete_plan:
			isShowingDialog = true;
			// Icon to delete the note
			currentNote = (NoteModel) view.getTag();
			if (search_view != null) {
				search_view.setQuery("", true);
				search_view.clearFocus();
				search_view.setFocusable(false);
				searchQuery = null;
			}
			onDeleteNote((NoteModel) view.getTag());

			break;
		default:
			break;
		}
	}

	public static View planView;

	/**
	 * Dialog asking the user to confirm deleting the current note
	 */
	public static class MyDialogFragment extends DialogFragment {

		/**
		 * Set through setNoteData, but the dialog's message and delete action use the static
		 * currentNote instead.
		 */
		NoteModel noteData;

		void setNoteData(NoteModel noteData) {
			this.noteData = noteData;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Recreated after the process was ended, the static currentNote is null: the dialog closes unasked.
			if (currentNote == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The message is the localized question followed by the note name, e.g. a note named
			// "Kitchen" gives "<question> Kitchen?".
			builder.setMessage(
					getResources().getString(R.string.sure_you_want_to_delete) + " " + currentNote.getName() + "?");
			builder.setTitle(R.string.delete_note_dialog);
			builder.setCancelable(true);

			builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					// The project is looked up by the app's selected project id, not taken from
					// the fragment's currentProject.
					IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());

					// An attached identifier of "0" marks a note that belongs to the project
					// itself; it goes through deleteUnattachedNote and the project is then saved
					// explicitly, while attached notes go through deleteNote.
					if ((currentNote.getAttachedIdentifier() != null)
							&& (currentNote.getAttachedIdentifier().equals("0"))) {
						projectManager.deleteUnattachedNote(
								MeasuringMasterApp
										.getProjectManager(MeasuringMasterApp.getActivity())
										.getProjectById(MeasuringMasterApp.getSelectedprojID()),
								currentNote);
						projectManager.saveProject(MeasuringMasterApp
								.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(
										MeasuringMasterApp.getSelectedprojID()));
					} else {
						projectManager.deleteNote(MeasuringMasterApp
								.getProjectManager(MeasuringMasterApp.getActivity())
								.getProjectById(MeasuringMasterApp.getSelectedprojID()), currentNote);
					}
					// The value 130 is set on the activity and in the "delete" extra, but the
					// target's onActivityResult checks only the request code and RESULT_OK before
					// rebuilding the list.
					getActivity().setResult(130);
					Intent output = new Intent().putExtra("delete", 130);
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, output);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			return builder.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// Clears the flag so a later onSaveInstanceState no longer records an open delete
			// dialog.
			if (getTargetFragment() instanceof NotesListFragment) {
				((NotesListFragment) getTargetFragment()).isShowingDialog = false;
			}
		}

	}

	@Override
	public void onPause() {
		// Steps run only with storage permission, matching the checks in onCreateView and
		// onResume.
		if (DeviceUtils.checkStoragePermission(getActivity())) {
			saveTextTitle();
			if (search_view != null) {
				// Remembered so onResume can reapply the same filter when the user returns.
				searchQuery = search_view.getQuery().toString();
			}
		}
		super.onPause();
	}

	private void saveTextTitle() {
		// Only on phones is the export title set to the localized "note" string and stored.
		if ((!DeviceUtils.isTablet(getActivity())) && (getExportSettings() != null)) {
			getExportSettings().setTitleName(getResources().getString(R.string.note));
			getExportSettings().store();
		}

	}

	private ExportSettings getExportSettings() {
		// Loaded lazily from the settings manager; stays null while the fragment has no activity.
		if ((exportSettings == null) && (getActivity() != null)) {
			exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
		}
		return exportSettings;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DeviceUtils.checkStoragePermission(getActivity()) && linearLayoutNoNotes != null) {

			// A new adapter is built on each resume so notes edited or added elsewhere appear,
			// then the remembered query filters it.
			List<NoteModel> noteList = refreshNoteList(linearLayoutNoNotes, relativeLayoutwithNotes);

			if (gridViewNote != null) {
				noteAdapter = new NotesListAdapter(getActivity(), noteList);
				noteAdapter.setOnClickListener(this);
				gridViewNote.setAdapter(noteAdapter);
				noteAdapter.getFilter().filter(searchQuery);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {

		// A null parent gives id 0, which matches no case, so the click is ignored.
		int id = (parent != null ? parent.getId() : 0);

		switch (id) {
		case R.id.grid_view_projects: {
			ProjectModel project = projectAdapter.getItem(position);
			setCurrentProject(project);
			break;
		}

		case R.id.grid_view_note: {
			NoteModel note = noteAdapter.getItem(position);
			// A null item is the create-note placeholder that refreshNoteList puts first.
			if (note == null) {
				newNote();
				if (search_view != null) {
					search_view.setQuery("", true);
					search_view.clearFocus();
					search_view.setFocusable(false);
					searchQuery = null;
				}
			} else {
				if (search_view != null) {
					searchQuery = search_view.getQuery().toString();
				}
				Intent intent = new Intent(getActivity(), NoteActivity.class);
				// The fragment's own arguments are forwarded, then note id, attached id and a
				// created flag of false tell NoteActivity to open an existing note.
				intent.putExtras(getArguments());
				// Send note to Activity
				intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", note.getIdentifier());
				intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_ATTACHED_ID", note.getAttachedIdentifier());
				intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_CREATED", false);
				startActivity(intent);
			}
			break;
		}
		}
	}

	/**
	 * Method <code>setCurrentProject</code> to set the current project
	 * 
	 * @param project the project to select
	 */
	private void setCurrentProject(ProjectModel project) {
		projectAdapter.setSelectedItem(project);
		this.currentProject = project;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves the list untouched.
		if ((requestCode == REFRESH_FRAGMENT) && (resultCode == Activity.RESULT_OK)) {
			List<NoteModel> noteList = refreshNoteList(linearLayoutNoNotes, relativeLayoutwithNotes);

			if (gridViewNote != null) {
				noteAdapter = new NotesListAdapter(getActivity(), noteList);
				noteAdapter.setOnClickListener(this);
				gridViewNote.setAdapter(noteAdapter);
				noteAdapter.getFilter().filter(searchQuery);
			}
		}
	}

	/**
	 * Method <code>refreshNoteList</code> to refresh Note List.
	 * 
	 * Set Empty Note TextViews according to status.
	 * 
	 * @param layoutNoNotes
	 *            layout shown when there are no notes
	 * @param layoutWithNotes
	 *            layout shown when there are notes
	 */
	private List<NoteModel> refreshNoteList(final LinearLayout layoutNoNotes,final RelativeLayout layoutWithNotes) {

		// Collects project notes first, then text notes from plans, walls, pictures and thermo
		// measurements, in that order, before sorting.
		List<NoteModel> noteList = new ArrayList<NoteModel>();

		if (currentProject != null) {
			if (!currentProject.hasNote()) {
				// Each part of the project is loaded only when the model reports it missing, so
				// repeated refreshes reuse what is already in memory.
				MeasuringMasterApp.getProjectManager(getActivity()).loadProjectNote(currentProject, 20f);
			}

			for (int count = 0; count < currentProject.getNote().size(); count++) {
				// Null entries in the project's note list are skipped; attached notes are filtered
				// instead by NoteType.Text, so other note types never appear.
				if (currentProject.getNote().get(count) != null) {
					Log.e("noteList", "noteList" + noteList.size());
					noteList.add(currentProject.getNote().get(count));
				}
			}

			if (!currentProject.hasPlans()) {
				MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPlans(currentProject, 20f);
			}

			if (!currentProject.hasWalls()) {
				MeasuringMasterApp.getProjectManager(getActivity()).loadProjectWalls(currentProject, 20f);
			}

			if (!currentProject.hasPictureList()) {
				MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPicture(currentProject, 20f);
			}
			if (!currentProject.hasThermoMeasuring()) {
				MeasuringMasterApp.getProjectManager(getActivity()).loadProjectThermo(currentProject, 20f);
			}
			// Add Plan -- Notes
			for (int i = 0; i < currentProject.getPlans().size(); i++) {
				PlanModel plan = currentProject.getPlans().get(i);
				List<NoteModel> planNotes = plan.getAllNotes();
				for (NoteModel measuringMasterNote : planNotes) {
					if (measuringMasterNote.getNoteType().equals(NoteType.Text)) {
						noteList.add(measuringMasterNote);
					}
				}
			}
			// for wall notes
			for (int i = 0; i < currentProject.getWalls().size(); i++) {
				WallModel wall = currentProject.getWalls().get(i);
				List<NoteModel> wallNotes = wall.getAllNotes();
				for (NoteModel measuringMasterNote : wallNotes) {
					if (measuringMasterNote.getNoteType().equals(NoteType.Text)) {
						noteList.add(measuringMasterNote);
					}
				}
			}

			// for Picture notes
			for (int i = 0; i < currentProject.getPictures().size(); i++) {
				PictureModel picture = currentProject.getPictures().get(i);
				List<NoteModel> pictureNotes = picture.getAllNotes();
				for (NoteModel measuringMasterNote : pictureNotes) {
					if (measuringMasterNote.getNoteType().equals(NoteType.Text)) {
						noteList.add(measuringMasterNote);
					}
				}
			}

			// for thermo notes
			for (int i = 0; i < currentProject.getThermoList().size(); i++) {
				ThermoModel thermo = currentProject.getThermoList().get(i);
				List<NoteModel> thermoNotes = thermo.getAllNotes();
				for (NoteModel measuringMasterNote : thermoNotes) {
					if (measuringMasterNote.getNoteType().equals(NoteType.Text)) {
						noteList.add(measuringMasterNote);
					}
				}
			}

			// Copied so the returned list is separate from noteList; the analytics SIZE is counted
			// before the placeholder is added.
			preparedNotesList = new ArrayList<NoteModel>();
			preparedNotesList.addAll(noteList);
			Map<String, Object> map = new HashMap<String, Object>(1);
			map.put("SIZE", preparedNotesList.size());
			Tealium.getInstance("main").trackView("NOTE_LIST_VIEW", map);

			// Sorting happens before the placeholder is inserted, so the null entry always stays
			// at position 0.
			Collections.sort(preparedNotesList, NoteModel.getComparator(3));
			// Placeholder entry for the create-note item
			preparedNotesList.add(0, null);

		}

		// Example: two project notes and one plan text note make SIZE 3 and a list [null, a, b, c]
		// of size 4, so the with-notes layout is shown; a project with no notes yields [null],
		// size 1, and shows the empty layout.
		if (preparedNotesList.size() == EMPTY_PLAN_LIST) {
			layoutNoNotes.setVisibility(View.VISIBLE);
			layoutWithNotes.setVisibility(View.GONE);

		} else {
			layoutNoNotes.setVisibility(View.GONE);
			layoutWithNotes.setVisibility(View.VISIBLE);

			// Get the search view and set up the query listener
			search_view = (SearchView) getActivity().findViewById(R.id.search_view);
			search_view.setOnQueryTextListener(this);
			search_view.clearFocus();
			search_view.setFocusable(false);
			// Looks up the framework's search plate by resource name; its background is changed
			// only if the id resolves to a view.
			int textViewId = search_view.getContext().getResources()
					.getIdentifier("android:id/search_plate", null, null);
			View searchPlate = search_view.findViewById(textViewId);
			if (searchPlate != null) {
				searchPlate.setBackgroundColor(Color.WHITE);
			}

		}
		return preparedNotesList;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Returning false leaves submit handling to SearchView; filtering happens on every text
		// change instead.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Both branches filter with the new text and show the "no results" label when the filter
		// leaves zero items, hiding it otherwise.
		if (newText.isEmpty() || newText.equals(null)) {

			this.noteAdapter.getFilter().filter(newText, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					if (count == 0) {
						searchText.setVisibility(View.VISIBLE);
					} else {
						searchText.setVisibility(View.INVISIBLE);
					}
				}
			});

		} else {
			this.noteAdapter.getFilter().filter(newText, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					if (count == 0) {
						searchText.setVisibility(View.VISIBLE);
					} else {
						searchText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		// Returning false lets SearchView run its default behaviour after the filter is started.
		return false;
	}

}
