/*
 * Pinch-zoom handler: each scale event multiplies the IScrollable's scale by the gesture factor,
 * shifts its translation so the focus point stays over the same content, and clamps the scale to
 * the given range.
 */
package com.bosch.measuringmaster.ui.gesturehandling.common;

import android.view.ScaleGestureDetector;

import com.bosch.measuringmaster.ui.gesturehandling.IScrollable;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final IScrollable plan;
    private final float minScale;
    private final float maxScale;

    public ScaleListener(IScrollable plan, float minScale, float maxScale) {
        this.plan = plan;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = plan.getTranslationScale();
        // Content coordinate under the focus, negated: e.g. translation 100, focus 300 and scale 2
        // give -100.
        float dx = (plan.getTranslationDx() - detector.getFocusX()) / scale;
        float dy = (plan.getTranslationDy() - detector.getFocusY()) / scale;

        scale *= detector.getScaleFactor();

        float scaleDelta = scale - plan.getTranslationScale();
        // With factor 1.5 the scale becomes 3 and the delta is 1, so the translation is 100 +
        // (-100) = 0; content 100 stays under focus 300.
        dx = plan.getTranslationDx() + dx * scaleDelta;
        dy = plan.getTranslationDy() + dy * scaleDelta;

        scale = Math.max(minScale, Math.min(scale, maxScale));
        // The view is updated only when the clamped scale actually changes.
        if (plan.getTranslationScale() != scale) {
            plan.setTranslation(scale, dx, dy);
            plan.delegateDoScrolling(scale);
        }

        return true;
    }

}
