/*
 * Changes the wall's measured height by dragging its top edge, once
 * SelectWallHeightDragStartTapHandler has armed the drag through the selector's height-adjustment
 * flag. handleDragBegin keeps the flag only for touches near the top edge, handleDrag sets the
 * height live without undo, and handleDragEnd either records the change as one undo step or
 * restores the height captured at tap time.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;

public class SelectWallHeightDragHandler implements IDragHandler {

    /**
     * Half-width of the band around the top edge, at y equal to minus the top suspended space, in
     * which a touch may start a height drag.
     */
    private float MMWallConstWallTouchDistance = 250.0f;

    private IObjectSelector objectSelector;
    private final IWallHandler wallHandler;

    public SelectWallHeightDragHandler(IObjectSelector objectSelector, IWallHandler wallHandler) {
        this.objectSelector = objectSelector;
        this.wallHandler =wallHandler;
    }

    /**
     * Returns the flag after this check, so a drag begins only if the flag was already set and the
     * touch y lies strictly within 250 of the top edge; in every other case the flag is cleared.
     */
    public boolean handleDragBegin(CGPoint touchPoint, float scale, float scaleFactor)  {
        if (objectSelector.canDragForHeightAdjustment()) {
            if (touchPoint.y < -wallHandler.getTopSuspendedSpace() + MMWallConstWallTouchDistance && touchPoint.y > -wallHandler.getTopSuspendedSpace() - MMWallConstWallTouchDistance) {
            } else {
                objectSelector.setCanDragForHeightAdjustment(false);
            }
        } else {
            objectSelector.setCanDragForHeightAdjustment(false);
        }
        return objectSelector.canDragForHeightAdjustment();
    }

    public boolean handleDrag(MotionEvent e, float locationX, float locationY) {
        if (objectSelector.canDragForHeightAdjustment()) {
            CGPoint dragLocation = CGPoint.Make(0, locationY);

            if (dragLocation.y < -wallHandler.getTopSuspendedSpace() + MMWallConstWallTouchDistance || dragLocation.y > -wallHandler.getTopSuspendedSpace() - MMWallConstWallTouchDistance) {
                //touch for our wall
            } else {
                objectSelector.setCanDragForHeightAdjustment(false);
                return false;
            }

            // Dragging up lowers y and so raises the height. Example: height 2500, top space 0,
            // drag to y -100 gives 2600. Heights not above the suspended spaces plus 5 are
            // ignored.
            float newHeight = (float) (wallHandler.getMeasureHeight() - wallHandler.getTopSuspendedSpace() - dragLocation.y);   //new height in view coordinate system;
            if (newHeight > (Math.abs(wallHandler.getTopSuspendedSpace()) + wallHandler.getBottomSuspendedSpace() + 5.0)) {
                wallHandler.getUndoManager().disableUndoRegistration();
                wallHandler.setMeasureHeight(newHeight, null);
                wallHandler.getSlopeModel().checkAndAdjustSlopePointsForHeightChange(newHeight);
                wallHandler.getUndoManager().enableUndoRegistration();
                objectSelector.updateScreenScale(true);
            }
        } else {
            objectSelector.setCanDragForHeightAdjustment(false);
            return false;
        }
        return true;
    }

    public boolean handleDragEnd()  {
        if (objectSelector.canDragForHeightAdjustment()) {
            // Cleared first, so a later drag needs a new tap.
            objectSelector.setCanDragForHeightAdjustment(false);

            double currentHeight = wallHandler.getMeasureHeight();
            // The cast requires the handler to be a WallSideModel. When the check returns false,
            // the height is set back silently, then the new one is reapplied with previous
            // positions recalculated in one undo group, so a single undo restores it; when it
            // returns true, the tap-time height is restored.
            if (!objectSelector.delegateCheckForObjectDimensionWithInWall((WallSideModel) wallHandler, currentHeight)) {
                wallHandler.getUndoManager().disableUndoRegistration();
                wallHandler.setMeasureHeight(objectSelector.getInitialHeightOnDragging(), null);
                wallHandler.getUndoManager().enableUndoRegistration();

                wallHandler.getUndoManager().beginUndoGrouping();
                wallHandler.setMeasureHeight(currentHeight, null);
                wallHandler.getWall().calculatePreviousPositions(wallHandler.getMeasureHeight(), true);
                wallHandler.getUndoManager().endUndoGrouping();
            } else {
                wallHandler.getUndoManager().disableUndoRegistration();
                wallHandler.setMeasureHeight(objectSelector.getInitialHeightOnDragging(), null);
                wallHandler.getUndoManager().enableUndoRegistration();

                objectSelector.updateScreenScale(false);
            }

         } else {
            return false;
        }
        return true;
    }
}
