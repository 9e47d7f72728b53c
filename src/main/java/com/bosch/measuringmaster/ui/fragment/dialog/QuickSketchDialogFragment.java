/*
 * Dialog that names a quick sketch and then opens it. onCreateView builds the form, pre-filling
 * the current plan's name or a default, keeping save enabled only for a non-blank name, and
 * optionally clearing the preset name on the first touch. Save runs saveDetails and then starts
 * PlanActivity with the current plan's id, while cancel only closes the dialog. The plan id is
 * kept in onSaveInstanceState and looked up in the project again when the view is recreated. The
 * project, plan, font and view fields are inherited from CreateBaseDialogFragment.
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
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.ui.activity.PlanActivity;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.utils.DeviceUtils;

public class QuickSketchDialogFragment extends CreateBaseDialogFragment implements View.OnClickListener {

    private Context context;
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
    public QuickSketchDialogFragment() {
    }

    /**
     * The flag must not be null, because it is unboxed when passed to setEditForFirstTime.
     */
    public static QuickSketchDialogFragment newInstance(Context context, Boolean isEditForFirstTime) {
        QuickSketchDialogFragment fragment = new QuickSketchDialogFragment();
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

        // The font is loaded from the assets again each time the view is created.
        mFont_boschsans_medium =  Typeface.createFromAsset(getActivity().getAssets(),"fonts/boschsans_medium.ttf");

        // The title feature is requested before any content is added to the dialog window.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_quick_sketch_detail, container);

        //Without storage permission only the bare layout is shown.
        if(!DeviceUtils.checkStoragePermission(getActivity())){
            // In this case the form stays unfilled and the save and cancel buttons get no click
            // listeners.
            return view;
        }

        currentProject = getCurrentProject();

        headerTitle = (TextView) view.findViewById(R.id.sketch_heading_text);
        headerTitle.setTypeface(mFont_boschsans_medium);

        name = (TextView) view.findViewById(R.id.sketch_name);
        name.setTypeface(mFont_boschsans_medium);
        // The plain name label is hidden and the editable field below takes its place.
        name.setVisibility(View.GONE);


        editTxtName = (EditText) view.findViewById(R.id.sketch_edit_text);
        // An existing plan supplies its own name, and a new sketch starts with the localized
        // default name.
        if(currentPlan != null)
            editTxtName.setText(currentPlan.getName());
        else
            editTxtName.setText(getResources().getString(R.string.new_sketch));

        // set the cursor at end of the text
        editTxtName.setSelection(editTxtName.getText().length());
        editTxtName.setTypeface(mFont_boschsans_medium);

        dialogTitleText = (TextView) view.findViewById(R.id.dialog_title_text);
        dialogTitleText.setTypeface(mFont_boschsans_medium);

        btn_save = (Button)view.findViewById(R.id.saveButton_sketch);
        btn_save.setOnClickListener(this);

        ((Button) view.findViewById(R.id.cancelButton_sketch)).setOnClickListener(this);

        // The watcher is added after the initial text is set, so the save button's starting state
        // comes from the layout and only changes on the first edit. For example, "  " disables
        // save and " a" enables it.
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

        // With the flag set, the first touch empties the field, which through the watcher also
        // disables save. It then clears the flag so later touches keep the text. Returning false
        // lets the EditText still handle the touch for focus and the cursor.
        editTxtName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isEditForFirstTime){
                    editTxtName.setText("");
                    setEditForFirstTime(false);
                }
                return false;
            }
        });

        // recreating activity, recover
        if (savedInstanceState != null) {
            // This key is the same one written in onSaveInstanceState. The plan is restored only
            // when both the project and a plan with that id are found.
            String planId = savedInstanceState.getString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID");

            if (currentProject != null && planId != null) {
                PlanModel plan = currentProject.getPlanById(planId);

                if (plan != null) {
                    setCurrentPlan(currentProject, plan);
                }
            }
        }

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the id of the current plan
        if (currentPlan != null) {
            // Nothing is stored when no plan is selected, so no plan is restored on recreation.
            outState.putString("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", currentPlan.getIdentifier());
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.saveButton_sketch:
                // The steps run in order: save the details, clear the first-edit flag, then open
                // PlanActivity. goToQuickSketchActivity reads currentPlan's identifier, so
                // currentPlan must be non-null by then.
                saveDetails(true);
                setEditForFirstTime(false);
                goToQuickSketchActivity();
                // The soft keyboard is closed only when the host activity provides that method.
                if (getActivity() instanceof RetrieveCustomerData) {
                    ((RetrieveCustomerData) getActivity()).closeSoftKeyboard();
                }
                break;
            case R.id.cancelButton_sketch:
                closeDialog();
                break;
        }

        // After its own handling, an optional extra listener receives the same click for both save
        // and cancel.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    private void goToQuickSketchActivity() {

        // PlanActivity receives the plan id and a true created flag.
        Intent intent = new Intent(getActivity(), PlanActivity.class);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", currentPlan.getIdentifier());
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", true);
        startActivity(intent);
    }
}
