package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanDragSelector;
import com.bosch.measuringmaster.utils.BitmapUtils;

/**
 * A round loupe shown above the finger while a shape of a picture or thermo measuring is drawn or
 * dragged. It shows the picture and its drawings around the touched point, enlarged.
 */
public class GLMMagnifierView extends View {

    /** How much more the loupe enlarges than the view's zoom. */
    private static final float MAGNIFICATION = 1.5f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private IPlanDragSelector model;
    private BasePictureThermoView contentView;
    private Bitmap photo;
    private int contentWidth;
    private int contentHeight;
    private PlanActionMode actionMode = PlanActionMode.None;
    private float scale = 1;
    private float translationX;
    private float translationY;

    public GLMMagnifierView(Context context) {
        super(context);
        init();
    }

    public GLMMagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setStrokeWidth(4);
        setVisibility(GONE);
    }

    /**
     * The loupe shows the thermo measuring, drawn as its magnifier image.
     */
    public void setThermoPicture(ThermoModel thermo, Context context) {
        ThermoBaseView thermoView = new ThermoBaseView(context);
        thermoView.setThermo(thermo);
        if (thermo.getScreenScale() > 0) {
            thermoView.setMagnifierScreenScale(thermo.getScreenScale());
        }
        thermoView.setTranslation(1, 0, 0);
        thermoView.setDisplayMode(DisplayMode.Magnifier);
        model = thermo;
        contentView = thermoView;
        photo = null;
    }

    /**
     * The loupe shows the photo of the picture with its shapes.
     */
    public void setPicture(PictureModel picture, int viewWidth, int viewHeight) {
        PictureBaseView pictureView = new PictureBaseView(getContext(), picture.getIdentifier());
        pictureView.setPlan(picture);
        pictureView.setDisplayMode(DisplayMode.Magnifier);
        model = picture;
        contentView = pictureView;
        contentWidth = viewWidth > 0 ? viewWidth : getResources().getDisplayMetrics().widthPixels;
        contentHeight = viewHeight > 0 ? viewHeight : getResources().getDisplayMetrics().heightPixels;
        photo = picture.getPathToPicture() != null
                ? BitmapUtils.decodeFile(picture.getPathToPicture(), contentWidth, contentHeight) : null;
    }

    public void setActionMode(PlanActionMode actionMode) {
        this.actionMode = actionMode;
        if (actionMode == PlanActionMode.None) {
            setVisibility(GONE);
        }
    }

    /**
     * Places the loupe above the finger, inside the parent.
     *
     * @param x finger position in pixels of the parent
     * @param y finger position in pixels of the parent
     */
    public void setPosition(float x, float y) {
        setTranslationX(x - getWidth() / 2f - getLeft());
        setTranslationY(Math.max(-getTop(), y - getHeight() * 1.3f - getTop()));
        invalidate();
    }

    /**
     * Sets what the loupe shows: the content enlarged by scale and moved by dx, dy relative to
     * the centre of the loupe.
     *
     * @param screenScale model units per view pixel of the drawing
     */
    public void setTranslation(float screenScale, float scale, float dx, float dy) {
        this.scale = scale;
        translationX = dx;
        translationY = dy;
        invalidate();
    }

    /**
     * Shows the loupe at the finger, centred on the content under it.
     *
     * @param zoom the zoom of the draw view
     */
    public void showAtPosition(float x, float y, float zoom) {
        setPosition(x, y);
        if (model != null) {
            CGPoint offset = model.getContentOffset();
            float contentZoom = model.getZoomScale() > 0 ? model.getZoomScale() : zoom;
            float magnification = zoom * MAGNIFICATION;
            setTranslation(1, magnification, -(x + offset.x) / contentZoom * magnification,
                    -(y + offset.y) / contentZoom * magnification);
        }
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (contentView == null || actionMode == PlanActionMode.None) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        clipPath.rewind();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.WHITE);
        canvas.translate(centerX + translationX, centerY + translationY);
        canvas.scale(scale, scale);
        if (photo != null) {
            float fit = Math.min(contentWidth / (float) photo.getWidth(), contentHeight / (float) photo.getHeight());
            float width = photo.getWidth() * fit;
            float height = photo.getHeight() * fit;
            canvas.drawBitmap(photo, null, new RectF((contentWidth - width) / 2, (contentHeight - height) / 2,
                    (contentWidth + width) / 2, (contentHeight + height) / 2), null);
        }
        contentView.draw(canvas);
        canvas.restore();
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
    }
}
