package com.bosch.measuringmaster.ui.popup;

import android.net.Uri;

/**
 * The draft (background picture) settings of a drawing; only its listener is used by pictures.
 */
public class PlanDraftPopup {

    /**
     * Told when the background picture is switched on or off, replaced or faded.
     */
    public interface OnDraftImageListener {
        void onDraftActivationChanged(boolean showDraft);

        /**
         * @param draftImageUri the new picture, or null when it was removed
         */
        void onDraftImageChanged(Uri draftImageUri, float zoomScale);

        /**
         * @param alpha 0 shows the picture fully, 1 hides it
         */
        void onDraftVisibilityChanged(float alpha);
    }
}
