package com.bosch.measuringmaster.ui.fragment;

import android.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Base of the details panels: access to their text fields.
 */
public class AbstractBaseFragment extends Fragment {

	/** @return the text of the field; "" while the panel has no view */
	public String getEditText(int id) {
		EditText editText = findEditText(id);
		return editText != null ? editText.getText().toString() : "";
	}

	public void setEditText(int id, String text) {
		EditText editText = findEditText(id);
		if (editText != null) {
			editText.setText(text);
		}
	}

	/** Lets the user edit the field, or not. */
	public void setEditTextEnabled(int id, boolean enabled) {
		EditText editText = findEditText(id);
		if (editText != null) {
			editText.setEnabled(enabled);
			editText.setFocusable(enabled);
			editText.setFocusableInTouchMode(enabled);
		}
	}

	/** Lets the save button be used only while the name field holds more than blanks. */
	protected void enableSaveForName(EditText editName, final Button btnSave) {
		editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnSave.setEnabled(s.toString().trim().length() > 0);
			}
		});
	}

	private EditText findEditText(int id) {
		return getView() != null ? (EditText) getView().findViewById(id) : null;
	}
}
