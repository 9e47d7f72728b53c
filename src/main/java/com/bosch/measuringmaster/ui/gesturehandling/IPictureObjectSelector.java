/*
 * Contract for a picture-editing view whose highlighters and drawn shapes (lines, rectangles,
 * angles and circle markers) can be selected and moved. It exposes the current selection of each
 * shape kind, the action and wall-draw modes, measurement type, undo manager, translation,
 * translated drag start and a limiting shape rectangle. It accepts selection changes, drag-start
 * and tap-release notices, and integer commands passed on through sendCommandToGLM, and it offers
 * verifyPositionX and verifyPositionY for touch coordinates.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import android.graphics.RectF;

import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.utils.UndoManager;

public interface IPictureObjectSelector {
    void selectHighlighter(HighlighterModel selectedHighlighterModel);

    void delegateOnDragStarted();

    void delegateOnViewTapRelease();

    HighlighterModel getSelectedHighlighter();
    CGPoint getTranslatedPosition();
    void deselectObjectModels();
    PlanActionMode getActionMode();
    UndoManager getUndoManager();
    void sendCommandToGLM(int command);

    WallDrawAngleModel getSelectedAngleModel();
    WallRectModel getSelectedWallRect();
    WallRectModel getSelectedCircleRectModel();
    WallLineModel getSelectedWallLine();
    void selectedRectModel(WallRectModel selectedCircleRectBottomLeft);
    void selectedAngleModel(WallDrawAngleModel closestAngleModel);
    void selectLineModel(WallLineModel closestLineModel);
    CGPoint getTranslatedDragStart();
    void setTranslatedDragStart(CGPoint translatedDrag);
    int getMeasurementType();
    float verifyPositionX(float touchPointX);
    float verifyPositionY(float touchPointY);
    WallDrawMode getWallDrawMode();
    void setSelectedCircleMarkerModel(WallRectModel selectedRectModel);
    RectF getShapeLimitRect();
    float getTranslationDx();
    float getTranslationDy();
}
