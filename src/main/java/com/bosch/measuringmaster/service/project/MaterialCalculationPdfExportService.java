/*
 * Reads the language, the project id and the selected plan and wall lists from the intent, then
 * fills a PDFjet document through the CONTENT factory's MATERIAL_CALCULATOR export, using the
 * localized context. Which broadcast goes out depends only on whether the file exists at the end,
 * so every failure path must leave no file behind.
 */
package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.utils.FileUtils;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes the material calculation of the selected plans and walls of a project as a PDF. A
 * written file is announced with a sticky PROJECT_PDF_CREATED broadcast, a failure with
 * PROJECT_PDF_ERROR.
 */
public class MaterialCalculationPdfExportService extends IntentService {

    private static final String TAG = "MaterialCalculationPdfExportService";

    public MaterialCalculationPdfExportService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = MeasuringMasterApp.getLocalizedContext(getApplicationContext(), intent.getStringExtra("language"));
        ProjectModel project = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity())
                .getProjectById(intent.getStringExtra("ProjectID"));
        ArrayList<String> plans = intent.getStringArrayListExtra("selectedPlans");
        ArrayList<String> walls = intent.getStringArrayListExtra("selectedWalls");
        File pdfFile = null;
        // Without a project or either list nothing is written and pdfFile stays null, which leads
        // to the error broadcast.
        if (project != null && plans != null && walls != null) {
            File folder = new File(FileUtils.isExternalStorageAccessible() ? getExternalFilesDir(null) : getFilesDir(), "export");
            folder.mkdirs();
            // Every character other than a letter, digit or underscore becomes "_".
            pdfFile = new File(folder, (project.getName() + "_material").replaceAll("\\W", "_") + ".pdf");
            PdfExport export = FactoryProvider.getFactory("CONTENT").createExportContent("MATERIAL_CALCULATOR", context);
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                PDF pdf = new PDF(out);
                export.openDocument(pdfFile, pdf);
                try {
                    export.addMaterialCalculator(pdf, plans, walls, context, false, null, null, 1, project);
                } finally {
                    export.finishDocument();
                }
            } catch (Exception ex) {
                Log.e(TAG, "the PDF could not be written", ex);
                // Removes the partial file so that the existence check below reports the error.
                pdfFile.delete();
            }
        }
        // pdfFile is non-null only when the project was found, so project.getName() below always
        // has a project; the sticky broadcast stays available to receivers registered later.
        if (pdfFile != null && pdfFile.exists()) {
            Intent created = new Intent("PROJECT_PDF_CREATED");
            created.putExtra("PROJECT_NAME", project.getName());
            created.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
            sendStickyBroadcast(created);
        } else {
            sendBroadcast(new Intent("PROJECT_PDF_ERROR"));
        }
    }
}
