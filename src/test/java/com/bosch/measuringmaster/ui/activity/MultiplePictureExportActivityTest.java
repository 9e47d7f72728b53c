/*
 * Sets up the project "Villa Berg" with two pictures, Hall and Kitchen. Each picture gets a 40 by
 * 30 JPEG in the data dir and is saved through the project manager, and the tests then drive the
 * multiple picture export screen. The JPEG test reaches the screen from the share button of the
 * pictures list and picks both pictures. It expects two files in an app-named folder of the public
 * Pictures dir and exactly one chooser, then exports again after a slash is put into the project
 * name. The PDF test opens the screen directly and picks only the newest picture. It runs
 * PDFExportService with the chosen identifiers and expects a mail chooser and Villa_Berg.pdf.
 */
package com.bosch.measuringmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.PDFExportService;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MultiplePictureExportActivityTest {

    private Application app;
    /**
     * The last picture created in setUp, whose identifier must head the PDF export list.
     */
    private PictureModel kitchen;

    @Before
    public void setUp() {
        TestSetup.shareablePictures();
        app = TestSetup.acceptLicence();
        IProjectManager manager = MeasuringMasterApp.getProjectManager(null);
        ProjectModel project = TestSetup.createProject("Villa Berg");
        project.setCheckboxPicture(true);
        for (String name : new String[]{"Hall", "Kitchen"}) {
            PictureModel picture = PictureModel.newInstance(name, new Date(), false);
            File photo = new File(FileUtils.getDataDir(), name + ".jpeg");
            BitmapUtils.saveBitmapAsImage(photo, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            picture.setPathToPicture(photo.getPath());
            // the size its photo was shown with on the picture screen
            picture.setDraftViewWidth(400);
            picture.setDraftViewHeight(300);
            project.addPictureModel(picture);
            manager.savePictureModel(project, picture);
            // Each loop pass overwrites the field, so it ends on Kitchen, the second picture
            // created.
            kitchen = picture;
        }
    }

    /** Job 18: the share item of the pictures list exports the chosen pictures as JPEGs, offered once. */
    @Test
    public void exportChosenPicturesAsJpegFromPictureList() {
        RetrieveCustomerData project = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        // Idling lets the project screen finish its queued main-thread work before navigating to
        // the pictures list.
        shadowOf(Looper.getMainLooper()).idle();
        TestSetup.pickInNavigation(project, R.string.pictures);
        View share = project.getActionBar().getCustomView().findViewById(R.id.btn_nav_share);
        // isShown also requires every ancestor to be visible, so the button must really be
        // reachable in the action bar.
        assertTrue(share.isShown() && share.isEnabled());
        share.performClick();
        Intent open = shadowOf(project).getNextStartedActivity();
        assertEquals(MultiplePictureExportActivity.class.getName(), open.getComponent().getClassName());

        MultiplePictureExportActivity screen = Robolectric.buildActivity(MultiplePictureExportActivity.class, open).setup().get();
        LinearLayout items = screen.findViewById(R.id.multiple_export_image_item);
        items.getChildAt(0).findViewById(R.id.image_preview_checkbox).performClick();
        items.getChildAt(1).findViewById(R.id.image_preview_checkbox).performClick();
        screen.findViewById(R.id.btn_jpeg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started activity is a chooser whose EXTRA_INTENT carries the send intent with the
        // JPEG streams.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The previous call consumed the only started activity, so null here proves that the
        // export was offered once.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Two chosen pictures give two files in the app-named folder.
        assertEquals(2, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                screen.getString(R.string.app_name)).listFiles().length);

        // a slash in the project's name leads into no folder
        MeasuringMasterApp.getProjectManager(null).getProjectById(MeasuringMasterApp.getSelectedprojID()).setName("Villa 1/2");
        // The count goes from 2 to 4: the earlier files stay, and the two new ones land in the
        // same folder and not in a subfolder.
        screen.findViewById(R.id.btn_jpeg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                screen.getString(R.string.app_name)).listFiles().length);
    }

    /** Job 18: two pictures listed, one chosen and exported as one PDF, offered by mail. */
    @Test
    public void exportChosenPicturesAsPdf() {
        MultiplePictureExportActivity screen = Robolectric.buildActivity(MultiplePictureExportActivity.class).setup().get();
        LinearLayout items = screen.findViewById(R.id.multiple_export_image_item);
        assertEquals(2, items.getChildCount());
        TextView count = screen.findViewById(R.id.txt_selected_photo);
        // Nothing is chosen at first, so the counter starts with 0 and the PDF button is not
        // clickable.
        assertTrue(count.getText().toString().startsWith("0"));
        assertFalse(screen.findViewById(R.id.btn_pdf).isClickable());

        // the newest first: the kitchen
        items.getChildAt(0).findViewById(R.id.image_preview_checkbox).performClick();
        // The counter reads the count, two spaces, and the photo_selected text.
        assertEquals("1  " + screen.getString(R.string.photo_selected), count.getText().toString());
        screen.findViewById(R.id.btn_pdf).performClick();

        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(PDFExportService.class.getName(), export.getComponent().getClassName());
        // The list under "SortedPictures" holds exactly one identifier, Kitchen's, in line with
        // the newest-first order of the items.
        assertEquals(kitchen.getIdentifier(), export.getStringArrayListExtra("SortedPictures").get(0));
        assertEquals(1, export.getStringArrayListExtra("SortedPictures").size());
        // Runs the service's work directly, and the idle after it delivers the main-thread work
        // that starts the mail chooser.
        Robolectric.buildIntentService(PDFExportService.class, export).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The PDF is named after the project with its space turned into an underscore: "Villa
        // Berg" becomes Villa_Berg.pdf.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Villa_Berg.pdf").exists());
    }
}
