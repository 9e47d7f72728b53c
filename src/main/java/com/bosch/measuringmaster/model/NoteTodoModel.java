package com.bosch.measuringmaster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.Date;

/**
 * One item of a to-do list: its text and whether it is done.
 */
public class NoteTodoModel {

	private final String text;
	private boolean done;
	private Date createdDate = new Date();

	public NoteTodoModel(String text) {
		this.text = text;
	}

	/**
	 * @param type 0 text ascending, 1 text descending, 2 oldest first, 3 newest first
	 */
	public static Comparator<NoteTodoModel> getComparator(final int type) {
		return new Comparator<NoteTodoModel>() {
			@Override
			public int compare(NoteTodoModel first, NoteTodoModel second) {
				switch (type) {
					case 0:
						return first.getText().compareToIgnoreCase(second.getText());
					case 1:
						return second.getText().compareToIgnoreCase(first.getText());
					case 2:
						return first.createdDate.compareTo(second.createdDate);
					default:
						return second.createdDate.compareTo(first.createdDate);
				}
			}
		};
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("text", text).put("done", done).put("createdDate", createdDate.getTime());
	}

	public static NoteTodoModel fromJSON(JSONObject json) {
		NoteTodoModel todo = new NoteTodoModel(json.optString("text"));
		todo.done = json.optBoolean("done");
		todo.createdDate = new Date(json.optLong("createdDate"));
		return todo;
	}

	public String getText() {
		return text;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Ticks or unticks the item; {@link NoteModel#setTodo(NoteTodoModel, boolean)} is the way to do it
	 * with undo.
	 */
	void setDone(boolean done) {
		this.done = done;
	}
}
