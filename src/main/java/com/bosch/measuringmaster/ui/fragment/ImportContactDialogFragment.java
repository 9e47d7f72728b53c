/*
 * Reads all contacts of the device, sorted by display name, into two parallel lists and shows the
 * names in an alert dialog. Picking a name runs one query per field: phone, email, and street,
 * postcode, city and country of the postal address. For each field it takes the first row found
 * for that contact id. Each value found is written into the matching field of the target
 * fragment's view, or of the activity's content view when there is no target.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.bosch.measuringmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts; the one picked fills the customer data form (contact person, phone,
 * mail and address) of the target fragment, or else of the screen.
 */
public class ImportContactDialogFragment extends DialogFragment {

	public static ImportContactDialogFragment newInstance(Activity activity) {
		return new ImportContactDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept final so the click callback can run the detail queries with the same resolver.
		final ContentResolver resolver = getActivity().getContentResolver();
		final List<String> ids = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		// Ids and names are added in the same order, so the index of a tapped name also picks the
		// matching id.
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, "display_name ASC");
		// A null cursor leaves both lists empty, and the dialog then shows no names.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
				names.add(cursor.getString(1));
			}
			cursor.close();
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.import_contact)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fillForm(resolver, ids.get(which), names.get(which));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	/**
	 * Returns the given column of the first row whose contact id matches, or null when there is no
	 * row or no cursor; the id is bound to the placeholder, not joined into the text.
	 */
	private static String first(ContentResolver resolver, Uri uri, String column, String contactIdColumn, String contactId) {
		Cursor cursor = resolver.query(uri, new String[]{column}, contactIdColumn + " = ?", new String[]{contactId}, null);
		String value = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}

	private void fillForm(ContentResolver resolver, String contactId, String name) {
		// The display name from the list goes straight into the contact person field without
		// another query.
		setText(R.id.editConatctPerson, name);
		setText(R.id.editPhone, first(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId));
		setText(R.id.editEmail, first(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId));
		Uri postal = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
		String idColumn = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID;
		setText(R.id.editStreet, first(resolver, postal, ContactsContract.CommonDataKinds.StructuredPostal.STREET, idColumn, contactId));
		setText(R.id.editZip, first(resolver, postal, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, idColumn, contactId));
		setText(R.id.editCity, first(resolver, postal, ContactsContract.CommonDataKinds.StructuredPostal.CITY, idColumn, contactId));
		setText(R.id.editCountry, first(resolver, postal, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, idColumn, contactId));
	}

	/** Fills the field of the form: the target fragment's (a form in a dialog) or else the screen's. */
	private void setText(int viewId, String value) {
		// The target fragment is the form in a dialog that opened this picker; without one the
		// fields are searched in the activity's content view.
		View form = getTargetFragment() != null ? getTargetFragment().getView() : getActivity().findViewById(android.R.id.content);
		TextView view = (TextView) form.findViewById(viewId);
		// A null value leaves the field as it was, so a contact with no email keeps whatever email
		// was already typed.
		if (view != null && value != null) {
			view.setText(value);
		}
	}
}
