package com.bosch.measuringmaster.project;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanDragSelector;
import com.bosch.measuringmaster.utils.UndoManager;

/**
 * A drawing (plan or wall side) that holds notes at positions and can be zoomed and scrolled.
 */
public interface IPlanHandler extends IPlanDragSelector {

	boolean isQuickSketch();

	void setZoomScale(float zoomScale);

	UndoManager getUndoManager();

	/**
	 * @return the note whose position lies within maxDistance of the point, or null
	 */
	NoteModel hitNoteTest(CGPoint point, float maxDistance);

	NoteModel createNoteAtPosition(String name, CGPoint position, NoteType noteType);

	NoteModel createTextBoxAtPosition(String name, CGPoint position, NoteType noteType);

	/**
	 * Adds the note with undo registration.
	 */
	void addNote(NoteModel note);

	/**
	 * Adds a text box note that is still empty, without undo registration.
	 */
	void addEmptyTextNote(NoteModel note);

	CGPoint positionFromNote(NoteModel note);

	void setPosition(CGPoint position, NoteModel note);
}
