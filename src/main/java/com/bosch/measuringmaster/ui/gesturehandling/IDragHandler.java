package com.bosch.measuringmaster.ui.gesturehandling;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;

/**
 * Interface for a view that implements support for dragging operations:
 * - begin drag
 * - drag
 * - end drag
 * <p>
 * The order of reaction (by {@link com.bosch.measuringmaster.ui.gesturehandling.State}) is the
 * order of the handlers in its list.
 */
public interface IDragHandler {
    /**
     * Return true to consume the event; State then skips every handler after this one for the same
     * call.
     */
    public boolean handleDragBegin(CGPoint touchStart, float scale, float constScreenScale);
    public boolean handleDrag(MotionEvent event, float pointX, float pointY);
    public boolean handleDragEnd();
}
