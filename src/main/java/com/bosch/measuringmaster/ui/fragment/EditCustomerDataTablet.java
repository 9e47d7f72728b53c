/*
 * Edits the selected project's customer details and feature checkboxes in a dialog, and can fill
 * the address fields from a phone contact. onCreate looks up the project and the shared
 * preferences, and onCreated fills the form, locks features that already hold content and wires
 * the role spinner, import button and save button. The contact import goes through a permission
 * check, then openContactList, which queries all contacts and starts LoadContact to build
 * contactInfos in the background before showing the list. Tapping a contact calls
 * openContactDetail, whose OK button copies the chosen values into the form. While the popup is
 * showing, its state (open flags, tapped position, search text) is saved on rotation and restored
 * by onCreated and onPostExecute; every lifecycle entry point first requires
 * DeviceUtils.checkStoragePermission.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ContactPersonAddress;
import com.bosch.measuringmaster.model.Contacts;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.adapter.ContactListAdapter;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class responsible to generate customer data edit view. It's contain the
 * all UI components click and action listeners. It used to fetch value from UI
 * and generate project. For tablet.
 *
 */

public class EditCustomerDataTablet extends AbstractDialogFragment implements OnItemSelectedListener, OnTouchListener {

    /**
     * Request code matched in onActivityResult; only a RESULT_OK answer for it is passed on to the
     * target fragment.
     */
    private static final int DATEPICKER_FRAGMENT = 1;
    /**
     * Static, so it is one field shared by every instance of this dialog; it is reassigned each
     * time onCreated runs and read by the save handler and the text watcher.
     */
    private static EditText textProjectName;
    /**
     * Filled from the project in onCreated and read back, trimmed, by the save handler; the
     * contact detail OK button writes into the same views by looking them up by id.
     */
    private EditText streetName, zipCode, city, phone, emailAddress, country, customerName;
    private ProjectModel project;
    private int userRole;
    private Button importContact;
    private PopupWindow popupWindowContacts;
    private View contactsView;
    /**
     * True while the popup shows one contact's detail instead of the list; saved with the popup
     * state so onPostExecute can reopen the detail after recreation.
     */
    private boolean isDetailPopUpOpen = false;
    /**
     * Set only by onTouch on the spinner, so onItemSelected applies role presets after a real
     * touch and ignores the selection made by setSelection in onCreated.
     */
    private boolean userSelect = false;
    private SharedPreferences preferences;
    /**
     * Editor used only by the save handler to store the custom preset when the role index is 9.
     */
    private Editor preferencesEditor;
    /**
     * Mirror the project's feature flags; disableUserSelectedFeatures forces some of them checked
     * and disabled.
     */
    private CheckBox detailedPlan, areaCalculator, quickSketch, wall, picture,thermoMeasuring,thermalImages;

    private static final String KEY_TITLE = "title";
    /**
     * Filled by LoadContact in cursor order (display name ascending); list row indexes and the
     * saved position index into it.
     */
    private ArrayList<Contacts> contactInfos = null;
    /**
     * Cursor over all contacts, opened in openContactList and walked by LoadContact in the
     * background.
     */
    private Cursor phones;
    /**
     * The running contact load; cancelled in onCreate and when the popup is dismissed.
     */
    private LoadContact loadContact;
    private ListView listView;
    private ContactListAdapter adapter;
    /**
     * The contact tapped most recently in the list.
     */
    private Contacts contactData = new Contacts();

    private Typeface mFont_boschsans_regular;
    private RelativeLayout rlProgressBar;
    /**
     * Bundle keys below are written only when the popup is showing at save time, so on any other
     * restore the getters fall back to false, 0 and null.
     */
    private static final String STATE_POPUP_OPEN = "POPUP_OPEN";
    private static final String STATE_POPUP_OPEN_DETAIL = "POPUP_DETAIL";
    private static final String STATE_POSITION = "POSITION";
    private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";
    private static final String SEARCH_STRING = "SEARCH_STRING";
    /**
     * isPopUpOpen is set when the list opens and cleared on dismiss or OK; a restored true makes
     * onCreated reopen the list. A restored isDeleteDialogOpen only hides the soft keyboard.
     */
    private boolean isPopUpOpen = false, isDeleteDialogOpen = false;
    /**
     * Last query typed in the contact search; cleared on dismiss, back and OK, and reapplied
     * before the detail is reopened after recreation.
     */
    private String search_string = "";
    EditText streetNo;
    private LinearLayout llayout_thermoMeasuring,llayout_thermalImages;


    /**
     * Builds the dialog with its title under "title" and the form layout resource under "content"
     * in the argument bundle.
     */
    public static EditCustomerDataTablet newInstance(Context context, String title) {

        EditCustomerDataTablet contentFragment = new EditCustomerDataTablet();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putInt("content", R.layout.fragment_create_customer_data);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rest of the setup is skipped when the storage permission check fails, which leaves
        // project and preferences null.
        super.onCreate(savedInstanceState);

        if (DeviceUtils.checkStoragePermission(getActivity())) {
            importContact = (Button) findViewById(R.id.btnImportContact);

            // Keeps an existing list if the instance is reused; openContactList replaces it with a
            // fresh one anyway.
            if (contactInfos == null) {
                contactInfos = new ArrayList<Contacts>();
            }
            // When the popup was not showing at save time these keys are absent, so the flags come
            // back false, position 0 and search_string null (Bundle.getString returns null for a
            // missing key).
            if (savedInstanceState != null) {
                isPopUpOpen = savedInstanceState.getBoolean(STATE_POPUP_OPEN);
                isDetailPopUpOpen = savedInstanceState.getBoolean(STATE_POPUP_OPEN_DETAIL);
                // position is static, so it also keeps its value across instances; the bundle copy
                // makes the restored value explicit.
                position = savedInstanceState.getInt(STATE_POSITION, 0);
                isDeleteDialogOpen = savedInstanceState.getBoolean(DELETE_POPUP_OPEN);
                search_string = savedInstanceState.getString(SEARCH_STRING);
            }
            // Stops a load left from an earlier run so it cannot keep filling contactInfos.
            if (loadContact != null) {
                loadContact.cancel(true);
            }

            // The project being edited is the one whose id the application holds as selected.
            IProjectManager projectManager = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity());
            if (projectManager != null) {
                project = projectManager.getProjectById(MeasuringMasterApp.getSelectedprojID());
            }
            // The editor is kept for the role 9 preset writes in
            // the save handler. apply has nothing pending at this point.
            preferences = getActivity().getSharedPreferences("MMPreferences", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            preferencesEditor.apply();
        }
    }

    /**
     * Saves the popup state only when it is actually showing, then dismisses it; the values go
     * into the bundle first because the dismiss listener clears isPopUpOpen, isDetailPopUpOpen and
     * search_string.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (popupWindowContacts != null && popupWindowContacts.isShowing() == true) {
            bundle.putBoolean(STATE_POPUP_OPEN, isPopUpOpen);
            bundle.putBoolean(STATE_POPUP_OPEN_DETAIL, isDetailPopUpOpen);
            bundle.putInt(STATE_POSITION, position);
            bundle.putString(SEARCH_STRING, search_string);
            popupWindowContacts.dismiss();
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Builds the form from the project: text fields, feature checkboxes, role spinner and the
     * three buttons, then reopens the contact popup if it was open before recreation.
     */
    @Override
    void onCreated() {
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            textProjectName = (EditText) findViewById(R.id.editText_ProjectName);
            textProjectName.setText(project.getName());

            // Puts the cursor after the last character of the loaded name.
            textProjectName.setSelection(project.getName().length());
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

            detailedPlan = (CheckBox) findViewById(R.id.checkboxDetailedPlan);
            detailedPlan.setChecked(project.isCheckboxDetailedPlan());
            areaCalculator = (CheckBox) findViewById(R.id.checkboxAreaCalcualtor);
            areaCalculator.setChecked(project.isCheckboxAreaCalulator());
            quickSketch = (CheckBox) findViewById(R.id.checkboxQuickSketch);
            quickSketch.setChecked(project.isCheckboxQuickSketch());
            wall = (CheckBox) findViewById(R.id.checkboxWall);
            wall.setChecked(project.isCheckboxWall());
            picture = (CheckBox) findViewById(R.id.checkboxPicture);
            picture.setChecked(project.isCheckboxPicture());
            thermoMeasuring = (CheckBox)findViewById(R.id.checkboxThermoMeasuring);
            thermoMeasuring.setChecked(project.isCheckboxThermoMeasuring());
            thermalImages = (CheckBox)findViewById(R.id.checkboxThermalImages);
            thermalImages.setChecked(project.isCheckboxThermalImages());
            llayout_thermoMeasuring= (LinearLayout)findViewById(R.id.llayoutThermoMeasuring);
            llayout_thermalImages=(LinearLayout)findViewById(R.id.llayoutThermalImages);

            // Must run after the checkboxes are set from the project, because it overrides those
            // whose feature already has content.
            disableUserSelectedFeatures();

            setCustomFont();

            // Role spinner backed by the role_selection array; the touch listener marks user-made
            // selections for onItemSelected.
            Spinner spinnerRole = (Spinner) findViewById(R.id.spinner_selectRole);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.role_selection,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerRole.setAdapter(adapter);
            spinnerRole.setOnItemSelectedListener(this);
            spinnerRole.setOnTouchListener(this);
            // userRole starts as the stored role, and setSelection shows it without applying a
            // preset because userSelect is still false.
            this.userRole = project.getUserRole();
            spinnerRole.setSelection(project.getUserRole());

            Button btnCancel = (Button) findViewById(R.id.button_cancel);
            // Places the cancel button to the left of the save button in the relative layout.
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) btnCancel
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_create_project);
            btnCancel.setLayoutParams(layoutParams);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }

            });

            importContact = (Button) findViewById(R.id.btnImportContact);
            importContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Hides the keyboard so it does not cover the contact popup.
                    InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Runtime permission is only needed on API 23 and later; below that the
                    // contacts list opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestContactsPermission();
                    } else {
                        openContactList();
                    }

                }

            });
            // The create-project button is reused and relabelled as "save changes".
            final Button btnCreateProject = (Button) findViewById(R.id.btn_create_project);
            btnCreateProject.setText(getResources().getString(R.string.save_changes));
            btnCreateProject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());

                    // Every field is trimmed before it is checked or stored.
                    String projectName = textProjectName.getText().toString().trim();
                    String street = streetName.getText().toString().trim();
                    String zip = zipCode.getText().toString().trim();
                    String cityName = city.getText().toString().trim();
                    String customerPhone = phone.getText().toString().trim();
                    String customerEmail = emailAddress.getText().toString().trim();
                    String countryName = country.getText().toString().trim();
                    String customer = customerName.getText().toString().trim();

                    // Only a non-empty name saves; otherwise an error is shown on the name field
                    // and the dialog stays open.
                    if (!projectName.isEmpty()) {
                        project.setName(projectName);
                        project.setStreet(street);
                        project.setZipCode(zip);
                        project.setCity(cityName);
                        project.setCustomerName(customer);
                        project.setCountry(countryName);
                        // The created date is overwritten with the current time on every save.
                        project.setCreatedDate(new Date());
                        project.setPhone(customerPhone);
                        project.setEmail(customerEmail);

                        project.setCheckboxDetailedPlan(detailedPlan.isChecked());
                        project.setCheckboxAreaCalulator(areaCalculator.isChecked());
                        project.setCheckboxQuickSketch(quickSketch.isChecked());
                        project.setCheckboxWall(wall.isChecked());
                        project.setCheckboxPicture(picture.isChecked());
                        project.setCheckboxThermoMeasuring(thermoMeasuring.isChecked());
                        project.setCheckboxThermalImages(thermalImages.isChecked());
                        project.setUserRole(userRole);
                        project.setModified(true);
                        projectManager.saveProject(project);
                        // Reports 120 to the target fragment and closes the dialog after saving.
                        sendResult(120);
                        dismiss();

                    } else {
                        textProjectName.setError(getResources().getString(R.string.required));

                    }
                    // Role index 9 is the custom role: the current checkbox states become the
                    // preset that onItemSelected reads back for that role. This runs whether or
                    // not the name check passed, and commit writes synchronously.
                    if (userRole == 9) {
                        preferencesEditor.putBoolean("prefDetailedPlan", detailedPlan.isChecked());
                        preferencesEditor.putBoolean("prefAreaCalc", areaCalculator.isChecked());
                        preferencesEditor.putBoolean("prefQuickSketch", quickSketch.isChecked());
                        preferencesEditor.putBoolean("prefWall", wall.isChecked());
                        preferencesEditor.putBoolean("prefPictures", picture.isChecked());
                        preferencesEditor.putBoolean("prefThermoMeasuring", thermoMeasuring.isChecked());
                        preferencesEditor.putBoolean("prefThermalImages", thermalImages.isChecked());

                        preferencesEditor.commit();
                    }
                }
            });

            // Text watcher listeners
            textProjectName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    textProjectName.setError(null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Reopens the contact list after recreation when it was showing at save time.
            if (isPopUpOpen == true) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openContactList();
            }
            // A restored delete dialog flag only keeps the soft keyboard hidden.
            if (isDeleteDialogOpen == true) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

    }

    /**
     * When no rationale is due (first request, or the user chose not to be asked again) an
     * explanation dialog is shown and the request is sent only if OK is pressed; otherwise the
     * request goes out at once. Code 40 is handled in onRequestPermissionsResult.
     */
    private void requestContactsPermission() {
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            showMessageOKCancel(getString(R.string.request_contacts_permission),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 40);
                        }
                    });
            return;
        }
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 40);
    }

    /**
     * Two-button dialog; Cancel has no listener and only closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * For code 40 the list opens only if the first result is granted, otherwise a toast tells the
     * user; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 40: {

                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    openContactList();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.contacts_permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * For each feature that the project already has enabled and holds content for, forces its
     * checkbox on, dims it to 0.4 alpha and disables it. It reads the project's stored flags, not
     * the boxes, so after a role preset it checks locked boxes again.
     */
    private void disableUserSelectedFeatures() {

        // The area calculator stays locked while the project has calculators.
        if (project.isCheckboxAreaCalulator()) {
            if (project.hasCalculators()) {
                areaCalculator.setChecked(true);
                areaCalculator.setAlpha(0.4f);
                areaCalculator.setEnabled(false);
            }
        }
        // With no plans, areAllPlansQuickSketch stays true and anyPlanIsQuickSketch stays false,
        // so neither plan box is locked.
        Boolean areAllPlansQuickSketch = false;
        Boolean anyPlanIsQuickSketch = false;
        if (project != null) {
            // Plans are loaded on demand so the checks below see them.
            if (!project.hasPlans()) {
                // Load plans if necessary
                IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
                projectManager.loadProjectPlans(project, 20f);
            }
            areAllPlansQuickSketch = true;
            // Example: plans [quick sketch, detailed] give any = true and all = false, which locks
            // both the quick sketch and the detailed plan boxes.
            for (int i = 0; i < project.getPlans().size(); i++) {
                if (project.getPlans().get(i).isQuickSketch()) {
                    anyPlanIsQuickSketch = true;
                } else {
                    areAllPlansQuickSketch = false;
                }
            }
        }
        // The detailed plan box is locked only when at least one plan is not a quick sketch.
        if (project.isCheckboxDetailedPlan() && project.hasPlans() && areAllPlansQuickSketch == false) {
            detailedPlan.setChecked(true);
            detailedPlan.setAlpha(0.4f);
            detailedPlan.setEnabled(false);

        }

        if (project.isCheckboxQuickSketch() && anyPlanIsQuickSketch) {
            quickSketch.setChecked(true);
            quickSketch.setAlpha(0.4f);
            quickSketch.setEnabled(false);

        }
        if (project.isCheckboxWall() && project.hasWalls()) {
            wall.setChecked(true);
            wall.setAlpha(0.4f);
            wall.setEnabled(false);

        }
        if (project.isCheckboxPicture() && project.hasPictureList()) {
            picture.setChecked(true);
            picture.setAlpha(0.4f);
            picture.setEnabled(false);

        }

        if(project.isCheckboxThermoMeasuring() && project.hasThermoMeasuring()){
            thermoMeasuring.setChecked(true);
            thermoMeasuring.setAlpha(0.4f);
            thermoMeasuring.setEnabled(false);
        }
        if(project.isCheckboxThermalImages() && project.hasThermalList()){
            thermalImages.setChecked(true);
            thermalImages.setAlpha(0.4f);
            thermalImages.setEnabled(false);
        }

    }

    /**
     * Calls the target fragment's onActivityResult directly with this dialog's target request
     * code, the given code as result and an empty intent.
     */
    private void sendResult(int response) {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), response, intent);
    }

    /**
     * method to open contact list
     */
    @SuppressWarnings({"deprecation"})
    private void openContactList() {
        // Errors while building the popup are caught at the end, logged and not rethrown.
        try {

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Set first so the state is recorded as open as soon as the list is requested.
            isPopUpOpen = true; // it is use to restore state of pop up
            // Popup size comes from integer resources.
            int width = getResources().getInteger(R.integer.contacts_width);
            int height = getResources().getInteger(R.integer.contacts_height);

            contactsView = inflater.inflate(R.layout.bg_contacts_popup_window,
                    (ViewGroup) findViewById(R.id.contacts_list_popup));
            // Each opening starts from an empty list that LoadContact fills again.
            contactInfos = new ArrayList<Contacts>();
            listView = (ListView) contactsView.findViewById(R.id.contacts_list);
            // All contacts, sorted by display name ascending; this order fixes the indexes used in
            // contactInfos.
            phones = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            if (phones != null) {
                // With no contacts only a toast is shown; no popup is built and no load starts.
                if (phones.getCount() == 0) {
                    // If contacts list size is empty return the following Toast
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_contacts), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Focusable popup; a background drawable is set because PopupWindow needs one
                    // to close on outside touches and back presses on older platform versions.
                    popupWindowContacts = new PopupWindow(contactsView, width, height, true);
                    popupWindowContacts.setBackgroundDrawable(new ColorDrawable());

                    // Posting defers showAsDropDown until after the current callback returns,
                    // which matters when this runs from onCreated during a restore.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {

                        public void run() {
                            popupWindowContacts.showAsDropDown(importContact, getResources().getInteger(R.integer.contacts_popup_offset_x),
                                    getResources().getInteger(R.integer.contacts_popup_offset_y));
                        }
                    });

                    // On dismiss the load is stopped, the orientation lock set by LoadContact is
                    // released and the popup state is reset.
                    popupWindowContacts.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            if (loadContact != null) {
                                loadContact.cancel(true);
                            }
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            isPopUpOpen = false; // it is use to restore state of
                            // pop up
                            isDetailPopUpOpen = false; // it is use to restore
                            // state of pop up
                            search_string = "";
                        }
                    });
                    // Fills contactInfos in the background; the list adapter is created in
                    // onPostExecute.
                    loadContact = new LoadContact();
                    loadContact.execute();
                }
            }

            // The search view is set up even when no popup was created.
            SearchView searchView = (SearchView) contactsView.findViewById(R.id.searchView);
            // The platform search plate is looked up by name; if it is not found the id is 0, the
            // view is null and the colour is skipped.
            int searchPlateId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);
            if (searchPlate != null) {
                searchPlate.setBackgroundColor(Color.WHITE);
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Keeps the query so it can be reapplied after recreation, then filters the
                    // list adapter.
                    search_string = newText;
                    adapter.filter(newText);
                    return false;

                }
            });
        } catch (Exception e) {
            Log.e("EditCustomerDataTablet", "Exception ", e);

        }
    }

    /**
     * Index into contactInfos of the last tapped contact; static, and also saved in the bundle, so
     * the detail can be reopened after recreation.
     */
    private static int position;

    /**
     * this method is to open the contact details
     *
     * @param data contacts info
     */
    private void openContactDetail(Contacts data) {

        if (DeviceUtils.checkStoragePermission(getActivity())) {
            isDetailPopUpOpen = true;
            LinearLayout linearLayoutDetail = (LinearLayout) contactsView.findViewById(R.id.linearLayoutContactDetail);
            LinearLayout linearLayoutContactSearch = (LinearLayout) contactsView.findViewById(R.id.searchLayout);
            ListView listView = (ListView) contactsView.findViewById(R.id.contacts_list);
            linearLayoutDetail.setVisibility(View.VISIBLE);
            linearLayoutContactSearch.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            ScrollView scrollView = (ScrollView) contactsView.findViewById(R.id.scrollContactDetail);
            scrollView.setVisibility(View.VISIBLE);
            DeviceUtils.adjustListViewHeightForChildren(null);
            final ListView lvAddress = (ListView) contactsView.findViewById(R.id.listviewAddress);
            final ListView lvEmail = (ListView) contactsView.findViewById(R.id.listviewEmail);
            final ListView lvPhoneNum = (ListView) contactsView.findViewById(R.id.listviewPhone);
            lvPhoneNum.setVisibility(View.VISIBLE);
            lvEmail.setVisibility(View.VISIBLE);
            lvAddress.setVisibility(View.VISIBLE);

            TextView txtName = (TextView) contactsView.findViewById(R.id.txt_contacts);
            txtName.setText(data.getName());
            txtName.setTypeface(mFont_boschsans_regular);

            TextView phoneTxt = (TextView) contactsView.findViewById(R.id.detailedPhone);
            phoneTxt.setTypeface(mFont_boschsans_regular);

            TextView emailTxt = (TextView) contactsView.findViewById(R.id.detailedEmail);
            emailTxt.setTypeface(mFont_boschsans_regular);

            TextView addressTxt = (TextView) contactsView.findViewById(R.id.detailedAddress);
            addressTxt.setTypeface(mFont_boschsans_regular);
            View contactListItem = View.inflate(getActivity(), R.layout.single_select_contact_list, null);
            CheckedTextView contactDetailItem = (CheckedTextView) contactListItem.findViewById(R.id.contactDetailItem);
            contactDetailItem.setTypeface(mFont_boschsans_regular);
            // Slot 1 holds the chosen email and slots 2 to 5 the chosen street, postal code, city
            // and country; slot 0 is not written.
            final String[] selectList = new String[6];
            // Phone selection allows several numbers and starts with the first one.
            final List<String> phoneNums = new ArrayList<String>();
            // Lists with no entries are hidden instead of shown empty.
            if ((data.getPhoneList() != null) && (data.getPhoneList().size() != 0)) {
                lvPhoneNum
                        .setAdapter(new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.single_select_contact_list,
                                data.getPhoneList()));
                DeviceUtils.adjustListViewHeightForChildren(lvPhoneNum);
                // Marks the first row as chosen to match the default kept in phoneNums.
                lvPhoneNum.setItemChecked(0, true);
                phoneNums.add(data.getPhoneList().get(0));
            } else {
                lvPhoneNum.setAdapter(null);
                lvPhoneNum.setVisibility(View.GONE);
            }

            // The first email is the default until another row is tapped.
            if ((data.getEmailList() != null) && (!data.getEmailList().isEmpty())) {
                if (data.getEmailList().size() != 0) {
                    lvEmail.setAdapter(new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.single_select_contact_list,
                            data.getEmailList()));
                    DeviceUtils.adjustListViewHeightForChildren(lvEmail);
                    lvEmail.setItemChecked(0, true);
                    selectList[1] = data.getEmailList().get(0);

                }
            } else {
                lvEmail.setAdapter(null);
                lvEmail.setVisibility(View.GONE);

            }

            if ((data.getAddressList() != null) && (!data.getAddressList().isEmpty())) {
                if (data.getAddressList().size() != 0) {

                    List<ContactPersonAddress> addressList = data.getAddressList();
                    List<String> addressTexts = new ArrayList<String>();
                    // Builds one display line per address from whatever parts exist, e.g. street
                    // "Main St 1", postal code "12345", city "Town", country "DE" give "Main St 1
                    // \n12345 Town \nDE"; with no street the text starts with a single space.
                    for (ContactPersonAddress address : addressList) {
                        String actualAddress = " ";
                        if (address.getStreet() != null) {
                            actualAddress = address.getStreet() + " ";
                        }
                        if (address.getPoBoxNumber() != null) {
                            actualAddress = actualAddress + " " + address.getPoBoxNumber();
                        }
                        if (address.getPostalCode() != null) {
                            actualAddress = actualAddress + " \n" + address.getPostalCode();
                        }
                        if (address.getCity() != null) {
                            actualAddress = actualAddress + " " + address.getCity();
                        }
                        if (address.getCountry() != null) {
                            actualAddress = actualAddress + " \n" + address.getCountry();
                        }
                        addressTexts.add(actualAddress);
                    }

                    lvAddress.setAdapter(new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.single_select_contact_list,
                            addressTexts));
                    DeviceUtils.adjustListViewHeightForChildren(lvAddress);
                    lvAddress.setItemChecked(0, true);
                    // The form gets the raw parts of the first address, not the composed display
                    // text.
                    selectList[2] = data.getAddressList().get(0).getStreet();
                    selectList[3] = data.getAddressList().get(0).getPostalCode();
                    selectList[4] = data.getAddressList().get(0).getCity();
                    selectList[5] = data.getAddressList().get(0).getCountry();
                }
            } else {
                lvAddress.setAdapter(null);
                lvAddress.setVisibility(View.GONE);

            }

            // Tapping a number toggles it in or out of the selection, so the order is tap order:
            // starting from [A], tapping C gives [A, C] and then tapping A gives [C].
            lvPhoneNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (phoneNums != null) {
                        if (!phoneNums.contains(data.getPhoneList().get(arg2))) {
                            phoneNums.add(data.getPhoneList().get(arg2));
                        } else {
                            phoneNums.remove(data.getPhoneList().get(arg2));
                        }
                    }
                }
            });

            // Email is single choice: the last tapped row wins.
            lvEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                    selectList[1] = data.getEmailList().get(arg2);
                }
            });
            // Tapping an address replaces all four address slots with that entry's parts.
            lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    selectList[2] = data.getAddressList().get(arg2).getStreet();
                    selectList[3] = data.getAddressList().get(arg2).getPostalCode();
                    selectList[4] = data.getAddressList().get(arg2).getCity();
                    selectList[5] = data.getAddressList().get(arg2).getCountry();
                }
            });

            Button okBtn = (Button) contactsView.findViewById(R.id.okBtn);
            okBtn.setVisibility(View.VISIBLE);

            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the popup, then writes the chosen values into the form; the phones
                    // are joined with commas, e.g. [A, C] gives "A,C" and an empty selection gives
                    // "".
                    isPopUpOpen = false; // it is use to restore state of pop up
                    popupWindowContacts.dismiss();
                    search_string = "";
                    String phone = "";
                    ((EditText) findViewById(R.id.editConatctPerson)).setText(data.getName());
                    for (int i = 0; i < phoneNums.size(); i++) {
                        if (i == phoneNums.size() - 1) {
                            phone = phone + phoneNums.get(i);
                        } else {
                            phone = phone + phoneNums.get(i) + ",";
                        }
                    }
                    if (phone != null) {
                        ((EditText) findViewById(R.id.editPhone)).setText(phone);
                    }
                    ((EditText) findViewById(R.id.editEmail)).setText(selectList[1]);
                    ((EditText) findViewById(R.id.editStreet)).setText(selectList[2]);
                    ((EditText) findViewById(R.id.editZip)).setText(selectList[3]);
                    ((EditText) findViewById(R.id.editCity)).setText(selectList[4]);
                    ((EditText) findViewById(R.id.editCountry)).setText(selectList[5]);

                }
            });

            ImageButton backBtn = (ImageButton) contactsView.findViewById(R.id.backBtn);
            backBtn.setVisibility(View.VISIBLE);
            // Returns from the detail to the list and search, restores the title and clears the
            // detail flag and saved query.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout linearLayoutDetail = (LinearLayout) contactsView
                            .findViewById(R.id.linearLayoutContactDetail);
                    LinearLayout linearLayoutContactSearch = (LinearLayout) contactsView.findViewById(R.id.searchLayout);
                    ListView listView = (ListView) contactsView.findViewById(R.id.contacts_list);

                    View okBtn = contactsView.findViewById(R.id.okBtn);
                    View backBtn = contactsView.findViewById(R.id.backBtn);
                    TextView txtTitle = (TextView) contactsView.findViewById(R.id.txt_contacts);
                    txtTitle.setText(getResources().getString(R.string.contacts));
                    okBtn.setVisibility(View.GONE);
                    backBtn.setVisibility(View.GONE);
                    linearLayoutDetail.setVisibility(View.GONE);
                    linearLayoutContactSearch.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    isDetailPopUpOpen = false; // it is use to restore state of
                    // pop up

                    search_string = "";

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            // Keeps the soft keyboard hidden each time the dialog resumes.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Loads the custom font from the app assets and applies it to every form label; the project
     * name label gets a red asterisk through HTML to mark it required.
     */
    private void setCustomFont() {

        mFont_boschsans_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/boschsans_regular.ttf");

        TextView textViewProjectName = (TextView) findViewById(R.id.textViewProjectName);
        textViewProjectName.setTypeface(mFont_boschsans_regular);
        textViewProjectName.setText(Html.fromHtml(getResources().getString(R.string.project_name) + " <font color='#EE0000'>*</font>"));

        TextView textViewStreetName = (TextView) findViewById(R.id.textStreet);
        textViewStreetName.setTypeface(mFont_boschsans_regular);

        TextView textZip = (TextView) findViewById(R.id.zip);
        textZip.setTypeface(mFont_boschsans_regular);

        TextView textCountry = (TextView) findViewById(R.id.textCountry);
        textCountry.setTypeface(mFont_boschsans_regular);

        TextView textEmail = (TextView) findViewById(R.id.email);
        textEmail.setTypeface(mFont_boschsans_regular);

        TextView textContactperson = (TextView) findViewById(R.id.textContactPerson);
        textContactperson.setTypeface(mFont_boschsans_regular);

        TextView textPhoneNumber = (TextView) findViewById(R.id.numberPhone);
        textPhoneNumber.setTypeface(mFont_boschsans_regular);

        TextView textSpinner = (TextView) findViewById(R.id.textpredefined);
        textSpinner.setTypeface(mFont_boschsans_regular);

        TextView textquickSketch = (TextView) findViewById(R.id.textQuickSketch);
        textquickSketch.setTypeface(mFont_boschsans_regular);

        TextView textDetailedPlan = (TextView) findViewById(R.id.textDetailedPlan);
        textDetailedPlan.setTypeface(mFont_boschsans_regular);

        TextView textWall = (TextView) findViewById(R.id.textWall);
        textWall.setTypeface(mFont_boschsans_regular);

        TextView textAreaCalculator = (TextView) findViewById(R.id.textAreaCalcualtor);
        textAreaCalculator.setTypeface(mFont_boschsans_regular);

        TextView textThermoMeasuring = (TextView) findViewById(R.id.textThermoMeasuring);
        textThermoMeasuring.setTypeface(mFont_boschsans_regular);

        TextView textThermalImages = (TextView) findViewById(R.id.textThermalImages);
        textThermalImages.setTypeface(mFont_boschsans_regular);

        TextView textPicture = (TextView) findViewById(R.id.textPicture);
        textPicture.setTypeface(mFont_boschsans_regular);

        TextView textdisplayinfo = (TextView) findViewById(R.id.display_info_personalsettings);
        textdisplayinfo.setTypeface(mFont_boschsans_regular);
    }

    /**
     * Forwards the int extra "delete" to the target fragment as the result code; other request
     * codes and non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == DATEPICKER_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK)
                sendResult(intent.getExtras().getInt("delete"));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
        if (userSelect) {
            userRole = position;
            switch (position) {
                case 0:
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
                    setSelectedRoles(true, true, true, true, false, true, true);

                    break;
                case 8:
                    setSelectedRoles(false, false, false, true, false, false, true);

                    break;
                case 9:

                    // The custom role reads the preset saved by the save handler; each missing key
                    // defaults to checked.
                    setSelectedRoles(preferences.getBoolean("prefDetailedPlan", true),
                            preferences.getBoolean("prefQuickSketch", true), preferences.getBoolean("prefWall", true),
                            preferences.getBoolean("prefAreaCalc", true),preferences.getBoolean("prefThermoMeasuring",true),preferences.getBoolean("prefThermalImages",true),preferences.getBoolean("prefPictures", true));
                    break;
                // Other positions still set userRole but leave the boxes unchanged.
                default:
                    break;

            }
            userSelect = false;
        }

    }

    /**
     * Parameters come in a different order from the assignments below; after setting the boxes the
     * locks are applied again so features with content stay checked.
     */
    private void setSelectedRoles(boolean detailedPlan, boolean quickSketch, boolean wall, boolean areaCalculator, boolean thermoMeasuring,
                                  boolean thermalImages, boolean picture) {

        this.detailedPlan.setChecked(detailedPlan);
        this.areaCalculator.setChecked(areaCalculator);
        this.quickSketch.setChecked(quickSketch);
        this.wall.setChecked(wall);
        this.picture.setChecked(picture);
        this.thermoMeasuring.setChecked(thermoMeasuring);
        this.thermalImages.setChecked(thermalImages);
        disableUserSelectedFeatures();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Marks the next spinner selection as made by the user; returning false lets the spinner still
     * handle the touch.
     */
    public boolean onTouch(View v, MotionEvent event) {
        userSelect = true;
        return false;
    }

    /**
     * Method to load All contact items..
     *
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Shows the progress layout and hides search while the load runs.
            rlProgressBar = (RelativeLayout) contactsView.findViewById(R.id.progressLayoutId);
            super.onPreExecute();
            rlProgressBar.setVisibility(View.VISIBLE);
            LinearLayout linearLayoutContactSearch = (LinearLayout) contactsView.findViewById(R.id.searchLayout);
            linearLayoutContactSearch.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Fixes the screen orientation during the load so no rotation occurs mid-query;
            // onPostExecute and the dismiss listener set it back to sensor. Before API 18 the
            // current landscape or portrait sensor mode is chosen instead of LOCKED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
            if (phones != null) {
                // For each contact, three further queries by contact id collect its phone numbers,
                // emails and postal addresses; each sub-cursor is closed after it is read.
                while (phones.moveToNext()) {
                    List<String> phoneList = new ArrayList<String>();
                    List<String> emailList = new ArrayList<String>();
                    List<ContactPersonAddress> addressInfo = new ArrayList<ContactPersonAddress>();

                    String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));

                    String name = phones.getString(phones
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    Cursor pCur = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                            null);
                    while (pCur.moveToNext()) {
                        String phone = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneList.add(phone);
                    }
                    pCur.close();

                    Cursor emailCur = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (emailCur.moveToNext()) {
                        String email = emailCur
                                .getString(emailCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));


                        emailList.add(email);

                    }
                    emailCur.close();
                    // The postal query puts the id directly into the selection text instead of
                    // passing it as an argument.
                    Cursor cursor = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + id,
                            null, null);
                    while (cursor.moveToNext()) {
                        String street = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String poBox = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                        String city = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String country = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        String postalCode = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                        ContactPersonAddress info = new ContactPersonAddress();
                        info.setCountry(country);
                        info.setCity(city);
                        info.setStreet(street);
                        info.setPostalCode(postalCode);
                        info.setPoBoxNumber(poBox);
                        addressInfo.add(info);

                    }
                    cursor.close();

                    // Contacts with no numbers, emails or addresses are still added, with empty
                    // lists.
                    Contacts info = new Contacts();
                    info.setName(name);
                    info.setId(id);
                    info.setPhoneList(phoneList);
                    info.setEmailList(emailList);
                    info.setAddressList(addressInfo);
                    contactInfos.add(info);
                }

            } else {
                // A null contacts cursor is only logged; the list stays empty.
                Log.e("Cursor close 1", "----------------");

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            rlProgressBar.setVisibility(View.GONE);
            LinearLayout linearLayoutContactSearch = (LinearLayout) contactsView.findViewById(R.id.searchLayout);
            linearLayoutContactSearch.setVisibility(View.VISIBLE);
            adapter = new ContactListAdapter(contactInfos, getActivity());

            listView.setAdapter(adapter);
            try {
                // to navigate to last position
                if (isDetailPopUpOpen == true) {
                    // The saved query is applied before the detail opens; the contact itself is
                    // taken from contactInfos at the saved position, and any failure here, such as
                    // an index past the end, is logged.
                    if (search_string != null) {
                        adapter.filter(search_string);
                    }
                    openContactDetail(contactInfos.get(position));

                }
            } catch (Exception e) {
                Log.e("EditCustomerDataTablet ", "error in opening the contact item e", e);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The tapped row's index is kept in the static position so the detail can be
                    // reopened after recreation.
                    contactData = contactInfos.get(arg2);
                    position = arg2;
                    openContactDetail(contactData);

                }
            });
            listView.setFastScrollEnabled(true);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }
}
