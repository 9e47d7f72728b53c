/*
 * Lets highlighter gestures hit-test highlighters within a tolerance, create points, and find the
 * nearest point within a snap range while skipping one given point. It also covers the
 * highlighters being inserted, the undo manager, the content offset, whether the picture is
 * thermal, and invalidating all wall corners.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.utils.UndoManager;

import java.util.List;

/**
 * interface for a view that supports adding, hit testing and snapping of highlighters
 */
public interface IPlanHighlighterHandler {
    void addHighlighter(HighlighterModel model);
    HighlighterModel hitHighlightersTest(final CGPoint position, final float tolerance);
    PointModel createPointWithPosition(final CGPoint position);
    PointModel findNearestPoint(final CGPoint pos, final float snapRange, final PointModel exclude);
    List<HighlighterModel> getInsertHighlighters();
    UndoManager getUndoManager();
    CGPoint getContentOffset();
    boolean isThermalPicture();
    void setInsertHighlighters(HighlighterModel... insertHighlighterModels);

    void invalidateAllWallCorners();
}
