/*
 * Shows the details panel for one area calculator: the project's address and contact data from the
 * fragment arguments, and the calculator's name and last-changed date, which the user can rename
 * in place. setCurrentCalculator stores the project and calculator and fills the name and date
 * through restoreDetails once the views exist; onResume repeats this so data set before the view
 * was created still appears. The Edit and Save buttons switch between view and edit mode through
 * setDetailsEditMode, and Save writes the name back through the project manager. Each click is
 * then passed on to an optional outside listener.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CalculatorDetailsFragment extends AbstractBaseFragment implements View.OnClickListener {

    private TextView planName;
    private TextView planDataHeading;
    private TextView planLastChangedDate;
    private ProjectModel project;
    private CalculatorModel currentCalculator;
    /**
     * True while the name field is editable; set only by setDetailsEditMode and read by onResume
     * to keep typed text across a pause.
     */
    private boolean isEditMode;
    private EditText editPlanName;
    private Button btnSave;
    private Button btnEdit;
    /**
     * Flag from setDetailsMode that makes restoreDetails open in edit mode with focus instead of
     * view mode.
     */
    private boolean mode;
    /**
     * When true, the first touch on the name field clears its text, so the user types into an
     * empty field instead of over the shown name.
     */
    private boolean isEditForFirstTime = false;

    public static CalculatorDetailsFragment newInstance() {
        return new CalculatorDetailsFragment();
    }

    public boolean isEditForFirstTime() {
        return isEditForFirstTime;
    }

    public void setEditForFirstTime(boolean editForFirstTime) {
        isEditForFirstTime = editForFirstTime;
    }


    /**
     * Requires onCreateView to have run with storage permission, since editPlanName is only
     * assigned there; the same holds for the two setters below.
     */
    public void setEditPlanName(String planName) {
        editPlanName.setText(planName);
    }

    /**
     * @param projectName text of the data heading
     */
    public void setPlanDataHeading(String projectName) {
        planDataHeading.setText(projectName);
    }

    /**
     * @param projectName text of the name label
     */
    public void setPlanName(String projectName) {
        planName.setText(projectName);
    }

    public void cancel() {
        // Discards unsaved edits by putting back the calculator's stored name and date, then
        // leaves edit mode.
        restoreDetails(currentCalculator);
        setDetailsEditMode(false);
    }

    @Override
    public void onClick(View view) {
        // Edit and Save are handled here first; the outside listener below then receives every
        // click, these included, after the internal handling has run.
        switch (view.getId()) {
            case R.id.btn_edit:
                onEdit();
                break;
            case R.id.btn_save:
                onSave();
                // After a save, the next touch on the name field no longer clears it.
                setEditForFirstTime(false);
                break;

        }
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }

    }

    /**
     * Adds a click listener to the buttons of this fragment.
     *
     * @param listener listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    private View.OnClickListener onClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The font is loaded on each onCreateView call and applied to most labels below.
        Typeface externalfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/boschsans_medium.ttf");
        Bundle bundle = getArguments();
        final View view = inflater.inflate(R.layout.fragment_plan_detail, container, false);
        // All view lookups run only with storage permission; without it the bare layout is
        // returned and the view fields stay null, which restoreDetails guards against by checking
        // btnEdit.
        if (DeviceUtils.checkStoragePermission(getActivity())) {

            LinearLayout linearLayoutPlanNameEditText = (LinearLayout) view.findViewById(R.id.linearLayoutPlanNameEditText);


            TextView planProjectName = (TextView) view.findViewById(R.id.plan_project_name);
            planProjectName.setText(bundle.getString("project_name"));
            planProjectName.setTypeface(externalfont);

            planDataHeading = (TextView) view.findViewById(R.id.plan_data_heading);
            planDataHeading.setText(getResources().getString(R.string.calculation_data));

            // Street and street number; a space follows the street when both are shown
            TextView planProjectStreet;
            TextView planProjectStreetNum;
            planProjectStreet = (TextView) view.findViewById(R.id.plan_project_street);
            planProjectStreetNum = (TextView) view.findViewById(R.id.plan_project_street_num);
            TextView projectHeading = (TextView) view.findViewById(R.id.project_data_heading);
            projectHeading.setTypeface(externalfont);

            // Example: street "Main St" and number "5" give "Main St" followed by a space, then
            // "5"; if only one is non-empty it is shown alone and the other label is cleared; null
            // and empty both count as missing.
            if (bundle.getString("street_num") != null && !bundle.getString("street_num").isEmpty() && bundle.getString("street") != null && !bundle.getString("street").isEmpty()) {
                planProjectStreet.setText(bundle.getString("street") + getString(R.string.space));
                planProjectStreet.setTypeface(externalfont);
                planProjectStreetNum.setText(bundle.getString("street_num"));
                planProjectStreetNum.setTypeface(externalfont);
            } else if (bundle.getString("street_num") != null && !bundle.getString("street_num").isEmpty()) {
                planProjectStreet.setText("");
                planProjectStreetNum.setText(bundle.getString("street_num"));
                planProjectStreetNum.setTypeface(externalfont);
            } else if (bundle.getString("street") != null && !bundle.getString("street").isEmpty()) {
                planProjectStreet.setText(bundle.getString("street"));
                planProjectStreet.setTypeface(externalfont);
                planProjectStreetNum.setText("");

            } else {
                planProjectStreet.setText("");
                planProjectStreetNum.setText("");

            }

            TextView planProjectZipCode;
            TextView planProjectCity;
            planProjectZipCode = (TextView) view.findViewById(R.id.plan_project_zip);
            planProjectCity = (TextView) view.findViewById(R.id.plan_project_city);

            // Same pattern as the street: zip "12345" and city "Town" give "12345 " and "Town"; a
            // single present value is shown alone and the other label is cleared.
            if (bundle.getString("city") != null && !bundle.getString("city").isEmpty() && bundle.getString("zip_code") != null && !bundle.getString("zip_code").isEmpty()) {
                planProjectZipCode.setText(bundle.getString("zip_code") + getString(R.string.space));
                planProjectZipCode.setTypeface(externalfont);
                planProjectCity.setText(bundle.getString("city"));
                planProjectCity.setTypeface(externalfont);
            } else if (bundle.getString("city") != null && !bundle.getString("city").isEmpty()) {
                planProjectZipCode.setText("");
                planProjectCity.setText(bundle.getString("city"));
                planProjectCity.setTypeface(externalfont);
            } else if (bundle.getString("zip_code") != null && !bundle.getString("zip_code").isEmpty()) {
                planProjectZipCode.setText(bundle.getString("zip_code"));
                planProjectZipCode.setTypeface(externalfont);
                planProjectCity.setText("");
            } else {
                planProjectZipCode.setText("");
                planProjectCity.setText("");
            }

            TextView planProjectCountry = (TextView) view.findViewById(R.id.plan_project_country);
            planProjectCountry.setText(bundle.getString("country"));
            planProjectCountry.setTypeface(externalfont);

            //Contact details:
            TextView planProjectContactName = (TextView) view.findViewById(R.id.plan_project_contact_person);
            planProjectContactName.setText(bundle.getString("customer_name"));
            planProjectContactName.setTypeface(externalfont);

            TextView planProjectContactNumber = (TextView) view.findViewById(R.id.plan_project_contact_phone);
            planProjectContactNumber.setText(bundle.getString("phone"));
            planProjectContactNumber.setTypeface(externalfont);

            TextView planProjectContactEmail = (TextView) view.findViewById(R.id.plan_project_contact_email);
            planProjectContactEmail.setText(bundle.getString("email"));
            planProjectContactEmail.setTypeface(externalfont);

            // fetch and update calculator data:
            planName = (TextView) view.findViewById(R.id.plan_name);
            planName.setText(getResources().getString(R.string.calcualtion_name));
            planName.setTypeface(externalfont);

            TextView planLastChanged = (TextView) view.findViewById(R.id.plan_last_changed);
            // Colons are removed from the "last changed" label text.
            planLastChanged.setText(getResources().getString(R.string.last_changed).replaceAll(":", ""));
            planLastChanged.setTypeface(externalfont);

            planLastChangedDate = (TextView) view.findViewById(R.id.plan_last_changed_date);
            planLastChangedDate.setText(bundle.getString("modified_date"));
            planLastChangedDate.setTypeface(externalfont);

            String projectIdentifier = bundle.getString("project_identifier");
            ImageView projectImage = (ImageView) view.findViewById(R.id.img_project_picture_plan);
            final ImageView cameraImage = (ImageView) view.findViewById(R.id.img_camera_plan);
            // A stored project image is decoded down to the image view's layout size and hides the
            // camera icon; if decoding returns null the view keeps its layout default. Without an
            // image path a white background and the camera icon are set.
            if (bundle.getString("project_image") != null) {
                Bitmap bitmap = decodeFile(bundle.getString("project_image"), projectImage.getLayoutParams().width, projectImage.getLayoutParams().height);
                if (bitmap != null) {
                    projectImage.setImageBitmap(bitmap);
                    cameraImage.setVisibility(View.GONE);
                }
            } else {
                projectImage.setImageResource(R.color.custom_white_background);
                cameraImage.setVisibility(View.VISIBLE);
                cameraImage.setImageResource(R.drawable.ic_card_camera);

            }
            cameraImage.setVisibility(View.GONE);
            Button btnRetakePhoto = (Button) view.findViewById(R.id.btn_retake_photo);
            btnRetakePhoto.setOnClickListener(CalculatorDetailsFragment.this);
            btnRetakePhoto.setVisibility(View.GONE);

            btnSave = (Button) view.findViewById(R.id.btn_save);
            btnSave.setOnClickListener(this);
            btnEdit = (Button) view.findViewById(R.id.btn_edit);
            btnEdit.setOnClickListener(this);

            editPlanName = (EditText) view.findViewById(R.id.plan_name_edit_text);
            editPlanName.setHint(R.string.calcualtion_name);
            // When a calculator was set before the view existed, its name is shown here; the
            // cursor is then placed after the last character.
            if (currentCalculator != null) {
                editPlanName.setText(currentCalculator.getName());
            }
            editPlanName.setSelection(editPlanName.getText().length());

            editPlanName.setTypeface(externalfont);
            editPlanName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save is enabled only when the name has non-blank text; for example "  "
                    // disables it.
                    if (s.toString().trim().length() > 0) {
                        btnSave.setEnabled(true);
                    } else {
                        btnSave.setEnabled(false);
                    }
                }
            });

            editPlanName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // After the one-time clear, returning false lets the edit text still handle
                    // the touch itself, placing the cursor and showing the keyboard.
                    if (isEditForFirstTime) {
                        editPlanName.setText("");
                        setEditForFirstTime(false);
                    }
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * @param path   image path
     * @param width  width of the image
     * @param height height of the image
     * @return returns bitmap
     */
    private Bitmap decodeFile(String path, int width, int height) {
        Bitmap bm = null;
        try {
            File f = new File(path);
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into outWidth and outHeight, without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                boundsStream.close();
            }

// Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            // Halves the size while both halves stay at least the target size, so the decoded
            // bitmap is not smaller than width by height. Example: a 4000x3000 image for a 500x400
            // view goes to 2000x1500 (scale 2), then 1000x750 (scale 4); 750/2 = 375 is below 400,
            // so the loop stops with scale 4.
            while (true) {
                if (width_tmp / 2 < width
                        || height_tmp / 2 < height) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;

            }

// decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass decodes the pixels, subsampled by scale in each dimension, from a
            // fresh stream because the first one was consumed.
            o2.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(f);
            try {
                bm = BitmapFactory.decodeStream(imageStream, null, o2);
            } finally {
                imageStream.close();
            }

        } catch (FileNotFoundException e) {
            // Failures are logged and null is returned, so the caller leaves the image view as it
            // was.
            Log.e("CalculatorDetailsFragment", "FileNotFoundException ", e);
        } catch (IOException e) {
            Log.e("CalculatorDetailsFragment", "IOException ", e);
        }
        return bm;
    }

    public void onEdit() {
        // Edit mode needs a calculator; without one the Edit click changes nothing here.
        if (currentCalculator != null) {
            setDetailsEditMode(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            // setCurrentCalculator overwrites the field with the stored name through
            // restoreDetails, so text typed in edit mode is captured first, then put back with
            // edit mode switched on again.
            String typed = isEditMode && editPlanName != null ? editPlanName.getText().toString() : null;
            setCurrentCalculator(project, currentCalculator);
            if (typed != null) {
                setDetailsEditMode(true);
                editPlanName.setText(typed);
                editPlanName.setSelection(typed.length());
            }
        }
    }

    public void setIsQuickSketch(boolean isQuickSketch) {
    }

    /**
     * Sets the project and calculator and displays the calculator's details once the views exist.
     *
     * @param currentProject the project
     * @param calculator     the calculator
     */
    public void setCurrentCalculator(ProjectModel currentProject, CalculatorModel calculator) {

        this.project = currentProject;
        this.currentCalculator = calculator;
        // Before onCreateView, btnEdit is null, so this only stores the models; onResume displays
        // them later.
        restoreDetails(calculator);
    }

    private void setDetailsEditMode(boolean editMode) {

        isEditMode = editMode;
        // View mode shows Edit and hides Save, edit mode the reverse; INVISIBLE keeps the buttons'
        // layout space.
        btnEdit.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        btnSave.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        setEditTextEnabled(R.id.plan_name_edit_text, editMode);
        editPlanName.setSelection(editPlanName.getText().length());
        if (editMode) {
            // In edit mode the field takes focus and gets the shape drawable as its background; in
            // view mode it gets a plain white background.
            editPlanName.requestFocus();
            editPlanName.setBackgroundResource(R.drawable.shape);
        } else {
            editPlanName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    public boolean getDetailsMode() {

        // Returns the current edit state, which is kept apart from the flag set by setDetailsMode.
        return isEditMode;
    }

    public void setDetailsMode(boolean isEditMode) {
        this.mode = isEditMode;
    }

    private void onSave() {
        // Without a calculator, Save stores nothing and the edit state stays as it is.
        if (currentCalculator != null) {
            storeDetails(currentCalculator);
            setDetailsEditMode(false);
        }
    }

    private void restoreDetails(CalculatorModel newCalculator) {

        // The btnEdit check stands for "views created"; a null calculator leaves the views
        // unchanged.
        if (btnEdit != null && newCalculator != null) {
            setEditText(R.id.plan_name_edit_text, newCalculator != null ? newCalculator.getName() : "");
            // The stored modified date is formatted by JsonUtils.formatPlanDate before display.
            String manipulatedDate = JsonUtils.formatPlanDate(newCalculator.getModifiedDate());
            planLastChangedDate.setText(manipulatedDate);
            btnEdit.setEnabled(newCalculator != null);

            if (!mode) {
                // Switching on and then off runs the edit-mode steps, including the focus request,
                // and ends in view mode with the field disabled and a white background.
                setDetailsEditMode(true);
                setDetailsEditMode(false);
            } else {
                // With mode set, the details open straight in edit mode; SOFT_INPUT_ADJUST_PAN
                // pans the window so the focused field stays visible above the keyboard.
                setDetailsEditMode(true);
                boolean isFocussed = editPlanName.requestFocus();
                if (isFocussed) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        }
    }

    private void storeDetails(CalculatorModel calculator) {

        // The text is stored as typed, without trimming; the text watcher has already disabled
        // Save for blank names. The model is marked modified and saved together with the project
        // given to setCurrentCalculator.
        calculator.setName(editPlanName.getText().toString());
        calculator.setModified(true);

        MeasuringMasterApp.getProjectManager(getActivity()).saveCalculator(project, calculator);
    }
}
