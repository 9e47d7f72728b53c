/*
 * Turns touches on a picture into model coordinates and routes taps and drags through a State
 * built from handlers chosen by the current tool. It reports selections, drags, scrolling and tool
 * changes to every registered delegate. The handlers take the plan, the magnifier and the tool
 * flags when they are built, so createStates has to run again after setPlan, setActionMode or
 * setWallDrawMode. The view keeps its zoom and scroll offset clamped and writes them back into the
 * picture model. It also records the last measuring mode known for the connected device, so a
 * command is sent only when the mode changes.
 */
package com.bosch.measuringmaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.AngleTypeSelection;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PictureShapeModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.PictureActivity;
import com.bosch.measuringmaster.ui.gesturehandling.GestureDetector;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IHighlighterObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IPictureObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IScrollable;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IUserTouchEnabled;
import com.bosch.measuringmaster.ui.gesturehandling.State;
import com.bosch.measuringmaster.ui.gesturehandling.common.ScaleListener;
import com.bosch.measuringmaster.ui.gesturehandling.common.SelectPlanDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.highlighter.DrawHighlighterDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.highlighter.SelectHighlighterDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.highlighter.SelectHighlighterTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.DrawNoteTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.SelectNoteDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.SelectNoteTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.picture.DrawAngleDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.picture.DrawShapeDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.picture.SelectShapeDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.picture.SelectShapeTapHandler;
import com.bosch.measuringmaster.ui.selector.INoteSelector;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.OnMenuSelectedListener;
import com.bosch.measuringmaster.utils.RemoteControlCommandsUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch and drawing view of a picture. Each touch goes to the gesture detector and the pinch
 * detector; taps and drags are passed to a State built from the handlers of the current tool, and
 * the results are sent to the delegate (the picture screen).
 */
public class PictureDrawView extends PictureBaseView implements GestureDetector.OnGestureDetectorListener, INoteSelector,
        IUserTouchEnabled, IHighlighterObjectSelector, IPictureObjectSelector, IScrollable {

    /**
     * The picture screen: told about tools, scrolling, dragging and the selection.
     */
    public interface DrawPlanViewDelegate extends OnMenuSelectedListener {
        void onViewSpaceTapRelease();

        /** The zoom or offset of a thermal camera picture changed. */
        void gtcZoomInOut(float scale, float translationDx, float translationDy);

        /**
         * delegateSetActionMode forwards a mode to this method on every registered delegate.
         */
        void setPlanActionMode(PlanActionMode planActionMode);

        /**
         * Shows the mode in the tool menu without taking the tool from the menu.
         */
        void setActionMode(PlanActionMode planActionMode);

        /**
         * Receives the newly selected line, or null when deselectObjectModels clears a line that
         * was selected.
         */
        void onSelectedWallLineChanged(WallLineModel wallLine);

        void onSelectedWallRectChanged(WallRectModel wallRect);

        void onSelectedCircleMarkerChanged(WallRectModel circleMarker);

        /**
         * Called after selectedAngleModel has given the angle a side selection; receives null when
         * a selected angle is cleared.
         */
        void onSelectedWallAngelChanged(WallDrawAngleModel wallAngle);
    }

    /**
     * Stays null in the layout editor preview, which makes createStates return early and leaves
     * state null.
     */
    private GestureDetector gestureDetector;
    /**
     * Receives events only while a tool other than None is active.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * Replaced on every createStates call. It stays null until a plan is set, and
     * dispatchTouchEvent ignores all touches while it is null.
     */
    private State state;
    /**
     * Callbacks go out in the order the delegates were registered.
     */
    private final List<DrawPlanViewDelegate> delegates = new ArrayList<>();
    /**
     * Looked up in the parent by id, or otherwise created unattached by createStates, so the
     * handlers are never built with a null magnifier.
     */
    private GLMMagnifierView magnifierView;
    /**
     * Null means the measure tool draws angles instead of shapes; see the angle flag in
     * createStates.
     */
    private WallDrawMode wallDrawMode;
    /**
     * Model point where the current tap or drag started.
     */
    private CGPoint translatedStart = new CGPoint();
    /**
     * Kept as a separate copy that handlers may replace through setTranslatedDragStart, so
     * translatedStart is not changed when they do.
     */
    private CGPoint translatedDragStart = new CGPoint();
    /**
     * A fresh object on each touch event, then updated in place during a drag, so a point read
     * during an earlier event is not changed by later ones.
     */
    private CGPoint translatedPosition = new CGPoint();
    /**
     * When true, dispatchTouchEvent returns false, so this view takes no touches.
     */
    private boolean touchInterceptDisabled;
    /**
     * Set by sendCommandToGLM when it sends a command; only setIsSendCommand clears it.
     */
    private boolean isSendCommand;
    /**
     * Either the last mode sent or the last mode the device reported; sendCommandToGLM compares
     * against it to avoid sending the same mode twice.
     */
    private int previousMeasurementMode;
    /**
     * Passed unchanged in every command that sendCommandToGLM sends.
     */
    private int referenceLevel;

    public PictureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The editor preview takes no touches, so the detectors are left null.
        if (isInEditMode()) {
            return;
        }
        gestureDetector = new GestureDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 1.0f, 5.0f));
    }

    /**
     * Duplicates are ignored, so each delegate gets each event once.
     */
    public void addDrawPlanViewDelegate(DrawPlanViewDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    /**
     * Shows the picture at its saved zoom and scroll position.
     */
    @Override
    public void setPlan(PictureModel plan) {
        super.setPlan(plan);
        // The model stores the offset as a positive value while the view translates by its
        // negative. setTranslation clamps these values and writes them back into the plan.
        setTranslation(plan.getZoomScale(), -plan.getContentOffset().x, -plan.getContentOffset().y);
        if (getParent() instanceof ViewGroup) {
            magnifierView = (GLMMagnifierView) ((ViewGroup) getParent()).findViewById(R.id.magnifier_glm_view);
        }
        if (magnifierView != null) {
            // Width and height are still 0 if the view has not been laid out yet.
            magnifierView.setPicture(plan, getWidth(), getHeight());
        }
        // Rebuilds the handlers because they hold the plan they were built with.
        createStates();
    }

    /**
     * Builds the handlers of the current tool. Each handler reads the tool when it is built, so
     * this runs again whenever the tool changes.
     */
    public void createStates() {
        if (plan == null || gestureDetector == null) {
            return;
        }
        // Covers the case where setPlan ran before the view had a parent.
        if (magnifierView == null && getParent() instanceof ViewGroup) {
            magnifierView = (GLMMagnifierView) ((ViewGroup) getParent()).findViewById(R.id.magnifier_glm_view);
        }
        if (magnifierView == null) {
            magnifierView = new GLMMagnifierView(getContext());
        }
        boolean measure = actionMode == PlanActionMode.Measure;
        boolean select = actionMode == PlanActionMode.Select;
        boolean note = actionMode == PlanActionMode.Note;
        // Angles are drawn only by the measure tool when no wall draw mode is chosen.
        boolean angle = measure && wallDrawMode == null;
        // Tablets get 0.5 and phones get 1.5.
        float noteDragFactor = DeviceUtils.isTablet(getContext()) ? 0.5f : 1.5f;

        // Handlers go to State in this order. Each flag comes from the tool; for example, Measure
        // with a null wallDrawMode gives true to the shape select, angle and shape draw handlers
        // and false to the highlighter draw and note handlers.
        List<IDragHandler> dragHandlers = new ArrayList<>();
        dragHandlers.add(new SelectShapeDragHandler(this, plan, magnifierView, select || measure));
        dragHandlers.add(new DrawAngleDragHandler(this, this, appSettings, plan, magnifierView, angle));
        dragHandlers.add(new DrawShapeDragHandler(this, this, this, plan, magnifierView, measure));
        dragHandlers.add(new DrawHighlighterDragHandler(this, this, appSettings, plan, magnifierView,
                actionMode == PlanActionMode.Highlighter));
        dragHandlers.add(new SelectNoteDragHandler(this, plan, noteDragFactor, select || note));
        // Built without a tool flag, so it is added for every tool.
        dragHandlers.add(new SelectHighlighterDragHandler(this, plan, magnifierView, getContext()));
        // The plan scrolling handler always gets true.
        dragHandlers.add(new SelectPlanDragHandler(plan, this, gestureDetector, true));

        List<ITapHandler> tapHandlers = new ArrayList<>();
        // Gets the zoom scale as it is at build time.
        tapHandlers.add(new SelectNoteTapHandler(this, plan, select || note, getTranslationScale()));
        tapHandlers.add(new DrawNoteTapHandler(this, getContext(), plan, note));
        tapHandlers.add(new SelectShapeTapHandler(this, plan, select || measure, measure));
        tapHandlers.add(new SelectHighlighterTapHandler(this, plan, select || actionMode == PlanActionMode.Highlighter));
        // The previous handlers are dropped along with the old state.
        state = new State(tapHandlers, dragHandlers);
    }

    @Override
    public void setActionMode(PlanActionMode actionMode) {
        // The magnifier hears only about real changes; the base view and the handlers are updated
        // either way.
        if (this.actionMode != actionMode && magnifierView != null) {
            magnifierView.setActionMode(actionMode);
        }
        // The new mode must be stored before createStates reads actionMode.
        super.setActionMode(actionMode);
        createStates();
    }

    @Override
    public PlanActionMode getActionMode() {
        return actionMode;
    }

    /**
     * @param wallDrawMode the shape the measure tool draws: Line, Rect or Circle; null draws angles
     */
    public void setWallDrawMode(WallDrawMode wallDrawMode) {
        this.wallDrawMode = wallDrawMode;
        createStates();
    }

    @Override
    public WallDrawMode getWallDrawMode() {
        return wallDrawMode;
    }

    @Override
    public NoteType getNoteType() {
        return noteType;
    }

    /**
     * The line, rectangle or circle marker being drawn.
     */
    public void setInsertShape(PictureShapeModel shape) {
        insertShape = shape;
        invalidate();
    }

    public void setInterceptTouchDisabled(boolean disabled) {
        touchInterceptDisabled = disabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the event unhandled by this view.
        if (touchInterceptDisabled || state == null) {
            return false;
        }
        // Starts a new position object for each event, as described at the field.
        translatedPosition = new CGPoint();
        gestureDetector.dispatchTouchEvent(event);
        if (actionMode != PlanActionMode.None) {
            scaleDetector.onTouchEvent(event);
        }
        // The event is consumed whether or not a gesture came of it.
        return true;
    }

    /**
     * Screen to model conversion. With dx 100, scale 2 and constScreenScale 1.5, a touch at x 300
     * gives (300 − 100) / 2 × 1.5 = 150.
     */
    private CGPoint toModel(float x, float y) {
        return new CGPoint((x - getTranslationDx()) / getTranslationScale() * constScreenScale,
                (y - getTranslationDy()) / getTranslationScale() * constScreenScale);
    }

    @Override
    public void onTap(GestureDetector gestureDetector) {
        // Uses the point where the touch went down, not where it lifted.
        translatedStart = toModel(gestureDetector.getTouchStart().x, gestureDetector.getTouchStart().y);
        state.handleTap(translatedStart, getTranslationScale(), constScreenScale);
        invalidate();
    }

    @Override
    public void onLongTap(GestureDetector gestureDetector) {
    }

    @Override
    public void onDoubleTap(GestureDetector gestureDetector) {
    }

    @Override
    public void onDragBegin(GestureDetector gestureDetector) {
        translatedStart = toModel(gestureDetector.getTouchStart().x, gestureDetector.getTouchStart().y);
        // Handlers get a copy, so moving the drag start leaves translatedStart as it was.
        translatedDragStart = translatedStart.copy();
        MotionEvent event = gestureDetector.getCurrentMotionEvent();
        translatedPosition.set(toModel(event.getX(), event.getY()));
        // Delegates hear that a touch is in progress before any handler runs.
        delegateOnTouchStarted(true);
        // Passes a copy so a handler cannot alter translatedStart.
        state.handleDragBegin(translatedStart.copy(), getTranslationScale(), constScreenScale);
    }

    @Override
    public void onDrag(GestureDetector gestureDetector) {
        MotionEvent event = gestureDetector.getCurrentMotionEvent();
        translatedPosition.set(toModel(event.getX(), event.getY()));
        // With metric units the position snaps to whole model units, for example 12.6 becomes 13
        // and 12.4 becomes 12.
        if (appSettings != null && AppSettings.isMetricUnit(appSettings.getUnit())) {
            translatedPosition.set(Math.round(translatedPosition.x), Math.round(translatedPosition.y));
        }
        // Receives the raw event as well as the snapped model position.
        state.handleDrag(event, translatedPosition.x, translatedPosition.y);
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onDragging();
        }
    }

    @Override
    public void onDragEnd(GestureDetector gestureDetector) {
        // Delegates hear that the touch ended before the handlers finish the drag.
        delegateOnTouchStarted(false);
        state.handleDragEnd();
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onDragEnded();
        }
    }

    // Scrolling and zoom
    // ******************

    /**
     * Offsets are kept in [-max, 0]; the model stores the offset (as a positive value) and the
     * zoom.
     */
    @Override
    public void setTranslation(float scale, float dx, float dy) {
        // Clamps only after layout; before that the values pass unchanged. With maxSize.x 500, dx
        // −600 becomes −500 and dx 20 becomes 0.
        if (getHeight() > 0) {
            CGPoint maxSize = getMaxSize(scale);
            dx = -Math.max(0, Math.min(maxSize.x, -dx));
            dy = -Math.max(0, Math.min(maxSize.y, -dy));
        }
        super.setTranslation(scale, dx, dy);
        if (plan != null) {
            // Stored as positive values so that setPlan can negate them again when the picture is
            // shown.
            plan.getContentOffset().set(-dx, -dy);
            plan.setZoomScale(scale);
            // Thermal pictures also pass the clamped zoom and offset to every delegate.
            if (plan.isThermalPicture()) {
                for (DrawPlanViewDelegate delegate : delegates) {
                    delegate.gtcZoomInOut(scale, dx, dy);
                }
            }
        }
    }

    /**
     * This method and the delegate methods below each pass one call on to every registered
     * delegate, in order.
     */
    @Override
    public void delegateDoScrolling(float scale) {
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.doScrolling(scale);
        }
    }

    @Override
    public void delegateEndScrolling(float scale) {
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.endScrolling(scale);
        }
    }

    @Override
    public void delegateOnDragStarted() {
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onDragStarted();
        }
    }

    @Override
    public void delegateOnTouchStarted(boolean touchEnabled) {
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onUserTouchEnable(touchEnabled);
        }
    }

    @Override
    public void delegateOnViewTapRelease() {
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onViewSpaceTapRelease();
        }
    }

    @Override
    public void delegateSetActionMode(PlanActionMode actionMode) {
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.setPlanActionMode(actionMode);
        }
    }

    @Override
    public CGPoint getTranslatedPosition() {
        // Returns the live object, which onDrag updates in place during a drag.
        return translatedPosition;
    }

    @Override
    public CGPoint getTranslatedDragStart() {
        return translatedDragStart;
    }

    @Override
    public void setTranslatedDragStart(CGPoint translatedDragStart) {
        this.translatedDragStart = translatedDragStart;
    }

    @Override
    public float verifyPositionX(float touchPointX) {
        // Clamps to the range 0 to width × constScreenScale. For width 400 and scale 1.5, 700
        // becomes 600 and −5 becomes 0. Before layout only the lower bound applies.
        return Math.max(0, Math.min(touchPointX, getWidth() > 0 ? getWidth() * constScreenScale : touchPointX));
    }

    @Override
    public float verifyPositionY(float touchPointY) {
        // Same as verifyPositionX, but using the height.
        return Math.max(0, Math.min(touchPointY, getHeight() > 0 ? getHeight() * constScreenScale : touchPointY));
    }

    /**
     * Shapes of a picture may be drawn anywhere on it.
     */
    @Override
    public RectF getShapeLimitRect() {
        return null;
    }

    @Override
    public void showMagnifierAtPosition(float x, float y, GLMMagnifierView magnifier, float scale) {
        if (magnifier != null) {
            // The inverse of toModel. With dx 100, scale 2 and constScreenScale 1.5, model x 150
            // maps back to 150 / 1.5 × 2 + 100 = 300.
            magnifier.showAtPosition(x / constScreenScale * getTranslationScale() + getTranslationDx(),
                    y / constScreenScale * getTranslationScale() + getTranslationDy(), scale);
        }
    }

    @Override
    public UndoManager getUndoManager() {
        // Needs a plan to be set; there is no null check.
        return plan.getUndoManager();
    }

    // Selection
    // *********

    public WallLineModel getSelectedWallLine() {
        return selectedWallLine;
    }

    public WallRectModel getSelectedWallRect() {
        return selectedWallRect;
    }

    public WallRectModel getSelectedCircleRectModel() {
        return selectedCircleRect;
    }

    public WallDrawAngleModel getSelectedAngleModel() {
        return selectedAngle;
    }

    public HighlighterModel getSelectedHighlighter() {
        return selectedHighlighter;
    }

    @Override
    public NoteModel getSelectedNote() {
        return selectedNote;
    }

    /**
     * @return whether a line, rectangle, circle marker, angle or highlighter is selected
     */
    public boolean isShapeSelected() {
        return selectedWallLine != null || selectedWallRect != null || selectedCircleRect != null
                || selectedAngle != null || selectedHighlighter != null;
    }

    /**
     * A selected text box cannot be deleted with the delete button; its dialog deletes it.
     */
    public boolean canDelete() {
        if (selectedNote != null && selectedNote.getNoteType() == NoteType.TextBox) {
            return false;
        }
        return isShapeSelected() || selectedNote != null;
    }

    /**
     * Neither redraws nor tells the delegate; it only clears the shape fields.
     */
    private void clearShapeSelection() {
        deselectWallLines();
        deselectWallRect();
        deselectCirlceMarker();
        deselectWallAngle();
        deselectHighlighters();
    }

    @Override
    public void selectLineModel(WallLineModel line) {
        // Clears every shape and the note first, so only one item is selected at a time. The line
        // must not be null because setSelected is called on it.
        clearShapeSelection();
        deselectNote();
        selectedWallLine = line;
        line.setSelected(true);
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedWallLineChanged(line);
        }
    }

    @Override
    public void selectedRectModel(WallRectModel rect) {
        // Same order as selectLineModel; rect must not be null.
        clearShapeSelection();
        deselectNote();
        selectedWallRect = rect;
        rect.setSelected(true);
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedWallRectChanged(rect);
        }
    }

    @Override
    public void setSelectedCircleMarkerModel(WallRectModel circle) {
        // Same order as selectLineModel; circle must not be null.
        clearShapeSelection();
        deselectNote();
        selectedCircleRect = circle;
        circle.setSelected(true);
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedCircleMarkerChanged(circle);
        }
    }

    @Override
    public void selectedAngleModel(WallDrawAngleModel angle) {
        clearShapeSelection();
        deselectNote();
        selectedAngle = angle;
        angle.setSelected(true);
        // An angle with no side chosen starts with Point2, so getMeasurementType reads Angle for
        // it.
        if (angle.getSideSelection() == null || angle.getSideSelection() == AngleTypeSelection.None) {
            angle.setSideSelection(AngleTypeSelection.Point2);
        }
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedWallAngelChanged(angle);
        }
    }

    @Override
    public void selectHighlighter(HighlighterModel highlighter) {
        // Choosing the highlighter that is already selected changes nothing, but the delegate is
        // still told.
        if (highlighter != selectedHighlighter) {
            clearShapeSelection();
            // Null clears every shape selection but keeps the note selected.
            if (highlighter != null) {
                deselectNote();
                highlighter.setSelected(true);
            }
            selectedHighlighter = highlighter;
            invalidate();
        }
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedHighlighterChanged(selectedHighlighter);
        }
    }

    /** Neither redraws nor tells the delegate; callers do that. */
    public void deselectWallLines() {
        if (selectedWallLine != null) {
            selectedWallLine.setSelected(false);
            selectedWallLine = null;
        }
    }

    public void deselectWallRect() {
        if (selectedWallRect != null) {
            selectedWallRect.setSelected(false);
            selectedWallRect = null;
        }
    }

    public void deselectCirlceMarker() {
        if (selectedCircleRect != null) {
            selectedCircleRect.setSelected(false);
            selectedCircleRect = null;
        }
    }

    public void deselectWallAngle() {
        if (selectedAngle != null) {
            selectedAngle.setSelected(false);
            selectedAngle = null;
        }
    }

    public void deselectHighlighters() {
        if (selectedHighlighter != null) {
            selectedHighlighter.setSelected(false);
            selectedHighlighter = null;
        }
    }

    /**
     * Clears the selection of all shapes and tells the delegate about each one deselected.
     */
    @Override
    public void deselectObjectModels() {
        // The flags are read before clearShapeSelection sets the fields to null, so the delegate
        // hears only about shapes that really were selected.
        boolean line = selectedWallLine != null;
        boolean rect = selectedWallRect != null;
        boolean circle = selectedCircleRect != null;
        boolean angle = selectedAngle != null;
        boolean highlighter = selectedHighlighter != null;
        clearShapeSelection();
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            if (line) {
                delegate.onSelectedWallLineChanged(null);
            }
            if (rect) {
                delegate.onSelectedWallRectChanged(null);
            }
            if (circle) {
                delegate.onSelectedCircleMarkerChanged(null);
            }
            if (angle) {
                delegate.onSelectedWallAngelChanged(null);
            }
            if (highlighter) {
                delegate.onSelectedHighlighterChanged(null);
            }
        }
    }

    /**
     * A note clears the selection of the shapes, telling the delegate.
     */
    @Override
    public void selectNote(NoteModel note) {
        // Passing null leaves the shapes selected.
        if (note != null) {
            deselectObjectModels();
        }
        // The previous note is kept so the delegate learns both the new and the old note.
        NoteModel deselectedNote = selectedNote;
        if (selectedNote != note) {
            selectedNote = note;
            invalidate();
        }
        // The delegate is told even when the note did not change.
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedNoteChanged(selectedNote, deselectedNote);
        }
    }

    @Override
    public void deselectNote() {
        // No note is selected, so nothing is redrawn or reported.
        if (selectedNote == null) {
            return;
        }
        NoteModel deselectedNote = selectedNote;
        selectedNote = null;
        invalidate();
        for (DrawPlanViewDelegate delegate : delegates) {
            delegate.onSelectedNoteChanged(null, deselectedNote);
        }
    }

    /**
     * The hit radius of notes: 18 screen pixels plus a little at any zoom.
     */
    @Override
    public float getMaxDistance() {
        // With scale 4 and constScreenScale 1, the factor is 0.5 and the result is (9 + 1) / 0.5 =
        // 20; at scale 1 it is 19.
        float translatedDistance = (float) (1 / Math.sqrt(getTranslationScale()));
        return (18.0f * constScreenScale * translatedDistance + 1) / translatedDistance;
    }

    /**
     * Lets the picture screen open the text box dialog for the next selected text box.
     */
    @Override
    public void showNoteDialog(boolean isTextBox) {
        // Sets a static flag on the picture screen; isTextBox is not read.
        PictureActivity.showNoteDialog = true;
    }

    // Laser device
    // ************

    /**
     * @return the device result type the selected shape takes: 1 length, 2 area, 4 angle
     */
    @Override
    public int getMeasurementType() {
        // Rectangles and circle markers measure area.
        if (selectedWallRect != null || selectedCircleRect != null) {
            return MeasureMode.Area.getValue();
        }
        if (selectedAngle != null) {
            AngleTypeSelection part = selectedAngle.getSideSelection();
            // Touching one of the two angle sides measures a length; any other side selection
            // measures the angle.
            return part == AngleTypeSelection.STATE_TOUCH_LINE_ONE_TWO || part == AngleTypeSelection.STATE_TOUCH_LINE_TWO_THREE
                    ? MeasureMode.Line.getValue() : MeasureMode.Angle.getValue();
        }
        return MeasureMode.Line.getValue();
    }

    /**
     * Switches the connected laser device to the measuring mode of the selected shape, when it is
     * in another mode.
     */
    @Override
    public void sendCommandToGLM(int command) {
        // Sends only when the mode differs and the context is an Activity. With
        // previousMeasurementMode 2, a command of 2 sends nothing.
        if (command != previousMeasurementMode && getContext() instanceof Activity) {
            // Apart from the mode and the reference level, the arguments are fixed values.
            RemoteControlCommandsUtils.sendCommand((Activity) getContext(), 1, true, false, command, referenceLevel, 0);
            // Recorded so that later calls for the same mode are skipped.
            previousMeasurementMode = command;
            isSendCommand = true;
        }
    }

    /**
     * @param measurementMode the mode the device reported it is in
     */
    public void setMeasurementMode(int measurementMode) {
        // Keeps the field in step with the device, so a later sendCommandToGLM for this mode is
        // skipped.
        previousMeasurementMode = measurementMode;
    }

    /**
     * @param referenceLevel the reference edge the device reported
     */
    public void setReferenceLevel(int referenceLevel) {
        // Used as the reference level argument in later commands.
        this.referenceLevel = referenceLevel;
    }

    public boolean getIsSendCommand() {
        // True once a command has been sent, until setIsSendCommand clears it.
        return isSendCommand;
    }

    public void setIsSendCommand(boolean isSendCommand) {
        this.isSendCommand = isSendCommand;
    }

    public int getPreviousMeasurementMode() {
        return previousMeasurementMode;
    }

    public void setPreviousMeasurementMode(int previousMeasurementMode) {
        // Replaces the mode that sendCommandToGLM compares against.
        this.previousMeasurementMode = previousMeasurementMode;
    }
}
