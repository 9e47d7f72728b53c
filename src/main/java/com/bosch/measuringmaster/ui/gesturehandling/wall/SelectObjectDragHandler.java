/*
 * Drags whichever wall object is under the finger at drag start, when the handler was built with
 * dragging enabled. The drag begin marks that object as being dragged and records its start
 * position, both here and in the selector. Each drag step moves the object without undo
 * registration. The drag end puts the object back at the start unrecorded, then sets the end
 * position with registration on, so undo takes it straight back to where the drag began. Finally
 * it clears the selection.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;

/**
 *
 * This class is dragging the selected object
 *
 */
public class SelectObjectDragHandler implements IDragHandler
{
    private IObjectSelector objectSelector;
    /**
     * The object under the finger at the last drag begin; a drag begin that hits nothing sets it
     * to null.
     */
    private ObjectModel object;
    /**
     * Allocated once in the constructor and refilled at each drag begin; the same instance is
     * handed to the selector.
     */
    private CGPoint dragStartPoint;
    private final boolean isObjectDrag;
    private final IWallHandler wallHandler;

    public SelectObjectDragHandler(IObjectSelector objectSelector, IWallHandler wallHandler,boolean isObjectDrag) {
        this.objectSelector = objectSelector;
        this.wallHandler = wallHandler;

        this.dragStartPoint = new CGPoint();

        this.isObjectDrag = isObjectDrag;
    }

    @Override
    public boolean handleDragBegin(CGPoint point, float scale, float constScreenScale)
    {
        if(!isObjectDrag)
            return false;

        this.object = wallHandler.objectFromPosition(point);
        if (object == null)
            return false;
        objectSelector.setSelectedObjectWhileDragging(object);
        this.dragStartPoint.set(wallHandler.positionFromObject(this.object));
        objectSelector.setTranslatedDragStart(dragStartPoint);

        return true;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float draggedX, float draggedY)
    {
        if (this.object!=null && isObjectDrag)
        {
            // Move currently selected object
            wallHandler.getUndoManager().disableUndoRegistration();

            wallHandler.setPosition(CGPoint.Make(draggedX, draggedY), this.object);
            wallHandler.getUndoManager().enableUndoRegistration();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleDragEnd() {
        if (this.object != null && isObjectDrag) {
            // The end position is read before the object is reset to the start.
            CGPoint dragEndPoint = wallHandler.positionFromObject(this.object);

            // Set object back to drag start and perform final drag operation with
            // enabled undo-registration to group this operation for the undo-stack
            wallHandler.getUndoManager().disableUndoRegistration();
            wallHandler.setPosition(dragStartPoint, this.object);
            wallHandler.getUndoManager().enableUndoRegistration();
            wallHandler.setPosition(dragEndPoint, this.object);

            // Clearing the selection means the moved object is not left selected after the drag.
            objectSelector.setSelectedObject(null);

            return true;
        }
        return false;
    }
}
