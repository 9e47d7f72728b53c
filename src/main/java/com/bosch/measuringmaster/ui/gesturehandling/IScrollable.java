/*
 * Lets scroll handling read and set a view's scale and dx/dy translation, and notify it during and
 * at the end of scrolling.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

public interface IScrollable {
    void delegateDoScrolling(float screenScale);

    void delegateEndScrolling(float screenScale);

    float getTranslationDx();
    float getTranslationDy();
    float getTranslationScale();

    void setTranslation(float scale, float dx, float dy);

}
