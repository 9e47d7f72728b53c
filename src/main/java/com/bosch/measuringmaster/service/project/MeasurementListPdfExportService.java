/*
 * Renders the selected project's measurement list into a PDF in the public Pictures directory and
 * announces the result. onHandleIntent first rebuilds the application context under the locale
 * from the "language" extra, so strings read through it, including the title used in the file
 * name, come out in that language. It then gets a content factory and looks up the selected
 * project through the app's project manager. It opens a pdfjet PDF on a new file output stream and
 * lets the factory's export object write the list and finish the document. The file path is sent
 * in a sticky broadcast only when the file exists and writing did not throw.
 */
package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Runs on the IntentService worker thread, one intent at a time; the fields hold the project, PDF
 * and file for the intent being handled and are overwritten on each run.
 */
public class MeasurementListPdfExportService extends IntentService {
    private ProjectModel currentProject;
    private PDF mPDF;
    private File pdfFile;

    private static final String TAG = "MeasurementListPdfExportService";

    /**
     * Passes the given name to IntentService, which uses it to name its worker thread.
     */
    public MeasurementListPdfExportService(String name) {
        super(name);
    }

    /**
     * A public no-argument constructor is needed so the system can instantiate the service.
     */
    public MeasurementListPdfExportService() {
        super("MeasurementListPdfExportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The directory is returned whether or not it exists yet; mkdir below creates only its
        // last level.
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Context baseContext = getApplicationContext();
        String selectedLang = intent.getStringExtra("language");
        // All later string lookups must go through this returned context, because only it carries
        // the requested locale.
        baseContext = updateContext(baseContext, selectedLang);
        // If no factory is returned for the "CONTENT" key, the intent ends here with no broadcast
        // and no log.
        AbstractFactory m_factory = FactoryProvider.getFactory("CONTENT");
        if(m_factory != null) {
            PdfExport export = m_factory.createExportContent("MEASUREMENT_LIST", baseContext);

            if (!picturesDir.exists()) {
                picturesDir.mkdir();
            }
            // Reads the project selected elsewhere in the app, not one named in the intent; a null
            // result leaves mPDF null and ends in the missing-file log.
            currentProject = getCurrentProject();
            Log.e("Service Started","service");
            MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getExportSettings();
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(229);
            mPaint.setColor(Color.WHITE);
            // The stream and PDF are created only while mPDF is still null, so they are built once
            // per handled intent.
            mPDF = null;
            pdfFile = null;
            if (mPDF == null) {
                if (currentProject != null) {
                    try {
                        String cn = currentProject.getName();
                        // Long names are cut so the file name stays bounded; a 95-character name
                        // keeps its characters 0 to 79.
                        if (cn.length() > 80) {
                            cn = cn.substring(0, 80);
                        }
                        // The project name has only its path separators replaced, the localized
                        // title all non-word characters. For example, project "Flat 2" with title
                        // "Measurement list" gives "Flat 2_Measurement_list.pdf".
                        pdfFile = new File(picturesDir, cn.replace(File.separatorChar, '_')+"_"+baseContext.getResources().getString(R.string.measurement_list).replaceAll("\\W", "_") + ".pdf");
                        // FileOutputStream creates or truncates the file; if it cannot be opened,
                        // the exception is logged and mPDF stays null, so nothing is written or
                        // broadcast.
                        FileOutputStream mFos = new FileOutputStream(pdfFile);
                        mPDF = new PDF(mFos);
                    } catch (FileNotFoundException fnfe) {
                        Log.e(TAG, "PDF FileNotFoundException while creating a new page ", fnfe);
                    } catch (Exception e) {
                        Log.e(TAG, "PDF Exception while creating a new page ", e);
                    }
                }
            }
            if (mPDF != null) {
                try {
                    export.openDocument(pdfFile, mPDF);
                    export.addMeasurementList(mPDF, baseContext, false, null, null, 1, currentProject);
                } catch (Exception ex) {
                    Log.e(TAG, "PDF Exception while adding the measurement list ", ex);
                    // Clearing pdfFile makes the check below skip the broadcast, even if a partly
                    // written file is on disk.
                    pdfFile = null;
                } finally {
                    // Called whether or not adding the list threw.
                    export.finishDocument();
                }
            }
            if (pdfFile != null && pdfFile.exists()) {
                Intent intent1 = new Intent("PROJECT_PDF_CREATED");
                intent1.putExtra("PROJECT_NAME", currentProject.getName());
                intent1.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
                intent1.putExtra("MEASUREMENT_LIST_SINGLE_EXPORT", true);
                Log.d(TAG, "onHandleIntent: "+pdfFile.getAbsolutePath());
                // Being sticky, the last result stays available to receivers registered after it
                // is sent; the extra marks it as a single measurement-list export.
                sendStickyBroadcast(intent1);
            } else {
                Log.e(TAG, "pdfFile doesnot exists ");
            }
            Typeface face = Typeface.createFromAsset(baseContext.getAssets(),
                    "fonts/bosan03l.ttf");
            Typeface boldFont = Typeface.createFromAsset(baseContext.getAssets(),
                    "fonts/bosan06l.ttf");
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(boldFont);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintFill.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Looks the project up by the app-wide selected id and also stores it in the field, so the
     * field and the return value match.
     */
    private ProjectModel getCurrentProject() {
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    /**
     * Copies the app's current configuration, sets a Locale built from the language code on the
     * copy, and returns a configuration context whose resources resolve in that language; the
     * passed context and the app's own configuration are left as they were. The "language" extra
     * must be present, since a null code makes the Locale constructor throw.
     */
    private Context updateContext(Context baseContext, String selectedLang) {
        Configuration config = getApplicationContext().getResources().getConfiguration();

        Configuration configurationNew = new Configuration(config);
        Locale locale = new Locale(selectedLang);
        configurationNew.setLocale(locale);

        baseContext = baseContext.createConfigurationContext(configurationNew);
        return baseContext;
    }
}
