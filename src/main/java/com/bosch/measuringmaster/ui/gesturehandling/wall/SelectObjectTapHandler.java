package com.bosch.measuringmaster.ui.gesturehandling.wall;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;

public class SelectObjectTapHandler implements ITapHandler
{
    private IObjectSelector objectSelector;
    private IWallHandler wall;
    private final boolean isObjectSelectEnabled;

    public SelectObjectTapHandler(IObjectSelector objectSelector, IWallHandler wall,boolean isObjectSelectEnabled) {
        this.wall = wall;
        this.objectSelector = objectSelector;
        this.isObjectSelectEnabled=isObjectSelectEnabled;
    }

    @Override
    public boolean handleTap(CGPoint point, float scale, float constScreenScale)
    {
        if(!isObjectSelectEnabled)
            return false;

        ObjectModel selectedObject = objectSelector.getSelectedObject();
        // Check for tap on already selected object and delselect it
        if (selectedObject != null)
        {
            // Check if the the deselection was inside the wall
            if (wall.isPosition(point, selectedObject) && wall.isPositionInside(point))
            {
                objectSelector.setSelectedObject(null);
                return true;
            }
        }
        ObjectModel hitObject = wall.objectFromPosition(point);
        // Check for tap on normal user object
        if (hitObject != null)
        {
            // A hit outside the wall interior falls through to deselection.
            if (wall.isPositionInside(point))
            {
                objectSelector.setSelectedObject(hitObject);
                return true;
            }
        }

        // Regard another tap on empty space as deselection of note
        objectSelector.setSelectedNote(null);
        objectSelector.setSelectedObject(null);
        return false;
    }
}
