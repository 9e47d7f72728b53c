package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A note or a to-do list. It belongs either to the project (attached identifier "0") or to the
 * plan, wall, picture or thermo measuring whose identifier is its attached identifier, where it
 * sits at a position. A text note holds note elements (text, picture, audio), a to-do list its
 * items, a text box its text.
 */
public class NoteModel implements Comparable<NoteModel> {

	/**
	 * Told whenever an item of the to-do list was added, removed, ticked or unticked.
	 */
	public interface OnTodoChangedListener {
		void onTodoUpdate();
	}

	/**
	 * Attached identifier of a note that belongs to the project itself.
	 */
	public static final String NOT_ATTACHED = "0";

	private final String identifier;
	private String name;
	private final NoteType noteType;
	private final String attachedIdentifier;
	private final CGPoint position;
	private Date modifiedDate = new Date();
	private boolean deleted;
	/**
	 * Only a text note has elements; null for the other kinds.
	 */
	private List<NoteElementModel> noteElements;
	private final List<NoteTextBoxModel> noteTextBoxElements = new ArrayList<>();
	private final List<NoteTodoModel> todos = new ArrayList<>();
	private UndoManager undoManager;
	private UndoManager todoUndoManager;
	private OnTodoChangedListener todoListener;

	/**
	 * A new note; a text note starts with one empty element.
	 *
	 * @param attachedIdentifier identifier of the item the note is on, "0" for a note of the project
	 */
	public NoteModel(String name, CGPoint position, NoteType noteType, String attachedIdentifier) {
		this(UUID.randomUUID().toString(), name, position, noteType, attachedIdentifier);
		if (noteType == NoteType.Text) {
			noteElements.add(new NoteElementModel());
		}
	}

	private NoteModel(String identifier, String name, CGPoint position, NoteType noteType, String attachedIdentifier) {
		this.identifier = identifier;
		this.name = name;
		this.position = position.copy();
		this.noteType = noteType;
		this.attachedIdentifier = attachedIdentifier;
		if (noteType == NoteType.Text) {
			noteElements = new ArrayList<>();
		}
	}

	/**
	 * @param type 0 name ascending, 1 name descending, 2 oldest change first, 3 newest change first
	 */
	public static Comparator<NoteModel> getComparator(final int type) {
		return new Comparator<NoteModel>() {
			@Override
			public int compare(NoteModel first, NoteModel second) {
				return JsonUtils.compareForList(type, first.getName(), first.getModifiedDate(), second.getName(),
						second.getModifiedDate());
			}
		};
	}

	/**
	 * Orders by name.
	 */
	@Override
	public int compareTo(NoteModel other) {
		return getName().compareToIgnoreCase(other.getName());
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("identifier", identifier);
		json.put("name", name);
		json.put("noteType", noteType.name());
		json.put("attachedIdentifier", attachedIdentifier);
		json.put("x", position.x);
		json.put("y", position.y);
		json.put("modifiedDate", modifiedDate.getTime());
		if (noteElements != null) {
			JSONArray elements = new JSONArray();
			for (NoteElementModel element : noteElements) {
				elements.put(element.toJSON());
			}
			json.put("noteElements", elements);
		}
		JSONArray textBoxes = new JSONArray();
		for (NoteTextBoxModel textBox : noteTextBoxElements) {
			textBoxes.put(textBox.toJSON());
		}
		json.put("noteTextBoxElements", textBoxes);
		JSONArray todoItems = new JSONArray();
		for (NoteTodoModel todo : todos) {
			todoItems.put(todo.toJSON());
		}
		json.put("todos", todoItems);
		return json;
	}

	public static NoteModel fromJSON(JSONObject json) {
		NoteModel note = new NoteModel(json.optString("identifier"), json.optString("name"),
				new CGPoint((float) json.optDouble("x", 0), (float) json.optDouble("y", 0)),
				NoteType.valueOf(json.optString("noteType", NoteType.Text.name())),
				json.optString("attachedIdentifier", NOT_ATTACHED));
		note.modifiedDate = new Date(json.optLong("modifiedDate"));
		JSONArray elements = json.optJSONArray("noteElements");
		if (elements != null && note.noteElements != null) {
			for (int i = 0; i < elements.length(); i++) {
				note.noteElements.add(NoteElementModel.fromJSON(elements.optJSONObject(i)));
			}
		}
		JSONArray textBoxes = json.optJSONArray("noteTextBoxElements");
		if (textBoxes != null) {
			for (int i = 0; i < textBoxes.length(); i++) {
				note.noteTextBoxElements.add(NoteTextBoxModel.fromJSON(textBoxes.optJSONObject(i)));
			}
		}
		JSONArray todoItems = json.optJSONArray("todos");
		if (todoItems != null) {
			for (int i = 0; i < todoItems.length(); i++) {
				note.todos.add(NoteTodoModel.fromJSON(todoItems.optJSONObject(i)));
			}
		}
		return note;
	}

	/**
	 * @return the notes of a plan, wall, picture or thermo measuring for its JSON
	 */
	static JSONArray toJSONArray(List<NoteModel> notes) throws JSONException {
		JSONArray array = new JSONArray();
		for (NoteModel note : notes) {
			array.put(note.toJSON());
		}
		return array;
	}

	/**
	 * Reads the notes written by {@link #toJSONArray(List)} into the list; they take the undo
	 * manager of the drawing they are on.
	 */
	static void readJSONArray(JSONArray array, UndoManager undoManager, List<NoteModel> notes) {
		for (int i = 0; array != null && i < array.length(); i++) {
			NoteModel note = fromJSON(array.optJSONObject(i));
			note.setUndoManager(undoManager);
			notes.add(note);
		}
	}

	/**
	 * @return the note of the list with the identifier, or null
	 */
	static NoteModel findById(List<NoteModel> notes, String identifier) {
		for (NoteModel note : notes) {
			if (note.getIdentifier().equals(identifier)) {
				return note;
			}
		}
		return null;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NoteType getNoteType() {
		return noteType;
	}

	/**
	 * @return the identifier of the plan, wall, picture or thermo measuring the note is on, "0" for
	 * a note of the project
	 */
	public String getAttachedIdentifier() {
		return attachedIdentifier;
	}

	public CGPoint getPosition() {
		return position;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Marking the note modified makes now its last change.
	 */
	public void setModified(boolean modified) {
		if (modified) {
			modifiedDate = new Date();
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Marks the note as deleted, for the project manager when it deletes the note.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * The folder the pictures of the note's elements are kept in, next to the notes of the selected
	 * project.
	 */
	public File getImagesFolder() {
		return getFolder("images");
	}

	/**
	 * The folder the audio recordings of the note's elements are kept in.
	 */
	public File getAudioFolder() {
		return getFolder("audio");
	}

	private File getFolder(String kind) {
		return FileUtils.getDirectory("projects" + File.separator + MeasuringMasterApp.getSelectedprojID()
				+ File.separator + "notes" + File.separator + identifier + File.separator + kind);
	}

	/**
	 * Sets the position, e.g. while the note is dragged, without an undo step.
	 */
	public void moveWithoutUndoRegistration(float x, float y) {
		position.set(x, y);
	}

	/**
	 * Sets the position as one undo step of the note's undo manager.
	 */
	public void moveWithUndoGrouping(float x, float y) {
		final float oldX = position.x;
		final float oldY = position.y;
		position.set(x, y);
		setModified(true);
		if (undoManager != null) {
			undoManager.beginUndoGrouping();
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					moveWithUndoGrouping(oldX, oldY);
				}
			});
			undoManager.endUndoGrouping();
		}
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * The undo manager of the drawing the note is on; its text boxes use it as well.
	 */
	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
		for (NoteTextBoxModel textBox : noteTextBoxElements) {
			textBox.setUndoManager(undoManager);
		}
	}

	/**
	 * The undo manager the changes of the to-do items are registered with.
	 */
	public void setToDoUndoManager(UndoManager undoManager) {
		todoUndoManager = undoManager;
	}

	public void setTodoListener(OnTodoChangedListener listener) {
		todoListener = listener;
	}

	public List<NoteElementModel> getNoteElements() {
		return noteElements;
	}

	/**
	 * Adds an element at the end; undo removes it again.
	 */
	public void addNoteElement(final NoteElementModel element) {
		noteElements.add(element);
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					removeNoteElement(element);
				}
			});
		}
	}

	private void removeNoteElement(final NoteElementModel element) {
		noteElements.remove(element);
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					addNoteElement(element);
				}
			});
		}
	}

	/**
	 * Removes all elements, e.g. before the elements of another note are taken over.
	 */
	public void resetNoteElements() {
		noteElements.clear();
	}

	public List<NoteTextBoxModel> getNoteTextBoxElements() {
		return noteTextBoxElements;
	}

	public void addNoteTextBoxElement(NoteTextBoxModel textBox) {
		noteTextBoxElements.add(textBox);
	}

	public List<NoteTodoModel> getTodos() {
		return todos;
	}

	/**
	 * @return a new list of the items not yet done, in the order of the to-do list
	 */
	public List<NoteTodoModel> getAllOpenTodos() {
		List<NoteTodoModel> open = new ArrayList<>();
		for (NoteTodoModel todo : todos) {
			if (!todo.isDone()) {
				open.add(todo);
			}
		}
		return open;
	}

	/**
	 * @return a new list of the items done, in the order of the to-do list
	 */
	public List<NoteTodoModel> getAllDoneTodos() {
		List<NoteTodoModel> done = new ArrayList<>();
		for (NoteTodoModel todo : todos) {
			if (todo.isDone()) {
				done.add(todo);
			}
		}
		return done;
	}

	/**
	 * Adds an item at the end of the to-do list; undo removes it again.
	 */
	public void addTodo(final NoteTodoModel todo) {
		todos.add(todo);
		if (todoUndoManager != null) {
			todoUndoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					removeTodo(todo);
				}
			});
		}
		onTodoChanged();
	}

	/**
	 * Removes an item of the to-do list; undo puts it back at its place.
	 */
	public void removeTodo(final NoteTodoModel todo) {
		final int index = todos.indexOf(todo);
		if (index < 0) {
			return;
		}
		todos.remove(index);
		if (todoUndoManager != null) {
			todoUndoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					todos.add(index, todo);
					todoUndoManager.registerUndo(new Runnable() {
						@Override
						public void run() {
							removeTodo(todo);
						}
					});
					onTodoChanged();
				}
			});
		}
		onTodoChanged();
	}

	/**
	 * Ticks (done true) or unticks an item; undo brings its previous state back.
	 */
	public void setTodo(final NoteTodoModel todo, boolean done) {
		final boolean wasDone = todo.isDone();
		todo.setDone(done);
		if (todoUndoManager != null) {
			todoUndoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					setTodo(todo, wasDone);
				}
			});
		}
		onTodoChanged();
	}

	private void onTodoChanged() {
		if (todoListener != null) {
			todoListener.onTodoUpdate();
		}
	}
}
