/*
 * Lets the user drag the six slope points (top, center and bottom on each side) of a wall's slope
 * model, storing each point as an offset from its own wall edge. handleDragBegin hit-tests the
 * touch against square areas around the points, picks a point and snapshots the slope model.
 * handleDrag converts each move to model coordinates, clamps it, turns it into an edge offset and
 * writes it without registering undo. handleDragEnd replays the whole change as one undo group.
 * The calls must come in that order, because the current point, snapshot, scale factor and start
 * point live in fields shared between them.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.WallSlopeModel;
import com.bosch.measuringmaster.model.WallViewPointModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;
import com.bosch.measuringmaster.utils.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectSlopePointsDragHandler implements IDragHandler {

    /**
     * Threshold in model units: a center drag switches to diagonal movement, and moves its side's
     * top and bottom points with it, only while both offset components stay under this value.
     */
    private float MMWallSlopVerticalMovementMinimumPoint = 40.0f;

    /**
     * Set at drag begin, or once a center drag comes under the threshold; while true, center
     * points move along a diagonal with equal x and y offsets. Reset at drag end.
     */
    private boolean isVerticalMovementPossible;
    private IObjectSelector objectSelector;
    private final IWallHandler wallHandler;

    /**
     * The point being dragged; null outside a drag, and replaced during a drag when
     * findMatchingPointForPosition picks another point under the start touch.
     */
    private WallViewPointModel currentDraggingPoint;

    /**
     * Fixed at construction; when false, every drag call returns false and nothing changes.
     */
    private boolean isSlopeDrag;

    /**
     * Copy of the slope model taken at drag begin, used at drag end to rebuild the change as a
     * single undo step.
     */
    private WallSlopeModel undoTrackingSlopeModel;
    /**
     * Touch position at drag begin, shifted by the top suspended space; reused for hit-testing
     * when the drag switches to another point.
     */
    private CGPoint dragStartPoint;
    /**
     * Divisor from screen to model coordinates, set by handleDragBegin and read by convertToPoint.
     */
    private float scaleFactor;

    public SelectSlopePointsDragHandler(IObjectSelector objectSelector, IWallHandler wallHandler, boolean isSlopeSelectable) {
        this.objectSelector = objectSelector;
        this.wallHandler = wallHandler;
        dragStartPoint = new CGPoint();
        isSlopeDrag = isSlopeSelectable;
    }

    /**
     * The touch y is lowered by the top suspended space so it is compared in the slope model's
     * frame. Returns false, leaving all state untouched, when slope dragging is off or no touch
     * area holds the touch. The snapshot is filled with undo registration off, so copying values
     * into it records nothing.
     */
    public boolean handleDragBegin(CGPoint touchPoint, float scale, float scaleFactor)  {
        this.scaleFactor = scaleFactor;
        WallViewPointModel dragPointHit = null;
        dragStartPoint = CGPoint.Make(touchPoint.x, touchPoint.y - wallHandler.getTopSuspendedSpace());
        dragPointHit = wallViewPointMatchingPoint(dragStartPoint, new ArrayList<WallViewPointModel>());
        if (isSlopeDrag && dragPointHit != null) {
            currentDraggingPoint = dragPointHit;
            objectSelector.setSelectedNote(null);
            objectSelector.setSelectedObject(null);
            WallSlopeModel initialSlopeModel = new WallSlopeModel(wallHandler.getUndoManager());
            wallHandler.getUndoManager().disableUndoRegistration();
            initialSlopeModel.updateFromSlopeModel(wallHandler.getSlopeModel());
            wallHandler.getUndoManager().enableUndoRegistration();
            undoTrackingSlopeModel = initialSlopeModel;
        } else {
            return false;
        }
        if (currentDraggingPoint != null) {
            currentDraggingPoint.setSelected(true);
            // Diagonal movement starts enabled only for a center point whose x() and y() values
            // are both under 40.
            isVerticalMovementPossible = (currentDraggingPoint == wallHandler.getSlopeModel().getRightCenterPoint() || currentDraggingPoint == wallHandler.getSlopeModel().getLeftCenterPoint()) &&
                    currentDraggingPoint.x() < MMWallSlopVerticalMovementMinimumPoint && currentDraggingPoint.y() < MMWallSlopVerticalMovementMinimumPoint;
        }
        return true;
    }

    /**
     * pointX and pointY are not read; the event's own coordinates are used. Returns false when no
     * drag is in progress, for example after a failed begin. All model writes here happen with
     * undo registration off; handleDragEnd records them.
     */
    public boolean handleDrag(MotionEvent e, float pointX, float pointY) {
        if (!isSlopeDrag) {
            return false;
        }
        if (currentDraggingPoint != null) {
            CGPoint dragLocation = CGPoint.Make(e.getX(), e.getY());
            CGPoint actualPoint = convertToPoint(dragLocation);
            wallHandler.getUndoManager().disableUndoRegistration();
            CGPoint referencePositionToEdge = findReferenceToEdgePointFor(currentDraggingPoint, actualPoint);

            // A zero offset means the finger sits on the point's own edge or corner. Unless
            // diagonal movement is on, the drag is handed to another point under the start touch
            // that gets a non-zero offset, so points stacked at the same spot can be pulled apart.
            // Example: dragging the left top point onto the left wall edge gives (0, 0).
            if (!isVerticalMovementPossible && MathUtils.CGPointEqualToPoint(CGPoint.Make(0, 0), referencePositionToEdge)) {
                final WallViewPointModel finalCurrentDraggingPoint = currentDraggingPoint;
                findMatchingPointForPosition(actualPoint, new ArrayList<WallViewPointModel>() {
                    private static final long serialVersionUID = 1L;
                    {
                        add(finalCurrentDraggingPoint);
                    }
                });
            } else {
                // When a center point moves diagonally, or its offset is under 40 on both axes,
                // its side's top point gets x twice the center's horizontal offset and its bottom
                // point y twice the vertical offset (division by 0.5). Example: center offset (30,
                // 20) puts top at (60, 0) and bottom at (0, 40). Diagonal movement then stays on
                // until drag end.
                if (isVerticalMovementPossible ||
                        (referencePositionToEdge.x < MMWallSlopVerticalMovementMinimumPoint && referencePositionToEdge.y < MMWallSlopVerticalMovementMinimumPoint)) {
                    if (currentDraggingPoint == wallHandler.getSlopeModel().getLeftCenterPoint()) {
                        wallHandler.getSlopeModel().getLeftTopPoint().setReferencePositionToEdge(CGPoint.Make(referencePositionToEdge.x / 0.5f, 0.0f));
                        wallHandler.getSlopeModel().getLeftBottomPoint().setReferencePositionToEdge(CGPoint.Make(0.0f, referencePositionToEdge.y / 0.5f));
                        isVerticalMovementPossible = true;
                    }

                    else if (currentDraggingPoint == wallHandler.getSlopeModel().getRightCenterPoint()) {
                        wallHandler.getSlopeModel().getRightTopPoint().setReferencePositionToEdge(CGPoint.Make(referencePositionToEdge.x / 0.5f, 0.0f));
                        wallHandler.getSlopeModel().getRightBottomPoint().setReferencePositionToEdge(CGPoint.Make(0.0f, referencePositionToEdge.y / 0.5f));
                        isVerticalMovementPossible = true;
                    }
                }
                currentDraggingPoint.setReferencePositionToEdge(referencePositionToEdge);
            }
            wallHandler.getUndoManager().enableUndoRegistration();
        } else {
            return false;
        }
        return true;
    }

    public boolean handleDragEnd()  {
        if (!isSlopeDrag) {
            return false;
        }
        if (currentDraggingPoint != null) {
            // The model is copied to a final snapshot, rolled back to the begin snapshot with
            // registration off, then set to the final snapshot inside an undo group, so one undo
            // reverts the whole drag rather than each move.
            if (undoTrackingSlopeModel != null) {
                WallSlopeModel finalSlopeModel = new WallSlopeModel(wallHandler.getUndoManager());
                wallHandler.getUndoManager().disableUndoRegistration();
                finalSlopeModel.updateFromSlopeModel(wallHandler.getSlopeModel());
                wallHandler.getUndoManager().enableUndoRegistration();
                wallHandler.getUndoManager().disableUndoRegistration();
                wallHandler.getSlopeModel().updateFromSlopeModel(undoTrackingSlopeModel);
                wallHandler.getUndoManager().enableUndoRegistration();
                wallHandler.getUndoManager().beginUndoGrouping();
                wallHandler.getSlopeModel().updateFromSlopeModel(finalSlopeModel);
                wallHandler.getUndoManager().endUndoGrouping();
            }

            if (isVerticalMovementPossible) {
                isVerticalMovementPossible = false;
            }
            currentDraggingPoint.setSelected(false);
            currentDraggingPoint = null;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checks the six points in a fixed order, center points first, so where touch areas overlap
     * the earlier point wins; points in except are skipped. Returns null when no area holds the
     * point.
     */
    private WallViewPointModel wallViewPointMatchingPoint(CGPoint point, ArrayList<WallViewPointModel> except) {
        if (rightCenterTouchArea().contains(point.x, point.y) && !except.contains(wallHandler.getSlopeModel().getRightCenterPoint()))
            return wallHandler.getSlopeModel().getRightCenterPoint();
        if (leftCenterTouchArea().contains(point.x, point.y) && ! except.contains(wallHandler.getSlopeModel().getLeftCenterPoint()))
            return wallHandler.getSlopeModel().getLeftCenterPoint();
        if (!except.contains(wallHandler.getSlopeModel().getRightTopPoint()) && rightTopTouchArea().contains(point.x, point.y))
            return wallHandler.getSlopeModel().getRightTopPoint();
        if (!except.contains(wallHandler.getSlopeModel().getRightBottomPoint()) && rightBottomTouchArea().contains(point.x, point.y))
            return wallHandler.getSlopeModel().getRightBottomPoint();
        if (leftTopTouchArea().contains(point.x, point.y) && !except.contains(wallHandler.getSlopeModel().getLeftTopPoint()))
            return wallHandler.getSlopeModel().getLeftTopPoint();
        if (leftBottomTouchArea().contains(point.x, point.y) && !except.contains(wallHandler.getSlopeModel().getLeftBottomPoint()))
            return wallHandler.getSlopeModel().getLeftBottomPoint();

        return null;
    }

    private RectF rightTopTouchArea() {
        return touchAreaForPoint(wallHandler.getSlopeModel().getRightTopPoint());
    }

    private RectF rightBottomTouchArea() {
        return touchAreaForPoint(wallHandler.getSlopeModel().getRightBottomPoint());
    }

    private RectF rightCenterTouchArea() {
        return touchAreaForPoint(wallHandler.getSlopeModel().getRightCenterPoint());
    }

    private RectF leftTopTouchArea() {
        return touchAreaForPoint(wallHandler.getSlopeModel().getLeftTopPoint());
    }

    private RectF leftBottomTouchArea() {
        return touchAreaForPoint(wallHandler.getSlopeModel().getLeftBottomPoint());
    }

    private RectF leftCenterTouchArea() {
        return touchAreaForPoint(wallHandler.getSlopeModel().getLeftCenterPoint());
    }

    /**
     * Builds a 200 by 200 square centred on the position from actualPositionForPoint at scale 1.
     * Example: a point at (300, 50) gives left 200, top -50, right 400, bottom 150.
     */
    private RectF touchAreaForPoint(WallViewPointModel point) {
        CGPoint pt = wallHandler.getSlopeModel().actualPositionForPoint(point, 1.0f);
        float x = pt.x;
        float y = pt.y;
        float touchMargin = 100.0f;
        RectF pointTouchArea = new RectF(x - touchMargin, y - touchMargin, x + touchMargin, y + touchMargin);
        return pointTouchArea;
    }

    /**
     * Subtracts the view translation and divides by the scale factor, also overwriting the fields
     * of the passed point. Example: x 500, translation width 100, scale factor 2 gives 200.
     */
    private CGPoint convertToPoint(CGPoint point) {
        point.x = (point.x - objectSelector.getTranslation().getWidth()) / scaleFactor;
        point.y = (point.y - objectSelector.getTranslation().getHeight()) / scaleFactor;
        return CGPoint.Make(point.x, point.y);
    }

    /**
     * Clamps writePoint in place to x in [0, wall side length] and y in [0, measure height minus
     * top and bottom suspended space], then turns it into the point's offset from its edge: left
     * points measure x from the left edge, right points from the right edge (length minus x), top
     * points keep only x and bottom points only y. Example: length 1000, x 700, right top gives
     * (300, 0). Diagonal center points use the larger component on both axes.
     */
    private CGPoint findReferenceToEdgePointFor(WallViewPointModel point, CGPoint writePoint) {
        CGPoint localPoint = CGPoint.Make(0.0f, 0.0f);
        float maxXChange = (float) wallHandler.getWallSideLength();
        if (writePoint.x > maxXChange) {
            writePoint.x = maxXChange;
        } else if (writePoint.x < 0.0f) {
            writePoint.x = 0.0f;
        }

        float maxYChange = (float) (wallHandler.getMeasureHeight() - wallHandler.getTopSuspendedSpace() - wallHandler.getBottomSuspendedSpace());
        if (writePoint.y > maxYChange) {
            writePoint.y = maxYChange;
        } else if (writePoint.y < 0.0f) {
            writePoint.y = 0.0f;
        }

        if (point == wallHandler.getSlopeModel().getLeftCenterPoint()) {
            if (isVerticalMovementPossible) {
                float newpoint = Math.max(writePoint.x, writePoint.y);
                localPoint = CGPoint.Make(newpoint, newpoint);
            } else {
                localPoint = writePoint;
            }
        } else if (point == wallHandler.getSlopeModel().getLeftTopPoint()) {
            localPoint = CGPoint.Make(writePoint.x, 0.0f);
        } else if (point == wallHandler.getSlopeModel().getLeftBottomPoint()) {
            localPoint = CGPoint.Make(0.0f, writePoint.y);
        } else if (point == wallHandler.getSlopeModel().getRightCenterPoint()) {
            if (isVerticalMovementPossible) {
                float newpoint = Math.max(maxXChange - writePoint.x, writePoint.y);
                localPoint = CGPoint.Make(newpoint, newpoint);
            } else {
                localPoint = CGPoint.Make(maxXChange - writePoint.x, writePoint.y);
            }
        } else if (point == wallHandler.getSlopeModel().getRightTopPoint()) {
            localPoint = CGPoint.Make(maxXChange - writePoint.x, 0.0f);
        } else if (point == wallHandler.getSlopeModel().getRightBottomPoint()) {
            localPoint = CGPoint.Make(0.0f, writePoint.y);
        }

        // Keep left and right slope points from crossing each other
        if (currentDraggingPoint != null) {
            // For a left point the limit comes from the right side's points. In diagonal mode, an
            // offset whose doubled x plus 100 passes the limit, or whose doubled y passes the
            // usable height, is refused by keeping the point's previous offset; otherwise x is
            // capped 100 below the limit.
            if (Arrays.asList(leftSidePoints()).contains(currentDraggingPoint)) {
                float rightLeftPointPos = rightMostLeftPointXValue();
                if (isVerticalMovementPossible && (localPoint.x / 0.5f + 100.0f > rightLeftPointPos ||
                        localPoint.y / 0.5f > wallHandler.getMeasureHeight() - wallHandler.getTopSuspendedSpace() - wallHandler.getBottomSuspendedSpace())) {
                    localPoint = currentDraggingPoint.getReferencePositionToEdge();
                } else if (localPoint.x > rightLeftPointPos) {
                    localPoint.x = rightLeftPointPos - 100.0f;
                }
            } else {
                // Right offsets count from the right edge, so the left side's limit is mirrored by
                // subtracting it from the wall length. Example: length 1000 and limit 300 give
                // 700.
                float leftRightPointPos = maxXChange - leftMostLeftPointXValue();
                if (isVerticalMovementPossible && (localPoint.x / 0.5f + 100.0f > leftRightPointPos ||
                        localPoint.y / 0.5f > wallHandler.getMeasureHeight() - wallHandler.getTopSuspendedSpace() - wallHandler.getBottomSuspendedSpace())) {
                    localPoint = currentDraggingPoint.getReferencePositionToEdge();
                } else if (localPoint.x > leftRightPointPos) {
                    localPoint.x = leftRightPointPos - 100.0f;
                }
            }
        }
        return localPoint;
    }

    private WallViewPointModel[] rightSidePoints() {
        return new WallViewPointModel[]{wallHandler.getSlopeModel().getRightBottomPoint(), wallHandler.getSlopeModel().getRightCenterPoint(), wallHandler.getSlopeModel().getRightTopPoint()};
    }

    private WallViewPointModel[] leftSidePoints() {
        return new WallViewPointModel[]{wallHandler.getSlopeModel().getLeftBottomPoint(), wallHandler.getSlopeModel().getLeftCenterPoint(), wallHandler.getSlopeModel().getLeftTopPoint()};
    }

    /**
     * Walks the left points in bottom, center, top order; each whose x is at least the running
     * value moves it to that x plus 100, capped at the wall length. Example: x values 100, 250, 50
     * give 200, then 350, and 50 is skipped, so 350.
     */
    private float leftMostLeftPointXValue() {
        float posValue = 0.0f;
        float maxXChange = (float) (wallHandler.getWallSideLength());

        for (WallViewPointModel point : leftSidePoints()) {
            CGPoint pt = wallHandler.getSlopeModel().actualPositionForPoint(point, 1.0f);
            float xValue = pt.x;
            if (xValue >= posValue) {
                posValue = xValue + 100.0f;
                if (posValue > maxXChange) {
                    posValue = maxXChange;
                }
            }
        }
        return posValue;
    }

    /**
     * Mirrors leftMostLeftPointXValue from the right: starts at the wall length and, for each
     * right point at or left of the running value, moves it to x minus 100, not below 0. Example:
     * length 1000 and x values 800, 750 give 700 after the first, and 750 is skipped, so 700.
     */
    private float rightMostLeftPointXValue() {
        float posValue = (float) (wallHandler.getWallSideLength());
        for (WallViewPointModel point : rightSidePoints()) {
            CGPoint pt = wallHandler.getSlopeModel().actualPositionForPoint(point, 1.0f);
            float xValue = pt.x;
            if (xValue <= posValue) {
                posValue = xValue - 100.0f;
                if (posValue < 0.0f) {
                    posValue = 0.0f;
                }
            }
        }
        return posValue;
    }

    /**
     * Takes the next point under the start touch not yet in except; if its offset for writePoint
     * is non-zero, it becomes the selected dragging point with that offset, otherwise it is added
     * to except and the search recurses. Since except grows each step and there are six points,
     * the recursion ends, returning null when none fits.
     */
    private WallViewPointModel findMatchingPointForPosition(CGPoint writePoint, ArrayList<WallViewPointModel> except) {
        if (except == null) {
            except = new ArrayList<WallViewPointModel>();
        }

        WallViewPointModel retPoint = wallViewPointMatchingPoint(dragStartPoint, except);
        if (retPoint != null) {
            except.add(retPoint);
            CGPoint relativeTo;
            relativeTo = findReferenceToEdgePointFor(retPoint, writePoint);
            if (!MathUtils.CGPointEqualToPoint(CGPoint.Make(0, 0), relativeTo)) {
                currentDraggingPoint.setSelected(false);
                currentDraggingPoint = retPoint;
                retPoint.setSelected(true);
                retPoint.setReferencePositionToEdge(relativeTo);
            } else {
                retPoint = findMatchingPointForPosition(writePoint, except);
            }
        }
        return retPoint;
    }
}
