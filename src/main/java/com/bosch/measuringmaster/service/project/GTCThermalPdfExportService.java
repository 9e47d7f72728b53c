package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.pdfjet.A4;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Exports one thermal image of the thermal camera (extra "PlanId") of a project (extra
 * "ProjectID") as a PDF page: its name, the project, the camera and the date the image was taken,
 * the thermal image with the drawings and, below it, the visual image the camera took with it
 * ("…Y.JPG" next to "…X.JPG"). The texts follow the "language" extra. Broadcasts the sticky
 * "PROJECT_PDF_CREATED" with the file ("PDF_FILE_PATH"), left out when it could not be written, and
 * the image ("PLAN_ID").
 */
public class GTCThermalPdfExportService extends IntentService {

    private static final String TAG = "GTCThermalPdfExportService";
    private static final float MARGIN = 40;
    private static final float GAP = 10;

    public GTCThermalPdfExportService() {
        super("GTCThermalPdfExportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String projectId = intent.getStringExtra("ProjectID");
        String pictureId = intent.getStringExtra("PlanId");
        String language = intent.getStringExtra("language");
        Context context = MeasuringMasterApp.getLocalizedContext(this, language);
        ProjectModel project = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(projectId);
        PictureModel thermal = project != null ? project.getPictureModelById(pictureId) : null;
        if (thermal == null) {
            Log.e(TAG, "no thermal image " + pictureId + " in project " + projectId);
            return;
        }
        ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getExportSettings();
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        picturesDir.mkdirs();
        String name = project.getName() + "_" + thermal.getName();
        File pdfFile = new File(picturesDir, name.trim().replaceAll("\\W", "_") + ".pdf");
        File visual = new File(thermal.getImagesFolder(), thermal.getName().replace("X.JPG", "Y.JPG"));
        try {
            writePdf(pdfFile, context, project, thermal, thermal.createExportImage(context, exportSettings),
                    visual.exists() && !visual.getName().equals(thermal.getName()) ? BitmapFactory.decodeFile(visual.getPath()) : null);
        } catch (Exception ex) {
            Log.e(TAG, "PDF export failed", ex);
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

    private static void writePdf(File pdfFile, Context context, ProjectModel project, PictureModel thermal,
                                 Bitmap thermalImage, Bitmap visualImage) throws Exception {
        try (FileOutputStream out = new FileOutputStream(pdfFile)) {
            PDF pdf = new PDF(out);
            Font titleFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
            titleFont.setSize(16);
            Font textFont = new Font(pdf, CoreFont.HELVETICA);
            textFont.setSize(10);
            Page page = new Page(pdf, A4.PORTRAIT);
            float y = MARGIN + 16;
            String title = thermal.getThermalName() != null && !thermal.getThermalName().isEmpty()
                    ? thermal.getThermalName() : thermal.getName();
            new TextLine(titleFont, title).setLocation(MARGIN, y).drawOn(page);
            y += 18;
            new TextLine(textFont, context.getString(R.string.project_name) + ": " + project.getName()).setLocation(MARGIN, y).drawOn(page);
            y += 14;
            if (thermal.getDeviceName() != null) {
                new TextLine(textFont, thermal.getDeviceName()).setLocation(MARGIN, y).drawOn(page);
                y += 14;
            }
            new TextLine(textFont, JsonUtils.formatPlanDate(thermal.getCreatedDate())).setLocation(MARGIN, y).drawOn(page);
            y += 20;
            // the thermal image takes the upper half of the space left, the visual image the lower
            float availableHeight = (A4.PORTRAIT[1] - y - MARGIN - GAP) / (visualImage != null ? 2 : 1);
            y = drawImage(pdf, page, thermalImage, y, availableHeight) + GAP;
            drawImage(pdf, page, visualImage, y, availableHeight);
            pdf.close();
        }
    }

    /**
     * Draws the image centred, as large as fits into the page width and the given height.
     *
     * @return the y below the image
     */
    static float drawImage(PDF pdf, Page page, Bitmap image, float y, float availableHeight) throws Exception {
        if (image == null) {
            return y;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Image pdfImage = new Image(pdf, new ByteArrayInputStream(jpeg.toByteArray()), ImageType.JPG);
        float availableWidth = A4.PORTRAIT[0] - 2 * MARGIN;
        pdfImage.scaleBy(Math.min(availableWidth / pdfImage.getWidth(), availableHeight / pdfImage.getHeight()));
        pdfImage.setLocation(MARGIN + (availableWidth - pdfImage.getWidth()) / 2, y);
        pdfImage.drawOn(page);
        return y + pdfImage.getHeight();
    }
}
