package com.bosch.measuringmaster.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of a panel that is swiped open and closed like a drawer.
 */
public class SwipeFrameLayout extends FrameLayout {

	/**
	 * Told when the panel has been opened or closed.
	 */
	public interface OnDrawerListener {

		void onDrawerExpansionChanged(SwipeFrameLayout panel, boolean expanded);
	}

	public SwipeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
