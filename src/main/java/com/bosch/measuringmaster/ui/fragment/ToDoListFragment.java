package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bosch.measuringmaster.ui.activity.ToDoActivity;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.ui.adapter.ToDoListAdapter;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key that onSaveInstanceState uses to record that the delete dialog was open;
     * onCreateView reads it back.
     */
    private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";
    /**
     * Request code given with setTargetFragment; the dialog passes it back through
     * getTargetRequestCode, so onActivityResult knows to refresh.
     */
    private static final int REFRESH_FRAGMENT = 1;
    /**
     * When a project is set, refreshTodoList always puts a null tile first, so size 1 means no
     * real to-dos. With no project the list stays at size 0, and the with-to-do layout is shown
     * instead.
     */
    private static final int EMPTY_TODO_LIST = 1;
    private ProjectListAdapter projectAdapter;
    private ToDoListAdapter todoAdapter;

    private ProjectModel currentProject;

    /**
     * Set true on a delete-icon click, cleared by the dialog's onDismiss, and carried across
     * recreation through DELETE_POPUP_OPEN.
     */
    private Boolean isShowingDialog = false;
    /**
     * Static so the static nested MyDialogFragment can read it. Its message and its delete both
     * use this note. It outlives fragment instances but not the process.
     */
    private static NoteModel currentTodo;
    TextView label_todo_name;
    private GridView gridViewTodo;
    private LinearLayout linearLayoutNoTodo;
    private RelativeLayout relativeLayoutWithTodo;
    private ExportSettings exportSettings;

    public static View planView;
    NoteModel todo;

    public static ToDoListFragment newInstance() {
        ToDoListFragment fragment = new ToDoListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_to_do_list, container, false);
        // Views and the project are bound only with storage permission; otherwise these fields
        // stay null, and onResume and onPause skip their work.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            // Read once here; refreshTodoList builds the list from this field.
            currentProject = getCurrentProject();
            linearLayoutNoTodo = (LinearLayout) view.findViewById(R.id.linearLayoutNoToDo);
            linearLayoutNoTodo.setOnClickListener(this);
            relativeLayoutWithTodo = (RelativeLayout) view.findViewById(R.id.relativeLayoutwithToDo);
            relativeLayoutWithTodo.setOnClickListener(this);

            ImageView imageCreateToDO = (ImageView) view.findViewById(R.id.imageCreateIcon);
            gridViewTodo = (GridView) view.findViewById(R.id.grid_view_todo);
            gridViewTodo.setOnItemClickListener(this);
            imageCreateToDO.setOnClickListener(this);
            RelativeLayout relativeLayoutNoToDo = (RelativeLayout) view.findViewById(R.id.relativeLayoutNoToDo);
            relativeLayoutNoToDo.setOnClickListener(this);

            // If the delete dialog was open before recreation, the soft keyboard is kept hidden
            // while it comes back.
            if (savedInstanceState != null) {
                isShowingDialog = savedInstanceState.getBoolean(DELETE_POPUP_OPEN);
                if (isShowingDialog) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }

        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only true is written. When the key is missing, getBoolean returns false on restore,
        // which gives the same result.
        if (isShowingDialog) {
            outState.putBoolean(DELETE_POPUP_OPEN, isShowingDialog);
        }
    }

    @Override
    public void onClick(View v) {
        // The create icon and both empty-state views all lead to newtoDo. The delete icon's tag
        // holds the NoteModel to remove; the adapter gets this class as its click listener in
        // onResume.
        switch (v.getId()) {

            case R.id.imageCreateIcon:
            case R.id.linearLayoutNoToDo:
            case R.id.relativeLayoutNoToDo:
                newtoDo();
                break;
            case R.id.icon_delete_todo:
                isShowingDialog = true;
                // Must be stored before the dialog is shown, since the dialog reads currentTodo
                // rather than the note passed to setTodoData.
                currentTodo = (NoteModel) v.getTag();
                onDeleteTodo((NoteModel) v.getTag());
                break;
            default:
                break;
        }
    }

    private void onDeleteTodo(NoteModel todo) {

        FragmentManager fm = getFragmentManager();
        MyDialogFragment dialog = new MyDialogFragment();
        dialog.setTodoData(todo);
        // With this fragment as target and REFRESH_FRAGMENT as request code, the dialog can
        // refresh this list after deleting.
        dialog.setTargetFragment(ToDoListFragment.this, REFRESH_FRAGMENT);
        dialog.show(fm, "MyDialog");

    }

    @Override
    public void onPause() {
        // Same permission check as onCreateView, so the title is only saved when the views were
        // set up.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            saveTextTitle();
        }
        super.onPause();
    }

    /**
     * On phones only, each pause writes the to-do list title into the export settings and stores
     * them.
     */
    private void saveTextTitle() {
        if (!DeviceUtils.isTablet(getActivity())) {
            ExportSettings exportSettings = this.getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(getResources().getString(R.string.to_do_list));
                exportSettings.store();
            }
        }
    }

    /**
     * Loads the settings lazily and caches them after the first load. Returns null while the
     * fragment has no activity, and then tries again on the next call.
     */
    private ExportSettings getExportSettings() {
        if (exportSettings == null) {
            if (getActivity() != null) {
                exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
            }
        }
        return exportSettings;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onCreateView, which binds the views only when storage permission is granted.
        // Without the permission at that time, linearLayoutNoTodo and relativeLayoutWithTodo stay
        // null even once it is granted, and refreshTodoList would fail on them.
        if (DeviceUtils.checkStoragePermission(getActivity()) && linearLayoutNoTodo != null) {
            List<NoteModel> todoList = refreshTodoList(linearLayoutNoTodo, relativeLayoutWithTodo);
            if (gridViewTodo != null) {
                todoAdapter = new ToDoListAdapter(getActivity(), todoList);
                todoAdapter.setOnClickListener(this);
                gridViewTodo.setAdapter(todoAdapter);
            }
        }
    }

    /**
     * Marks the project as selected in the project adapter, then makes it the project the next
     * refresh reads.
     */
    private void setCurrentProject(ProjectModel project) {
        projectAdapter.setSelectedItem(project);

        currentProject = project;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null parent gives id 0, which matches neither grid, so the click is ignored.
        int viewId = parent != null ? parent.getId() : 0;
        if (viewId == R.id.grid_view_projects) {
            setCurrentProject(projectAdapter.getItem(position));
        } else if (viewId == R.id.grid_view_todo) {
            NoteModel selectedTodo = todoAdapter.getItem(position);

            // the null entry is the "create new to-do" tile
            if (selectedTodo == null) {
                newtoDo();
            } else {
                // Opens an existing to-do: it passes this fragment's arguments plus the to-do and
                // attached ids, and KEY_TODO_CREATED set to false.
                Intent intent = new Intent(getActivity(), ToDoActivity.class);
                intent.putExtras(getArguments());
                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_TODO_ID", selectedTodo.getIdentifier());
                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_ATTACHED_ID", selectedTodo.getAttachedIdentifier());
                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_TODO_CREATED", false);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The delete dialog calls this directly with REFRESH_FRAGMENT and RESULT_OK. A fresh
        // adapter is then built, so the deleted note drops out of the grid.
        if (requestCode == REFRESH_FRAGMENT && resultCode == Activity.RESULT_OK) {
            List<NoteModel> todoList = refreshTodoList(linearLayoutNoTodo, relativeLayoutWithTodo);
            if (gridViewTodo != null) {
                todoAdapter = new ToDoListAdapter(getActivity(), todoList);
                todoAdapter.setOnClickListener(this);
                gridViewTodo.setAdapter(todoAdapter);
            }
        }
    }


    /**
     * Loads any project parts not yet in memory through the project manager (each call passes
     * 20.0F). It then collects the to-dos, sorts them, puts the null tile first and switches
     * between the empty and filled layouts.
     */
    private List<NoteModel> refreshTodoList(LinearLayout linearLayoutNoTodo, RelativeLayout relativeLayoutWithTodo) {
        List<NoteModel> todoList = new ArrayList<NoteModel>();
        if (currentProject != null) {
            // Project-level to-dos are loaded only when the project has none yet. Null entries in
            // the loaded list are skipped.
            if (currentProject.hasTodo() == false) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectTodo(currentProject, 20.0F);
                Log.e("loadProjectTodo", "todosize" + todoList.size());
            }
            for (int i = 0; i < currentProject.getTodo().size(); i++) {
                if (currentProject.getTodo().get(i) != null) {
                    todoList.add(currentProject.getTodo().get(i));
                }
            }

            // Plans, walls, pictures and thermo data must be loaded before the loops below read
            // their notes.
            if (currentProject.hasPlans() == false) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPlans(currentProject, 20.0F);
            }
            if (currentProject.hasWalls() == false) {

                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectWalls(currentProject, 20.0F);
            }
            if (currentProject.hasPictureList() == false) {

                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPicture(currentProject, 20.0F);
            }
            if (currentProject.hasThermoMeasuring() == false) {

                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectThermo(currentProject, 20.0F);
            }
            for (PlanModel plan : currentProject.getPlans()) {

                List<NoteModel> planNotes = plan.getAllNotes();
                for (NoteModel note : planNotes) {
                    if (note.getNoteType() == NoteType.Todos) {
                        todoList.add(note);
                    }
                }
            }

            for (WallModel wall : currentProject.getWalls()) {
                List<NoteModel> wallNotes = wall.getAllNotes();
                for (NoteModel note : wallNotes) {
                    if (note.getNoteType() == NoteType.Todos) {
                        todoList.add(note);
                    }
                }
            }


            for (PictureModel picture : currentProject.getPictures()) {
                List<NoteModel> pictureNotes = picture.getAllNotes();
                for (NoteModel note : pictureNotes) {
                    if (note.getNoteType() == NoteType.Todos) {
                        todoList.add(note);
                    }
                }
            }


            for (ThermoModel thermo : currentProject.getThermoList()) {
                List<NoteModel> thermoNotes = thermo.getAllNotes();
                for (NoteModel note : thermoNotes) {
                    if (note.getNoteType() == NoteType.Todos) {
                        todoList.add(note);
                    }
                }
            }

            // SIZE is taken before the null tile is added, so it counts only real to-dos. For
            // example, 3 project to-dos and 2 plan to-dos report 5.
            Map<String, Object> map = new HashMap<>(1);
            map.put("SIZE", todoList.size());
            Tealium.getInstance("main").trackView("TODO_LIST_VIEW", map);


            // Sorting comes before the null tile is inserted, so the comparator never sees null
            // and the tile stays at index 0.
            Collections.sort(todoList, NoteModel.getComparator(3));
            // placeholder entry for the "create new to-do" tile
            todoList.add(0, null);
        }
        Log.e("todosize", "todosize" + todoList.size());
        // Example: a project with no to-dos gives [null], size 1, so the empty-state layout shows
        // and the grid container is hidden.
        if (todoList.size() == EMPTY_TODO_LIST) {
            linearLayoutNoTodo.setVisibility(View.VISIBLE);
            relativeLayoutWithTodo.setVisibility(View.GONE);
        } else {
            linearLayoutNoTodo.setVisibility(View.GONE);
            relativeLayoutWithTodo.setVisibility(View.VISIBLE);
        }
        return todoList;

    }

    /**
     * A static nested dialog, so the framework can rebuild it on recreation without an outer
     * instance. It reaches the list only through its target fragment.
     */
    public static class MyDialogFragment extends DialogFragment {

        NoteModel todo;

        void setTodoData(NoteModel todoObj) {
            todo = todoObj;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after the process was ended, the static currentTodo is null: the dialog closes unasked.
            if (currentTodo == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Clears the flag on the target, so a later onSaveInstanceState no longer records the
            // dialog as open.
            if (getTargetFragment() instanceof ToDoListFragment) {
                ((ToDoListFragment) getTargetFragment()).isShowingDialog = false;
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message is built from the static currentTodo's name.
            String textToShow = getResources().getString(R.string.sure_you_want_to_delete) + " " + currentTodo.getName() + "?";
            builder.setMessage(textToShow);
            builder.setTitle(R.string.delete_to_do_dialog);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
                    // The note is deleted from the project found by the app's selected project id.
                    // A to-do whose attached identifier is "0" goes through deleteTodo and the
                    // project is then saved. Any other identifier, including null, goes through
                    // deleteNote.
                    if(currentTodo.getAttachedIdentifier()!=null && currentTodo.getAttachedIdentifier().equals("0"))
                    {projectManager.deleteTodo(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()),
                            currentTodo);
                        projectManager.saveProject(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()));
                    }else
                    {
                    projectManager.deleteNote(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()),
                            currentTodo);}
                    // Both the activity result and the intent extra carry 130. The target's
                    // onActivityResult checks only the request and result codes.
                    getActivity().setResult(130);
                    Intent intent = new Intent();
                    intent.putExtra("delete", 130);
                    // Calls the target directly rather than through the framework, so the grid is
                    // rebuilt right away with the deleted note gone.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling closes the dialog, and onDismiss then clears isShowingDialog.
                    dialog.cancel();
                }
            });

            return builder.create();
        }
    }
}
