package com.bosch.measuringmaster.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.JsonUtils;

/**
 * Details panel of a note on tablets: its name, which can be edited and saved, and its last
 * change. The buttons are also reported to the click listener, after the panel has handled them.
 */
public class NoteDetailsFragment extends AbstractBaseFragment implements View.OnClickListener {

    private ProjectModel project;
    private NoteModel note;
    private EditText editName;
    private TextView lastChangedDate;
    private Button btnEdit;
    private Button btnSave;
    private View.OnClickListener onClickListener;
    private boolean isEditMode;
    /**
     * The mode to show when the details are shown next (restored after a rotation).
     */
    private boolean mode;
    private boolean isEditForFirstTime;
    /**
     * A name typed before a rotation; shown instead of the note's name until saved or cancelled.
     */
    private String keptName;

    public static NoteDetailsFragment newInstance() {
        return new NoteDetailsFragment();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        editName = (EditText) view.findViewById(R.id.plan_name_edit_text);
        lastChangedDate = (TextView) view.findViewById(R.id.note_last_changed_date);
        btnEdit = (Button) view.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        enableSaveForName(editName, btnSave);
        editName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on the name of a new note clears the preset name.
                if (isEditForFirstTime) {
                    editName.setText("");
                    isEditForFirstTime = false;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The note may have been set before the views existed; a name being typed is kept.
        String typed = isEditMode && editName != null ? editName.getText().toString() : null;
        restoreDetails();
        if (typed != null) {
            editName.setText(typed);
            editName.setSelection(typed.length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                onEdit();
                break;
            case R.id.btn_save:
                onSave();
                isEditForFirstTime = false;
                break;
        }
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    /**
     * Shows the note of the project.
     */
    public void setCurrentNote(ProjectModel currentProject, NoteModel currentNote) {
        project = currentProject;
        note = currentNote;
        restoreDetails();
    }

    public void setEditForFirstTime(boolean editForFirstTime) {
        isEditForFirstTime = editForFirstTime;
    }

    /**
     * Switches to edit mode, when there is a note.
     */
    public void onEdit() {
        if (note != null && editName != null) {
            mode = true;
            setDetailsEditMode(true);
            editName.requestFocus();
        }
    }

    /**
     * Discards an edited name and leaves edit mode.
     */
    public void cancel() {
        keptName = null;
        mode = false;
        restoreDetails();
    }

    /**
     * @return whether the panel is in edit mode
     */
    public boolean getDetailsMode() {
        return isEditMode;
    }

    /**
     * @param editMode the mode to show when the details are shown next
     */
    public void setDetailsMode(boolean editMode) {
        mode = editMode;
        restoreDetails();
    }

    /**
     * @return the name in the name field
     */
    public String getNoteName() {
        return editName != null ? editName.getText().toString() : null;
    }

    /**
     * Puts a name into the name field.
     *
     * @param keep true keeps it over the note's name (e.g. after a rotation) until it is saved or
     *             cancelled
     */
    public void setEditPlanName(String name, boolean keep) {
        if (keep) {
            keptName = name;
        }
        if (editName != null && name != null) {
            editName.setText(name);
        }
    }

    private void restoreDetails() {
        if (editName == null || note == null) {
            return;
        }
        editName.setText(keptName != null ? keptName : note.getName());
        lastChangedDate.setText(JsonUtils.formatPlanDate(note.getModifiedDate()));
        setDetailsEditMode(mode);
    }

    private void setDetailsEditMode(boolean editMode) {
        isEditMode = editMode;
        btnEdit.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        btnSave.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        editName.setEnabled(editMode);
        editName.setSelection(editName.getText().length());
    }

    private void onSave() {
        if (note != null) {
            note.setName(editName.getText().toString());
            note.setModified(true);
            keptName = null;
            mode = false;
            store(project, note);
            restoreDetails();
        }
    }

    /**
     * Saves the renamed note with the project.
     */
    protected void store(ProjectModel project, NoteModel note) {
        MeasuringMasterApp.getProjectManager(getActivity()).saveNote(project, note);
    }
}
