package com.bosch.measuringmaster.ui.fragment;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ProjectModel;

/**
 * Details panel of a to-do list on tablets: the panel of a note, saving through the to-dos.
 */
public class ToDoDetailsFragment extends NoteDetailsFragment {

    public static ToDoDetailsFragment newInstance() {
        return new ToDoDetailsFragment();
    }

    public void setCurrentTodo(ProjectModel currentProject, NoteModel currentTodo) {
        setCurrentNote(currentProject, currentTodo);
    }

    public String getTodoName() {
        return getNoteName();
    }

    @Override
    protected void store(ProjectModel project, NoteModel todo) {
        MeasuringMasterApp.getProjectManager(getActivity()).saveTodo(project, todo);
    }
}
