/*
 * Arms a wall-height drag when a tap lands near the wall's top edge: strictly inside the wall's
 * length horizontally and within 250 of y 0, with no note selected. It sets the selector's
 * height-drag flag, stores the real measured height and clears the selection. Returns false with
 * no change when object selection is disabled or the tap falls elsewhere.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;

public class SelectWallHeightDragStartTapHandler implements ITapHandler {

    private IWallHandler wall;
    private IObjectSelector objectSelector;
    private final boolean isObjectSelectEnabled;


    public SelectWallHeightDragStartTapHandler(IObjectSelector objectSelector, IWallHandler wall, boolean isObjectSelectEnabled) {
        this.wall = wall;
        this.objectSelector = objectSelector;
        this.isObjectSelectEnabled = isObjectSelectEnabled;
    }

    public boolean handleTap(CGPoint touchPoint, float scale, float constScreenScale) {
        if (!isObjectSelectEnabled)
            return false;

        if (touchPoint.x > 0 && touchPoint.x < wall.getWallSideLength() && touchPoint.y < 250 && touchPoint.y > -250) {

            if (objectSelector.getSelectedNote() == null) {
                objectSelector.setCanDragForHeightAdjustment(true);
                // SelectWallHeightDragHandler sets the height back to this value at drag end.
                objectSelector.setInitialHeightOnDragging(wall.getMeasureHeightReal());
                objectSelector.setSelectedNote(null);
                objectSelector.setSelectedObject(null);

            } else {
                return false;

            }
        } else {
            return false;

        }
        return true;
    }

}
