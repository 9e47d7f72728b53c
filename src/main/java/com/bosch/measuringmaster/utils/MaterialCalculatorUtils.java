/*
 * Works out floor areas, wall areas and counts of doors, windows, energy objects and plan objects
 * for the material calculator, and turns the areas into unit-formatted text for a project
 * overview, a single plan and a single wall. A wall side's area starts as height times length,
 * with unmeasured values replaced by DEFAULT_HEIGHT, and then loses its doors and windows, its
 * suspended top and bottom strips and its slope triangles. The three public compute methods scale
 * each area by the chosen unit's factor and format it through AppSettings. They then either swap
 * the short name matching unit_taiwanese_foot for "坪" or append a superscript two. Counts and
 * per-side areas pass through static fields that a call fills, reads and, for the counters,
 * resets. Correct results therefore depend on one call finishing before the next begins.
 */
package com.bosch.measuringmaster.utils;

import android.content.Context;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.AddExteriorOrInteriorWall;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.MaterialCalculatorOverview;
import com.bosch.measuringmaster.model.MaterialCalculatorPlan;
import com.bosch.measuringmaster.model.MaterialCalculatorWall;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.RoomModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every field and method here is static, so no instance state exists. The shared statics below
 * carry intermediate results from one private helper to the public method that called it.
 */
public class MaterialCalculatorUtils {

    /**
     * Value used for wall heights and lengths that have not been measured
     */
    private static final double DEFAULT_HEIGHT = 2450.0;

    /**
     * Used in total overview calculations to also count free floating objects
     */
    private static int totalUnattachedWallEnergyCount = 0;
    /**
     * Like the field above, these two counters rise only in the wall branch of
     * computeTotalOverviewCalculations, by one per matching object. They are set back to zero
     * before that method returns.
     */
    private static int totalUnattachedWallWindowCount = 0;
    private static int totalUnattachedWallDoorCount = 0;
    /**
     * Counts plan objects for computePlanDetails. It accumulates the size of the selected plan's
     * plan-object list and is zeroed after the result is built, so each call reports only its own
     * plan.
     */
    private static int planObjectsCount = 0;
    /**
     * Results of the latest computeWallArea call. area is the sum of areaSide1 and areaSide2;
     * computeTotalOverviewCalculations and computeWallObjects read the side values right after
     * calling it.
     */
    private static double area;
    private static double areaSide1;
    private static double areaSide2;

    /**
     * Calculate the area of a wall , considering the objects of the wall
     *
     * @param wallArea  wall area
     * @param wallModel wall model
     * @return the wall area with the area of doors and windows subtracted
     */
    private static double calculateObjectArea(double wallArea, WallModel wallModel) {

        // Only Door and Window objects reduce the area; any other object type, such as Energy, is
        // passed over. Each opening counts as width times height.
        for (ObjectModel object : wallModel.getAllObjects()) {
            if (object.getObjectType().equals(ObjectType.Door)) {
                double objectArea = object.getWidth() * object.getHeight();
                wallArea -= objectArea;
            }

            // Example: a wall area of 10,000,000 with one window 1200 wide and 1000 high becomes
            // 10,000,000 − 1,200,000 = 8,800,000.
            if (object.getObjectType().equals(ObjectType.Window)) {
                double objectArea = object.getWidth() * object.getHeight();
                wallArea -= objectArea;
            }
        }

        // No lower bound is applied, so openings larger than the wall leave a negative value that
        // later subtractions build on.
        return wallArea;
    }

    /**
     * Calculate the total surface of the rooms of the plan, skipping rooms with wall brackets
     *
     * @param planModel plan model
     * @param exportSettings export settings
     * @param appSettings application settings
     * @param allPlans all plans
     * @return the total area of the rooms
     */
    public static double computePlanArea(PlanModel planModel, ExportSettings exportSettings, AppSettings appSettings, List<PlanModel> allPlans) {
        // Stays 0 when the plan is null or a quick sketch, so callers get zero rather than an
        // exception in those cases.
        double roomArea = 0;

        if (planModel != null && !planModel.isQuickSketch()) {

            List<RoomModel> rooms = planModel.getAllDetectedRooms();
            for (RoomModel room : rooms) {

                // A set merges the identifiers gathered from every corner point, so a wall shared
                // by two corners of the room is checked only once.
                Set<String> wallIdsForRoom = new HashSet<>();
                for (PointModel pointModel : room.getPoints()) {
                    wallIdsForRoom.addAll(pointModel.getWallIdentifiers());
                }

                // Rooms for which PlanUtils.checkIfWallBracketsPresent reports true for their
                // walls add nothing to the total; every other room adds its full surface.
                if (!PlanUtils.checkIfWallBracketsPresent(wallIdsForRoom, planModel)) {
                    roomArea += room.getSurface();
                }
            }
        }

        return roomArea;
    }

    /**
     * Calculate the total area of the interior walls
     *
     * @param planModel plan model
     * @return the total area of the interior walls
     */
    public static double calculateTotalInteriorWallArea(PlanModel planModel) {
        // planModel must not be null, as it is read here without a check. A missing map or missing
        // "interiorWalls" entry leaves the empty list, and the method then returns 0.
        HashMap<String, ArrayList<AddExteriorOrInteriorWall>> recognisedWalls = planModel.getRecognisedExteriorInteriorWalls();
        ArrayList<AddExteriorOrInteriorWall> interiorWalls = new ArrayList<>();

        if (recognisedWalls != null) {
            if (recognisedWalls.get("interiorWalls") != null) {
                interiorWalls = recognisedWalls.get("interiorWalls");
            }
        }

        double totalInteriorWallArea = 0;

        // Each recognised interior wall contributes on its own, so the same WallModel appearing
        // twice in the list is counted twice.
        if (interiorWalls.size() > 0) {
            for (int i = 0; i < interiorWalls.size(); i++) {
                AddExteriorOrInteriorWall interiorWallRecoginised = interiorWalls.get(i);
                CGPoint startPoint = interiorWallRecoginised.getStartPoint();
                CGPoint endPoint = interiorWallRecoginised.getEndPoint();

                // The length comes from the recognised segment's start and end points, not from
                // the wall's measured length, so a partial segment gives a proportionally smaller
                // area.
                double interiorWallRecoginisedLength = MathUtils.DistanceBetweenPoints(startPoint, endPoint);
                WallModel wallModel = interiorWallRecoginised.getWall();

                // Interior walls use side 1: its measured height, then side-1 slopes and side-1
                // suspension. Only a height of exactly zero falls back to DEFAULT_HEIGHT.
                double heightOfWall = wallModel.getMeasureHeight1();
                if (wallModel.getMeasureHeight1() == 0) {
                    heightOfWall = DEFAULT_HEIGHT;
                }

                // Example: height 2500 and segment length 4000 give 10,000,000 before openings,
                // slope triangles and suspended strips are taken off, in that order.
                double interiorWallArea = heightOfWall * interiorWallRecoginisedLength;
                interiorWallArea = calculateObjectArea(interiorWallArea, wallModel);
                interiorWallArea = calculateTotalSlopeAreaSide1(wallModel, interiorWallArea);
                interiorWallArea = calculateSuspensionSide1(wallModel, interiorWallRecoginisedLength, interiorWallArea);
                totalInteriorWallArea += interiorWallArea;
            }
        }

        return totalInteriorWallArea;
    }

    /**
     * Calculate the total area of the exterior walls
     *
     * @param planModel plan model
     * @return the total area of the exterior walls
     */
    public static double calculateTotalExteriorWallArea(PlanModel planModel) {
        // Exterior walls are stored under the key "externalWall". A missing map or missing entry
        // leaves the empty list and a result of 0.
        HashMap<String, ArrayList<AddExteriorOrInteriorWall>> recognisedWalls = planModel.getRecognisedExteriorInteriorWalls();
        ArrayList<AddExteriorOrInteriorWall> exteriorWalls = new ArrayList<>();

        if (recognisedWalls != null) {
            if (recognisedWalls.get("externalWall") != null) {
                exteriorWalls = recognisedWalls.get("externalWall");
            }
        }
        double totalExteriorWallArea = 0;

        if (exteriorWalls.size() > 0) {
            for (int i = 0; i < exteriorWalls.size(); i++) {
                AddExteriorOrInteriorWall exteriorWallRecoginised = exteriorWalls.get(i);
                CGPoint startPoint = exteriorWallRecoginised.getStartPoint();
                CGPoint endPoint = exteriorWallRecoginised.getEndPoint();

                double exteriorWallRecoginisedLength = MathUtils.DistanceBetweenPoints(startPoint, endPoint);
                WallModel wallModel = exteriorWallRecoginised.getWall();
                // Exterior walls use side 2 throughout: measured height 2, side-2 slope points and
                // side-2 suspended heights. Only exactly zero falls back to DEFAULT_HEIGHT.
                double heightOfWall = wallModel.getMeasureHeight2();
                if (wallModel.getMeasureHeight2() == 0) {
                    heightOfWall = DEFAULT_HEIGHT;
                }
                // Follows the same order as the interior case: height times segment length, minus
                // openings, minus side-2 slope triangles, minus side-2 suspended strips.
                double exteriorWallArea = heightOfWall * exteriorWallRecoginisedLength;
                exteriorWallArea = calculateObjectArea(exteriorWallArea, wallModel);
                exteriorWallArea = calculateTotalSlopeAreaSide2(wallModel, exteriorWallArea);
                exteriorWallArea = calculateSuspensionSide2(wallModel, exteriorWallRecoginisedLength, exteriorWallArea);
                totalExteriorWallArea += exteriorWallArea;
            }
        }

        return totalExteriorWallArea;
    }

    /**
     * Subtract the slope area on side1 from the given area
     *
     * @param wallModel wall model
     * @param totalSlopeArea the area to subtract the slope area from
     * @return the area without the slope area of side1
     */
    public static double calculateTotalSlopeAreaSide1(WallModel wallModel, double totalSlopeArea) {
        // Side 1 reads the points whose getters end in "Second". Each point's position relative to
        // the edge is taken, so the origin (0, 0) below is the wall edge the slope is measured
        // from.
        CGPoint leftBottom = wallModel.getWallSlopeInfoModel().getOriginalLeftBottomPointSecond().getReferencePositionToEdge();
        CGPoint leftCenter = wallModel.getWallSlopeInfoModel().getOriginalLeftCenterPointSecond().getReferencePositionToEdge();
        CGPoint leftTop = wallModel.getWallSlopeInfoModel().getOriginalLeftTopPointSecond().getReferencePositionToEdge();
        CGPoint rightBottom = wallModel.getWallSlopeInfoModel().getOriginalRightBottomPointSecond().getReferencePositionToEdge();
        CGPoint rightCenter = wallModel.getWallSlopeInfoModel().getOriginalRightCenterPointSecond().getReferencePositionToEdge();
        CGPoint rightTop = wallModel.getWallSlopeInfoModel().getOriginalRightTopPointSecond().getReferencePositionToEdge();
        // Each side of the slope is split into two triangles that share the origin and the center
        // point, one reaching to the top point and one to the bottom point. The three distances
        // for each triangle are its side lengths.
        double distanceBetweenTopAndOrigin = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), leftTop);
        double distanceBetweenTopAndCenter = MathUtils.DistanceBetweenPoints(leftTop, leftCenter);
        double distanceBetweenOriginAndCenter = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), leftCenter);
        double distanceBetweenOriginAndBottom = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), leftBottom);
        double distanceBetweenBottomAndCenter = MathUtils.DistanceBetweenPoints(leftBottom, leftCenter);


        // Heron's formula: with half-perimeter s, area = √(s(s−a)(s−b)(s−c)). Example: origin, top
        // (0, 3) and center (4, 0) give sides 3, 5 and 4, so s = 6 and the area is √(6·3·1·2) = 6.
        double halfL = (distanceBetweenTopAndOrigin + distanceBetweenTopAndCenter + distanceBetweenOriginAndCenter) / 2;
        double totalAreaLeftSideTop = Math.sqrt(halfL * (halfL - distanceBetweenTopAndOrigin) * (halfL - distanceBetweenTopAndCenter) * (halfL - distanceBetweenOriginAndCenter));

        double halfL1 = (distanceBetweenOriginAndBottom + distanceBetweenBottomAndCenter + distanceBetweenOriginAndCenter) / 2;
        double totalAreaLeftSideBottom = Math.sqrt(halfL1 * (halfL1 - distanceBetweenOriginAndBottom) * (halfL1 - distanceBetweenBottomAndCenter) * (halfL1 - distanceBetweenOriginAndCenter));


        // total3 is the left slope's two triangles. When the top, center and bottom points all sit
        // at the origin, every side length is 0, so nothing is subtracted for that side.
        double total3 = totalAreaLeftSideTop + totalAreaLeftSideBottom;
        double distanceBetweenTopAndOrigin1 = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), rightTop);
        double distanceBetweenTopAndCenter1 = MathUtils.DistanceBetweenPoints(rightTop, rightCenter);
        double distanceBetweenOriginAndCenter1 = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), rightCenter);
        double distanceBetweenOriginAndBottom1 = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), rightBottom);
        double distanceBetweenBottomAndCenter1 = MathUtils.DistanceBetweenPoints(rightBottom, rightCenter);

        double halfL2 = (distanceBetweenTopAndOrigin1 + distanceBetweenTopAndCenter1 + distanceBetweenOriginAndCenter1) / 2;
        double totalAreaRightSideTop = Math.sqrt(halfL2 * (halfL2 - distanceBetweenTopAndOrigin1) * (halfL2 - distanceBetweenTopAndCenter1) * (halfL2 - distanceBetweenOriginAndCenter1));

        double halfL3 = (distanceBetweenOriginAndBottom1 + distanceBetweenBottomAndCenter1 + distanceBetweenOriginAndCenter1) / 2;
        double totalAreaRightSideBottom = Math.sqrt(halfL3 * (halfL3 - distanceBetweenOriginAndBottom1) * (halfL3 - distanceBetweenBottomAndCenter1) * (halfL3 - distanceBetweenOriginAndCenter1));


        // total4 is the right slope's two triangles, found with the same origin-top-center and
        // origin-bottom-center split as the left side.
        double total4 = totalAreaRightSideTop + totalAreaRightSideBottom;
        double slopeAreaToSubtract = total4 + total3;
        // Calc total area without slope area
        double totalSlopeAreaToReturn = totalSlopeArea - slopeAreaToSubtract;
        return totalSlopeAreaToReturn;
    }

    /**
     * Works out both sides of one wall and stores them in areaSide1, areaSide2 and area as well as
     * returning area. Callers that need the per-side values must read those statics right after
     * this call and before any other call to it.
     */
    private static double computeWallArea(WallModel wallModel) {
        double heightOfWall1 = wallModel.getMeasureHeight1();
        double lengthOfWall1 = wallModel.getMeasureLength1();
        // Side 2 replaces a zero or negative height or length with DEFAULT_HEIGHT. The length also
        // falls back to DEFAULT_HEIGHT, so an unmeasured side becomes a 2450 × 2450 square before
        // deductions.
        double heightOfWall2 = (wallModel.getMeasureHeight2() <= 0) ? DEFAULT_HEIGHT : wallModel.getMeasureHeight2();
        double lengthOfWall2 = (wallModel.getMeasureLength2() <= 0) ? DEFAULT_HEIGHT : wallModel.getMeasureLength2();

        // Case when wall is not measured
        if (heightOfWall1 <= 0) {
            heightOfWall1 = DEFAULT_HEIGHT;
        }

        // Case when wall is not measured
        if (lengthOfWall1 <= 0) {
            lengthOfWall1 = DEFAULT_HEIGHT;
        }

        // Calculate total area of the wall, then remove doors and windows
        areaSide1 = heightOfWall1 * lengthOfWall1;
        // Side 2 takes the same starting formula as side 1, using its own height and length
        // values.
        areaSide2 = heightOfWall2 * lengthOfWall2;

        // Each door or window comes off both sides. Example: sides of 10,000,000 and 6,002,500
        // with a 900 × 2000 door become 8,200,000 and 4,202,500.
        for (ObjectModel object : wallModel.getAllObjects()) {
            if (object.getObjectType().equals(ObjectType.Door)) {
                double objectArea = object.getWidth() * object.getHeight();
                areaSide1 -= objectArea;
                areaSide2 -= objectArea;
            }

            if (object.getObjectType().equals(ObjectType.Window)) {
                double objectArea = object.getWidth() * object.getHeight();
                areaSide1 -= objectArea;
                areaSide2 -= objectArea;
            }
        }

        // Suspended strips are suspended height times that side's length. Example: length 4000
        // with a top of 300 and a bottom of 100 removes 1,200,000 + 400,000 = 1,600,000 from that
        // side.
        double totalSuspendedHeightTopArea1 = wallModel.getSuspendedHeightTop1() * lengthOfWall1;
        double totalSuspendedHeightTopArea2 = wallModel.getSuspendedHeightTop2() * lengthOfWall2;
        double totalSuspendedHeightBottomArea1 = wallModel.getSuspendedHeightBottom1() * lengthOfWall1;
        double totalSuspendedHeightBottomArea2 = wallModel.getSuspendedHeightBottom2() * lengthOfWall2;

        areaSide1 -= totalSuspendedHeightTopArea1;
        areaSide1 -= totalSuspendedHeightBottomArea1;
        // Slope triangles come off last, after openings and suspended strips; each side uses its
        // own slope helper.
        areaSide1 = calculateTotalSlopeAreaSide1(wallModel, areaSide1);

        areaSide2 -= totalSuspendedHeightTopArea2;
        areaSide2 -= totalSuspendedHeightBottomArea2;
        areaSide2 = calculateTotalSlopeAreaSide2(wallModel, areaSide2);


        // The wall total is the plain sum of both sides, so negative sides reduce it rather than
        // being treated as zero.
        area = areaSide1 + areaSide2;
        return area;
    }

    /**
     * Subtract the slope area on side2 from the given area
     *
     * @param wallModel wall model
     * @param totalSlopeArea the area to subtract the slope area from
     * @return the area without the slope area of side2
     */
    public static double calculateTotalSlopeAreaSide2(WallModel wallModel, double totalSlopeArea) {
        // Side 2 reads the points without the "Second" suffix. Apart from that, the steps match
        // calculateTotalSlopeAreaSide1 exactly.
        CGPoint leftBottom = wallModel.getWallSlopeInfoModel().getOriginalLeftBottomPoint().getReferencePositionToEdge();
        CGPoint leftCenter = wallModel.getWallSlopeInfoModel().getOriginalLeftCenterPoint().getReferencePositionToEdge();
        CGPoint leftTop = wallModel.getWallSlopeInfoModel().getOriginalLeftTopPoint().getReferencePositionToEdge();
        CGPoint rightBottom = wallModel.getWallSlopeInfoModel().getOriginalRightBottomPoint().getReferencePositionToEdge();
        CGPoint rightCenter = wallModel.getWallSlopeInfoModel().getOriginalRightCenterPoint().getReferencePositionToEdge();
        CGPoint rightTop = wallModel.getWallSlopeInfoModel().getOriginalRightTopPoint().getReferencePositionToEdge();
        double distanceBetweenTopAndOrigin = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), leftTop);
        double distanceBetweenTopAndCenter = MathUtils.DistanceBetweenPoints(leftTop, leftCenter);
        double distanceBetweenOriginAndCenter = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), leftCenter);
        double distanceBetweenOriginAndBottom = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), leftBottom);
        double distanceBetweenBottomAndCenter = MathUtils.DistanceBetweenPoints(leftBottom, leftCenter);


        // The left-top triangle is computed by Heron's formula from its three side lengths, as on
        // side 1.
        double halfL = (distanceBetweenTopAndOrigin + distanceBetweenTopAndCenter + distanceBetweenOriginAndCenter) / 2;
        double totalAreaLeftSideTop = Math.sqrt(halfL * (halfL - distanceBetweenTopAndOrigin) * (halfL - distanceBetweenTopAndCenter) * (halfL - distanceBetweenOriginAndCenter));

        double halfL1 = (distanceBetweenOriginAndBottom + distanceBetweenBottomAndCenter + distanceBetweenOriginAndCenter) / 2;
        double totalAreaLeftSideBottom = Math.sqrt(halfL1 * (halfL1 - distanceBetweenOriginAndBottom) * (halfL1 - distanceBetweenBottomAndCenter) * (halfL1 - distanceBetweenOriginAndCenter));


        double total3 = totalAreaLeftSideTop + totalAreaLeftSideBottom;
        double distanceBetweenTopAndOrigin1 = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), rightTop);
        double distanceBetweenTopAndCenter1 = MathUtils.DistanceBetweenPoints(rightTop, rightCenter);
        double distanceBetweenOriginAndCenter1 = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), rightCenter);
        double distanceBetweenOriginAndBottom1 = MathUtils.DistanceBetweenPoints(CGPoint.Make(0, 0), rightBottom);
        double distanceBetweenBottomAndCenter1 = MathUtils.DistanceBetweenPoints(rightBottom, rightCenter);

        double halfL2 = (distanceBetweenTopAndOrigin1 + distanceBetweenTopAndCenter1 + distanceBetweenOriginAndCenter1) / 2;
        double totalAreaRightSideTop = Math.sqrt(halfL2 * (halfL2 - distanceBetweenTopAndOrigin1) * (halfL2 - distanceBetweenTopAndCenter1) * (halfL2 - distanceBetweenOriginAndCenter1));

        double halfL3 = (distanceBetweenOriginAndBottom1 + distanceBetweenBottomAndCenter1 + distanceBetweenOriginAndCenter1) / 2;
        double totalAreaRightSideBottom = Math.sqrt(halfL3 * (halfL3 - distanceBetweenOriginAndBottom1) * (halfL3 - distanceBetweenBottomAndCenter1) * (halfL3 - distanceBetweenOriginAndCenter1));

        // Both right-hand triangles plus both left-hand triangles make up the whole slope area
        // removed from the given value.
        double total4 = totalAreaRightSideTop + totalAreaRightSideBottom;
        double slopeAreaToSubtract = total4 + total3;
        // Calc total area without slope area
        double totalSlopeAreaToReturn = totalSlopeArea - slopeAreaToSubtract;
        return totalSlopeAreaToReturn;
    }

    /**
     * Remove the suspension area side1
     * @param wallModel suspension info
     * @param wallLength the wall length
     * @param wallAreaToRemove the wall area side 1
     * @return the wall area without the suspension area side 1
     */
    private static double calculateSuspensionSide1(WallModel wallModel, double wallLength, double wallAreaToRemove) {
        // Example: length 5000, top 200 and bottom 0 give 1,000,000 + 0, which is subtracted from
        // the area passed in. Zero suspended heights leave the area unchanged.
        double totalSuspendedHeightTopArea1 = wallModel.getSuspendedHeightTop1() * wallLength;
        double totalSuspendedHeightBottomArea1 = wallModel.getSuspendedHeightBottom1() * wallLength;
        double wallAreaToReturn = wallAreaToRemove - (totalSuspendedHeightTopArea1 + totalSuspendedHeightBottomArea1);

        return wallAreaToReturn;
    }

    /**
     * Remove the suspension area side2
     * @param wallModel suspension info
     * @param wallLength the wall length
     * @param wallAreaToRemove the wall area side 2
     * @return the wall area without the suspension area side 2
     */
    private static double calculateSuspensionSide2(WallModel wallModel, double wallLength, double wallAreaToRemove) {
        // Side-2 counterpart of calculateSuspensionSide1, reading the wall's second pair of
        // suspended heights.
        double totalSuspendedHeightTopArea2 = wallModel.getSuspendedHeightTop2() * wallLength;
        double totalSuspendedHeightBottomArea2 = wallModel.getSuspendedHeightBottom2() * wallLength;
        double wallAreaToReturn = wallAreaToRemove - (totalSuspendedHeightTopArea2 + totalSuspendedHeightBottomArea2);

        return wallAreaToReturn;
    }


    /**
     * Used for the total overview calculations
     */
    private static int totalAttachedWallEnergyCount = 0;
    private static int totalAttachedWallWindowCount = 0;
    private static int totalAttachedWallDoorCount = 0;
    /**
     * Despite its name, this counter holds the number of plan objects of every kind across the
     * selected plans.
     */
    private static int totalAttachedWallStairsCount = 0;

    /**
     *
     * @param planModels all plans from the project
     * @param wallModels all walls from the project
     * @param selectedPlanIds selection ids
     * @param projectModel the project model
     * @param appSettings application settings
     * @param exportSettings export settings
     * @param context application context
     * @param isPlanMode flag for the mode
     * @param isExportedFile flag for using the export settings
     * @return total values used for the view
     */
    public static ArrayList<MaterialCalculatorOverview> computeTotalOverviewCalculations(
            List<PlanModel> planModels, List<WallModel> wallModels,
            ArrayList<String> selectedPlanIds,
            ProjectModel projectModel, AppSettings appSettings, ExportSettings exportSettings,
            Context context, Boolean isPlanMode, Boolean isExportedFile) {
        // The list holds exactly one overview entry on every path through this method.
        ArrayList<MaterialCalculatorOverview> materialCalculatorOverviewsList = new ArrayList<>();

        // In plan mode the wall texts stay null, and in wall mode the plan texts stay null. The
        // overview therefore carries nulls for whichever mode was not computed.
        String planAreaTotalText = null, totalAreaText = null;
        String interiorWallAreaTotalText = null, exteriorWallAreaTotalText = null;
        String totalWallAreaText = null, totalWallSide1Text = null, totalWallSide2Text = null;
        double planAreaTotal = 0, planInteriorWallAreaTotal = 0, planExteriorWallAreaTotal = 0;
        double totalAreaPlan = 0, totalAreaWall = 0, totalAreaWallSide1Sum = 0, totalAreaWallSide2Sum = 0;

        Double factor;
        Unit unit;
        ExportSettings settingsToUse = null;

        // isExportedFile and isPlanMode are unboxed, so both must be non-null. settingsToUse stays
        // null unless export settings are chosen, which is what tells getFormattedUnitValue which
        // settings to apply.
        if (isExportedFile) {
            factor = exportSettings.getUnit().getFactor();
            unit = exportSettings.getUnit();
            settingsToUse = exportSettings;
        } else {
            factor = appSettings.getUnit().getFactor();
            unit = appSettings.getUnit();
        }

        /**
         * Calculate the total for the plans
         */
        if (isPlanMode) {

            if (planModels != null && planModels.size() > 0) {
                // Sorts the caller's list in place with comparator 2, so the caller sees the new
                // order after the call.
                Collections.sort(planModels, PlanModel.getComparator(2));

                for (PlanModel currentPlan : planModels) {
                    if (currentPlan != null) {

                        // Quick sketches add nothing to any plan total.
                        if (!currentPlan.isQuickSketch()) {
                            // Compute plan area
                            double totalPlanArea = 0;

                            List<RoomModel> roomModels = currentPlan.getAllDetectedRooms();
                            // Every detected room counts here, unlike computePlanArea, which
                            // leaves out rooms with wall brackets.
                            for (RoomModel roomModel : roomModels) {
                                totalPlanArea += roomModel.getSurface();
                            }

                            double totalInteriorWallArea = calculateTotalInteriorWallArea(currentPlan);
                            double totalExteriorWallArea = calculateTotalExteriorWallArea(currentPlan);


                            planInteriorWallAreaTotal += totalInteriorWallArea;
                            planExteriorWallAreaTotal += totalExteriorWallArea;

                            planAreaTotal += totalPlanArea;

                            // Reassigned from the running sums on each non-sketch plan, so after
                            // the loop it equals the interior total plus the exterior total.
                            totalAreaPlan = planExteriorWallAreaTotal + planInteriorWallAreaTotal;
                        }
                    }
                }

                // Each total is multiplied by the unit factor before formatting. Example: a total
                // of 2,000,000 with factor f is passed as 2,000,000 × f.
                double planAreaTotal1 = planAreaTotal * factor;
                String planAreaTotalText1 = appSettings.getFormattedUnitValue(planAreaTotal1, true, false, settingsToUse);
                // If the chosen unit's short name equals the unit_taiwanese_foot string, that text
                // inside the formatted value is replaced by "坪". Otherwise "²" is appended to make
                // the linear unit an area unit.
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    planAreaTotalText = planAreaTotalText1.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    planAreaTotalText = planAreaTotalText1 + "\u00B2";
                }

                double planInteriorAreaTotal = planInteriorWallAreaTotal * factor;
                String planInteriorAreaTotalText = appSettings.getFormattedUnitValue(planInteriorAreaTotal, true, false, settingsToUse);
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    interiorWallAreaTotalText = planInteriorAreaTotalText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    interiorWallAreaTotalText = planInteriorAreaTotalText + "\u00B2";
                }
                double planExteriorAreaTotal = planExteriorWallAreaTotal * factor;
                String planExteriorAreaTotalText = appSettings.getFormattedUnitValue(planExteriorAreaTotal, true, false, settingsToUse);
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    exteriorWallAreaTotalText = planExteriorAreaTotalText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    exteriorWallAreaTotalText = planExteriorAreaTotalText + "\u00B2";
                }

                double planTotalAreaValue = totalAreaPlan * factor;
                String planTotalAreaText = appSettings.getFormattedUnitValue(planTotalAreaValue, true, false, settingsToUse);
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    totalAreaText = planTotalAreaText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    totalAreaText = planTotalAreaText + "\u00B2";
                }
                // Counts come from selectedPlanIds looked up through projectModel, not from
                // planModels, so a plan may be counted even when it was not summed above.
                // selectedPlanIds must be non-null in plan mode.
                for (String planId : selectedPlanIds) {
                    PlanModel plan = projectModel.getPlanById(planId);
                    if (plan != null) {
                        List<PlanObjectModel> planObjectModels = plan.getAllPlanObjects();
                        // Every plan object is added to the stairs counter whatever its kind.
                        int totalStairsPlan = planObjectModels.size();
                        totalAttachedWallStairsCount += totalStairsPlan;

                        for (WallModel wallModel : plan.getAllWalls()) {
                            if (wallModel != null) {
                                for (ObjectModel object : wallModel.getAllObjects()) {
                                    if (object.getObjectType().equals(ObjectType.Door)) {
                                        totalAttachedWallDoorCount++;
                                    }

                                    if (object.getObjectType().equals(ObjectType.Window)) {
                                        totalAttachedWallWindowCount++;
                                    }

                                    if (object.getObjectType().equals(ObjectType.Energy)) {
                                        totalAttachedWallEnergyCount++;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } else {
            if (wallModels != null && wallModels.size() > 0) {
                // Sorts the caller's wall list in place with comparator 2 before summing.
                Collections.sort(wallModels, WallModel.getComparator(2));

                for (WallModel wallModel : wallModels) {
                    if (wallModel != null) {

                        // Compute wall area
                        area = computeWallArea(wallModel);
                        calculateTotalSlopeAreaSide1(wallModel, areaSide1);
                        calculateTotalSlopeAreaSide2(wallModel, areaSide2);

                        // areaSide1 and areaSide2 are the statics just written by computeWallArea
                        // for this wall, which is why they must be read inside this loop.
                        totalAreaWallSide1Sum += areaSide1;
                        totalAreaWallSide2Sum += areaSide2;

                        totalAreaWall += area;

                    }
                }

                // Side totals are scaled and suffixed the same way as the plan totals.
                double totalAreaWallSide1 = totalAreaWallSide1Sum * factor;
                String totalAreaWallSide1Text1 = appSettings.getFormattedUnitValue(totalAreaWallSide1, true, false, settingsToUse);
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    totalWallSide1Text = totalAreaWallSide1Text1.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    totalWallSide1Text = totalAreaWallSide1Text1 + "\u00B2";
                }

                double totalAreaWallSide2 = totalAreaWallSide2Sum * factor;
                String totalAreaWallSide2Text1 = appSettings.getFormattedUnitValue(totalAreaWallSide2, true, false, settingsToUse);
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    totalWallSide2Text = totalAreaWallSide2Text1.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    totalWallSide2Text = totalAreaWallSide2Text1 + "\u00B2";
                }

                double totalAreaWallExport = totalAreaWall * factor;
                String totalValue = appSettings.getFormattedUnitValue(totalAreaWallExport, true, false, settingsToUse);
                if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
                    totalWallAreaText = totalValue.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
                } else {
                    totalWallAreaText = totalValue + "\u00B2";
                }

                // A second pass over the same walls counts openings and energy objects into the
                // unattached counters; these counts do not affect the areas above.
                for (WallModel wallModel : wallModels) {
                    if (wallModel != null) {
                        for (ObjectModel object : wallModel.getAllObjects()) {
                            if (object.getObjectType().equals(ObjectType.Door)) {
                                totalUnattachedWallDoorCount++;
                            }

                            if (object.getObjectType().equals(ObjectType.Window)) {
                                totalUnattachedWallWindowCount++;
                            }

                            if (object.getObjectType().equals(ObjectType.Energy)) {
                                totalUnattachedWallEnergyCount++;
                            }
                        }
                    }
                }
            }
        }

        // Show total overview
        materialCalculatorOverviewsList.add(new MaterialCalculatorOverview(planAreaTotalText, totalAreaText, interiorWallAreaTotalText,
                exteriorWallAreaTotalText, totalAttachedWallEnergyCount, totalAttachedWallWindowCount, totalAttachedWallDoorCount,
                totalAttachedWallStairsCount, totalWallAreaText, totalWallSide1Text, totalWallSide2Text,
                totalUnattachedWallEnergyCount, totalUnattachedWallWindowCount, totalUnattachedWallDoorCount));

        // Reset counts
        totalUnattachedWallEnergyCount = 0;
        totalUnattachedWallWindowCount = 0;
        totalUnattachedWallDoorCount = 0;

        // Zeroing here is what lets the next call start its counts from zero; the counters are
        // read into the overview before being cleared.
        totalAttachedWallStairsCount = 0;
        totalAttachedWallWindowCount = 0;
        totalAttachedWallDoorCount = 0;
        totalAttachedWallEnergyCount = 0;


        return materialCalculatorOverviewsList;
    }

    /* Calculations for plan */
    private static int attachedWallEnergyCount = 0;
    /**
     * Filled and then zeroed by computePlanDetails, one increment per matching object on the
     * selected plan's walls.
     */
    private static int attachedWallWindowCount = 0;
    private static int attachedWallDoorCount = 0;

    /**
     *
     * @param selectedPlan the plan to compute the details for
     * @param exportSettings export settings
     * @param appSettings application settings
     * @param allPlans all plans
     * @param context application context
     * @param isEmailExport flag for using the export settings
     * @return the details of the plan
     */
    public static MaterialCalculatorPlan computePlanDetails(
            PlanModel selectedPlan, ExportSettings exportSettings,
            AppSettings appSettings, List<PlanModel> allPlans, Context context, Boolean isEmailExport){

        Double factor;
        Unit unit;
        ExportSettings settingsToUse = null;

        // isEmailExport is unboxed and must be non-null. With export settings, exportSettings must
        // be non-null, since its unit is read directly.
        if (isEmailExport) {
            factor = exportSettings.getUnit().getFactor();
            unit = exportSettings.getUnit();
            settingsToUse = exportSettings;
        } else {
            factor = appSettings.getUnit().getFactor();
            unit = appSettings.getUnit();
        }

        // A null plan leaves all counts at zero; the area calls below handle null separately.
        if (selectedPlan != null) {
            List<PlanObjectModel> planObjectModels = selectedPlan.getAllPlanObjects();
            int totalStairs = planObjectModels.size();
            // Adds the number of plan objects of any kind; the total is passed to
            // MaterialCalculatorPlan as its last argument.
            planObjectsCount += totalStairs;
            for (WallModel wallModel : selectedPlan.getAllWalls()) {
                if (wallModel != null) {
                    for (ObjectModel object : wallModel.getAllObjects()) {
                        if (object.getObjectType().equals(ObjectType.Door)) {
                            attachedWallDoorCount++;
                        }

                        if (object.getObjectType().equals(ObjectType.Window)) {
                            attachedWallWindowCount++;
                        }

                        if (object.getObjectType().equals(ObjectType.Energy)) {
                            attachedWallEnergyCount++;
                        }
                    }
                }
            }
        }

        // The floor area leaves out rooms with wall brackets and is 0 for a null plan or a quick
        // sketch.
        double area = computePlanArea(selectedPlan, settingsToUse, appSettings, allPlans);
        // The wall-area helpers require a non-null plan, so null is mapped to 0 here instead of
        // calling them.
        double interiorArea = (selectedPlan != null) ? calculateTotalInteriorWallArea(selectedPlan) : 0;
        double exteriorArea = (selectedPlan != null) ? calculateTotalExteriorWallArea(selectedPlan) : 0;
        double interiorArea1 = interiorArea * factor;
        String interiorAreaText = appSettings.getFormattedUnitValue(interiorArea1, true, false, settingsToUse);
        // This is the same unit_taiwanese_foot test as in the overview. If it does not match, the
        // "²" suffix below also requires appSettings's unit not to be Unit.坪.
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            interiorAreaText = interiorAreaText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            // This check reads appSettings's unit even when isEmailExport has selected
            // exportSettings.
            if (appSettings.getUnit() != Unit.坪) {
                interiorAreaText = interiorAreaText + "\u00B2";
            }
        }

        double exteriorArea1 = exteriorArea * factor;
        String exteriorAreaText = appSettings.getFormattedUnitValue(exteriorArea1, true, false, settingsToUse);
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            exteriorAreaText = exteriorAreaText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                exteriorAreaText = exteriorAreaText + "\u00B2";
            }
        }

        double areaTotal1 = area * factor;
        String areaTotalText = appSettings.getFormattedUnitValue(areaTotal1, true, false, settingsToUse);
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            areaTotalText = areaTotalText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                areaTotalText = areaTotalText + "\u00B2";
            }
        }

        // The combined wall area is the interior plus the exterior total, scaled once as a sum.
        double totalAreaPlan1 = (interiorArea + exteriorArea) * factor;
        String totalAreaPlanText = appSettings.getFormattedUnitValue(totalAreaPlan1, true, false, settingsToUse);
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            totalAreaPlanText = totalAreaPlanText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            // Unlike the three texts above, this suffix is added without the Unit.坪 check.
            totalAreaPlanText = totalAreaPlanText + "\u00B2";
        }

        // A null plan gives a null name and zero counts, with every area text formatted from 0.
        MaterialCalculatorPlan materialCalculatorPlan =
                new MaterialCalculatorPlan((selectedPlan != null) ? selectedPlan.getName() : null, areaTotalText,
                        totalAreaPlanText, interiorAreaText,
                        exteriorAreaText, attachedWallEnergyCount,
                        attachedWallWindowCount, attachedWallDoorCount,
                        planObjectsCount);

        // Reset
        attachedWallDoorCount = 0;
        // Counters are cleared after they are copied into the result, so the next call starts from
        // zero.
        attachedWallEnergyCount = 0;
        attachedWallWindowCount = 0;
        planObjectsCount = 0;
        return materialCalculatorPlan;
    }


    /**
     *
     * @param wallModel the wall to compute the details for
     * @param exportSettings export settings
     * @param appSettings application settings
     * @param context application context
     * @param isExportedFile flag for using the export settings
     * @return the areas and object counts of the wall
     */
    public static MaterialCalculatorWall computeWallObjects(WallModel wallModel, ExportSettings exportSettings, AppSettings appSettings,
                                                            Context context, Boolean isExportedFile) {
        // The counts are local, so unlike the other two entry points this method does not depend
        // on static counters.
        int attachedDoors = 0, attachedWindows = 0, attachedEnergy = 0;
        String side1WallAreaText, side2WallAreaText, totalWallAreaText;
        // Counts only Door, Window and Energy; other object types are ignored. A null wall leaves
        // all three at zero.
        if (wallModel != null) {
            for (ObjectModel object : wallModel.getAllObjects()) {
                if (object.getObjectType().equals(ObjectType.Door)) {
                    attachedDoors++;
                }

                if (object.getObjectType().equals(ObjectType.Window)) {
                    attachedWindows++;
                }

                if (object.getObjectType().equals(ObjectType.Energy)) {
                    attachedEnergy++;
                }
            }
        }

        double totalArea = 0;
        // computeWallArea sets areaSide1 and areaSide2 as side effects; those statics are read
        // further down.
        if (wallModel != null) {
            totalArea = computeWallArea(wallModel);
        } else {
            // Clears the shared side areas so a null wall does not show the values left by an
            // earlier call.
            areaSide1 = 0;
            areaSide2 = 0;
        }

        Double factor;
        Unit unit;
        ExportSettings settingsToUse = null;

        // isExportedFile is unboxed and must be non-null; exportSettings must be non-null when it
        // is true.
        if (isExportedFile) {
            factor = exportSettings.getUnit().getFactor();
            unit = exportSettings.getUnit();
            settingsToUse = exportSettings;
        } else {
            factor = appSettings.getUnit().getFactor();
            unit = appSettings.getUnit();
        }

        // Reads the statics set above, so nothing may call computeWallArea between that call and
        // these reads.
        double side1Value = areaSide1 * factor;
        String side1ValueText = appSettings.getFormattedUnitValue(side1Value, true, false, settingsToUse);
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            side1WallAreaText = side1ValueText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            // When appSettings's unit is Unit.坪, the formatted text is kept unchanged and no "²"
            // is added.
            if (appSettings.getUnit() != Unit.坪) {
                side1WallAreaText = side1ValueText + "\u00B2";
            } else {
                side1WallAreaText = side1ValueText;
            }

        }

        double side2Value = areaSide2 * factor;
        String side2ValueText = appSettings.getFormattedUnitValue(side2Value, true, false, settingsToUse);
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            side2WallAreaText = side2ValueText.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                side2WallAreaText = side2ValueText + "\u00B2";
            } else {
                side2WallAreaText = side2ValueText;
            }

        }

        // The total is the return value of computeWallArea, or 0 for a null wall, scaled and
        // suffixed like the side values.
        double areaTotal = totalArea * factor;
        String totalValue = appSettings.getFormattedUnitValue(areaTotal, true, false, settingsToUse);
        if (unit.getShortName(null).equals(context.getResources().getString(R.string.unit_taiwanese_foot))) {
            totalWallAreaText = totalValue.replace(context.getResources().getString(R.string.unit_taiwanese_foot), "坪");
        } else {
            if (appSettings.getUnit() != Unit.坪) {
                totalWallAreaText = totalValue + "\u00B2";
            } else {
                totalWallAreaText = totalValue;
            }

        }

        // A null wall yields a null name, zero counts and area texts formatted from 0.
        return new MaterialCalculatorWall((wallModel != null) ? wallModel.getName() : null, side1WallAreaText, side2WallAreaText, totalWallAreaText,
                attachedEnergy, attachedWindows, attachedDoors);
    }
}
