package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.measuringmaster.enums.MeasureMode;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.MeasureLineModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.WallModel;

/**
 * A loupe that shows the walls and measure lines around the point being drawn or dragged, larger
 * than the plan, with a cross hair on the point. It shows only while drawing or measuring.
 */
public class MagnifierView extends View {

	/**
	 * Millimetres of the plan shown by one pixel of the loupe.
	 */
	private static final float MILLIMETRES_PER_PIXEL = 5f;

	private PlanModel plan;
	private PlanActionMode actionMode = PlanActionMode.None;
	private MeasureMode measureMode = MeasureMode.Line;
	private CGPoint position;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MagnifierView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlan(PlanModel plan) {
		this.plan = plan;
	}

	public void setActionMode(PlanActionMode actionMode) {
		this.actionMode = actionMode;
	}

	public void setMeasureMode(MeasureMode measureMode) {
		this.measureMode = measureMode;
	}

	/**
	 * Shows the loupe around the plan position; null hides it. It stays hidden unless walls are
	 * drawn or point to point measuring is on.
	 */
	public void setMagnifiedPosition(CGPoint position) {
		boolean active = actionMode == PlanActionMode.Draw || actionMode == PlanActionMode.Select
				|| (actionMode == PlanActionMode.Measure && measureMode == MeasureMode.Point2Point);
		this.position = active ? position : null;
		setVisibility(this.position != null ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (plan == null || position == null) {
			return;
		}
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, radius, paint);
		canvas.save();
		canvas.translate(radius, radius);
		canvas.scale(1 / MILLIMETRES_PER_PIXEL, 1 / MILLIMETRES_PER_PIXEL);
		canvas.translate(-position.x, -position.y);
		paint.setColor(Color.DKGRAY);
		for (WallModel wall : plan.getAllWalls()) {
			canvas.drawPath(PlanModel.wallOutline(wall), paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * MILLIMETRES_PER_PIXEL);
		paint.setColor(0xFFE20015);
		for (MeasureLineModel line : plan.getAllMeasureLines()) {
			canvas.drawLine(line.getStartPoint().x, line.getStartPoint().y, line.getEndPoint().x, line.getEndPoint().y, paint);
		}
		canvas.restore();
		paint.setStrokeWidth(1);
		paint.setColor(0xFF005691);
		canvas.drawLine(radius, radius / 2, radius, radius * 3 / 2, paint);
		canvas.drawLine(radius / 2, radius, radius * 3 / 2, radius, paint);
		canvas.drawCircle(radius, radius, radius - 1, paint);
	}
}
