/*
 * Shows a one-field text dialog whose title and start text come from its arguments. Save hands the
 * text to a listener together with a group of the open calculator; cancel only closes the dialog.
 * The listener is either passed to newInstance or, when that field is empty, taken from the
 * hosting activity if it implements the callback. The group is looked up when Save is pressed,
 * from the selected project, the calculator id in the activity's intent and the adapter's static
 * group position.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.activity.CalculatorActivity;
import com.bosch.measuringmaster.ui.adapter.ExpandableListAdapter;

/**
 * Lets the user type a text, e.g. the own quantity unit of a group of the area calculator
 * (arguments "textBox": the text so far, "isCalculatorPopup"). Save hands the text to the
 * calculator screen (ExpandableListAdapter.OnSaveCalculatorChanges.onEditSaveChanges) with the
 * group being edited (ExpandableListAdapter.sGrpPos).
 */
public class EditTextDialogFragment extends DialogFragment implements View.OnClickListener {

	private ExpandableListAdapter.OnSaveCalculatorChanges listener;
	private EditText editText;

	public static EditTextDialogFragment newInstance(ExpandableListAdapter.OnSaveCalculatorChanges listener) {
		EditTextDialogFragment fragment = new EditTextDialogFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fragment recreated by the framework loses this field, so the activity takes over as
		// listener if it implements the callback.
		if (listener == null && getActivity() instanceof ExpandableListAdapter.OnSaveCalculatorChanges) {
			listener = (ExpandableListAdapter.OnSaveCalculatorChanges) getActivity();
		}
		View view = inflater.inflate(R.layout.fragment_dialog_edit_text, container, false);
		Bundle arguments = getArguments();
		TextView title = (TextView) view.findViewById(R.id.edit_text_dialog_title);
		title.setText(arguments != null && arguments.getBoolean("isCalculatorPopup") ? R.string.set_own_qty : R.string.edit);
		editText = (EditText) view.findViewById(R.id.edit_text_dialog_text);
		// Only the first creation prefills the text, so text the user typed is kept when the view
		// is rebuilt from saved state.
		if (arguments != null && savedInstanceState == null) {
			editText.setText(arguments.getString("textBox", ""));
			editText.setSelection(editText.getText().length());
		}
		view.findViewById(R.id.edit_text_dialog_save).setOnClickListener(this);
		view.findViewById(R.id.edit_text_dialog_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// With no listener, Save just closes the dialog like Cancel.
		if (view.getId() == R.id.edit_text_dialog_save && listener != null) {
			String text = editText.getText().toString().trim();
			// The text from before the edit goes along, so the listener gets both the old and the
			// new value; the new one is trimmed.
			String before = getArguments() != null ? getArguments().getString("textBox", "") : "";
			listener.onEditSaveChanges(before, text, getEditedGroup());
		}
		dismiss();
	}

	/** @return the group of the calculator open in the calculator screen that the text belongs to */
	private ItemCalculatorGroup getEditedGroup() {
		// Needs the activity's intent to carry the calculator id, and the selected project to hold
		// that calculator.
		ProjectModel project = MeasuringMasterApp.getProjectManager(getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
		CalculatorModel calculator = project.getCalculatorById(getActivity().getIntent().getStringExtra(CalculatorActivity.KEY_CALCULATOR_ID));
		return calculator.getItemCalculatorGroups().get(ExpandableListAdapter.sGrpPos);
	}
}
