/*
 * Builds a tabbed popover: one tab per page, a row of tabs only when there are two or more pages,
 * and a frame holding all pages with only the selected one visible. showView is the single place
 * that switches pages; it keeps visibility, tab marks and selectedItemPosition in step, and the
 * first page is shown from the start. The shape setters store the shape, pass wall lines,
 * rectangles and angles to each value page, and give any non-null shape to each colour page. A
 * value measured by the device goes to the selected page only if that page is a value page.
 */
package com.bosch.measuringmaster.ui.popover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.PictureShapeModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.utils.DeviceUtils;

/**
 * The popover of the selected shape of a picture: a title, a tab per page (e.g. distance and
 * colour) and the page of the selected tab. The selected shape is handed to every page.
 */
public class MenuPopover extends BasePopover {

    /**
     * Pages in tab order; tabs and the children of content use the same indexes.
     */
    public MenuPopoverItem[] items;
    private final TextView[] tabs;
    private final FrameLayout content;
    private int selectedItemPosition;
    private boolean autoCommit;
    private WallLineModel selectedWallLine;
    private WallRectModel selectedWallRect;
    private WallDrawAngleModel selectedAngle;
    private HighlighterModel selectedHighlighter;

    public MenuPopover(ViewGroup parentLayer, int titleResource, MenuPopoverItem... items) {
        super(parentLayer);
        this.items = items;
        addTitleBar(getContext().getString(titleResource));
        LinearLayout tabRow = new LinearLayout(getContext());
        tabs = new TextView[items.length];
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int position = i;
            tabs[i] = new TextView(getContext());
            tabs[i].setText(items[i].getTitle());
            tabs[i].setPadding(16, 8, 16, 8);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedItemPosition(position);
                }
            });
            // Zero width with weight 1 makes the tabs share the row's width equally.
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items[i].setHost(this);
        }
        // A single page needs no tab row; its tab is still created so that tabs and items keep
        // matching indexes.
        if (items.length > 1) {
            addView(tabRow);
        }
        content = new FrameLayout(getContext());
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (MenuPopoverItem item : items) {
            // Every page is a child of content from the start; switching only changes visibility,
            // so pages are not re-created.
            content.addView((View) item);
        }
        // items must not be empty, or items[0] fails here.
        showView(items[0]);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        // Positions out of range are ignored and the current page stays.
        if (position >= 0 && position < items.length) {
            showView(items[position]);
        }
    }

    /**
     * Shows the page and marks its tab.
     */
    public void showView(MenuPopoverItem item) {
        for (int i = 0; i < items.length; i++) {
            // Compared by identity; an item that is not one of the pages hides them all and leaves
            // selectedItemPosition unchanged.
            boolean selected = items[i] == item;
            ((View) items[i]).setVisibility(selected ? VISIBLE : GONE);
            tabs[i].setSelected(selected);
            // Tabs that are not selected are dimmed to half opacity.
            tabs[i].setAlpha(selected ? 1f : 0.5f);
            if (selected) {
                selectedItemPosition = i;
            }
        }
    }

    /**
     * @return whether the popover covers the screen of a phone while a value is typed
     */
    public boolean isFullScreenMode() {
        View page = (View) items[selectedItemPosition];
        // True only on phones, while some view inside the selected page has focus, such as a text
        // field being typed in.
        return !DeviceUtils.isTablet(getContext()) && page.findFocus() != null;
    }

    /**
     * @param autoCommit whether a value received from the device is entered at once
     */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    /**
     * Shows a value received from the device on the page of the selected tab.
     */
    public void setMeasureValue(float value) {
        MenuPopoverItem item = items[selectedItemPosition];
        // A value for a page that is not a value page is dropped.
        if (item instanceof MenuValueView) {
            ((MenuValueView) item).setMeasureValue(value);
            if (autoCommit) {
                ((MenuValueView) item).endEditing();
            }
        }
    }

    public WallLineModel getSelectedWallLine() {
        return selectedWallLine;
    }

    public void setSelectedWallLine(WallLineModel wallLine) {
        selectedWallLine = wallLine;
        // Every value page gets the wall line, not only the visible one, so switching tabs still
        // refers to the same shape.
        for (MenuPopoverItem item : items) {
            if (item instanceof MenuValueView) {
                ((MenuValueView) item).setSelectedWallLine(wallLine);
            }
        }
        // The colour pages receive the line too, unless it is null.
        setShape(wallLine);
    }

    public WallRectModel getSelectedWallRect() {
        return selectedWallRect;
    }

    public void setSelectedWallRect(WallRectModel wallRect) {
        selectedWallRect = wallRect;
        for (MenuPopoverItem item : items) {
            if (item instanceof MenuValueView) {
                ((MenuValueView) item).setSelectedWallRect(wallRect);
            }
        }
        setShape(wallRect);
    }

    public WallDrawAngleModel getSelectedAngle() {
        return selectedAngle;
    }

    /**
     * Same pattern as for lines and rectangles: each value page gets the angle, then the colour
     * pages.
     */
    public void setSelectedAngle(WallDrawAngleModel angle) {
        selectedAngle = angle;
        for (MenuPopoverItem item : items) {
            if (item instanceof MenuValueView) {
                ((MenuValueView) item).setSelectedAngle(angle);
            }
        }
        setShape(angle);
    }

    public HighlighterModel getSelectedHighlighter() {
        return selectedHighlighter;
    }

    /**
     * @param thermalPicture whether the highlighter is on a thermal picture (which has only the
     *                       colour page)
     */
    public void setSelectedHighlighter(HighlighterModel highlighter, boolean thermalPicture) {
        // A highlighter goes only to the colour pages; value pages are not told about it.
        selectedHighlighter = highlighter;
        setShape(highlighter);
    }

    private void setShape(PictureShapeModel shape) {
        // A null shape leaves the shape the colour pages had before.
        if (shape == null) {
            return;
        }
        for (MenuPopoverItem item : items) {
            if (item instanceof MenuSelectPictureColorView) {
                ((MenuSelectPictureColorView) item).setSelectedShape(shape);
            }
        }
    }
}
