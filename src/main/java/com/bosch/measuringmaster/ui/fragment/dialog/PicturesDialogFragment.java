package com.bosch.measuringmaster.ui.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.ui.activity.PictureActivity;

import java.util.Date;
import com.bosch.measuringmaster.utils.DeviceUtils;

/**
 * Dialog to create or rename a picture. Without a current picture, Save creates a model and opens
 * PictureActivity, which takes the photo. With one, Save renames it and saves the picture.
 */
public class PicturesDialogFragment extends CreateBaseDialogFragment implements View.OnClickListener {

    private Context context;
    private PictureModel currentPicture;
    private Button btn_save;
    /**
     * When set, the predefined name is cleared on the first touch of the name field
     */
    private boolean isEditForFirstTime = false;

    private View.OnClickListener onClickListener;

    private void setEditForFirstTime(boolean editForFirstTime) {
        isEditForFirstTime = editForFirstTime;
    }

    /**
     * Constructor
     */
    public PicturesDialogFragment() {
    }

    /**
     * The Boolean is unboxed when stored, so passing null throws a NullPointerException.
     */
    public static PicturesDialogFragment newInstance(Context context, Boolean isEditForFirstTime) {
        PicturesDialogFragment fragment = new PicturesDialogFragment();
        fragment.setEditForFirstTime(isEditForFirstTime);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFont_boschsans_medium =  Typeface.createFromAsset(getActivity().getAssets(),"fonts/boschsans_medium.ttf");

        // Must run before the content view is inflated into the dialog.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_picture_detail, container);

        //Without storage permission only the bare layout is shown.
        if(!DeviceUtils.checkStoragePermission(getActivity())){
            // No listeners are attached on this path, so neither button reaches onClick from this
            // view.
            return view;
        }

        currentProject = getCurrentProject();

        name = (TextView) view.findViewById(R.id.picture_name);
        name.setTypeface(mFont_boschsans_medium);
        name.setVisibility(View.GONE);

        headerTitle = (TextView) view.findViewById(R.id.sketch_heading_text);
        headerTitle.setTypeface(mFont_boschsans_medium);

        editTxtName = (EditText) view.findViewById(R.id.picture_edit_text);
        // An existing picture keeps its name. A new one starts with the default name, which the
        // first touch can clear.
        editTxtName.setText(getCurrentPicture() != null ? getShownName(getCurrentPicture()) : getResources().getString(R.string.new_picture));
        // set the cursor at end of the text
        editTxtName.setSelection(editTxtName.getText().length());
        editTxtName.setTypeface(mFont_boschsans_medium);

        dialogTitleText = (TextView) view.findViewById(R.id.dialog_title_text);
        dialogTitleText.setTypeface(mFont_boschsans_medium);

        btn_save = (Button)view.findViewById(R.id.saveButton_picture);
        btn_save.setOnClickListener(this);


        ((Button) view.findViewById(R.id.cancelButton_picture)).setOnClickListener(this);

        editTxtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only while the name has a non-whitespace character.
                if(editable.toString().trim().length() > 0){
                    btn_save.setEnabled(true);
                }
                else {
                    btn_save.setEnabled(false);
                }
            }
        });

        editTxtName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch clears the text, because the flag is reset on every touch.
                // Returning false keeps normal focus and cursor handling.
                if(isEditForFirstTime){
                    editTxtName.setText("");
                }
                setEditForFirstTime(false);
                return false;
            }
        });

        // recreating activity, recover
        if (savedInstanceState != null) {
            // Pictures are saved under the plan-id key and looked up among the project's pictures.
            String planId = savedInstanceState.getString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID");

            if (currentProject != null && planId != null) {
                PictureModel plan = currentProject.getPictureModelById(planId);

                if (plan != null) {
                    setCurrentPlan(currentProject, plan);
                }
            }
        }

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.saveButton_picture:

                // A missing current picture means a new one is being created.
                if (getCurrentPicture() == null) {
                    createPictureModelDetails();
                } else {
                    updatePictureDetails();
                }
                setEditForFirstTime(false);
                // In the create path, PictureActivity has already been started before the dialog
                // closes.
                closeDialog();
                if (getActivity() instanceof RetrieveCustomerData) {
                    ((RetrieveCustomerData) getActivity()).closeSoftKeyboard();
                }
                break;

            case R.id.cancelButton_picture:
                closeDialog();
                break;
        }

        if (onClickListener != null) {
            onClickListener.onClick(view);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the id of the current picture
        if (currentPicture != null) {
            // The same key is read back in onCreateView to restore the picture.
            outState.putString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", currentPicture.getIdentifier());
        }

    }

    private void updatePictureDetails() {

        // A blank or whitespace-only name becomes "New Picture". Other names are stored untrimmed,
        // so " Roof " stays " Roof ". A thermal image keeps the camera's file name as its name
        // and gets the typed one as its thermal name.
        String typedName = editTxtName.getText().toString().trim().length() > 0 ? editTxtName.getText().toString() : "New Picture";
        if (getCurrentPicture().isThermalPicture()) {
            getCurrentPicture().setThermalName(typedName);
        } else {
            getCurrentPicture().setName(typedName);
        }
        getCurrentPicture().setModified(true);

        IProjectManager pro = MeasuringMasterApp.getProjectManager(getActivity());
        getCurrentProject().setModified(true);
        pro.savePictureModel(currentProject, getCurrentPicture());
        if (getActivity() instanceof PictureActivity) {
            ((PictureActivity) getActivity()).setNavTitle(typedName);
        }
    }

    private void createPictureModelDetails() {
        // Same naming rule as updatePictureDetails. The model is tied to the current project before
        // it is added to it.
        PictureModel pictureModel = PictureModel.newInstance(editTxtName.getText().
                toString().trim().length() > 0 ? editTxtName.getText().toString() : "New Picture", new Date(), false);
        getCurrentProject().addPictureModel(pictureModel);

        goToPictureActivity(getCurrentProject().getIdentifier(), pictureModel.getIdentifier());

    }

    private void goToPictureActivity(String projectId, String pictureId) {

        Intent intent = new Intent(getActivity(), PictureActivity.class);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", projectId);
        // The picture id travels under the plan-id key. Both created flags are set so
        // PictureActivity treats the picture as new.
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", pictureId);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", true);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.activity.KEY_PICTURE_CREATED", true);
        startActivity(intent);
    }

    /**
     * Only the picture is stored. This is called when recovering state in onCreateView.
     */
    public void setCurrentPlan(ProjectModel project, PictureModel picure) {
        setCurrentPicture(picure);
    }

    /**
     * @return the thermal name of a renamed thermal image, else the name
     */
    private static String getShownName(PictureModel picture) {
        return picture.isThermalPicture() && picture.getThermalName() != null && !picture.getThermalName().isEmpty()
                ? picture.getThermalName() : picture.getName();
    }

    private PictureModel getCurrentPicture(){ return currentPicture; }

    private void setCurrentPicture(PictureModel currentPlan) {
        this.currentPicture = currentPlan;
    }
}
