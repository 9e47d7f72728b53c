/*
 * Contract for a view in which cross-hair markers can be hit-tested within a tolerance, created at
 * a position with a default type, and added.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;

public interface IThermoPlanHandler {
    void addCrossHair(CrossHairModel createdModel);
    CrossHairModel hitTest(final CGPoint position, final float tolerance);
    CrossHairModel createCrossHairAtPosition(CGPoint pos, CrossHairType defaultCrossHairType );
}
