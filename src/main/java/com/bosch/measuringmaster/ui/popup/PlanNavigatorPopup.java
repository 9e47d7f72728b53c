package com.bosch.measuringmaster.ui.popup;

/**
 * The navigator (overview) of a drawing; only its listener is used by pictures.
 */
public class PlanNavigatorPopup {

    /**
     * Told while the navigator is dragged and when it closes.
     */
    public interface NavigatorHandler {
        void dragNavigatorStart();

        void dragNavigator();

        void dragNavigatorEnd();

        void hideNavigatorPopup();
    }
}
