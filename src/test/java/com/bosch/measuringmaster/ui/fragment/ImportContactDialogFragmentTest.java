/*
 * Checks that choosing a contact fills the customer data form, on a phone screen and on a tablet
 * screen. setUp grants the contacts permission and registers FakeContactsProvider under the
 * contacts authority, so the app's contact queries reach the single fake contact. On phones the
 * contacts appear in an AlertDialog list; on tablets they appear in a popup list with an OK button
 * inside the edit-project dialog. Both paths end in assertFilled(), which compares each form field
 * with the provider's constants.
 */
package com.bosch.measuringmaster.ui.fragment;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.activity.EntryCustomerDataPhone;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A contact of the phone's contacts fills the customer data form. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactDialogFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence(Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so contact queries from the app are served by
        // the fake.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void assertFilled(View form) {
        // The name goes into the field with the ID editConatctPerson. The postal fields come from
        // the postal row, and the PO box is not checked.
        assertEquals(FakeContactsProvider.NAME, text(form, R.id.editConatctPerson));
        assertEquals(FakeContactsProvider.NUMBER, text(form, R.id.editPhone));
        assertEquals(FakeContactsProvider.MAIL, text(form, R.id.editEmail));
        assertEquals(FakeContactsProvider.STREET, text(form, R.id.editStreet));
        assertEquals(FakeContactsProvider.ZIP, text(form, R.id.editZip));
        assertEquals(FakeContactsProvider.CITY, text(form, R.id.editCity));
        assertEquals(FakeContactsProvider.COUNTRY, text(form, R.id.editCountry));
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void contactFillsPhoneForm() {
        EntryCustomerDataPhone form = Robolectric.buildActivity(EntryCustomerDataPhone.class).setup().get();
        form.findViewById(R.id.btnImportContact).performClick();
        idle();
        // The import button shows a DialogFragment tagged "dialog", and its AlertDialog holds the
        // list of contact names.
        AlertDialog contacts = (AlertDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ListView list = contacts.getListView();
        // Items are the display names, so the single contact's name comes first.
        assertEquals(FakeContactsProvider.NAME, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        idle();
        assertFilled(form.findViewById(android.R.id.content));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void contactFillsTabletFormFromPopup() {
        // Creates the project that the project screen edits. The local variable itself is not
        // read.
        ProjectModel project = TestSetup.createProject("Villa");
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        screen.findViewById(R.id.btn_edit_project).performClick();
        idle();
        View form = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getView();

        // AsyncTasks now run at once on the calling thread, so the contact list is loaded by the
        // time the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        form.findViewById(R.id.btnImportContact).performClick();
        idle();
        // On tablets the contacts show in a PopupWindow, found as the latest one the application
        // opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.contacts_list);
        shadowOf(list).performItemClick(0);
        // Picking a list item is not enough; the OK button carries the choice into the form.
        popup.getContentView().findViewById(R.id.okBtn).performClick();
        assertFilled(form);
    }
}
