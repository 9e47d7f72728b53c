/*
 * A dialog that edits a text box's text and passes every outcome to the host through static
 * helpers. The helpers act only when the host is a PictureActivity or a ThermoActivity. The saved
 * id in noteId chooses between editing and deleting an existing box and creating or dropping a new
 * one, which is named by mEmptyIdentifier. Every button sets handled before dismissing, so
 * onDismiss drops a new box only when the dialog closed without a button. onDismiss also tells the
 * host each time the dialog closes.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.ui.activity.BasePictureActivity;
import com.bosch.measuringmaster.ui.activity.PictureActivity;
import com.bosch.measuringmaster.ui.activity.ThermoActivity;

/**
 * Dialog that types the text of a text box on a picture or thermo measuring. Arguments:
 * "mEmptyIdentifier" the text box, "noteId" and "textBox" the text box and its text when it has
 * one already. Saving creates or changes the text; delete removes a text box that has text, and
 * a new text box that is left without text is dropped.
 */
public class TextNoteDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText textField;
    /**
     * Set by every button before dismiss(), so onDismiss does not drop the new box a second time.
     */
    private boolean handled;

    public static TextNoteDialogFragment newInstance(BasePictureActivity activity) {
        return new TextNoteDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no dialog when the fragment is shown as a plain fragment, and then the window
        // call is skipped.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_dialog_text_note, container, false);
        textField = (EditText) view.findViewById(R.id.text_note_edit);
        Button delete = (Button) view.findViewById(R.id.text_note_delete);
        view.findViewById(R.id.text_note_save).setOnClickListener(this);
        view.findViewById(R.id.text_note_cancel).setOnClickListener(this);
        delete.setOnClickListener(this);
        String text = getArguments() != null ? getArguments().getString("textBox") : null;
        // The text is filled only on first creation; after recreation the EditText restores its
        // own typed text.
        if (savedInstanceState == null && text != null) {
            textField.setText(text);
            // This puts the cursor at the end of the text.
            textField.setSelection(text.length());
        }
        // Only a box that already has text can be deleted.
        delete.setVisibility(getExistingId() != null ? View.VISIBLE : View.GONE);
        return view;
    }

    private String getExistingId() {
        return getArguments() != null ? getArguments().getString("noteId") : null;
    }

    private String getEmptyId() {
        return getArguments() != null ? getArguments().getString("mEmptyIdentifier") : null;
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        String text = textField.getText().toString();
        switch (view.getId()) {
            case R.id.text_note_save:
                // An existing box is always edited, even when its text is now empty.
                if (getExistingId() != null) {
                    onEditNote(activity, getExistingId(), text);
                } else if (text.trim().length() > 0) {
                    onCreateNote(activity, getEmptyId(), text);
                } else {
                    onDeleteEmptyNote(activity, getEmptyId());
                }
                break;
            case R.id.text_note_delete:
                onDeleteNote(activity, getExistingId());
                break;
            // This branch is the cancel button: an existing box keeps its text, and a new one is
            // dropped.
            default:
                if (getExistingId() == null) {
                    onDeleteEmptyNote(activity, getEmptyId());
                }
                break;
        }
        handled = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // closed without a button: a new text box stays without text, so it is dropped
        if (!handled && getExistingId() == null) {
            onDeleteEmptyNote(activity, getEmptyId());
        }
        // The host is told on every close, whether or not a button was used.
        if (activity instanceof PictureActivity) {
            ((PictureActivity) activity).onTexNoteDialogDismiss();
        } else if (activity instanceof ThermoActivity) {
            ((ThermoActivity) activity).onTexNoteDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * The four helpers share one shape. A null activity or another host type fails both instanceof
     * checks, and the call is silently skipped.
     */
    private static void onCreateNote(Activity activity, String id, String text) {
        if (activity instanceof PictureActivity) {
            ((PictureActivity) activity).onCreateNote(id, text);
        } else if (activity instanceof ThermoActivity) {
            ((ThermoActivity) activity).onCreateNote(id, text);
        }
    }

    private static void onEditNote(Activity activity, String id, String text) {
        if (activity instanceof PictureActivity) {
            ((PictureActivity) activity).onEditNote(id, text);
        } else if (activity instanceof ThermoActivity) {
            ((ThermoActivity) activity).onEditNote(id, text);
        }
    }

    private static void onDeleteNote(Activity activity, String id) {
        if (activity instanceof PictureActivity) {
            ((PictureActivity) activity).onDeleteNote(id);
        } else if (activity instanceof ThermoActivity) {
            ((ThermoActivity) activity).onDeleteNote(id);
        }
    }

    private static void onDeleteEmptyNote(Activity activity, String id) {
        if (activity instanceof PictureActivity) {
            ((PictureActivity) activity).onDeleteEmptyNote(id);
        } else if (activity instanceof ThermoActivity) {
            ((ThermoActivity) activity).onDeleteEmptyNote(id);
        }
    }
}
