package com.bosch.measuringmaster.ui.fragment.dialog;

import android.content.Context;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ProjectModel;

/**
 * Dialog to rename a to-do list (phones): the rename dialog of a note, saving through the to-dos.
 */
public class TodoDialogFragment extends NoteDialogFragment {

    /**
     * @param isEditForFirstTime whether the first touch clears the preset name
     */
    public static TodoDialogFragment newInstance(Context context, boolean isEditForFirstTime) {
        TodoDialogFragment fragment = new TodoDialogFragment();
        fragment.setEditForFirstTime(isEditForFirstTime);
        return fragment;
    }

    public void setCurrentToDo(ProjectModel currentProject, NoteModel currentTodo) {
        setCurrentNote(currentProject, currentTodo);
    }

    @Override
    protected void store(ProjectModel project, NoteModel todo) {
        MeasuringMasterApp.getProjectManager(getActivity()).saveTodo(project, todo);
    }
}
