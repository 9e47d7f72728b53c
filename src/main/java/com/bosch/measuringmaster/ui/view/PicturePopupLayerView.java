/*
 * Manages the popovers drawn over a picture plan: a menu popover for Select mode, a measure
 * popover for Measure mode and a note popover for notes. Callers feed in the plan, the action and
 * measure modes, the current selection and the plan's zoom and offset. From these,
 * showOrHidePopover decides which popover stays open, and showPopoverAtCenterPoint places it at
 * the selected object's center, converted from plan to screen coordinates. Callbacks from the
 * popovers and from the navigator and draft popups are forwarded to a PicturePopupLayerDelegate.
 * setPlan must run before the other methods, because init creates the popovers and stores the plan
 * that they dereference.
 */
package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.ui.popover.MenuDistanceView;
import com.bosch.measuringmaster.ui.popover.MenuPopover;
import com.bosch.measuringmaster.ui.popover.MenuSelectPictureColorView;
import com.bosch.measuringmaster.ui.popover.MenuSelectWallSideView;
import com.bosch.measuringmaster.ui.popover.NotePopover;
import com.bosch.measuringmaster.ui.popover.TitlePopover;
import com.bosch.measuringmaster.ui.popup.PlanDraftPopup;
import com.bosch.measuringmaster.ui.popup.PlanNavigatorPopup;
import com.bosch.measuringmaster.utils.UndoManager;
import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the callback interfaces of the distance, wall-side, colour, note and title popover
 * views and of the navigator and draft popups, so their events arrive here and are relayed to the
 * delegate.
 */
public class PicturePopupLayerView extends FrameLayout implements MenuDistanceView.MenuDistanceDelegate, MenuSelectWallSideView.MenuSelectWallSideDelegate, PlanNavigatorPopup.NavigatorHandler,
        PlanDraftPopup.OnDraftImageListener, AbstractBaseActivity.OnSoftKeyboardListener, MenuSelectPictureColorView.MenuPictureColorDelegate, NotePopover.AudioNoteModified, TitlePopover.TitlePopoverDelegate {

    // Members
    // *******
    private MenuPopover selectedPopover;
    /**
     * Shown only while actionMode is Measure; it holds its own distance view, separate from the
     * one inside the menu popover.
     */
    private TitlePopover measurePopover;
    /**
     * Shown for a selected note in Note or Select mode, unless the note is a text box.
     */
    private NotePopover notePopover;
    /**
     * May be null. Most forwards check for null, but the draft activation, draft image and draft
     * visibility callbacks call it directly, so it must be set before those arrive.
     */
    private PicturePopupLayerDelegate picturePopupLayerDelegate;

    /**
     * Wall line, wall rect, angle and highlighter are the four public selections. Each setter
     * below clears the other three when it switches to a new object.
     */
    public WallLineModel selectedWallLine;
    public WallRectModel selectedWallRect;
    public WallDrawAngleModel selectedAngle;
    public HighlighterModel selectedHighlighter;
    /**
     * Tracked apart from the four selections above and cleared by hideAllPopups and
     * hideNotePopups. In showPopoverAtCenterPoint it is only used when all four are null.
     */
    private NoteModel selectedNote;

    /**
     * Divisor in the plan-to-screen mapping x * translationScale / constScreenScale +
     * translationDx. init sets it to 15.
     */
    private float constScreenScale;
    /**
     * Set from the plan's zoom scale. translationDx and translationDy are added after scaling and
     * start as the negated content offset.
     */
    private float translationScale;
    private float translationDx;
    private float translationDy;

    /**
     * Both modes start unset, so no mode branch matches until the setters are called. Changing
     * either mode through its setter re-runs showOrHidePopover.
     */
    private MeasureMode measureMode;
    private PlanActionMode actionMode;

    /**
     * Assigned only by init. hideAllPopups, hideNotePopups, showOrHidePopover and
     * enableDisableNoteUndo dereference it.
     */
    private PictureModel plan;

    // Constructors, Creation, Initialization
    // **************************************

    public interface PicturePopupLayerDelegate {
        void onStartNavigatorMove();

        /**
         * draftImageUri is null when the draft image has been removed, not added.
         */
        void onImportDraftImage(Uri draftImageUri, float zoomScale);

        void onDraftActivationChanged(boolean showDraft);

        void onMeasureLengthChanged(boolean showDraft);

        void onDraftVisibilityChanged(float alpha);

        /**
         * Receives the plan's note undo manager when the note popover is placed, and the plan's
         * main undo manager when it is hidden.
         */
        void onNotePopupShowOrHide(UndoManager undoManager);

        void updatePopupOnLandscape(boolean isLandscape);

        void updateActionBar(boolean updateBackground);

        void onWallSideSelected(WallSideSelection option);

        void updatePopupOnNoteSelected(boolean isComponentPanelOpened);

        void onColorChanged(int color);
    }

    /**
     * None of the constructors creates popovers or sets a plan. That happens only in setPlan,
     * through init.
     */
    public PicturePopupLayerView(Context context) {
        super(context);
    }

    public PicturePopupLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicturePopupLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Intermediate drag positions are ignored; only the drag start reaches the delegate.
     */
    public void dragNavigator() {
    }

    public void dragNavigatorStart() {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.onStartNavigatorMove();
        }
    }

    public void dragNavigatorEnd() {
    }

    public void onDraftActivationChanged(boolean showDraft) {
        picturePopupLayerDelegate.onDraftActivationChanged(showDraft);
    }

    /**
     * A non-null uri stores the image in the plan and reports an analytics event on the Tealium
     * instance named "main". A null uri deletes the plan's draft file. In both cases the delegate
     * then receives the same uri and zoom scale.
     */
    public void onDraftImageChanged(Uri draftImageUri, float zoomScale) {
        if (draftImageUri != null) {
            plan.setDraftImage(getContext(), draftImageUri);
            Map<String, Object> data = new HashMap<String, Object>(1);
            data.put("BACKGROUNG_PICTURE_ADDED_TO_DETAILED_PLAN", 1);
            Tealium.getInstance("main").trackEvent("BACKGROUNG_PICTURE_ADDED_TO_DETAILED_PLAN", data);
        } else {
            plan.deleteDraftImageFile();
        }
        picturePopupLayerDelegate.onImportDraftImage(draftImageUri, zoomScale);
    }

    public void updateActionBar(boolean updateBackground) {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.updateActionBar(updateBackground);
        }
    }

    /**
     * Ends editing in the menu item at the current tab index, then shows that same item again.
     * This runs only when a delegate is set, and needs init to have created the menu popover.
     */
    public void onCloseClicked() {
        if (picturePopupLayerDelegate != null) {
            getSelectedPopover().items[getSelectedPopover().getSelectedItemPosition()].endEditing();
            getSelectedPopover().showView(getSelectedPopover().items[getSelectedPopover().getSelectedItemPosition()]);
        }
    }

    public void updatePopupOnLandscapeMode(boolean isLandscapeMode) {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.updatePopupOnLandscape(isLandscapeMode);
        }
    }

    public void updatePopupOnNoteSelected(boolean isComponentPanelOpened) {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.updatePopupOnNoteSelected(isComponentPanelOpened);
        }
    }

    /**
     * The alpha is stored in the plan first, so the delegate already sees the plan's new draft
     * visibility.
     */
    public void onDraftVisibilityChanged(float alpha) {
        plan.setDraftVisibility(alpha);
        picturePopupLayerDelegate.onDraftVisibilityChanged(alpha);
    }

    /**
     * After notifying the delegate, moves the popover, but only if one is already visible.
     */
    public void onMeasureLengthChanged(boolean showDraft) {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.onMeasureLengthChanged(showDraft);
        }
        showPopoverAtCenterPoint(true, true);
    }

    /**
     * method will be called after a wall side has been selected by the user
     *
     * @param option the selected {@link WallSideSelection}
     */
    @Override
    public void onSelectWallSide(WallSideSelection option) {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.onWallSideSelected(option);
        }
    }

    /**
     * Keeps the soft keyboard tied to the note popover. When the keyboard closes, the visible note
     * popover loses focus. If the keyboard opens while no note popover is visible, it is closed
     * again at once.
     */
    @Override
    public void onSofKeyboardChanged(boolean visible) {
        if (!visible) {
            if (notePopover.isVisible()) {
                notePopover.clearFocus();
            }
        } else {
            if (!notePopover.isVisible()) {
                // keyboard is shown without a note popover, so hide it
                AbstractBaseActivity activity = (AbstractBaseActivity) MeasuringMasterApp.getActivity();
                activity.hideSoftKeyboard(notePopover);
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged. Passing false to showOrHidePopover makes it place
     * the popover, because it calls showPopoverAtCenterPoint(false, true).
     */
    public void setActionMode(PlanActionMode newActionMode) {
        if (actionMode != newActionMode) {
            actionMode = newActionMode;
            showOrHidePopover(false);
        }
    }

    public void setMeasureMode(MeasureMode newMeasureMode) {
        if (measureMode != newMeasureMode) {
            measureMode = newMeasureMode;
            showOrHidePopover(false);
        }
    }

    /**
     * The public variant never auto-commits the value.
     */
    public void setMeasureValue(float measureValue) {
        setMeasureValue(measureValue, false);
    }

    /**
     * The value goes to the menu popover if it is visible, otherwise to the measure popover if
     * that is visible. If neither is visible, the value is dropped.
     */
    private void setMeasureValue(float measureValue, boolean autoCommit) {
        if (getSelectedPopover().isVisible()) {
            getSelectedPopover().setAutoCommit(autoCommit);
            getSelectedPopover().setMeasureValue(measureValue);
        } else if (measurePopover.isVisible()) {
            measurePopover.setAutoCommit(autoCommit);
            measurePopover.setMeasureValue(measureValue);
        }
    }

    /**
     * Rebuilds every popover for the new plan, then moves a popover only if one is already visible
     * and isLandscape is true.
     */
    public void setPlan(PictureModel plan, boolean isLandscape) {
        init(getContext(), plan);
        showPopoverAtCenterPoint(true, isLandscape);
    }

    public void setPicturePopupLayerDelegate(PicturePopupLayerDelegate stub) {
        this.picturePopupLayerDelegate = stub;
    }

    /**
     * The popovers are null-checked, but plan is not, so this is callable before setPlan only
     * while notePopover is still null. Clears only the note selection; the four other selections
     * are kept.
     */
    public void hideAllPopups() {
        if (selectedPopover != null) {
            selectedPopover.hidePopup();
        }
        if (measurePopover != null) {
            measurePopover.hidePopup();
        }
        if (notePopover != null) {
            notePopover.hidePopup();
            UndoManager undoManager = plan.getUndoManager();
            enableDisableNoteUndo(undoManager);
        }
        selectedNote = null;
    }

    /**
     * Does not hide the note popover itself. It only hands the main undo manager back to the
     * delegate and forgets the note.
     */
    public void hideNotePopups() {
        UndoManager undoManager = plan.getUndoManager();
        enableDisableNoteUndo(undoManager);
        selectedNote = null;
    }

    /**
     * Works as a toggle. The visibility of the popover for this note is recorded before
     * showOrHidePopover reopens it, so selecting the note whose popover is already open ends with
     * that popover hidden.
     */
    public void setSelectedNote(NoteModel currentNote) {
        boolean isSelectedNotePopoverVisible = false;
        if (selectedNote != currentNote) {
            selectedNote = currentNote;
            // Only a change of note resets the note popover to a fixed center.
            notePopover.setFixedCenter(true);
        }
        if (selectedNote != null) {
            if (notePopover.getSelectedNote() == selectedNote && notePopover.isVisible()) {
                isSelectedNotePopoverVisible = true;
            }
        }

        // Deselecting a note closes the keyboard and clears the note popover's focus, so no text
        // entry stays active.
        if (currentNote == null) {
            AbstractBaseActivity activity = (AbstractBaseActivity) MeasuringMasterApp.getActivity();
            activity.hideSoftKeyboard(notePopover);
            notePopover.clearFocus();
        }

        showOrHidePopover(false);
        if (isSelectedNotePopoverVisible) {
            notePopover.hidePopup();
            UndoManager undoManager = plan.getUndoManager();
            enableDisableNoteUndo(undoManager);
        }
    }

    /**
     * Only the measure popover receives the drag state.
     */
    public void setDraggingStarted(boolean isDraggingStarted) {
        measurePopover.isDraggingStarted(isDraggingStarted);
    }

    /**
     * Same toggle pattern as setSelectedNote. Visibility is captured before showOrHidePopover, so
     * selecting the line whose menu or measure popover is open closes it. The menu check wins:
     * only one of the two is hidden.
     */
    public void setSelectedWallLine(WallLineModel currentWallLine, boolean isLandscapeMode) {
        boolean isSelectPopoverVisible = false;
        boolean isMeasurePopoverVisible = false;

        if (selectedWallLine != currentWallLine) {
            selectedWallLine = currentWallLine;
            selectedAngle = null;
            selectedWallRect = null;
            selectedHighlighter = null;
            // A new line switches the menu to tab 0, which holds the distance view on normal plans
            // and the colour view on thermal plans.
            setMenuPopoverSelectedItemPosition(0);
            getSelectedPopover().setFixedCenter(true);
            measurePopover.setFixedCenter(true);
        }

        if (selectedWallLine != null) {
            if (getSelectedPopover().getSelectedWallLine() == selectedWallLine && getSelectedPopover().isVisible()) {
                isSelectPopoverVisible = true;
            }
            if (measurePopover.getSelectedWallLine() == selectedWallLine && measurePopover.isVisible()) {
                isMeasurePopoverVisible = true;
            }
        }

        showOrHidePopover(isLandscapeMode);

        // A null line hides the menu popover even after showOrHidePopover has run.
        if (currentWallLine == null) {
            getSelectedPopover().hidePopup();
        }
        if (isSelectPopoverVisible) {
            getSelectedPopover().hidePopup();
        } else {
            if (isMeasurePopoverVisible) {
                measurePopover.hidePopup();
            }
        }
    }

    /**
     * Uses the field directly, so it requires init to have run.
     */
    private void setMenuPopoverSelectedItemPosition(int position) {
        selectedPopover.setSelectedItemPosition(position);
    }

    public int getMenuItemPosition() {
        return selectedPopover.getSelectedItemPosition();
    }

    /**
     * Follows the line setter, plus extra clearing so the rect reaches the menu popover.
     */
    public void setSelectedWallRect(WallRectModel currentWallRect, boolean isLandscapeMode) {
        boolean isPopoverVisible = false;
        boolean isMeasurePopoverVisible = false;

        if (selectedWallRect != currentWallRect) {
            selectedWallRect = currentWallRect;
            selectedWallLine = null;
            selectedAngle = null;
            selectedHighlighter = null;
            setMenuPopoverSelectedItemPosition(0);
            getSelectedPopover().setFixedCenter(true);
            measurePopover.setFixedCenter(true);
        }

        // Clears line and angle on the menu popover. The Select chain in showOrHidePopover checks
        // the wall line first and updates only one property per call. With both sides null, the
        // line check fails and the chain reaches the wall-rect branch.
        getSelectedPopover().setSelectedWallLine(null);
        getSelectedPopover().setSelectedAngle(null);

        // Deselecting the rect drops every other selection as well.
        if (selectedWallRect == null) {
            selectedWallLine = null;
            selectedAngle = null;
            selectedHighlighter = null;
        }

        if (selectedWallRect != null) {
            if (getSelectedPopover().getSelectedWallRect() == selectedWallRect && getSelectedPopover().isVisible()) {
                isPopoverVisible = true;
            }
            if (measurePopover.getSelectedWallRect() == selectedWallRect && measurePopover.isVisible()) {
                isMeasurePopoverVisible = true;
            }
        }

        showOrHidePopover(isLandscapeMode);

        if (currentWallRect == null) {
            getSelectedPopover().hidePopup();
        }
        if (isPopoverVisible) {
            getSelectedPopover().hidePopup();
        } else {
            if (isMeasurePopoverVisible) {
                measurePopover.hidePopup();
            }
        }
    }

    public void setSelectedHighlighter(HighlighterModel currentHighlighter) {
        boolean isPopoverVisible = false;
        boolean isMeasurePopoverVisible = false;

        if (selectedHighlighter != currentHighlighter) {
            selectedHighlighter = currentHighlighter;
            selectedAngle = null;
            selectedWallRect = null;
            selectedWallLine = null;
            // On normal plans a highlighter opens tab 1, the colour view. Thermal plans have only
            // one tab, so the position is left alone.
            if (plan != null && !plan.isThermalPicture()) {
                setMenuPopoverSelectedItemPosition(1);
            }
            getSelectedPopover().setFixedCenter(true);
            measurePopover.setFixedCenter(true);
        }

        if (selectedHighlighter != null) {
            if (getSelectedPopover().getSelectedHighlighter() == selectedHighlighter && getSelectedPopover().isVisible()) {
                isPopoverVisible = true;
            }
            if (measurePopover.getSelectedHighlighter() == selectedHighlighter && measurePopover.isVisible()) {
                isMeasurePopoverVisible = true;
            }
        }

        // There is no landscape parameter; false makes showOrHidePopover place the popover.
        showOrHidePopover(false);

        if (currentHighlighter == null) {
            getSelectedPopover().hidePopup();
        }
        if (isPopoverVisible) {
            getSelectedPopover().hidePopup();
        } else {
            if (isMeasurePopoverVisible) {
                measurePopover.hidePopup();
            }
        }
    }

    /**
     * Unlike the line and rect setters, a null angle does not explicitly hide the menu popover
     * afterwards.
     */
    public void setSelectedWallAngle(WallDrawAngleModel currentAngle, boolean isLandscapeMode) {
        boolean isPopoverVisible = false;
        boolean isMeasurePopoverVisible = false;

        if (selectedAngle != currentAngle) {
            selectedAngle = currentAngle;
            selectedWallLine = null;
            selectedWallRect = null;
            selectedHighlighter = null;
            setMenuPopoverSelectedItemPosition(0);
            getSelectedPopover().setFixedCenter(true);
            measurePopover.setFixedCenter(true);
        }

        if (selectedAngle == null) {
            selectedWallLine = null;
            selectedWallRect = null;
            selectedHighlighter = null;
        }

        // Clears line and rect on the menu popover so the Select chain in showOrHidePopover falls
        // through to its angle branch.
        getSelectedPopover().setSelectedWallLine(null);
        getSelectedPopover().setSelectedWallRect(null);

        if (selectedAngle != null) {
            if (getSelectedPopover().getSelectedAngle() == selectedAngle && getSelectedPopover().isVisible()) {
                isPopoverVisible = true;
            }
            if (measurePopover.getSelectedAngle() == selectedAngle && measurePopover.isVisible()) {
                isMeasurePopoverVisible = true;
            }
        }

        showOrHidePopover(isLandscapeMode);

        if (isPopoverVisible) {
            getSelectedPopover().hidePopup();
        } else if (isMeasurePopoverVisible) {
            measurePopover.hidePopup();
        }
    }

    /**
     * Called by init and whenever the plan is zoomed or scrolled. A popover moves only if one is
     * already visible.
     */
    public void setTranslation(float newConstScreenScale, float newTranslationScale, float newTranslationDx, float newTranslationDy) {
        constScreenScale = newConstScreenScale;
        translationScale = newTranslationScale;
        translationDx = newTranslationDx;
        translationDy = newTranslationDy;
        showPopoverAtCenterPoint(true, true);
    }

    /**
     * Positions one popover at the selection's center, and only when isLandscapeMode is true;
     * otherwise nothing happens. Only the first non-null selection counts, in the order wall line,
     * wall rect, angle, highlighter, note. With ifPopoverIsVisible true, the select and measure
     * popovers are only moved if one is already showing, the note popover only if it is showing.
     */
    public void showPopoverAtCenterPoint(boolean ifPopoverIsVisible, boolean isLandscapeMode) {
        if (isLandscapeMode) {
            updateActionBar(false);
            int x;
            int y;
            if (selectedWallLine != null) {
                if (ifPopoverIsVisible) {
                    if (!getSelectedPopover().isVisible() && !measurePopover.isVisible()) {
                        return;
                    }
                }

                CGPoint wallLinePosition = selectedWallLine.getCenterPoint();
                // Example: center x = 300, translationScale 2, constScreenScale 15, translationDx
                // -10 gives 300 * 2 / 15 - 10 = 30. The result is cast to int, which drops any
                // fraction.
                x = (int) (wallLinePosition.x * translationScale / constScreenScale + translationDx);
                y = (int) (wallLinePosition.y * translationScale / constScreenScale + translationDy);

                // In any mode other than Select or Measure the position is computed but no popover
                // is placed.
                if (actionMode == PlanActionMode.Select) {
                    getSelectedPopover().showPopupAtPosition(x, y);
                } else if (actionMode == PlanActionMode.Measure) {
                    measurePopover.showPopupAtPosition(x, y);
                }
            } else if (selectedWallRect != null) {
                if (ifPopoverIsVisible) {
                    if (!getSelectedPopover().isVisible() && !measurePopover.isVisible()) {
                        return;
                    }
                }

                CGPoint wallRectPosition = selectedWallRect.getCenterPoint();
                x = (int) (wallRectPosition.x * translationScale / constScreenScale + translationDx);
                y = (int) (wallRectPosition.y * translationScale / constScreenScale + translationDy);

                if (actionMode == PlanActionMode.Select) {
                    getSelectedPopover().showPopupAtPosition(x, y);
                } else if (actionMode == PlanActionMode.Measure) {
                    measurePopover.showPopupAtPosition(x, y);
                }
            } else if (selectedAngle != null) {
                if (ifPopoverIsVisible) {
                    if (!getSelectedPopover().isVisible() && !measurePopover.isVisible()) {
                        return;
                    }
                }

                CGPoint correctedPosition = selectedAngle.getCenterPoint();
                x = (int) (correctedPosition.x * translationScale / constScreenScale + translationDx);
                y = (int) (correctedPosition.y * translationScale / constScreenScale + translationDy);

                if (actionMode == PlanActionMode.Select) {
                    getSelectedPopover().showPopupAtPosition(x, y);
                } else if (actionMode == PlanActionMode.Measure) {
                    measurePopover.showPopupAtPosition(x, y);
                }
            } else if (selectedHighlighter != null) {
                if (ifPopoverIsVisible) {
                    if (!getSelectedPopover().isVisible() && !measurePopover.isVisible()) {
                        return;
                    }
                }

                // A highlighter has no center-point accessor, so the center of its bounds is used.
                CGPoint highlighterPosition = CGPoint.Make(selectedHighlighter.getHighlighterBounds().centerX(), selectedHighlighter.getHighlighterBounds().centerY());
                x = (int) (highlighterPosition.x * translationScale / constScreenScale + translationDx);
                y = (int) (highlighterPosition.y * translationScale / constScreenScale + translationDy);

                if (actionMode == PlanActionMode.Select) {
                    getSelectedPopover().showPopupAtPosition(x, y);
                } else if (actionMode == PlanActionMode.Measure) {
                    measurePopover.showPopupAtPosition(x, y);
                }
            } else if (selectedNote != null) {
                // Only the note popover's own visibility matters here; the menu and measure
                // popovers are not checked.
                if (ifPopoverIsVisible && !notePopover.isVisible()) {
                    return;
                }

                // Works on a copy, so the note's stored position object is not touched.
                CGPoint position = selectedNote.getPosition().copy();
                x = (int) (position.x * translationScale / constScreenScale + translationDx);
                y = (int) (position.y * translationScale / constScreenScale + translationDy);

                UndoManager noteUndoManager;
                // text box notes get no note popover
                if ((actionMode == PlanActionMode.Note || actionMode == PlanActionMode.Select) && !selectedNote.getNoteType().equals(NoteType.TextBox)) {
                    notePopover.refreshAudioIcon();
                    notePopover.showPopupAtPosition(x, y);
                    // Placing the note popover switches the delegate to the note undo manager.
                    noteUndoManager = plan.getNoteUndoManager();
                    enableDisableNoteUndo(noteUndoManager);
                }
            }
        }
    }

    private void init(Context context, PictureModel currentPlan) {
        plan = currentPlan;

        // Thermal plans get a menu with only the colour view. Other plans get distance at tab 0
        // and colour at tab 1, which the selection setters rely on.
        if (currentPlan.isThermalPicture()) {
            setSelectedPopover(new MenuPopover(this, R.string.colors, new MenuSelectPictureColorView(context, this)));
        } else {
            setSelectedPopover(new MenuPopover(this, R.string.distance, new MenuDistanceView(context, currentPlan, this, true),
                    new MenuSelectPictureColorView(context, this)));
        }
        measurePopover = new TitlePopover(this, R.string.distance, new MenuDistanceView(context, currentPlan, this, true));

        // The note popover reports audio changes to onAudioNoteModified and title events through
        // the title delegate, like the menu popover.
        notePopover = new NotePopover(this);
        notePopover.setListener(this);

        notePopover.setTitlePopoverDelegate(this);
        getSelectedPopover().setTitlePopoverDelegate(this);

        // constScreenScale is fixed at 15, so translationScale equals the zoom scale. The negated
        // content offset makes the offset point land at the screen origin. Example: offset (200,
        // 100) with zoom 15 maps plan point (200, 100) to 200 * 15 / 15 - 200 = 0 and 100 * 15 /
        // 15 - 100 = 0.
        setTranslation(15, currentPlan.getZoomScale(), -currentPlan.getContentOffset().x, -currentPlan.getContentOffset().y);
    }

    private void showOrHidePopover(boolean isLandscapeMode) {
        // When the setters keep at most one of the four selections non-null, this condition and
        // the next one are true, so both popovers are hidden first. The call to
        // showPopoverAtCenterPoint below then reopens the one matching the mode.
        if (selectedWallLine == null || selectedWallRect == null || selectedAngle == null || selectedHighlighter == null || actionMode != PlanActionMode.Select) {
            getSelectedPopover().hidePopup();
        }
        if (selectedWallLine == null || selectedWallRect == null || selectedAngle == null || selectedHighlighter == null || actionMode != PlanActionMode.Measure) {
            measurePopover.hidePopup();
        }
        // Hiding the note popover also hands the main undo manager back to the delegate.
        if ((selectedNote == null) || (actionMode != PlanActionMode.Note && actionMode != PlanActionMode.Select)) {
            notePopover.hidePopup();
            UndoManager undoManager = plan.getUndoManager();
            enableDisableNoteUndo(undoManager);
        }

        // set selected objects, this will update data on list
        if (actionMode == PlanActionMode.Select && getSelectedPopover().getSelectedWallLine() != selectedWallLine) {
            getSelectedPopover().setSelectedWallLine(selectedWallLine);
        } else if (actionMode == PlanActionMode.Measure && measurePopover.getSelectedWallLine() != selectedWallLine) {
            measurePopover.setSelectedWallLine(selectedWallLine);
        } else if (actionMode == PlanActionMode.Select && getSelectedPopover().getSelectedWallRect() != selectedWallRect) {
            getSelectedPopover().setSelectedWallRect(selectedWallRect);
        } else if (actionMode == PlanActionMode.Measure && measurePopover.getSelectedWallRect() != selectedWallRect) {
            measurePopover.setSelectedWallRect(selectedWallRect);
        } else if (actionMode == PlanActionMode.Select && getSelectedPopover().getSelectedAngle() != selectedAngle) {
            getSelectedPopover().setSelectedAngle(selectedAngle);
        } else if (actionMode == PlanActionMode.Select && getSelectedPopover().getSelectedHighlighter() != selectedHighlighter) {
            getSelectedPopover().setSelectedHighlighter(selectedHighlighter, plan.isThermalPicture());
        } else if (actionMode == PlanActionMode.Measure && measurePopover.getSelectedAngle() != selectedAngle) {
            measurePopover.setSelectedAngle(selectedAngle);
        } else if (actionMode == PlanActionMode.Note || actionMode == PlanActionMode.Select) {
            if (notePopover.getSelectedNote() != selectedNote) {
                notePopover.setSelectedNote(selectedNote);
            }
        }

        // The flag is inverted on the way through. isLandscapeMode false calls
        // showPopoverAtCenterPoint with true, which places the popover; true passes false, which
        // places nothing.
        if (selectedWallLine != null || selectedWallRect != null || selectedAngle != null || selectedHighlighter != null || selectedNote != null) {
            if (isLandscapeMode) {
                showPopoverAtCenterPoint(false, false);
            } else {
                showPopoverAtCenterPoint(false, true);
            }
        }
    }

    public MenuPopover getSelectedPopover() {
        return selectedPopover;
    }

    private void setSelectedPopover(MenuPopover menuPopover) {
        this.selectedPopover = menuPopover;
    }

    /**
     * Hides the menu and measure popovers but leaves the note popover open.
     */
    @Override
    public void hideNavigatorPopup() {
        if (getSelectedPopover() != null) {
            getSelectedPopover().hidePopup();
        }
        if (measurePopover != null) {
            measurePopover.hidePopup();
        }
    }

    /**
     * After forwarding the colour, moves the popover only if one is already visible.
     */
    @Override
    public void onColorChanged(int selectedColor) {
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.onColorChanged(selectedColor);
        }
        showPopoverAtCenterPoint(true, true);
    }

    /**
     * Method return visibility of Note Popover
     *
     * @return true if Note Popover is visible
     */
    public boolean isNotePopupVisible() {
        return notePopover.isVisible();
    }

    public NotePopover getNotePopover() {
        return notePopover;
    }

    /**
     * Marks the plan modified so the audio change counts as an unsaved edit. A call before setPlan
     * is ignored.
     */
    @Override
    public void onAudioNoteModified() {
        if (plan != null) {
            plan.setModified(true);
        }
    }

    /**
     * The UndoManager argument only decides what the delegate is told. The plan's note undo
     * manager has its registration re-enabled on every call, whichever manager is passed.
     */
    private void enableDisableNoteUndo(UndoManager undoManager) {
        // re-enable undo registration of the note undo manager before notifying the delegate
        plan.getNoteUndoManager().enableUndoRegistration();
        if (picturePopupLayerDelegate != null) {
            picturePopupLayerDelegate.onNotePopupShowOrHide(undoManager);
        }
    }
}
