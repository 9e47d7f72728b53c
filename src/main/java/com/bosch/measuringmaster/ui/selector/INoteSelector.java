package com.bosch.measuringmaster.ui.selector;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;

/**
 * A view that selects, places and drags notes.
 */
public interface INoteSelector {

	void selectNote(NoteModel note);

	void deselectNote();

	NoteModel getSelectedNote();

	NoteType getNoteType();

	/**
	 * @return the distance in model units within which a touch hits a note
	 */
	float getMaxDistance();

	void setActionMode(PlanActionMode actionMode);

	void delegateSetActionMode(PlanActionMode actionMode);

	void delegateOnDragStarted();

	void setTranslatedDragStart(CGPoint translatedDragStart);

	void showNoteDialog(boolean showNoteDialog);
}
