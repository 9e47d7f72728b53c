/*
 * Checks NoteModel in three ways: a JSON round trip of a text note and of a to-do note, undo and
 * redo of to-do changes through a shared UndoManager, and that a drag registers a single undo
 * step. Undo managers and the to-do listener are attached before any change, because only changes
 * made after that point are recorded or reported.
 */
package com.bosch.measuringmaster.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.utils.UndoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteModelTest {

    /** What the project manager and the owners of attached notes store comes back the same. */
    @Test
    public void notesAndToDosSurviveStorage() throws Exception {
        NoteModel note = new NoteModel("Kitchen", new CGPoint(12f, 34f), NoteType.Text, "plan-1");
        // A text note gets one element from its constructor, so get(0) is valid before anything is
        // added.
        NoteElementModel element = note.getNoteElements().get(0);
        element.setElementText("check the socket");
        element.setAudioFilePath("/a/b.3gp");
        NoteModel copy = NoteModel.fromJSON(note.toJSON());
        assertEquals(note.getIdentifier(), copy.getIdentifier());
        assertEquals("plan-1", copy.getAttachedIdentifier());
        assertEquals(NoteType.Text, copy.getNoteType());
        assertEquals(34f, copy.getPosition().y, 0f);
        NoteElementModel copiedElement = copy.getNoteElements().get(0);
        assertEquals(element.getIdentifier(), copiedElement.getIdentifier());
        assertEquals("check the socket", copiedElement.getElementText());
        assertEquals("/a/b.3gp", copiedElement.getAudioFilePath());
        assertFalse(copiedElement.hasImage());

        NoteModel todo = new NoteModel("To-do", new CGPoint(), NoteType.Todos, "0");
        todo.addTodo(new NoteTodoModel("paint"));
        todo.addTodo(new NoteTodoModel("tiles"));
        // Ticking the second item moves "tiles" to the done list and leaves "paint" as the only
        // open item, which the copy must keep.
        todo.setTodo(todo.getTodos().get(1), true);
        NoteModel todoCopy = NoteModel.fromJSON(todo.toJSON());
        // After the round trip a to-do note carries no elements, only its to-dos.
        assertNull(todoCopy.getNoteElements());
        assertEquals("paint", todoCopy.getAllOpenTodos().get(0).getText());
        assertEquals("tiles", todoCopy.getAllDoneTodos().get(0).getText());
    }

    /** Undo of to-do changes (the note popover's undo button) restores items, order and ticks. */
    @Test
    public void toDoChangesAreUndoneAndRedone() {
        UndoManager undoManager = new UndoManager();
        NoteModel todo = new NoteModel("To-do", new CGPoint(), NoteType.Todos, "picture-1");
        todo.setToDoUndoManager(undoManager);
        // A one-element array lets the anonymous listener count into a final local.
        final int[] updates = {0};
        todo.setTodoListener(new NoteModel.OnTodoChangedListener() {
            @Override
            public void onTodoUpdate() {
                updates[0]++;
            }
        });
        NoteTodoModel first = new NoteTodoModel("first");
        NoteTodoModel second = new NoteTodoModel("second");
        todo.addTodo(first);
        todo.addTodo(second);
        todo.setTodo(second, true);
        todo.removeTodo(first);
        assertEquals(1, todo.getTodos().size());

        // Undo works newest first: the first undo puts back the removed item, and the second
        // clears the tick. Redo then applies the tick again, followed by the removal.
        undoManager.undo();
        assertEquals(first, todo.getTodos().get(0));
        undoManager.undo();
        assertFalse(second.isDone());
        undoManager.redo();
        assertTrue(second.isDone());
        undoManager.redo();
        assertEquals(1, todo.getTodos().size());
        // Four changes plus two undos and two redos give 8, one update for each.
        assertEquals(8, updates[0]);
    }

    /** A drag ends in one undo step that puts the note back where the drag began. */
    @Test
    public void movedNoteGoesBackOnUndo() {
        UndoManager undoManager = new UndoManager();
        NoteModel note = new NoteModel("Note", new CGPoint(1f, 1f), NoteType.Text, "thermo-1");
        note.setUndoManager(undoManager);
        // Moves without registration change the position but add no undo step, and these two leave
        // the note at (1, 1).
        note.moveWithoutUndoRegistration(5f, 5f);
        note.moveWithoutUndoRegistration(1f, 1f);
        note.moveWithUndoGrouping(5f, 6f);
        assertEquals(6f, note.getPosition().y, 0f);
        undoManager.undo();
        assertEquals(1f, note.getPosition().y, 0f);
        // Only the grouped move registered a step, so a single undo empties the stack.
        assertFalse(undoManager.canUndo());
    }
}
