package com.bosch.measuringmaster.ui.gesturehandling;

import com.bosch.measuringmaster.model.CGPoint;

/**
 * Interface for a view that implements support for tap operations
 *
 * The order of reaction (by {@link com.bosch.measuringmaster.ui.gesturehandling.State}) is the
 * order of the handlers in its list.
 */
public interface ITapHandler {
    /**
     * Return true to consume the tap; State then stops asking later handlers.
     */
    public boolean handleTap(CGPoint touchLocation, float scale, float constScreenScale);
}
