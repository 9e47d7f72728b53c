/*
 * Renders a PictureModel in layers: rectangles, circle markers, lines and the shape being drawn,
 * then angles and highlighter strokes, and last the note markers and text box labels on top. On
 * screen the canvas is panned and zoomed by the stored translation, and stroke widths, radii and
 * font sizes are divided by that zoom so they keep their pixel size. In export mode the canvas is
 * used as given and the scale is 1. The export flags and export settings decide which values,
 * angles and notes appear and in which unit values are formatted. Paths, rectangles and paints are
 * scratch objects shared by the draw helpers.
 */
package com.bosch.measuringmaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurementunit.AngleUnit;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PictureShapeModel;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a picture's shapes with their values, its highlighter strokes and notes, on screen (by
 * the draw view) or into an export canvas. Model coordinates are view pixels at zoom 1.
 */
public class PictureBaseView extends BasePictureThermoView {

    /**
     * The picture whose shapes, angles, highlighters and notes are drawn; while it is null
     * drawPlan draws nothing.
     */
    PictureModel plan;
    PlanActionMode actionMode = PlanActionMode.None;
    DisplayMode displayMode = DisplayMode.None;
    NoteType noteType;
    /**
     * Stays null in edit mode or when init finds no activity; the formatters then fall back to
     * plain numbers.
     */
    AppSettings appSettings;
    WallLineModel selectedWallLine;
    WallRectModel selectedWallRect;
    WallRectModel selectedCircleRect;
    WallDrawAngleModel selectedAngle;
    HighlighterModel selectedHighlighter;
    /**
     * Compared by identity in drawNotes to pick the marker drawn as selected.
     */
    NoteModel selectedNote;
    /** The line, rectangle or circle marker being drawn, not yet added to the picture. */
    PictureShapeModel insertShape;
    float constScreenScale = 1;
    /**
     * Pan in view pixels, applied before the zoom in drawPlan, on screen only.
     */
    private float translationDx;
    private float translationDy;
    /**
     * Stored pan values read back through getTranslationDxOld and getTranslationDyOld, independent
     * of the live pan.
     */
    private float translationDxOld;
    private float translationDyOld;
    /**
     * Zoom; stroke widths, radii and font sizes are divided by it so the canvas scale brings them
     * back to their pixel size.
     */
    private float translationScale = 1;
    private boolean jpegExport;
    private boolean picturePdfExport;
    private boolean drawImage = true;
    /**
     * Used for every shape outline and, through drawHighlighter, for highlighter strokes, which
     * set its style, colour, alpha and width again.
     */
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by drawLabel, which fills with the shape colour, and the text box labels, which fill
     * light grey, so each sets the colour before drawing.
     */
    private final Paint labelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch objects reused by the draw helpers; their contents are overwritten on each use and
     * carry nothing between calls.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Rect textBounds = new Rect();
    private final Matrix invertTransform = new Matrix();

    public PictureBaseView(Context context) {
        super(context);
        init(context);
    }

    /**
     * @param tag the tag of the view, e.g. the identifier of the picture it renders
     */
    public PictureBaseView(Context context, String tag) {
        super(context);
        setTag(tag);
        init(context);
    }

    public PictureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor no settings are loaded and the paints keep their defaults.
        if (isInEditMode()) {
            return;
        }
        // A context that is not an activity falls back to the app's current activity for reading
        // the settings.
        Activity activity = context instanceof Activity ? (Activity) context : MeasuringMasterApp.getActivity();
        if (activity != null) {
            appSettings = MeasuringMasterApp.getSettingsManager(activity).getAppSettings();
        }
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelFillPaint.setStyle(Paint.Style.FILL);
        noteFillPaint.setStyle(Paint.Style.FILL);
        noteFillPaint.setColor(0xFFEAF2FC);
        noteStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setPlan(PictureModel plan) {
        this.plan = plan;
        invalidate();
    }

    public void setActionMode(PlanActionMode mode) {
        // The base method invalidates only when the mode changes and returns the new mode to
        // store.
        actionMode = setActionMode(mode, actionMode);
    }

    @Override
    public void setDisplayMode(DisplayMode mode) {
        // Same pattern as setActionMode: redraw only on a change.
        displayMode = setDisplayMode(mode, displayMode);
    }

    public void setNoteType(NoteType noteType) {
        this.noteType = noteType;
        invalidate();
    }

    /**
     * A JPEG export draws the text boxes but no note markers.
     */
    public void setJpegExport(boolean jpegExport) {
        this.jpegExport = jpegExport;
    }

    /**
     * An export for the PDF draws the values in the unit and decimals of the export settings.
     */
    public void setPicturePdfExport(boolean picturePdfExport) {
        this.picturePdfExport = picturePdfExport;
    }

    /**
     * @param drawImage whether the shapes are drawn; false draws only the notes
     */
    public void setDrawImageFlag(boolean drawImage) {
        this.drawImage = drawImage;
    }

    public float getScreenScale() {
        return constScreenScale;
    }

    public float getTranslationDx() {
        return translationDx;
    }

    public float getTranslationDy() {
        return translationDy;
    }

    public float getTranslationScale() {
        return translationScale;
    }

    /**
     * Sets zoom and pan in one call.
     */
    public void setTranslation(float scale, float dx, float dy) {
        translationScale = scale;
        translationDx = dx;
        translationDy = dy;
        invalidate();
    }

    /**
     * A stored value of 0 or NaN counts as unset, and the live translation is returned instead.
     */
    public float getTranslationDxOld() {
        return translationDxOld == 0 || Float.isNaN(translationDxOld) ? translationDx : translationDxOld;
    }

    public float getTranslationDyOld() {
        return translationDyOld == 0 || Float.isNaN(translationDyOld) ? translationDy : translationDyOld;
    }

    public void setTranslationDxOld(float translationDx) {
        // Storing 0 makes the getter report the live translation again.
        translationDxOld = translationDx;
    }

    public void setTranslationDyOld(float translationDy) {
        translationDyOld = translationDy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPlan(canvas);
    }

    private boolean isExport() {
        return displayMode == DisplayMode.Export;
    }

    private void drawPlan(Canvas canvas) {
        if (plan == null) {
            return;
        }
        // Matched by the restore at the end, so the pan and zoom do not carry over to later
        // drawing on the same canvas.
        canvas.save();
        float scale = 1;
        // In an export the caller's canvas is used unchanged and scale stays 1, so the sizes below
        // are plain view pixels.
        if (!isExport()) {
            canvas.translate(translationDx, translationDy);
            canvas.scale(translationScale, translationScale);
            scale = translationScale;
        }
        if (drawImage) {
            // Width in model units: a phone at zoom 2 gets 3 / 2 = 1.5, which the canvas scale
            // turns back into 3 screen pixels; exports use 6.
            float lineWidth = (isExport() ? 6 : (DeviceUtils.isTablet(getContext()) ? 4 : 3)) / scale;
            for (WallRectModel rectModel : plan.getAllWallRects()) {
                drawRect(canvas, rectModel, lineWidth, scale);
            }
            for (WallRectModel circle : plan.getAllCircleMarkers()) {
                drawRect(canvas, circle, lineWidth, scale);
            }
            for (WallLineModel line : plan.getAllWallLines()) {
                drawLine(canvas, line, lineWidth, scale);
            }
            // The shape being drawn is painted after the stored ones so it lies on top of them.
            if (insertShape instanceof WallLineModel) {
                drawLine(canvas, (WallLineModel) insertShape, lineWidth, scale);
            } else if (insertShape instanceof WallRectModel) {
                drawRect(canvas, (WallRectModel) insertShape, lineWidth, scale);
            }
            // Angles are drawn on screen always, and in an export unless the export settings turn
            // them off.
            if (!isExport() || exportSettings == null || exportSettings.isExportAngles()) {
                plan.calculateAllAngleCorners();
                // A copy joins the stored and the in-progress angles without changing the plan's
                // lists; each gets its corner computed before it is drawn.
                List<WallDrawAngleModel> angles = new ArrayList<>(plan.getAllWallAngles());
                angles.addAll(plan.getInsertWallAngles());
                for (WallDrawAngleModel angle : angles) {
                    angle.calculateCorner();
                    drawAngle(canvas, angle, lineWidth, scale);
                }
            }
            List<HighlighterModel> highlighters = new ArrayList<>(plan.getAllHighlighters());
            highlighters.addAll(plan.getInsertHighlighters());
            // Sorted by HighlighterModel's own ordering, which fixes the order in which strokes
            // overlap.
            Collections.sort(highlighters);
            // Base thickness 4 on screen and 6 in an export; drawHighlighter triples it and
            // divides by the canvas scale.
            drawHighlighter(canvas, highlighters, path, shapePaint, isExport() ? 6 : 4, displayMode);
        }
        // Notes are drawn even when drawImage is false, and last, so they cover the shapes.
        drawNotes(canvas, scale);
        canvas.restore();
    }

    private void drawNotes(Canvas canvas, float scale) {
        List<NoteModel> notes = plan.getAllNotes();
        // Markers show only on screen and only in these four action modes; text box notes are
        // skipped here because they are drawn as labels below.
        if (!isExport() && (actionMode == PlanActionMode.Select || actionMode == PlanActionMode.Note
                || actionMode == PlanActionMode.Measure || actionMode == PlanActionMode.Highlighter)) {
            noteStrokePaint.setStrokeWidth(1.3f / scale);
            for (NoteModel note : notes) {
                if (note.getNoteType() != NoteType.TextBox) {
                    // 5 / scale is the corner radius of the marker; no bitmap cache is passed for
                    // the icon.
                    drawNotesTodos(canvas, note, note == selectedNote, 5f / scale, noteFillPaint, noteStrokePaint, rect, path,
                            screenTransform, selectedNote, scale, getContext(), null,
                            getResources().getColor(R.color.boschBlueColor), plan);
                }
            }
        }
        // Text boxes show on screen, in a JPEG export, and in other exports unless the settings
        // exclude notes.
        if (!isExport() || jpegExport || exportSettings == null || exportSettings.isExportNotes()) {
            // Reset on each draw because drawLabel leaves a shape colour in this shared paint.
            labelFillPaint.setColor(Color.LTGRAY);
            drawTextLabels(canvas, false, notes, plan, invertTransform, screenTransform, getContext(), rect,
                    labelFillPaint, labelPaint, textBounds, scale, DeviceUtils.dpToPixel(getContext(), 5),
                    DeviceUtils.dpToPixel(getContext(), 5), isExport());
        }
    }

    private void setShapePaint(PictureShapeModel shape, float lineWidth) {
        shapePaint.setColor(shape.getColor());
        // Forces full opacity after setColor, whatever alpha the shape colour carries.
        shapePaint.setAlpha(255);
        // Selected shapes on screen are 1.6 times wider, e.g. a width of 3 becomes 4.8.
        shapePaint.setStrokeWidth(shape.isSelected() && !isExport() ? lineWidth * 1.6f : lineWidth);
    }

    private void drawRect(Canvas canvas, WallRectModel rectModel, float lineWidth, float scale) {
        setShapePaint(rectModel, lineWidth);
        // Points 1 and 4 are taken as opposite corners of the rectangle.
        float[] pts = map(rectModel.getPoint1().getPosition(), rectModel.getPoint4().getPosition());
        // Min and max order the corners, so a rectangle dragged up or left still gets a positive
        // width and height.
        rect.set(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
        if (rectModel.isCircular()) {
            canvas.drawOval(rect, shapePaint);
        } else {
            canvas.drawRect(rect, shapePaint);
        }
        drawPoints(canvas, rectModel, scale);
        // A result measurement overrides the shape's own first length, and its type then picks
        // area or volume formatting.
        double value = rectModel.getResultMeasurement() != null
                ? rectModel.getResultMeasurement().getResultValue() : rectModel.getMeasureLength1();
        // A manually entered value counts as not measured by the device for the self measured
        // export filter.
        if (value > 0 && isValueExported(!rectModel.getIsManualEntry())) {
            int type = rectModel.getResultMeasurement() != null
                    ? rectModel.getResultMeasurement().getResultType() : rectModel.getMeasurementType();
            drawLabel(canvas, formatAreaVolume(value, type), rectModel.getCenterPoint(), rectModel.getColor(), scale);
        }
    }

    private void drawLine(Canvas canvas, WallLineModel line, float lineWidth, float scale) {
        setShapePaint(line, lineWidth);
        float[] pts = map(line.getStartPoint().getPosition(), line.getEndPoint().getPosition());
        canvas.drawLine(pts[0], pts[1], pts[2], pts[3], shapePaint);
        // brackets: short strokes across both ends
        float dx = pts[2] - pts[0];
        float dy = pts[3] - pts[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length line has no direction, so the brackets are skipped rather than dividing by
        // zero.
        if (length > 0) {
            float bracket = 10 / scale;
            // The unit normal times 10 / scale: a line from (0,0) to (30,40) at zoom 1 has length
            // 50, giving nx = -8 and ny = 6, so the start bracket runs from (8,-6) to (-8,6), 20
            // pixels long.
            float nx = -dy / length * bracket;
            float ny = dx / length * bracket;
            canvas.drawLine(pts[0] - nx, pts[1] - ny, pts[0] + nx, pts[1] + ny, shapePaint);
            canvas.drawLine(pts[2] - nx, pts[3] - ny, pts[2] + nx, pts[3] + ny, shapePaint);
        }
        drawPoints(canvas, line, scale);
        if (line.getMeasureLength1() > 0 && isValueExported(line.isSelfMeasured())) {
            drawLabel(canvas, formatLength(line.getMeasureLength1()), line.getCenterPoint(), line.getColor(), scale);
        }
    }

    private void drawAngle(Canvas canvas, WallDrawAngleModel angle, float lineWidth, float scale) {
        setShapePaint(angle, lineWidth);
        // Point 2 is the shared vertex: the outline runs from point 1 to point 2 to point 3.
        float[] pts = new float[]{angle.getPoint1().getX(), angle.getPoint1().getY(), angle.getPoint2().getX(),
                angle.getPoint2().getY(), angle.getPoint3().getX(), angle.getPoint3().getY()};
        screenTransform.mapPoints(pts);
        path.rewind();
        path.moveTo(pts[0], pts[1]);
        path.lineTo(pts[2], pts[3]);
        path.lineTo(pts[4], pts[5]);
        canvas.drawPath(path, shapePaint);
        path.rewind();
        // The arc path is in model coordinates, so it is copied into the scratch path and
        // transformed to view coordinates there.
        path.addPath(angle.getArcPath());
        path.transform(screenTransform);
        canvas.drawPath(path, shapePaint);
        drawPoints(canvas, angle, scale);
        // The angle is always formatted in degrees; these angle and leg labels are not passed
        // through isValueExported.
        if (angle.getMeasureAngle() > 0) {
            drawLabel(canvas, AppSettings.formatAngle(AngleUnit.Degree, angle.getMeasureAngle()), angle.getCenterPoint(),
                    angle.getColor(), scale);
        }
        if (angle.getMeasureLength1() > 0) {
            // Each leg's length is labelled at the middle of that leg, given in model coordinates
            // for drawLabel to map.
            drawLabel(canvas, formatLength(angle.getMeasureLength1()), midpoint(angle.getPoint1(), angle.getPoint2()),
                    angle.getColor(), scale);
        }
        if (angle.getMeasureLength2() > 0) {
            drawLabel(canvas, formatLength(angle.getMeasureLength2()), midpoint(angle.getPoint2(), angle.getPoint3()),
                    angle.getColor(), scale);
        }
    }

    private static CGPoint midpoint(PointModel a, PointModel b) {
        return new CGPoint((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
    }

    /**
     * Draws the corner points of the selected shape as handles; the snap target is highlighted.
     */
    private void drawPoints(Canvas canvas, PictureShapeModel shape, float scale) {
        // Handles appear only for the selected shape and never in an export.
        if (isExport() || !shape.isSelected()) {
            return;
        }
        float radius = (DeviceUtils.isTablet(getContext()) ? 8 : 6) / scale;
        for (PointModel point : shape.getPoints()) {
            float[] pts = map(point.getPosition());
            pointPaint.setColor(point.isHighlighted() ? Color.RED : shape.getColor());
            canvas.drawCircle(pts[0], pts[1], radius, pointPaint);
        }
    }

    /**
     * In an export with "only self measured" set, only values from the laser device are drawn.
     */
    private boolean isValueExported(boolean measuredByDevice) {
        // On screen this is always true; in an export with the filter on, a manually entered
        // rectangle's value is dropped while a self measured line's is kept.
        return !isExport() || exportSettings == null || !exportSettings.isExportOnlySelfMeasured() || measuredByDevice;
    }

    /**
     * Returns the x, y pairs in the order given, mapped from model to view coordinates, e.g. two
     * points give four floats.
     */
    private float[] map(CGPoint... points) {
        float[] pts = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            pts[2 * i] = points[i].x;
            pts[2 * i + 1] = points[i].y;
        }
        screenTransform.mapPoints(pts);
        return pts;
    }

    private void drawLabel(Canvas canvas, String text, CGPoint position, int color, float scale) {
        float[] pts = map(position);
        // Export text is a fixed 28 pixels and screen text 14 times the display density, both
        // divided by scale to keep that size under the canvas zoom.
        labelPaint.setTextSize((isExport() ? 28 : 14 * getResources().getDisplayMetrics().density) / scale);
        labelPaint.getTextBounds(text, 0, text.length(), textBounds);
        float pad = 4 / scale;
        rect.set(pts[0] - textBounds.width() / 2f - pad, pts[1] - textBounds.height() / 2f - pad,
                pts[0] + textBounds.width() / 2f + pad, pts[1] + textBounds.height() / 2f + pad);
        labelFillPaint.setColor(color);
        canvas.drawRoundRect(rect, pad, pad, labelFillPaint);
        // With text bounds top -20 and bottom 5 (height 25) the baseline is y + 12.5 - 5 = y +
        // 7.5, so the glyphs span y - 12.5 to y + 12.5, centred on the point and its box.
        canvas.drawText(text, pts[0], pts[1] + textBounds.height() / 2f - textBounds.bottom, labelPaint);
    }

    private String formatLength(double millimetres) {
        if (appSettings == null) {
            // Without settings the length is shown as rounded millimetres with no unit.
            return String.valueOf(Math.round(millimetres));
        }
        // Export settings are passed only when drawing a PDF export, null otherwise.
        return appSettings.getFormattedUnitValue(millimetres, true, true, isExport() && picturePdfExport ? exportSettings : null);
    }

    /**
     * @param value mm² for areas (types 2 and 10), mm³ for volumes (type 3)
     */
    private String formatAreaVolume(double value, int type) {
        boolean volume = type == 3;
        if (appSettings == null) {
            // Without settings the raw mm² or mm³ number is shown.
            return String.valueOf(value);
        }
        // A PDF export with settings uses the export unit and decimals; every other case uses the
        // app's.
        Unit unit = isExport() && picturePdfExport && exportSettings != null ? exportSettings.getUnit() : appSettings.getUnit();
        int decimals = isExport() && picturePdfExport && exportSettings != null ? exportSettings.getDecimalPlaces() : appSettings.getDecimalPlaces();
        // For 坪 a volume is divided by 1e9 (mm³ to m³) and labelled in cubic metres; an area is
        // divided by the other factor and labelled 坪.
        if (unit == Unit.坪) {
            return appSettings.getFormattedUnitThaiwaneseAreaAndVolume(value / (volume ? 1e9 : 3.3058e6), true, false, null)
                    + (volume ? " " + getResources().getString(R.string.unit_m) + "\u00B3" : " 坪");
        }
        // Any other unit gets the value divided by 1000 as a float, with dimension 3 or 2, and a
        // superscript ³ or ² appended.
        return appSettings.getFormattedUnitAreaVolume((float) (value / 1000), true, true, volume ? 3 : 2, unit, decimals)
                + (volume ? "\u00B3" : "\u00B2");
    }

    /**
     * Redraws the view, e.g. after the picture changed.
     */
    public void makeCanvasVisible() {
        setVisibility(View.VISIBLE);
        invalidate();
    }
}
