/*
 * Contract for a view in which objects and notes on a wall can be selected and dragged, including
 * drags that adjust an object's height. Besides the selection state it exposes the touch start,
 * translation, view size, context and object type. It also forwards picture and file-name
 * requests, wall-action mode changes, object-fits-wall checks and wall-height warnings to the
 * view.
 */
package com.bosch.measuringmaster.ui.gesturehandling;

import android.content.Context;

import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.WallActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.WallSideModel;

/**
 * provides functionalities to select an object in a view
 */
public interface IObjectSelector {

    boolean canDragForHeightAdjustment();

    void setCanDragForHeightAdjustment(boolean canDragForHeightAdjustment);

    void delegateSetWallActionMode(WallActionMode actionMode);

    void setSelectedObjectWhileDragging(ObjectModel model);

    void setSelectedObject(ObjectModel model);

    void delegateGetPicture(IWallHandler handler);
    String delegateGetFileName();

    CGPoint getTouchStart();

    void setTranslatedDragStart(CGPoint translatedDrag);

    Context getContext();

    ObjectModel getSelectedObject();

    CGSize getTranslation();

    void setTranslation(float x, float y);

    void updateScreenScale(boolean inPlanView);

    ObjectType getObjectType();

    int getHeight();

    int getWidth();

    boolean delegateCheckForObjectDimensionWithInWall(WallSideModel selectedWallSide, double proposedHeight);

    void delegateShowWallHeightWarning();

    /**
     * Keeps a height between calls so a later drag step can read it back with
     * getInitialHeightOnDragging.
     */
    void setInitialHeightOnDragging(double initialHeightOnDragging);

    double getInitialHeightOnDragging();

    void setSelectedNote(NoteModel model);

    NoteModel getSelectedNote();
}
