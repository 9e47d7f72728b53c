package com.bosch.measuringmaster.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;

/**
 * The customer data form for a new project on tablets, shown as a dialog. Create hands the new
 * project to the listener, which stores it; the name is required.
 */
public class EntryCustomerDataTablet extends DialogFragment implements View.OnClickListener {

	public interface OnFragmentChangedListener {
		void onProjectCreate(ProjectModel project);
	}

	private static final String TITLE = "TITLE";

	private OnFragmentChangedListener listener;
	private View form;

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
		return form;
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString().trim();
	}

	private boolean checked(int id) {
		return ((CheckBox) form.findViewById(id)).isChecked();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_cancel) {
			dismiss();
			return;
		}
		EditText name = (EditText) form.findViewById(R.id.editText_ProjectName);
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
		project.setCheckboxDetailedPlan(checked(R.id.checkboxDetailedPlan));
		project.setCheckboxAreaCalulator(checked(R.id.checkbox_area_calculator));
		project.setCheckboxQuickSketch(checked(R.id.checkboxQuickSketch));
		project.setCheckboxWall(checked(R.id.checkboxWall));
		project.setCheckboxPicture(checked(R.id.checkboxPicture));
		project.setCheckboxThermoMeasuring(checked(R.id.checkboxThermoMeasuring));
		project.setCheckboxThermalImages(checked(R.id.checkboxThermalImages));
		project.setUserRole(((Spinner) form.findViewById(R.id.spinner_selectRole)).getSelectedItemPosition());
		project.setModified(true);
		dismiss();
		if (listener != null) {
			listener.onProjectCreate(project);
		}
	}
}
