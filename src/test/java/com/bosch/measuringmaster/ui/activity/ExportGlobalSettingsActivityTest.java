/*
 * Checks the own-logo flow of the export settings. Picking a picture file starts
 * ExportLogoService, which the test runs on its own thread. After that the screen shows the
 * imported cache copy and ticks the use-logo box. Saving writes logo.jpeg to the root data dir and
 * turns on the own-logo export setting, and reopening the screen shows the saved logo.
 * ShadowLogoView is registered for the whole class, so every ImageView records the uri it is
 * given, and the test compares file names without decoding any image.
 */
package com.bosch.measuringmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.service.project.ExportLogoService;
import com.bosch.measuringmaster.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportGlobalSettingsActivityTest.ShadowLogoView.class)
public class ExportGlobalSettingsActivityTest {

    /** Shows the picture of a file uri by its uri only: without native graphics no image decoder reads files. */
    @Implements(ImageView.class)
    public static class ShadowLogoView extends ShadowView {
        /**
         * Last uri passed to setImageURI, or null if none has been set.
         */
        private Uri uri;

        @Implementation
        protected void setImageURI(Uri uri) {
            this.uri = uri;
        }
    }

    private static Uri shownLogo(Activity activity) {
        // Shadow.extract returns the shadow attached to the view. Because of the class-level
        // config that shadow is a ShadowLogoView, so the cast holds.
        return ((ShadowLogoView) Shadow.extract(activity.findViewById(R.id.own_logo_use))).uri;
    }

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
    }

    /** A logo picked from a file becomes the export logo when the export settings are saved, and stays chosen. */
    @Test
    public void logoPickedFromFileIsKeptAfterSave() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.export_global_settings_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ExportGlobalSettingsActivity export = Robolectric.buildActivity(ExportGlobalSettingsActivity.class, intent).setup().get();
        // Before any logo is chosen, the preview is GONE.
        assertEquals(View.GONE, export.findViewById(R.id.own_logo_use).getVisibility());

        export.findViewById(R.id.export_global_logo_upload).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(export).getNextStartedActivityForResult();
        File picture = new File(app.getCacheDir(), "company.png");
        // Desktop Java's ImageIO writes a real 40 by 20 PNG into the cache dir, so the picked uri
        // points at a readable file.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Returns RESULT_OK with the file uri as data, as a picker would.
        shadowOf(export).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent logoImport = shadowOf(app).getNextStartedService();
        assertEquals(ExportLogoService.class.getName(), logoImport.getComponent().getClassName());
        // handleIntent runs the service's work directly in the test. Idling the main looper
        // afterwards runs the work queued for the main thread, so the preview can update.
        Robolectric.buildIntentService(ExportLogoService.class, logoImport).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, export.findViewById(R.id.own_logo_use).getVisibility());
        // Before saving, the preview shows a copy named cache-logo.jpeg; only saving turns it into
        // logo.jpeg.
        assertEquals("cache-logo.jpeg", shownLogo(export).getLastPathSegment());
        assertTrue(((CheckBox) export.findViewById(R.id.use_logo)).isChecked());

        export.findViewById(R.id.button_export_global_save).performClick();
        assertTrue(export.isFinishing());
        assertTrue(new File(FileUtils.getRootDataDir(), "logo.jpeg").length() > 0);
        assertTrue(MeasuringMasterApp.getSettingsManager(null).getExportSettings().isExportUseOwnLogo());

        // Reopening from the same intent reads the saved settings, so the preview now points at
        // logo.jpeg and the box is still checked.
        ExportGlobalSettingsActivity reopened = Robolectric.buildActivity(ExportGlobalSettingsActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.own_logo_use).getVisibility());
        assertEquals("logo.jpeg", shownLogo(reopened).getLastPathSegment());
        assertTrue(((CheckBox) reopened.findViewById(R.id.use_logo)).isChecked());
    }
}
