/*
 * Draws a new freehand highlighter by dragging. If drag begin is allowed, it converts the start
 * point to plan coordinates, creates a selected HighlighterModel holding one point and places it
 * in the plan's insert list. Each move converts the finger position the same way, appends a point
 * and recalculates the path. Drag end selects the highlighter and adds it to the plan inside one
 * undo group, hides the magnifier and empties the insert list. Undo registration is switched off
 * while points are built, so only the final add can be undone. Thermo plans use coordinates
 * divided by constScreenScale.
 */
package com.bosch.measuringmaster.ui.gesturehandling.highlighter;

import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IHighlighterObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanHighlighterHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IUserTouchEnabled;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;

import java.util.List;

public class DrawHighlighterDragHandler implements IDragHandler {


    /**
     * Snap radius for findNearestPoint, set on each drag begin and divided by translationScale
     * where it is used.
     */
    private float constMaxDistance;

    private GLMMagnifierView magnifier;

    private IPlanHighlighterHandler plan;
    private IUserTouchEnabled userTouchEnabled;
    private float translationScale;
    private float constScreenScale;
    private CGPoint translatedStart;
    private CGPoint translatedPosition;
    private PointModel dragPoint;

    /**
     * The plan's own insert list, taken once in the constructor; index 0 holds the highlighter
     * being drawn, and the list is cleared at drag end.
     */
    private final List<HighlighterModel> insertHighlighters;
    private AppSettings appSettings;
    /**
     * When false, every handler method returns false without doing anything.
     */
    private boolean isNewHighlighter = true;
    private final IHighlighterObjectSelector highlighterSelector;

    public DrawHighlighterDragHandler(IHighlighterObjectSelector highlighterSelector,
                                      IUserTouchEnabled userTouchEnabled,
                                      AppSettings appSettings,
                                      IPlanHighlighterHandler plan,
                                      GLMMagnifierView magnifier, boolean isNewHighlighter) {
        this.plan = plan;
        this.userTouchEnabled = userTouchEnabled;
        translatedStart = new CGPoint();
        this.magnifier = magnifier;
        insertHighlighters = this.plan.getInsertHighlighters();
        this.appSettings = appSettings;
        translatedPosition = new CGPoint();
        this.isNewHighlighter = isNewHighlighter;
        this.highlighterSelector = highlighterSelector;
    }


    @Override
    public boolean handleDragBegin(CGPoint translatedStart, float translationScale, float constScreenScale) {

        // && binds tighter than ||, so a drag starts only for a new highlighter and only on a
        // non-thermal picture, or on a thermal one whose shape limit rect exists and contains the
        // start point.
        if (isNewHighlighter && (highlighterSelector.getShapeLimitRect() != null && plan.isThermalPicture() &&
                highlighterSelector.getShapeLimitRect().contains(translatedStart.x, translatedStart.y) ||
                !plan.isThermalPicture())) {

            boolean isThermo = (this.plan instanceof ThermoModel);

            // Converts the caller's point in place, so the caller sees the divided value too.
            if (isThermo) {
                translatedStart.x = translatedStart.x / constScreenScale;
                translatedStart.y = translatedStart.y / constScreenScale;
            }

            this.translationScale = translationScale;
            this.constScreenScale = constScreenScale;

            if (isThermo) {
                constMaxDistance = 600 * constScreenScale;
            } else {
                constMaxDistance = 3 * constScreenScale;
            }

            this.translatedStart.set(translatedStart);

            // The hit radius shrinks with zoom: translationScale 4 gives scale 0.5, so with
            // constScreenScale 2 a non-thermo radius is 2 * 50 * 0.5 = 50 and a thermo radius is
            // 25.
            float scale = (float) (1.0 / Math.sqrt(translationScale));

            float maxdistance = (isThermo ? 1.0F : constScreenScale) * 50.0F * scale;

            HighlighterModel hitHighlighter = plan.hitHighlightersTest(this.translatedStart, maxdistance);

            // Touching an existing highlighter while one is selected declines the drag, and
            // nothing is created.
            if (isNewHighlighter && highlighterSelector.getSelectedHighlighter() != null && hitHighlighter != null) {
                return false;
            }
            PointModel startPoint = plan.createPointWithPosition(this.translatedStart);

            // Creation is not recorded as undo steps; the only undoable change is added in
            // handleDragEnd.
            plan.getUndoManager().disableUndoRegistration();

            HighlighterModel highlighter = new HighlighterModel(plan.getUndoManager());
            highlighter.setSelected(true);
            highlighter.addPoint(startPoint);
            plan.setInsertHighlighters(highlighter);
            dragPoint = highlighter.getEndPoint();

            plan.getUndoManager().enableUndoRegistration();

            // The magnifier is shown only outside thermal pictures, both here and during the drag.
            if (dragPoint != null && !plan.isThermalPicture()) {
                highlighterSelector.showMagnifierAtPosition(translatedStart.x,
                        translatedStart.y, magnifier, translationScale);
            }

            highlighterSelector.delegateOnDragStarted();

            return true;
        }
        return false;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float pointX, float pointY) {
        if (isNewHighlighter && dragPoint != null) {
            float touchX = event.getX();
            float touchY = event.getY();

            // Screen to plan: touch 150, content offset -50, translationScale 2 and
            // constScreenScale 3 give (150 + 50) / 2 * 3 = 300; for a thermo plan the next step
            // divides this back to 100.
            translatedPosition.set((touchX - (-plan.getContentOffset().x)) / translationScale * constScreenScale,
                    (touchY - (-plan.getContentOffset().y)) / translationScale * constScreenScale);
            if (plan instanceof ThermoModel) {
                translatedPosition.x = translatedPosition.x / constScreenScale;
                translatedPosition.y = translatedPosition.y / constScreenScale;
            }
            // Metric units snap the position to whole plan units before verifyPosition is applied.
            if (AppSettings.isMetricUnit(appSettings.getUnit())) {
                translatedPosition.x = Math.round(translatedPosition.x);
                translatedPosition.y = Math.round(translatedPosition.y);
            }

            AppSettings.verifyPosition(translatedPosition);

            // snapTo only drives the drag point highlight below; the appended point is not moved
            // to it.
            PointModel snapTo = plan.findNearestPoint(translatedPosition, constMaxDistance / translationScale, null);

            // Uses the raw pointX/pointY, not the converted position; on a thermal picture a move
            // outside the limit rect adds nothing and returns false.
            if (highlighterSelector.getShapeLimitRect() != null && plan.isThermalPicture() &&
                    highlighterSelector.getShapeLimitRect().contains(pointX, pointY) || !plan.isThermalPicture()) {
                HighlighterModel highlighter = null;
                if (insertHighlighters.size() > 0) {
                    highlighter = insertHighlighters.get(0);
                }

                if (highlighter != null) {
                    plan.getUndoManager().disableUndoRegistration();

                    // Each move appends a point, so the highlighter becomes a polyline through all
                    // sampled touch positions.
                    highlighter.addPoint(plan.createPointWithPosition(translatedPosition));

                    plan.getUndoManager().enableUndoRegistration();
                    highlighter.calculatePath();

                    if (dragPoint != null) {
                        if (!plan.isThermalPicture()) {
                            magnifier.showAtPosition(touchX, touchY, translationScale);

                            if (snapTo != null) {
                                dragPoint.setHighlighted(true);
                            } else {
                                dragPoint.setHighlighted(false);
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleDragEnd() {
        if (isNewHighlighter && dragPoint != null) {
            HighlighterModel highlighter = null;
            if (insertHighlighters.size() > 0) {
                highlighter = insertHighlighters.get(0);
            }

            if (highlighter != null) {
                highlighter.calculatePath();
            }

            // Selecting and adding are grouped so that one undo reverts both.
            plan.getUndoManager().beginUndoGrouping();
            highlighterSelector.selectHighlighter(highlighter);
            plan.addHighlighter(highlighter);
            plan.getUndoManager().endUndoGrouping();

            userTouchEnabled.delegateOnTouchStarted(false);
            magnifier.setVisibility(View.GONE);

            dragPoint = null;

            plan.invalidateAllWallCorners();

            // Emptied so the next drag begin starts with a fresh list; dragPoint is reset above,
            // so later moves are ignored until then.
            insertHighlighters.clear();

            return true;
        }
        return false;
    }
}
