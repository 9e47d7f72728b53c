/*
 * Exercises project export under Robolectric. The chooser is reached from the project details
 * screen and content is chosen. The PDF export service it starts is run synchronously, and the
 * written PDF is checked by counting page objects and looking for an embedded image. setUp builds
 * one selected project with one area calculator, one unattached note and one distance measurement,
 * which gives four pages for a full export. Other tests cover the tablet dialog, a selected
 * project id with no stored project, handing a finished PDF to the cloud upload service through
 * broadcasts, and the separate measurement list service.
 */
package com.bosch.measuringmaster.ui.activity;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.MeasurementListPdfExportService;
import com.bosch.measuringmaster.service.project.PDFExportService;
import com.bosch.measuringmaster.service.project.procore.UploadToVendorProcore;
import com.bosch.measuringmaster.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProjectExportOptionsChooserActivityTest {

    /**
     * The application returned by acceptLicence; used to read started services and to send and
     * receive broadcasts.
     */
    private Application app;
    private ProjectModel project;
    private CalculatorModel calculator;

    @Before
    public void setUp() {
        TestSetup.shareablePictures();
        app = TestSetup.acceptLicence();
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        // The project is also made the selected one, which is what the details screen and the
        // chooser export from.
        project = manager.createProjectWithName("Villa Berg");
        project.setCustomerName("Anna Berg");
        project.setCity("Ulm");
        TestSetup.select(project);
        calculator = CalculatorModel.newInstance("Living room");
        calculator.addCalculatorGroup(ItemCalculatorGroup.newInstance("Floor"));
        manager.saveCalculator(project, calculator);
        manager.saveNote(project, new NoteModel("Windows", new CGPoint(), NoteType.Text, NoteModel.NOT_ATTACHED));
        DistanceMeasurement measurement = new DistanceMeasurement();
        // Result type 1 with value 2.5; the export intent later lists this measurement as "#1".
        measurement.setResultType(1);
        measurement.setResultValue(2.5f);
        MeasuringMasterApp.getMeasurementManager(null).addMeasurement(measurement);
    }

    private static int pageCount(File pdf) throws Exception {
        // Matches "/Type /Page" followed by any character except s, so page objects are counted
        // but the "/Type /Pages" tree node is not. ISO-8859-1 maps every byte to one char, so
        // binary streams cannot break the decoding.
        Matcher pages = Pattern.compile("/Type /Page[^s]").matcher(
                new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
        int count = 0;
        while (pages.find()) {
            count++;
        }
        return count;
    }

    /** Opens the project's details and the export chooser from there, as the phone does. */
    private ProjectExportOptionsChooserActivity openChooser() {
        // Uses the export button on the project details screen, then starts the chooser from the
        // intent that button fired.
        ActivityController<RetrieveCustomerData> controller = Robolectric.buildActivity(RetrieveCustomerData.class).setup();
        idle();
        controller.get().findViewById(R.id.btn_export_chooser).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        // The details screen is paused and stopped before the chooser starts, following the
        // lifecycle of a real switch between screens.
        controller.pause().stop();
        assertEquals(ProjectExportOptionsChooserActivity.class.getName(), open.getComponent().getClassName());
        ProjectExportOptionsChooserActivity chooser = Robolectric.buildActivity(ProjectExportOptionsChooserActivity.class, open)
                .setup().get();
        idle();
        return chooser;
    }

    /** Runs the started PDF export service; returns the PDF it wrote. */
    private File runExportService(android.app.Activity screen) {
        // Takes the next started service intent off the queue, so an intent that a caller only
        // peeked at is returned here.
        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(PDFExportService.class.getName(), export.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the PDF exists once it
        // returns.
        Robolectric.buildIntentService(PDFExportService.class, export).handleIntent();
        idle();
        // The PDF is expected in the public pictures folder, named after the project with its
        // space turned into an underscore.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Villa_Berg.pdf");
        assertTrue(pdf.exists());
        return pdf;
    }

    /**
     * Job 26: choose everything, export: the PDF is written and offered by mail (no viewer here).
     * The own logo chosen in the export settings (job 8) is on the project page.
     */
    @Test
    public void exportChosenContentAsPdf() throws Exception {
        // A blank 160×60 JPEG is used as the own logo; with that setting on, the PDF must contain
        // an image object.
        ImageIO.write(new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(FileUtils.getRootDataDir(), "logo.jpeg"));
        MeasuringMasterApp.getSettingsManager(null).getExportSettings().setExportUseOwnLogo(true);
        ProjectExportOptionsChooserActivity chooser = openChooser();
        // Nothing is chosen yet, so export stays disabled until choose-all is pressed.
        assertTrue(!chooser.findViewById(R.id.export_calculate).isEnabled());
        chooser.findViewById(R.id.export_choose_all).performClick();
        chooser.findViewById(R.id.export_calculate).performClick();

        // Peeking leaves the intent queued for runExportService. Its extras carry the calculator
        // id at index 1, the measurement label and exactly one note.
        Intent export = shadowOf(app).peekNextStartedService();
        assertEquals(calculator.getIdentifier(), export.getStringArrayListExtra("AreaCalculator").get(1));
        assertEquals("#1", export.getStringArrayListExtra("sortedMeasurements").get(0));
        assertEquals(1, export.getStringArrayListExtra("sortedNotes").size());
        File pdf = runExportService(chooser);
        // project page, area calculation, notes, measurement list
        assertEquals(4, pageCount(pdf));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/Subtype /Image"));
        // the result broadcast is sticky, which a device allows only with this permission
        assertEquals(PackageManager.PERMISSION_GRANTED,
                app.getPackageManager().checkPermission(Manifest.permission.BROADCAST_STICKY, app.getPackageName()));

        // With no PDF viewer available, the chooser starts a chooser intent that wraps a send
        // intent whose subject is the project name.
        Intent mail = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Villa Berg", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Tablet: the chooser is a dialog of the project details; the export goes the same way. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletChooserDialogExports() throws Exception {
        // The sw600dp-land qualifier selects the tablet layout, where the details screen shows the
        // chooser as a dialog fragment tagged exportDialog instead of starting an activity.
        RetrieveCustomerData details = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        details.findViewById(R.id.btn_export_chooser).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) details.getFragmentManager().findFragmentByTag("exportDialog");
        dialog.getView().findViewById(R.id.export_choose_all).performClick();
        dialog.getView().findViewById(R.id.export_calculate).performClick();
        idle();
        assertEquals(4, pageCount(runExportService(details)));
    }

    /** A selected project that no longer exists still opens the chooser, with nothing to export. */
    @Test
    public void chooserOpensWhenTheSelectedProjectIsGone() {
        // An id with no stored project; the chooser must still start without an intent and keep
        // export disabled.
        MeasuringMasterApp.saveSelectedProjID("gone");
        ProjectExportOptionsChooserActivity chooser = Robolectric.buildActivity(ProjectExportOptionsChooserActivity.class)
                .setup().get();
        idle();
        assertTrue(!chooser.findViewById(R.id.export_calculate).isEnabled());
    }

    /** With a cloud target, the finished PDF is uploaded and the outcome is shown. */
    @Test
    public void finishedPdfIsUploadedToTheCloudTarget() throws Exception {
        // Static setup puts the chooser in cloud mode with these target ids and names; it is reset
        // at the end so later tests see no target.
        ProjectExportOptionsChooserActivity.initialize(null, "", true, new JSONObject(
                "{\"companyId\":\"7\",\"companyName\":\"Builder\",\"projectId\":\"12\",\"projectName\":\"School\","
                        + "\"folderId\":\"31\",\"folderName\":\"Photos\"}"));
        ProjectExportOptionsChooserActivity chooser = Robolectric.buildActivity(ProjectExportOptionsChooserActivity.class)
                .setup().get();
        File pdf = new File(app.getCacheDir(), "Villa_Berg.pdf");
        // Writes a one-byte file; only its path and name matter to the broadcasts below.
        Files.write(pdf.toPath(), new byte[]{1});
        // The created broadcast makes the chooser start the upload service for that file.
        app.sendBroadcast(new Intent("PROJECT_PDF_CREATED").putExtra("PDF_FILE_PATH", pdf.getPath()));
        idle();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadToVendorProcore.class.getName(), upload.getComponent().getClassName());

        // The result is shown in an alert whose message is "Document titled", then the file name
        // without ".pdf", then the message extra.
        app.sendBroadcast(new Intent("PROCORE_UPLOAD_RESULT").putExtra("PROCORE_UPLOAD_RESULT", "Export to Procore")
                .putExtra("PROCORE_UPLOAD_RESULT_MESSAGE", " successfully uploaded"));
        idle();
        AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Document titled Villa_Berg successfully uploaded",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        ProjectExportOptionsChooserActivity.initialize(null, "", false, new JSONObject());
    }

    /** The measurement list PDF holds the project's measurements and says it is a single export. */
    @Test
    public void measurementListPdf() throws Exception {
        // Runs the service synchronously with English as the language; it announces the file
        // through a sticky broadcast.
        Intent intent = new Intent(app, MeasurementListPdfExportService.class).putExtra("language", "en");
        Robolectric.buildIntentService(MeasurementListPdfExportService.class, intent).handleIntent();
        // registerReceiver with a null receiver returns the latest sticky intent that matches the
        // filter, here the one the service just sent.
        Intent created = app.registerReceiver(null, new android.content.IntentFilter("PROJECT_PDF_CREATED"));
        assertTrue(created.getBooleanExtra("MEASUREMENT_LIST_SINGLE_EXPORT", false));
        File pdf = new File(created.getStringExtra("PDF_FILE_PATH"));
        assertTrue(pdf.getName().startsWith("Villa Berg_Measurement_list"));
        // The single measurement from setUp fills one page.
        assertEquals(1, pageCount(pdf));

        // a slash in the project's name leads into no folder
        project.setName("Berg 1/2");
        Robolectric.buildIntentService(MeasurementListPdfExportService.class, intent).handleIntent();
        // The second run's sticky broadcast replaces the first, so this reads the new path.
        created = app.registerReceiver(null, new android.content.IntentFilter("PROJECT_PDF_CREATED"));
        assertEquals("Berg 1_2_Measurement_list.pdf", new File(created.getStringExtra("PDF_FILE_PATH")).getName());
    }
}
