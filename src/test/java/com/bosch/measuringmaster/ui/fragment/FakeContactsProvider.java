/*
 * A content provider for tests that answers contact queries with a single fixed contact. query()
 * picks the column set from the end of the Uri path (phones, emails, postals, or the contact
 * itself), fills only the requested columns, and returns no row when the selection names another
 * contact. The constants are public to the package so tests can compare form fields with the
 * served values. The write methods do nothing.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/** The phone's contacts for the tests: one contact with a number, a mail address and an address. */
public class FakeContactsProvider extends ContentProvider {

    static final String ID = "7";
    static final String NAME = "Anna Berg";
    static final String NUMBER = "0731 123";
    static final String MAIL = "anna@example.org";
    static final String STREET = "Main street 1";
    static final String ZIP = "89073";
    static final String CITY = "Ulm";
    static final String COUNTRY = "Germany";

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded, so the resolver will use it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String[] columns;
        Object[] row;
        // Only the end of the path decides the kind of data. Any path not matched here gets the
        // contact's id and display name.
        if (path.endsWith("/phones")) {
            columns = new String[]{Phone.CONTACT_ID, Phone.NUMBER};
            row = new Object[]{ID, NUMBER};
        } else if (path.endsWith("/emails")) {
            columns = new String[]{Email.CONTACT_ID, Email.ADDRESS};
            row = new Object[]{ID, MAIL};
        } else if (path.endsWith("/postals")) {
            columns = new String[]{StructuredPostal.CONTACT_ID, StructuredPostal.STREET, StructuredPostal.POBOX,
                    StructuredPostal.POSTCODE, StructuredPostal.CITY, StructuredPostal.COUNTRY};
            // The postal row has no PO box; that column comes back as null.
            row = new Object[]{ID, STREET, null, ZIP, CITY, COUNTRY};
        } else {
            columns = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            row = new Object[]{ID, NAME};
        }
        // A null projection means all columns of the chosen kind, in the order listed above.
        String[] shown = projection != null ? projection : columns;
        MatrixCursor cursor = new MatrixCursor(shown);
        // A row is left out when the first selection argument is another id, or when a selection
        // without arguments does not end with the id. For example, a selection "contact_id = 7"
        // with no arguments returns the row, while arguments {"8"} return an empty cursor.
        boolean other = (selectionArgs != null && !ID.equals(selectionArgs[0]))
                || (selection != null && selectionArgs == null && !selection.endsWith(ID));
        if (!other) {
            Object[] values = new Object[shown.length];
            for (int i = 0; i < shown.length; i++) {
                // Values are matched by column name. A requested column this kind does not have
                // stays null; for example, asking phones for DISPLAY_NAME gives one row with a
                // null.
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j].equals(shown[i])) {
                        values[i] = row[j];
                    }
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is served; the tests only query.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
