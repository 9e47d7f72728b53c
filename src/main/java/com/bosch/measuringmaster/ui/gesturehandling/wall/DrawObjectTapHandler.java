/*
 * Adds a wall object of the selector's chosen type where the user taps inside the wall, when
 * object drawing is enabled. A tap is not consumed if it lands on an existing object or outside
 * the wall, or if ObjectType.None is chosen. The new object is added only if the wall's measured
 * height is greater than the default height of its type. In that case the handler switches to
 * Select mode and selects the object. If the wall is too low, a warning is shown instead, but the
 * tap still counts as handled.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.WallActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;

public class DrawObjectTapHandler implements ITapHandler
{
    private IObjectSelector objectSelector;
    private IWallHandler wall;
    private final boolean isObjectDrawEnabled;

    public DrawObjectTapHandler(IObjectSelector objectSelector, IWallHandler wall,boolean isObjectDrawEnabled) {
        this.wall = wall;
        this.objectSelector = objectSelector;
        this.isObjectDrawEnabled=isObjectDrawEnabled;
    }

    @Override
    public boolean handleTap(CGPoint point, float scale, float constScreenScale)
    {
        if(!isObjectDrawEnabled)
            return false;

        // Add a new object when user tapped on the wall
        ObjectModel hitObject = wall.objectFromPosition(point);
        if (hitObject == null && objectSelector.getObjectType() != ObjectType.None)
        {
            if (wall.isPositionInside(point))
            {
                ObjectModel object = wall.createObjectAtPosition(point,objectSelector.getObjectType());
                // A null from createObjectAtPosition falls through to return false, so the tap is
                // not consumed.
                if (object != null)
                {
                    // Example: a measured height of 250 with a default type height of 200 adds the
                    // object; a measured height of 180 shows the warning. A height exactly equal
                    // to the default also shows the warning.
                    if (wall.getMeasureHeight() > object.defaultSizeForType(objectSelector.getObjectType()).getHeight())
                    {
                        wall.getWall().addObject(object);

                        objectSelector.delegateSetWallActionMode(WallActionMode.Select);

                        objectSelector.setSelectedObject(object);
                    }
                    else
                    {
                        objectSelector.delegateShowWallHeightWarning();
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
