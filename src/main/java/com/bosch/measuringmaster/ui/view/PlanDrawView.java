/*
 * Turns raw touches on the plan canvas into plan-space gestures, routes them to mode-specific tap
 * and drag handlers, and keeps the single current selection of wall, note, plan object, measure
 * line or breakthrough. dispatchTouchEvent feeds a GestureDetector, which calls back onTap and
 * onDrag*, and a ScaleGestureDetector for pinch zoom. Screen points are mapped to plan coordinates
 * before they reach State. createStates rebuilds every handler from the current plan and action,
 * measure and wall-draw modes, so each mode or plan setter calls it again. Selection changes and
 * drag progress are broadcast to the registered DrawPlanViewDelegate list.
 */
package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.PlanObjectModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallAngleModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.PlanActivity;
import com.bosch.measuringmaster.ui.gesturehandling.GestureDetector;
import com.bosch.measuringmaster.ui.gesturehandling.IDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IScrollable;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IUserTouchEnabled;
import com.bosch.measuringmaster.ui.gesturehandling.State;
import com.bosch.measuringmaster.ui.gesturehandling.common.ScaleListener;
import com.bosch.measuringmaster.ui.gesturehandling.common.SelectPlanDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.DrawNoteTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.SelectNoteDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.note.SelectNoteTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.BreakthroughTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.DrawPolygonTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.DrawRectangleDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.DrawStairTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.DrawWallDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectBreakthroughDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectMeasureLineDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectMeasureLineTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectPlanAngleTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectPlanObjectTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectWallDragHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.SelectWallTapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.plan.StairsDragHandler;
import com.bosch.measuringmaster.ui.selector.IAngleSelector;
import com.bosch.measuringmaster.ui.selector.INoteSelector;
import com.bosch.measuringmaster.ui.selector.IObjectSelector;
import com.bosch.measuringmaster.ui.selector.IPlanMeasureLineSelector;
import com.bosch.measuringmaster.ui.selector.IPlanObjectSelector;
import com.bosch.measuringmaster.ui.selector.IWallSelector;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanDrawView extends PlanBaseView implements GestureDetector.OnGestureDetectorListener, INoteSelector, IWallSelector, IPlanObjectSelector, IScrollable, IUserTouchEnabled, IPlanMeasureLineSelector, IAngleSelector, IObjectSelector {
	/**
	 * Set by setActionMode to true for every mode except None; while false, pinch gestures never
	 * reach scaleDetector.
	 */
	private boolean scalePlanRecognizerEnabled;

	/**
	 * When true, dispatchTouchEvent returns false at once, so neither detector sees the event and
	 * this view does not consume it.
	 */
	private boolean isTouchInterceptDisabled;

	@Override
	public void showNoteDialog(boolean showNoteDialog) {
		// Writes a static field on PlanActivity, so the value is shared by every instance rather
		// than held by this view.
		PlanActivity.showNoteDialog = showNoteDialog;
	}

	/**
	 * Extra vertical scroll room added to the height clamp in setTranslation; it starts at 0 and
	 * is changed only through setMaxHeightOffset.
	 */
	private float maxHeightOffset = 0f;

	private PointModel polygonLastPoint;

	@Override
	public void setPolygonLastPoint(PointModel polygonLastPoint) {
		this.polygonLastPoint = polygonLastPoint;
	}

	@Override
	public PointModel getPolygonLastPoint() {
		return polygonLastPoint;
	}

	/**
	 * Passed unchanged to DrawWallDragHandler each time createStates runs.
	 */
	private static final boolean IS_CIRCULAR_MODE = false;

	/**
	 * This method calculates max distance depending on scale demension
	 *
	 * @return
	 */
	@Override
	public float getMaxDistance() {
		// Inverse square root of the zoom, so the radius shrinks more slowly than the zoom grows.
		// With scale 4, invScale is 0.5 and the divisor is 4 / 4 = 1; with scale 0.25, invScale is
		// 2 and the divisor is 0.25, which multiplies the numerator by 4.
		float invScale = (float) (1 / Math.sqrt(getTranslationScale()));
		float maxDistance = (getResources().getInteger(R.integer.plan_note_max_distance) * constScreenScale * invScale + getResources().getInteger(R.integer.note_size)) / (getTranslationScale() > 1 ? getTranslationScale() / 4f : getTranslationScale());
		return maxDistance;
	}

	/**
	 * Delegates
	 */
	private ArrayList<DrawPlanViewDelegate> drawPlanViewDelegates;
	/**
	 * Kept by this class instead of the base view, and marked through the object's own isSelected
	 * and isHighlighted flags.
	 */
	public ObjectModel selectedBreakThrough;

	/**
	 * Detector for scaling/zoom of plan
	 */
	private ScaleGestureDetector scaleDetector;
	/**
	 * Receives every touch first and calls back onTap, onDragBegin, onDrag and onDragEnd on this
	 * view.
	 */
	private GestureDetector gestureDetector;
	/**
	 * True from onDragBegin until onDragEnd; while true, dispatchTouchEvent keeps events away from
	 * the pinch detector, so a drag and a zoom cannot run at once.
	 */
	private boolean isDragStarted;
	/**
	 * Plan-space point where the current gesture began, set anew on each tap and drag start.
	 */
	private CGPoint translatedStart;
	/**
	 * Starts as a copy of translatedStart; setTranslatedDragStart may replace it mid-drag, and
	 * onDrag adds the difference between the two to every drag position.
	 */
	private CGPoint translatedDragStart;
	private MagnifierView magnifierView;

	public PlanDrawView(Context context) {
		super(context);
		init(context);
	}

	public PlanDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlanDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initializes necessary data
	 *
	 * @param context
	 */
	private void init(Context context) {
		// In the layout editor preview no detectors or delegate list are created, so these fields
		// remain null there.
		if (isInEditMode()) {
			return;
		}
		gestureDetector = new GestureDetector(this);

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 0.25f, 16.0f));
		drawPlanViewDelegates = new ArrayList<>();
	}

	/**
	 * States
	 */
	private State state;

	/**
	 * Create handlers
	 */
	public void createStates() {
		// Each handler receives a boolean computed now from actionMode, measureMode, wallDrawMode
		// and the plan. The value is fixed at construction, so a later mode change takes effect
		// only when createStates runs again. The plan is dereferenced here through isQuickSketch,
		// so a plan must be set first. Tablets get 0.5f and other devices 1.5f for both note
		// handlers.
		SelectNoteDragHandler selectNoteDragHandler = new SelectNoteDragHandler(this, plan, DeviceUtils.isTablet(getContext()) ? 0.5f : 1.5f, actionMode == PlanActionMode.Select || actionMode == PlanActionMode.Note);
		SelectMeasureLineDragHandler selectMeasureLineDragHandler = new SelectMeasureLineDragHandler(this, plan, actionMode == PlanActionMode.Measure && measureMode == MeasureMode.Point2Point, magnifierView);
		// Passes true also when a wall is already selected, whatever the mode.
		SelectWallDragHandler selectWallDragHandler = new SelectWallDragHandler(this, plan, appSettings, guidingLines, magnifierView, (actionMode == PlanActionMode.Select || wallDrawMode == WallDrawMode.Line || wallDrawMode == WallDrawMode.Rect || getSelectedWall() != null));
		StairsDragHandler stairsDragHandler = new StairsDragHandler(plan, this);
		SelectPlanDragHandler selectPlanDragHandler = new SelectPlanDragHandler(plan, this, gestureDetector, true);
		DrawWallDragHandler drawWallDragHandler = new DrawWallDragHandler(this, this, plan, appSettings, IS_CIRCULAR_MODE, magnifierView, guidingLines, actionMode == PlanActionMode.Draw && wallDrawMode != WallDrawMode.Rect && wallDrawMode != WallDrawMode.Stairs);
		DrawRectangleDragHandler drawRectangleDragHandler = new DrawRectangleDragHandler(this, this, plan, appSettings, magnifierView, guidingLines, actionMode == PlanActionMode.Draw && wallDrawMode == WallDrawMode.Rect);
		SelectBreakthroughDragHandler selectBreakthroughDragHandler = new SelectBreakthroughDragHandler(this, plan, (actionMode == PlanActionMode.BreakThrough || actionMode == PlanActionMode.Select) && plan.isQuickSketch());

		DrawNoteTapHandler drawNoteTapHandler = new DrawNoteTapHandler(this, getContext(), plan, actionMode == PlanActionMode.Note);

		SelectNoteTapHandler selectNoteTapHandler = new SelectNoteTapHandler(this, plan, actionMode == PlanActionMode.Select || actionMode == PlanActionMode.Note, DeviceUtils.isTablet(getContext()) ? 0.5f : 1.5f);
		DrawStairTapHandler drawStairTapHandler = new DrawStairTapHandler(plan, this, wallDrawMode == WallDrawMode.Stairs);
		SelectPlanObjectTapHandler selectPlanObjectTapHandler = new SelectPlanObjectTapHandler(this, plan);
		// Measure mode contributes true only for measure modes other than Point2Point and Angle.
		SelectWallTapHandler selectWallTapHandler = new SelectWallTapHandler(this, plan, actionMode == PlanActionMode.Select || ((actionMode == PlanActionMode.Measure && measureMode != MeasureMode.Point2Point) && (measureMode != MeasureMode.Angle)) || wallDrawMode == WallDrawMode.Line || wallDrawMode == WallDrawMode.Rect);
		SelectMeasureLineTapHandler selectMeasureLineTapHandler = new SelectMeasureLineTapHandler(this, plan, actionMode == PlanActionMode.Measure && (measureMode == MeasureMode.Point2Point));
		SelectPlanAngleTapHandler selectPlanAngleTapHandler = new SelectPlanAngleTapHandler(this, plan, actionMode == PlanActionMode.Measure && measureMode == MeasureMode.Angle);
		DrawPolygonTapHandler drawPolygonTapHandler = new DrawPolygonTapHandler(this, plan, appSettings, actionMode == PlanActionMode.Draw && wallDrawMode == WallDrawMode.Polygon);
		// Receives two flags: quick-sketch in BreakThrough or Select mode, and quick-sketch in
		// Select mode alone.
		BreakthroughTapHandler breakthroughTapHandler = new BreakthroughTapHandler(plan, this, (actionMode == PlanActionMode.BreakThrough || actionMode == PlanActionMode.Select) && plan.isQuickSketch(), getContext(), actionMode == PlanActionMode.Select && plan.isQuickSketch());
		// The order in which handlers are added is the order State receives them in; the tap and
		// drag lists are filled independently.
		List<IDragHandler> dragHandlers = new ArrayList<>();
		dragHandlers.add(selectNoteDragHandler);
		dragHandlers.add(stairsDragHandler);
		dragHandlers.add(drawWallDragHandler);
		dragHandlers.add(drawRectangleDragHandler);
		dragHandlers.add(selectBreakthroughDragHandler);
		dragHandlers.add(selectWallDragHandler);
		dragHandlers.add(selectMeasureLineDragHandler);
		dragHandlers.add(selectPlanDragHandler);

		List<ITapHandler> tapHandlers = new ArrayList<>();
		tapHandlers.add(drawPolygonTapHandler);
		tapHandlers.add(selectNoteTapHandler);
		tapHandlers.add(drawNoteTapHandler);
		tapHandlers.add(selectPlanObjectTapHandler);
		tapHandlers.add(drawStairTapHandler);
		tapHandlers.add(breakthroughTapHandler);
		tapHandlers.add(selectWallTapHandler);
		tapHandlers.add(selectMeasureLineTapHandler);
		tapHandlers.add(selectPlanAngleTapHandler);

		// Replaces the previous State wholesale, so handlers from the old mode set are dropped.
		state = new State(tapHandlers, dragHandlers);
	}

	@Override
	public void onDragBegin(GestureDetector currentGestureDetector) {
		isDragStarted = true;
		// Fresh point objects per drag, so a point handed out through setTranslatedDragStart in an
		// earlier drag is never mutated by this one.
		translatedStart = new CGPoint();
		translatedDragStart = new CGPoint();
		translatePoint(currentGestureDetector.getTouchStart(), translatedStart);
		// Copying the start makes the differential in onDrag zero until setTranslatedDragStart
		// changes it.
		translatedDragStart.set(translatedStart);
		state.handleDragBegin(translatedStart, getTranslationScale(), constScreenScale);
		delegateOnDragStarted();
	}

	@Override
	public void onDrag(GestureDetector currentGestureDetector) {
		// Uses the current event position rather than the touch start, with the same
		// screen-to-plan mapping as translatePoint but without AppSettings.verifyPosition.
		isDragStarted = true;
		MotionEvent motionEvent = currentGestureDetector.getCurrentMotionEvent();
		float x = motionEvent.getX();
		float y = motionEvent.getY();

		float transformedX = ((x - getTranslationDx()) / getTranslationScale()) * constScreenScale;
		float transformedY = ((y - getTranslationDy()) / getTranslationScale()) * constScreenScale;

		if (isMetricUnit()) {
			transformedX = Math.round(transformedX);
			transformedY = Math.round(transformedY);
		}

		// Offset applied to every drag point. Example: start (100, 100) and drag start reset to
		// (120, 90) shift each reported point by (+20, −10).
		float differentialX = translatedDragStart.x - translatedStart.x;
		float differentialY = translatedDragStart.y - translatedStart.y;
		state.handleDrag(currentGestureDetector.getCurrentMotionEvent(), transformedX + differentialX, transformedY + differentialY);
		Log.d("touchView", "translatedStart: " + translatedStart + " translatedDragStart" + translatedDragStart);

		// Redraws and notifies delegates on each move event, not only at the end of the drag.
		invalidate();
		delegateOnDragging();
	}

	@Override
	public void onDragEnd(GestureDetector currentGestureDetector) {
		isDragStarted = false;
		// State is told first so the drag is finished before delegates hear onDragEnded and the
		// view redraws.
		state.handleDragEnd();
		delegateOnDragEnded();
		invalidate();
	}

	@Override
	public void onDoubleTap(GestureDetector currentGestureDetector) {
	}

	@Override
	public void onTap(GestureDetector currentGestureDetector) {
		// A tap builds only translatedStart; translatedDragStart is left as the last drag set it.
		translatedStart = new CGPoint();
		translatePoint(currentGestureDetector.getTouchStart(), translatedStart);
		state.handleTap(translatedStart, getTranslationScale(), constScreenScale);
		invalidate();
	}

	@Override
	public void onLongTap(GestureDetector currentGestureDetector) {
	}

	/**
	 * Translate display touch point to real world touch point
	 *
	 * @param touch
	 * @param translatedTouch
	 */
	private void translatePoint(CGPoint touch, CGPoint translatedTouch) {
		// Screen to plan: remove the pan offset, undo the zoom, then apply constScreenScale.
		// Example: x 300, dx −100, scale 2, constScreenScale 1 gives (300 + 100) / 2 = 200.
		translatedTouch.x = ((touch.x - getTranslationDx()) / getTranslationScale()) * constScreenScale;
		translatedTouch.y = ((touch.y - getTranslationDy()) / getTranslationScale()) * constScreenScale;

		// The point is passed to AppSettings.verifyPosition before rounding, so rounding acts on
		// its result.
		AppSettings.verifyPosition(translatedTouch);

		// With metric units plan coordinates are rounded to whole numbers, so taps and drag starts
		// land on integer positions.
		if (isMetricUnit()) {
			translatedTouch.x = Math.round(translatedTouch.x);
			translatedTouch.y = Math.round(translatedTouch.y);
		}
	}

	/**
	 * Add delegate
	 *
	 * @param delegate
	 */
	public void addDrawPlanViewDelegate(DrawPlanViewDelegate delegate) {
		// Duplicate registrations are ignored, so each delegate is called at most once per
		// notification.
		if (!drawPlanViewDelegates.contains(delegate)) {
			drawPlanViewDelegates.add(delegate);
		}
	}

	/**
	 * Check if is possible to delete an element
	 *
	 * @return
	 */
	public boolean canDelete() {
		boolean canDelete = false;
		// if is note, check if is a note and if is TextBoxType doesnt allow to delete
		if (selectedNote == null || selectedNote.getNoteType() != NoteType.TextBox) {
			canDelete = (selectedWall != null || selectedNote != null || selectedPlanObject != null || selectedMeasureLine != null || selectedBreakThrough != null);
		}
		return canDelete;
	}

	/**
	 * Deselect measure line
	 */
	@Override
	public void deselectMeasureLine() {
		if (selectedMeasureLine != null) {
			// The field is cleared before notifying, so delegates receive null as the new measure
			// line.
			selectedMeasureLine = null;
			delegateOnSelectedMeasureLineChanged(selectedMeasureLine);
			invalidate();
		}
	}

	/**
	 * Deselect note
	 */
	@Override
	public void deselectNote() {
		if (selectedNote == null) {
			return;
		}

		// The old note is kept so delegates get both the new value (null) and the previous one.
		NoteModel oldNote = selectedNote;
		selectedNote = null;
		invalidate();
		delegateOnSelectedNoteChanged(selectedNote, oldNote);
	}

	/**
	 * Deselect plan object
	 */
	@Override
	public void deselectPlanObject() {
		if (selectedPlanObject == null) {
			return;
		}

		// Same pattern as deselectNote: clear, redraw, then report null and the previous object.
		PlanObjectModel oldPlanObject = selectedPlanObject;
		selectedPlanObject = null;
		invalidate();
		delegateOnSelectedPLanObjectChanged(selectedPlanObject, oldPlanObject);
	}

	/**
	 * Deselect selected breakthrough
	 */
	@Override
	public void deselectBreakthrough() {
		if (selectedBreakThrough != null) {
			// Both flags on the object are cleared before the reference is dropped, since drawing
			// reads them from the object itself.
			selectedBreakThrough.isSelected = false;
			selectedBreakThrough.isHighlighted = false;
			selectedBreakThrough = null;
			delegateOnSelectedObjectChanged(selectedBreakThrough);
			invalidate();
		}
	}

	/**
	 * Deselect wall
	 */
	@Override
	public void deselectWall() {
		if (selectedWall == null) {
			return;
		}

		WallModel oldWall = selectedWall;
		// The wall's own selected flag is cleared before the reference is dropped; delegates then
		// get null and the previous wall.
		selectedWall.setSelected(false);
		selectedWall = null;
		invalidate();
		delegateOnSelectedWallChanged(selectedWall, oldWall);
	}

	@Override
	public void updateBreakThroughObject(ObjectModel selObject, CGPoint location) {
		// Computes the breakthrough's distance from the wall's left or bottom point, measured
		// along x for horizontal walls and along y otherwise, then pulls it back inside the wall
		// when the object would overhang either end. The object width is used for both axes.
		WallModel intersectedWall = plan.wallsContainer.getWallWithIdentifier(selObject.getWallIdentifier());
		PointModel leftPoint = intersectedWall.leftOrBottomMostPoint();
		PointModel rightPoint = intersectedWall.getOtherPoint(leftPoint);
		float leftPos = 0;

		if (intersectedWall.isWallHorizontal()) {
			// Horizontal example: left point x 1000 and touch x 990 give 10; with width 40, 10 −
			// 20 < 0, so the offset becomes 20 + 2 = 22.
			leftPos = leftPoint.getX() - location.x;
			if (leftPos - (selObject.getSize().getWidth() / 2) < 0) {
				leftPos = selObject.getSize().getWidth() / 2 + 2;
			} else {
				// Equals location.x minus half the width. Example: left point x 1000, touch x 500,
				// width 40 gives 480; with right point x 600, 480 < 600, so the offset becomes 500
				// − 120 − 2 = 378.
				float rightPos = leftPoint.getX() - leftPos - selObject.getSize().getWidth() / 2;
				if (rightPos < rightPoint.getX()) {
					leftPos = (leftPos - (rightPoint.getX() - rightPos) - 2);
				}
			}
		} else {
			// Vertical walls repeat the same clamp on y coordinates.
			leftPos = leftPoint.getY() - location.y;
			if (leftPos - (selObject.getSize().getWidth() / 2) < 0) {
				leftPos = selObject.getSize().getWidth() / 2 + 2;
			} else {
				float rightPos = leftPoint.getY() - leftPos - selObject.getSize().getWidth() / 2;
				if (rightPos < rightPoint.getY()) {
					leftPos = (leftPos - (rightPoint.getY() - rightPos) - 2);
				}
			}
		}

		// The position write is done with undo registration switched off and switched back on
		// right after, so it is not recorded as an undo step.
		plan.getUndoManager().disableUndoRegistration();
		selObject.setLeftReferenceToWall(leftPos);
		plan.getUndoManager().enableUndoRegistration();
	}

	/**
	 * Deselect wall angle
	 */
	@Override
	public void deselectWallAngle() {
		// Acts only when the selected angle refers to a wall; the angle model is cleared in place
		// rather than replaced, and delegates receive null.
		WallAngleModel hitWallAngle = getSelectedWallAngle();
		if (hitWallAngle.getWall() != null) {
			hitWallAngle.clear();
			delegateOnSelectedWallAngleChanged(null);
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		if (isTouchInterceptDisabled) {
			return false;
		}
		// Every event reaches the gesture detector; the method returns true so this view consumes
		// all touches unless interception is disabled.
		gestureDetector.dispatchTouchEvent(motionEvent);
		// The pinch detector only sees events when zoom is enabled for the mode and no drag is
		// under way.
		if (scalePlanRecognizerEnabled && !isDragStarted) {
			scaleDetector.onTouchEvent(motionEvent);
		}
		return true;
	}

	@Override
	public ObjectModel getSelectedBreakThrough() {
		return selectedBreakThrough;
	}

	@Override
	public NoteModel getSelectedNote() {
		return selectedNote;
	}

	@Override
	public NoteType getNoteType() {
		return noteType;
	}

	@Override
	public WallModel getSelectedWall() {
		return selectedWall;
	}

	/**
	 * Select note
	 *
	 * @param newNote
	 */
	@Override
	public void selectNote(NoteModel newNote) {
		// A non-null note replaces a selected wall or measure line. A selected plan object is
		// dropped even when newNote is null.
		if (newNote != null && selectedWall != null) {
			deselectWall();
		}

		if (selectedPlanObject != null) {
			deselectPlanObject();
		}

		if (newNote != null && selectedMeasureLine != null) {
			deselectMeasureLine();
		}
		NoteModel oldNote = selectedNote;

		if (selectedNote != newNote) {
			selectedNote = newNote;
			invalidate();
		}

		// Delegates are notified even when the note did not change, with identical new and old
		// values.
		delegateOnSelectedNoteChanged(selectedNote, oldNote);
	}

	/**
	 * Select breakthrough
	 *
	 * @param selectedObject
	 */
	@Override
	public void selectBreakthrough(ObjectModel selectedObject) {
		// Null deselects and returns, so deselectBreakthrough's own notification is the only one
		// sent.
		if (selectedObject == null) {
			deselectBreakthrough();
			return;
		} else if (selectedBreakThrough != null) {
			if (selectedBreakThrough != selectedObject) {
				selectedBreakThrough.isSelected = false;
				selectedBreakThrough = selectedObject;
				selectedBreakThrough.isSelected = true;
				invalidate();
			} else {
				// Re-selecting the same object only sets its flag again, without a redraw.
				selectedBreakThrough.isSelected = true;
			}
		} else {
			selectedBreakThrough = selectedObject;
			selectedBreakThrough.isSelected = true;
			invalidate();
		}

		delegateOnSelectedObjectChanged(selectedBreakThrough);
	}

	public void onInvalidate() {
		// Calls the base implementation and then this class's invalidate.
		super.invalidate();
		invalidate();
	}

	/**
	 * Set action mode
	 *
	 * @param actionMode
	 */
	@Override
	public void setActionMode(PlanActionMode actionMode) {
		// The base mode and magnifier are updated only on change, but the zoom flag and handlers
		// are recomputed every call.
		if (this.actionMode != actionMode) {
			super.setActionMode(actionMode);
			if (magnifierView != null) {
				magnifierView.setActionMode(actionMode);
			}
		}
		scalePlanRecognizerEnabled = this.actionMode != PlanActionMode.None;
		createStates();
	}

	public void setInterceptTouchDisabled(boolean disabled) {
		isTouchInterceptDisabled = disabled;
	}

	@Override
	public void setMeasureMode(MeasureMode measureMode) {
		super.setMeasureMode(measureMode);
		// The magnifier is looked up again from the parent each time, since handlers built by
		// createStates receive that reference.
		if (getParent() instanceof ViewGroup) {
			magnifierView = (MagnifierView) ((ViewGroup) getParent()).findViewById(R.id.magnifier_view);
		}
		if (magnifierView != null) {
			magnifierView.setMeasureMode(measureMode);
		}
		createStates();
	}

	@Override
	public void setPlan(PlanModel planModel) {
		// The plan is stored before createStates runs, because the handlers take it and read its
		// quick-sketch flag.
		super.setPlan(planModel);
		if (getParent() instanceof ViewGroup) {
			magnifierView = (MagnifierView) ((ViewGroup) getParent()).findViewById(R.id.magnifier_view);
		}
		if (magnifierView != null) {
			magnifierView.setPlan(planModel);
		}
		createStates();
	}

	public void setMaxHeightOffset(float maxHeightOffset) {
		this.maxHeightOffset = maxHeightOffset;
	}

	@Override
	public void setTranslatedDragStart(CGPoint translatedDragStart) {
		// Stores the given reference, not a copy; onDrag reads it on every move until the next
		// drag begins.
		this.translatedDragStart = translatedDragStart;
	}

	/*
	 * Clamps the translation to the plan bounds
	 */
	@Override
	public void setTranslation(float scale, float dx, float dy) {
		float maxWidthOffset;
		float maxHeightOffset2;
		// Clamping runs only once the view has a width. dx and dy are negated pan offsets, so −dx
		// is kept within [0, maxWidthOffset]. Example: maxWidthOffset 2000 turns dx −2500 into
		// −2000 and dx +50 into 0. A negative maximum pins the offset at 0.
		if (getWidth() > 0) {
			maxWidthOffset = millimeterToPixel(57720.0f) - getWidth();
			// The vertical limit is widened by the maxHeightOffset field set through
			// setMaxHeightOffset.
			maxHeightOffset2 = millimeterToPixel(40800.0f) - getHeight() + maxHeightOffset;
			dx = -Math.max(0, Math.min(maxWidthOffset, -dx));
			dy = -Math.max(0, Math.min(maxHeightOffset2, -dy));
		}

		super.setTranslation(scale, dx, dy);
		if (plan != null) {
			// The clamped offset is stored back on the plan as positive values, together with the
			// zoom.
			plan.getContentOffset().x = -dx;
			plan.getContentOffset().y = -dy;
			plan.setZoomScale(scale);
		}
	}

	@Override
	public void setWallDrawMode(WallDrawMode wallDrawMode) {
		// As in setActionMode, handlers are rebuilt even when the mode is unchanged.
		if (this.wallDrawMode != wallDrawMode) {
			super.setWallDrawMode(wallDrawMode);
		}
		createStates();
	}

	/**
	 * notify delegates when scroll
	 *
	 * @param scale
	 */
	@Override
	public void delegateDoScrolling(float scale) {
		// Delegates are called in registration order; this loop and the others below share the
		// same list.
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

	/**
	 * notify delegate when touch end
	 */
	private void delegateOnDragEnded() {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onDragEnded();
		}
	}

	/**
	 * notify delegates when touch begins
	 *
	 * @param enable
	 */
	@Override
	public void delegateOnTouchStarted(boolean enable) {
		// Forwards the flag as onUserTouchEnable on each delegate.
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onUserTouchEnable(enable);
		}
	}

	/**
	 * notify delegate when touch dragging
	 */
	private void delegateOnDragging() {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onDragging();
		}
	}

	/**
	 * notify delegate when touch start
	 */
	@Override
	public void delegateOnDragStarted() {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onDragStarted();
		}
	}

	private void delegateOnSelectedMeasureLineChanged(MeasureLineModel measureLineModel) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onSelectedMeasureLineChanged(measureLineModel);
		}
	}

	/**
	 * notify delegates when note is selected/deselected
	 *
	 * @param newNote
	 * @param oldNote
	 */
	private void delegateOnSelectedNoteChanged(NoteModel newNote, NoteModel oldNote) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onSelectedNoteChanged(newNote, oldNote);
		}
	}

	/**
	 * Notify delegates when plan object is selected/deselected
	 *
	 * @param newPlanObject
	 * @param oldPlanObject
	 */
	private void delegateOnSelectedPLanObjectChanged(PlanObjectModel newPlanObject, PlanObjectModel oldPlanObject) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onSelectedPlanObjectChanged(newPlanObject, oldPlanObject);
		}
	}

	/**
	 * Notifiy delegates when breakthrogh is selected/deselected
	 *
	 * @param newObject
	 */
	private void delegateOnSelectedObjectChanged(ObjectModel newObject) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onSelectedObjectChanged(newObject);
		}
	}

	/**
	 * notify delegates when wall angle is selected/deselected
	 *
	 * @param hitWallAngle
	 */
	@Override
	public void delegateOnSelectedWallAngleChanged(WallAngleModel hitWallAngle) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onSelectedWallAngleChanged(hitWallAngle);
		}
	}

	/**
	 * notify delegates when wall is selected/deselected
	 *
	 * @param newWall
	 * @param oldWall
	 */
	private void delegateOnSelectedWallChanged(WallModel newWall, WallModel oldWall) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.onSelectedWallChanged(newWall, oldWall);
		}
	}

	@Override
	public void delegateSetActionMode(PlanActionMode actionModeMainView) {
		for (DrawPlanViewDelegate delegate : drawPlanViewDelegates) {
			delegate.setActionMode(actionModeMainView);
		}
	}

	/**
	 * Select measure line
	 *
	 * @param newMeasureLine
	 * @param withoutDelegate it is used in case of undo process.
	 */
	@Override
	public void selectMeasureLine(MeasureLineModel newMeasureLine, boolean withoutDelegate) {
		if (newMeasureLine != null && selectedWall != null) {
			deselectWall();
		}
		if (newMeasureLine != null && selectedNote != null) {
			deselectNote();
		}
		// Reselecting the same line skips the redraw but still notifies unless withoutDelegate is
		// set. The deselectWall and deselectNote calls above notify delegates regardless of
		// withoutDelegate.
		if (selectedMeasureLine != newMeasureLine) {
			selectedMeasureLine = newMeasureLine;
			invalidate();
		}
		if (!withoutDelegate) {
			delegateOnSelectedMeasureLineChanged(selectedMeasureLine);
		}
	}

	/**
	 * Select plan object
	 *
	 * @param newPlanObject
	 * @param withoutDelegate
	 */
	@Override
	public void selectPlanObject(PlanObjectModel newPlanObject, boolean withoutDelegate) {
		// A non-null object replaces a selected wall or note; those deselections notify delegates
		// even when withoutDelegate is true.
		if (newPlanObject != null) {
			if (selectedWall != null) {
				deselectWall();
			}
			if (selectedNote != null) {
				deselectNote();
			}
		}
		PlanObjectModel oldPlanObject = selectedPlanObject;
		if (selectedPlanObject != newPlanObject) {
			selectedPlanObject = newPlanObject;
			invalidate();
		}
		if (!withoutDelegate) {
			delegateOnSelectedPLanObjectChanged(selectedPlanObject, oldPlanObject);
		}
	}

	/**
	 * Select wall
	 *
	 * @param newWall
	 * @param withoutDelegate it is used in case of undo process.
	 */
	@Override
	public void selectWall(WallModel newWall, boolean withoutDelegate) {
		// A new wall clears every other kind of selection first, each with its own delegate
		// notification.
		if (newWall != null) {
			if (selectedNote != null) {
				deselectNote();
			}
			if (selectedPlanObject != null) {
				deselectPlanObject();
			}
			if (selectedMeasureLine != null) {
				deselectMeasureLine();
			}
			if (selectedBreakThrough != null) {
				deselectBreakthrough();
			}
		}

		// Read before the swap so delegates receive the wall that was selected on entry.
		WallModel oldWall = getSelectedWall();
		// The outgoing wall's flag is cleared and the incoming wall's flag set, keeping at most
		// one wall flagged through this method.
		if (selectedWall != newWall) {
			if (selectedWall != null) {
				selectedWall.setSelected(false);
			}
			selectedWall = newWall;
			if (selectedWall != null) {
				selectedWall.setSelected(true);
			}
			invalidate();
		} else if (selectedWall != null) {
			// Reselecting the same wall only sets its flag again, without a redraw.
			selectedWall.setSelected(true);
		}
		if (!withoutDelegate) {
			delegateOnSelectedWallChanged(selectedWall, oldWall);
		}
	}

}
