package com.bosch.measuringmaster.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.WallDrawMode;

/**
 * The tool menu of a picture: select, create (line, rectangle, circle marker), angle,
 * highlighter, text box and notes (note, to-do list). A menu with tools opens the tool bar with
 * its tools; the chosen tool is reported to the listener, which sets the modes this class maps
 * the tool to.
 */
public class GLMGTCPictureMenuModulHandler implements View.OnClickListener {

    private static final int[] MENUS = new int[]{R.id.menu_select, R.id.menu_create, R.id.menu_angle,
            R.id.menu_highlighter, R.id.menu_text, R.id.menu_feedback};
    private static final int[] CREATE_TOOLS = new int[]{R.id.menu_create_line, R.id.menu_create_rectangle, R.id.menu_create_circle};
    private static final int[] FEEDBACK_TOOLS = new int[]{R.id.menu_feedback_note, R.id.menu_feedback_todo};

    private final View root;
    private final LinearLayout menuBar;
    private final View toolBar;
    private final boolean thermalPicture;
    private OnMenuSelectedListener listener;
    private PlanActionMode planActionMode = PlanActionMode.None;
    private int highlightedMenu;
    private int createTool = R.id.menu_create_line;
    private int feedbackTool = R.id.menu_feedback_note;
    private boolean toolBarOpen;

    /**
     * @param root           the layout holding the menu (picture_menu) and the tool bar
     *                       (picture_tool_bar)
     * @param thermalPicture whether the picture is a thermal image, which has no create and angle
     *                       tools
     */
    public GLMGTCPictureMenuModulHandler(View root, OnMenuSelectedListener listener, boolean thermalPicture) {
        this.root = root;
        this.listener = listener;
        this.thermalPicture = thermalPicture;
        menuBar = (LinearLayout) root.findViewById(R.id.picture_menu);
        toolBar = root.findViewById(R.id.picture_tool_bar);
        for (int id : MENUS) {
            View menu = root.findViewById(id);
            menu.setOnClickListener(this);
            if (thermalPicture && (id == R.id.menu_create || id == R.id.menu_angle)) {
                menu.setVisibility(View.GONE);
            }
        }
        for (int id : CREATE_TOOLS) {
            root.findViewById(id).setOnClickListener(this);
        }
        for (int id : FEEDBACK_TOOLS) {
            root.findViewById(id).setOnClickListener(this);
        }
        setToolBarOpen(false);
    }

    public void setOnToolSelectedListener(OnMenuSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int tool = id;
        if (id == R.id.menu_create) {
            tool = createTool;
        } else if (id == R.id.menu_feedback) {
            tool = feedbackTool;
        }
        int menu = getMenuOfTool(tool);
        boolean hasTools = menu == R.id.menu_create || menu == R.id.menu_feedback;
        setHighlightedTool(menu, tool);
        setToolBarOpen(hasTools);
        planActionMode = getActionModeForId(tool);
        if (listener != null) {
            listener.onMenuSelected(tool);
        }
    }

    private static int getMenuOfTool(int tool) {
        for (int id : CREATE_TOOLS) {
            if (id == tool) {
                return R.id.menu_create;
            }
        }
        for (int id : FEEDBACK_TOOLS) {
            if (id == tool) {
                return R.id.menu_feedback;
            }
        }
        return tool;
    }

    /**
     * @param orientation ConstantsUtils.ORIENTATION_PORTRAIT puts the menu in a row at the bottom;
     *                    landscape phones and tablets (3) in a column
     */
    public void setOrientation(int orientation) {
        menuBar.setOrientation(orientation == ConstantsUtils.ORIENTATION_PORTRAIT ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    public void closeAllMenus() {
        setToolBarOpen(false);
    }

    public boolean getToolBarOpen() {
        return toolBarOpen;
    }

    /**
     * Shows or hides the tools of the highlighted menu.
     */
    public void setToolBarOpen(boolean open) {
        toolBarOpen = open && (highlightedMenu == R.id.menu_create || highlightedMenu == R.id.menu_feedback);
        toolBar.setVisibility(toolBarOpen ? View.VISIBLE : View.GONE);
        for (int id : CREATE_TOOLS) {
            root.findViewById(id).setVisibility(highlightedMenu == R.id.menu_create ? View.VISIBLE : View.GONE);
        }
        for (int id : FEEDBACK_TOOLS) {
            root.findViewById(id).setVisibility(highlightedMenu == R.id.menu_feedback ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return the tool bar, which holds the tools of the menus with tools
     */
    public View getChild() {
        return toolBar;
    }

    public int getHighlightedMenu() {
        return highlightedMenu;
    }

    /**
     * @return the tool last chosen in the menu, the menu itself for a menu without tools
     */
    public int getHighlightedTool(int menuId) {
        if (menuId == R.id.menu_create) {
            return createTool;
        }
        if (menuId == R.id.menu_feedback) {
            return feedbackTool;
        }
        return menuId;
    }

    /**
     * Marks the menu (and its tool) as the one in use.
     */
    public void setHighlightedTool(int menuId, int toolId) {
        if (menuId == R.id.menu_create && toolId != 0) {
            createTool = toolId;
        } else if (menuId == R.id.menu_feedback && toolId != 0) {
            feedbackTool = toolId;
        }
        setMenuIconHighlighted(menuId);
    }

    public void setMenuIconHighlighted(int menuId) {
        highlightedMenu = menuId;
        for (int id : MENUS) {
            root.findViewById(id).setSelected(id == menuId);
        }
        for (int id : CREATE_TOOLS) {
            root.findViewById(id).setSelected(id == createTool);
        }
        for (int id : FEEDBACK_TOOLS) {
            root.findViewById(id).setSelected(id == feedbackTool);
        }
    }

    /**
     * Marks the tool icon as the one in use.
     */
    public void setActiveTool(ImageView toolIcon, int toolId) {
        setHighlightedTool(getMenuOfTool(toolId), toolId);
        if (toolIcon != null) {
            toolIcon.setSelected(true);
        }
    }

    /**
     * Shows the menu of the mode as the one in use.
     */
    public void setActionMode(PlanActionMode actionMode, boolean toolBarOpen) {
        planActionMode = actionMode;
        if (actionMode == PlanActionMode.Select) {
            setMenuIconHighlighted(R.id.menu_select);
        } else if (actionMode == PlanActionMode.Highlighter) {
            setMenuIconHighlighted(R.id.menu_highlighter);
        } else if (actionMode == PlanActionMode.None) {
            setMenuIconHighlighted(0);
        }
        setToolBarOpen(toolBarOpen);
    }

    public PlanActionMode getPlanActionMode() {
        return planActionMode;
    }

    /**
     * Highlights the note or to-do tool of the notes menu.
     */
    public void setNoteType(NoteType noteType) {
        setHighlightedTool(R.id.menu_feedback, noteType == NoteType.Todos ? R.id.menu_feedback_todo : R.id.menu_feedback_note);
    }

    public PlanActionMode getActionModeForId(int id) {
        if (id == R.id.menu_select) {
            return PlanActionMode.Select;
        }
        if (id == R.id.menu_create || id == R.id.menu_create_line || id == R.id.menu_create_rectangle
                || id == R.id.menu_rectangle || id == R.id.menu_create_circle || id == R.id.menu_create_marker
                || id == R.id.menu_angle) {
            return thermalPicture ? PlanActionMode.Select : PlanActionMode.Measure;
        }
        if (id == R.id.menu_highlighter) {
            return PlanActionMode.Highlighter;
        }
        if (id == R.id.menu_text || id == R.id.menu_feedback || id == R.id.menu_feedback_note || id == R.id.menu_feedback_todo) {
            return PlanActionMode.Note;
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

    public int getIntValueForActionMode(PlanActionMode actionMode) {
        return actionMode != null ? actionMode.ordinal() : 0;
    }

    public MeasureMode getMeasureModeForId(int id) {
        if (id == R.id.menu_create || id == R.id.menu_create_line) {
            return MeasureMode.Line;
        }
        if (id == R.id.menu_create_rectangle || id == R.id.menu_rectangle || id == R.id.menu_create_circle
                || id == R.id.menu_create_marker) {
            return MeasureMode.Area;
        }
        if (id == R.id.menu_angle) {
            return MeasureMode.Angle;
        }
        return null;
    }

    /**
     * @return the shape the measure tool draws; null for the angle tool and the other menus
     */
    public WallDrawMode getWallDrawModeForId(int id) {
        if (id == R.id.menu_create || id == R.id.menu_create_line) {
            return WallDrawMode.Line;
        }
        if (id == R.id.menu_create_rectangle || id == R.id.menu_rectangle) {
            return WallDrawMode.Rect;
        }
        if (id == R.id.menu_create_circle || id == R.id.menu_create_marker) {
            return WallDrawMode.Circle;
        }
        return null;
    }

    public NoteType getNoteTypeForId(int id) {
        if (id == R.id.menu_text) {
            return NoteType.TextBox;
        }
        if (id == R.id.menu_feedback_todo) {
            return NoteType.Todos;
        }
        if (id == R.id.menu_feedback || id == R.id.menu_feedback_note) {
            return NoteType.Text;
        }
        return null;
    }
}
