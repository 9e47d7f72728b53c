/*
 * Maps between screen points and objects placed on a wall: it tests, sets and looks up positions,
 * creates an object of a given type at a point, and checks whether a point lies inside. It also
 * exposes the wall, slope model, side length, bottom and top suspended space, undo manager, and
 * two measure-height readings, getMeasureHeight and getMeasureHeightReal. setMeasureHeight sets
 * the measure height together with a DistanceMeasurement.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSlopeModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.utils.UndoManager;

/**
 * Interface for a view having a wall object and positioning objects on it.
 */
public interface IWallHandler {
    boolean isPosition(CGPoint point, ObjectModel object);
    void setPosition(CGPoint point, ObjectModel object);
    ObjectModel objectFromPosition(CGPoint point);
    CGPoint positionFromObject(ObjectModel instance);
    WallModel getWall();
    WallSlopeModel getSlopeModel();
    double getWallSideLength();
    double getBottomSuspendedSpace();
    double getTopSuspendedSpace();
    UndoManager getUndoManager();
    double getMeasureHeightReal();
    double getMeasureHeight();
    void setMeasureHeight(double measureHeight, DistanceMeasurement measurement);

    boolean isPositionInside(CGPoint position);

    ObjectModel createObjectAtPosition(CGPoint pStart, ObjectType type);
}
