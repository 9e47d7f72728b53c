/*
 * Displays and deletes one note element's picture. onCreate checks storage permission, resolves
 * the selected project, finds the note through findNote and the element by identifier, and
 * finishes early if any step fails or the element has no image. The project, note and element
 * fields it fills are then used by onClick to delete the image and save the note.
 */
package com.bosch.measuringmaster.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;

/**
 * Shows the picture of a note element (extras NOTE_ELEMENT_ID, NOTE_ID and ATTACHED_ID, "0" for a
 * note of the project) as large as the screen allows; delete removes it from the element and saves
 * the note.
 */
public class EditNotePictureActivity extends AbstractBaseActivity implements View.OnClickListener {

    private ProjectModel currentProject;
    private NoteModel note;
    private NoteElementModel element;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the image file cannot be read, so the activity restarts and
        // returns before any layout or lookup.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
            return;
        }
        setContentView(R.layout.activity_edit_note_picture);
        setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
        setActionBarMode(23);

        currentProject = MeasuringMasterApp.getProjectManager(this).getProjectById(MeasuringMasterApp.getSelectedprojID());
        note = findNote(getIntent().getStringExtra("NOTE_ID"), getIntent().getStringExtra("ATTACHED_ID"));
        if (note != null && note.getNoteElements() != null) {
            String elementId = getIntent().getStringExtra("NOTE_ELEMENT_ID");
            // The loop does not stop at a match, so if several elements share the identifier, the
            // last one wins.
            for (NoteElementModel noteElement : note.getNoteElements()) {
                if (noteElement.getIdentifier().equals(elementId)) {
                    element = noteElement;
                }
            }
        }
        // This check also covers a missing note, because element stays null when no note was
        // found.
        if (element == null || !element.hasImage()) {
            finish();
            return;
        }
        setTitle(note.getName());
        // The screen's pixel size, for example 1080 by 1920, is passed as the target bounds for
        // decoding the picture.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ((ImageView) findViewById(R.id.edit_note_picture_image)).setImageBitmap(
                BitmapUtils.decodeFile(element.getImageFile().getAbsolutePath(), metrics.widthPixels, metrics.heightPixels));
        // The listener is set only after every lookup has succeeded, so onClick can use note and
        // element without null checks.
        findViewById(R.id.edit_note_picture_delete).setOnClickListener(this);
    }

    /**
     * @return the note of the project, or the note on the plan, picture, thermo measuring or wall
     */
    private NoteModel findNote(String noteId, String attachedId) {
        if (currentProject == null || noteId == null) {
            return null;
        }
        // A null or "0" attached id means a project-level note. Otherwise containers are tried in
        // order (plan, picture, thermo, wall), and the first one with that id is searched.
        if (attachedId == null || attachedId.equals("0")) {
            return currentProject.getNoteById(noteId);
        } else if (currentProject.getPlanById(attachedId) != null) {
            return currentProject.getPlanById(attachedId).getNoteById(noteId);
        } else if (currentProject.getPictureModelById(attachedId) != null) {
            return currentProject.getPictureModelById(attachedId).getNoteById(noteId);
        } else if (currentProject.getThermoById(attachedId) != null) {
            return currentProject.getThermoById(attachedId).getNoteById(noteId);
        } else if (currentProject.getWallById(attachedId) != null) {
            return currentProject.getWallById(attachedId).getNoteById(noteId);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.edit_note_picture_delete) {
            // The image is removed and the note is marked modified before it is saved, so the
            // stored note no longer holds the picture.
            element.deleteImage();
            note.setModified(true);
            MeasuringMasterApp.getProjectManager(this).saveNote(currentProject, note);
            finish();
        }
    }

    @Override
    public void onActionBarItemClick(View view) {
        // Closing only finishes the activity. Nothing has changed unless delete was pressed, so
        // there is nothing to save.
        if (view.getId() == R.id.icon_nav_close) {
            finish();
        }
    }
}
