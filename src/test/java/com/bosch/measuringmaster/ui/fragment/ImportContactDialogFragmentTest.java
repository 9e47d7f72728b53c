package com.bosch.measuringmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.Session;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.EntryCustomerDataPhone;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A contact of the phone's contacts fills the customer data form. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactDialogFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        Session.getSession().setEULAPopupDialogStatus(app, true);
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFilled(View form) {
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
        AlertDialog contacts = (AlertDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ListView list = contacts.getListView();
        assertEquals(FakeContactsProvider.NAME, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        idle();
        assertFilled(form.findViewById(android.R.id.content));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void contactFillsTabletFormFromPopup() {
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        ProjectModel project = manager.createProjectWithName("Villa");
        manager.saveProject(project);
        MeasuringMasterApp.saveSelectedProjID(project.getIdentifier());
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        screen.findViewById(R.id.btn_edit_project).performClick();
        idle();
        View form = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getView();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        form.findViewById(R.id.btnImportContact).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.contacts_list);
        shadowOf(list).performItemClick(0);
        popup.getContentView().findViewById(R.id.okBtn).performClick();
        assertFilled(form);
    }
}
