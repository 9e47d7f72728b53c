/*
 * Handles a tap while the note tool is active by creating a note at the tap point, but only when
 * this handler was built for new notes and no existing note lies within the scaled hit radius. It
 * picks the title and the creation call from the selector's note type. Text boxes are added as
 * empty text notes and open the note dialog. Other types are added and selected inside one undo
 * group. Every created note ends up selected, and the plan switches to Select mode.
 */
package com.bosch.measuringmaster.ui.gesturehandling.note;

import android.content.Context;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.selector.INoteSelector;

/** Handles a tap on the model when the note tool is active. It will add a new note at this position, if no note has been hit */
public class DrawNoteTapHandler implements ITapHandler {
    private INoteSelector noteSelector;
    private final IPlanHandler planHandler;
    private Context ctx;
    private boolean isNewNote;

    public DrawNoteTapHandler(INoteSelector noteSelector, Context ctx, IPlanHandler planHandler, boolean isNewNote) {
        this.noteSelector = noteSelector;
        this.planHandler = planHandler;
        this.ctx = ctx;
        this.isNewNote = isNewNote;
    }

    @Override
    public boolean handleTap(final CGPoint currentTouchPoint, final float currentScale, final float constScreenScale) {
        // The hit radius shrinks with the square root of the zoom, so a zoom of 4 gives a factor
        // of 0.5 and halves the selector's max distance.
        float sizeFactor = (float)(1./Math.sqrt(currentScale));
        final float maxDistance = noteSelector.getMaxDistance() * sizeFactor;

        NoteType noteType = noteSelector.getNoteType();
        if (noteType == null) {
            noteType = NoteType.None;
        }
        // A new note is made only on a miss; tapping an existing note, or having isNewNote false,
        // returns false without changing anything.
        final NoteModel hitNote = planHandler.hitNoteTest(currentTouchPoint, maxDistance);
        if (hitNote == null && isNewNote) {
            NoteModel newNote;

            // To-do notes get the to_do string as their title, and text boxes go through
            // createTextBoxAtPosition; every other type, including None, becomes a plain note
            // titled with the note string.
            if (noteType == NoteType.Todos) {
                newNote = planHandler.createNoteAtPosition(ctx.getResources().getString(R.string.to_do), currentTouchPoint, noteType);
            } else if (noteType == NoteType.TextBox) {
                newNote = planHandler.createTextBoxAtPosition(ctx.getResources().getString(R.string.note), currentTouchPoint, noteType);
            } else {
                newNote = planHandler.createNoteAtPosition(ctx.getResources().getString(R.string.note), currentTouchPoint, noteType);
            }
            // The text box path opens no undo group. The other path begins a group here and ends
            // it just after selecting the note, so adding and selecting undo as one step.
            if (noteType == NoteType.TextBox) {
                planHandler.addEmptyTextNote(newNote);
                noteSelector.showNoteDialog(true);
            } else {
                planHandler.getUndoManager().beginUndoGrouping();
                planHandler.addNote(newNote);
            }
            if (noteType != NoteType.TextBox) {
                noteSelector.selectNote(newNote);

                planHandler.getUndoManager().endUndoGrouping();
            }

            // Both paths finish here, so a text box is also selected and the tool mode drops back
            // to Select after a single note has been placed.
            noteSelector.delegateSetActionMode(PlanActionMode.Select);
            noteSelector.selectNote(newNote);
            return true;
        }
        return false;
    }
}
