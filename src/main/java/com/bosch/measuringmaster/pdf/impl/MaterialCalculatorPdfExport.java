/*
 * Renders the material-calculation section of a project PDF. It draws one bordered table per
 * selected plan and per selected wall, and puts at most two tables on a page. When more than one
 * plan or more than one wall is selected, a leading totals table is drawn before the individual
 * tables. addMaterialCalculator resolves the IDs to models, filters and sorts them, and then
 * drives addNewPage, addTableForPlan and addTableForWall. Each table method calls a compute method
 * that fills shared fields (object counts, areas, formatted "number unit" labels), draws its rows
 * and then zeroes the counters. mCurrentPosition is the shared vertical cursor: addNewPage sets it
 * to 90 and each table moves it down.
 */
package com.bosch.measuringmaster.pdf.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.MaterialCalculatorOverview;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.pdf.PageProvider;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.pdf.util.PdfExportUtils;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.MaterialCalculatorUtils;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Export Utility class Can create a PDF Export.
 */
public class MaterialCalculatorPdfExport extends PdfExportBase {

    /**
     * Font used for the unit half of area cells in the Taiwanese-foot branch. It is replaced with
     * a new Font object whenever setPDFFontMaterialCalculator or
     * setEnglishPDFFontMaterialCalculator runs.
     */
    private Font mPdfFontProjectName;
    private Font mPdfFontModeName;
    private ExportSettings expSettings;
    private AppSettings appSettings;
    /**
     * Both lists are rebuilt only when addMaterialCalculator receives a non-null project;
     * otherwise they keep their current value, which is null before the first such call.
     */
    private List<PlanModel> planList = null;
    private List<WallModel> wallList = null;
    /**
     * Chooses whether the first plan table shows totals. The field persists between calls, and it
     * is only assigned when there are several plans, or one plan and no walls.
     */
    private boolean isPlan = false;
    /**
     * Per-wall object counts. computeWallObjects adds to them and addTableForWall resets them to
     * zero once the table is drawn, so each wall starts from zero.
     */
    private int unattachedWallDoorCount = 0;
    private int unattachedWallWindowCount = 0;
    private int unattachedWallEnergyCount = 0;
    /**
     * Overview totals copied from the first MaterialCalculatorOverview entry, and only when an
     * overview wall table is drawn.
     */
    private int totalUnattachedWallDoorCount = 0;
    private int totalUnattachedWallWindowCount = 0;
    private int totalUnattachedWallEnergyCount = 0;
    /**
     * Per-plan counts of doors, windows and sockets across all walls of one plan.
     * computePlanObjects increments them and addTableForPlan zeroes them after drawing.
     */
    private int attachedWallDoorCount = 0;
    private int attachedWallWindowCount = 0;
    private int attachedWallEnergyCount = 0;
    /**
     * Number of plan objects of any type on the current plan; it is shown in the stairs row.
     */
    private int planObjectsCount = 0;
    /**
     * Formatted area labels have the form "number unit". The tables split them at the first space
     * into two cells, so every label must contain a space.
     */
    private String areaSide1Label;
    private String totalAreaSide1Label;
    /**
     * Raw side areas in model units, written by computeWallArea after openings, suspended strips
     * and slopes have been taken off.
     */
    private double areaSide1;
    private double areaSide2;
    private String totalAreaSide2Label;
    private String areaSide2Label;
    /**
     * Per-wall total label, as opposed to totalWallAreaLabel, which holds the overview total for
     * walls.
     */
    private String toalWallAreaLabel;
    private String totalWallAreaLabel;
    /**
     * Sum of areaSide1 and areaSide2 for the wall last passed to computeWallArea.
     */
    private double area;
    private String planAreaLabel;
    private String totalPlanAreaLabel;
    private String interiorWallAreaLabel;
    private String totalInteriorWallAreaLabel;
    private String exteriorWallAreaLAbel;
    private String totalExteriorWallAreaLabel;
    private String totalWallAreaPlanLabel;
    /**
     * Interior and exterior wall areas of the plan last computed; addTableForPlan adds them
     * together for the total-wall-area row.
     */
    private double interiorWallArea = 0;
    private double exteriorWallArea = 0;
    private boolean isWall = false;
    /**
     * Results of MaterialCalculatorUtils.computeTotalOverviewCalculations. Only element 0 is read,
     * and only when a totals table is drawn, so the list must be non-empty then.
     */
    private ArrayList<MaterialCalculatorOverview> selectedOverviewPlanDetails = new ArrayList<MaterialCalculatorOverview>();
    private ArrayList<MaterialCalculatorOverview> selectedOverviewWallDetails = new ArrayList<MaterialCalculatorOverview>();
    private int totalAttachedWallWindowCount;
    private int totalAttachedWallDoorCount;
    private int totalAttachedWallEnergyCount;
    private int totalAttachedWallStairsCount;

    public MaterialCalculatorPdfExport(Context context) {
        super(context);
    }


    /**
     * @param startingPageCounter  start value of the page counter
     */
    @Override
    public int addMaterialCalculator(PDF newPdf, final ArrayList<String> selectedPlan, final ArrayList<String> selectedWall, Context context,
                                     boolean isFromMultiselect,
                                     Font mPdfFontMeasurement,String englishpdfFont
            ,int startingPageCounter
            ,ProjectModel project
    ) throws Exception {

        // Settings come from the app's current activity. If the export settings were never changed
        // by the user, they take over the app's unit and decimal places, so both settings agree on
        // how values are formatted.
        Activity parent = MeasuringMasterApp.getActivity();
        this.expSettings = MeasuringMasterApp.getSettingsManager(parent).getExportSettings();
        appSettings = MeasuringMasterApp.getSettingsManager(parent).getAppSettings();
        if (expSettings != null) {
            if (!expSettings.isSettingsModified()) {
                expSettings.setUnit(appSettings.getUnit());
                expSettings.setDecimalPlaces(appSettings.getDecimalPlaces());
            }
        }

        // Pages are numbered on from the caller's counter; the updated counter is returned at the
        // end, so the next export section can continue the numbering.
        setPageCounter(startingPageCounter);

        // Null arguments fall back to the font and font name already held by the base class.
        if (mPdfFontMeasurement == null)
            mPdfFontMeasurement = this.mPdfFontMeasurement;
        if (englishpdfFont==null)
            englishpdfFont=setEnglishFont;


        // With a null project both lists keep their previous state, and the null checks below skip
        // whatever is null.
        if (project != null) {
            planList = new ArrayList<PlanModel>();
            planList.clear();
            for (String planId : selectedPlan) {

                PlanModel plan = project.getPlanById(planId);

                // Adds each plan only once and skips IDs that are null, empty or not found in the
                // project.
                if (!planList.contains(plan) && plan != null && planId != null && !planId.isEmpty()) {
                    planList.add(plan);
                }
            }
            // drop plans without detected rooms
            for (int i = 0; i < planList.size(); i++) {

                // Removing shifts later plans down by one, so i is stepped back to examine the
                // element that moved into slot i. For example, with plans [A, B, C] where B has no
                // rooms, B is removed at i=1, i becomes 0, and the next pass checks C at index 1.
                if (planList.get(i).getAllDetectedRooms().size() <= 0) {

                    planList.remove(planList.get(i));
                    i--;
                }
            }

            wallList = new ArrayList<WallModel>();
            wallList.clear();

            for (String wallId : selectedWall) {

                WallModel wallmodel = project.getWallById(wallId);

                // Walls are deduplicated and unresolved IDs are skipped; unlike plans, no further
                // filter is applied.
                if (!wallList.contains(wallmodel) && wallmodel != null) {
                    wallList.add(wallmodel);
                }
            }


        }
        // Both lists are put into the order given by the models' comparator 2 before any table is
        // drawn, so table order does not depend on selection order.
        if (planList != null) {
            //sort selected plan list
            Collections.sort(planList, PlanModel.getComparator(2));
        }
        if (wallList != null) {
            Collections.sort(wallList, WallModel.getComparator(2));
        }
        // The first page is opened only when there is something to draw, and pageCounter is not
        // incremented for it. Every later page in this method increments pageCounter first.
        if (planList != null && !planList.isEmpty()) {
            addNewPage(context.getResources().getString(R.string.material_calcualtion), mPdfFontMeasurement, englishpdfFont,newPdf, context);

        } else if (wallList != null && !wallList.isEmpty()) {
            addNewPage(context.getResources().getString(R.string.material_calcualtion), mPdfFontMeasurement, englishpdfFont,newPdf, context);
        }

        // The chosen font name is stored on the object and its fonts are set up on the document.
        // "AdobeMingStd" is handled by setEnglishPDFFonts, and any other name by setPDFFont.
        setEnglishFont = englishpdfFont;
        if (setEnglishFont.equals("AdobeMingStd")) {
            setEnglishPDFFonts(newPdf, setEnglishFont);
        }
        else setPDFFont(setEnglishFont);



        // number of tables drawn so far; two tables fit on one page
        int i = 0;
        // The size check on the next line is always true inside this block; only the size > 1 test
        // decides whether totals are computed.
        if (planList != null && !planList.isEmpty()) {
            if (planList.size() == 1 || planList.size() > 1) {
                if (planList.size() > 1) {

                    if (planList != null && planList.size() > 0) {
                        // Totals over all kept plans are computed once, with the fourth-from-last
                        // flag true for plans, and the result is stored for addTableForPlan to
                        // read.
                        selectedOverviewPlanDetails = MaterialCalculatorUtils.computeTotalOverviewCalculations(planList, wallList, selectedPlan, project, appSettings, expSettings, context, true, true);
                    }
                    isPlan = true;
                } else if (planList.size() == 1 && wallList.size() == 0) {

                    isPlan = false;
                }

                // The first table shows the overview totals when isPlan is true; otherwise it shows
                // the first plan's name and values.
                addTableForPlan(mPdfFontMeasurement, englishpdfFont, 0, isPlan, isPlan, context);
                i++;
            }

            // With several plans every plan also gets its own table after the totals table. With
            // exactly one plan, that plan's table was already drawn above.
            if (planList.size() != 1) {
                for (int planCount = 0; planCount < planList.size(); planCount++) {
                    // A new page starts whenever an even number of tables has been drawn. For
                    // example, with two plans: totals (i 0→1), plan 0 on the same page (i 1→2),
                    // then plan 1 opens page two (i 2→3).
                    if (i % 2 == 0) {
                        pageCounter++;
                        addNewPage(context.getResources().getString(R.string.material_calcualtion), mPdfFontMeasurement, englishpdfFont, newPdf, context);

                    }
                    addTableForPlan(mPdfFontMeasurement, englishpdfFont, planCount, false, false, context);
                    i++;
                }
            }
        }

        // The wall section mirrors the plan section and carries on the same table counter i, so
        // walls share the last plan page when it has room.
        if (wallList != null && !wallList.isEmpty()) {
            if (wallList.size() == 1 || wallList.size() > 1) {
                if (wallList.size() > 1) {
                    if (wallList != null && wallList.size() > 0) {
                        // Totals over all walls use the same helper with the plan flag false.
                        selectedOverviewWallDetails = MaterialCalculatorUtils.computeTotalOverviewCalculations(planList, wallList, selectedPlan, project, appSettings, expSettings, context, false, true);
                    }
                    isWall = true;
                } else if (wallList.size() == 1 && planList.size() == 0) {
                    isWall = false;
                }
                // As with plans, the first wall table uses the overview totals and the
                // unattached-walls title only when isWall is true.
                if (i > 0 && i % 2 == 0) {
                    pageCounter++;
                    addNewPage(context.getResources().getString(R.string.material_calcualtion), mPdfFontMeasurement, englishpdfFont, newPdf, context);
                }
                addTableForWall(mPdfFontMeasurement, englishpdfFont, 0, isWall, isWall, context);
                i++;
            }

            // As with plans, several walls get individual tables after the totals table, and a
            // single wall's table has already been drawn.
            if (wallList.size() != 1) {
                for (int wallCount = 0; wallCount < wallList.size(); wallCount++) {

                    Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "addMaterialCalculator: " + wallList.get(wallCount).getName());
                    if (i % 2 == 0) {
                        pageCounter++;
                        addNewPage(context.getResources().getString(R.string.material_calcualtion), mPdfFontMeasurement, englishpdfFont, newPdf, context);

                    }
                    addTableForWall(mPdfFontMeasurement, englishpdfFont, wallCount, false, false, context);
                    i++;

                }
            }
        }

        // Returns the page counter after this section's pages have been added.
        return getPageCounter();
    }


    /**
     * Draws one wall table: a header band, then three rows pairing wall areas with socket, window
     * and door counts. With isOverview set, the values come from the overview totals instead of
     * the wall at wallCount. It still calls computeWallObjects for that wall, because the
     * Taiwanese-foot checks read the per-wall labels.
     */
    private void addTableForWall(Font mPdfFontMeasurement, String pdfQuestionValueAnswerFont, int wallCount, boolean isOverview, boolean isWall, Context context) throws Exception {


        PdfExportUtils.drawRectangularBox(mPdfPage, 18, mCurrentPosition, 802, 30, rgb_BlueLightColor);
        // The title is the unattached-walls caption only when both flags are true; otherwise it is
        // the wall's name, truncated to 40 characters.
        PdfExportUtils.drawText(mPdfPage, " " + truncate(isOverview && isWall ? context.getResources().getString(R.string.unattached_walls) + " " : wallList.get(wallCount).getName() + " ", 40), mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);
        PdfExportUtils.drawText(mPdfPage, " Objects ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);


        // The header advances the cursor by 20 and then by another 10 after the computation, 30 in
        // total, the same as the plan header.
        mCurrentPosition += 20;
        setEnglishFont = pdfQuestionValueAnswerFont;
        if (setEnglishFont.equals("AdobeMingStd")) {
            setEnglishPDFFonts(mPDF, setEnglishFont);
        }
        else setPDFFont(setEnglishFont);

        // Fills the unattached counts and the area labels for this wall. These fields are read by
        // the rows below and cleared at the end of this method.
        computeWallObjects(wallList.get(wallCount), expSettings, appSettings);

        mCurrentPosition += 10;


        // Only the entry at index 0 of the overview list is read.
        if (isOverview) {
            totalAreaSide1Label = selectedOverviewWallDetails.get(0).getTotalAreaSide1Label();
            totalAreaSide2Label = selectedOverviewWallDetails.get(0).getTotalAreaSide2Label();
            totalWallAreaLabel = selectedOverviewWallDetails.get(0).getTotalWallAreaLabel();
            totalUnattachedWallDoorCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallDoorCount();
            totalUnattachedWallWindowCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallWindowCount();
            totalUnattachedWallEnergyCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallEnergyCount();


        }
        // Each row is a filled box with a blue outline and four cells. The vertical lines at x
        // 269, 425 and 750 separate the caption, the number (x 280), the unit (x 375), the object
        // name (x 435) and its count (x 760). Rows alternate grey and white.
        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 798, 30, rgb_GreyLightColor);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 798, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.wall_area_side_1) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // The number cell is the label up to its first space. For example, "12.34 m²" gives
        // "12.34" here and " m²" in the unit cell. A label without a space makes substring throw.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAreaSide1Label.substring(0, totalAreaSide1Label.indexOf(" ")) : areaSide1Label.substring(0,areaSide1Label.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);
        // When the export unit is the Taiwanese foot, the unit part is drawn with
        // mPdfFontProjectName. That font is switched to the CJK font at size 10 when the per-wall
        // label holds 坪, and the document fonts are rebuilt afterwards. The check reads
        // areaSide1Label even when totals are drawn.
        if(expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))){
            if(areaSide1Label.contains("坪"))
            {
                setPDFFontMaterialCalculator("STHeitiSC-Light");
                mPdfFontProjectName.setSize(10);
            }
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAreaSide1Label.substring(totalAreaSide1Label.indexOf(" ")) : areaSide1Label.substring(areaSide1Label.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
            if(setEnglishFont.equals("AdobeMingStd")){
                setEnglishPDFFontMaterialCalculator(setEnglishFont);
            }else {
                setPDFFontMaterialCalculator(setEnglishFont);
            }
            // Restores size 15 on the measurement font after the unit cell, since the following
            // cells are drawn with it.
            mPdfFontMeasurement.setSize(15);
        }
        else {
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAreaSide1Label.substring(totalAreaSide1Label.indexOf(" ")) : areaSide1Label.substring(areaSide1Label.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);

        }

        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.sockets) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // The first row pairs side 1 with the socket count, taken from energy objects.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalUnattachedWallEnergyCount : unattachedWallEnergyCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);
        mCurrentPosition += 30;

        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 798, 30, rgb_White);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 798, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.wall_area_side_2) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // The second row uses the same number/unit split for side 2 and shows the window count.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAreaSide2Label.substring(0, totalAreaSide2Label.indexOf(" ")) : areaSide2Label.substring(0, areaSide2Label.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);
        if(expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))){
            if(areaSide2Label.contains("坪"))
            {
                setPDFFontMaterialCalculator("STHeitiSC-Light");
                mPdfFontProjectName.setSize(10);
            }
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAreaSide2Label.substring(totalAreaSide2Label.indexOf(" ")) : areaSide2Label.substring(areaSide2Label.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
            if(setEnglishFont.equals("AdobeMingStd")){
                setEnglishPDFFontMaterialCalculator(setEnglishFont);
            }else {
                setPDFFontMaterialCalculator(setEnglishFont);
            }
            mPdfFontMeasurement.setSize(15);
        }
        else {
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAreaSide2Label.substring(totalAreaSide2Label.indexOf(" ")) : areaSide2Label.substring(areaSide2Label.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);
        }
        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.window) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalUnattachedWallWindowCount : unattachedWallWindowCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);

        mCurrentPosition += 30;


        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 798, 30, rgb_GreyLightColor);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 798, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.total_wall_area) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // The third row shows the total wall area and the door count. The per-wall value comes
        // from toalWallAreaLabel.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalWallAreaLabel.substring(0, totalWallAreaLabel.indexOf(" ")) : toalWallAreaLabel.substring(0, toalWallAreaLabel.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);

        if(expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))){
            if(toalWallAreaLabel.contains("坪"))
            {
                setPDFFontMaterialCalculator("STHeitiSC-Light");
                mPdfFontProjectName.setSize(10);
            }
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalWallAreaLabel.substring(totalWallAreaLabel.indexOf(" ")) : toalWallAreaLabel.substring(toalWallAreaLabel.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
            if(setEnglishFont.equals("AdobeMingStd")){
                setEnglishPDFFontMaterialCalculator(setEnglishFont);
            }else {
                setPDFFontMaterialCalculator(setEnglishFont);
            }
            mPdfFontMeasurement.setSize(15);
        }
        else {
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalWallAreaLabel.substring(totalWallAreaLabel.indexOf(" ")) : toalWallAreaLabel.substring(toalWallAreaLabel.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);
        }
        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.door) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalUnattachedWallDoorCount : unattachedWallDoorCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);

        mCurrentPosition += 30;


        // The second advance leaves one empty row of space before the next table.
        mCurrentPosition += 30;

        //reset values
        unattachedWallDoorCount = 0;
        unattachedWallWindowCount = 0;
        unattachedWallEnergyCount = 0;

    }

    /**
     * Draws one plan table with four rows: floor area with sockets, total wall area with windows,
     * interior wall area with doors, and exterior wall area with stairs. With isOverview set, each
     * value is taken from the overview totals. computePlanObjects still runs for the plan at
     * planCount because the total-wall-area label is derived from its fields.
     */
    private void addTableForPlan(Font mPdfFontMeasurement, String pdfQuestionValueAnswerFont, int planCount, boolean isOverview, boolean isPlan, Context context) throws Exception {


        PdfExportUtils.drawRectangularBox(mPdfPage, 18, mCurrentPosition, 803, 30, rgb_BlueLightColor);
        // The title is the total-area caption for the totals table, else the plan's name,
        // truncated to 40 characters.
        PdfExportUtils.drawText(mPdfPage, " " + truncate(isOverview && isPlan ? context.getResources().getString(R.string.material_total_area) : planList.get(planCount).getName(), 40) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);


        PdfExportUtils.drawText(mPdfPage, " Objects ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        mCurrentPosition += 30;

        // Sets the attached counts, planObjectsCount, interiorWallArea, exteriorWallArea and the
        // area labels used by the rows below.
        computePlanObjects(planList.get(planCount), expSettings, appSettings, planList);

        // Only entry 0 of the plan overview list is read.
        if (isOverview) {
            totalPlanAreaLabel = selectedOverviewPlanDetails.get(0).getTotalPlanAreaLabel();
            totalWallAreaPlanLabel = selectedOverviewPlanDetails.get(0).getTotalWallAreaPlanLabel();
            totalInteriorWallAreaLabel = selectedOverviewPlanDetails.get(0).getTotalInteriorWallAreaLabel();
            totalExteriorWallAreaLabel = selectedOverviewPlanDetails.get(0).getTotalExteriorWallAreaLabel();
            totalAttachedWallEnergyCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallEnergyCount();
            totalAttachedWallDoorCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallDoorCount();
            totalAttachedWallWindowCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallWindowCount();
            totalAttachedWallStairsCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallStairsCount();

        }
        // The total wall area of this plan is the sum of its interior and exterior areas, scaled
        // by the unit factor and formatted here. In Taiwanese-foot mode the unit text is swapped
        // for 坪; otherwise ² is appended. For example, 10 and 15 in model units with factor 1
        // format as the sum 25 followed by the unit and ².
        double allWallAreas = interiorWallArea + exteriorWallArea;
        String totalWallAreaPlan = appSettings.getFormattedUnitValue(expSettings.getUnit().getFactor() * allWallAreas, true, false, expSettings);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            totalWallAreaPlan = totalWallAreaPlan.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            totalWallAreaPlan = totalWallAreaPlan + "\u00B2";
        }

        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 799, 30, rgb_GreyLightColor);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 799, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.floor) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);
        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // The same split at the first space produces the number and unit cells for the floor area.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalPlanAreaLabel.substring(0, totalPlanAreaLabel.indexOf(" ")) : planAreaLabel.substring(0, planAreaLabel.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);

        // The Taiwanese-foot branch here checks whichever label is actually displayed, total or
        // per-plan, before switching to the CJK font.
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            if (isOverview ? totalPlanAreaLabel.contains("坪") : planAreaLabel.contains("坪")) {
                setPDFFontMaterialCalculator("STHeitiSC-Light");
                mPdfFontProjectName.setSize(10);
            }
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalPlanAreaLabel.substring(totalPlanAreaLabel.indexOf(" ")) : planAreaLabel.substring(planAreaLabel.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
            if (setEnglishFont.equals("AdobeMingStd")) {
                setEnglishPDFFontMaterialCalculator(setEnglishFont);
            } else {
                setPDFFontMaterialCalculator(setEnglishFont);
            }
            mPdfFontMeasurement.setSize(15);
        } else {
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalPlanAreaLabel.substring(totalPlanAreaLabel.indexOf(" ")) : planAreaLabel.substring(planAreaLabel.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);
        }

        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.sockets) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // Sockets are the energy objects on this plan's walls, or the overview total.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAttachedWallEnergyCount : attachedWallEnergyCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);


        mCurrentPosition += 30;

        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 799, 30, rgb_White);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 799, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.total_wall_area) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);
        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        // In the overview the total comes from the precomputed label; otherwise it comes from the
        // string built above for this plan.
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalWallAreaPlanLabel.substring(0, totalWallAreaPlanLabel.indexOf(" ")) : totalWallAreaPlan.substring(0, totalWallAreaPlan.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);


            if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                if (isOverview ? totalWallAreaPlanLabel.contains("坪") : totalWallAreaPlan.contains("坪")) {
                    setPDFFontMaterialCalculator("STHeitiSC-Light");
                    mPdfFontProjectName.setSize(10);
                }
                PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalWallAreaPlanLabel.substring(totalWallAreaPlanLabel.indexOf(" ")) : totalWallAreaPlan.substring(totalWallAreaPlan.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
                if (setEnglishFont.equals("AdobeMingStd")) {
                    setEnglishPDFFontMaterialCalculator(setEnglishFont);
                } else {
                    setPDFFontMaterialCalculator(setEnglishFont);
                }
                mPdfFontMeasurement.setSize(15);
            } else {
                PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalWallAreaPlanLabel.substring(totalWallAreaPlanLabel.indexOf(" ")) : totalWallAreaPlan.substring(totalWallAreaPlan.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);
            }


        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.window) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);
        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAttachedWallWindowCount : attachedWallWindowCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);

        mCurrentPosition += 30;
        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 799, 30, rgb_GreyLightColor);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 799, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        // The third row shows the interior wall area and the door count.
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.wall_area_interior) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalInteriorWallAreaLabel.substring(0, totalInteriorWallAreaLabel.indexOf(" ")) : interiorWallAreaLabel.substring(0, interiorWallAreaLabel.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            if (isOverview ? totalInteriorWallAreaLabel.contains("坪") : interiorWallAreaLabel.contains("坪")) {
                setPDFFontMaterialCalculator("STHeitiSC-Light");
                mPdfFontProjectName.setSize(10);
            }
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalInteriorWallAreaLabel.substring(totalInteriorWallAreaLabel.indexOf(" ")) : interiorWallAreaLabel.substring(interiorWallAreaLabel.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
            if (setEnglishFont.equals("AdobeMingStd")) {
                setEnglishPDFFontMaterialCalculator(setEnglishFont);
            } else {
                setPDFFontMaterialCalculator(setEnglishFont);
            }
            mPdfFontMeasurement.setSize(15);
        } else {
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalInteriorWallAreaLabel.substring(totalInteriorWallAreaLabel.indexOf(" ")) : interiorWallAreaLabel.substring(interiorWallAreaLabel.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);
        }

        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.door) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAttachedWallDoorCount : attachedWallDoorCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);
        mCurrentPosition += 30;

        PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 799, 30, rgb_White);
        PdfExportUtils.drawRectangularBox(20, mCurrentPosition, 799, 30, rgb_BlueLightColor, mPdfPage, false, 4);
        // The fourth row shows the exterior wall area. Its count cell holds planObjectsCount, the
        // number of all plan objects, or the overview stairs total.
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.wall_area_exterior) + " ", mPdfFontMeasurement, 30, mCurrentPosition + 20, rgb_Black);
        PdfExportUtils.drawVerticalLine(mPdfPage, 269, mCurrentPosition - 30, 269, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalExteriorWallAreaLabel.substring(0, totalExteriorWallAreaLabel.indexOf(" ")) : exteriorWallAreaLAbel.substring(0, exteriorWallAreaLAbel.indexOf(" "))) + " ", mPdfFontMeasurement, 280, mCurrentPosition + 20, rgb_Black);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            if (isOverview ? totalExteriorWallAreaLabel.contains("坪") : exteriorWallAreaLAbel.contains("坪")) {
                setPDFFontMaterialCalculator("STHeitiSC-Light");
                mPdfFontProjectName.setSize(10);
            }
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalExteriorWallAreaLabel.substring(totalExteriorWallAreaLabel.indexOf(" ")) : exteriorWallAreaLAbel.substring(exteriorWallAreaLAbel.indexOf(" "))) + " ", mPdfFontProjectName, 375, mCurrentPosition + 20, rgb_Black);
            if (setEnglishFont.equals("AdobeMingStd")) {
                setEnglishPDFFontMaterialCalculator(setEnglishFont);
            } else {
                setPDFFontMaterialCalculator(setEnglishFont);
            }
            mPdfFontMeasurement.setSize(15);
        } else {
            PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalExteriorWallAreaLabel.substring(totalExteriorWallAreaLabel.indexOf(" ")) : exteriorWallAreaLAbel.substring(exteriorWallAreaLAbel.indexOf(" "))) + " ", mPdfFontMeasurement, 375, mCurrentPosition + 20, rgb_Black);
        }

        PdfExportUtils.drawVerticalLine(mPdfPage, 425, mCurrentPosition - 30, 425, mCurrentPosition + 30, 8, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + context.getResources().getString(R.string.stairs) + " ", mPdfFontMeasurement, 435, mCurrentPosition + 20, rgb_Black);

        PdfExportUtils.drawVerticalLine(mPdfPage, 750, mCurrentPosition - 30, 750, mCurrentPosition + 30, 4, 1, rgb_BlueLightColor);
        PdfExportUtils.drawText(mPdfPage, " " + (isOverview ? totalAttachedWallStairsCount : planObjectsCount) + " ", mPdfFontMeasurement, 760, mCurrentPosition + 20, rgb_Black);


        mCurrentPosition += 30;
        // The second advance leaves a gap of one row before the next table.
        mCurrentPosition += 30;
        // Clears the per-plan counters so that the next plan's counts start at zero.
        attachedWallDoorCount = 0;
        attachedWallEnergyCount = 0;
        planObjectsCount = 0;
        attachedWallWindowCount = 0;

    }

    /**
     * Starts a new sketch-template page from the page factory and draws a title band with the page
     * number at the bottom right. If no page factory is available, nothing happens and drawing
     * continues on the current page.
     */
    private void addNewPage(String title, Font titleFont, String line2Data, PDF pdf, Context context) throws Exception {
        try {
            AbstractFactory factory = FactoryProvider.getFactory("PAGE");
            if (factory == null) return;
            PageProvider page = factory.createPageTemplate("SKETCH");
            Font font = null;
            if (titleFont != null) {
                font = titleFont;
            } else {
                font = mPdfFontProjectName;
            }
            // The chosen font is set to size 15 for the title and the page number, which changes
            // the caller's Font object too.
            font.setSize(15);
            if (line2Data == null) line2Data = setEnglishFont;
            // Every new page restarts the vertical cursor at 90, below the title band.
            mCurrentPosition = 90;
            mPdfPage = page.createSketchPage(mPageCounter, mCurrentPosition, rgb_GreylightColor, font, pdf, "", false);
            PdfExportUtils.drawRectangularBoxTable(20, 22, 800, 35,
                    rgb_GreylightColor, mPdfPage);
            PdfExportUtils.drawText(mPdfPage, title, font, 30, 42, rgb_Blue);
            PdfExportUtils.drawText(mPdfPage,
                    "" + String.valueOf(getPageCounter()),
                    font, mPdfPage.getWidth() - 30, 588,
                    rgb_Black);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loop all objects and compute values
     *
     * @param wallmodel
     * @param expSettings
     * @param appSettings
     */
    private void computeWallObjects(WallModel wallmodel, ExportSettings expSettings, AppSettings appSettings) {

        if (wallmodel != null) {
            List<ObjectModel> objectsList = wallmodel.getAllObjects();
            for (ObjectModel objModel : objectsList) {
                if (objModel.getObjectType().equals(ObjectType.Door)) {
                    unattachedWallDoorCount++;
                }
                if (objModel.getObjectType().equals(ObjectType.Window)) {
                    unattachedWallWindowCount++;
                }
                if (objModel.getObjectType().equals(ObjectType.Energy)) {
                    unattachedWallEnergyCount++;
                }
            }
        }

        computeWallArea(wallmodel);

        areaSide1Label = appSettings.getFormattedUnitValue(areaSide1 * expSettings.getUnit().getFactor(), true, false, expSettings);
        // In Taiwanese-foot mode the unit text in the formatted label is replaced by 坪. Otherwise
        // ² is appended unless the app unit is 坪, giving labels such as "12.34 m²".
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            areaSide1Label = areaSide1Label.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                areaSide1Label = areaSide1Label + "\u00B2";
            }
        }


        areaSide2Label = appSettings.getFormattedUnitValue(areaSide2 * expSettings.getUnit().getFactor(), true, false, expSettings);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            areaSide2Label = areaSide2Label.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                areaSide2Label = areaSide2Label + "\u00B2";
            }
        }


        toalWallAreaLabel = appSettings.getFormattedUnitValue(area * expSettings.getUnit().getFactor(), true, false, expSettings);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            toalWallAreaLabel = toalWallAreaLabel.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                toalWallAreaLabel = toalWallAreaLabel + "\u00B2";
            }
        }
    }

    /**
     * Side area is height times length per side, using 2450 for any dimension that is zero or
     * negative. For example, height 2500 and length 4000 give 10,000,000. A 900 x 2000 door takes
     * off 1,800,000, leaving 8,200,000, and a suspended top of 300 takes off 1,200,000, leaving
     * 7,000,000 before the slope adjustment.
     */
    private void computeWallArea(WallModel wallmodel) {


        // unmeasured dimensions fall back to 2450
        double length1 = wallmodel.getMeasureHeight1() <= 0 ? 2450 : wallmodel.getMeasureHeight1();
        double width1 = wallmodel.getMeasureLength1() <= 0 ? 2450 : wallmodel.getMeasureLength1();

        double length2 = wallmodel.getMeasureHeight2() <= 0 ? 2450 : wallmodel.getMeasureHeight2();
        double width2 = wallmodel.getMeasureLength2() <= 0 ? 2450 : wallmodel.getMeasureLength2();

        length1 *= width1;
        length2 *= width2;
        areaSide1 = length1;
        areaSide2 = length2;

        List<ObjectModel> objectsList = wallmodel.getAllObjects();
        // Door and window areas are subtracted from both sides, since an opening passes through
        // the wall. Other object types leave the areas unchanged.
        for (ObjectModel objModel : objectsList) {
            if (objModel.getObjectType().equals(ObjectType.Door)) {
                double areaObj = objModel.getWidth() * objModel.getHeight();
                areaSide1 -= areaObj;
                areaSide2 -= areaObj;
            }
            if (objModel.getObjectType().equals(ObjectType.Window)) {
                double areaObj = objModel.getWidth() * objModel.getHeight();
                areaSide1 -= areaObj;
                areaSide2 -= areaObj;
            }
        }
        // Suspended top and bottom strips are heights multiplied by the same side's length. They
        // are removed before the slope helper receives the remaining area.
        double top1 = wallmodel.getSuspendedHeightTop1() * width1;
        double top2 = wallmodel.getSuspendedHeightTop2() * width2;
        double bot1 = wallmodel.getSuspendedHeightBottom1() * width1;
        double bot2 = wallmodel.getSuspendedHeightBottom2() * width2;

        areaSide1 -= top1;
        areaSide1 -= bot1;
        areaSide1 = MaterialCalculatorUtils.calculateTotalSlopeAreaSide1(wallmodel, areaSide1);
        areaSide2 -= top2;
        areaSide2 -= bot2;
        areaSide2 = MaterialCalculatorUtils.calculateTotalSlopeAreaSide2(wallmodel, areaSide2);
        // The total is the sum of both adjusted sides. It can go below zero if openings and strips
        // are larger than the wall.
        area = areaSide1 + areaSide2;
    }

    /**
     * planObjectsCount is reset here, but the attached counters only accumulate; addTableForPlan
     * zeroes them after each table. The area computations run even when planModel is null, because
     * only the counting is guarded.
     */
    private void computePlanObjects(PlanModel planModel, ExportSettings expSettings, AppSettings appSettings, List<PlanModel> planList) {

        if (planModel != null) {


            planObjectsCount = 0;


            List<PlanObjectModel> list = planModel.getAllPlanObjects();

            planObjectsCount += list.size();


            // This local list holds the plan's own walls and hides the wallList field, so counts
            // come only from walls inside the plan.
            List<WallModel> wallList = planModel.getAllWalls();
            for (WallModel wm : wallList) {
                if (wm != null) {
                    List<ObjectModel> objectsList = wm.getAllObjects();
                    for (ObjectModel objModel : objectsList) {
                        if (objModel.getObjectType().equals(ObjectType.Door)) {
                            attachedWallDoorCount++;
                        }
                        if (objModel.getObjectType().equals(ObjectType.Window)) {
                            attachedWallWindowCount++;
                        }
                        if (objModel.getObjectType().equals(ObjectType.Energy)) {
                            attachedWallEnergyCount++;
                        }

                    }
                }
            }
        }


        Double planArea = 0d;
        // The plan area helper also receives the whole plan list and both settings objects; the
        // interior and exterior helpers receive only the plan.
        planArea = MaterialCalculatorUtils.computePlanArea(planModel, expSettings, appSettings, planList);
        interiorWallArea = MaterialCalculatorUtils.calculateTotalInteriorWallArea(planModel);
        exteriorWallArea = MaterialCalculatorUtils.calculateTotalExteriorWallArea(planModel);


        // Labels are formatted like the wall labels: value times the unit factor, with 坪 replacing
        // the Taiwanese-foot unit text, else ² appended unless the app unit is 坪.
        interiorWallAreaLabel = appSettings.getFormattedUnitValue(interiorWallArea * expSettings.getUnit().getFactor(), true, false, expSettings);

        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            interiorWallAreaLabel = interiorWallAreaLabel.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                interiorWallAreaLabel = interiorWallAreaLabel + "\u00B2";
            }
        }

        exteriorWallAreaLAbel = appSettings.getFormattedUnitValue(exteriorWallArea * expSettings.getUnit().getFactor(), true, false, expSettings);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            exteriorWallAreaLAbel = exteriorWallAreaLAbel.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                exteriorWallAreaLAbel = exteriorWallAreaLAbel + "\u00B2";
            }
        }

        planAreaLabel = appSettings.getFormattedUnitValue(planArea * expSettings.getUnit().getFactor(), true, false, expSettings);
        if (expSettings.getUnit().getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            planAreaLabel = planAreaLabel.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                planAreaLabel = planAreaLabel + "\u00B2";
            }
        }
    }



    @Override
    public void openDocument(final File filePath, final PDF pdf) throws Exception {
        // Opening the document is left entirely to the base class.
        super.openDocument(filePath, pdf);
    }

    /**
     * Both cached fonts are replaced by new Font objects on the document built from the named
     * font (pdfjet's Helvetica for the Latin font name, else the CJK font). Every call creates new
     * instances.
     */
    private void setPDFFontMaterialCalculator(String materialFont) throws Exception {
        mPdfFontProjectName = LATIN_FONT.equals(materialFont) ? new Font(mPDF, CoreFont.HELVETICA) : new Font(mPDF, materialFont, -1);
        mPdfFontModeName = LATIN_FONT.equals(materialFont) ? new Font(mPDF, CoreFont.HELVETICA) : new Font(mPDF, materialFont, -1);
    }
    /**
     * Both cached fonts are rebuilt from pdfjet's AdobeMingStd light face (pdfjet 5.75 reads no
     * TrueType files).
     */
    private void setEnglishPDFFontMaterialCalculator(String materialFont) throws Exception {
        mPdfFontProjectName = new Font(mPDF, Font.AdobeMingStd_Light, -1);
        mPdfFontModeName = new Font(mPDF, Font.AdobeMingStd_Light, -1);
    }
}
