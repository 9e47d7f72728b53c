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
import com.bosch.measuringmaster.model.BasePictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.JsonUtils;

/**
 * Details panel of a picture or thermo measuring on tablets: project, name (edited and saved
 * here), last change, and the button to take the photo again. The buttons are also reported to the
 * click listener, after the panel has handled them.
 */
public abstract class BasePictureDetailsFragment<T extends BasePictureModel> extends AbstractBaseFragment
        implements View.OnClickListener {

    private ProjectModel project;
    protected T picture;
    private TextView projectName;
    private TextView lastChangedDate;
    protected EditText editName;
    private Button btnEdit;
    private Button btnSave;
    private Button btnRetakePhoto;
    private View.OnClickListener onClickListener;
    private boolean isEditMode;
    private boolean isEditForFirstTime;
    private boolean isPictureCreated;

    /**
     * @return the string of the heading and of the empty name field
     */
    protected abstract int getTitle();

    /**
     * Saves the renamed picture with the project.
     */
    protected abstract void store(ProjectModel project, T picture);

    /**
     * Gives the picture the typed name.
     */
    protected void rename(T picture, String name) {
        picture.setName(name);
    }

    /**
     * @return the name the panel shows for the picture
     */
    protected String getShownName(T picture) {
        return picture.getName();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * @param editForFirstTime when set, the first touch of the name field clears the preset name
     */
    public void setEditForFirstTime(boolean editForFirstTime) {
        isEditForFirstTime = editForFirstTime;
    }

    /**
     * @param pictureCreated whether the picture was taken just now; the button to take it again is
     *                       offered only for a picture taken earlier
     */
    public void setIsPictureCreated(boolean pictureCreated) {
        isPictureCreated = pictureCreated;
        if (btnRetakePhoto != null) {
            btnRetakePhoto.setVisibility(pictureCreated ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_detail, container, false);
        projectName = (TextView) view.findViewById(R.id.plan_project_name);
        ((TextView) view.findViewById(R.id.plan_data_heading)).setText(getTitle());
        ((TextView) view.findViewById(R.id.plan_name)).setText(getTitle());
        ((TextView) view.findViewById(R.id.plan_last_changed)).setText(getString(R.string.last_changed).replaceAll(":", ""));
        lastChangedDate = (TextView) view.findViewById(R.id.plan_last_changed_date);
        btnEdit = (Button) view.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnRetakePhoto = (Button) view.findViewById(R.id.btn_retake_photo);
        btnRetakePhoto.setOnClickListener(this);
        btnRetakePhoto.setVisibility(isPictureCreated ? View.GONE : View.VISIBLE);
        editName = (EditText) view.findViewById(R.id.plan_name_edit_text);
        editName.setHint(getTitle());
        enableSaveForName(editName, btnSave);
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
    public void onResume() {
        super.onResume();
        // the plan may have been set before the views existed
        String typed = isEditMode && editName != null ? editName.getText().toString() : null;
        setCurrentPlan(project, picture);
        if (typed != null) {
            editName.setText(typed);
            editName.setSelection(typed.length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                if (picture != null) {
                    setEditMode(true);
                }
                break;
            case R.id.btn_save:
                if (picture != null) {
                    rename(picture, editName.getText().toString());
                    picture.setModified(true);
                    store(project, picture);
                    restoreDetails();
                }
                isEditForFirstTime = false;
                break;
        }
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setCurrentPlan(ProjectModel project, T picture) {
        this.project = project;
        this.picture = picture;
        restoreDetails();
        setEditMode(isEditMode);
    }

    /**
     * Shows the values of the picture, dropping what was typed.
     */
    private void restoreDetails() {
        if (editName != null && picture != null) {
            projectName.setText(project != null ? project.getName() : "");
            setEditText(R.id.plan_name_edit_text, getShownName(picture));
            lastChangedDate.setText(JsonUtils.formatPlanDate(picture.getModifiedDate()));
        }
    }

    /**
     * Drops what was typed and leaves edit mode.
     */
    public void cancel() {
        restoreDetails();
        setEditMode(false);
    }

    /**
     * Edit and save swap places; INVISIBLE keeps the row from shifting.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        if (editName == null) {
            return;
        }
        btnEdit.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        btnSave.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        setEditTextEnabled(R.id.plan_name_edit_text, editMode);
        editName.setSelection(editName.getText().length());
        if (editMode) {
            editName.requestFocus();
        }
    }

    /**
     * @return whether the panel is in edit mode
     */
    public boolean getDetailsMode() {
        return isEditMode;
    }
}
