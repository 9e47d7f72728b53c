/*
 * Image view for a wall popover that shows an open-lock drawable, sized from dimension resources
 * within the parent's measure limits. It stores a default and a current center for
 * CenterableWidget positioning. During measuring it builds a six-point wall outline centred on the
 * origin and records the view's midpoint. setSelectedWall stores the wall and its angle in degrees
 * and requests a redraw only when either one changes.
 */
package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.ui.widgets.CenterableWidget;
import com.bosch.measuringmaster.utils.Screen;

public class LockImageWallView extends ImageView implements CenterableWidget {

	/**
	 * Angle of the selected wall in degrees, converted from the wall's arc.
	 */
	private double wallAngle;
	private Path path;
	final private CGPoint defaultCenter = new CGPoint();
	final private CGPoint center = new CGPoint();
	final private CGPoint wallCenter = new CGPoint();
	/**
	 * Thickness of the outline, 6 dp in pixels; it sets both the half-thickness of the bar and the
	 * length of its pointed ends.
	 */
	final private float wallWidth = Screen.dip2px(6);
	private WallModel selectedWall;

	public LockImageWallView(Context context) {
		super(context);
		init(context);
	}

	public LockImageWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LockImageWallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setSelectedWall(WallModel wall) {
		// A null wall is ignored, so the previous wall and angle remain.
		if (wall == null) {
			return;
		}
		
		double wallAngle = Math.toDegrees(wall.getWallArc());

		// The wall is compared by reference and the angle by value, so rotating the same wall
		// still triggers a redraw.
		if (wall != selectedWall || wallAngle != this.wallAngle) {
			selectedWall = wall;
			this.wallAngle = wallAngle;
			invalidate();
		}
	}

	private void init(Context context) {

		path = new Path();
		setImageResource(R.drawable.ic_popover_lock_open);
	}

	@Override
	public void setDefaultCenter(CGPoint point) {
		setDefaultCenter(point.x, point.y);
	}

	@Override
	public void setDefaultCenter(float x, float y) {
		defaultCenter.set(x, y);
	}

	@Override
	public CGPoint getDefaultCenter() {
		// Returns the internal point itself, so a caller that changes it also changes the stored
		// default center.
		return defaultCenter;
	}

	@Override
	public void setCenter(CGPoint point) {
		setCenter(point.x, point.y);
	}

	@Override
	public void setCenter(float x, float y) {
		center.set(x, y);
	}

	@Override
	public CGPoint getCenter() {
		return center;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int calculatedWidth = getContext().getResources().getDimensionPixelSize(R.dimen.popover_wall_view_width);
		int calculatedHeight = getContext().getResources().getDimensionPixelSize(R.dimen.popover_view_height);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int allocatedWidth = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int allocatedHeight = MeasureSpec.getSize(heightMeasureSpec);

		// EXACTLY takes the parent's size, AT_MOST caps the resource size, and UNSPECIFIED keeps
		// the resource size.
		if (widthMode == MeasureSpec.EXACTLY) {
			calculatedWidth = allocatedWidth;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			calculatedWidth = Math.min(calculatedWidth, allocatedWidth);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			calculatedHeight = allocatedHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			calculatedHeight = Math.min(calculatedHeight, allocatedHeight);
		}

		// Half the shorter side minus an 8 dp margin; for example, 200 by 120 px with 8 dp equal
		// to 16 px gives 44.
		float wallHalfSize = (float) (Math.min(calculatedWidth, calculatedHeight)) / 2 - Screen.dip2px(8);

		// Hexagon: tips at plus and minus the half size on the x axis, with flat long edges at
		// plus and minus wallWidth.
		path.moveTo(-wallHalfSize, 0);
		path.lineTo(-wallHalfSize + wallWidth, -wallWidth);
		path.lineTo(wallHalfSize - wallWidth, -wallWidth);
		path.lineTo(wallHalfSize, 0);
		path.lineTo(wallHalfSize - wallWidth, wallWidth);
		path.lineTo(-wallHalfSize + wallWidth, wallWidth);
		path.close();

		// Midpoint of the measured view, kept apart from the outline, which stays centred on the
		// origin.
		wallCenter.set(calculatedWidth / 2.0F, calculatedHeight / 2.0F);
		setMeasuredDimension(calculatedWidth, calculatedHeight);
	}

	@Override
	public View view() {
		return this;
	}
}
