package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ProjectModel;

/**
 * Dialog to rename a note (phones). Save stores the new name, saves the note with the project and
 * shows the name as the screen's title.
 */
public class NoteDialogFragment extends DialogFragment implements View.OnClickListener {

    private ProjectModel project;
    private NoteModel note;
    private EditText editName;
    private Button btnSave;
    /**
     * When set, the preset name is cleared on the first touch of the name field.
     */
    private boolean isEditForFirstTime;

    /**
     * @param isEditForFirstTime whether the first touch clears the preset name
     */
    public static NoteDialogFragment newInstance(Context context, boolean isEditForFirstTime) {
        NoteDialogFragment fragment = new NoteDialogFragment();
        fragment.setEditForFirstTime(isEditForFirstTime);
        return fragment;
    }

    void setEditForFirstTime(boolean editForFirstTime) {
        isEditForFirstTime = editForFirstTime;
    }

    public void setCurrentNote(ProjectModel currentProject, NoteModel currentNote) {
        project = currentProject;
        note = currentNote;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_note_name, container);
        // The note is a plain field that a recreated dialog does not get back.
        if (note == null) {
            dismiss();
            return view;
        }
        editName = (EditText) view.findViewById(R.id.note_name_edit_text);
        editName.setText(note.getName());
        editName.setSelection(editName.getText().length());
        btnSave = (Button) view.findViewById(R.id.note_name_save);
        btnSave.setOnClickListener(this);
        view.findViewById(R.id.note_name_cancel).setOnClickListener(this);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or blank name cannot be saved.
                btnSave.setEnabled(s.toString().trim().length() > 0);
            }
        });
        editName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
    public void onClick(View view) {
        if (view.getId() == R.id.note_name_save) {
            note.setName(editName.getText().toString());
            note.setModified(true);
            store(project, note);
            getActivity().setTitle(note.getName());
        }
        dismiss();
    }

    /**
     * Saves the renamed note with the project.
     */
    protected void store(ProjectModel project, NoteModel note) {
        MeasuringMasterApp.getProjectManager(getActivity()).saveNote(project, note);
    }
}
