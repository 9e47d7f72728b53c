package com.bosch.measuringmaster.utils;

import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;

/**
 * Listener of a picture or thermo screen for its tool menu and its draw view: tools chosen,
 * scrolling, dragging and the selection of highlighters and notes.
 */
public interface OnMenuSelectedListener {

    /**
     * @param menuId the id of the tool chosen in the menu
     */
    void onMenuSelected(int menuId);

    void onColorChanged(int color);

    void doScrolling(float scale);

    void endScrolling(float scale);

    void onDragStarted();

    void onDragging();

    void onDragEnded();

    void onSelectedHighlighterChanged(HighlighterModel highlighter);

    void onSelectedNoteChanged(NoteModel note, NoteModel deselectedNote);

    /**
     * @param touching whether a finger is on the draw view
     */
    void onUserTouchEnable(boolean touching);

    /**
     * The measurements menu was chosen; only the thermo screen has it.
     */
    default void onMeasurementsSelected() {
    }

    /**
     * A note was selected or deselected on a thermo screen, whose popup layer then makes room for
     * the note popover.
     */
    default void updatePopupOnNoteSelected(Boolean selected) {
    }
}
