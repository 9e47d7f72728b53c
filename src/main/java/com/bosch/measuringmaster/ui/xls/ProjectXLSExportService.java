/*
 * Builds a one-sheet Excel workbook from the selections passed in an intent and saves it under the
 * project's name. onHandleIntent reads the project, the selected plans and walls and their
 * overviews from the extras, then fills rows top to bottom through addRow with one running row
 * index. It writes the file and sends RESULT_OK, or RESULT_CANCELED when the project is not found
 * or writing fails. The plan table and the wall table are each left out when their list is null or
 * empty, and each one is preceded by a blank row.
 */
package com.bosch.measuringmaster.ui.xls;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.MaterialCalculatorOverview;
import com.bosch.measuringmaster.model.MaterialCalculatorPlan;
import com.bosch.measuringmaster.model.MaterialCalculatorWall;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.FileUtils;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes the material calculation of a project as an Excel workbook (.xls): a table of the plans
 * and a table of the unattached walls, each with the overview of the selection first. The file is
 * export/&lt;project name&gt;_&lt;material calculator&gt;.xls in the app's files folder on the
 * external storage (the internal one when that is not accessible). The caller's RESULT_RECEIVER
 * hears whether the file was written.
 */
public class ProjectXLSExportService extends IntentService {

    private static final String TAG = "ProjectXLSExportService";

    public ProjectXLSExportService() {
        super(TAG);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        // Labels and the file name are in the language of the app, which the dialog builds the
        // path of the file from.
        Context context = MeasuringMasterApp.getLocalizedContext(this, intent.getStringExtra("SELECTED_LOCALE_LANGUAGE"));
        ProjectModel project = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity())
                .getProjectById(intent.getStringExtra("PROJECT_ID"));
        ResultReceiver result = intent.getParcelableExtra("RESULT_RECEIVER");
        // With no project nothing is built or written, and the receiver hears RESULT_CANCELED.
        if (project == null) {
            Log.e(TAG, "no project to export");
            result.send(Activity.RESULT_CANCELED, null);
            return;
        }
        // The lists come back as serialized ArrayLists; a missing extra yields null, which drops
        // its table below.
        ArrayList<MaterialCalculatorPlan> plans = (ArrayList<MaterialCalculatorPlan>) intent.getSerializableExtra("SELECTED_PLANS");
        ArrayList<MaterialCalculatorWall> walls = (ArrayList<MaterialCalculatorWall>) intent.getSerializableExtra("SELECTED_WALLS");
        ArrayList<MaterialCalculatorOverview> planOverview = (ArrayList<MaterialCalculatorOverview>) intent.getSerializableExtra("SELECTED_PLANS_OVERVIEW");
        ArrayList<MaterialCalculatorOverview> wallOverview = (ArrayList<MaterialCalculatorOverview>) intent.getSerializableExtra("SELECTED_WALLS_OVERVIEW");

        HSSFWorkbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet(context.getString(R.string.material_calculator));
        // rowIndex is always the next free row, and every addRow call takes rowIndex++, so no row
        // is written twice. For example, with two plans and no walls: title in row 0, blank row 1,
        // header row 2, overview row 3, and the plans in rows 4 and 5.
        int rowIndex = 0;
        addRow(sheet, rowIndex++, project.getName(), context.getString(R.string.material_calcualtion));

        if (plans != null && !plans.isEmpty()) {
            // Only advancing the index leaves this row empty, because createRow is never called
            // for it.
            rowIndex++;
            addRow(sheet, rowIndex++, context.getString(R.string.plans), context.getString(R.string.floor),
                    context.getString(R.string.total_wall_area), context.getString(R.string.wall_area_interior),
                    context.getString(R.string.wall_area_exterior), context.getString(R.string.sockets),
                    context.getString(R.string.window), context.getString(R.string.door), context.getString(R.string.stairs));
            // The overview row is written only when more than one plan is selected, and only the
            // first overview in the list is used.
            if (planOverview != null && !planOverview.isEmpty() && plans.size() > 1) {
                MaterialCalculatorOverview overview = planOverview.get(0);
                addRow(sheet, rowIndex++, context.getString(R.string.project_overview), overview.getTotalPlanAreaLabel(),
                        overview.getTotalWallAreaPlanLabel(), overview.getTotalInteriorWallAreaLabel(),
                        overview.getTotalExteriorWallAreaLabel(), overview.getTotalAttachedWallEnergyCount(),
                        overview.getTotalAttachedWallWindowCount(), overview.getTotalAttachedWallDoorCount(),
                        overview.getTotalAttachedWallStairsCount());
            }
            for (MaterialCalculatorPlan plan : plans) {
                // Values go in the same column order as the header above, so the floor area lands
                // under the floor heading and the counts under sockets, window, door and stairs.
                addRow(sheet, rowIndex++, plan.getName(), plan.getFloorArea(), plan.getTotalWallArea(),
                        plan.getInteriorWallArea(), plan.getExteriorWallArea(), plan.getEnergyCount(),
                        plan.getWindowCount(), plan.getDoorCount(), plan.getStairsCount());
            }
        }

        if (walls != null && !walls.isEmpty()) {
            rowIndex++;
            addRow(sheet, rowIndex++, context.getString(R.string.unattached_walls), context.getString(R.string.wall_area_side_1),
                    context.getString(R.string.wall_area_side_2), context.getString(R.string.total_wall_area),
                    context.getString(R.string.sockets), context.getString(R.string.window), context.getString(R.string.door));
            // As with the plans, the totals row needs at least two selected walls and uses only
            // the first overview.
            if (wallOverview != null && !wallOverview.isEmpty() && walls.size() > 1) {
                MaterialCalculatorOverview overview = wallOverview.get(0);
                addRow(sheet, rowIndex++, context.getString(R.string.project_overview), overview.getTotalAreaSide1Label(),
                        overview.getTotalAreaSide2Label(), overview.getTotalWallAreaLabel(),
                        overview.getTotalUnattachedWallEnergyCount(), overview.getTotalUnattachedWallWindowCount(),
                        overview.getTotalUnattachedWallDoorCount());
            }
            for (MaterialCalculatorWall wall : walls) {
                addRow(sheet, rowIndex++, wall.getName(), wall.getSide1Area(), wall.getSide2Area(), wall.getTotalArea(),
                        wall.getEnergyCount(), wall.getWindowCount(), wall.getDoorCount());
            }
        }

        // If the folder cannot be made, opening the stream below throws a FileNotFoundException,
        // which is caught as an IOException and reported as RESULT_CANCELED.
        File folder = new File(FileUtils.isExternalStorageAccessible() ? getExternalFilesDir(null) : getFilesDir(), "export");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Separators in the project name become underscores so it cannot point into a subfolder; a
        // project named "A/B" gives "A_B_" followed by the localized calculator name and ".xls".
        File file = new File(folder, project.getName().replace(File.separatorChar, '_') + "_" + context.getString(R.string.material_calculator) + ".xls");
        int resultCode = Activity.RESULT_OK;
        // The try-with-resources block closes the stream even when the write fails; the workbook
        // itself is closed only after a successful write.
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
            workbook.close();
        } catch (IOException ex) {
            Log.e(TAG, "the XLS file could not be written", ex);
            resultCode = Activity.RESULT_CANCELED;
        }
        // The result is sent exactly once, after the write attempt, in both the success and the
        // failure case.
        result.send(resultCode, null);
    }

    /** Adds a row of texts and counts; a missing text leaves its cell empty. */
    private static void addRow(Sheet sheet, int rowIndex, Object... values) {
        // The cell index equals the argument's position, so a null value leaves a gap and the
        // values after it stay under their own headers.
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < values.length; i++) {
            // Only Integer values become numeric cells; any other non-null value, including other
            // number types, is stored as its toString text.
            if (values[i] instanceof Integer) {
                row.createCell(i).setCellValue((Integer) values[i]);
            } else if (values[i] != null) {
                row.createCell(i).setCellValue(values[i].toString());
            }
        }
    }
}
