/*
 * Builds the new-project form inside a dialog, fills the feature checkboxes from the role picked,
 * and turns the form into a ProjectModel on Create. The three feature tables share one index, the
 * feature, while the row of ROLE_FEATURES is the spinner position. Picking the own role reads the
 * checkboxes from shared preferences, and creating a project with that role writes them back, so
 * the next form starts from them. Import asks for the contacts permission when needed and opens a
 * contact picker that fills this form.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.Manifest;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;

/**
 * The customer data form for a new project on tablets, shown as a dialog. Create hands the new
 * project to the listener, which stores it; the name is required. A role picked checks the
 * features of that role; the last role is the user's own choice, kept from the last project made
 * with it (the same presets as on phones).
 */
public class EntryCustomerDataTablet extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Receives the new project after the dialog has been dismissed.
	 */
	public interface OnFragmentChangedListener {
		void onProjectCreate(ProjectModel project);
	}

	private static final String TITLE = "TITLE";
	/**
	 * Spinner position of the user's own choice; ROLE_FEATURES has rows only for positions 0 to 8,
	 * so this position reads the preferences instead.
	 */
	private static final int OWN_ROLE = 9;
	/** per role: detailed plan, area calculator, quick sketch, wall, pictures, thermo measuring, thermal images */
	private static final boolean[][] ROLE_FEATURES = {
			{true, true, false, true, true, true, true},
			{true, true, true, true, true, false, false},
			{false, true, true, true, true, true, true},
			{false, true, true, true, true, true, true},
			{false, false, true, false, true, true, true},
			{false, true, true, true, true, true, true},
			{true, true, true, false, true, true, true},
			{true, true, true, true, true, false, false},
			{false, true, false, false, true, false, false}};
	/**
	 * Index i here, column i of ROLE_FEATURES and key i of FEATURE_PREFERENCES all refer to the
	 * same feature.
	 */
	private static final int[] FEATURE_CHECKBOXES = {R.id.checkboxDetailedPlan, R.id.checkboxAreaCalcualtor,
			R.id.checkboxQuickSketch, R.id.checkboxWall, R.id.checkboxPicture, R.id.checkboxThermoMeasuring,
			R.id.checkboxThermalImages};
	/** the preferences keys of the user's own choice of features, in the order of the checkboxes */
	private static final String[] FEATURE_PREFERENCES = {"prefDetailedPlan", "prefAreaCalc", "prefQuickSketch",
			"prefWall", "prefPictures", "prefThermoMeasuring", "prefThermalImages"};

	private OnFragmentChangedListener listener;
	private View form;

	/**
	 * The title goes into the arguments and outlives recreation; the listener is only a field and
	 * does not.
	 */
	public static EntryCustomerDataTablet newInstance(OnFragmentChangedListener listener, String title) {
		EntryCustomerDataTablet fragment = new EntryCustomerDataTablet();
		fragment.listener = listener;
		Bundle arguments = new Bundle();
		arguments.putString(TITLE, title);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getArguments().getString(TITLE));
		if (listener == null && getActivity() instanceof OnFragmentChangedListener) {
			listener = (OnFragmentChangedListener) getActivity();
		}
		form = inflater.inflate(R.layout.fragment_create_customer_data, container, false);
		form.findViewById(R.id.btn_create_project).setOnClickListener(this);
		form.findViewById(R.id.button_cancel).setOnClickListener(this);
		form.findViewById(R.id.btnImportContact).setOnClickListener(this);
		EditText name = (EditText) form.findViewById(R.id.editText_ProjectName);
		// The default name is set only on first creation, so a restored form keeps what the user
		// typed.
		if (savedInstanceState == null) {
			name.setText(R.string.new_project_name);
			name.setSelection(name.getText().length());
		}
		Spinner role = (Spinner) form.findViewById(R.id.spinner_selectRole);
		ArrayAdapter<CharSequence> roles = ArrayAdapter.createFromResource(getActivity(), R.array.role_selection,
				android.R.layout.simple_spinner_item);
		roles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		role.setAdapter(roles);
		// Starting on the own role means the checkboxes show the user's last own choice once the
		// spinner reports its selection.
		role.setSelection(OWN_ROLE);
		role.setOnItemSelectedListener(this);
		return form;
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString().trim();
	}

	private CheckBox checkBox(int id) {
		return (CheckBox) form.findViewById(id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// For example, position 1 gives the row {true, true, true, true, true, false, false}, so
		// only thermo measuring and thermal images end up unchecked.
		for (int i = 0; i < FEATURE_CHECKBOXES.length; i++) {
			boolean checked;
			if (position == OWN_ROLE) {
				// A missing key counts as checked, so before any own choice is saved every feature
				// is checked.
				checked = getActivity().getSharedPreferences("MMPreferences", 0).getBoolean(FEATURE_PREFERENCES[i], true);
			} else {
				checked = ROLE_FEATURES[position][i];
			}
			checkBox(FEATURE_CHECKBOXES[i]).setChecked(checked);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Cancel and Import return early; any other click is treated as Create.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_cancel) {
			dismiss();
			return;
		}
		if (view.getId() == R.id.btnImportContact) {
			if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				openContacts();
			} else {
				// Request code 40 is the one onRequestPermissionsResult checks before opening the
				// contacts.
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 40);
			}
			return;
		}
		EditText name = (EditText) form.findViewById(R.id.editText_ProjectName);
		// An empty or blank name shows an error on the field and keeps the dialog open without
		// creating anything.
		if (text(R.id.editText_ProjectName).isEmpty()) {
			name.setError(getString(R.string.required));
			return;
		}
		ProjectModel project = MeasuringMasterApp.getProjectManager(getActivity()).createProjectWithName(text(R.id.editText_ProjectName));
		project.setStreet(text(R.id.editStreet));
		project.setZipCode(text(R.id.editZip));
		project.setCity(text(R.id.editCity));
		project.setCountry(text(R.id.editCountry));
		project.setPhone(text(R.id.editPhone));
		project.setEmail(text(R.id.editEmail));
		project.setCustomerName(text(R.id.editConatctPerson));
		project.setCheckboxDetailedPlan(checkBox(R.id.checkboxDetailedPlan).isChecked());
		project.setCheckboxAreaCalulator(checkBox(R.id.checkboxAreaCalcualtor).isChecked());
		project.setCheckboxQuickSketch(checkBox(R.id.checkboxQuickSketch).isChecked());
		project.setCheckboxWall(checkBox(R.id.checkboxWall).isChecked());
		project.setCheckboxPicture(checkBox(R.id.checkboxPicture).isChecked());
		project.setCheckboxThermoMeasuring(checkBox(R.id.checkboxThermoMeasuring).isChecked());
		project.setCheckboxThermalImages(checkBox(R.id.checkboxThermalImages).isChecked());
		// The spinner position itself is stored as the project's role.
		int userRole = ((Spinner) form.findViewById(R.id.spinner_selectRole)).getSelectedItemPosition();
		project.setUserRole(userRole);
		// Only the own role writes its checkboxes back; a preset role leaves the saved choice as
		// it was.
		if (userRole == OWN_ROLE) {
			SharedPreferences.Editor preferences = getActivity().getSharedPreferences("MMPreferences", 0).edit();
			for (int i = 0; i < FEATURE_CHECKBOXES.length; i++) {
				preferences.putBoolean(FEATURE_PREFERENCES[i], checkBox(FEATURE_CHECKBOXES[i]).isChecked());
			}
			preferences.apply();
		}
		project.setModified(true);
		// The dialog closes before the listener is told, so the listener sees it already
		// dismissed.
		dismiss();
		if (listener != null) {
			listener.onProjectCreate(project);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as for an interrupted request, opens nothing.
		if (requestCode == 40 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openContacts();
		}
	}

	/** Lets the user pick a contact of the phone to fill the form with. */
	private void openContacts() {
		// With this fragment as target, the picker fills the fields of this dialog's form and not
		// those of the screen behind it.
		ImportContactDialogFragment contacts = ImportContactDialogFragment.newInstance(getActivity());
		contacts.setTargetFragment(this, 0);
		contacts.show(getFragmentManager(), "contacts");
	}
}
