package com.bosch.measuringmaster.model;

import android.net.Uri;
import android.util.Log;

import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One element of a text note: a text with an optional picture and an optional audio recording.
 * The files live in the folders of the note (see {@link NoteModel#getImagesFolder()}).
 */
public class NoteElementModel {

	private static final String TAG = "NoteElementModel";

	private final String identifier;
	private String elementText = "";
	private String imagePath;
	private String audioFilePath;
	/**
	 * The text being typed that has not yet become an undo step of its own.
	 */
	private String noteUndoText;
	private UndoManager noteElementUndoManager;

	public NoteElementModel() {
		this(UUID.randomUUID().toString());
	}

	private NoteElementModel(String identifier) {
		this.identifier = identifier;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("identifier", identifier).put("elementText", elementText)
				.put("imagePath", imagePath).put("audioFilePath", audioFilePath);
	}

	public static NoteElementModel fromJSON(JSONObject json) {
		NoteElementModel element = new NoteElementModel(json.optString("identifier"));
		element.elementText = json.optString("elementText");
		element.imagePath = json.isNull("imagePath") ? null : json.optString("imagePath");
		element.audioFilePath = json.isNull("audioFilePath") ? null : json.optString("audioFilePath");
		return element;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getElementText() {
		return elementText;
	}

	/**
	 * Changes the text; with an undo manager set, undo brings the previous text back. The same text
	 * again is no change.
	 */
	public void setElementText(String text) {
		final String oldText = elementText;
		if (oldText.equals(text)) {
			return;
		}
		elementText = text;
		if (noteElementUndoManager != null) {
			noteElementUndoManager.registerUndo(new Runnable() {
				@Override
				public void run() {
					setElementText(oldText);
				}
			});
		}
	}

	public String getNoteUndoText() {
		return noteUndoText;
	}

	public void setNoteUndoText(String noteUndoText) {
		this.noteUndoText = noteUndoText;
	}

	public void setNoteElementUndoManager(UndoManager undoManager) {
		noteElementUndoManager = undoManager;
	}

	public boolean hasImage() {
		return imagePath != null;
	}

	public File getImageFile() {
		return imagePath != null ? new File(imagePath) : null;
	}

	/**
	 * Copies the picture behind the uri (from the gallery, the camera or a file) into the folder
	 * and makes it this element's picture.
	 */
	public void setImage(AbstractBaseActivity activity, File folder, Uri uri) {
		if (uri == null) {
			return;
		}
		File target = new File(folder, identifier + ".jpg");
		try {
			InputStream input = activity.getContentResolver().openInputStream(uri);
			if (input == null) {
				return;
			}
			try {
				OutputStream output = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = input.read(buffer)) > 0) {
						output.write(buffer, 0, count);
					}
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}
			imagePath = target.getAbsolutePath();
		} catch (IOException ex) {
			Log.e(TAG, "IOException", ex);
		}
	}

	/**
	 * Copies the picture file at the path into the folder and makes it this element's picture; a
	 * picture already in the folder is taken as it is.
	 */
	public void setImage(AbstractBaseActivity activity, File folder, String path) {
		File source = new File(path);
		File target = new File(folder, identifier + ".jpg");
		if (!source.getAbsolutePath().equals(target.getAbsolutePath())) {
			try {
				FileUtils.copyFile(source, target);
			} catch (IOException ex) {
				Log.e(TAG, "IOException", ex);
				return;
			}
		}
		if (target.exists()) {
			imagePath = target.getAbsolutePath();
		}
	}

	/**
	 * Deletes the picture file and removes it from this element.
	 */
	public void deleteImage() {
		FileUtils.deleteFile(imagePath);
		imagePath = null;
	}

	public String getAudioFilePath() {
		return audioFilePath;
	}

	public void setAudioFilePath(String audioFilePath) {
		this.audioFilePath = audioFilePath;
	}

	public void setAudioFile(File audioFile) {
		audioFilePath = audioFile != null ? audioFile.getAbsolutePath() : null;
	}

	/**
	 * Deletes the recording and removes it from this element.
	 */
	public void deleteAudioFile() {
		FileUtils.deleteFile(audioFilePath);
		audioFilePath = null;
	}
}
