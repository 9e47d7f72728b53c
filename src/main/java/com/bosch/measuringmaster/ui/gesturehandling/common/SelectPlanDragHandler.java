/*
 * Pans the plan by dragging. Drag begin records the touch start and the current translation, taken
 * as the negated content offset. Each move sets the view translation to that start plus the
 * finger's displacement, keeping the current zoom scale. Drag end tells the view that scrolling
 * has finished.
 */
package com.bosch.measuringmaster.ui.gesturehandling.common;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.ui.gesturehandling.GestureDetector;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanDragSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IScrollable;

public class SelectPlanDragHandler implements IDragHandler {
    private IPlanDragSelector plan;
    private IScrollable view;
    private GestureDetector gestureDetector;
    /**
     * When false, begin and move return false without touching any state; handleDragEnd does not
     * check it.
     */
    private final boolean dragPlan;

    private CGPoint translationDragStart = new CGPoint();
    private CGPoint touchStart = new CGPoint();

    public SelectPlanDragHandler(IPlanDragSelector plan, IScrollable view, GestureDetector gestureDetector, boolean dragPlan) {
        this.plan = plan;
        this.view = view;
        this.gestureDetector = gestureDetector;
        this.dragPlan = dragPlan;
    }

    @Override
    public boolean handleDragBegin(CGPoint translatedStart, float translationScale, float constScreenScale) {

        if (!dragPlan) {
            return false;
        }

        touchStart.set(gestureDetector.getTouchStart());

        // Negated so it has the same sign as the translation passed to setTranslation.
        translationDragStart.set(-plan.getContentOffset().x, -plan.getContentOffset().y);
        return true;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float pointX, float pointY) {
        if (!dragPlan) {
            return false;
        }
        float dx = event.getX() - touchStart.x;
        float dy = event.getY() - touchStart.y;

        // Absolute, not incremental: a start translation of -200 and a finger moved 30 to the
        // right give -170, regardless of earlier moves.
        float translationX = translationDragStart.x + dx;
        float translationY = translationDragStart.y + dy;
        view.setTranslation(plan.getZoomScale(), translationX, translationY);
        view.delegateDoScrolling(plan.getZoomScale());
        return true;
    }

    @Override
    public boolean handleDragEnd() {
        view.delegateEndScrolling(plan.getZoomScale());
        return true;
    }

}
