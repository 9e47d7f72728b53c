package com.bosch.measuringmaster.ui.popover;

import android.view.ViewGroup;

/**
 * The popover shown while a shape is drawn on a picture: a title and the value page of the shape.
 * It stays hidden while the picture is dragged.
 */
public class TitlePopover extends MenuPopover {

    /**
     * Listener of the popovers of a picture's popup layer.
     */
    public interface TitlePopoverDelegate {
        /**
         * The close button of a popover was tapped.
         */
        void onCloseClicked();

        /**
         * @param updateBackground whether the action bar is hidden for a popover covering the
         *                         screen
         */
        void updateActionBar(boolean updateBackground);

        void updatePopupOnNoteSelected(boolean isComponentPanelOpened);
    }

    private boolean draggingStarted;

    public TitlePopover(ViewGroup parentLayer, int titleResource, MenuDistanceView distanceView) {
        super(parentLayer, titleResource, distanceView);
    }

    /**
     * @param draggingStarted whether the picture is being dragged; the popover is hidden then
     */
    public void isDraggingStarted(boolean draggingStarted) {
        this.draggingStarted = draggingStarted;
        if (draggingStarted) {
            hidePopup();
        }
    }

    @Override
    public void showPopupAtPosition(int x, int y) {
        if (!draggingStarted) {
            super.showPopupAtPosition(x, y);
        }
    }
}
