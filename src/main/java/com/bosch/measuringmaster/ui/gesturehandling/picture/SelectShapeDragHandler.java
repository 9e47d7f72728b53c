/*
 * On begin, the handler takes the selected shape and accepts the drag only when the touch hits one
 * of the shape's points or the shape itself within a zoom-scaled tolerance. It also records every
 * point's start position. Each drag step moves that point or offsets the whole shape, with undo
 * registration off. On end, the points are put back silently and then set to their final positions
 * inside one undo group, so a single undo returns the shape to its start. The drag state lives in
 * fields between calls.
 */
package com.bosch.measuringmaster.ui.gesturehandling.picture;

import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PictureShapeModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IPictureObjectSelector;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a corner point of the selected line, rectangle, circle marker or angle, or the whole
 * shape when the drag begins on it away from its points. The move is one undo step.
 */
public class SelectShapeDragHandler implements IDragHandler {

    private final IPictureObjectSelector selector;
    private final PictureModel plan;
    private final GLMMagnifierView magnifier;
    private final boolean enabled;
    private PictureShapeModel shape;
    private PointModel dragPoint;
    /**
     * The clamped target of the previous step. Whole-shape moves offset by the difference from it,
     * so each step adds only the new movement.
     */
    private CGPoint lastPosition;
    /**
     * Copies of the point positions at begin, in getPoints order. handleDragEnd restores them by
     * index, so the shape's point list must keep its size and order during the drag.
     */
    private final List<CGPoint> startPositions = new ArrayList<>();
    private float translationScale;

    public SelectShapeDragHandler(IPictureObjectSelector selector, PictureModel plan, GLMMagnifierView magnifier, boolean enabled) {
        this.selector = selector;
        this.plan = plan;
        this.magnifier = magnifier;
        this.enabled = enabled;
    }

    /**
     * The first non-null of line, rectangle, circle marker and angle wins when more than one is
     * selected.
     */
    private PictureShapeModel getSelectedShape() {
        if (selector.getSelectedWallLine() != null) {
            return selector.getSelectedWallLine();
        }
        if (selector.getSelectedWallRect() != null) {
            return selector.getSelectedWallRect();
        }
        if (selector.getSelectedCircleRectModel() != null) {
            return selector.getSelectedCircleRectModel();
        }
        return selector.getSelectedAngleModel();
    }

    @Override
    public boolean handleDragBegin(CGPoint touchStart, float translationScale, float constScreenScale) {
        PictureShapeModel selected = enabled && plan != null ? getSelectedShape() : null;
        if (selected == null) {
            return false;
        }
        // For example, with constScreenScale 3 and zoom 2, the tolerance is 20 * 3 / 2 = 30 plan
        // units.
        float tolerance = 20 * constScreenScale / translationScale;
        // A hit point means only that point moves. Null, together with a hit on the shape, means
        // the whole shape moves.
        dragPoint = selected.hitPointTest(touchStart, tolerance);
        // Each hit test is compared by identity with the selected shape, so touching a different
        // shape does not start the drag.
        boolean onShape = dragPoint != null
                || (selected == plan.hitLineTest(touchStart, tolerance, true))
                || (selected == plan.hitRectTest(touchStart, tolerance, true))
                || (selected == plan.hitCircleRectTest(touchStart, tolerance, true))
                || (selected == plan.hitAngleTest(touchStart, tolerance, true));
        if (!onShape) {
            return false;
        }
        this.translationScale = translationScale;
        shape = selected;
        startPositions.clear();
        for (PointModel point : selected.getPoints()) {
            startPositions.add(point.getPosition().copy());
        }
        lastPosition = touchStart.copy();
        selector.setTranslatedDragStart(touchStart.copy());
        selector.delegateOnDragStarted();
        return true;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float pointX, float pointY) {
        if (shape == null) {
            return false;
        }
        CGPoint position = selector.getTranslatedPosition();
        CGPoint target = new CGPoint(selector.verifyPositionX(position.x), selector.verifyPositionY(position.y));
        plan.getUndoManager().disableUndoRegistration();
        moveTo(target);
        plan.getUndoManager().enableUndoRegistration();
        lastPosition = target;
        magnifier.showAtPosition(event.getX(), event.getY(), translationScale);
        return true;
    }

    private void moveTo(CGPoint target) {
        if (dragPoint == null) {
            // For example, from lastPosition (100, 50) to target (110, 45), every point shifts by
            // (10, -5).
            shape.offsetBy(target.x - lastPosition.x, target.y - lastPosition.y);
        } else if (shape instanceof WallRectModel) {
            ((WallRectModel) shape).moveCorner(dragPoint, target);
        } else {
            dragPoint.setPosition(target);
        }
        for (PointModel point : shape.getPoints()) {
            point.postInvalidateCornersNotification();
        }
    }

    @Override
    public boolean handleDragEnd() {
        if (shape == null) {
            return false;
        }
        // back to the start silently, then the whole move as one undo step
        List<PointModel> points = shape.getPoints();
        List<CGPoint> endPositions = new ArrayList<>();
        // Restoring the start positions with registration off leaves no undo record. The grouped
        // loop below then records only the start-to-end change of each point.
        plan.getUndoManager().disableUndoRegistration();
        for (int i = 0; i < points.size(); i++) {
            endPositions.add(points.get(i).getPosition().copy());
            points.get(i).setPosition(startPositions.get(i));
        }
        plan.getUndoManager().enableUndoRegistration();
        plan.getUndoManager().beginUndoGrouping();
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setPosition(endPositions.get(i));
            points.get(i).postInvalidateCornersNotification();
        }
        plan.getUndoManager().endUndoGrouping();
        // The plan is marked modified even when the finger ended where it began.
        plan.setModified(true);
        magnifier.setVisibility(View.GONE);
        // Clearing the fields makes later drag or end calls return false until a new begin
        // succeeds.
        shape = null;
        dragPoint = null;
        return true;
    }
}
