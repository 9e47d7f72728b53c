/*
 * Runs the thermal export end to end on a landscape tablet configuration. A project with one
 * thermal picture and two image files is stored and selected. The project screen then opens the
 * picture in ThermalActivity, and the share dialog starts GTCThermalPdfExportService. The service,
 * run synchronously, writes the PDF and starts a chooser. Each screen and the service are built by
 * hand from the intent the previous step started, and idle() runs posted main-thread work between
 * steps.
 */
package com.bosch.measuringmaster.service.project;

import static com.bosch.measuringmaster.TestSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.ui.activity.ThermalActivity;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

/**
 * Job 20 ends in the thermal image of the camera: opened from the project's thermal images on a
 * tablet, it is exported as a PDF of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class GTCThermalPdfExportServiceTest {

    @Test
    public void thermalImageIsOpenedAndExportedAsPdf() {
        Application app = TestSetup.acceptLicence();
        TestSetup.shareablePictures();
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(null);
        ProjectModel project = projectManager.createProjectWithName("House");
        // Turns on the project's thermal images, the section picked in the navigation further
        // down.
        project.setCheckboxThermalImages(true);
        PictureModel thermal = PictureModel.newInstance("RB0003X.JPG", new Date(), true);
        thermal.setDeviceName("GTC400C_0815");
        project.addPictureModel(thermal);
        // The images folder sits under the project's and the picture's identifiers, and the
        // picture model is pointed at this folder below.
        File images = FileUtils.getDirectory("projects/" + project.getIdentifier() + "/pictures/" + thermal.getIdentifier() + "/images");
        images.mkdirs();
        File thermalImage = new File(images, "RB0003X.JPG");
        // Small blank bitmaps give the export real image files to read, and the test only checks
        // that a non-empty PDF results.
        BitmapUtils.saveBitmapAsImage(thermalImage, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // A second image file goes in the same folder, but only RB0003X is set as the picture's
        // path.
        BitmapUtils.saveBitmapAsImage(new File(images, "RB0003Y.JPG"), Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        thermal.setImagesFolder(images);
        thermal.setPathToPicture(thermalImage.getAbsolutePath());
        TestSetup.select(project);
        projectManager.savePictureModel(project, thermal);

        RetrieveCustomerData screen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        TestSetup.pickInNavigation(screen, R.string.nav_thermal_images);
        GridView grid = (GridView) screen.findViewById(R.id.grid_item_thermal_images);
        // The click records a started activity without running it, so its intent is taken and
        // ThermalActivity is built from it.
        shadowOf(grid).performItemClick(1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ThermalActivity.class.getName(), open.getComponent().getClassName());
        ThermalActivity thermalScreen = Robolectric.buildActivity(ThermalActivity.class, open).setup().get();
        idle();

        // The share item is passed to the activity's action-bar click handler, using the view from
        // its custom bar.
        thermalScreen.onActionBarItemClick(thermalScreen.getActionBar().getCustomView().findViewById(R.id.btn_nav_share));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lyt_export_pdf).performClick();
        // The export entry only starts the service. Its intent is read off the application and
        // handled by hand.
        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(GTCThermalPdfExportService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildIntentService(GTCThermalPdfExportService.class, export).handleIntent();
        idle();

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(thermalScreen).getNextStartedActivity().getAction());
        // The file name joins the project name and the picture name, with the dot turned into an
        // underscore: "House" and "RB0003X.JPG" give "House_RB0003X_JPG.pdf".
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "House_RB0003X_JPG.pdf");
        assertTrue(pdf.length() > 0);
    }
}
