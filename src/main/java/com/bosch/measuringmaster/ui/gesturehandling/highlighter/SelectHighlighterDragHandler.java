/*
 * Moves the selected highlighter as a whole by dragging. Drag begin hit-tests the selected
 * highlighter around the touch and stores the touch position, the first point's coordinates and a
 * copy of the point list. Each move offsets the highlighter by the change in translated touch
 * position since the previous move. Moves are subject to a portrait height limit and, on thermal
 * pictures, to the shape limit rect, and each one repositions the magnifier. Drag end applies the
 * difference between the stored start and the stored first point without undo registration, then
 * applies its negation inside an undo group, and hides the magnifier. Moves do nothing until a
 * begin has set dragPoint and dragHighlighterModel.
 */
package com.bosch.measuringmaster.ui.gesturehandling.highlighter;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IHighlighterObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanHighlighterHandler;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collection;

public class SelectHighlighterDragHandler implements IDragHandler {

    private Context context;
    private IPlanHighlighterHandler plan;
    private float translationScale;
    private float constScreenScale;
    private CGPoint translatedStart;
    private PointModel dragPoint;
    private HighlighterModel dragHighlighterModel;
    private GLMMagnifierView magnifierView;
    private final IHighlighterObjectSelector highlighterObject;
    /**
     * Copy of the selected highlighter's point list taken at drag begin; checkContainRect uses it,
     * and drag end uses it as the reference.
     */
    private ArrayList<PointModel> highlighterPoints;
    /**
     * Translated touch position from the previous move; each move's delta is measured from it.
     */
    private CGPoint mTouchPoint;
    private float startX;
    private float startY;

    public SelectHighlighterDragHandler(IHighlighterObjectSelector highlighterObject,
                                        IPlanHighlighterHandler plan,
                                        GLMMagnifierView magnifier,
                                        Context context) {
        this.plan = plan;
        translatedStart = new CGPoint();
        magnifierView = magnifier;
        this.highlighterObject = highlighterObject;
        this.highlighterPoints = new ArrayList<>();
        mTouchPoint = new CGPoint();
        this.context = context;
    }

    @Override
    public boolean handleDragBegin(CGPoint translatedStart, float translationScale, float constScreenScale) {

        this.translationScale = translationScale;
        this.constScreenScale = constScreenScale;

        float invScale = (float) (1.0 / Math.sqrt(translationScale));

        // Hit radius: translationScale 4 gives invScale 0.5 and a distance of (0.5 + 0.5) * 50 =
        // 50; at scale 1 it is 75.
        float distance = (invScale + 0.5F) * 50.0F;

        if (highlighterObject.getSelectedHighlighter() != null) {
            // Only in Select mode is the thermo start divided by constScreenScale; the caller's
            // point is changed in place.
            if (plan instanceof ThermoModel && highlighterObject.getActionMode() == PlanActionMode.Select) {
                translatedStart.x = translatedStart.x / constScreenScale;
                translatedStart.y = translatedStart.y / constScreenScale;
            }

            if (highlighterObject.getSelectedHighlighter().hitTest(translatedStart, distance)) {
                this.translatedStart = translatedStart;

                mTouchPoint = highlighterObject.getTranslatedPosition();
                // The thermo touch position is multiplied up here, and move deltas are divided by
                // constScreenScale later.
                if (plan instanceof ThermoModel) {
                    mTouchPoint.x = mTouchPoint.x * constScreenScale;
                    mTouchPoint.y = mTouchPoint.y * constScreenScale;
                }

                // The first point's coordinates at drag begin, compared at drag end with the
                // stored list's first point.
                startX = highlighterObject.getSelectedHighlighter().getStartPoint().getPosition().x;
                startY = highlighterObject.getSelectedHighlighter().getStartPoint().getPosition().y;

                highlighterPoints.clear();
                highlighterPoints.addAll((Collection<? extends PointModel>) highlighterObject.getSelectedHighlighter().getHighlighterPoints().clone());

                dragHighlighterModel = highlighterObject.getSelectedHighlighter();
                dragHighlighterModel.setUndoManager(highlighterObject.getUndoManager());
                dragHighlighterModel.setSelected(true);

                // dragPoint only marks that a drag is running and supplies the translated drag
                // start handed to the selector.
                dragPoint = plan.createPointWithPosition(this.translatedStart);
                highlighterObject.setTranslatedDragStart(new CGPoint(dragPoint.getPosition()));

                if (dragPoint != null) {
                    highlighterObject.delegateOnDragStarted();
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float pointX, float pointY) {
        float dx = 0;
        float dy = 0;

        if (dragPoint != null && dragHighlighterModel != null) {
            dx = highlighterObject.getTranslatedPosition().x - mTouchPoint.x;
            dy = highlighterObject.getTranslatedPosition().y - mTouchPoint.y;

            // Updated before the checks below, so a move refused by the height or limit-rect test
            // drops its delta instead of carrying it over to the next move.
            mTouchPoint.x = highlighterObject.getTranslatedPosition().x;
            mTouchPoint.y = highlighterObject.getTranslatedPosition().y;

            if (plan instanceof ThermoModel){
                dx = dx / constScreenScale;
                dy = dy / constScreenScale;
                pointX = pointX / constScreenScale;
                pointY = pointY / constScreenScale;
            }

            // In portrait, a touch below the space available for drawing moves nothing; context
            // must be an Activity here.
            if(!DeviceUtils.isLandscape(context)){
                boolean isGreaterThanDesiredHeight = pointY > DeviceUtils.getAvailableSpaceToDrawShape((Activity) context);
                if(isGreaterThanDesiredHeight){
                    return false;
                }
            }

            // Only thermal pictures with a limit rect are constrained; checkContainRect tests the
            // stored points shifted by this move's delta.
            boolean isShapeLimitRect = (highlighterObject.getShapeLimitRect() != null
                    && plan.isThermalPicture())
                    ? (checkContainRect(dx, dy)) : false;

            if (!isShapeLimitRect) {

                plan.getUndoManager().disableUndoRegistration();
                dragHighlighterModel.offsetHighlighterBy(dx, dy);
                plan.getUndoManager().enableUndoRegistration();

                magnifierView.setPosition(pointX, pointY);
                // The magnifier translation follows the translated touch position scaled by
                // translationScale; thermo plans divide by constScreenScale, as in the conversions
                // above.
                magnifierView.setTranslation(constScreenScale, translationScale,
                        (-highlighterObject.getTranslatedPosition().x) * translationScale /
                                ((plan instanceof ThermoModel) ? constScreenScale : 1),
                        (-highlighterObject.getTranslatedPosition().y) * translationScale /
                                ((plan instanceof ThermoModel) ? constScreenScale : 1));

                if (!plan.isThermalPicture()) {
                    magnifierView.setVisibility(View.VISIBLE);
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleDragEnd() {
        float dx = 0, dy = 0;
        if (dragHighlighterModel != null) {
            // Clears the selection flag only if the selection changed to another highlighter
            // during the drag.
            if (dragHighlighterModel != highlighterObject.getSelectedHighlighter()) {
                dragHighlighterModel.setSelected(false);
            }
        }

        if (dragHighlighterModel != null) {

            // Requires a non-empty stored list; an empty one makes get(0) throw
            // IndexOutOfBoundsException.
            dx = startX - highlighterPoints.get(0).getX();
            dy = startY - highlighterPoints.get(0).getY();

            // The first offset is applied without undo registration and its negation inside an
            // undo group, so the net position is unchanged and the undo manager records a single
            // grouped offset.
            plan.getUndoManager().disableUndoRegistration();
            dragHighlighterModel.offsetHighlighterBy(dx, dy);
            plan.getUndoManager().enableUndoRegistration();

            plan.getUndoManager().beginUndoGrouping();

            dragHighlighterModel.offsetHighlighterBy(-dx, -dy);

            plan.getUndoManager().endUndoGrouping();

            if (magnifierView != null) {
                magnifierView.setVisibility(View.GONE);
            }

            // Clearing both ends the drag, so later moves return false until the next successful
            // begin.
            dragHighlighterModel = null;
            dragPoint = null;
            return true;
        }

        return false;
    }

    // True when any point, moved by (dx, dy), would leave the shape limit rect
    private boolean checkContainRect(float dx, float dy) {
        for (PointModel model : highlighterPoints) {
            if (!highlighterObject.getShapeLimitRect().contains(model.getX() + dx, model.getY() + dy)) {
                return true;
            }
        }
        return false;
    }
}
