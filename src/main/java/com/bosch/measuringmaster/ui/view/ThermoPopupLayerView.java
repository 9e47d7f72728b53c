package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.ui.popover.MenuGISPictureView;
import com.bosch.measuringmaster.ui.popover.MenuPopover;
import com.bosch.measuringmaster.ui.popover.MenuSelectPictureColorView;
import com.bosch.measuringmaster.ui.popover.NotePopover;
import com.bosch.measuringmaster.utils.UndoManager;

/**
 * Overlay above a thermo measuring that hosts the popover of the selected cross hair, the colour
 * popover of the selected highlighter and the note popover of the selected note.
 */
public class ThermoPopupLayerView extends FrameLayout implements MenuSelectPictureColorView.MenuPictureColorDelegate,
		NotePopover.AudioNoteModified {

	/**
	 * Told when the note popover opens or closes (with the undo manager the undo buttons now work
	 * on), about colour changes and about the cross hair popover.
	 */
	public interface ThermoPopupLayerDelegate extends MenuGISPictureView.MenuSelectGISPictureDelegate {
		void onNotePopupShowOrHide(UndoManager undoManager);

		void onColorChanged(int color);
	}

	private MenuGISPictureView selectedPopover;
	private MenuPopover colorPopover;
	private NotePopover notePopover;
	private ThermoPopupLayerDelegate thermoPopupLayerDelegate;

	private CrossHairModel selectedCrossHair;
	private HighlighterModel selectedHighlighter;
	private NoteModel selectedNote;
	private boolean crossHairOptionsVisible;

	private float constScreenScale = 1;
	private float translationScale = 1;
	private float translationDx;
	private float translationDy;

	private PlanActionMode actionMode;
	private ThermoModel plan;

	public ThermoPopupLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setThermoPopupLayerDelegate(ThermoPopupLayerDelegate delegate) {
		thermoPopupLayerDelegate = delegate;
	}

	/**
	 * Builds fresh popovers for the thermo measuring; the other methods need this to have run.
	 */
	public void setPlan(ThermoModel thermo, boolean isLandscape) {
		plan = thermo;
		removeAllViews();
		selectedPopover = new MenuGISPictureView(this, thermoPopupLayerDelegate);
		colorPopover = new MenuPopover(this, R.string.colors, new MenuSelectPictureColorView(getContext(), this));
		notePopover = new NotePopover(this);
		notePopover.setListener(this);
		setTranslation(thermo.getScreenScale() > 0 ? thermo.getScreenScale() : 1, thermo.getZoomScale(),
				-thermo.getContentOffset().x, -thermo.getContentOffset().y);
		showPopoverAtCenterPoint(true, isLandscape);
	}

	/**
	 * Popovers are looked at again only when the mode changes.
	 */
	public void setActionMode(PlanActionMode newActionMode) {
		if (actionMode != newActionMode) {
			actionMode = newActionMode;
			showOrHidePopover();
		}
	}

	/**
	 * @return the popover of the selected cross hair
	 */
	public MenuGISPictureView getSelectedPopover() {
		return selectedPopover;
	}

	/**
	 * @return the colour popover of the selected highlighter
	 */
	public MenuPopover getColorPopover() {
		return colorPopover;
	}

	public NotePopover getNotePopover() {
		return notePopover;
	}

	public boolean isNotePopupVisible() {
		return notePopover.isVisible();
	}

	public int getMenuItemPosition() {
		return selectedPopover.getSelectedItemPosition();
	}

	/**
	 * @param position 0 shows the measured values of the cross hair, 1 its picture
	 */
	public void setMenuPopoverSelectedItemPosition(int position) {
		selectedPopover.setSelectedItemPosition(position);
	}

	/**
	 * While the options of a long-pressed cross hair are shown, its popover stays hidden.
	 */
	public void setCrossHairOptionsVisible(boolean visible) {
		crossHairOptionsVisible = visible;
		showOrHidePopover();
	}

	/**
	 * A new cross hair replaces a selected highlighter and shows its values (item 0).
	 */
	public void setSelectedCrossHair(CrossHairModel crossHair) {
		if (selectedCrossHair != crossHair) {
			selectedCrossHair = crossHair;
			if (crossHair != null) {
				selectedHighlighter = null;
			}
			selectedPopover.setSelectedItemPosition(0);
		}
		selectedPopover.setSelectedCrossHair(crossHair);
		showOrHidePopover();
	}

	/**
	 * A new highlighter replaces a selected cross hair.
	 */
	public void setSelectedHighlighter(HighlighterModel highlighter) {
		if (selectedHighlighter != highlighter) {
			selectedHighlighter = highlighter;
			if (highlighter != null) {
				selectedCrossHair = null;
				selectedPopover.setSelectedCrossHair(null);
			}
		}
		colorPopover.setSelectedHighlighter(highlighter, false);
		showOrHidePopover();
	}

	/**
	 * Selecting the note whose popover is open closes the popover.
	 */
	public void setSelectedNote(NoteModel note) {
		boolean popoverOfNoteVisible = note != null && notePopover.getSelectedNote() == note && notePopover.isVisible();
		selectedNote = note;
		if (note == null) {
			notePopover.clearFocus();
		}
		showOrHidePopover();
		if (popoverOfNoteVisible) {
			notePopover.hidePopup();
			enableDisableNoteUndo(plan.getUndoManager());
		}
	}

	/**
	 * The popover stays as it is; the undo buttons go back to the drawing and the note selection
	 * is cleared.
	 */
	public void hideNotePopups() {
		enableDisableNoteUndo(plan.getUndoManager());
		selectedNote = null;
	}

	public void hideColorPopup() {
		colorPopover.hidePopup();
	}

	/**
	 * Stores the mapping of the drawing to the layer, then moves the popovers that are showing.
	 */
	public void setTranslation(float newConstScreenScale, float newTranslationScale, float newTranslationDx, float newTranslationDy) {
		constScreenScale = newConstScreenScale;
		translationScale = newTranslationScale;
		translationDx = newTranslationDx;
		translationDy = newTranslationDy;
		showPopoverAtCenterPoint(true, true);
	}

	/**
	 * Places the popover of the selection (cross hair, highlighter or note) at its position; only
	 * when isLandscapeMode is true. With ifPopoverIsVisible only a popover that shows is moved.
	 */
	public void showPopoverAtCenterPoint(boolean ifPopoverIsVisible, boolean isLandscapeMode) {
		if (!isLandscapeMode || plan == null) {
			return;
		}
		if (selectedCrossHair != null) {
			if (ifPopoverIsVisible && !selectedPopover.isVisible()) {
				return;
			}
			// cross hair positions are in model units, constScreenScale of them per pixel
			CGPoint position = selectedCrossHair.getPosition();
			if (isCrossHairPopoverShown()) {
				selectedPopover.showPopupAtPosition(toLayerX(position.x / constScreenScale), toLayerY(position.y / constScreenScale));
			}
		} else if (selectedHighlighter != null) {
			if (ifPopoverIsVisible && !colorPopover.isVisible()) {
				return;
			}
			// highlighter points are in pixels of the unzoomed drawing
			if (isColorPopoverShown()) {
				colorPopover.showPopupAtPosition(toLayerX(selectedHighlighter.getHighlighterBounds().centerX()),
						toLayerY(selectedHighlighter.getHighlighterBounds().bottom));
			}
		} else if (selectedNote != null && isNotePopoverShown()) {
			if (ifPopoverIsVisible && !notePopover.isVisible()) {
				return;
			}
			CGPoint position = selectedNote.getPosition();
			notePopover.refreshAudioIcon();
			notePopover.showPopupAtPosition(toLayerX(position.x / constScreenScale), toLayerY(position.y / constScreenScale));
			enableDisableNoteUndo(plan.getNoteUndoManager());
		}
	}

	private int toLayerX(float x) {
		return (int) (x * translationScale + translationDx);
	}

	private int toLayerY(float y) {
		return (int) (y * translationScale + translationDy);
	}

	private boolean isCrossHairPopoverShown() {
		return selectedCrossHair != null && !crossHairOptionsVisible
				&& (actionMode == PlanActionMode.Select || actionMode == PlanActionMode.CrossHair);
	}

	private boolean isColorPopoverShown() {
		return selectedHighlighter != null && (actionMode == PlanActionMode.Select || actionMode == PlanActionMode.Highlighter);
	}

	private boolean isNotePopoverShown() {
		return selectedNote != null && selectedNote.getNoteType() != NoteType.TextBox
				&& (actionMode == PlanActionMode.Note || actionMode == PlanActionMode.Select);
	}

	private void showOrHidePopover() {
		if (plan == null) {
			return;
		}
		if (!isCrossHairPopoverShown()) {
			selectedPopover.hidePopup();
		}
		if (!isColorPopoverShown()) {
			colorPopover.hidePopup();
		}
		if (!isNotePopoverShown()) {
			notePopover.hidePopup();
			enableDisableNoteUndo(plan.getUndoManager());
		} else if (notePopover.getSelectedNote() != selectedNote) {
			notePopover.setSelectedNote(selectedNote);
		}
		showPopoverAtCenterPoint(false, true);
	}

	/**
	 * The highlighter took the colour; the drawing must show it.
	 */
	@Override
	public void onColorChanged(int color) {
		if (thermoPopupLayerDelegate != null) {
			thermoPopupLayerDelegate.onColorChanged(color);
		}
	}

	@Override
	public void onAudioNoteModified() {
		if (plan != null) {
			plan.setModified(true);
		}
	}

	/**
	 * Registration on the note undo manager is enabled again whichever manager is handed on: the
	 * note's while its popover shows, the drawing's otherwise.
	 */
	private void enableDisableNoteUndo(UndoManager undoManager) {
		plan.getNoteUndoManager().enableUndoRegistration();
		if (thermoPopupLayerDelegate != null) {
			thermoPopupLayerDelegate.onNotePopupShowOrHide(undoManager);
		}
	}
}
