/*
 * Android view that turns touches on a thermal picture into taps and drags, hands them to a State
 * built from tap and drag handlers, and keeps at most one note, crosshair or highlighter selected.
 * dispatchTouchEvent feeds a custom GestureDetector and, when scaling is enabled, a
 * ScaleGestureDetector and the platform GestureDetector. The onTap and onDrag callbacks turn
 * screen points into picture points using the translation offset, the scale and constScreenScale,
 * then clamp them before the State sees them. setActionMode rebuilds that State.
 * initLongTapGesture must run before touches arrive while scaling is on, since it alone creates
 * gestureDetectorAdditional. Selection changes and gestures are sent to every registered
 * DrawPlanViewDelegate.
 */
package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.ThermoActivity;
import com.bosch.measuringmaster.ui.gesturehandling.GestureDetector;
import com.bosch.measuringmaster.ui.gesturehandling.ICrossHairSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IHighlighterObjectSelector;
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
import com.bosch.measuringmaster.ui.gesturehandling.thermo.DrawCrosshairTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.thermo.GestureListener;
import com.bosch.measuringmaster.ui.gesturehandling.thermo.SelectCrosshairDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.thermo.SelectCrosshairTapHandler;
import com.bosch.measuringmaster.ui.selector.INoteSelector;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.UndoManager;

import java.util.ArrayList;
import java.util.List;

public class ThermoDrawView extends ThermoBaseView implements GestureDetector.OnGestureDetectorListener, INoteSelector,
        IUserTouchEnabled, IHighlighterObjectSelector, ICrossHairSelector, IScrollable {

    private static final String TAG = "PlanDrawView";
    /**
     * Static, so all instances share these two crosshair flags, and handlers can read them through
     * the static getters without a view reference.
     */
    private static boolean sIsCrossHairDragEnabled;
    private static boolean sIsCrossHairEditEnabled;
    private GestureDetector gestureDetector;
    private android.view.GestureDetector gestureDetectorAdditional;
    private ScaleGestureDetector scaleDetector;
    /**
     * Touch start of the current tap or drag; onTap stores it in picture coordinates, while
     * onDragBegin copies the detector's touch start and only clamps it.
     */
    private CGPoint translatedStart;
    private CGPoint touchStart;
    /**
     * Starts equal to translatedStart on each drag; handlers move it through
     * setTranslatedDragStart, and the difference is the drag offset the magnifier uses.
     */
    private CGPoint translatedDragStart;
    /**
     * Replaced with a new point on every dispatched event, so onDrag and onDragBegin can call set
     * on it.
     */
    private CGPoint translatedPosition;
    private State state;
    private ArrayList<DrawPlanViewDelegate> drawPlanViewDelegates;
    /**
     * Recomputed in setTranslation; flinging is allowed only while this is false.
     */
    private boolean isPannedOrZoomed = false;
    private Vibrator vibrator;
    private GLMMagnifierView magnifierView;
    /**
     * True in every action mode except None; gates the scale and long-press detectors.
     */
    private boolean scalePlanRecognizerEnabled;
    /**
     * When true, dispatchTouchEvent returns false and the view takes no touch events at all.
     */
    private boolean isTouchInterceptDisabled;

    public ThermoDrawView(Context context) {
        super(context);
        init(context);
    }

    public ThermoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThermoDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public CGPoint getTranslatedStart() {
        return translatedStart;
    }

    @Override
    public CGPoint getTranslatedDragStart() {
        return translatedDragStart;
    }

    /**
     * Builds a new State whose handlers get their enabled flag from the current actionMode and,
     * for note dragging, from the crosshair drag flag. These values are read only here, so later
     * changes to either take effect when createStates runs again. The handlers get the
     * magnifierView held at this moment, which may still be null before setThermo finds it.
     */
    public void createStates() {
        DrawNoteTapHandler noteTapHandler =
                new DrawNoteTapHandler(this, getContext(), thermo, actionMode == PlanActionMode.Note);

        DrawCrosshairTapHandler crossHairTapHandler =
                new DrawCrosshairTapHandler(this, thermo, actionMode == PlanActionMode.CrossHair);

        DrawHighlighterDragHandler highlighterDragHandler =
                new DrawHighlighterDragHandler(this, this, appSettings, thermo, magnifierView,
                        actionMode == PlanActionMode.Highlighter);

        SelectPlanDragHandler selectPlanDragHandler =
                new SelectPlanDragHandler(thermo, this, gestureDetector, true);

        // On tablets the note handlers get 0.5f, elsewhere 1.5f. Note dragging is off whenever
        // crosshair dragging is on.
        SelectNoteDragHandler selectNoteDragHandler = new SelectNoteDragHandler(this, thermo, DeviceUtils
                .isTablet(getContext()) ? 0.5f : 1.5f, (actionMode == PlanActionMode.Select ||
                actionMode == PlanActionMode.Note) && !isCrossHairDragEnabled());

        SelectHighlighterDragHandler selectHighlighterDragHandler =
                new SelectHighlighterDragHandler(this, thermo, magnifierView, getContext());

        SelectCrosshairDragHandler selectCrossHairDragHandler =
                new SelectCrosshairDragHandler(this, thermo, magnifierView);

        SelectCrosshairTapHandler selectCrossHairTapHandler =
                new SelectCrosshairTapHandler(this, thermo, actionMode == PlanActionMode.Select ||
                        actionMode == PlanActionMode.CrossHair);

        SelectNoteTapHandler selectNoteTapHandler =
                new SelectNoteTapHandler(this, thermo, actionMode == PlanActionMode.Select ||
                        actionMode == PlanActionMode.Note, DeviceUtils.isTablet(getContext()) ? 0.5f :
                        1.5f);

        SelectHighlighterTapHandler selectHighlighterTapHandler =
                new SelectHighlighterTapHandler(this, thermo, actionMode == PlanActionMode.Select ||
                        actionMode == PlanActionMode.Highlighter);

        // The State receives the drag and tap handlers in the order they are added here.
        List<IDragHandler> dragHandlers = new ArrayList<>();
        dragHandlers.add(highlighterDragHandler);
        dragHandlers.add(selectCrossHairDragHandler);
        dragHandlers.add(selectNoteDragHandler);
        dragHandlers.add(selectHighlighterDragHandler);
        dragHandlers.add(selectPlanDragHandler);

        List<ITapHandler> tapHandlers = new ArrayList<>();
        tapHandlers.add(selectNoteTapHandler);
        tapHandlers.add(noteTapHandler);
        tapHandlers.add(crossHairTapHandler);
        tapHandlers.add(selectCrossHairTapHandler);
        tapHandlers.add(selectHighlighterTapHandler);

        state = new State(tapHandlers, dragHandlers);

    }

    /**
     * Fling is allowed only when the last clamped translation had zero offset and scale 1.
     */
    @Override
    public boolean isCanUserFlingView() {
        return !isPannedOrZoomed;
    }

    public static boolean isCrossHairDragEnabled() {
        return sIsCrossHairDragEnabled;
    }

    @Override
    public void setCrossHairDragEnabled(boolean newValue) {
        sIsCrossHairDragEnabled = newValue;
    }

    public static boolean isCrossHairEditEnabled() {
        return sIsCrossHairEditEnabled;
    }

    @Override
    public void setCrossHairEditEnabled(boolean newValue) {
        sIsCrossHairEditEnabled = newValue;
    }

    @Override
    public CGPoint getTranslatedPosition() {
        return translatedPosition;
    }

    @Override
    public UndoManager getUndoManager() {
        return thermo.getUndoManager();
    }

    /**
     * Both crosshair flags are cleared even when nothing is selected; otherwise the crosshair is
     * dropped, redrawn, and delegates receive null as the new model and the old crosshair.
     */
    @Override
    public void deselectCrossHair() {
        setCrossHairDragEnabled(false);
        setCrossHairEditEnabled(false);

        if (selectedCrossHair == null) {
            return;
        }

        CrossHairModel deselectedCrossHair = selectedCrossHair;

        selectedCrossHair = null;
        invalidate();

        delegateOnSelectedCrossHairChanged(selectedCrossHair, deselectedCrossHair);
    }

    @Override
    public NoteType getNoteType() {
        return noteType;
    }

    @Override
    public void delegateSetActionMode(PlanActionMode actionMode) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.setPlanActionMode(actionMode);
        }
    }

    /**
     * The base class and magnifier are told only when the mode changes, but the scale gate and the
     * handlers are rebuilt on every call, which picks up the current crosshair drag flag.
     */
    @Override
    public void setActionMode(PlanActionMode actionMode) {
        if (this.actionMode != actionMode) {
            super.setActionMode(actionMode);

            if (magnifierView != null) {
                magnifierView.setActionMode(actionMode);
            }
        }

        scalePlanRecognizerEnabled = this.actionMode != PlanActionMode.None;
        createStates();
    }

    /**
     * Returns true for every event while touches are allowed, so this view consumes the whole
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isTouchInterceptDisabled) {
            return false;
        }

        translatedPosition = new CGPoint();
        gestureDetector.dispatchTouchEvent(event);

        if (scalePlanRecognizerEnabled) {
            scaleDetector.onTouchEvent(event);
            gestureDetectorAdditional.onTouchEvent(event);
        }

        return true;
    }

    /**
     * The pan limit grows with zoom: with width 1000 and scale 2, planSize is 1 and measureX is
     * 1000 plus maxWidthOffset; at scale 1 only the offsets remain.
     */
    @Override
    public CGPoint getMaxSize(float scale) {
        float planSize = scale - 1;
        float measureX = getWidth() * planSize + maxWidthOffset;
        float measureY = getHeight() * planSize + maxHeightOffset;
        return new CGPoint(measureX, measureY);
    }

    public void setInterceptTouchDisabled(boolean disabled) {
        isTouchInterceptDisabled = disabled;
    }

    /**
     * A selected TextBox note blocks deletion even if other kinds of object are also selected.
     */
    public boolean canDelete() {
        if (selectedNote != null && selectedNote.getNoteType() == NoteType.TextBox) {
            return false;
        }

        return selectedCrossHair != null || selectedNote != null ||
                selectedHighlighterModel != null;
    }

    /**
     * Once laid out, dx and dy are clamped to between minus the max size and 0. With maxSize.x of
     * 1000, dx 50 becomes 0 and dx -1500 becomes -1000. With zero height the values pass unclamped
     * and isPannedOrZoomed keeps its old value. The model stores the offset as a positive content
     * offset plus the zoom.
     */
    @Override
    public void setTranslation(float scale, float dx, float dy) {
        if (getHeight() > 0) {
            CGPoint maxSize = getMaxSize(scale);
            dx = -Math.max(0, Math.min(maxSize.x, -dx));
            dy = -Math.max(0, Math.min(maxSize.y, -dy));
            isPannedOrZoomed = dx != 0 || dy != 0 || scale != 1;
        }

        super.setTranslation(scale, dx, dy);

        if (thermo != null) {
            thermo.getContentOffset().x = -dx;
            thermo.getContentOffset().y = -dy;
            thermo.setZoomScale(scale);
        }
    }

    @Override
    public CrossHairModel getSelectedCrossHair() {
        return selectedCrossHair;
    }

    /**
     * A non-null note clears any selected crosshair and highlighter first; null clears only the
     * note. Delegates are told even when the note did not change.
     */
    @Override
    public void selectNote(NoteModel note) {
        if (note != null && selectedCrossHair != null) {
            deselectCrossHair();
        }

        if (note != null && selectedHighlighterModel != null) {
            deselectHighlighters();
        }

        NoteModel deselectedNote = selectedNote;

        if (selectedNote != note) {
            selectedNote = note;
            invalidate();
        }

        delegateOnSelectedNoteChanged(selectedNote, deselectedNote);
    }

    @Override
    public NoteModel getSelectedNote() {
        return selectedNote;
    }

    /**
     * Unlike selectNote, this clears only a selected crosshair and leaves a selected highlighter
     * alone before the base class stores the note.
     */
    @Override
    public void setSelectedNote(NoteModel selectedNote) {
        if (selectedNote != null && getSelectedCrossHair() != null) {
            deselectCrossHair();
        }

        NoteModel deselectedNote = getSelectedNote();

        super.setSelectedNote(selectedNote);

        delegateOnSelectedNoteChanged(getSelectedNote(), deselectedNote);
    }

    /**
     * Returns the disabled flag, so true means touches are being refused.
     */
    public boolean isInterceptTouchAllow() {
        return isTouchInterceptDisabled;
    }

    public void removeDrawPlanViewDelegate(DrawPlanViewDelegate delegate) {
        drawPlanViewDelegates.remove(delegate);
    }

    /**
     * The crosshair flags are reset only when a different crosshair is chosen. A non-null
     * crosshair clears any selected note and highlighter, and the view redraws and notifies
     * delegates on every call.
     */
    @Override
    public void selectCrossHair(CrossHairModel planCrossHairDto) {
        CrossHairModel deselectedCrossHair = selectedCrossHair;

        if (selectedCrossHair != planCrossHairDto) {
            selectedCrossHair = planCrossHairDto;
            setCrossHairDragEnabled(false);
            setCrossHairEditEnabled(false);
        }

        if (planCrossHairDto != null && selectedNote != null) {
            deselectNote();
        }

        if (planCrossHairDto != null && selectedHighlighterModel != null) {
            deselectHighlighters();
        }

        // Draw it now.
        invalidate();
        delegateOnSelectedCrossHairChanged(selectedCrossHair, deselectedCrossHair);
    }

    /**
     * Keeps the models' own selected flag in step with the field: the old model is unflagged and
     * the new one flagged. Other selections are cleared only for a non-null model, and delegates
     * are told on every call.
     */
    @Override
    public void selectHighlighter(HighlighterModel model) {
        if (selectedHighlighterModel != model) {
            if (selectedHighlighterModel != null) {
                selectedHighlighterModel.setSelected(false);
            }

            selectedHighlighterModel = model;

            if (selectedHighlighterModel != null) {
                selectedHighlighterModel.setSelected(true);
            }

            if (model != null && selectedNote != null) {
                deselectNote();
            }

            if (model != null && selectedCrossHair != null) {
                deselectCrossHair();
            }

            invalidate();
        }

        delegateOnSelectedHighlighterChanged(selectedHighlighterModel);
    }

    /**
     * Looks up the magnifier as a view in the same parent with id magnifier_glm_view. If the
     * parent is not a ViewGroup, the previously found magnifier is kept.
     */
    @Override
    public void setThermo(ThermoModel thermo) {
        super.setThermo(thermo);

        if (getParent() instanceof ViewGroup) {
            magnifierView = ((ViewGroup) getParent()).findViewById(R.id.magnifier_glm_view);
        }

        if (magnifierView != null) {
            magnifierView.setThermoPicture(thermo, getContext());
        }
    }

    @Override
    public void delegateDoScrolling(float scale) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.doScrolling(scale);
        }
    }

    @Override
    public void delegateEndScrolling(float scale) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.endScrolling(scale);
        }
    }

    private void delegateOnDragEnded() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onDragEnded();
        }
    }

    private void delegateOnDragging() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onDragging();
        }
    }

    @Override
    public void delegateOnDragStarted() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onDragStarted();
        }
    }

    @Override
    public void delegateOnCrossHairAdded(CrossHairModel crossHair) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onCrossHairAdded(crossHair);
        }
    }

    private void delegateSetPlanActionMode(PlanActionMode planActionMode) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.setPlanActionMode(planActionMode);
        }
    }

    @Override
    public void setTranslatedDragStart(CGPoint translatedDragStart) {
        this.translatedDragStart = translatedDragStart;
    }

    /**
     * The isTextBox argument is ignored; only the static flag on ThermoActivity is raised.
     */
    @Override
    public void showNoteDialog(boolean isTextBox) {
        ThermoActivity.showNoteDialog = true;
    }

    /**
     * Algebraically this equals 18 * constScreenScale + sqrt(scale). At scale 4 with
     * constScreenScale 1, translatedDistance is 0.5 and the result is (9 + 1) / 0.5 = 20.
     */
    @Override
    public float getMaxDistance() {
        float translatedDistance = (float) (1 / Math.sqrt(getTranslationScale()));
        return (18.0f * constScreenScale * translatedDistance + 1) / translatedDistance;
    }

    @Override
    public void delegateOnCrossHairLongPress(CrossHairModel crossHair) {

        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onCrossHairLongPress(crossHair);
        }
    }

    private void delegateOnSelectedCrossHairChanged(CrossHairModel newModel,
                                                    CrossHairModel deselectedCrossHair) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onSelectedCrossHairChanged(newModel, deselectedCrossHair);
        }
    }

    @Override
    public void delegateOnTapOnCrossHair() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onTapOnCrossHair();
        }
    }

    private void delegateOnSelectedNoteChanged(NoteModel newModel, NoteModel deselectedNote) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onSelectedNoteChanged(newModel, deselectedNote);
        }
    }

    @Override
    public void delegateOnViewFlingRight() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onViewSpaceFlingRight();
        }
    }

    @Override
    public void onLongTap(GestureDetector gestureDetector) {

    }

    @Override
    public void delegateOnViewFlingLeft() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onViewSpaceFlingLeft();
        }
    }

    @Override
    public void delegateOnViewTapRelease() {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onViewSpaceTapRelease();
        }
    }

    private void delegateOnSelectedHighlighterChanged(HighlighterModel selectedHighlighterModel) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onSelectedHighlighterChanged(selectedHighlighterModel);
        }
    }

    /**
     * A delegate already in the list, by equals, is not added twice, so it is notified once per
     * event.
     */
    public void addDrawPlanViewDelegate(DrawPlanViewDelegate delegate) {
        if (!drawPlanViewDelegates.contains(delegate)) {
            drawPlanViewDelegates.add(delegate);
        }
    }

    /**
     * Only the highlighter is cleared here. Delegates get null because deselectHighlighters has
     * already cleared the field, and the view redraws even when nothing was selected.
     */
    @Override
    public void deselectObjectModels() {
        if (selectedHighlighterModel != null) {
            selectedHighlighterModel.setSelected(false);
            deselectHighlighters();

            delegateOnSelectedHighlighterChanged(selectedHighlighterModel);
        }

        invalidate();
    }

    @Override
    public void delegateOnTouchStarted(boolean value) {
        for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
            delegate.onUserTouchEnable(value);
        }
    }

    @Override
    public void deselectNote() {
        if (selectedNote == null) {
            return;
        }

        NoteModel deselectedNote = selectedNote;

        selectedNote = null;
        invalidate();

        delegateOnSelectedNoteChanged(selectedNote, deselectedNote);
    }

    /**
     * In the layout editor the detectors and delegate list stay null, so touch dispatch and
     * delegate calls need a runtime context.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        // The ScaleListener gets this view plus the bounds 1.0f and 3.0f.
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleListener(this, 1.0f, 3.0f));
        gestureDetector = new GestureDetector(this);
        drawPlanViewDelegates = new ArrayList<>();

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Clamps the point in place to x between 20 and 57700 and y between 20 and 40780; x = 10
     * becomes 20, and points inside the box are left unchanged.
     */
    private void verifyPosition(CGPoint position) {
        if (position.x > 57700 || position.x < 20 || position.y > 40780 || position.y < 20) {
            position.x = Math.max(20, Math.min(position.x, 57700));
            position.y = Math.max(20, Math.min(position.y, 40780));
        }
    }

    @Override
    public Vibrator getVibrator() {
        return vibrator;
    }

    @Override
    public int getCrossHairPicSize() {
        // The crosshair size is the width of the green normal crosshair icon.
        return getImage(R.drawable.icon_crossline_green_normal, imageMap).getWidth();
    }

    /**
     * Falls back to metric when no settings are attached.
     */
    private boolean isMetricUnit() {
        if (appSettings == null) {
            return true;
        }

        return AppSettings.isMetricUnit(appSettings.getUnit());
    }

    /**
     * Clears the highlighter without redrawing or notifying delegates; callers do that.
     */
    public void deselectHighlighters() {
        if (selectedHighlighterModel != null) {
            selectedHighlighterModel.setSelected(false);
        }

        selectedHighlighterModel = null;
    }

    /**
     * Needs onDragBegin to have run, and dispatchTouchEvent to have created translatedPosition.
     */
    @Override
    public void onDrag(GestureDetector gestureDetector) {
        MotionEvent motionEvent = gestureDetector.getCurrentMotionEvent();
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        // Screen to picture: subtract the pan offset, divide by zoom, multiply by
        // constScreenScale. With x 300, dx -100, scale 2 and constScreenScale 1.5, this is 400 / 2
        // * 1.5 = 300.
        float transformedXPt = ((x - getTranslationDx()) / getTranslationScale()) *
                constScreenScale;
        float transformedYPt = ((y - getTranslationDy()) / getTranslationScale()) *
                constScreenScale;

        // In metric units the handlers receive whole-number coordinates; translatedPosition below
        // keeps the unrounded value.
        if (isMetricUnit()) {
            transformedXPt = Math.round(transformedXPt);
            transformedYPt = Math.round(transformedYPt);
        }

        translatedPosition.set(((x - getTranslationDx()) / getTranslationScale()) *
                constScreenScale, (y - getTranslationDy()) / getTranslationScale() *
                constScreenScale);

        float dx = (translatedDragStart.x - translatedStart.x);
        float dy = (translatedDragStart.y - translatedStart.y);

        // Only translatedPosition is clamped; the coordinates passed to handleDrag are not.
        verifyPosition(translatedPosition);
        state.handleDrag(gestureDetector.getCurrentMotionEvent(), transformedXPt, transformedYPt);
        Log.d("touchView", "translatedStart: " + translatedStart + " translatedDragStart" +
                translatedDragStart);
        invalidate();

        delegateOnDragging();
    }

    /**
     * New start points on every drag, so points handed out during an earlier drag are not changed.
     * The drag offset starts at zero because both points begin equal.
     */
    @Override
    public void onDragBegin(GestureDetector gestureDetector) {
        translatedStart = new CGPoint();
        translatedDragStart = new CGPoint();


        translatedStart.set(gestureDetector.getTouchStart());
        verifyPosition(translatedStart);
        translatedDragStart.set(translatedStart);

        float x = gestureDetector.getCurrentMotionEvent().getX();
        float y = gestureDetector.getCurrentMotionEvent().getY();

        translatedPosition.set(((x - getTranslationDx()) / getTranslationScale()) * constScreenScale
                , ((y - getTranslationDy()) / getTranslationScale()) * constScreenScale);
        verifyPosition(translatedPosition);

        // Delegates hear that a touch started before the handlers get the drag start.
        delegateOnTouchStarted(true);
        state.handleDragBegin(translatedPosition, getTranslationScale(), constScreenScale);
    }

    @Override
    public void onDragEnd(GestureDetector gestureDetector) {
        // Delegates hear that the touch ended before the handlers finish the drag.
        delegateOnTouchStarted(false);
        state.handleDragEnd();

        invalidate();
        delegateOnDragEnded();
    }

    /**
     * The tap position is turned into clamped picture coordinates with the same formula as onDrag,
     * without rounding, before the tap handlers see it.
     */
    @Override
    public void onTap(GestureDetector gestureDetector) {
        translatedStart = new CGPoint();
        translatedStart.set(gestureDetector.getTouchStart());
        translatedStart.x = (translatedStart.x - getTranslationDx()) / getTranslationScale() *
                constScreenScale;
        translatedStart.y = (translatedStart.y - getTranslationDy()) / getTranslationScale() *
                constScreenScale;

        verifyPosition(translatedStart);
        state.handleTap(translatedStart, getTranslationScale(), constScreenScale);

        invalidate();
    }

    @Override
    public void onDoubleTap(GestureDetector gestureDetector) {
        // Jumps to zoom 1.15 with offset (-50, -100); setTranslation then clamps that offset to
        // the pan limits for that zoom.
        setTranslation(1.15f, -50, -100);
        delegateDoScrolling(1.15f);
    }

    /**
     * The listener receives the current thermo model, so call this after setThermo; a later
     * setThermo leaves the listener holding the old model.
     */
    public void initLongTapGesture() {
        gestureDetectorAdditional =
                new android.view.GestureDetector(getContext(), new GestureListener(this, thermo));
    }

    /**
     * The magnifier parameter hides the field of the same name. The magnifier zooms to 1.5 times
     * the view's scale and is shifted so the touched picture point, plus the drag offset divided
     * by magnifierScale, sits at its origin. At view scale 2, with no pan and no drag offset, a
     * touch at x 200 gives mag 3 and translation -(200 / 2) * 3 = -300.
     */
    @Override
    public void showMagnifierAtPosition(float posX, float posY, GLMMagnifierView magnifierView,
                                        float magnifierScale) {
        if (magnifierView == null) {
            return;
        }

        float mag = getTranslationScale() * 1.5f;
        magnifierView.setPosition(posX, posY);

        CGSize dragOffset = new CGSize(translatedDragStart.x - translatedStart.x, translatedDragStart
                .y - translatedStart.y);
        // Unlike the touch handlers, this point is not multiplied by constScreenScale.
        magnifierView.setTranslation(magnifierScale,
                mag,
                -CGPoint.Make(((posX - getTranslationDx()) / getTranslationScale() +
                        dragOffset.getWidth() / (double) magnifierScale), ((posY - getTranslationDy()) /
                        getTranslationScale() + dragOffset.getHeight() / (double) magnifierScale)).x * mag,
                -CGPoint.Make(((posX - getTranslationDx()) / getTranslationScale() +
                        dragOffset.getWidth() / (double) magnifierScale), ((posY - getTranslationDy()) /
                        getTranslationScale() + dragOffset.getHeight() / (double) magnifierScale)).y * mag
        );

        magnifierView.setVisibility(VISIBLE);

    }

    @Override
    public RectF getShapeLimitRect() {
        // This view defines no shape limit rectangle.
        return null;
    }

    /**
     * Callbacks this view sends to its listeners for selection changes, drags, scrolling, flings,
     * taps and action mode requests.
     */
    public interface DrawPlanViewDelegate {

        void onDraftActivationChanged(boolean toDraft);

        void doScrolling(float scale);

        void endScrolling(float scale);

        void onDragging();

        void onDragStarted();

        void onDragEnded();

        void onCrossHairAdded(CrossHairModel performed);

        void setPlanActionMode(PlanActionMode planActionMode);

        void onCrossHairLongPress(CrossHairModel crossHair);

        void onSelectedCrossHairChanged(CrossHairModel crossHair, CrossHairModel deselectedCrossHair);

        void onTapOnCrossHair();

        void onViewSpaceFlingRight();

        void onViewSpaceFlingLeft();

        void onViewSpaceTapRelease();

        void onSelectedNoteChanged(NoteModel note, NoteModel deselectedNote);

        void onSelectedHighlighterChanged(HighlighterModel selectedHighlighterModel);

        void onUserTouchEnable(boolean value);
    }
}
