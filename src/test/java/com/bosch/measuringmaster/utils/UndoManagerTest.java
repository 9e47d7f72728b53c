package com.bosch.measuringmaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PointModel;

import org.junit.Test;

/**
 * The undo rules the picture's tools rest on: a group (a drawn or moved shape) is one step, a new
 * change drops what could be redone, and changes made while registration is off are not undone.
 */
public class UndoManagerTest {

    @Test
    public void groupIsOneStepAndNewChangeDropsRedo() {
        UndoManager undoManager = new UndoManager();
        PointModel start = new PointModel(new CGPoint(0, 0), undoManager);
        PointModel end = new PointModel(new CGPoint(0, 0), undoManager);

        undoManager.beginUndoGrouping();
        start.setPosition(10, 0);
        end.setPosition(0, 10);
        undoManager.endUndoGrouping();
        undoManager.undo();
        assertEquals(0, start.getX(), 0);
        assertEquals(0, end.getY(), 0);
        assertFalse(undoManager.canUndo());
        undoManager.redo();
        assertEquals(10, start.getX(), 0);
        assertEquals(10, end.getY(), 0);

        undoManager.undo();
        start.setPosition(5, 5);
        assertFalse(undoManager.canRedo());

        undoManager.disableUndoRegistration();
        end.setPosition(7, 7);
        undoManager.enableUndoRegistration();
        undoManager.undo();
        assertEquals(0, start.getX(), 0);
        assertEquals(7, end.getX(), 0);
        assertTrue(undoManager.canRedo());
    }
}
