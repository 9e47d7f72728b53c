package com.bosch.measuringmaster.utils;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;

/**
 * The tool menu of the thermo screen: select, add measurement point, measure, text label,
 * highlighter and feedback, whose tool bar offers note and to-do. Tapping a tool highlights it and
 * tells the listener ({@link OnMenuSelectedListener#onMenuSelected(int)}) the id of the tool.
 */
public class ThermoMenuModulHandler implements View.OnClickListener {

	private static final int[] MENU_IDS = {R.id.menu_select, R.id.menu_create, R.id.menu_measure, R.id.menu_text,
			R.id.menu_highlighter, R.id.menu_feedback};
	private static final int[] FEEDBACK_TOOL_IDS = {R.id.menu_feedback_note, R.id.menu_feedback_todo};

	private final View root;
	private final LinearLayout child;
	private final View feedbackToolBar;
	/** The tool last chosen in the tool bar of each menu, by menu id. */
	private final SparseIntArray highlightedTools = new SparseIntArray();
	private OnMenuSelectedListener listener;
	private PlanActionMode planActionMode = PlanActionMode.None;
	private int highlightedMenu;
	private boolean toolBarOpen;

	public ThermoMenuModulHandler(View root, OnMenuSelectedListener listener) {
		this.root = root;
		this.listener = listener;
		child = (LinearLayout) root.findViewById(R.id.thermo_menu_bar);
		feedbackToolBar = root.findViewById(R.id.menu_feedback_toolbar);
		for (int id : MENU_IDS) {
			root.findViewById(id).setOnClickListener(this);
		}
		for (int id : FEEDBACK_TOOL_IDS) {
			root.findViewById(id).setOnClickListener(this);
		}
		highlightedTools.put(R.id.menu_feedback, R.id.menu_feedback_note);
	}

	public void setOnToolSelectedListener(OnMenuSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.menu_feedback) {
			// the feedback menu opens its tool bar; the tool chosen last stays active
			setMenuIconHighlighted(id);
			setToolBarOpen(!toolBarOpen);
			selectTool(highlightedTools.get(id));
		} else if (id == R.id.menu_feedback_note || id == R.id.menu_feedback_todo) {
			setHighlightedTool(R.id.menu_feedback, id);
			setToolBarOpen(false);
			selectTool(id);
		} else {
			setMenuIconHighlighted(id);
			setToolBarOpen(false);
			selectTool(id);
		}
	}

	private void selectTool(int toolId) {
		planActionMode = getActionModeForId(toolId);
		if (listener != null) {
			listener.onMenuSelected(toolId);
		}
	}

	/**
	 * Highlights the menu of the action mode and tells the listener its tool, as if it was tapped.
	 *
	 * @param toolBarOpen whether the tool bar of the menu is shown
	 */
	public void setActionMode(PlanActionMode actionMode, boolean toolBarOpen) {
		int menuId = getMenuIdForActionMode(actionMode);
		if (menuId != 0) {
			setMenuIconHighlighted(menuId);
		}
		setToolBarOpen(toolBarOpen && menuId == R.id.menu_feedback);
		int toolId = highlightedTools.get(menuId, menuId);
		planActionMode = actionMode;
		if (listener != null) {
			listener.onMenuSelected(toolId);
		}
	}

	/**
	 * The highlighted menu wins when several menus have the action mode (measurement points are
	 * added and measured in cross hair mode, notes and text labels are notes).
	 */
	private int getMenuIdForActionMode(PlanActionMode actionMode) {
		if (highlightedMenu != 0 && getActionModeForId(highlightedTools.get(highlightedMenu, highlightedMenu)) == actionMode) {
			return highlightedMenu;
		}
		for (int id : MENU_IDS) {
			if (getActionModeForId(highlightedTools.get(id, id)) == actionMode) {
				return id;
			}
		}
		return 0;
	}

	public PlanActionMode getActionModeForId(int id) {
		if (id == R.id.menu_select) {
			return PlanActionMode.Select;
		} else if (id == R.id.menu_create || id == R.id.menu_measure) {
			return PlanActionMode.CrossHair;
		} else if (id == R.id.menu_text || id == R.id.menu_feedback || id == R.id.menu_feedback_note
				|| id == R.id.menu_feedback_todo) {
			return PlanActionMode.Note;
		} else if (id == R.id.menu_highlighter) {
			return PlanActionMode.Highlighter;
		}
		return PlanActionMode.None;
	}

	/**
	 * @param savedValue a value of {@link #getIntValueForActionMode(PlanActionMode)}
	 */
	public PlanActionMode getActionModeForSavedId(int savedValue) {
		PlanActionMode[] modes = PlanActionMode.values();
		return savedValue >= 0 && savedValue < modes.length ? modes[savedValue] : PlanActionMode.None;
	}

	/**
	 * @return the value an action mode is saved as
	 */
	public int getIntValueForActionMode(PlanActionMode actionMode) {
		return actionMode != null ? actionMode.ordinal() : PlanActionMode.None.ordinal();
	}

	public PlanActionMode getPlanActionMode() {
		return planActionMode;
	}

	public NoteType getNoteTypeForId(int id) {
		if (id == R.id.menu_text) {
			return NoteType.TextBox;
		} else if (id == R.id.menu_feedback_todo) {
			return NoteType.Todos;
		} else if (id == R.id.menu_feedback || id == R.id.menu_feedback_note) {
			return NoteType.Text;
		}
		return NoteType.None;
	}

	/**
	 * Chooses the feedback tool of the note type.
	 */
	public void setNoteType(NoteType noteType) {
		setHighlightedTool(R.id.menu_feedback, noteType == NoteType.Todos ? R.id.menu_feedback_todo : R.id.menu_feedback_note);
	}

	/**
	 * @return the bar holding the menu icons
	 */
	public LinearLayout getChild() {
		return child;
	}

	/**
	 * @return the id of the highlighted menu, 0 when none is
	 */
	public int getHighlightedMenu() {
		return highlightedMenu;
	}

	/**
	 * @return the tool chosen in the tool bar of the menu, 0 for a menu without tool bar
	 */
	public int getHighlightedTool(int menuId) {
		return menuId == R.id.menu_feedback ? highlightedTools.get(menuId) : 0;
	}

	public void setHighlightedTool(int menuId, int toolId) {
		highlightedTools.put(menuId, toolId);
		for (int id : FEEDBACK_TOOL_IDS) {
			root.findViewById(id).setSelected(id == toolId);
		}
		setMenuIconHighlighted(menuId);
	}

	/**
	 * Shows the menu icon as the one whose tool is active.
	 */
	public void setActiveTool(ImageView menuIcon, int toolId) {
		if (menuIcon != null) {
			highlightedTools.put(menuIcon.getId(), toolId);
			setMenuIconHighlighted(menuIcon.getId());
		}
	}

	public void setMenuIconHighlighted(int menuId) {
		highlightedMenu = menuId;
		for (int id : MENU_IDS) {
			root.findViewById(id).setSelected(id == menuId);
		}
	}

	public boolean getToolBarOpen() {
		return toolBarOpen;
	}

	public void setToolBarOpen(boolean open) {
		toolBarOpen = open;
		feedbackToolBar.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	public void closeAllMenus() {
		setToolBarOpen(false);
	}

	/**
	 * Lays the menu out along the bottom in portrait and along the left side otherwise.
	 *
	 * @param orientation {@link ConstantsUtils#ORIENTATION_PORTRAIT}, {@link ConstantsUtils#ORIENTATION_LANDSCAPE} or 3
	 *                    for a tablet
	 */
	public void setOrientation(int orientation) {
		child.setOrientation(orientation == ConstantsUtils.ORIENTATION_PORTRAIT ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}
}
