package com.bosch.measuringmaster.ui.fragment;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;

/**
 * Details panel of a picture on tablets: project, name (edited and saved here), last change, and
 * the button to take the photo again. The buttons are also reported to the click listener, after
 * the panel has handled them.
 */
public class PictureDetailsFragment extends BasePictureDetailsFragment<PictureModel> {

    public static PictureDetailsFragment newInstance() {
        return new PictureDetailsFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.pictures;
    }

    /**
     * A thermal image keeps the camera's file name and gets the typed one as its thermal name.
     */
    @Override
    protected void rename(PictureModel picture, String name) {
        if (picture.isThermalPicture()) {
            picture.setThermalName(name);
        } else {
            picture.setName(name);
        }
    }

    @Override
    protected String getShownName(PictureModel picture) {
        return picture.isThermalPicture() && picture.getThermalName() != null
                && !picture.getThermalName().isEmpty() ? picture.getThermalName() : picture.getName();
    }

    @Override
    protected void store(ProjectModel project, PictureModel picture) {
        MeasuringMasterApp.getProjectManager(getActivity()).savePictureModel(project, picture);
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
            setEditMode(getDetailsMode());
        }
    }
}
