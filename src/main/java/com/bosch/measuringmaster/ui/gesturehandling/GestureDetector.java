/*
 * Turns the MotionEvents a view passes to dispatchTouchEvent into tap, double-tap and drag
 * callbacks on one OnGestureDetectorListener. ACTION_DOWN resets the per-gesture state (touch
 * start, first pointer id, single-touch flag, drag flag), and later MOVE, UP and CANCEL events of
 * the same gesture read that state to choose between a tap and a drag. Double taps are timed
 * separately through a Handler. Each down either posts a delayed TAP marker or, if a marker is
 * still pending and the time and distance rules hold, a DOUBLE_TAP message whose handling calls
 * onDoubleTap.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.bosch.measuringmaster.model.CGPoint;

/**
 * Class detects special events by analyzing touches
 * <p>
 * 1) Tap
 * 2) DoubleTap
 * 3) Drag with begin and end
 *
 */
public class GestureDetector {

    private final static String TAG = "view.GestureDetector";
    /**
     * Holds the event being dispatched by reference, not as a copy, so listeners should read it
     * only from inside a callback.
     */
    private MotionEvent currentMotionEvent;

    public MotionEvent getCurrentMotionEvent() {
        return currentMotionEvent;
    }

    /**
     * Every callback except onDoubleTap fires synchronously from dispatchTouchEvent; onDoubleTap
     * arrives later through the handler's message queue.
     */
    public interface OnGestureDetectorListener {

        public void onTap(GestureDetector gesture);

        public void onLongTap(GestureDetector gesture);

        public void onDoubleTap(GestureDetector gesture);

        public void onDragBegin(GestureDetector gesture);

        public void onDrag(GestureDetector gesture);

        public void onDragEnd(GestureDetector gesture);

    }

    /**
     * Must be non-null, because every callback path calls it without a check.
     */
    private OnGestureDetectorListener listener;

    /**
     * Flag to check if a single touch was detected.
     * It is cleared as soon as a second pointer goes down.
     */
    private boolean singleTouchGesture;

    /**
     * Holds the absolute offsets of the first pointer from touchStart. They are updated only on
     * MOVE events before a drag starts and are compared against the 20-pixel drag threshold.
     */
    private float dx;
    private float dy;

    public GestureDetector(OnGestureDetectorListener listener) {
        super();
        this.listener = listener;
        singleTouchGesture = true;
        this.dx = 0;
        this.dy = 0;
        this.touchStart = new CGPoint();

        // handler is still null here because nothing sets it earlier, so the else branch builds
        // both handlers on the constructing thread's Looper. That thread must have a Looper, or
        // new Handler() throws.
        if (handler != null)
            mHandler = new GestureHandler(handler);
        else {
            handler = new Handler();
            mHandler = new GestureHandler();
        }
    }

    /**
     * Reused across gestures: ACTION_DOWN overwrites it in place, so an object obtained from
     * getTouchStart changes with the next gesture.
     */
    private CGPoint touchStart;
    /**
     * MOVE events count toward the drag threshold only while pointer 0 still has this id.
     */
    private int firstPointerId;


    public void dispatchTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();
        currentMotionEvent = event;

        if (action == MotionEvent.ACTION_DOWN) {
            // Runs before the flags are reset because it compares against the down and up events
            // stored from the previous gesture.
            doubleTapProcessActionDownEvent(event);
            singleTouchGesture = true;
            touchStart.set(event.getX(), event.getY());
            firstPointerId = event.getPointerId(0);
            dragInProgress = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Once cleared, this stays false until the next ACTION_DOWN, so the rest of this
            // multi-touch gesture, including its final UP, produces no tap, drag or second
            // drag-end callback.
            singleTouchGesture = false;

            //when a second pointer was pressed notify the end of any drag in progress
            if (dragInProgress) {
                listener.onDragEnd(this);
            }
        }
        Log.d(TAG, "dispatchTouchEvent: action: " + action);
        Log.d(TAG, "dispatchTouchEvent: action ID:" + event.getActionIndex());
        Log.d(TAG, "dispatchTouchEvent: pointer ID:" + event.getPointerCount());


        //process only single touches
        if (singleTouchGesture && event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // An UP without a prior drag reports onTap, so each tap of a double tap also
                    // produces its own onTap.
                    endGesturesInProgress(event);
                    doubleTapProcessActionUpEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (!dragInProgress && singleTouchGesture) {
                        if (event.getPointerId(0) == firstPointerId) {
                            dx = Math.abs(event.getX() - touchStart.x);
                            dy = Math.abs(event.getY() - touchStart.y);

                            // Example: a touch starting at (100, 100) and moving to (112, 125)
                            // gives dx 12 and dy 25; dy reaches 20, so the drag begins. The MOVE
                            // that starts the drag sends only onDragBegin, not onDrag.
                            if (dx >= 20 || dy >= 20) {
                                dragInProgress = true;
                                Log.d(TAG, "-DRAG BEGIN-" + event.getActionIndex());
                                listener.onDragBegin(this);
                            }
                        }

                    } else {
                        // Reached only when dragInProgress is true, so every later single-pointer
                        // MOVE reports onDrag.
                        Log.d(TAG, "-DRAGGING-" + event.getActionIndex());
                        listener.onDrag(this);
                    }

                    break;
                // A cancel ends the gesture like an UP, so a cancelled touch without movement is
                // also reported as a tap.
                case MotionEvent.ACTION_CANCEL:
                    endGesturesInProgress(event);
                    break;
            }


        }


    }


    /**
     * Set when a single-pointer move crosses the threshold; cleared on drag end and on every
     * ACTION_DOWN.
     */
    private boolean dragInProgress;

    /**
     * Notify listener of a drag gesture end or tap event
     *
     * @param event
     */
    private void endGesturesInProgress(MotionEvent event) {
        if (!dragInProgress) {
            if (singleTouchGesture) {
                Log.d(TAG, "-TAP-" + event.getActionIndex());
                listener.onTap(this);
            }
        } else {
            Log.d(TAG, "-DRAG END-" + event.getActionIndex());
            dragInProgress = false;
            listener.onDragEnd(this);
        }
    }

    //*******************************************************
    private int mDoubleTapSlopSquare = DOUBLE_TAP_SLOP * DOUBLE_TAP_SLOP;
    /**
     * Both are copies made with MotionEvent.obtain and owned by this detector. Each is recycled
     * before it is replaced, and together they keep the previous tap's down and up for the
     * double-tap test.
     */
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;
    private boolean mAlwaysInBiggerTapRegion;
    private Handler handler;
    private final Handler mHandler;

    /**
     * TAP is only a timer marker: each first down posts it with a DOUBLE_TAP_TIMEOUT delay. If it
     * is still pending at the next down, that down came soon enough; its handling does nothing.
     */
    private static final int TAP = 3;
    private static final int DOUBLE_TAP = 4;
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private static final int FLAG_IS_GENERATED_GESTURE = 0x8;
    private static final int DOUBLE_TAP_MIN_TIME = 40;

    /**
     * Squared into mDoubleTapSlopSquare as 100 * 100 = 10000, so two downs count as the same place
     * when their squared pixel distance is below 10000.
     */
    private static final int DOUBLE_TAP_SLOP = 100;


    /**
     * Determines whether the two {@link MotionEvent}'s belong to
     * the same double tap gesture.
     *
     * @param firstDown
     * @param firstUp
     * @param secondDown
     * @return true if the second tap is considered as a double tap
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
                                          MotionEvent secondDown) {

        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }

        // The gap from the first up to the second down, in milliseconds, must lie between
        // DOUBLE_TAP_MIN_TIME (40) and DOUBLE_TAP_TIMEOUT, both inclusive.
        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            return false;
        }

        // Coordinates are truncated to int before subtracting. Example: downs at (200, 300) and
        // (260, 370) give 3600 + 4900 = 8500, which is below 10000 and matches; (200, 300) and
        // (280, 370) give 11300, which does not.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare)
                && ((firstDown.getFlags() & FLAG_IS_GENERATED_GESTURE) == 0);
    }

    private void doubleTapProcessActionDownEvent(MotionEvent ev) {
        mAlwaysInBiggerTapRegion = true;
        // a pending TAP message means the previous tap is still within the double tap timeout
        boolean hadTapMessage = mHandler.hasMessages(TAP);
        if (hadTapMessage) {
            mHandler.removeMessages(TAP);
        }

        // Without a stored down, a stored up or a pending TAP, this down is treated as a new first
        // tap.
        if (mCurrentDownEvent != null
                && mPreviousUpEvent != null
                && hadTapMessage
                && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev)) {
            // This is a second tap
            mHandler.sendEmptyMessageDelayed(DOUBLE_TAP, 0);
        } else {
            // This is a first tap
            mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
        }


        // Replaced only after the test above, because that test needs the previous down.
        if (mCurrentDownEvent != null) {
            mCurrentDownEvent.recycle();
        }
        mCurrentDownEvent = MotionEvent.obtain(ev);
    }

    private void doubleTapProcessActionUpEvent(MotionEvent event) {
        // Stored as an owned copy; the previous copy is recycled so only one up event is held at a
        // time.
        MotionEvent currentUpEvent = MotionEvent.obtain(event);
        if (mPreviousUpEvent != null) {
            mPreviousUpEvent.recycle();
        }
        mPreviousUpEvent = currentUpEvent;
    }


    //********************************************************
    private class GestureHandler extends Handler {

        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            // DOUBLE_TAP is posted with zero delay, so onDoubleTap runs on the handler's thread
            // after the current dispatchTouchEvent call has returned.
            switch (msg.what) {
                case TAP:
                    break;

                case DOUBLE_TAP:
                    listener.onDoubleTap(GestureDetector.this);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg); //never
            }
        }
    }

    public CGPoint getTouchStart() {
        return touchStart;
    }
}
