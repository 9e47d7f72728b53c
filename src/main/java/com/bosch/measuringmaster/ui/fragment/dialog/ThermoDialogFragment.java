/*
 * Dialog that names a thermal picture, with the same form behaviour as the quick sketch dialog.
 * Saving depends on currentPicture. When it is null, a new ThermoModel is created, added to the
 * project and opened in ThermoActivity. Otherwise the existing picture is renamed and the project
 * is saved through the project manager. The picture id is stored under the plan id key and
 * restored through setCurrentPlan when the view is recreated. Project, font and view fields are
 * inherited from CreateBaseDialogFragment, while the picture is held here.
 */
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
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.ui.activity.ThermoActivity;
import com.bosch.measuringmaster.utils.DeviceUtils;

public class ThermoDialogFragment extends CreateBaseDialogFragment implements View.OnClickListener {

    private Context context;
    /**
     * Stays null until setCurrentPlan runs. While it is null, save creates a new picture instead
     * of renaming one.
     */
    private ThermoModel currentPicture;
    private Button btn_save;
    /**
     * When set, the predefined name is cleared on the first touch of the name field
     */
    private boolean isEditForFirstTime = false;

    private View.OnClickListener onClickListener;

    public boolean isEditForFirstTime() {
        return isEditForFirstTime;
    }

    private void setEditForFirstTime(boolean editForFirstTime) {
        isEditForFirstTime = editForFirstTime;
    }

    /**
     * Constructor
     */
    public ThermoDialogFragment() {
    }

    /**
     * The flag must not be null, because it is unboxed when passed to setEditForFirstTime.
     */
    public static ThermoDialogFragment newInstance(Context context, Boolean isEditForFirstTime) {
        ThermoDialogFragment fragment = new ThermoDialogFragment();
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

        // The title feature is requested before the layout is inflated into the dialog.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_thermo_detail, container);

        //Without storage permission only the bare layout is shown.
        if(!DeviceUtils.checkStoragePermission(getActivity())){
            // Without storage permission the form stays unfilled and the buttons get no listeners.
            return view;
        }

        currentProject = getCurrentProject();

        name = (TextView) view.findViewById(R.id.thermo_name);
        name.setTypeface(mFont_boschsans_medium);
        name.setVisibility(View.GONE);

        headerTitle = (TextView) view.findViewById(R.id.sketch_heading_text);
        headerTitle.setTypeface(mFont_boschsans_medium);

        editTxtName = (EditText) view.findViewById(R.id.thermo_edit_text);
        // The selected picture's name is shown when one is selected, and the localized default
        // otherwise. The cursor is then moved to the end of that text.
        editTxtName.setText(getCurrentPicture() != null ? getCurrentPicture().getName() : getResources().getString(R.string.new_thermo));
        // set the cursor at end of the text
        editTxtName.setSelection(editTxtName.getText().length());
        editTxtName.setTypeface(mFont_boschsans_medium);

        dialogTitleText = (TextView) view.findViewById(R.id.dialog_title_text);
        dialogTitleText.setTypeface(mFont_boschsans_medium);

        btn_save = (Button)view.findViewById(R.id.saveButton_thermo);
        btn_save.setOnClickListener(this);


        ((Button) view.findViewById(R.id.cancelButton_thermo)).setOnClickListener(this);

        // Save is enabled only while the trimmed text is non-empty. The initial state comes from
        // the layout, because the watcher is attached after the text is set.
        editTxtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().trim().length() > 0){
                    btn_save.setEnabled(true);
                }
                else {
                    btn_save.setEnabled(false);
                }
            }
        });

        // The flag is cleared on every touch, but the text is emptied only on the first touch
        // while the flag is still set. Returning false keeps the normal EditText touch handling.
        editTxtName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isEditForFirstTime){
                    editTxtName.setText("");
                }
                setEditForFirstTime(false);
                return false;
            }
        });

        // recreating activity, recover
        if (savedInstanceState != null) {
            // The stored id is a picture id under the plan key. It is restored only when the
            // project exists and holds a picture with that id.
            String planId = savedInstanceState.getString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID");

            if (currentProject != null && planId != null) {
                ThermoModel plan = currentProject.getThermoById(planId);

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

            case R.id.saveButton_thermo:

                // A null current picture means a new one is being named, and a non-null one means
                // a rename.
                if (getCurrentPicture() == null) {
                    createThermoModelDetails();
                } else {
                    updateThermoDetails();
                }
                setEditForFirstTime(false);
                // The dialog closes after either path. In the create path ThermoActivity has
                // already been started by then.
                closeDialog();
                if (getActivity() instanceof RetrieveCustomerData) {
                    ((RetrieveCustomerData) getActivity()).closeSoftKeyboard();
                }
                break;

            case R.id.cancelButton_thermo:
                closeDialog();
                break;
        }

        // The optional extra listener receives every click after the dialog's own handling.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the id of the current picture
        if (currentPicture != null) {
            // Nothing is stored when no picture is selected, so a recreated dialog falls back to
            // creating a new one.
            outState.putString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", currentPicture.getIdentifier());
        }

    }

    /**
     * Only the blank check trims the text, so the stored name keeps its spaces. For example, "
     * Attic " is kept as " Attic ", while "  " becomes "New Thermo". Both the picture and the
     * project are marked modified before the project is saved.
     */
    private void updateThermoDetails() {

        getCurrentPicture().setName(editTxtName.getText().toString().
                trim().length() > 0 ? editTxtName.getText().toString() : "New Thermo");
        getCurrentPicture().setModified(true);

        IProjectManager pro = MeasuringMasterApp.getProjectManager(getActivity());
        getCurrentProject().setModified(true);
        pro.saveThermoProject(currentProject);
    }

    /**
     * The name follows the same rule as a rename. The new model records the project id and is
     * added to that project, then its id and the project id are passed on to open the picture
     * screen.
     */
    private void createThermoModelDetails() {
        ThermoModel thermoModel = ThermoModel.newInstance(editTxtName.getText().
                toString().trim().length() > 0 ? editTxtName.getText().toString() : "New Thermo");
        thermoModel.setProjectIdentifier(getCurrentProject().getIdentifier());
        getCurrentProject().addThermoModel(thermoModel);

        goToPictureActivity(getCurrentProject().getIdentifier(), thermoModel.getIdentifier());

    }

    private void goToPictureActivity(String projectId, String pictureId) {

        // ThermoActivity receives the project id, the picture id under the plan key, and two true
        // created flags.
        Intent intent = new Intent(getActivity(), ThermoActivity.class);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", projectId);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", pictureId);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", true);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.activity.KEY_PICTURE_CREATED", true);
        startActivity(intent);
    }

    /**
     * Makes the given picture the one that save will rename.
     */
    public void setCurrentPlan(ProjectModel project, ThermoModel picure) {
        setCurrentPicture(picure);
    }

    private ThermoModel getCurrentPicture(){ return currentPicture; }

    private void setCurrentPicture(ThermoModel currentPlan) {
        this.currentPicture = currentPlan;
    }
}
