/*
 * Selects an existing crosshair when the user taps within its hit radius, provided the handler was
 * built with selection enabled. The radius uses the same formula as the add handler. A hit turns
 * off edit and drag mode, selects the crosshair, notifies the delegate and returns true. A miss
 * leaves the selection as it was and returns false.
 */
package com.bosch.measuringmaster.ui.gesturehandling.thermo;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.ui.gesturehandling.ICrossHairSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IThermoPlanHandler;

public class SelectCrosshairTapHandler implements ITapHandler
{
    private ICrossHairSelector crossHairSelector;
    private final IThermoPlanHandler planHandler;
    private boolean isSelectCrossHair;

    public SelectCrosshairTapHandler(ICrossHairSelector crossHairSelector,IThermoPlanHandler planHandler, boolean isSelectCrossHair) {
        this.crossHairSelector = crossHairSelector;
        this.planHandler = planHandler;
        this.isSelectCrossHair=isSelectCrossHair;
    }

        @Override
        public boolean handleTap(CGPoint point, float scale, float constScreenScale) {
            final float realCrossHairSize = crossHairSelector.getCrossHairPicSize()/2.0F * constScreenScale *(float)(1/Math.sqrt(scale));
            CrossHairModel crossHair = planHandler.hitTest(point, realCrossHairSize);

            if(isSelectCrossHair && crossHair!=null) {
                // Edit and drag are switched off before selecting, so a freshly tapped crosshair
                // starts out neither editable nor draggable.
                crossHairSelector.setCrossHairEditEnabled(false);
                crossHairSelector.setCrossHairDragEnabled(false);
                crossHairSelector.selectCrossHair(crossHair);
                crossHairSelector.delegateOnTapOnCrossHair();
                return true;
            }

            return false;
        }
}
