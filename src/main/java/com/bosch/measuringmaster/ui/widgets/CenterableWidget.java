package com.bosch.measuringmaster.ui.widgets;

import android.view.View;

import com.bosch.measuringmaster.model.CGPoint;

/**
 * A widget that is placed by its center, with a default center to return to.
 */
public interface CenterableWidget {

	CGPoint getCenter();

	void setCenter(CGPoint point);

	void setCenter(float x, float y);

	CGPoint getDefaultCenter();

	void setDefaultCenter(CGPoint point);

	void setDefaultCenter(float x, float y);

	View view();
}
