/*
 * Moves the selected crosshair on the thermo plan in three steps, so the whole move lands on the
 * undo stack as one step. A drag only starts when the touched crosshair is the one already
 * selected and the view allows crosshair dragging. At start, the crosshair's position is stored in
 * the selector, and a drag point is kept as the marker of an active drag. During the drag, the
 * crosshair moves with undo registration off and the magnifier follows the finger. At the end, the
 * crosshair is put back at the start unrecorded, then set to the end inside an undo group, and the
 * drag point is cleared.
 */
package com.bosch.measuringmaster.ui.gesturehandling.thermo;

import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.ui.gesturehandling.ICrossHairSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;
import com.bosch.measuringmaster.ui.view.ThermoDrawView;

/**
 *
 * This class is dragging the selected crosshair
 *
 */
public class SelectCrosshairDragHandler implements IDragHandler
{
    private final ICrossHairSelector crossHairSelector;
    private ThermoModel plan;
    private GLMMagnifierView magnifierView;
    /**
     * The zoom captured at drag begin, which the magnifier uses while dragging.
     */
    private float translationScale;
    /**
     * Non-null only between a successful drag begin and its drag end; handleDrag and handleDragEnd
     * do nothing while it is null.
     */
    private PointModel dragPoint;

    public SelectCrosshairDragHandler(ICrossHairSelector crossHairSelector, ThermoModel plan, GLMMagnifierView magnifierView)
    {
        this.plan = plan;
        this.magnifierView = magnifierView;
        this.crossHairSelector = crossHairSelector;
    }

    @Override
    public boolean handleDragBegin(CGPoint point, float scale, float constScreenScale)
    {
        translationScale=scale;
        // This radius is a fixed 620 over the square root of scale and does not depend
        // on the picture size. For example, a scale of 4 gives 310.
        final float realCrossHairSize = (float) (1/Math.sqrt(scale)) * 620;
        CrossHairModel crossHairHit = plan.hitTest(point,realCrossHairSize);
        if (crossHairHit != null && crossHairSelector.getSelectedCrossHair()!=null) {

            if (crossHairSelector.getSelectedCrossHair() == crossHairHit) {
                if (ThermoDrawView.isCrossHairDragEnabled()) {
                    // The point built from the crosshair position gives the start position the
                    // selector keeps, so the crosshair can be put back there at drag end.
                    dragPoint = plan.createPointWithPosition(crossHairSelector.getSelectedCrossHair().getPosition());

                    crossHairSelector.setTranslatedDragStart(dragPoint.getPosition());
                    if (dragPoint != null && crossHairSelector.getSelectedCrossHair() == crossHairHit) {
                        // DragBegan on CrossHair started
                        crossHairSelector.delegateOnDragStarted();
                        return true;
                    }

                }

            }
        }
        return false;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float draggedX, float draggedY)
    {
        if (dragPoint != null && crossHairSelector.getSelectedCrossHair()!=null)
        {
            if (ThermoDrawView.isCrossHairDragEnabled()) {
                //Current position
                float currentX = event.getX();
                float currentY = event.getY();

                // Intermediate positions are not recorded, so each move event does not become its
                // own undo step.
                plan.getUndoManager().disableUndoRegistration();
                // draggedX and draggedY are used as given; the raw event coordinates only place
                // the magnifier.
                crossHairSelector.getSelectedCrossHair().setPosition(draggedX, draggedY);

                plan.getUndoManager().enableUndoRegistration();
                magnifierView.showAtPosition(currentX, currentY, translationScale);
                magnifierView.setVisibility(View.VISIBLE);

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleDragEnd()
    {
        if (dragPoint!=null && crossHairSelector.getSelectedCrossHair()!=null)
        {
            if(ThermoDrawView.isCrossHairDragEnabled()) {
                //Temp variable
                float dragEndX = crossHairSelector.getSelectedCrossHair().getPosition().x;
                float dragEndY = crossHairSelector.getSelectedCrossHair().getPosition().y;

                plan.getUndoManager().disableUndoRegistration();
                // Putting the crosshair back unrecorded and then setting the end inside a group
                // makes undo return to the start in one step. Example: start (10,10), dragged to
                // (50,40): an unrecorded reset to (10,10), then a recorded move to (50,40), which
                // undo reverts to (10,10).
                crossHairSelector.getSelectedCrossHair().setPosition(crossHairSelector.getTranslatedDragStart());

                plan.getUndoManager().enableUndoRegistration();
                plan.getUndoManager().beginUndoGrouping();
                crossHairSelector.getSelectedCrossHair().setPosition(dragEndX, dragEndY);

                plan.getUndoManager().endUndoGrouping();
                if (magnifierView != null)
                    magnifierView.setVisibility(View.GONE);
                // Clearing the drag point ends the drag, so later drag calls return false until a
                // new begin succeeds.
                dragPoint = null;
                return true;
            }
        }
        return false;
    }
}
