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

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Fields are overwritten on each handled intent; the no-argument constructor lets the system
 * create the service, and the named one sets the worker-thread name.
 */
public class ThermoExportService extends IntentService {
    private ProjectModel currentProject;
    private File pdfFile;
    private PDF mPDF;

    protected AppSettings appSettings;
    private static final String TAG = "com.bosch.measuringmaster.service.project.GLMPicturePdfExportService";

    public ThermoExportService() {
        super("ThermoExportService");
    }

    public ThermoExportService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Context baseContext = getApplicationContext();
        String selectedLang = intent.getStringExtra("language");
        // All later string lookups must go through this returned context, because only it carries
        // the requested locale.
        baseContext = updateContext(baseContext,selectedLang);
        AbstractFactory m_factory = FactoryProvider.getFactory("CONTENT");

        // Without a factory for the "CONTENT" key nothing is exported, broadcast or logged.
        if(m_factory != null) {
            PdfExport export = m_factory.createExportContent("THERMO", baseContext);

            if (!picturesDir.exists()) {
                picturesDir.mkdir();
            }
            Log.e("Service Started","service");
            // Identifies the thermal record to export; an id with no match makes the name lookup
            // below throw.
            String planId = intent.getStringExtra("PlanId");
            intent.getBooleanExtra("QuickSketchFlag", false);
            ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getExportSettings();
            boolean exportNotes = exportSettings.isExportNotes();
            boolean exportTodos = exportSettings.isExportTodos();
            Boolean includeNotes = exportSettings.isExportWallsWithObjects();
            Boolean includeAreas = exportSettings.isExportAreas();
            Boolean includeAngles = exportSettings.isExportAngles();
            Boolean exportOnlySelfMeasured = exportSettings.isExportOnlySelfMeasured();
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(229);
            mPaint.setColor(Color.WHITE);
            // A project must be selected, since getThermoById is called on it straight away.
            ProjectModel currentProject = getCurrentProject();
            ThermoModel thermo=currentProject.getThermoById(planId);
            // Thermal names over 80 characters keep their first 80 and gain "...", which turns
            // into "___" in the file name below.
            String thermo_name= (thermo.getName().length() > 80) ? thermo.getName().substring(0, 80) + "..." : thermo.getName();
            mPDF = null;
            if (mPDF == null) {
                if (currentProject != null) {
                    try {
                        String cn = currentProject.getName();
                        if (cn.length() > 80) {
                            cn = cn.substring(0, 80);
                        }
                        // Project "Flat 2" with record "Wall A" gives "Flat 2_Wall A", which
                        // becomes "Flat_2_Wall_A.pdf" after trimming and replacing non-word
                        // characters.
                        cn=cn+"_"+thermo_name;
                        pdfFile = new File(picturesDir, cn.trim().replaceAll("\\W", "_") + ".pdf");
                        // Creates or truncates any earlier export with the same name; if the file
                        // cannot be opened, mPDF stays null and nothing is written.
                        FileOutputStream mFos = new FileOutputStream(pdfFile);
                        mPDF = new PDF(mFos);
                    } catch (FileNotFoundException fnfe) {
                        Log.e(TAG, "PDF FileNotFoundException while creating a new page ", fnfe);
                    } catch (Exception e) {
                        Log.e(TAG, "PDF Exception while creating a new page ", e);
                    }
                }
            }
            // Success is tracked here rather than through pdfFile, which stays set even when
            // writing the page fails.
            boolean pageAdded = false;
            if (mPDF != null) {
                try {
                    export.openDocument(pdfFile, mPDF);
                    export.addThermoPage(mPDF, thermo, baseContext, false, null, null, 1, exportNotes, exportTodos);
                    pageAdded = true;
                } catch (Exception ex) {
                    Log.e(TAG, "PDF Exception while adding the thermo page ", ex);
                } finally {
                    // Called whether or not adding the page threw.
                    export.finishDocument();
                }
            }
            if (pageAdded && pdfFile.exists()) {
                Intent intent1 = new Intent("PROJECT_PDF_CREATED");
                intent1.putExtra("PROJECT_NAME", currentProject.getName());
                intent1.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
                // Being sticky, the result stays available to receivers registered after it is
                // sent.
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
    private ProjectModel getCurrentProject() {
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    /**
     * Returns a context whose resources use the locale of the given language code, set on a copy
     * of the app configuration; a null code makes the Locale constructor throw.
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
