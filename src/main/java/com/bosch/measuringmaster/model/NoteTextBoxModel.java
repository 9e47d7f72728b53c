package com.bosch.measuringmaster.model;

import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text of a text box note drawn on a plan, picture or thermo measuring.
 */
public class NoteTextBoxModel {

	private String text;
	private UndoManager undoManager;

	/**
	 * @param undoManager the undo manager of the drawing the text box is on, or null
	 */
	public NoteTextBoxModel(String text, UndoManager undoManager) {
		this.text = text;
		this.undoManager = undoManager;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("text", text);
	}

	public static NoteTextBoxModel fromJSON(JSONObject json) {
		return new NoteTextBoxModel(json.optString("text"), null);
	}

	/**
	 * Set by the note when it gets the undo manager of its drawing.
	 */
	void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public String getText() {
		return text;
	}

	/**
	 * Changes the text; undo brings the previous text back.
	 */
	public void setText(final String text) {
		final String oldText = this.text;
		this.text = text;
		if (undoManager != null) {
			undoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					setText(oldText);
				}
			});
		}
	}
}
