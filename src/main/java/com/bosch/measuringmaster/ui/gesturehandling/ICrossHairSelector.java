/*
 * Contract a view fulfils so gesture handling can select, deselect, add and drag cross-hair
 * markers, toggle dragging and editing, and forward long presses, flings and taps back to the
 * view. It also exposes the view's zoom and constant screen scales, translation offsets,
 * translated start points, marker picture size, PlanActionMode and a Vibrator.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import android.os.Vibrator;

import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;

public interface ICrossHairSelector {
    float getConstScreenScale();
    void selectCrossHair(CrossHairModel crossHairModel);
    void setCrossHairDragEnabled(boolean isEnabled);
    void setCrossHairEditEnabled(boolean isEnabled);
    void delegateOnCrossHairLongPress(CrossHairModel model);
    void deselectCrossHair();
    CGPoint getTranslatedStart();
    void setSelectedCrossHair(CrossHairModel crossHair);
    boolean isCanUserFlingView();
    void delegateOnViewFlingRight();
    void delegateOnViewFlingLeft();
    CrossHairModel getSelectedCrossHair();
    CrossHairType getCrossHairType();
    int getCrossHairPicSize();
    Vibrator getVibrator();
    float getTranslationScale();
    CGPoint getTranslatedDragStart();
    void setTranslatedDragStart(CGPoint translatedDrag);
    float getTranslationDx();
    float getTranslationDy();
    void delegateOnDragStarted();
    void delegateOnTapOnCrossHair();

    public PlanActionMode getActionMode();

    void delegateOnCrossHairAdded(CrossHairModel model);
}
