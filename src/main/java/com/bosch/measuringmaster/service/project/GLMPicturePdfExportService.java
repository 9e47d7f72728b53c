/*
 * Exports one project picture as a one-page PDF in the public Pictures folder and then reports the
 * outcome as a sticky broadcast. onHandleIntent finds the picture, builds the file name and lets
 * the picture render its export image. writePdf then writes the heading lines and places that
 * image below them. The image is drawn through the drawImage helper of the thermal export service.
 */
package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.pdfjet.A4;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Exports one picture (extra "PlanId") of a project (extra "ProjectID") as a PDF page: the
 * project and picture name, the date of the last change and the photo with the drawings, in the
 * unit and decimals of the export settings. The texts follow the "language" extra. Broadcasts the
 * sticky "PROJECT_PDF_CREATED" with the file ("PDF_FILE_PATH"), left out when it could not be
 * written, and the picture ("PLAN_ID").
 */
public class GLMPicturePdfExportService extends IntentService {

    private static final String TAG = "GLMPicturePdfExportService";
    private static final float MARGIN = 40;

    public GLMPicturePdfExportService() {
        super("GLMPicturePdfExportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String projectId = intent.getStringExtra("ProjectID");
        String pictureId = intent.getStringExtra("PlanId");
        String language = intent.getStringExtra("language");
        // Strings fetched through this context follow the "language" extra.
        Context context = MeasuringMasterApp.getLocalizedContext(this, language);
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity());
        ProjectModel project = projectManager.getProjectById(projectId);
        // Null both when the project is unknown and when it has no picture with this id.
        PictureModel picture = project != null ? project.getPictureModelById(pictureId) : null;
        if (picture == null) {
            Log.e(TAG, "no picture " + pictureId + " in project " + projectId);
            // Nothing is broadcast in this case, so a receiver waiting for PROJECT_PDF_CREATED
            // gets no reply.
            return;
        }
        ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getExportSettings();
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        picturesDir.mkdirs();
        String name = project.getName() + "_" + picture.getName();
        // The name is trimmed, then every non-word character becomes "_", for example "Flat
        // 1_Kitchen" becomes "Flat_1_Kitchen".
        File pdfFile = new File(picturesDir, name.trim().replaceAll("\\W", "_") + ".pdf");
        try {
            // The export image is rendered before the file is opened, using the unit and decimals
            // of the export settings.
            writePdf(pdfFile, context, project, picture, picture.createExportImage(context, exportSettings));
        } catch (Exception ex) {
            Log.e(TAG, "PDF export failed", ex);
            // Deletes the partial file, then broadcasts only PLAN_ID; the missing PDF_FILE_PATH
            // marks the failure.
            pdfFile.delete();
            sendStickyBroadcast(new Intent("PROJECT_PDF_CREATED").putExtra("PLAN_ID", pictureId));
            return;
        }
        Intent result = new Intent("PROJECT_PDF_CREATED");
        result.putExtra("PROJECT_NAME", project.getName());
        result.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
        result.putExtra("PLAN_ID", pictureId);
        sendStickyBroadcast(result);
    }

    private static void writePdf(File pdfFile, Context context, ProjectModel project, PictureModel picture, Bitmap image) throws Exception {
        try (FileOutputStream out = new FileOutputStream(pdfFile)) {
            PDF pdf = new PDF(out);
            Font titleFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
            titleFont.setSize(16);
            Font textFont = new Font(pdf, CoreFont.HELVETICA);
            textFont.setSize(10);
            Page page = new Page(pdf, A4.PORTRAIT);
            // The first baseline sits 16 points below the top margin, the size of the title font.
            float y = MARGIN + 16;
            new TextLine(titleFont, picture.getName()).setLocation(MARGIN, y).drawOn(page);
            y += 18;
            new TextLine(textFont, context.getString(R.string.project_name) + ": " + project.getName()).setLocation(MARGIN, y).drawOn(page);
            y += 14;
            new TextLine(textFont, context.getString(R.string.last_changed) + " " + JsonUtils.formatPlanDate(picture.getModifiedDate()))
                    .setLocation(MARGIN, y).drawOn(page);
            // After the title (+18), project line (+14) and date line (+20), y is 40 + 16 + 18 +
            // 14 + 20 = 108.
            y += 20;
            // The image gets the rest of the page, 842 − 108 − 40 = 694 points on A4. drawImage
            // scales it to fit both that height and the width between the margins, then centres
            // it. Its returned y is not needed because nothing is drawn below.
            GTCThermalPdfExportService.drawImage(pdf, page, image, y, A4.PORTRAIT[1] - y - MARGIN);
            // Closing the PDF writes the document to the stream before try-with-resources closes
            // the file.
            pdf.close();
        }
    }
}
