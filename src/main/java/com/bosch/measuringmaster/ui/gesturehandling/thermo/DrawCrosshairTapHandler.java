/*
 * Places a new crosshair where the user taps on the thermo plan, but only when the handler was
 * built for adding crosshairs and the tap misses every existing crosshair. On a miss it clears the
 * old selection, creates and dates the crosshair, adds it to the plan, selects it and tells the
 * selector's delegate. The return value tells the caller whether the tap was consumed.
 */
package com.bosch.measuringmaster.ui.gesturehandling.thermo;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.ui.gesturehandling.ICrossHairSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IThermoPlanHandler;

import java.util.Date;

public class DrawCrosshairTapHandler implements ITapHandler
{
    private ICrossHairSelector crossHairSelector;
    private final IThermoPlanHandler planHandler;
    private boolean isNewCrossHair;

    public DrawCrosshairTapHandler(ICrossHairSelector crossHairSelector, IThermoPlanHandler planHandler,boolean isNewCrossHair) {
        this.crossHairSelector = crossHairSelector;
        this.planHandler = planHandler;
        this.isNewCrossHair=isNewCrossHair;
    }

        @Override
        public boolean handleTap(CGPoint point, float scale, float constScreenScale) {
            // The hit radius is half the crosshair picture size, times the constant screen scale,
            // over the square root of the zoom scale. Example: picture size 40, constScreenScale 1
            // and scale 4 give 20 * 1 * 0.5 = 10.
            final float realCrossHairSize = crossHairSelector.getCrossHairPicSize()/2.0F * constScreenScale *(float)(1/Math.sqrt(scale));
            // A tap that lands on an existing crosshair, or any tap when isNewCrossHair is false,
            // leaves the plan unchanged and returns false.
            if (planHandler.hitTest(point, realCrossHairSize) == null && isNewCrossHair)
            {
                // Crosshair is added
                crossHairSelector.deselectCrossHair();
                CrossHairModel crossHair = planHandler.createCrossHairAtPosition(point, crossHairSelector.getCrossHairType());
                crossHair.setCreationDate(new Date());
                planHandler.addCrossHair(crossHair);
                crossHairSelector.selectCrossHair(crossHair);
                crossHairSelector.delegateOnCrossHairAdded(crossHair);
                return true;
            }
            return false;
        }


}
