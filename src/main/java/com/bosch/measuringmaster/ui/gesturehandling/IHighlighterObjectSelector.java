/*
 * Contract for a view in which highlighters can be selected and dragged. It exposes the selected
 * highlighter, translated position, action mode, undo manager and a limiting shape rectangle, and
 * it accepts deselection, the translated drag start, drag-start and tap-release notices, and a
 * request to show a magnifier at a point.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import android.graphics.RectF;

import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;
import com.bosch.measuringmaster.utils.UndoManager;

public interface IHighlighterObjectSelector {
    void selectHighlighter(HighlighterModel selectedHighlighterModel);

    void delegateOnDragStarted();

    HighlighterModel getSelectedHighlighter();
    CGPoint getTranslatedPosition();
    void deselectObjectModels();
    PlanActionMode getActionMode();
    UndoManager getUndoManager();
    void setTranslatedDragStart(CGPoint translatedDragStart);
    RectF getShapeLimitRect();
    void delegateOnViewTapRelease();
    void showMagnifierAtPosition(float x, float y, GLMMagnifierView mMagnifierView, float positionOffset);
}
