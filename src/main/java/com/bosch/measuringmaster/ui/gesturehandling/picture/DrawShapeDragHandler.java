/*
 * The gesture code must call begin, drag and end in that order. Begin builds a preview shape whose
 * points all sit at the clamped touch point. Each drag moves one of its points to the clamped
 * finger position. End removes the preview and either adds the shape to the plan or drops it.
 * Point changes during begin and drag run with undo registration off, so the preview's creation
 * and intermediate moves are not recorded as undo steps. The in-progress shape is kept in a field
 * between calls; while it is null, drag and end return false.
 */
package com.bosch.measuringmaster.ui.gesturehandling.picture;

import android.view.MotionEvent;
import android.view.View;

import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PictureShapeModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IPictureObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IUserTouchEnabled;
import com.bosch.measuringmaster.ui.view.GLMMagnifierView;
import com.bosch.measuringmaster.ui.view.PictureDrawView;
import com.bosch.measuringmaster.utils.Screen;

/**
 * Draws a distance line, a rectangle or a circle marker (by the draw mode) in one drag from the
 * start point to the finger. The shape is added to the picture, as one undo step, when the drag
 * ends and the shape is big enough; it is then selected and the laser device is switched to the
 * matching mode.
 */
public class DrawShapeDragHandler implements IDragHandler {

    /** Shortest line or rectangle side in dp that is kept. */
    private static final float MIN_SIZE_DP = 10;

    private final IPictureObjectSelector selector;
    private final IUserTouchEnabled userTouchEnabled;
    private final PictureDrawView drawView;
    private final PictureModel plan;
    private final GLMMagnifierView magnifier;
    private final boolean enabled;
    /**
     * The in-progress shape; it is non-null only between a successful begin and the next end.
     */
    private PictureShapeModel shape;
    /**
     * The point that follows the finger: the line's end point, or the rectangle's fourth corner.
     */
    private PointModel dragPoint;
    /**
     * The zoom at drag begin. It scales the magnifier and converts the minimum size from screen
     * pixels to plan units.
     */
    private float translationScale;

    public DrawShapeDragHandler(IPictureObjectSelector selector, IUserTouchEnabled userTouchEnabled, PictureDrawView drawView,
                                PictureModel plan, GLMMagnifierView magnifier, boolean enabled) {
        this.selector = selector;
        this.userTouchEnabled = userTouchEnabled;
        this.drawView = drawView;
        this.plan = plan;
        this.magnifier = magnifier;
        this.enabled = enabled;
    }

    @Override
    public boolean handleDragBegin(CGPoint touchStart, float translationScale, float constScreenScale) {
        WallDrawMode mode = selector.getWallDrawMode();
        // Any other draw mode, a disabled handler or a missing plan makes begin return false, and
        // no shape is built.
        if (!enabled || plan == null || (mode != WallDrawMode.Line && mode != WallDrawMode.Rect && mode != WallDrawMode.Circle)) {
            return false;
        }
        this.translationScale = translationScale;
        // The start is clamped through verifyPositionX/Y, like every later drag target.
        CGPoint start = new CGPoint(selector.verifyPositionX(touchStart.x), selector.verifyPositionY(touchStart.y));
        plan.getUndoManager().disableUndoRegistration();
        if (mode == WallDrawMode.Line) {
            shape = new WallLineModel(plan.createPointWithPosition(start), plan.createPointWithPosition(start),
                    WallLineModel.getDefaultWallColor(), plan.getUndoManager());
            dragPoint = ((WallLineModel) shape).getEndPoint();
        } else {
            // A circle marker is a rectangle with the circular flag set. All four corners start at
            // one point, so the shape grows from zero size.
            shape = new WallRectModel(plan.createPointWithPosition(start), plan.createPointWithPosition(start),
                    plan.createPointWithPosition(start), plan.createPointWithPosition(start), mode == WallDrawMode.Circle,
                    WallLineModel.getDefaultWallColor(), plan.getUndoManager());
            dragPoint = ((WallRectModel) shape).getPoint4();
        }
        plan.getUndoManager().enableUndoRegistration();
        shape.setSelected(true);
        drawView.setInsertShape(shape);
        return true;
    }

    @Override
    public boolean handleDrag(MotionEvent event, float pointX, float pointY) {
        if (shape == null) {
            return false;
        }
        // The target comes from the selector's translated position; pointX and pointY are not
        // used.
        CGPoint position = selector.getTranslatedPosition();
        CGPoint target = new CGPoint(selector.verifyPositionX(position.x), selector.verifyPositionY(position.y));
        plan.getUndoManager().disableUndoRegistration();
        // A rectangle corner is moved through moveCorner rather than a direct setPosition, which
        // is used for the line end.
        if (shape instanceof WallRectModel) {
            ((WallRectModel) shape).moveCorner(dragPoint, target);
        } else {
            dragPoint.setPosition(target);
        }
        plan.getUndoManager().enableUndoRegistration();
        magnifier.showAtPosition(event.getX(), event.getY(), translationScale);
        return true;
    }

    @Override
    public boolean handleDragEnd() {
        if (shape == null) {
            return false;
        }
        // The field is cleared before the size check, so a too-small shape is simply dropped and a
        // second end call returns false.
        PictureShapeModel drawn = shape;
        shape = null;
        drawView.setInsertShape(null);
        magnifier.setVisibility(View.GONE);
        userTouchEnabled.delegateOnTouchStarted(false);
        // For example, if dpToPx(10) gives 30 px at zoom 2, minSize is 15 plan units, and a
        // 14-unit line is discarded.
        float minSize = Screen.dpToPx(MIN_SIZE_DP) / translationScale;
        if (drawn instanceof WallLineModel) {
            WallLineModel line = (WallLineModel) drawn;
            if (Screen.getDistance(line.getStartPoint().getPosition(), line.getEndPoint().getPosition()) >= minSize) {
                plan.addWallLine(line);
                selector.selectLineModel(line);
                selector.sendCommandToGLM(1);
            }
        } else {
            WallRectModel rect = (WallRectModel) drawn;
            CGPoint p1 = rect.getPoint1().getPosition();
            CGPoint p4 = rect.getPoint4().getPosition();
            // Both sides must reach minSize. At minSize 15, a 40 by 5 rectangle is dropped even
            // though its width is enough.
            if (Math.abs(p4.x - p1.x) >= minSize && Math.abs(p4.y - p1.y) >= minSize) {
                plan.addWallRect(rect);
                // The circle and rectangle selections are set through different selector methods,
                // but both send the same device command.
                if (rect.isCircular()) {
                    selector.setSelectedCircleMarkerModel(rect);
                } else {
                    selector.selectedRectModel(rect);
                }
                selector.sendCommandToGLM(2);
            }
        }
        return true;
    }
}
