/*
 * Shows the selected note of a picture in one shared list, either as the elements of a text note
 * or as the items of a to-do note. setSelectedNote chooses the mode by note type and records how
 * many elements carry audio. To-do changes made here alter the note, mark it modified and rebuild
 * the list. refreshAudioIcon compares the audio count with that record to tell the listener about
 * added or deleted recordings. Showing and hiding are reported to the title delegate.
 */
package com.bosch.measuringmaster.ui.popover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.ui.adapter.NoteAdapter;
import com.bosch.measuringmaster.ui.adapter.TodoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The popover of the selected note of a picture: the text of a text note (with its pictures and
 * audio) or the items of a to-do list, which can be added and ticked here.
 */
public class NotePopover extends BasePopover {

    /**
     * Told when the audio of the note was recorded or deleted.
     */
    public interface AudioNoteModified {
        void onAudioNoteModified();
    }

    private final TextView titleView;
    private final ListView list;
    private final LinearLayout todoInput;
    private final EditText todoText;
    private final NoteAdapter noteAdapter;
    private final TodoAdapter openTodoAdapter;
    private NoteModel selectedNote;
    private AudioNoteModified listener;
    /**
     * Elements with a non-empty audio path, counted at selection and at each refreshAudioIcon.
     */
    private int audioCount;

    public NotePopover(ViewGroup parentLayer) {
        super(parentLayer);
        titleView = addTitleBar("");
        View content = inflate(getContext(), R.layout.popover_note, null);
        addView(content);
        list = (ListView) content.findViewById(R.id.popover_note_list);
        todoInput = (LinearLayout) content.findViewById(R.id.popover_todo_input);
        todoText = (EditText) content.findViewById(R.id.popover_todo_text);
        Button addTodo = (Button) content.findViewById(R.id.popover_todo_add);
        noteAdapter = new NoteAdapter(getContext(), R.layout.list_item_note);
        openTodoAdapter = new TodoAdapter(getContext(), R.layout.list_item_todo, false);
        addTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addTodo();
            }
        });
        openTodoAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteTodoModel todo = openTodoAdapter.getItem(position);
                // The reported id tells the done button, which removes the item, from a tap
                // elsewhere on the row, which flips its done state.
                if (id == R.id.popover_todo_item_done) {
                    selectedNote.removeTodo(todo);
                } else {
                    selectedNote.setTodo(todo, !todo.isDone());
                }
                selectedNote.setModified(true);
                refreshToDoPopOver();
            }
        });
    }

    private void addTodo() {
        String text = todoText.getText().toString().trim();
        // Whitespace-only text or no selected note adds nothing, and the typed text is kept.
        if (selectedNote != null && !text.isEmpty()) {
            selectedNote.addTodo(new NoteTodoModel(text));
            selectedNote.setModified(true);
            todoText.setText("");
            refreshToDoPopOver();
        }
    }

    public void setListener(AudioNoteModified listener) {
        this.listener = listener;
    }

    public NoteModel getSelectedNote() {
        return selectedNote;
    }

    /**
     * Shows the content of the note.
     */
    public void setSelectedNote(NoteModel note) {
        selectedNote = note;
        // A null note is stored, but the title and list keep showing the previous note.
        if (note == null) {
            return;
        }
        titleView.setText(note.getName());
        // Baseline for refreshAudioIcon's change check.
        audioCount = countAudio();
        if (note.getNoteType() == NoteType.Todos) {
            refreshToDoPopOver();
        } else {
            refreshNoteAdapter();
        }
    }

    public NoteAdapter getNoteAdapter() {
        return noteAdapter;
    }

    /**
     * @return the element of the text note whose text is typed, or null for other notes
     */
    public NoteElementModel getNoteElement() {
        if (selectedNote == null || selectedNote.getNoteElements() == null || selectedNote.getNoteElements().isEmpty()) {
            return null;
        }
        return selectedNote.getNoteElements().get(0);
    }

    /**
     * Shows the elements of the text note again.
     */
    public void refreshNoteAdapter() {
        todoInput.setVisibility(GONE);
        // The to-do input row is hidden because text notes cannot take items.
        noteAdapter.set(selectedNote != null ? selectedNote.getNoteElements() : null);
        list.setAdapter(noteAdapter);
    }

    /**
     * Shows the open items of the to-do list again.
     */
    public void refreshToDoPopOver() {
        todoInput.setVisibility(VISIBLE);
        // Without a note an empty list is shown.
        List<NoteTodoModel> todos = selectedNote != null ? selectedNote.getTodos() : new ArrayList<NoteTodoModel>();
        openTodoAdapter.set(todos);
        list.setAdapter(openTodoAdapter);
    }

    /**
     * Shows whether the note has audio; when a recording was added or deleted since, the listener
     * is told.
     */
    public void refreshAudioIcon() {
        if (selectedNote != null && selectedNote.getNoteType() != NoteType.Todos) {
            noteAdapter.notifyDataSetChanged();
            int count = countAudio();
            // With 1 recording at selection and that recording since deleted, count is 0, so the
            // listener is told. Updating audioCount afterwards keeps the next refresh from
            // reporting the same change; the count is updated even without a listener.
            if (count != audioCount && listener != null) {
                listener.onAudioNoteModified();
            }
            audioCount = count;
        }
    }

    private int countAudio() {
        int count = 0;
        if (selectedNote != null && selectedNote.getNoteElements() != null) {
            for (NoteElementModel element : selectedNote.getNoteElements()) {
                if (element.getAudioFilePath() != null && !element.getAudioFilePath().isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void showPopupAtPosition(int x, int y) {
        super.showPopupAtPosition(x, y);
        if (getTitlePopoverDelegate() != null) {
            getTitlePopoverDelegate().updatePopupOnNoteSelected(true);
        }
    }

    @Override
    public void hidePopup() {
        // Read before hiding so the delegate is told only when an open popover is closed.
        boolean wasVisible = isVisible();
        super.hidePopup();
        if (wasVisible && getTitlePopoverDelegate() != null) {
            getTitlePopoverDelegate().updatePopupOnNoteSelected(false);
        }
    }
}
