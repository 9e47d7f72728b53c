/*
 * Moves an existing note with a drag gesture in three steps that must run in order.
 * handleDragBegin hit-tests the start point, selects the note and records its starting position.
 * handleDrag moves it with undo registration off. handleDragEnd silently puts the note back at the
 * start and then applies the final position with undo on, so the whole drag undoes as one move
 * back to where it began. Plan handlers that are a WallSideModel are moved through the plan
 * handler's position methods, while other handlers move the note object directly.
 */
package com.bosch.measuringmaster.ui.gesturehandling.note;

import android.view.MotionEvent;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.selector.INoteSelector;

public class SelectNoteDragHandler implements IDragHandler {
    private NoteModel note;
    private final boolean isNoteDrag;
    private INoteSelector noteSelector;
    /**
     * This extra amount is added to the zoom-based factor to widen the grab radius beyond the one
     * used by the tap handlers.
     */
    private final float sizeFactor;
    private CGPoint dragStartPoint;
    private CGPoint dragEndPoint;
    private final IPlanHandler planHandler;

    public SelectNoteDragHandler(INoteSelector noteSelector, IPlanHandler planHandler, float sizeFactor, boolean isNoteDrag) {
        this.noteSelector = noteSelector;
        this.planHandler = planHandler;
        dragStartPoint = new CGPoint();
        dragEndPoint = new CGPoint();
        this.sizeFactor = sizeFactor;
        this.isNoteDrag = isNoteDrag;
    }

    @Override
    public boolean handleDragBegin(final CGPoint start, final float currentScale, final float startScale) {
        if (!isNoteDrag) {
            return false;
        }
        // For example, a zoom of 4 gives 0.5, and a stored sizeFactor of 0.5 makes the factor 1.0,
        // so the full selector distance is used.
        float sizeFactor = (float) (1./Math.sqrt(currentScale)) + this.sizeFactor;
        final float maxDistance = noteSelector.getMaxDistance() * sizeFactor;
        // The note found here is kept for the whole gesture; handleDrag and handleDragEnd do
        // nothing while it is null.
        note = planHandler.hitNoteTest(start, maxDistance);
        if (note == null) {
            return false;
        }
        noteSelector.selectNote(note);

        // On a wall side, the start is read from the plan handler's mapping of the note rather
        // than the note's own stored position.
        if (planHandler instanceof WallSideModel) {
            dragStartPoint.set(planHandler.positionFromNote(note));
        } else {
            dragStartPoint.set(note.getPosition());
        }
        noteSelector.setTranslatedDragStart(dragStartPoint);
        noteSelector.delegateOnDragStarted();
        return true;
    }

    @Override
    public boolean handleDrag(MotionEvent event, final float pointX, final float pointY) {
        if (note == null || !isNoteDrag) {
            return false;
        }

        if (planHandler instanceof WallSideModel) {
            // Undo is switched off around each move so that the many intermediate positions are
            // not recorded; only handleDragEnd registers the move.
            planHandler.getUndoManager().disableUndoRegistration();
            planHandler.setPosition(CGPoint.Make(pointX, pointY), note);
            planHandler.getUndoManager().enableUndoRegistration();
        } else {
            note.moveWithoutUndoRegistration(pointX, pointY);
        }
        return true;
    }

    /** The drag ended. If we moved our selected note, this registers it in the undo system */
    @Override
    public boolean handleDragEnd() {
        if (note == null || !isNoteDrag) {
            return false;
        }

        if (planHandler instanceof WallSideModel) {
            // The final position is captured before the reset, because resetting to the start
            // overwrites it. Replaying start-then-final with registration on makes undo restore
            // dragStartPoint.
            CGPoint position = planHandler.positionFromNote(note);

            planHandler.getUndoManager().disableUndoRegistration();
            planHandler.setPosition(dragStartPoint, note);
            planHandler.getUndoManager().enableUndoRegistration();
            planHandler.setPosition(position, note);
            noteSelector.deselectNote();
        } else {
            // The coordinates are copied into dragEndPoint first, since moving the note back to
            // the start changes what note.getPosition returns.
            dragEndPoint.set(note.getPosition().x, note.getPosition().y);
            note.moveWithoutUndoRegistration(dragStartPoint.x, dragStartPoint.y);
            note.moveWithUndoGrouping(dragEndPoint.x, dragEndPoint.y);
        }
        return true;
    }
}
