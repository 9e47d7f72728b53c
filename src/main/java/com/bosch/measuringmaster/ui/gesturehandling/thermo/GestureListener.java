/*
 * Handles long press and fling gestures on the thermo plan through Android's GestureDetector
 * callbacks. A long press in CrossHair or Select mode turns the screen point into plan coordinates
 * and hit-tests the crosshairs. It then swaps the selection for the hit crosshair. If a crosshair
 * ends up selected, it vibrates briefly and posts a runnable that reports the long press to the
 * delegate 100 ms later. Horizontal flings with enough distance and speed, when the selector
 * allows flinging, are passed on as right or left fling events. onDown and onScroll report every
 * event as handled.
 */
package com.bosch.measuringmaster.ui.gesturehandling.thermo;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.ui.gesturehandling.ICrossHairSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IThermoPlanHandler;

/**
 *
 * This class is GestureDetector : SimpleOnGestureListener
 *
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Thresholds are in touch pixels, and the velocity one is in pixels per second. A fling needs
     * more than 120 of horizontal travel, at most 250 of vertical drift and a horizontal speed
     * above 300.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the listener, so the
     * delayed long-press runnable runs on that thread.
     */
    private Handler touchHandler;
    private IThermoPlanHandler plan;
    private ICrossHairSelector crossHairObject;

    /**
     *
     * Constructor
     *
     * @param crossHairObject
     * @param plan
     */
    public GestureListener(ICrossHairSelector crossHairObject, IThermoPlanHandler  plan)
    {
        super();

        this.plan = plan;
        this.crossHairObject = crossHairObject;

        this.touchHandler = new Handler();
    }

    /**
     *
     * LongTap to open the Actionbar on the crosshair Selected
     *
     */
    private class LongTapRunable implements Runnable {
        LongTapRunable(MotionEvent e) {
        }

        /**
         * Runs 100 ms after a long press that left a crosshair selected. The delegate gets
         * whatever crosshair is selected when it runs, which can be null if the selection changed
         * in between.
         */
        @Override
        public void run() {
			if(crossHairObject.getSelectedCrossHair() != null)
			{
                crossHairObject.setSelectedCrossHair(crossHairObject.getSelectedCrossHair());
			}
            crossHairObject.delegateOnCrossHairLongPress(crossHairObject.getSelectedCrossHair());
        }
    }

    /**
     *
     * onLongPress to open the ActionBar
     *
     */
    @Override
    public void onLongPress(MotionEvent e) {

        CGPoint point = new CGPoint();
        // Screen to plan coordinates: remove the pan offset, divide by the zoom, then multiply by
        // the constant screen scale. Example: x 300, dx 100, translation scale 2 and
        // constScreenScale 1.5 give (300 - 100) / 2 * 1.5 = 150.
        point.x = (e.getX() - crossHairObject.getTranslationDx()) / crossHairObject.getTranslationScale() * crossHairObject.getConstScreenScale();
        point.y = (e.getY() - crossHairObject.getTranslationDy()) / crossHairObject.getTranslationScale() * crossHairObject.getConstScreenScale();

        super.onLongPress(e);
        if(crossHairObject.getActionMode() == PlanActionMode.CrossHair || crossHairObject.getActionMode() == PlanActionMode.Select) {
            // The radius follows the same formula as the tap handlers, with the translation scale
            // as the zoom.
            final float realCrossHairSize = crossHairObject.getCrossHairPicSize() / 2.0F * crossHairObject.getConstScreenScale() * (float) (1 / Math.sqrt(crossHairObject.getTranslationScale()));
            CrossHairModel crossHair = plan.hitTest(point, realCrossHairSize);

            // The old selection is cleared first. A long press on empty space therefore leaves
            // nothing selected, and no runnable is posted.
            if (crossHairObject.getSelectedCrossHair() != null) {
                crossHairObject.deselectCrossHair();
            }

            if (crossHair != null) {
                crossHairObject.selectCrossHair(crossHair);
            }

            if (crossHairObject.getSelectedCrossHair() != null)
            {
                if(crossHairObject.getVibrator()!=null)
                {
                    crossHairObject.getVibrator().vibrate(30);
                }
                touchHandler.postDelayed(new LongTapRunable(MotionEvent.obtain(e)), 100);
            }

        }
    }

    /**
     * Fling Gesture to switch on OnFling Swipe
     *
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
        // A fling that drifts more than 250 vertically is reported as not handled.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;

        // right to left swipe
        try {
            // Finger movement toward the left, with the start x larger than the end x, fires
            // delegateOnViewFlingRight. Example: e1.x 500 and e2.x 300 give 200 > 120.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && crossHairObject.isCanUserFlingView()) {

                crossHairObject.delegateOnViewFlingRight();
            }

            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && crossHairObject.isCanUserFlingView()) {
                crossHairObject.delegateOnViewFlingLeft();
            }
        } catch (Exception e) {
            // nothing
        }
        // Every fling within the vertical limit returns true, even when it was too short or slow,
        // flinging was off, or an exception was swallowed.
        return true;
    }

    /**
     *
     *  Scroll Gesture to switch on OnScroll Swipe
     *
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        return true;
    }

    /**
     * OnDown Gesture to switch on Motion event
     *
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
