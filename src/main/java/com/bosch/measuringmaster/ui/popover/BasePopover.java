package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bosch.measuringmaster.utils.DeviceUtils;

/**
 * A popover shown on the popup layer above a picture, next to the selected shape or note: on
 * tablets at the shape, on phones docked at the bottom of the layer.
 */
public abstract class BasePopover extends LinearLayout {

    private final ViewGroup parentLayer;
    private boolean fixedCenter = true;
    private TitlePopover.TitlePopoverDelegate titleDelegate;

    protected BasePopover(ViewGroup parentLayer) {
        super(parentLayer.getContext());
        this.parentLayer = parentLayer;
        setOrientation(VERTICAL);
        // a plain card over the picture, wide enough for a label and its value
        setBackgroundResource(com.bosch.measuringmaster.R.color.bg_light);
        setMinimumWidth(getResources().getDimensionPixelSize(com.bosch.measuringmaster.R.dimen.popover_min_width));
        setVisibility(GONE);
        setClickable(true);
    }

    protected boolean isDocked() {
        return !DeviceUtils.isTablet(getContext());
    }

    /**
     * Shows the popover for the point of the layer, adding it to the layer on first use. The
     * position is kept while the popover stays open unless a new centre was asked for
     * ({@link #setFixedCenter(boolean)}).
     */
    public void showPopupAtPosition(int x, int y) {
        if (getParent() == null) {
            parentLayer.addView(this, new FrameLayout.LayoutParams(isDocked() ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    isDocked() ? Gravity.BOTTOM : Gravity.TOP | Gravity.START));
        }
        if (!isDocked() && (fixedCenter || !isVisible())) {
            // a popover not laid out yet is measured first, so that it is centred inside the layer
            if (getWidth() == 0) {
                measure(MeasureSpec.makeMeasureSpec(parentLayer.getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(parentLayer.getHeight(), MeasureSpec.AT_MOST));
            }
            int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
            int maxX = Math.max(0, parentLayer.getWidth() - width);
            int maxY = Math.max(0, parentLayer.getHeight() - getViewHeightInt());
            setTranslationX(Math.max(0, Math.min(maxX, x - width / 2)));
            setTranslationY(Math.max(0, Math.min(maxY, y + 40)));
        }
        fixedCenter = false;
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hidePopup() {
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE && getParent() != null;
    }

    /**
     * @param fixedCenter whether the next show places the popover at its new point
     */
    public void setFixedCenter(boolean fixedCenter) {
        this.fixedCenter = fixedCenter;
    }

    public void setTitlePopoverDelegate(TitlePopover.TitlePopoverDelegate titleDelegate) {
        this.titleDelegate = titleDelegate;
    }

    public TitlePopover.TitlePopoverDelegate getTitlePopoverDelegate() {
        return titleDelegate;
    }

    /**
     * Adds the title bar: the title and a close button that ends editing and closes the popover.
     */
    protected android.widget.TextView addTitleBar(String title) {
        View bar = android.view.LayoutInflater.from(getContext()).inflate(com.bosch.measuringmaster.R.layout.popover_title_bar, this, false);
        android.widget.TextView titleView = (android.widget.TextView) bar.findViewById(com.bosch.measuringmaster.R.id.popover_title);
        titleView.setText(title);
        bar.findViewById(com.bosch.measuringmaster.R.id.popover_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleDelegate != null) {
                    titleDelegate.onCloseClicked();
                }
                hidePopup();
            }
        });
        addView(bar);
        return titleView;
    }

    private int getViewHeightInt() {
        return getHeight() > 0 ? getHeight() : getMeasuredHeight();
    }

    /**
     * @return the height of the popover in pixels
     */
    public float getViewHeight() {
        return getViewHeightInt();
    }
}
