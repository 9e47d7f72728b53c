/*
 * Asks for a new calculator name in an AlertDialog, pre-filled with the current name unless the
 * clear-name argument is set. OK stays disabled while the trimmed text is empty. The field and the
 * dialog's show event both re-check it. On OK, the calculator is renamed, marked modified and
 * saved in its project. The activity's title, and its calculator title view if it has one, then
 * show the new name. setCurrentCalculator must be called before the dialog is shown, or renaming
 * does nothing.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.activity.CalculatorActivity;

/**
 * Dialog to rename a calculator. The new name is stored with the project and shown as the
 * screen's title.
 */
public class CalculatorDialogFragment extends DialogFragment {

    private static final String KEY_CLEAR_NAME = "clear_name";

    private ProjectModel project;
    private CalculatorModel calculator;
    private EditText nameField;

    /**
     * @param activity  the calculator screen whose title shows the name
     * @param clearName whether the field starts empty instead of with the current name
     */
    public static CalculatorDialogFragment newInstance(CalculatorActivity activity, boolean clearName) {
        CalculatorDialogFragment dialog = new CalculatorDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CLEAR_NAME, clearName);
        // Kept in the arguments, so the choice survives the fragment being recreated.
        dialog.setArguments(args);
        return dialog;
    }

    public void setCurrentCalculator(ProjectModel project, CalculatorModel calculator) {
        this.project = project;
        this.calculator = calculator;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        nameField = new EditText(getActivity());
        nameField.setInputType(InputType.TYPE_CLASS_TEXT);
        nameField.setHint(R.string.calcualtion_name);
        // With the clear flag set, the field starts empty and only the hint shows.
        if (calculator != null && !getArguments().getBoolean(KEY_CLEAR_NAME)) {
            nameField.setText(calculator.getName());
            // The cursor is placed after the pre-filled name.
            nameField.setSelection(nameField.getText().length());
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.calcualtion_name)
                .setView(nameField)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The text is trimmed, so "  Kitchen " is stored as "Kitchen".
                        rename(nameField.getText().toString().trim());
                    }
                })
                .create();
        // An empty name cannot be saved.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons exist only once the dialog is shown. This first check disables OK
                // for an empty starting field.
                updateOkButton(dialog);
            }
        });
        // Added after the pre-fill, so setText above does not trigger it.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOkButton(dialog);
            }
        });
        return dialog;
    }

    private void updateOkButton(AlertDialog dialog) {
        // getButton returns null before the dialog is shown, so the update is skipped then.
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            // A field holding only spaces counts as empty and leaves OK disabled.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(nameField.getText().toString().trim().length() > 0);
        }
    }

    private void rename(String name) {
        // A second guard: nothing is saved without a calculator or with an empty name.
        if (calculator == null || name.isEmpty()) {
            return;
        }
        calculator.setName(name);
        calculator.setModified(true);
        MeasuringMasterApp.getProjectManager(getActivity()).saveCalculator(project, calculator);
        getActivity().setTitle(name);
        // The layout may lack this title view, so the update only happens when it is found.
        TextView title = (TextView) getActivity().findViewById(R.id.area_calculator_title);
        if (title != null) {
            title.setText(name);
        }
    }
}
