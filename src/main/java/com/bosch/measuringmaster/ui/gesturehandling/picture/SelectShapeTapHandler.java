/*
 * Turns a tap on a picture into the selection of one object, running the plan's hit tests in a
 * fixed priority so that where shapes overlap the earlier kind wins. Each hit hands the object to
 * the selector, sends it a numeric command and returns true to claim the tap; a disabled handler,
 * a missing plan or a miss returns false.
 */
package com.bosch.measuringmaster.ui.gesturehandling.picture;

import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IPictureObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IPicturePlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;

/**
 * Selects the line, angle, rectangle or circle marker under a tap, in this order. On an angle,
 * the tapped part (a point or a leg) decides which value is set. A tap that hits nothing clears
 * the selection when deselectOnMiss is set.
 */
public class SelectShapeTapHandler implements ITapHandler {

    private final IPictureObjectSelector selector;
    private final IPicturePlanHandler plan;
    private final boolean enabled;
    private final boolean deselectOnMiss;

    public SelectShapeTapHandler(IPictureObjectSelector selector, IPicturePlanHandler plan, boolean enabled, boolean deselectOnMiss) {
        this.selector = selector;
        this.plan = plan;
        this.enabled = enabled;
        this.deselectOnMiss = deselectOnMiss;
    }

    @Override
    public boolean handleTap(CGPoint position, float translationScale, float constScale) {
        // Without a plan there is nothing to hit test, so the tap is left unclaimed.
        if (!enabled || plan == null) {
            return false;
        }
        // The hit radius is 20 screen pixels at any zoom.
        float tolerance = 20 * constScale / translationScale;
        // The tolerance is in plan units: with constScale 1 and translationScale 2, the 20 pixels
        // become 10.
        WallLineModel line = plan.hitLineTest(position, tolerance, true);
        if (line != null) {
            selector.selectLineModel(line);
            selector.sendCommandToGLM(1);
            return true;
        }
        WallDrawAngleModel angle = plan.hitAngleTest(position, tolerance, true);
        if (angle != null) {
            // A second hit test on the angle itself tells which part was touched, and that part is
            // stored on the angle before the angle is selected.
            AngleTypeSelection part = angle.hitTest(position, tolerance, true);
            angle.setSideSelection(part);
            selector.selectedAngleModel(angle);
            // Only the two leg states count as a leg; any other part sends command 4 instead of 1.
            boolean legSelected = part == AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO || part == AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE;
            selector.sendCommandToGLM(legSelected ? 1 : 4);
            return true;
        }
        WallRectModel rect = plan.hitRectTest(position, tolerance, true);
        if (rect != null) {
            selector.selectedRectModel(rect);
            selector.sendCommandToGLM(2);
            return true;
        }
        // Circle markers come back as WallRectModel from their own hit test, which runs after the
        // rectangle test, and they send the same command as rectangles.
        WallRectModel circle = plan.hitCircleRectTest(position, tolerance, true);
        if (circle != null) {
            selector.setSelectedCircleMarkerModel(circle);
            selector.sendCommandToGLM(2);
            return true;
        }
        // A miss returns false even when it clears the selection.
        if (deselectOnMiss) {
            selector.deselectObjectModels();
            selector.delegateOnViewTapRelease();
        }
        return false;
    }
}
