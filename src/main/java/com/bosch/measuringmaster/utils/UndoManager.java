package com.bosch.measuringmaster.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Records undo operations of a model and replays them. A model registers the inverse of every
 * change it makes ({@link #registerUndo(Runnable)}); running an inverse during undo registers the
 * inverse of that in turn, which becomes the redo operation. Operations registered between
 * {@link #beginUndoGrouping()} and {@link #endUndoGrouping()} (groups may nest) are undone as one
 * step; an operation registered outside a group is a step of its own.
 */
public class UndoManager {

	/**
	 * Listener told whenever an undo group was closed or a step was undone or redone.
	 */
	public interface UndoManagerDidCloseUndoGroupNotification {
		void didChangeUndoStack();
	}

	private final List<List<Runnable>> undoStack = new ArrayList<>();
	private final List<List<Runnable>> redoStack = new ArrayList<>();
	private final List<UndoManagerDidCloseUndoGroupNotification> listeners = new ArrayList<>();
	private List<Runnable> openGroup;
	private int groupingLevel;
	private int disableCount;
	private boolean undoing;
	private boolean redoing;

	/**
	 * Registers the operation that reverts a change just made. Ignored while registration is
	 * disabled.
	 */
	public void registerUndo(Runnable operation) {
		if (disableCount > 0) {
			return;
		}
		if (groupingLevel > 0) {
			openGroup.add(operation);
		} else {
			List<Runnable> group = new ArrayList<>();
			group.add(operation);
			closeGroup(group);
		}
	}

	public void beginUndoGrouping() {
		if (groupingLevel == 0) {
			openGroup = new ArrayList<>();
		}
		groupingLevel++;
	}

	public void endUndoGrouping() {
		if (groupingLevel == 0) {
			return;
		}
		groupingLevel--;
		if (groupingLevel == 0) {
			List<Runnable> group = openGroup;
			openGroup = null;
			if (!group.isEmpty()) {
				closeGroup(group);
			}
		}
	}

	private void closeGroup(List<Runnable> group) {
		if (undoing) {
			redoStack.add(group);
		} else {
			undoStack.add(group);
			if (!redoing) {
				redoStack.clear();
			}
		}
		notifyListeners();
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public void undo() {
		if (!canUndo()) {
			return;
		}
		undoing = true;
		replay(undoStack.remove(undoStack.size() - 1));
		undoing = false;
		notifyListeners();
	}

	public void redo() {
		if (!canRedo()) {
			return;
		}
		redoing = true;
		replay(redoStack.remove(redoStack.size() - 1));
		redoing = false;
		notifyListeners();
	}

	/**
	 * Runs the operations of a group in reverse order of registration, collecting the inverse
	 * operations they register into one new group.
	 */
	private void replay(List<Runnable> group) {
		beginUndoGrouping();
		for (int i = group.size() - 1; i >= 0; i--) {
			group.get(i).run();
		}
		endUndoGrouping();
	}

	public void disableUndoRegistration() {
		disableCount++;
	}

	public void enableUndoRegistration() {
		if (disableCount > 0) {
			disableCount--;
		}
	}

	public void removeAllActions() {
		undoStack.clear();
		redoStack.clear();
		openGroup = groupingLevel > 0 ? new ArrayList<Runnable>() : null;
	}

	public void registerDidCloseUndoGroupNotification(UndoManagerDidCloseUndoGroupNotification listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDidCloseUndoGroupNotification(UndoManagerDidCloseUndoGroupNotification listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		for (UndoManagerDidCloseUndoGroupNotification listener : new ArrayList<>(listeners)) {
			listener.didChangeUndoStack();
		}
	}
}
