/*
 * Collects a project's name, address, contact data, role and feature choices on a phone form, then
 * creates a new project or updates the selected one through the project manager. onCreate reads
 * the "Calling Activity" intent extra. When it is 120, the form is filled from the selected
 * project; otherwise the form starts blank with a default name. The role spinner drives
 * chooseUserRoles, which applies a checkbox preset through setSelectedRoles; role 9 reads its
 * preset from the "MMPreferences" store, which the save button writes back. The import button runs
 * the contacts permission flow before openContacts shows a picker dialog.
 */
package com.bosch.measuringmaster.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.fragment.ImportContactDialogFragment;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.KeyboardUtils;

import java.util.Date;

/**
 * Serves as its own spinner item listener and touch listener. onTouch sets userSelect, so that
 * edit mode can tell a user's pick apart from the setSelection call made in onCreate.
 */
public class EntryCustomerDataPhone extends AbstractBaseActivity implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private EditText textProjectName;
    private EditText streetName;
    private EditText zipCode;
    private EditText city;
    private EditText phone;
    private EditText emailAddress;
    private EditText country;
    private EditText customerName;
    private CheckBox checkboxDetailedPlan;
    private CheckBox checkboxAreaCalculator;
    private CheckBox checkboxQuickSketch;
    private CheckBox checkboxWall;
    private CheckBox checkboxPicture;
    private CheckBox checkboxThermoMeasuring;
    private CheckBox checkboxThermalImages;
    final Context context = this;
    /**
     * Mode value read from the intent extra, defaulting to 0. The value 120 selects edit mode in
     * every branch of this class; any other value creates a new project.
     */
    private int callingActivity;
    /**
     * The project whose id MeasuringMasterApp reports as selected. It is loaded in both modes, but
     * only the edit-mode paths read or write it.
     */
    private ProjectModel project;
    /**
     * Holds the spinner index and becomes the role stored on the project when saving. It starts at
     * 9, the preset that chooseUserRoles reads from preferences. In edit mode it is replaced by
     * the project's saved role.
     */
    private int userRole = 9;
    /**
     * Stays false until the spinner is touched. In edit mode, onItemSelected ignores selections
     * while it is false, so the initial setSelection does not overwrite the checkboxes loaded from
     * the project.
     */
    private boolean userSelect = false;
    EditText streetNo;
    /**
     * Opened in onCreate before the spinner gets its selection, because role 9's preset reads from
     * it. The editor is used by the save button to store role 9's checkboxes.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the form is never built. restartActivity is called instead,
        // and none of the view lookups or listeners below are set up in this pass.
        if (!DeviceUtils.checkStoragePermission(this)) {    //If permission is denied restart current activity
            restartActivity(this);
        } else {
            setContentView(R.layout.activity_entry_customer_data_phone);
            setCustomFont();
            setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
            callingActivity = getIntent().getIntExtra("Calling Activity", 0); // Used if called with project
            // Looked up by the selected project id even in create mode; the create path builds its
            // own ProjectModel and leaves this one untouched.
            project = MeasuringMasterApp.getProjectManager(this).getProjectById(MeasuringMasterApp.getSelectedprojID());
            //Set a keyboard visibility listener to change button visibility
            KeyboardUtils.setKeyboardVisibilityListener(this, new KeyboardUtils.KeyboardVisibilityListener() {
                @Override
                public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                    // Hides the save button while the soft keyboard is open and shows it again
                    // when the keyboard closes. In edit mode the delete button follows the same
                    // rule.
                    findViewById(R.id.btn_create_project).setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
                    if (callingActivity == 120) {
                        findViewById(R.id.button_delete).setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
                    }
                }
            });
            if (callingActivity == 120) {
                setActionBarMode(10);
                textProjectName = (EditText) findViewById(R.id.editText_ProjectName);
                // Copies the saved name only if it is not blank, and places the cursor after it so
                // typing appends. A blank saved name leaves the field as the layout defines it.
                if (project.getName().trim().length() > 0) {
                    textProjectName.setText(project.getName());
                    textProjectName.setSelection(project.getName().length());
                }
                streetName = (EditText) findViewById(R.id.editStreet);
                streetName.setText(project.getStreet());
                zipCode = (EditText) findViewById(R.id.editZip);
                zipCode.setText(project.getZipCode());
                city = (EditText) findViewById(R.id.editCity);
                city.setText(project.getCity());
                country = (EditText) findViewById(R.id.editCountry);
                country.setText(project.getCountry());
                phone = (EditText) findViewById(R.id.editPhone);
                phone.setText(project.getPhone());
                emailAddress = (EditText) findViewById(R.id.editEmail);
                emailAddress.setText(project.getEmail());
                customerName = (EditText) findViewById(R.id.editConatctPerson);
                customerName.setText(project.getCustomerName());
                // Each checkbox starts from the project's saved flag. disableUserSelectedFeatures
                // may then force some of them on and lock them.
                checkboxDetailedPlan = (CheckBox) findViewById(R.id.checkboxDetailedPlan);
                checkboxDetailedPlan.setChecked(project.isCheckboxDetailedPlan());
                checkboxAreaCalculator = (CheckBox) findViewById(R.id.checkbox_area_calculator);
                checkboxAreaCalculator.setChecked(project.isCheckboxAreaCalulator());
                checkboxQuickSketch = (CheckBox) findViewById(R.id.checkboxQuickSketch);
                checkboxQuickSketch.setChecked(project.isCheckboxQuickSketch());
                checkboxWall = (CheckBox) findViewById(R.id.checkboxWall);
                checkboxWall.setChecked(project.isCheckboxWall());
                checkboxPicture = (CheckBox) findViewById(R.id.checkboxPicture);
                checkboxPicture.setChecked(project.isCheckboxPicture());
                checkboxThermoMeasuring = (CheckBox) findViewById(R.id.checkboxThermoMeasuring);
                checkboxThermoMeasuring.setChecked(project.isCheckboxThermoMeasuring());
                checkboxThermalImages = (CheckBox) findViewById(R.id.checkboxThermalImages);
                checkboxThermalImages.setChecked(project.isCheckboxThermalImages());
                // Runs after every checkbox has been found and filled, because it reads and
                // changes all seven of them.
                disableUserSelectedFeatures();
            } else {
                // Create mode looks up the same views but leaves them empty, except for the
                // project name.
                setActionBarMode(6);
                textProjectName = (EditText) findViewById(R.id.editText_ProjectName);
                streetName = (EditText) findViewById(R.id.editStreet);
                zipCode = (EditText) findViewById(R.id.editZip);
                city = (EditText) findViewById(R.id.editCity);
                country = (EditText) findViewById(R.id.editCountry);
                phone = (EditText) findViewById(R.id.editPhone);
                emailAddress = (EditText) findViewById(R.id.editEmail);
                customerName = (EditText) findViewById(R.id.editConatctPerson);
                checkboxDetailedPlan = (CheckBox) findViewById(R.id.checkboxDetailedPlan);
                checkboxAreaCalculator = (CheckBox) findViewById(R.id.checkbox_area_calculator);
                checkboxQuickSketch = (CheckBox) findViewById(R.id.checkboxQuickSketch);
                checkboxWall = (CheckBox) findViewById(R.id.checkboxWall);
                checkboxPicture = (CheckBox) findViewById(R.id.checkboxPicture);
                checkboxThermoMeasuring = (CheckBox) findViewById(R.id.checkboxThermoMeasuring);
                checkboxThermalImages = (CheckBox) findViewById(R.id.checkboxThermalImages);

                // Prefills the name from a string resource and moves the cursor to its end. The
                // save check therefore passes unless the user clears the field.
                textProjectName.setText(R.string.new_project_name);
                textProjectName.setSelection(textProjectName.getText().length());
            }
            //Setup a shared preference so that you can save the user choices when user select to predefined scenario
            preferences = getSharedPreferences("MMPreferences", MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            if (getBaseContext() != null) {
                Spinner spinnerRole = (Spinner) findViewById(R.id.spinner_selectRole);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseContext(), R.array.role_selection, R.layout.simple_spinner_item_modified);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerRole.setAdapter(adapter);
                spinnerRole.setOnItemSelectedListener(this);
                spinnerRole.setOnTouchListener(this);
                // In edit mode the spinner starts at the project's stored role; in create mode it
                // keeps the default 9.
                if (callingActivity == 120) {
                    if (project != null) {
                        userRole = project.getUserRole();
                    }
                }
                // This index also picks the preset in chooseUserRoles. Case 9 reads preferences,
                // so they are set up before this.
                spinnerRole.setSelection(userRole);
            }
            final LinearLayout llayoutThermoMeasuring = (LinearLayout) findViewById(R.id.llayoutThermoMeasuring);
            final LinearLayout llayoutThermalImages = (LinearLayout) findViewById(R.id.llayoutThermalImages);
            View buttonSave = findViewById(R.id.btn_create_project);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every field is trimmed, so surrounding spaces are never saved, and a name
                    // made only of spaces counts as empty.
                    String strprojectName = textProjectName.getText().toString().trim();
                    String strstreetName =streetName.getText().toString().trim();
                    String strzipCode = zipCode.getText().toString().trim();
                    String strphone = phone.getText().toString().trim();
                    String strcity = city.getText().toString().trim();
                    String stremailAddress  = emailAddress.getText().toString().trim();
                    String strcountry = country.getText().toString().trim();
                    String strcustomerName= customerName.getText().toString().trim();
                    // getprojectDetails returns the same trimmed name as strprojectName. Its
                    // emptiness alone decides whether the project is saved.
                    String name = getprojectDetails();
                    IProjectManager projMgr=MeasuringMasterApp.getProjectManager(EntryCustomerDataPhone.this);

                    if(!name.isEmpty())
                    {
                        if (callingActivity != 120) {
                            // Create path. The manager builds the project from the name, the form
                            // values are copied in, and each checked box sets its flag to true. An
                            // unchecked box leaves the flag as createProjectWithName returned it.
                            ProjectModel currentProject = projMgr.createProjectWithName(strprojectName);
                            currentProject.setCreatedDate(new Date());
                            currentProject.setName(strprojectName);
                            currentProject.setStreet(strstreetName);
                            currentProject.setZipCode(strzipCode);
                            currentProject.setCity(strcity);
                            currentProject.setCustomerName(strcustomerName);
                            currentProject.setCountry(strcountry);
                            currentProject.setCreatedDate(new Date());
                            currentProject.setPhone(strphone);
                            currentProject.setEmail(stremailAddress);
                            if (checkboxDetailedPlan.isChecked()) {
                                currentProject.setCheckboxDetailedPlan(true);
                            }
                            if (checkboxAreaCalculator.isChecked()) {
                                currentProject.setCheckboxAreaCalulator(true);
                            }
                            if (checkboxQuickSketch.isChecked()) {
                                currentProject.setCheckboxQuickSketch(true);
                            }
                            if (checkboxWall.isChecked()) {
                                currentProject.setCheckboxWall(true);
                            }
                            if (checkboxPicture.isChecked()) {
                                currentProject.setCheckboxPicture(true);
                            }
                            // The two thermal checkboxes are null-checked here, unlike the others;
                            // a null one simply leaves its flag unset.
                            if (checkboxThermoMeasuring != null) {
                                if (checkboxThermoMeasuring.isChecked()) {
                                    currentProject.setCheckboxThermoMeasuring(true);
                                }
                            }
                            if (checkboxThermalImages != null) {
                                if (checkboxThermalImages.isChecked()) {
                                    currentProject.setCheckboxThermalImages(true);
                                }
                            }
                            currentProject.setUserRole(userRole);
                            currentProject.setModified(true);
                            // After saving, the new project's id becomes the selected one. Result
                            // 99 tells the caller that a project was created.
                            projMgr.saveProject(currentProject);
                            MeasuringMasterApp.saveSelectedProjID(currentProject.getIdentifier());
                            EntryCustomerDataPhone.this.setResult(99);
                            finish();
                        } else {
                            // Edit path. Every flag is written from its checkbox, so unchecking a
                            // box clears that feature. Result 120 tells the caller that the
                            // selected project was edited.
                            project.setCreatedDate(new Date());
                            project.setName(strprojectName);
                            project.setStreet(strstreetName);
                            project.setZipCode(strzipCode);
                            project.setCity(strcity);
                            project.setCustomerName(strcustomerName);
                            project.setCountry(strcountry);
                            project.setCreatedDate(new Date());
                            project.setPhone(strphone);
                            project.setEmail(stremailAddress);
                            project.setCheckboxDetailedPlan(checkboxDetailedPlan.isChecked());
                            project.setCheckboxAreaCalulator(checkboxAreaCalculator.isChecked());
                            project.setCheckboxQuickSketch(checkboxQuickSketch.isChecked());
                            project.setCheckboxWall(checkboxWall.isChecked());
                            project.setCheckboxPicture(checkboxPicture.isChecked());
                            project.setCheckboxThermoMeasuring(checkboxThermoMeasuring.isChecked());
                            project.setCheckboxThermalImages(checkboxThermalImages.isChecked());
                            project.setUserRole(userRole);
                            project.setModified(true);
                            projMgr.saveProject(project);
                            EntryCustomerDataPhone.this.setResult(120);
                            finish();
                        }
                    } else {
                        // An empty name shows the required error on the field and leaves the
                        // screen open for correction.
                        textProjectName.setError(getResources().getString(R.string.required));
                    }
                    //Save the user role features in preferences
                    if (userRole == 9) {
                        // Stored only for role 9, so choosing role 9 later restores these choices
                        // through chooseUserRoles. This block runs whether or not the name was
                        // valid. It also runs after finish(), which does not end the method.
                        preferencesEditor.putBoolean("prefDetailedPlan", checkboxDetailedPlan.isChecked());
                        preferencesEditor.putBoolean("prefAreaCalc", checkboxAreaCalculator.isChecked());
                        preferencesEditor.putBoolean("prefQuickSketch", checkboxQuickSketch.isChecked());
                        preferencesEditor.putBoolean("prefWall", checkboxWall.isChecked());
                        preferencesEditor.putBoolean("prefPictures", checkboxPicture.isChecked());
                        preferencesEditor.putBoolean("prefThermoMeasuring", checkboxThermoMeasuring.isChecked());
                        preferencesEditor.putBoolean("prefThermalImages", checkboxThermalImages.isChecked());
                        preferencesEditor.apply();
                    }
                }});

            textProjectName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears the required error on any change to the name, so the error disappears
                    // as soon as the user types.
                    textProjectName.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            Button buttonImportContact = (Button) findViewById(R.id.btnImportContact);
            buttonImportContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before API 23 (M), permissions are granted at install time, so the picker
                    // opens directly. From M on, READ_CONTACTS is checked at runtime, and a
                    // missing permission starts the request flow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            requestContactsPermission();
                        } else {
                            openContacts();
                        }
                    } else {
                        openContacts();
                    }
                }
            });
        }
    }

    //Open the conatcts using the import contact fragement
    private void openContacts() {
        // Queries all contacts sorted by display name only to count them, and closes the cursor
        // right away. A null cursor shows neither a toast nor the dialog.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");
        if (cursor != null) {
            int contactCount = cursor.getCount();
            cursor.close();
            if (contactCount == 0) {
                Toast.makeText(this, getResources().getString(R.string.no_contacts), Toast.LENGTH_LONG).show();
            } else {
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The dialog is created with this activity and shown in its own fragment
                // transaction under the tag "dialog".
                ImportContactDialogFragment.newInstance(this).show(ft, "dialog");
            }
        }
    }

    //Once permission is denied allow user to give permission by sending a request dialog
    private void requestContactsPermission() {
        // When the system would not show a rationale, an OK/Cancel dialog explains the need first
        // and OK sends the request. Otherwise the request goes out directly. Both use request code
        // 40, which onRequestPermissionsResult matches.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            showMessageOKCancel(getString(R.string.request_contacts_permission),
                    (dialog, i) -> {
                            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 40);
                    });
        } else {
            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 40);
        }
    }

    /**
     * The negative button has no listener, so Cancel only closes the dialog and no request is
     * made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 40:
                // Only the first result is checked because the request asks for a single
                // permission. A null or empty array, as on a cancelled request, falls through to
                // the denied toast.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContacts();
                } else {
                    Toast.makeText(EntryCustomerDataPhone.this, getString(R.string.contacts_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default :
                // Any other request code is passed to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //Disable the options which are already made part of a Plan/calculation etc.,
    private void disableUserSelectedFeatures() {
        // A feature is locked only when the project both has its flag set and already holds
        // content of that kind. Locking means checked, dimmed to 40% opacity and disabled. Boxes
        // that do not meet both conditions keep their current state.
        if (project.isCheckboxAreaCalulator() && project.hasCalculators()) {
            checkboxAreaCalculator.setChecked(true);
            checkboxAreaCalculator.setAlpha(0.4f);
            checkboxAreaCalculator.setEnabled(false);
        }
        boolean onlyQuicksketch = true;
        boolean quickSketchExists = false;
        if(project != null) {
            // Plans are loaded on demand when the project has none yet, so the loop below can see
            // them. The value 20.0f is passed to the loader as given.
            if(project.hasPlans() == false) {
               IProjectManager projMgr = MeasuringMasterApp.getProjectManager(this);
               projMgr.loadProjectPlans(project, 20.0f);
             }
                // onlyQuicksketch stays true only if every plan is a quick sketch, or if there are
                // no plans. quickSketchExists becomes true at the first quick sketch. For example,
                // plans [quick sketch, detailed] end with onlyQuicksketch false and
                // quickSketchExists true, so both boxes can lock.
                for(int i = 0; i < project.getPlans().size(); i++)  {
                    if(project.getPlans().get(i).isQuickSketch()) {
                        quickSketchExists = true;
                    }
                    else {
                            onlyQuicksketch = false;
                    }
                }
        }
        // The detailed plan box locks only if at least one plan is not a quick sketch. A project
        // holding only quick sketches leaves it editable.
        if (project.isCheckboxDetailedPlan() && project.hasPlans() && (onlyQuicksketch == false)) {
            checkboxDetailedPlan.setChecked(true);
            checkboxDetailedPlan.setAlpha(0.4f);
            checkboxDetailedPlan.setEnabled(false);
        }
        if (project.isCheckboxQuickSketch() && quickSketchExists) {
            checkboxQuickSketch.setChecked(true);
            checkboxQuickSketch.setAlpha(0.4f);
            checkboxQuickSketch.setEnabled(false);
        }
        if (project.isCheckboxWall() && project.hasWalls()) {
            checkboxWall.setChecked(true);
            checkboxWall.setAlpha(0.4f);
            checkboxWall.setEnabled(false);
        }
        if (project.isCheckboxPicture() && project.hasPictureList()) {
            checkboxPicture.setChecked(true);
            checkboxPicture.setAlpha(0.4f);
            checkboxPicture.setEnabled(false);
        }
        if (project.isCheckboxThermoMeasuring() && project.hasThermoMeasuring()) {
            checkboxThermoMeasuring.setChecked(true);
            checkboxThermoMeasuring.setAlpha(0.4f);
            checkboxThermoMeasuring.setEnabled(false);
        }
        if (project.isCheckboxThermalImages() && project.hasThermalList()) {
            checkboxThermalImages.setChecked(true);
            checkboxThermalImages.setAlpha(0.4f);
            checkboxThermalImages.setEnabled(false);
        }
    }

    //Closes the screen when the close icon in the action bar is pressed
    @Override
    public void onActionBarItemClick(View v) {
        // Hides the soft keyboard before finishing. No result is set, so nothing entered on the
        // form is saved.
        if (v.getId() == R.id.icon_nav_close) {
            closeSoftKeyboard();
            finish();
        }
    }

    /**
     * Returns the trimmed project name; the save button treats an empty result as a missing name.
     */
    private String getprojectDetails() {
        return textProjectName.getText().toString().trim();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no option items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the base class.
        if(id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the labels in the content view, so it must run after setContentView. The project
     * name label also gets an asterisk after its text through Html.fromHtml, marking it as
     * required.
     */
    private void setCustomFont() {
        // Applying custom font
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/boschsans_regular.ttf");
        TextView projectNameTextView = (TextView) findViewById(R.id.textViewProjectName);
        projectNameTextView.setTypeface(font);
        projectNameTextView.setText(Html.fromHtml(getResources().getString(R.string.project_name) + " <font color='#EE0000'>*</font>"));
        ((TextView) findViewById(R.id.textStreet)).setTypeface(font);
        ((TextView) findViewById(R.id.zip)).setTypeface(font);
        ((TextView) findViewById(R.id.textCountry)).setTypeface(font);
        ((TextView) findViewById(R.id.textContactPerson)).setTypeface(font);
        ((TextView) findViewById(R.id.numberPhone)).setTypeface(font);
        ((TextView) findViewById(R.id.textpredefined)).setTypeface(font);
        ((TextView) findViewById(R.id.textDetailedPlan)).setTypeface(font);
        ((TextView) findViewById(R.id.textQuickSketch)).setTypeface(font);
        ((TextView) findViewById(R.id.textThermoMeasuring)).setTypeface(font);
        ((TextView) findViewById(R.id.textThermalImages)).setTypeface(font);
        ((TextView) findViewById(R.id.textareacalculator)).setTypeface(font);
        ((TextView) findViewById(R.id.textWall)).setTypeface(font);
        ((TextView) findViewById(R.id.textPicture)).setTypeface(font);
        ((TextView) findViewById(R.id.email)).setTypeface(font);
        ((TextView) findViewById(R.id.display_info_personalsettings)).setTypeface(font);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // In edit mode a selection counts only after the spinner was touched. In create mode every
        // selection counts, including the first one from setSelection. Example: editing a project
        // with role 3, setSelection(3) arrives with userSelect false, so the saved boxes stay.
        // After a touch, picking 1 sets userRole to 1 and applies preset 1.
        if ((userSelect) && (callingActivity == 120)) {
            userRole = pos;
            chooseUserRoles(pos);
        } else if (callingActivity != 120) {
            userRole = pos;
            chooseUserRoles(pos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Maps a spinner index to a fixed checkbox preset, in setSelectedRoles' parameter order. An
     * index outside 0 to 9 changes nothing. In case 9, any key that was never saved defaults to
     * true, so role 9 starts with all seven boxes checked.
     */
    private void chooseUserRoles(int position) {
        switch (position) {
            case 0:
                // Traced through the parameter order, index 0 checks detailed plan, wall, area
                // calculator, thermo, thermal and pictures, and unchecks quick sketch.
                setSelectedRoles(true, false, true, true, true, true, true);
                break;
            case 1:
                setSelectedRoles(true, true, true, true, false, false, true);
                break;
            case 2:
                setSelectedRoles(false, true, true, true, true, true, true);
                break;
            case 3:
                setSelectedRoles(false, true, true, true, true, true, true);
                break;
            case 4:
                setSelectedRoles(false, true, false, false, true, true, true);
                break;
            case 5:
                setSelectedRoles(false, true, true, true, true, true, true);
                break;
            case 6:
                setSelectedRoles(true, true, false, true, true, true, true);
                break;
            case 7:
                setSelectedRoles(true, true, true, true, false, false, true);
                break;
            case 8:
                // Index 8 checks only the area calculator and pictures.
                setSelectedRoles(false, false, false, true, false, false, true);
                break;
            case 9:
                // The preference keys are passed in parameter order, so "prefAreaCalc" lands in
                // the fourth argument, areaCalc, not in the field order.
                setSelectedRoles(preferences.getBoolean("prefDetailedPlan", true), preferences.getBoolean("prefQuickSketch", true), preferences.getBoolean("prefWall", true), preferences.getBoolean("prefAreaCalc", true), preferences.getBoolean("prefThermoMeasuring", true), preferences.getBoolean("prefThermalImages", true), preferences.getBoolean("prefPictures", true));
                break;
        }
    }

    /**
     * The parameter order (detailedPlan, quickSketch, wall, areaCalc, ...) is not the order of the
     * checkbox fields (detailed plan, area calculator, quick sketch, wall, picture, thermo, thermal).
     * Any new preset row has to follow the parameter order.
     */
    private void setSelectedRoles(boolean detailedPlan, boolean quickSketch, boolean wall, boolean areaCalc, boolean thermoMeasuring, boolean thermalImages, boolean pictures) {
        checkboxDetailedPlan.setChecked(detailedPlan);
        checkboxAreaCalculator.setChecked(areaCalc);
        checkboxQuickSketch.setChecked(quickSketch);
        checkboxWall.setChecked(wall);
        checkboxPicture.setChecked(pictures);
        checkboxThermoMeasuring.setChecked(thermoMeasuring);
        checkboxThermalImages.setChecked(thermalImages);
        // A preset may uncheck features the project already has content for. In edit mode, the
        // lock pass runs again to force those boxes back on, while other boxes keep the preset
        // value.
        if (callingActivity == 120) {
            disableUserSelectedFeatures();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the spinner handle the touch as usual; the flag only records that
        // the user has interacted with it.
        userSelect = true;
        return false;
    }

}
