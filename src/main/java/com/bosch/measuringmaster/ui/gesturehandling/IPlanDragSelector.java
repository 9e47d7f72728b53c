/*
 * Gives drag handling the plan view's zoom scale and content offset.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import com.bosch.measuringmaster.model.CGPoint;

public interface IPlanDragSelector {
    float getZoomScale();
    CGPoint getContentOffset();
}
