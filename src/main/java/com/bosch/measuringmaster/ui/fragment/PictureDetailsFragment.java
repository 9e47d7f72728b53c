package com.bosch.measuringmaster.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.utils.JsonUtils;

/**
 * Details panel of a picture on tablets: project, name (edited and saved here), last change, and
 * the button to take the photo again. The buttons are also reported to the click listener, after
 * the panel has handled them.
 */
public class PictureDetailsFragment extends AbstractBaseFragment implements View.OnClickListener {

    private ProjectModel project;
    private PictureModel picture;
    private TextView projectName;
    private TextView lastChangedDate;
    private EditText editName;
    private Button btnEdit;
    private Button btnSave;
    private Button btnRetakePhoto;
    private View.OnClickListener onClickListener;
    private boolean isEditMode;
    private boolean isEditForFirstTime;
    private boolean isPictureCreated;

    public static PictureDetailsFragment newInstance() {
        return new PictureDetailsFragment();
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
        ((TextView) view.findViewById(R.id.plan_data_heading)).setText(R.string.pictures);
        ((TextView) view.findViewById(R.id.plan_name)).setText(R.string.pictures);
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
        editName.setHint(R.string.pictures);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a blank name cannot be saved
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
    public void onResume() {
        super.onResume();
        // the plan may have been set before the views existed
        setCurrentPlan(project, picture);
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
                    // a thermal image keeps the camera's file name and gets the typed one as its
                    // thermal name
                    if (picture.isThermalPicture()) {
                        picture.setThermalName(editName.getText().toString());
                    } else {
                        picture.setName(editName.getText().toString());
                    }
                    picture.setModified(true);
                    MeasuringMasterApp.getProjectManager(getActivity()).savePictureModel(project, picture);
                    restoreDetails();
                }
                isEditForFirstTime = false;
                break;
        }
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setCurrentPlan(ProjectModel project, PictureModel picture) {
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
            setEditText(R.id.plan_name_edit_text, picture.isThermalPicture() && picture.getThermalName() != null
                    && !picture.getThermalName().isEmpty() ? picture.getThermalName() : picture.getName());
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

    /**
     * Starts editing the name, e.g. right after the photo of a new picture was taken.
     */
    public void onEdit() {
        setEditMode(true);
    }

    /**
     * @param detailsEditMode whether the panel is opened for editing the name
     */
    public void setDetailsEditMode(boolean detailsEditMode) {
        setEditMode(detailsEditMode);
    }

    /**
     * @return the name typed in the panel
     */
    public String getPlanName() {
        return editName != null ? editName.getText().toString() : (picture != null ? picture.getName() : null);
    }

    /**
     * Shows a name typed before the screen was turned.
     *
     * @param editMode whether the panel stays in edit mode
     */
    public void setEditPlanName(String planName, boolean editMode) {
        if (planName != null && editName != null) {
            editName.setText(planName);
        }
        if (editMode) {
            setEditMode(isEditMode);
        }
    }
}
