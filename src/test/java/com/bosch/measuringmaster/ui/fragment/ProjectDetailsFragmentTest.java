/*
 * Tests the project details fragment under Robolectric. Customer data are shown and edited,
 * through the phone form activity and through the tablet dialog, and every edit is read back from
 * storage. The call, mail and route actions start intents that resolve to one registered app. The
 * project photo is picked from a file through a chooser, imported by a service, and then removed
 * through the chooser's extra remove entry. setUp creates a project with full customer data and
 * selects it, so the details section opens first.
 */
package com.bosch.measuringmaster.ui.fragment;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.project.impl.ProjectManagerImpl;
import com.bosch.measuringmaster.service.project.ImportProjectImageService;
import com.bosch.measuringmaster.ui.activity.EntryCustomerDataPhone;
import com.bosch.measuringmaster.ui.activity.RemoveProjectPhotoActivity;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.utils.BitmapUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectDetailsFragmentTest {

    private Application app;
    private ProjectModel project;

    @Before
    public void setUp() {
        TestSetup.clearFileProviderCache();
        app = TestSetup.acceptLicence();
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        project = manager.createProjectWithName("Villa");
        project.setCustomerName("Anna Berg");
        project.setStreet("Main street 1");
        project.setZipCode("89073");
        project.setCity("Ulm");
        project.setPhone("0731 123");
        project.setEmail("anna@example.org");
        TestSetup.select(project);
    }

    /**
     * This fails with ClassCastException if the id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A new manager reads the project back from storage, so the checks see what was saved, not
     * what the screen holds in memory.
     */
    private static ProjectModel stored(String identifier) {
        return new ProjectManagerImpl().getProjectById(identifier);
    }

    /** The customer data are shown and edited on the phone form; call, mail and route start their apps. */
    @Test
    public void showsAndEditsCustomerDataOnPhone() {
        // the phone, mail and maps apps
        ComponentName other = new ComponentName("other.app", "other.app.Main");
        // One activity is registered with filters for dial on tel, send-to on mailto and view on
        // the navigation scheme, so each of the three intents has an activity to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        String[][] filters = {{Intent.ACTION_DIAL, "tel"}, {Intent.ACTION_SENDTO, "mailto"}, {Intent.ACTION_VIEW, "google.navigation"}};
        for (String[] filter : filters) {
            IntentFilter intentFilter = new IntentFilter(filter[0]);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addDataScheme(filter[1]);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, intentFilter);
        }
        // The details fragment is the first section shown in the container.
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof ProjectDetailsFragment);
        assertEquals("Anna Berg", text(screen, R.id.text_customer_name));
        // The second address line joins zip code and city with one space.
        assertEquals("89073 Ulm", text(screen, R.id.text_customer_address_line2));

        screen.findViewById(R.id.btn_edit_project).performClick();
        // The edit form is started for a result, with the calling-activity extra checked at 120 as
        // it stands.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(120, edit.intent.getIntExtra("Calling Activity", 0));
        // The form is built from the very intent the screen started, so it gets the same extras.
        EntryCustomerDataPhone form = Robolectric.buildActivity(EntryCustomerDataPhone.class, edit.intent).setup().get();
        assertEquals("Ulm", ((EditText) form.findViewById(R.id.editCity)).getText().toString());
        ((EditText) form.findViewById(R.id.editCity)).setText("Neu-Ulm");
        form.findViewById(R.id.btn_create_project).performClick();
        // The form's result code is passed back with no data, after which the screen must show the
        // edited city and storage must hold it.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);
        idle();
        assertEquals("89073 Neu-Ulm", text(screen, R.id.text_customer_address_line2));
        assertEquals("Neu-Ulm", stored(project.getIdentifier()).getCity());

        // Clearing the earlier starts makes the next started activity the dial intent.
        shadowOf(app).clearNextStartedActivities();
        // Tapping the phone number first asks for confirmation; only the positive button starts
        // dialling.
        screen.findViewById(R.id.text_customer_phone_number).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0731 123", dial.getData().toString());
        screen.findViewById(R.id.text_customer_email_address).performClick();
        // The mail intent arrives wrapped in a chooser and is unpacked from EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:anna@example.org", mail.getData().toString());
        screen.findViewById(R.id.btn_get_route).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The route query joins street, zip code and the edited city with spaces, and ends with a
        // trailing space.
        assertEquals("google.navigation:q=Main street 1 89073 Neu-Ulm ",
                shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    /** On tablets the customer data are edited in a dialog over the project's screen. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void editsCustomerDataInTabletDialog() {
        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        screen.findViewById(R.id.btn_edit_project).performClick();
        idle();
        // On tablets, editing opens a dialog fragment tagged "dialog" whose form is reached
        // through getView().
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof EditCustomerDataTablet);
        ((EditText) dialog.getView().findViewById(R.id.editCity)).setText("Neu-Ulm");
        dialog.getView().findViewById(R.id.btn_create_project).performClick();
        idle();
        assertEquals("89073 Neu-Ulm", text(screen, R.id.text_customer_address_line2));
        assertEquals("Neu-Ulm", stored(project.getIdentifier()).getCity());
    }

    /** A photo picked from a file becomes the project's photo; "remove photo" takes it away again. */
    @Test
    public void photoFromFileIsSetAndRemoved() throws Exception {
        ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
        RetrieveCustomerData screen = controller.get();
        idle();
        // A 40 by 30 bitmap is written to a cache file, which serves as the picked image.
        File picked = new File(app.getCacheDir(), "garden.jpeg");
        BitmapUtils.saveBitmapAsImage(picked, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

        screen.findViewById(R.id.img_project_picture).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result is delivered between pause and resume, as it would be while the chooser is in
        // front. After the resume, an import-service start is expected.
        controller.pause();
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();
        Intent importImage = shadowOf(app).getNextStartedService();
        assertEquals(ImportProjectImageService.class.getName(), importImage.getComponent().getClassName());
        // The service is run synchronously, so the picture path is set when this returns.
        Robolectric.buildIntentService(ImportProjectImageService.class, importImage).handleIntent();
        idle();
        // The path is checked in the app's manager, on disk and in storage.
        String photo = MeasuringMasterApp.getProjectManager(null).getProjectById(project.getIdentifier()).getPathToPicture();
        assertNotNull(photo);
        assertTrue(new File(photo).exists());
        assertEquals(photo, stored(project.getIdentifier()).getPathToPicture());

        screen.findViewById(R.id.img_project_picture).performClick();
        chooser = shadowOf(screen).getNextStartedActivityForResult();
        // With a photo set, the chooser carries the remove-photo activity as its first initial
        // intent.
        Intent remove = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(RemoveProjectPhotoActivity.class.getName(), remove.getComponent().getClassName());
        controller.pause();
        // The remove activity is created while the screen is paused, and the result itself comes
        // back cancelled. After the resume, the flag is reset, the file is deleted and the stored
        // path is null.
        Robolectric.buildActivity(RemoveProjectPhotoActivity.class).create();
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        controller.resume().pause();
        assertFalse(RemoveProjectPhotoActivity.sRemoveImage);
        assertFalse(new File(photo).exists());
        assertNull(stored(project.getIdentifier()).getPathToPicture());
    }
}
