package com.bosch.measuringmaster.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture with a crop frame on it. The frame's corners are dragged by their handles (or the
 * whole frame from inside): as a rectangle, or with free crop each corner on its own, in which case
 * the quadrilateral is straightened into a rectangle when cropped (e.g. a wall photographed at an
 * angle).
 */
public class CropImageView extends ImageView {

	/**
	 * Shape rules of the frame.
	 */
	public enum CropMode {
		RATIO_FREE
	}

	/**
	 * When the corner handles are shown.
	 */
	public enum ShowMode {
		SHOW_ALWAYS, NOT_SHOW
	}

	private static final float HANDLE_RADIUS_DP = 14;

	private Bitmap bitmap;
	/**
	 * Corners of the frame in picture pixels: top left, top right, bottom right, bottom left.
	 */
	private float[] corners;
	private boolean cropEnabled = true;
	private boolean freeCropEnabled;
	private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
	private int draggedCorner = -1;
	private float lastX;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		setPrevPointsNull();
	}

	/**
	 * The frame keeps no fixed aspect ratio in any mode offered.
	 */
	public void setCropMode(CropMode cropMode) {
		invalidate();
	}

	public void setCropEnabled(boolean cropEnabled) {
		this.cropEnabled = cropEnabled;
		invalidate();
	}

	/**
	 * @param freeCropEnabled true to move each corner on its own, false to keep a rectangle
	 */
	public void setFreeCropEnabled(boolean freeCropEnabled) {
		this.freeCropEnabled = freeCropEnabled;
	}

	public void setHandleShowMode(ShowMode handleShowMode) {
		this.handleShowMode = handleShowMode;
		invalidate();
	}

	/**
	 * Puts the frame around the whole picture.
	 */
	public void setFullMode() {
		setPrevPointsNull();
		if (corners != null) {
			float right = bitmap.getWidth();
			float bottom = bitmap.getHeight();
			corners = new float[]{0, 0, right, 0, right, bottom, 0, bottom};
			invalidate();
		}
	}

	/**
	 * Forgets where the corners were moved to: the frame goes back to an inset of a tenth of the
	 * picture, or the whole picture while cropping is off.
	 */
	public void setPrevPointsNull() {
		if (bitmap == null) {
			corners = null;
			return;
		}
		float insetX = cropEnabled ? bitmap.getWidth() / 10f : 0;
		float insetY = cropEnabled ? bitmap.getHeight() / 10f : 0;
		float right = bitmap.getWidth() - insetX;
		float bottom = bitmap.getHeight() - insetY;
		corners = new float[]{insetX, insetY, right, insetY, right, bottom, insetX, bottom};
		invalidate();
	}

	/**
	 * @return the part of the picture inside the frame, straightened to a rectangle; the whole
	 * picture while cropping is off
	 */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null || corners == null || !cropEnabled) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(Math.max(distance(0, 1), distance(3, 2))));
		int height = Math.max(1, Math.round(Math.max(distance(0, 3), distance(1, 2))));
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.setPolyToPoly(corners, 0, new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
		new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return cropped;
	}

	private float distance(int a, int b) {
		return (float) Math.hypot(corners[2 * a] - corners[2 * b], corners[2 * a + 1] - corners[2 * b + 1]);
	}

	/**
	 * @return the corners in view pixels
	 */
	private float[] viewCorners() {
		float[] points = corners.clone();
		getImageMatrix().mapPoints(points);
		for (int i = 0; i < points.length; i += 2) {
			points[i] += getPaddingLeft();
			points[i + 1] += getPaddingTop();
		}
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (corners == null || !cropEnabled) {
			return;
		}
		float[] points = viewCorners();
		Path frame = new Path();
		frame.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			frame.lineTo(points[i], points[i + 1]);
		}
		frame.close();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
		canvas.drawPath(frame, paint);
		if (handleShowMode == ShowMode.SHOW_ALWAYS) {
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < points.length; i += 2) {
				canvas.drawCircle(points[i], points[i + 1], HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density / 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (corners == null || !cropEnabled) {
			return super.onTouchEvent(event);
		}
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		float[] touch = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
		inverse.mapPoints(touch);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				draggedCorner = hitCorner(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				moveFrame(touch[0] - lastX, touch[1] - lastY);
				invalidate();
				break;
			default:
				draggedCorner = -1;
				break;
		}
		lastX = touch[0];
		lastY = touch[1];
		return true;
	}

	/**
	 * @return the corner whose handle is under the view position, 4 for inside the frame, -1 for
	 * neither
	 */
	private int hitCorner(float x, float y) {
		float[] points = viewCorners();
		float radius = HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density * 2;
		for (int i = 0; i < 4; i++) {
			if (Math.hypot(points[2 * i] - x, points[2 * i + 1] - y) <= radius) {
				return i;
			}
		}
		return x > Math.min(points[0], points[6]) && x < Math.max(points[2], points[4])
				&& y > Math.min(points[1], points[3]) && y < Math.max(points[5], points[7]) ? 4 : -1;
	}

	/**
	 * Moves the dragged corner (a rectangle's neighbours follow) or the whole frame, within the
	 * picture.
	 */
	private void moveFrame(float dx, float dy) {
		if (draggedCorner == 4) {
			for (int i = 0; i < 8; i += 2) {
				dx = Math.max(-corners[i], Math.min(bitmap.getWidth() - corners[i], dx));
				dy = Math.max(-corners[i + 1], Math.min(bitmap.getHeight() - corners[i + 1], dy));
			}
			for (int i = 0; i < 8; i += 2) {
				corners[i] += dx;
				corners[i + 1] += dy;
			}
		} else if (draggedCorner >= 0) {
			corners[2 * draggedCorner] += dx;
			corners[2 * draggedCorner + 1] += dy;
			if (!freeCropEnabled) {
				int sameX = draggedCorner == 0 ? 3 : draggedCorner == 1 ? 2 : draggedCorner == 2 ? 1 : 0;
				int sameY = draggedCorner ^ 1;
				corners[2 * sameX] = corners[2 * draggedCorner];
				corners[2 * sameY + 1] = corners[2 * draggedCorner + 1];
			}
		}
		for (int i = 0; i < 8; i += 2) {
			corners[i] = Math.max(0, Math.min(bitmap.getWidth(), corners[i]));
			corners[i + 1] = Math.max(0, Math.min(bitmap.getHeight(), corners[i + 1]));
		}
	}
}
