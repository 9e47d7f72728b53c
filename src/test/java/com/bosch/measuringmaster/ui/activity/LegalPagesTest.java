/*
 * Checks that the legal pages come from bundled assets in the chosen language when there is no
 * network. setUp removes the active network, and asset() reads each expected HTML file so it can
 * be compared with the data passed to loadDataWithBaseURL. The phone test changes the language
 * through the settings spinner, follows the restart intent to MainActivity, and opens each menu
 * item as its own activity. The tablet test sets French directly, and each item opens as a dialog
 * tagged "dialog" that is dismissed before the next one. In both layouts the licence information
 * is loaded by asset URL and not as data.
 */
package com.bosch.measuringmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.AppLanguage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LegalPagesTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSetup.acceptLicence();
        // offline: the pages come from the local files
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Newlines are stripped, so the check holds only because the data loaded into the web view
     * carries none.
     */
    private String asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
        }
    }

    private static WebView webView(Activity activity) {
        // Takes the first child of the content frame, which assumes that each page activity's root
        // view is the WebView itself.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** After the language is changed in the settings, the overview's legal pages show the local pages of that language. */
    @Test
    @SuppressWarnings("unchecked")
    public void legalPagesShowLocalPagesOfChosenLanguage() throws IOException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner language = (Spinner) settings.findViewById(R.id.spinner_language);
        // The position is looked up through the adapter, so the test does not depend on the order
        // of languages in the spinner.
        language.setSelection(((ArrayAdapter<AppLanguage>) language.getAdapter()).getPosition(AppLanguage.GERMAN));
        settings.findViewById(R.id.settings_button_save).performClick();
        // Saving a changed language starts MainActivity, and building the overview from that
        // intent brings up the new language.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each row holds the menu item id, the activity it must start, and the asset path of its
        // German page.
        Object[][] pages = {
                {R.id.action_imprint, ImprintActivity.class, "imprint/MT1_MT2_Imprint_DE.html"},
                {R.id.action_privacy_statement, PrivacyActivity.class, "privacy/mt1/MT1_Privacy_DE.html"},
                {R.id.action_license_agreement, LicenseInfoActivity.class, "eula/Google PlayStore_de.html"},
                {R.id.action_faq, FaqActivity.class, "de/FAQ-Measuring_Master.html"}};
        for (Object[] page : pages) {
            shadowOf(main).clickMenuItem((Integer) page[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) page[1]).getName(), intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(((Class<? extends Activity>) page[1]), intent).setup().get();
            assertEquals(asset((String) page[2]), shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
        }
        // Licence information is checked outside the loop because it is loaded by URL, so
        // getLastLoadedUrl is compared and not the loaded data.
        shadowOf(main).clickMenuItem(R.id.action_license_info);
        Activity licenseInfo = Robolectric.buildActivity(LicenseInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/App_License_Info_Android.html", shadowOf(webView(licenseInfo)).getLastLoadedUrl());
    }

    /**
     * On tablets the overview's action bar menu opens the imprint, privacy statement, licence
     * agreement and licence information as dialogs with the local pages, and the FAQ.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLegalDialogsShowLocalPages() throws IOException {
        // Setting the key before the overview is built makes it start in French without going
        // through the settings screen.
        MeasuringMasterApp.getSettingsManager(null).getAppSettings().setLanguageKey(AppLanguage.FRENCH.name());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object[][] pages = {
                {R.id.action_imprint, "imprint/MT1_MT2_Imprint_FR.html"},
                {R.id.action_privacy_statement, "privacy/mt1/MT1_Privacy_FR.html"},
                {R.id.action_license_agreement, "eula/Google PlayStore_fr.html"},
                {R.id.action_license_info, null}};
        for (Object[] page : pages) {
            TestSetup.pickInOverviewMenu(main, (Integer) page[0]);
            DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
            WebView webView = (WebView) dialog.getView().findViewById(R.id.web_view);
            if (page[1] != null) {
                assertEquals(asset((String) page[1]), shadowOf(webView).getLastLoadDataWithBaseURL().data);
            } else {
                assertEquals("file:///android_asset/App_License_Info_Android.html", shadowOf(webView).getLastLoadedUrl());
            }
            // Dismissing and idling removes the dialog, so the next lookup of the "dialog" tag
            // cannot return the previous page.
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On tablets the FAQ still opens as its own activity and not as a dialog.
        TestSetup.pickInOverviewMenu(main, R.id.action_faq);
        assertEquals(FaqActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
