/*
 * Draws a new three-point angle on a picture in one drag. handleDragBegin creates a start point
 * and an angle model with undo off and puts the angle in the plan's insert list. handleDrag
 * converts each touch to plan coordinates, snaps it to nearby points and moves the second point.
 * Once the finger is more than 75 dp from the first point and its direction has turned past a
 * threshold, the drawing switches to moving the third point. handleDragEnd adds the valid angles
 * to the plan in one undo group, and then resets the state and the list. On thermal pictures, the
 * drag only starts, and only continues, inside the selector's shape limit rectangle.
 */
package com.bosch.measuringmaster.ui.gesturehandling.picture;

import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IPictureObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IUserTouchEnabled;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;
import com.bosch.measuringmaster.utils.Screen;

import java.util.List;

public class DrawAngleDragHandler implements IDragHandler {

    private PictureModel plan;
    private float constScreenScale;
    private float constMaxDistance;
    private float translationScale;
    private CGPoint translatedStart;
    private GLMMagnifierView magnifier;
    private CGPoint translatedPosition;
    /**
     * This list is taken from the plan once, in the constructor. The angle being drawn is always
     * read as its first element, and handleDragEnd clears the list after adding its items.
     */
    private final List<WallDrawAngleModel> insertWallsAngles;
    /**
     * This holds the third point of the angle being drawn. While it is null, no drawing is in
     * progress, and handleDrag and handleDragEnd return false.
     */
    private PointModel dragPoint;
    /**
     * This is the direction from the first point, recorded the first time the finger gets more
     * than 75 dp away. It stays null until then, and later directions are compared against it.
     */
    private Float mLineAngle;
    private AppSettings appSettings;
    private final IPictureObjectSelector pictureObjectSelector;
    private boolean isNewAngle;
    private IUserTouchEnabled userTouchEnabled;

    // 0: not drawing, 1: placing the second point, 2: placing the third point
    private int DRAWING_ANGLE_STATE = 0;
    /**
     * This is the threshold for differences between two results of Screen.getAngleBetweenPoints.
     * It is used both for switching to the third point and for accepting the final shape.
     */
    private float MAX_INITIAL_LINE_ANGLE = 10;

    public DrawAngleDragHandler(IPictureObjectSelector pictureObjectSelector, IUserTouchEnabled userTouchEnabled, AppSettings appSettings, PictureModel plan, GLMMagnifierView magnifier, boolean isNewAngle) {
        this.plan = plan;
        this.userTouchEnabled = userTouchEnabled;
        this.translatedStart = new CGPoint();
        this.magnifier = magnifier;
        this.insertWallsAngles = this.plan.getInsertWallAngles();
        this.appSettings = appSettings;
        this.translatedPosition = new CGPoint();
        this.isNewAngle = isNewAngle;
        this.pictureObjectSelector = pictureObjectSelector;
    }

    @Override
    public boolean handleDragBegin(CGPoint startPoint, float currentScale, float constScreenScale) {
        // Because && binds tighter than ||, this reads: new-angle mode, and either a non-thermal
        // picture or a thermal picture whose shape rectangle contains the start.
        if (isNewAngle &&
                (pictureObjectSelector.getShapeLimitRect() != null
                        && plan.isThermalPicture()
                        && pictureObjectSelector.getShapeLimitRect().contains(startPoint.x, startPoint.y)
                || (!plan.isThermalPicture()))) {

            this.translationScale = currentScale;
            this.constScreenScale = constScreenScale;
            // For example, constScreenScale 2 and currentScale 4 give 3 * 2 / 4 = 1.5 as the hit radius.
            this.constMaxDistance = 3 * this.constScreenScale;
            float maxDistance = this.constMaxDistance / currentScale;

            this.translatedStart.set(startPoint);
            // If an angle is already selected and the start lands on part of the hit angle, the
            // drag is declined so that the existing angle can be handled instead.
            WallDrawAngleModel hitAngle = plan.hitAngleTest(this.translatedStart, maxDistance, true);
            if (isNewAngle) {
                if (pictureObjectSelector.getSelectedAngleModel() != null
                        && hitAngle != null
                        && hitAngle.hitTest(this.translatedStart,
                        maxDistance,
                        false) != AngleTypeSelection.None) {
                    return false;
                }
            }

            PointModel point = plan.createPointWithPosition(this.translatedStart);
            // The temporary angle is built with undo off, so creating it is not an undo step; it
            // is registered only at the end, inside the undo group.
            plan.getUndoManager().disableUndoRegistration();
            WallDrawAngleModel draw = plan.createAngleWithStartPoint(point, null, null, false, WallLineModel.getDefaultWallColor(), 50.0F);
            DRAWING_ANGLE_STATE = 1;
            // Storing the angle in the insert list is how handleDrag and handleDragEnd find it,
            // since they read the list's first element.
            plan.setInsertWallAngles(draw);
            dragPoint = draw.getPoint3();
            plan.getUndoManager().enableUndoRegistration();
            if (dragPoint != null) {
                magnifier.showAtPosition(startPoint.x, startPoint.y, currentScale);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float pointX, float pointY) {
        if (!isNewAngle || dragPoint == null) {
            return false;
        }
        float currentX = event.getX();
        float currentY = event.getY();
        // Screen coordinates are mapped with the offset added, then divided by the zoom and
        // scaled. For example, x 200, offset 40, zoom 2 and screen scale 1 give (200 + 40) / 2 =
        // 120.
        this.translatedPosition.set(((currentX - -this.plan.getContentOffset().x) / this.translationScale) * this.constScreenScale,
                ((currentY - -this.plan.getContentOffset().y) / this.translationScale) * this.constScreenScale);
        // In metric units the position is rounded to whole units before it is checked and snapped.
        if (AppSettings.isMetricUnit(appSettings.getUnit())) {
            this.translatedPosition.x = Math.round(this.translatedPosition.x);
            this.translatedPosition.y = Math.round(this.translatedPosition.y);
        }
        AppSettings.verifyPosition(this.translatedPosition);
        float maxDistance = this.constMaxDistance / this.translationScale;
        PointModel nearestPoint = null;
        // Snapping uses a nearby existing point first. Without one, a position within the radius
        // of the angle's own first point snaps there; otherwise the raw position is used.
        nearestPoint = plan.findNearestPoint(translatedPosition, maxDistance, null);
        // The shape check here uses the raw touch coordinates, not the translated position.
        // Leaving the rectangle on a thermal picture returns false without moving anything.
        if (pictureObjectSelector.getShapeLimitRect() != null
                && plan.isThermalPicture()
                && pictureObjectSelector.getShapeLimitRect().contains(pointX, pointY)
                || (!plan.isThermalPicture())) {
            WallDrawAngleModel draw = null;

            if (insertWallsAngles.size() > 0) {
                draw = insertWallsAngles.get(0);
            }

            if (draw != null) {
                if (nearestPoint == null) {
                    if (draw.getPoint1().distanceToPosition(translatedPosition) < maxDistance) {
                        if (translatedPosition != null) {
                            translatedPosition.set(draw.getPoint1().getPosition());
                        }
                    }
                } else {
                    if (translatedPosition != null) {
                        translatedPosition.set(nearestPoint.getPosition());
                    }
                }

                plan.getUndoManager().disableUndoRegistration();
                // Only state 1 moves the second point, so after the switch the vertex stays where
                // the direction changed.
                if (DRAWING_ANGLE_STATE == 1) {
                    draw.getPoint2().setPosition(new CGPoint(translatedPosition.x, translatedPosition.y));
                }

                float mDistance = (float) Screen.getDistance(draw.getPoint1().getPosition(), new CGPoint(translatedPosition.x, translatedPosition.y));
                float maxPointToPoint = Screen.dpToPx(75);
                // Within 75 dp of the first point, no direction is tracked. For example, with a
                // stored direction of 30 and a current one of 45, the difference of 15 is over 10.
                // State 1 then becomes state 2 without moving point 3 on that event, and later
                // events in state 2 move point 3 only while the difference stays over 10.
                if (mDistance > maxPointToPoint) {
                    if (mLineAngle == null) {
                        mLineAngle = Screen.getAngleBetweenPoints(draw.getPoint1().getPosition(),
                                                                    new CGPoint(translatedPosition.x, translatedPosition.y),false);

                    } else {
                        float mCurrentLineAngle = Screen.getAngleBetweenPoints(draw.getPoint1().getPosition(),
                                                                    new CGPoint(translatedPosition.x, translatedPosition.y),false);

                        float mAngleDifference = Math.abs(mCurrentLineAngle - mLineAngle);
                        if (mAngleDifference > MAX_INITIAL_LINE_ANGLE) {
                            if (DRAWING_ANGLE_STATE == 1) {
                                DRAWING_ANGLE_STATE = 2;
                            } else if (DRAWING_ANGLE_STATE == 2){
                                draw.getPoint3().setPosition(new CGPoint(translatedPosition.x, translatedPosition.y));
                            }
                        }
                    }
                }

                plan.getUndoManager().enableUndoRegistration();
                // The points are re-posted after undo is back on, so corner-dependent drawing
                // picks up the new positions.
                draw.getPoint1().postInvalidateCornersNotification();
                draw.getPoint2().postInvalidateCornersNotification();
                draw.getPoint3().postInvalidateCornersNotification();
            }
            // The magnifier follows the raw touch, and the third point is highlighted only while
            // the touch is snapped to an existing point.
            if (dragPoint != null) {
                magnifier.showAtPosition(currentX, currentY, this.translationScale);
                if (nearestPoint != null) {
                    dragPoint.setHighlighted(true);
                } else {
                    dragPoint.setHighlighted(false);
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean handleDragEnd() {
        // This returns false only when both conditions hold, so in new-angle mode the end runs in
        // any state as long as dragPoint is set.
        if (!isNewAngle && DRAWING_ANGLE_STATE != 2) {
            return false;
        }
        if (dragPoint == null) {
            return false;
        }

        WallDrawAngleModel draw = null;
        if (insertWallsAngles.size() > 0) {
            draw = insertWallsAngles.get(0);
        }

        if (draw != null) {
            // This compares the directions from point 2 to points 1 and 3. For example, 20 and 50
            // give a difference of 30, which passes the threshold.
            double mStartAngle = Screen.getAngleBetweenPoints(draw.getPoint1().getPosition(), draw.getPoint2().getPosition(),false);
            double mEndAngle = Screen.getAngleBetweenPoints(draw.getPoint3().getPosition(), draw.getPoint2().getPosition(),false);
            double mAngleBetweenLines = Math.abs(mEndAngle - mStartAngle);

            // The final positions are re-applied and the vertex side is selected only when the
            // arms differ by more than the threshold and point 3 is more than 50 dp from point 2.
            if (mAngleBetweenLines > MAX_INITIAL_LINE_ANGLE &&
                    Screen.getDistance(draw.getPoint3().getPosition(), draw.getPoint2().getPosition()) >
                            Screen.dpToPx(50.0F)) {
                plan.getUndoManager().disableUndoRegistration();
                draw.getPoint1().setPosition(draw.getPoint1().getX(), draw.getPoint1().getY());
                draw.getPoint2().setPosition(draw.getPoint2().getX(), draw.getPoint2().getY());
                draw.getPoint3().setPosition(draw.getPoint3().getX(), draw.getPoint3().getY());
                draw.setSideSelection(AngleTypeSelection.Point2);
                draw.getPoint1().postInvalidateCornersNotification();
                draw.getPoint2().postInvalidateCornersNotification();
                draw.getPoint3().postInvalidateCornersNotification();
            }
        }

        // Undo registration is switched on here in every path, including when the shape check
        // above was skipped.
        plan.getUndoManager().enableUndoRegistration();
        plan.getUndoManager().beginUndoGrouping();
        // Each pending angle is passed to the selector, but only those reporting isValidAngle are
        // added to the plan. Corner recalculation happens inside the same undo group.
        for (WallDrawAngleModel item : insertWallsAngles) {
            pictureObjectSelector.selectedAngleModel(item);
            if (item.isValidAngle()) {
                plan.addWallAngles(item);
            }
        }
        plan.calculateAllAngleCorners();
        plan.getUndoManager().endUndoGrouping();
        pictureObjectSelector.sendCommandToGLM(4);
        // The state, the magnifier, dragPoint and the insert list are all reset, so the next drag
        // starts a fresh angle from state 0.
        DRAWING_ANGLE_STATE = 0;

        userTouchEnabled.delegateOnTouchStarted(false);
        magnifier.setVisibility(View.GONE);
        dragPoint = null;
        plan.invalidateAllWallCorners();
        insertWallsAngles.clear();

        return true;
    }
}
