/*
 * Tests the material calculator for a project that has one unattached wall, 4000 mm long, in
 * metres with two decimals. calculateAll() goes from the project screen to the calculator activity
 * and runs a calculation over all items. The export helpers run the PDF and XLS export services
 * synchronously with Robolectric, and their files land in the app's export folder. The tests check
 * the shown areas, the XLS rows, the file names, the font used for one unit, and the PDF page
 * count; a tablet test uses the calculator dialog shown on the project screen itself. idle()
 * advances the main looper by 200 ms each time, so delayed posts also run.
 */
package com.bosch.measuringmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.MaterialCalculationPdfExportService;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.MaterialCalculatorActivity;
import com.bosch.measuringmaster.ui.activity.RetrieveCustomerData;
import com.bosch.measuringmaster.ui.xls.ProjectXLSExportService;
import com.bosch.measuringmaster.utils.FileUtils;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MaterialCalculatorFragmentTest {

    /** 4 m x 2.45 m, and both sides together, in m² with up to two decimals */
    private static final String SIDE_AREA = "9[.,]80? m\u00B2";
    /**
     * Each pattern accepts a point or a comma as the decimal separator and an optional trailing
     * zero, so "19.6 m²" and "19,60 m²" both match.
     */
    private static final String TOTAL_AREA = "19[.,]60? m\u00B2";

    private Application app;
    private ProjectModel project;

    @Before
    public void setUp() {
        // The file-provider cache is cleared so that export folders from earlier tests are not
        // reused.
        TestSetup.clearFileProviderCache();
        app = TestSetup.acceptLicence();
        AppSettings settings = MeasuringMasterApp.getSettingsManager(null).getAppSettings();
        settings.setUnit(Unit.m);
        settings.setDecimalPlaces(2);
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(null);
        project = projectManager.createProjectWithName("House");
        project.setCheckboxWall(true);
        // The project is made the selected one, which is the project the project screen shows.
        TestSetup.select(project);
        // an unattached wall 4 m long with the default height of 2.45 m
        WallModel wall = new WallModel(new PointModel(new CGPoint(0f, 0f), null), new PointModel(new CGPoint(4000f, 0f), null), 100f, null);
        wall.setName("North");
        projectManager.saveWall(project, wall);
    }

    /** Opens the material calculator from the project screen (phone), chooses all and calculates. */
    private MaterialCalculatorActivity calculateAll() {
        RetrieveCustomerData projectScreen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        // performClick() returns true only when a click listener ran, so each assertTrue also
        // checks that the button is wired.
        assertTrue(projectScreen.findViewById(R.id.btn_Material_Calculator).performClick());
        Intent started = shadowOf(projectScreen).getNextStartedActivity();
        assertEquals(MaterialCalculatorActivity.class.getName(), started.getComponent().getClassName());
        MaterialCalculatorActivity activity = Robolectric.buildActivity(MaterialCalculatorActivity.class, started).setup().get();
        idle();
        // The calculator content is a fragment tagged "material_calculator_dialog" inside the
        // started activity.
        View dialog = activity.getFragmentManager().findFragmentByTag("material_calculator_dialog").getView();
        assertTrue(dialog.findViewById(R.id.btn_choose).performClick());
        // Choosing all is what enables the calculate button.
        assertTrue(dialog.findViewById(R.id.btn_calculate).isEnabled());
        assertTrue(dialog.findViewById(R.id.btn_calculate).performClick());
        idle();
        return activity;
    }

    /** Exports the calculation as PDF and runs the started service; returns the PDF's folder. */
    private File exportPdf(MaterialCalculatorActivity activity) {
        View dialog = activity.getFragmentManager().findFragmentByTag("material_calculator_dialog").getView();
        assertTrue(dialog.findViewById(R.id.export_as_pdf).performClick());
        // The export button only starts the service. handleIntent() then runs its work on the test
        // thread, so the PDF exists when the call returns.
        Intent pdf = shadowOf(app).getNextStartedService();
        assertEquals(MaterialCalculationPdfExportService.class.getName(), pdf.getComponent().getClassName());
        Robolectric.buildIntentService(MaterialCalculationPdfExportService.class, pdf).handleIntent();
        idle();
        // Same folder rule as the app: external files when storage is accessible, otherwise
        // internal files.
        return new File(FileUtils.isExternalStorageAccessible() ? activity.getExternalFilesDir(null) : activity.getFilesDir(), "export");
    }

    /** Taps the export as XLS and waits for the export thread to start the service; returns its intent. */
    private Intent startXlsExport(MaterialCalculatorActivity activity) throws InterruptedException {
        View dialog = activity.getFragmentManager().findFragmentByTag("material_calculator_dialog").getView();
        assertTrue(dialog.findViewById(R.id.export_as_xls).performClick());
        Intent xls = null;
        // The XLS service is started from a separate thread, so this polls up to 100 rounds of 20
        // ms.
        for (int i = 0; i < 100 && xls == null; i++) {
            Thread.sleep(20);
            idle();
            xls = shadowOf(app).getNextStartedService();
        }
        // Fails with an exception rather than an assertion if no service was started in time.
        assertEquals(ProjectXLSExportService.class.getName(), xls.getComponent().getClassName());
        return xls;
    }

    /** Job 25 on phones: choose the wall, calculate, and export the result as XLS and PDF. */
    @Test
    public void wallIsCalculatedAndExported() throws Exception {
        MaterialCalculatorActivity activity = calculateAll();
        View dialog = activity.getFragmentManager().findFragmentByTag("material_calculator_dialog").getView();
        assertTrue(((TextView) dialog.findViewById(R.id.value_wall_area1_wall)).getText().toString().matches(SIDE_AREA));
        assertTrue(((TextView) dialog.findViewById(R.id.value_total_wall_area_wall)).getText().toString().matches(TOTAL_AREA));

        Intent xls = startXlsExport(activity);
        // the file is mailed once the service has written it, not before
        Thread.sleep(100);
        idle();
        // While the service has not run, no mail intent has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Robolectric.buildIntentService(ProjectXLSExportService.class, xls).handleIntent();
        Intent mail = null;
        // The mail intent appears only after the service has written the file, again after
        // polling.
        for (int i = 0; i < 100 && mail == null; i++) {
            Thread.sleep(20);
            idle();
            mail = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File folder = new File(FileUtils.isExternalStorageAccessible() ? activity.getExternalFilesDir(null) : activity.getFilesDir(), "export");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(folder, "House_Material calculator.xls")))) {
            Sheet sheet = workbook.getSheetAt(0);
            // The last row of the first sheet is the wall's row. Cells 1 and 3 hold the side area
            // and the total of both sides as text.
            Row wallRow = sheet.getRow(sheet.getLastRowNum());
            assertEquals("North", wallRow.getCell(0).getStringCellValue());
            assertTrue(wallRow.getCell(1).getStringCellValue().matches(SIDE_AREA));
            assertTrue(wallRow.getCell(3).getStringCellValue().matches(TOTAL_AREA));
        }

        exportPdf(activity);
        // The PDF export also starts an activity to share the file.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new File(folder, "House_material.pdf").length() > 0);

        // a slash in the project's name leads into no folder
        project.setName("House 1/2");
        Robolectric.buildIntentService(ProjectXLSExportService.class, startXlsExport(activity)).handleIntent();
        // The slash in "House 1/2" is replaced by an underscore, so the file is written in the
        // export folder itself.
        assertTrue(new File(folder, "House 1_2_Material calculator.xls").exists());
    }

    /** In the Taiwanese unit the area rows switch fonts (坪 in the CJK font, then back); the PDF is written. */
    @Test
    public void pdfInTaiwaneseUnit() throws Exception {
        MeasuringMasterApp.getSettingsManager(null).getAppSettings().setUnit(Unit.坪);
        File pdf = new File(exportPdf(calculateAll()), "House_material.pdf");
        // The PDF bytes are read as ISO-8859-1, where each byte maps to one char, so the font name
        // can be searched as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/BaseFont /STHeitiSC-Light"));
    }

    /** Three plans fill two pages (two tables a page), so the tables of the unattached walls start on a third. */
    @Test
    public void wallTablesAfterThreePlansStartOnNewPage() throws Exception {
        IProjectManager projectManager = MeasuringMasterApp.getProjectManager(null);
        for (String name : new String[]{"Ground floor", "First floor", "Attic"}) {
            PlanModel plan = new PlanModel(name, false);
            // The four corners of a 4000 x 3000 rectangle. (i + 1) % 4 joins the last corner back
            // to the first, so each plan gets a closed room of four walls.
            CGPoint[] corners = {new CGPoint(0f, 0f), new CGPoint(4000f, 0f), new CGPoint(4000f, 3000f), new CGPoint(0f, 3000f)};
            for (int i = 0; i < 4; i++) {
                plan.createWall(corners[i], corners[(i + 1) % 4], 100f, 10f);
            }
            projectManager.savePlan(project, plan);
        }
        // A second unattached wall, 3000 mm long, beside North.
        WallModel south = new WallModel(new PointModel(new CGPoint(0f, 0f), null), new PointModel(new CGPoint(3000f, 0f), null), 100f, null);
        south.setName("South");
        projectManager.saveWall(project, south);
        File pdf = new File(exportPdf(calculateAll()), "House_material.pdf");
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // overview and plan 1, plans 2 and 3, overview of the walls and North, South
        assertEquals(4, content.split("/Type /Page\\b(?!s)", -1).length - 1);
    }

    /** Tablets: the project screen shows the calculator as a dialog; a wall ticked in its grid is calculated. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletDialogCalculatesTickedWall() {
        RetrieveCustomerData projectScreen = Robolectric.buildActivity(RetrieveCustomerData.class).setup().get();
        idle();
        assertTrue(projectScreen.findViewById(R.id.btn_Material_Calculator).performClick());
        idle();
        View dialog = projectScreen.getFragmentManager().findFragmentByTag("material_calculator_dialog").getView();
        // Nothing is ticked yet, so calculating is disabled.
        assertFalse(dialog.findViewById(R.id.btn_calculate).isEnabled());
        // the grid of the unattached walls (group 1), its first cell
        ExpandableListView choices = (ExpandableListView) dialog.findViewById(R.id.expandablelistview);
        // The child view is built directly from the adapter for group 1, child 0; it holds the
        // grid of wall cells.
        GridView walls = (GridView) choices.getExpandableListAdapter().getChildView(1, 0, true, null, choices)
                .findViewById(R.id.customGridViewItems);
        // The cell is built by the grid's adapter, and a click on its checkbox reaches the
        // dialog's selection.
        View wallCell = walls.getAdapter().getView(0, null, walls);
        assertEquals("North", ((TextView) wallCell.findViewById(R.id.label_name)).getText().toString());
        assertTrue(wallCell.findViewById(R.id.checkbox_material_calculator).performClick());
        idle();
        assertTrue(dialog.findViewById(R.id.btn_calculate).isEnabled());
        assertTrue(dialog.findViewById(R.id.btn_calculate).performClick());
        idle();
        assertTrue(((TextView) dialog.findViewById(R.id.value_total_wall_area_wall)).getText().toString().matches(TOTAL_AREA));
    }

    private static void idle() {
        // Runs the tasks due within the next 200 ms of the looper's clock, which includes short
        // delayed posts as well as ready ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
