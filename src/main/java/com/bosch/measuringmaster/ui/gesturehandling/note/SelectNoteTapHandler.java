/*
 * Handles a tap when note selection is on, using the selector's unscaled max distance for every
 * hit test. It either deselects, selects the hit note, or opens the dialog for a text box.
 */
package com.bosch.measuringmaster.ui.gesturehandling.note;

import android.content.Context;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.project.IPlanHandler;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.selector.INoteSelector;

/** Handles a tap when note selection is enabled: selects the hit note or deselects the current one. */
public class SelectNoteTapHandler implements ITapHandler {
    private INoteSelector noteSelector;
    private IPlanHandler plan;
    private Context context;
    private final boolean isNoteSelectEnabled;

    public SelectNoteTapHandler(INoteSelector selector, IPlanHandler plan, boolean isNoteSelectEnabled, final float currentScale) {
        this.plan = plan;
        this.noteSelector = selector;
        this.isNoteSelectEnabled = isNoteSelectEnabled;
    }

    @Override
    public boolean handleTap(final CGPoint currentTouchPoint, final float currentScale, final float constScreenScale) {
        if (!isNoteSelectEnabled) {
            return false;
        }
        NoteModel selectedNote = noteSelector.getSelectedNote();
        final float maxDistance = noteSelector.getMaxDistance();
        // When something is selected and the tap hits any note, the tap only deselects, unless the
        // current selection is a text box. In that case the code falls through and selects the hit
        // note instead.
        if (selectedNote != null && plan.hitNoteTest(currentTouchPoint, maxDistance) != null) {
            if (!selectedNote.getNoteType().equals(NoteType.TextBox)) {
                noteSelector.deselectNote();
                return true;
            }
        }
        NoteModel hitNote = plan.hitNoteTest(currentTouchPoint, maxDistance);
        // A miss clears the selection, but it still returns false, so the tap counts as unhandled.
        if (hitNote == null) {
            noteSelector.deselectNote();
            return false;
        } else {
            // Tapping a text box opens its dialog as well as selecting it.
            if (hitNote.getNoteType() == NoteType.TextBox) {
                noteSelector.showNoteDialog(true);
            }
            noteSelector.selectNote(hitNote);
        }
        return true;
    }
}
