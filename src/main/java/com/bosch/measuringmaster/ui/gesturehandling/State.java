package com.bosch.measuringmaster.ui.gesturehandling;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;

import java.util.List;

/**
 * Class contains a list of drag handlers in the order of reaction to a drag gesture
 * and a list of tap handlers
 */
public class State {

    /**
     * The lists are kept by reference, not copied, so later changes to them apply to the next
     * dispatch. A null list makes every call on it throw, and an empty one handles nothing.
     */
    private List<ITapHandler> tapHandlers;
    private List<IDragHandler> dragHandlers;

    /**
     * @param tapHandlers  a handler list of {@link com.bosch.measuringmaster.ui.gesturehandling.ITapHandler}
     * @param dragHandlers a handler list of {@link com.bosch.measuringmaster.ui.gesturehandling.IDragHandler}
     */
    public State(final List<ITapHandler> tapHandlers, final List<IDragHandler> dragHandlers) {
        this.tapHandlers = tapHandlers;
        this.dragHandlers = dragHandlers;
    }

    /**
     * Iterate over all {@link IDragHandler#handleDragBegin(CGPoint, float, float)}
     * in list order until the first one returns true.
     *
     * @param touchStart position of the touch
     * @param scale      zoom scale of the view
     * @param constScreenScale constant screen scale of the view
     */
    public void handleDragBegin(final CGPoint touchStart, final float scale, final float constScreenScale) {

        // The first handler returning true consumes the drag begin; if none does, it is dropped
        // without notice.
        for (int i = 0; i < dragHandlers.size(); i++) {
            if (dragHandlers.get(i).handleDragBegin(touchStart, scale, constScreenScale)) {
                break;
            }
        }
    }


    /**
     * Iterate over all {@link IDragHandler#handleDrag(MotionEvent, float, float)}
     * in list order until the first one returns true.
     *
     * @param pointX x of the dragged position
     * @param pointY y of the dragged position
     */
    public void handleDrag(final MotionEvent event, final float pointX, final float pointY) {

        // Each move goes through the list again, so a later handler can take over if an earlier
        // one stops returning true.
        for (int i = 0; i < dragHandlers.size(); i++) {

            if (dragHandlers.get(i).handleDrag(event, pointX, pointY)) {
                break;
            }
        }
    }

    /**
     * Iterate over all {@link IDragHandler#handleDragEnd()}
     * in list order until the first one returns true.
     */
    public void handleDragEnd() {

        // The end goes out in the same order, so a handler that began a drag will not receive the
        // end if an earlier handler returns true here.
        for (int i = 0; i < dragHandlers.size(); i++) {

            if (dragHandlers.get(i).handleDragEnd()) {
                break;
            }
        }
    }

    /**
     * Iterate over all {@link ITapHandler#handleTap(CGPoint, float, float)}
     * in list order until the first one returns true.
     *
     * @param eventPosition position of touch
     * @param scale         zoom scale of the view
     * @param constScreenScale constant screen scale of the view
     */
    public void handleTap(final CGPoint eventPosition, final float scale, final float constScreenScale) {

        // Same first-match rule: list order sets priority, so more specific handlers belong
        // earlier in the list.
        for (int i = 0; i < tapHandlers.size(); i++) {
            if (tapHandlers.get(i).handleTap(eventPosition, scale, constScreenScale))
                break;
        }
    }
}
