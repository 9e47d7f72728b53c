/*
 * Builds a PDF for one area calculator on the intent's worker thread and then reports the outcome
 * as a broadcast. onHandleIntent finds the project and calculator and picks the file. writePdf
 * then walks the groups and their items and sums the areas as it goes. Each line of output goes
 * through addRow, which moves down the page and starts a new page when needed. The fields pdf,
 * font, page and y are the drawing state that writePdf, newPage and addRow share, and writePdf
 * resets them for each intent.
 */
package com.bosch.measuringmaster.service.project;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ItemCalculator;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.MathUtils;
import com.pdfjet.A4;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;

/**
 * Writes one area calculator of a project as a PDF: every group with its rows (name, width,
 * height, quantity, area) and the group's area, then the total area. The result is announced with
 * a sticky PROJECT_PDF_CREATED broadcast, which carries the file's path only when it was written.
 */
public class AreaCalculatorExportService extends IntentService {

    private static final String TAG = "AreaCalculatorExportService";
    private static final float MARGIN = 40f;
    private static final float LINE_HEIGHT = 18f;
    /** Left edges of the columns name, width, height, quantity and area. */
    private static final float[] COLUMNS = { MARGIN, 230f, 320f, 410f, 460f };

    /**
     * Set by writePdf for each export; newPage and addRow draw into it.
     */
    private PDF pdf;
    private Font font;
    private Page page;
    /**
     * Baseline of the last row written, in points from the top of the page; addRow adds
     * LINE_HEIGHT before it draws.
     */
    private float y;

    public AreaCalculatorExportService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The "language" extra picks the locale, so every string taken from context comes out in
        // that language.
        Context context = MeasuringMasterApp.getLocalizedContext(getApplicationContext(), intent.getStringExtra("language"));
        String calculatorId = intent.getStringExtra("PlanId");
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity());
        ProjectModel project = projectManager.getProjectById(intent.getStringExtra("ProjectID"));
        // Calculators are loaded only when the project has none yet, so getCalculatorById below
        // can find the requested one.
        if (project != null && !project.hasCalculators()) {
            projectManager.loadProjectCalculators(project, 20.0F);
        }
        CalculatorModel calculator = project != null ? project.getCalculatorById(calculatorId) : null;

        // PLAN_ID is always set, so a receiver can match even a failed result to its request.
        Intent result = new Intent("PROJECT_PDF_CREATED");
        result.putExtra("PLAN_ID", calculatorId);
        if (calculator != null) {
            // Uses the app's external files folder while external storage is accessible, and the
            // internal files folder otherwise.
            File folder = new File(FileUtils.isExternalStorageAccessible() ? getExternalFilesDir(null) : getFilesDir(), "export");
            folder.mkdirs();
            // Every character other than a letter, digit or underscore becomes "_".
            File pdfFile = new File(folder, (project.getName() + "_" + calculator.getName()).replaceAll("\\W", "_") + ".pdf");
            // try-with-resources closes the stream whether writePdf returns or throws.
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                writePdf(out, context, project, calculator,
                        MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getAppSettings());
                // These extras are added only after writePdf returns; a receiver can tell a
                // failure because PDF_FILE_PATH is missing.
                result.putExtra("PROJECT_NAME", project.getName());
                result.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
            } catch (Exception ex) {
                Log.e(TAG, "the PDF could not be written", ex);
                // Removes the partly written file so no broken PDF is left in the export folder.
                pdfFile.delete();
            }
        }
        // Sent even when no calculator was found; being sticky, it still reaches a receiver that
        // registers afterwards.
        sendStickyBroadcast(result);
    }

    private void writePdf(FileOutputStream out, Context context, ProjectModel project, CalculatorModel calculator,
            AppSettings appSettings) throws Exception {
        pdf = new PDF(out);
        font = new Font(pdf, CoreFont.HELVETICA);
        font.setSize(10f);
        newPage();
        // Single-text rows such as this title get no rule underneath; see addRow.
        addRow(context.getString(R.string.area_calculator) + ": " + calculator.getName());
        addRow(project.getName());
        // Leaves one empty line between the header and the first group.
        y += LINE_HEIGHT;

        // The unit's short name followed by a superscript two, for example " m²", appended to
        // every area cell.
        String areaUnit = " " + appSettings.getUnit().getShortName(context) + "\u00B2";
        double totalArea = 0;
        for (ItemCalculatorGroup group : calculator.getItemCalculatorGroups()) {
            // The group quantity is shown in parentheses only when it is not empty.
            addRow(group.getGroupName() + (group.getQuantity().isEmpty() ? "" : " (" + group.getQuantity() + ")"));
            addRow(context.getString(R.string.calculator_item_name), context.getString(R.string.calculator_width),
                    context.getString(R.string.calculator_height), context.getString(R.string.qty),
                    context.getString(R.string.calculator_total_area));
            double groupArea = 0;
            for (ItemCalculator item : group.getItemCalculators()) {
                // Rows with a missing or unparsable size count as 0, so they add nothing to the
                // group sum.
                double area = itemArea(item, appSettings);
                groupArea += area;
                addRow(item.getName(), length(item.getWidth(), appSettings), length(item.getHeight(), appSettings),
                        MathUtils.formatValue(item.getQuantity(), appSettings), area != 0 ? MathUtils.formatValue(area, appSettings) + areaUnit : "");
            }
            // The group's total goes in the area column, with the other columns blank.
            addRow(context.getString(R.string.group), "", "", "", MathUtils.formatValue(groupArea, appSettings) + areaUnit);
            totalArea += groupArea;
            // One empty line after each group.
            y += LINE_HEIGHT;
        }
        addRow(context.getString(R.string.calculator_total_area), "", "", "", MathUtils.formatValue(totalArea, appSettings) + areaUnit);
        // Closing writes out the finished document to the stream; the caller closes the stream
        // itself.
        pdf.close();
    }

    /** @return the area of the row; 0 while width or height is missing or no number */
    private static double itemArea(ItemCalculator item, AppSettings appSettings) {
        // Empty width or height is caught here, before calculateArea is asked to parse it.
        if (item.getWidth().isEmpty() || item.getHeight().isEmpty()) {
            return 0;
        }
        try {
            return MathUtils.calculateArea(item, appSettings);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** @return the stored length (millimetres) in the unit of the settings */
    private static String length(String millimetres, AppSettings appSettings) {
        try {
            // Parses the stored text with the unit formatter, then formats the number in the
            // settings' unit and decimal places.
            return millimetres.isEmpty() ? "" : AppSettings.getFormattedUnitValue(appSettings.getLocale(),
                    appSettings.getUnitFormatter().parse(millimetres).floatValue(), appSettings.getUnit(),
                    appSettings.getDecimalPlaces(), true);
        } catch (ParseException ex) {
            // A value the formatter cannot parse gives an empty cell.
            return "";
        }
    }

    private void newPage() throws Exception {
        page = new Page(pdf, A4.PORTRAIT);
        // The next addRow adds LINE_HEIGHT, so the first row on a page sits at 40 + 18 = 58.
        y = MARGIN;
    }

    /** Writes the texts into the columns of the next line, on a new page when this one is full. */
    private void addRow(String... texts) throws Exception {
        // Breaks the page when the next baseline would fall inside the bottom margin; on A4 (842
        // points high) that happens once y is above 842 − 40 − 18 = 784.
        if (y + LINE_HEIGHT > page.getHeight() - MARGIN) {
            newPage();
        }
        y += LINE_HEIGHT;
        for (int i = 0; i < texts.length; i++) {
            TextLine text = new TextLine(font, texts[i]);
            // Text i goes to COLUMNS[i], so a row takes at most five texts.
            text.setLocation(COLUMNS[i], y);
            text.drawOn(page);
        }
        if (texts.length > 1) {
            // The rule sits 4 points below the baseline and spans the page between the margins.
            Line line = new Line(MARGIN, y + 4, page.getWidth() - MARGIN, y + 4);
            line.setWidth(0.3f);
            line.drawOn(page);
        }
    }
}
