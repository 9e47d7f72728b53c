/*
 * Turns a tap on the wall area into a request for a picture and a file name for that wall, when
 * texture taps are enabled; otherwise every tap is reported as unhandled.
 */
package com.bosch.measuringmaster.ui.gesturehandling.wall;

import android.graphics.RectF;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.ui.gesturehandling.IObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;
import com.bosch.measuringmaster.ui.gesturehandling.IWallHandler;
import com.bosch.measuringmaster.utils.MathUtils;

public class TextureTapHandler implements ITapHandler {

	private IObjectSelector objectSelector;
	private IWallHandler wall;
	/**
	 * Fixed at construction; when false, handleTap returns false before doing any hit test.
	 */
	private final boolean isTextureTapEnabled;

	public TextureTapHandler(IObjectSelector objectSelector, IWallHandler wall, boolean isTextureTapEnabled) {
		this.wall = wall;
		this.objectSelector = objectSelector;
		this.isTextureTapEnabled = isTextureTapEnabled;
	}

	@Override
	public boolean handleTap(CGPoint point, float scale, float constScreenScale) {
		if (!this.isTextureTapEnabled) {
			return false;
		}
		boolean handleTap = false;
		// The rectangle starts at x 0 and y minus the top suspended space and spans wall length by
		// measured height; the tap's y is shifted by the same space before the containment test.
		RectF rect = MathUtils.CGRectMake(0f, -wall.getTopSuspendedSpace(), wall.getWallSideLength(), wall.getMeasureHeight());
		if (rect.contains(point.x, (float) (point.y - wall.getTopSuspendedSpace()))) {
			objectSelector.delegateGetPicture(wall);
			objectSelector.delegateGetFileName();
			handleTap = true;
		}
		return handleTap;
	}
}
