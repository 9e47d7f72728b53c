package com.bosch.measuringmaster.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.model.BasePictureModel;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTextBoxModel;
import com.bosch.measuringmaster.settings.ExportSettings;

import java.util.List;

/**
 * Drawing that the picture and the thermo views share: highlighter strokes, note markers and
 * text box labels, mapped from model to view coordinates by the screen transform.
 */
public abstract class BasePictureThermoView extends View {

    /**
     * Maps model coordinates to view coordinates at zoom 1.
     */
    protected Matrix screenTransform = new Matrix();
    protected ExportSettings exportSettings;
    /**
     * Extra room the view may be scrolled by beyond the zoomed size, e.g. below an open popover.
     */
    protected float maxWidthOffset;
    protected float maxHeightOffset;

    public BasePictureThermoView(Context context) {
        super(context);
    }

    public BasePictureThermoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePictureThermoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return the largest scroll offsets (x and y, positive) at the given zoom: the size of the
     * view times (scale - 1), plus the extra offsets
     */
    public CGPoint getMaxSize(float scale) {
        float planSize = scale - 1;
        return new CGPoint(getWidth() * planSize + maxWidthOffset, getHeight() * planSize + maxHeightOffset);
    }

    public abstract void setDisplayMode(DisplayMode mode);

    /**
     * @return the new display mode, to be stored by the subclass
     */
    public DisplayMode setDisplayMode(DisplayMode newMode, DisplayMode oldMode) {
        if (newMode != oldMode) {
            invalidate();
        }
        return newMode;
    }

    /**
     * @return the new action mode, to be stored by the subclass
     */
    public PlanActionMode setActionMode(PlanActionMode newMode, PlanActionMode oldMode) {
        if (newMode != oldMode) {
            invalidate();
        }
        return newMode;
    }

    public Matrix getScreenMatrix() {
        return screenTransform;
    }

    public void setExportSettings(ExportSettings exportSettings) {
        this.exportSettings = exportSettings;
    }

    public void setMaxHeightOffset(float maxHeightOffset) {
        this.maxHeightOffset = maxHeightOffset;
    }

    /**
     * @return the drawable resource as a bitmap, kept in the cache when one is given
     */
    public Bitmap getImage(int resourceId, SparseArray<Bitmap> cache) {
        Bitmap image = cache != null ? cache.get(resourceId) : null;
        if (image == null) {
            image = BitmapFactory.decodeResource(getResources(), resourceId);
            if (image == null) {
                image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            if (cache != null) {
                cache.put(resourceId, image);
            }
        }
        return image;
    }

    /**
     * @return the paint for index numbers at the font size (the given paint, or a new one)
     */
    public Paint getIndexPaint(float fontSize, Paint paint) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        paint.setTextSize(fontSize);
        return paint;
    }

    /**
     * @return the paint for value labels at the font size (the given paint, or a new one)
     */
    public Paint getLabelPaint(float fontSize, Paint paint) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(fontSize);
        return paint;
    }

    /**
     * Draws the highlighter strokes, each in its colour, half transparent, with the stroke width
     * given in view pixels; the selected stroke is drawn opaque.
     */
    public void drawHighlighter(Canvas canvas, List<HighlighterModel> highlighters, Path path, Paint paint,
                                float thickness, DisplayMode displayMode) {
        for (HighlighterModel highlighter : highlighters) {
            path.rewind();
            path.addPath(highlighter.getPath());
            path.transform(screenTransform);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(highlighter.getColor());
            paint.setAlpha(highlighter.isSelected() && displayMode != DisplayMode.Export ? 255 : 128);
            paint.setStrokeWidth(thickness * 3 / Math.max(getCanvasScale(canvas), 0.01f));
            canvas.drawPath(path, paint);
        }
        paint.setAlpha(255);
    }

    private static float getCanvasScale(Canvas canvas) {
        float[] values = new float[9];
        canvas.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Draws the marker of a note or to-do list at its position: a filled square with a border,
     * in Bosch blue while it is selected.
     */
    public void drawNotesTodos(Canvas canvas, NoteModel note, boolean selected, float notePointHeight,
                               Paint fillPaint, Paint strokePaint, RectF rect, Path path, Matrix transform,
                               NoteModel selectedNote, float translationScale, Context context,
                               SparseArray<Bitmap> imageMap, int selectedColor, BasePictureModel picture) {
        CGPoint position = note.getPosition();
        float[] pts = new float[]{position.x, position.y};
        transform.mapPoints(pts);
        float size = getResources().getInteger(R.integer.note_size) / translationScale;
        rect.set(pts[0] - size / 2, pts[1] - size / 2, pts[0] + size / 2, pts[1] + size / 2);
        path.rewind();
        path.addRoundRect(rect, notePointHeight, notePointHeight, Path.Direction.CW);
        int fillColor = fillPaint.getColor();
        fillPaint.setColor(selected ? selectedColor : fillColor);
        canvas.drawPath(path, fillPaint);
        fillPaint.setColor(fillColor);
        strokePaint.setColor(selectedColor);
        canvas.drawPath(path, strokePaint);
        int icon = note.getNoteType() == NoteType.Todos ? R.drawable.ic_checkmark_infobar : R.drawable.ic_notes_infobar;
        rect.inset(size / 6, size / 6);
        canvas.drawBitmap(getImage(icon, imageMap), null, rect, null);
    }

    /**
     * Draws a filled rhombus (a square standing on a corner) centred at x, y.
     */
    public void drawRhombus(Canvas canvas, Paint paint, int x, int y, int width) {
        float half = width / 2f;
        Path path = new Path();
        path.moveTo(x, y - half);
        path.lineTo(x + half, y);
        path.lineTo(x, y + half);
        path.lineTo(x - half, y);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the text of the text box notes at their positions on a filled box.
     *
     * @param selectedOnly whether only the text boxes in the selection are drawn (unused by the
     *                     picture views, which pass false)
     * @param export       whether the labels are drawn for an export, at a size independent of
     *                     the zoom
     */
    public void drawTextLabels(Canvas canvas, boolean selectedOnly, List<NoteModel> notes, BasePictureModel picture,
                               Matrix invertTransform, Matrix transform, Context context, RectF bounds,
                               Paint fillPaint, Paint textPaint, Rect textBounds, float translationScale,
                               float paddingVertical, float paddingHorizontal, boolean export) {
        float scale = export ? 1 : translationScale;
        textPaint.setTextSize(getResources().getInteger(R.integer.text_label_text_size)
                * getResources().getDisplayMetrics().density / scale);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (NoteModel note : notes) {
            if (note.getNoteType() != NoteType.TextBox || note.getNoteTextBoxElements() == null
                    || note.getNoteTextBoxElements().isEmpty()) {
                continue;
            }
            NoteTextBoxModel textBox = note.getNoteTextBoxElements().get(0);
            if (textBox == null || textBox.getText() == null) {
                continue;
            }
            String text = textBox.getText();
            CGPoint position = note.getPosition();
            float[] pts = new float[]{position.x, position.y};
            transform.mapPoints(pts);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float padX = paddingHorizontal / scale;
            float padY = paddingVertical / scale;
            bounds.set(pts[0] - textBounds.width() / 2f - padX, pts[1] - textBounds.height() / 2f - padY,
                    pts[0] + textBounds.width() / 2f + padX, pts[1] + textBounds.height() / 2f + padY);
            canvas.drawRoundRect(bounds, padX, padY, fillPaint);
            canvas.drawText(text, pts[0], pts[1] + textBounds.height() / 2f - textBounds.bottom, textPaint);
        }
    }
}
