/*
 * Computes wall and plan areas, counts the doors, windows and energy objects on walls, and stores
 * each area as a formatted, unit-converted label in fields for later reading. computeWallObjects
 * counts the objects on one wall, then calls computeWallArea, which fills areaSide1, areaSide2 and
 * area before the labels are built from them. computePlanObjects counts objects across all of a
 * plan's walls and gets the plan, interior and exterior areas from MaterialCalculatorUtils. Both
 * methods build their labels the same way: scale by the unit factor, format, then either swap the
 * Taiwanese-foot unit text for "坪", append a superscript 2, or leave the label as is for Unit.坪.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.MaterialCalculatorUtils;

import java.util.List;

public class MaterialCalcCalculationsFragment extends Fragment {

    /**
     * Counts for a single wall. They are only ever incremented here, never reset, so repeated
     * computeWallObjects calls add to the earlier totals.
     */
    int unattachedWallDoorCount = 0;
    int unattachedWallWindowCount = 0;
    int unattachedWallEnergyCount = 0;

    /**
     * Counts across all walls of a plan. Unlike planObjectsCount, they are not reset before
     * counting.
     */
    int attachedWallDoorCount = 0;
    int attachedWallWindowCount = 0;
    int attachedWallEnergyCount = 0;

    int planObjectsCount = 0;

    String areaSide1Label;
    String areaSide2Label;

    /**
     * Net areas of each wall side and their sum, in the wall's own measuring units. Only
     * computeWallArea writes them, so they stay zero until it has run.
     */
    private double areaSide1;
    private double areaSide2;
    private double area;

    double totalWallAreaSide1;
    double totalWallAreaSide2;

    double totalWallArea = 0;
    double interiorWallArea = 0;
    double exteriorWallArea = 0;

    String toalWallAreaLabel;

    String interiorWallAreaLabel;
    String exteriorWallAreaLAbel;

    String planAreaLabel;
    String total_wall_area_plan_label;

    public MaterialCalcCalculationsFragment() {

    }

    /**
     * Returns whatever the base Fragment returns, which for android.app.Fragment is null, so this
     * fragment inflates no layout of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void computeWallObjects(WallModel wallModel, ExportSettings settingsViewModel, AppSettings appSettings) {

        if (wallModel != null) {

            for (ObjectModel mdl : wallModel.getAllObjects()) {
                if (mdl.getObjectType().equals(ObjectType.Door)) {
                    unattachedWallDoorCount++;
                }
                if (mdl.getObjectType().equals(ObjectType.Window)) {
                    unattachedWallWindowCount++;
                }
                if (mdl.getObjectType().equals(ObjectType.Energy)) {
                    unattachedWallEnergyCount++;
                }
            }

        }

        // computeWallArea must run before the labels below, because they read areaSide1, areaSide2
        // and area. With a null wall those fields keep their previous values, which are zero on
        // first use.
        if (wallModel != null) {
            computeWallArea(wallModel);
        }

        // @formatter:off
        areaSide1Label = appSettings.getFormattedUnitValue(areaSide1 * appSettings.getUnit().getFactor(), true, false);
        // With unit factor f, the stored area is multiplied by f and formatted with its unit. If
        // the unit's short name matches the Taiwanese-foot resource, that text is replaced by "坪"
        // and no superscript is added. Otherwise a superscript 2 is appended, unless the unit is
        // Unit.坪, whose label stays unchanged.
        if (appSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot))) {
            areaSide1Label = areaSide1Label.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else if (appSettings.getUnit() != Unit.坪) {
            areaSide1Label += "\u00B2"; // Superscript of 2
        }

        areaSide2Label = appSettings.getFormattedUnitValue(areaSide2 * appSettings.getUnit().getFactor(), true, false);
        if (appSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot))) {
            areaSide2Label = areaSide2Label.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else if (appSettings.getUnit() != Unit.坪) {
            areaSide2Label += "\u00B2"; // Superscript of 2
        }


        // The total label is built from area, the sum of both net sides, not from the
        // totalWallArea field.
        toalWallAreaLabel = appSettings.getFormattedUnitValue(area * appSettings.getUnit().getFactor(), true, false);
        if (appSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot))) {
            toalWallAreaLabel = toalWallAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else if (appSettings.getUnit() != Unit.坪) {
            toalWallAreaLabel += "\u00B2"; // Superscript of 2
        }

    }

    private void computeWallArea(WallModel wallModel) {

        // Any side measure that is zero or negative falls back to 2450.0. An unmeasured wall
        // therefore gives 2450.0 × 2450.0 = 6,002,500.0 per side before deductions.
        double heightSide1 =  wallModel.getMeasureHeight1();
        double lengthSide1 =  wallModel.getMeasureLength1();

        if (heightSide1 <= 0) {
            heightSide1 = 2450.0;
        }
        if (lengthSide1 <= 0) {
            lengthSide1 = 2450.0;
        }

        double heightSide2 =  wallModel.getMeasureHeight2();
        double lengthSide2 =  wallModel.getMeasureLength2();

        if (heightSide2 <= 0) {
            heightSide2 = 2450.0;
        }
        if (lengthSide2 <= 0) {
            lengthSide2 = 2450.0;
        }

        //Calculate Area of the whole wall
        double areaBase1 = heightSide1 * lengthSide1;
        double areaBase2 = heightSide2 * lengthSide2;


        areaSide1 = areaBase1;
        areaSide2 = areaBase2;

        //Subtract the area of doors and windows on the wall
        for (ObjectModel object : wallModel.getAllObjects()) {
            // Each door or window is subtracted from both sides. For example, a 900 by 2000 door
            // removes 1,800,000 from each side. Energy objects are counted in computeWallObjects
            // but are not subtracted here.
            double objectArea = 0.0;
            if (object.getObjectType().equals(ObjectType.Door)) {
                objectArea = (object.getWidth() * object.getHeight());
                areaSide1 -= objectArea;
                areaSide2 -= objectArea;
            }
            if (object.getObjectType().equals(ObjectType.Window)) {
                objectArea = (object.getWidth() * object.getHeight());
                areaSide1 -= objectArea;
                areaSide2 -= objectArea;
            }
        }


        //Suspended 1 top
        double areaSuspended1Top      =  (wallModel.getSuspendedHeightTop1() * lengthSide1);

        //Suspended 2 top
        double areaSuspended2Top      =  (wallModel.getSuspendedHeightTop2() * lengthSide2);

        //Suspended 1 bottom
        double areaSuspended1Bottom      =  (wallModel.getSuspendedHeightBottom1() * lengthSide1);

        //Suspended 2 bottom
        double areaSuspended2Bottom      =  (wallModel.getSuspendedHeightBottom2() * lengthSide2);

        // Suspended top and bottom strips span the full side length, so a top height of 300 on a
        // 2450 side removes 735,000. The slope calculation then runs on what remains, and its
        // result replaces the side area.
        areaSide1 = areaSide1 - areaSuspended1Top - areaSuspended1Bottom;
        areaSide1 = MaterialCalculatorUtils.calculateTotalSlopeAreaSide1(wallModel, areaSide1);

        areaSide2 = areaSide2 - areaSuspended2Top - areaSuspended2Bottom;
        areaSide2 = MaterialCalculatorUtils.calculateTotalSlopeAreaSide2(wallModel, areaSide2);

        // No lower bound is applied, so area is simply the sum of the two sides after all
        // deductions and the slope step.
        area = areaSide1 + areaSide2;

    }

    void computePlanObjects(PlanModel planModel, ExportSettings settingsViewModel, AppSettings appSettings, List<PlanModel> planList) {

        if (planModel != null) {
            // planObjectsCount is reset on each call, so it holds only this plan's object count,
            // while the attached-wall counts below keep adding to earlier totals.
            planObjectsCount = 0;
            List<PlanObjectModel> planObjectList = planModel.getAllPlanObjects();

            planObjectsCount += planObjectList.size();

            // Null walls in the list are skipped. Each remaining wall's doors, windows and energy
            // objects are tallied into the plan-wide counters.
            for (WallModel walModel : planModel.getAllWalls()) {
                if (walModel != null) {
                    for (ObjectModel mdl : walModel.getAllObjects()) {
                        if (mdl.getObjectType().equals(ObjectType.Door)) {
                            attachedWallDoorCount++;
                        }

                        if (mdl.getObjectType().equals(ObjectType.Window)) {
                            attachedWallWindowCount++;
                        }

                        if (mdl.getObjectType().equals(ObjectType.Energy)) {
                            attachedWallEnergyCount++;
                        }
                    }
                }
            }
        }

        // The plan area and the interior and exterior wall totals come from
        // MaterialCalculatorUtils. They run even when planModel is null, because they sit outside
        // the null check above.
        double planArea = MaterialCalculatorUtils.computePlanArea(planModel, settingsViewModel, appSettings, planList);

        interiorWallArea = MaterialCalculatorUtils.calculateTotalInteriorWallArea(planModel);
        exteriorWallArea = MaterialCalculatorUtils.calculateTotalExteriorWallArea(planModel);

        // @formatter:off
        interiorWallAreaLabel = appSettings.getFormattedUnitValue(interiorWallArea * appSettings.getUnit().getFactor(), true, false);
        if (appSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot))) {
            interiorWallAreaLabel = interiorWallAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else if (appSettings.getUnit() != Unit.坪) {
            interiorWallAreaLabel += "\u00B2"; // Superscript of 2
        }

        exteriorWallAreaLAbel = appSettings.getFormattedUnitValue(exteriorWallArea * appSettings.getUnit().getFactor(), true, false);
        if (appSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot))) {
            exteriorWallAreaLAbel = exteriorWallAreaLAbel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else if (appSettings.getUnit() != Unit.坪) {
            exteriorWallAreaLAbel += "\u00B2"; // Superscript of 2
        }

        // Applies the same label rule as the wall labels to the plan area.
        planAreaLabel = appSettings.getFormattedUnitValue(planArea * appSettings.getUnit().getFactor(), true, false);
        if (appSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot))) {
            planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else if (appSettings.getUnit() != Unit.坪) {
            planAreaLabel += "\u00B2"; // Superscript of 2
        }
    }
}
