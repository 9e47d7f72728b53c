/*
 * Renders a thermal picture's annotation layer onto a canvas: highlighter strokes, crosshair
 * markers with index numbers and temperature labels, note markers, text labels and, during export,
 * numbered badges. onDraw calls drawPlan, which applies the clip and the pan/zoom transform, then
 * picks what to draw from the current display mode, action mode and the export flags and settings.
 * Callers must hand over a ThermoModel through setThermo and set the screen scale before drawing;
 * the translation fields, screenTransform, the selection fields and the shared scratch rect and
 * paths are read by every drawing helper. A Handler loop re-invalidates the view so a selected
 * crosshair can wobble or blink while it is dragged or edited.
 */
package com.bosch.measuringmaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.DisplayMode;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PlanActionMode;
import com.bosch.measuringmaster.measurementunit.ThermoMeasurementUnit;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairType;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens for app settings changes so that a change, such as turning temperature labels on or off,
 * triggers a redraw.
 */
public class ThermoBaseView extends BasePictureThermoView implements AppSettings.OnSettingsChangedListener {
    /**
     * Current tool mode; drawPlan draws crosshairs and notes only for some modes.
     */
    PlanActionMode actionMode;
    private DisplayMode displayMode;
    NoteType noteType;
    /**
     * Model being drawn; drawPlan returns at once while it is null, but setScreenScale and
     * setThermo dereference it directly.
     */
    ThermoModel thermo;
    NoteModel selectedNote;
    /**
     * Compared by reference in the drawing loops to choose the active bitmap and the wobble or
     * blink effect.
     */
    CrossHairModel selectedCrossHair;
    HighlighterModel selectedHighlighterModel;
    /**
     * Bitmap cache handed to getImage when crosshair and note images are looked up.
     */
    SparseArray<Bitmap> imageMap;
    AppSettings appSettings;
    private Context context;
    private CrossHairType crossHairType;
    /**
     * Divides the constant in the magnifier crosshair scaling; only its declaration assigns it, so
     * it stays 4.
     */
    private float screenPages = 4;
    /**
     * Its inverse is the scale factor of screenTransform, which maps model points to screen
     * points.
     */
    float constScreenScale = 1;

    public CrossHairType getCrossHairType() {
        return crossHairType;
    }

    /**
     * Applied to the canvas before any transform in drawPlan, so it is expressed in untransformed
     * view coordinates.
     */
    private Path clipPath;
    private Paint fillColorPaint;
    private Paint fillColorGreyPaint;
    private Paint objFillPaint;
    private Paint wallLinePaint;
    private Paint indexFontPaint;
    private Paint labelFontPaint;
    private Path strokePath;
    private Path fillPath;
    /**
     * Built in init as a copy of screenTransform as it was then; later scale changes rebuild
     * screenTransform but leave this matrix as it is.
     */
    private Matrix invertTransform;
    /**
     * Scratch rectangle shared by crosshair drawing and badge drawing; each use overwrites it, so
     * its value is only meaningful inside one call.
     */
    private RectF wallRect;
    private TextPaint textPaint;
    /**
     * One-shot flag: drawPlan draws with no pan or zoom when it is set and clears it again in the
     * same pass.
     */
    private boolean thermoPdfExport = false;
    /**
     * Toggled by mRunnable; in crosshair edit mode, frames drawn while it is true hide the
     * selected crosshair, which makes it blink.
     */
    private boolean ifRedrawforEdit = false;
    /**
     * Stays set until cleared by the caller; while true, drawPlan skips the export badges and
     * draws only text labels for export.
     */
    private boolean jpegExport = false;
    private int boschBlueColor;
    private Paint textLabelPaint, textLabelFillpaint;
    private Rect textBounds;
    private RectF mBounds;
    private float textbox_padding_hori;
    private float textbox_padding_vert;
    private boolean userInteractionEnabled;
    /**
     * Pan offset applied with canvas.translate before scaling, in view pixels.
     */
    private float translationDx;
    private float translationDy;
    /**
     * Stored copies of an earlier pan; the getters fall back to the live values when these are 0
     * or NaN.
     */
    private float translationDxOld;
    private float translationDyOld;
    /**
     * Zoom factor; many sizes are divided by it so that markers keep a constant on-screen size
     * after canvas.scale.
     */
    private float translationScale;
    private float fontSize;
    private Handler mHandler;
    /**
     * Each run flips ifRedrawforEdit and swings the shared ROTATION_COUNT between -15 and +15
     * (from -15 it adds 30; otherwise it subtracts 30, so +15 goes back to -15). It then removes
     * its own pending posts so only one is queued, and invalidates; drawCrossHair posts it again
     * while the effect should go on.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            ifRedrawforEdit = !ifRedrawforEdit;
            if (ConstantsUtils.ROTATION_COUNT == -15) {
                ConstantsUtils.ROTATION_COUNT += 30;
            } else {
                ConstantsUtils.ROTATION_COUNT -= 30;
            }
            mHandler.removeCallbacks(mRunnable);
            invalidate();
        }
    };
    /**
     * Lists used by drawBadge to choose the type color or grey; they must be set before an export
     * draw, because drawBadge calls contains on them.
     */
    private List<NoteModel> finishedNotes;
    private List<NoteModel> finishedTodos;
    private Context mContext;

    /**
     * All three constructors keep the context and run the same init so every paint, path and
     * matrix exists before the first draw.
     */
    public ThermoBaseView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public ThermoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public ThermoBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    private boolean isThermoPdfExport() {
        return thermoPdfExport;
    }

    /**
     * Set just before an export draw; drawPlan resets it after one use.
     */
    public void setThermoPdfExport(boolean thermoPdfExport) {
        this.thermoPdfExport = thermoPdfExport;
    }

    private boolean isJpegExport() {
        return jpegExport;
    }

    /**
     * Unlike the PDF flag, drawPlan never clears this one, so it applies to every following draw
     * until the caller resets it.
     */
    public void setJpegExport(boolean flag) {
        this.jpegExport = flag;
    }

    public void setDrawImageFlag(boolean presenter) {

    }

    /**
     * Draws one frame. First it clips and transforms the canvas, then it collects the
     * highlighters. In magnifier mode it draws the faded picture and the unselected crosshairs. It
     * then strokes the highlighters and draws crosshairs and notes when the modes and zoom allow.
     * Last come the export badges and the text labels. Text labels are drawn after the other
     * annotations, so they lie on top of them.
     */
    private void drawPlan(Canvas canvas) {
        if (thermo == null)
            return;

        // Clipping first means the later translate and scale do not move the clip region.
        if (clipPath != null) canvas.clipPath(clipPath);
        // Export draws in raw model-to-page coordinates, so the identity translate and scale
        // replace the user's pan and zoom for this one pass.
        if (isThermoPdfExport()) {
            canvas.translate(0, 0);
            canvas.scale(1, 1);
            setThermoPdfExport(false);
        } else {
            canvas.translate(translationDx, translationDy);
            canvas.scale(translationScale, translationScale);
        }

        List<HighlighterModel> allHighlighters = thermo.getAllHighlighters();
        List<HighlighterModel> lineFromNotes = thermo.getInsertHighlighters();

        // Copies into a new list so that adding and sorting leave the model's own lists untouched.
        List<HighlighterModel> linesToDraw = new ArrayList<>(allHighlighters);
        if (lineFromNotes.size() > 0) {
            linesToDraw.addAll(lineFromNotes);
        }
        // Sorted by HighlighterModel's natural order, which fixes the stacking order of the
        // strokes.
        Collections.sort(linesToDraw);

        if (displayMode == DisplayMode.Magnifier) {

            // Negative visibility is clamped to 0; the picture opacity is then 0.8 × (1 −
            // visibility). For example, visibility 0.5 gives 0.4, which becomes alpha 102, and
            // visibility 1 gives 0, so nothing below is drawn.
            double opacitynew = java.lang.Math.max(thermo.getDraftVisibility(), 0);
            // set visibility of image

            // to show image on magnifier
            double drawDraftOpacity = 0.8 * (1.0 - opacitynew);
            if (drawDraftOpacity > 0) {
                int imageWidth, imageHeight;
                // Real metrics include system bars, giving the full physical display size that the
                // picture is fitted into.
                DisplayMetrics displaymetrics = new DisplayMetrics();

                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);

                // These branches only choose which display side counts as width: the shorter side
                // for portrait-style layouts, the longer side when the tablet orientation check is
                // on.
                if (DeviceUtils.isTablet(getContext())) {
                    if (getContext().getResources().getInteger(R.integer.screen_size) == 7) {

                        TypedValue typedValue = new TypedValue();
                        getResources().getValue((R.dimen.thermo_crosshair_scale_factor), typedValue, true);
                        float scaleFactor = typedValue.getFloat();

                        if (displaymetrics.widthPixels < displaymetrics.heightPixels) {
                            imageWidth = displaymetrics.widthPixels;
                            imageHeight = displaymetrics.heightPixels;
                        } else {
                            imageWidth = displaymetrics.heightPixels;
                            imageHeight = displaymetrics.widthPixels;
                        }
                    } else {
                        if (thermo.isTaborientationCheck()) {
                            float preScaleFactorTabLandscape = ConstantsUtils.PRE_SCALE_FACTOR_TAB_LANDSCAPE_HEAD;
                            if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
                                imageWidth = displaymetrics.widthPixels;
                                imageHeight = displaymetrics.heightPixels;
                            } else {
                                imageWidth = displaymetrics.heightPixels;
                                imageHeight = displaymetrics.widthPixels;
                            }
                        } else {
                            float preScaleFactorTabPortrait = ConstantsUtils.PRE_SCALE_FACTOR_TAB_PORTRAIT_HEAD;
                            if (displaymetrics.widthPixels < displaymetrics.heightPixels) {
                                imageWidth = displaymetrics.widthPixels;
                                imageHeight = displaymetrics.heightPixels;
                            } else {
                                imageWidth = displaymetrics.heightPixels;
                                imageHeight = displaymetrics.widthPixels;
                            }
                        }
                    }
                } else {
                    TypedValue typedValue = new TypedValue();
                    getResources().getValue((R.dimen.thermo_crosshair_scale_factor), typedValue, true);
                    float scaleFactor = typedValue.getFloat();

                    if (displaymetrics.widthPixels < displaymetrics.heightPixels) {
                        imageWidth = displaymetrics.widthPixels;
                        imageHeight = displaymetrics.heightPixels;
                    } else {
                        imageWidth = displaymetrics.heightPixels;
                        imageHeight = displaymetrics.widthPixels;
                    }
                }

                // The target size goes to the decoder so it can load a smaller bitmap; a null
                // result skips the picture but still draws the crosshairs.
                Bitmap bitmap = BitmapUtils.decodeFile(thermo.getPathToPicture(), imageWidth, imageHeight);

                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    // Fit-inside scaling. For example, a 4000×3000 bitmap in a 1080×1920 target
                    // gives scaleX 0.27 and scaleY 0.64; the minimum, 0.27, yields 1080×810, and
                    // dy = (1920−810)/2 = 555 centers it vertically.
                    float scaleX = imageWidth / (float) bitmapWidth;
                    float scaleY = imageHeight / (float) bitmapHeight;
                    float scale = Math.min(scaleX, scaleY); // To maintain aspect ratio

                    // Calculate scaled dimensions
                    float scaledWidth = bitmapWidth * scale;
                    float scaledHeight = bitmapHeight * scale;

                    // Calculate translation to center the image
                    float dx = (imageWidth - scaledWidth) / 2;
                    float dy = (imageHeight - scaledHeight) / 2;

                    // Create destination rectangle
                    RectF destRect = new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);
                    objFillPaint.setAlpha((int) (255 * drawDraftOpacity));
                    //Then draw the objPainting
                    canvas.save();
                    // A null source rect means the whole bitmap is stretched into destRect, with
                    // the draft opacity taken from objFillPaint's alpha.
                    canvas.drawBitmap(bitmap, null, destRect, objFillPaint);
                    canvas.restore();
                }

                Bitmap crossHairBitmap;
                // Counts only crosshairs that carry a measurement, so index numbers run 1, 2, 3
                // over measured crosshairs. A crosshair without one keeps the previous count, but
                // no label is drawn for it.
                int count = 0;
                for (CrossHairModel crossHair : thermo.getAllCrossHairs()) {
                    if (crossHair.getThermoMeasurement() != null) {
                        count = count + 1;
                    }
                    CGPoint position = crossHair.getPosition();
                    float inset = 5.0f;
                    // Dividing by the zoom keeps the inset at about 5 screen pixels after
                    // canvas.scale; at zoom 2 it becomes 2.5 model units.
                    inset /= translationScale;

                    boolean selected = (selectedCrossHair == crossHair);
                    float pts[] = new float[]{position.x, position.y};
                    if (selected)
                        crossHairBitmap = getImage(thermo.returnCrossHairActive(crossHair.getThermoMeasurement()), imageMap);
                    else
                        crossHairBitmap = getImage(thermo.returnCrossHairNormal(crossHair.getThermoMeasurement(), displayMode), imageMap);
                    // The selected crosshair is left out of the magnifier pass.
                    if (crossHair != selectedCrossHair) {

                        int screenWidth;
                        // The reference length is the root view's width in landscape and its
                        // height otherwise.
                        if (DeviceUtils.isLandscape(context)) {
                            screenWidth = getRootView().getWidth();
                        } else {
                            screenWidth = getRootView().getHeight();
                        }
                        if (screenWidth > 0) {
                            Matrix mat = new Matrix();
                            // The scale is screenWidth × screenPages / 40800. With screenPages 4
                            // and a reference length of 1020, this gives 1020 / 10200 = 0.1, so
                            // the model point (500, 300) maps to (50, 30). With a reference length
                            // of 0 the points are not mapped.
                            float medieSize = 1f / (float) ((40800.0 / screenPages) / (double) screenWidth);
                            mat.preScale(medieSize, medieSize);
                            mat.mapPoints(pts);
                        }
                        // Bitmap size divided by zoom so that the marker stays the same size on
                        // screen whatever the zoom.
                        float cw = crossHairBitmap.getWidth() / translationScale;
                        float ch = crossHairBitmap.getHeight() / translationScale;
                        wallRect.set(pts[0] - cw / 2, pts[1] - ch / 2, pts[0] + cw / 2, pts[1] + ch / 2);
                        fillPath.rewind();
                        // Growing the rect makes the oval path slightly larger than the marker;
                        // here the rect is not shrunk back, so the bitmap is drawn into the
                        // enlarged rect.
                        wallRect.inset(-inset, -inset);
                        fillPath.addOval(wallRect, Path.Direction.CW);
                        canvas.save();
                        canvas.drawBitmap(crossHairBitmap, null, wallRect, null);
                        canvas.restore();
                        onAddingIndexMeasurement(canvas, pts, crossHair.getThermoMeasurement(), count);

                    }
                }
            }
        }
        float lineThicknessExport = 6;
        float lineThicknessScreen = 4;

        // Export strokes are 6 wide and screen strokes 4, in canvas units, which are then scaled
        // by the current zoom.
        float thicknessForIOS = displayMode == DisplayMode.Export ? lineThicknessExport : lineThicknessScreen;
        wallLinePaint.setStrokeWidth(thicknessForIOS);
        drawHighlighter(canvas, linesToDraw, strokePath, wallLinePaint, thicknessForIOS, displayMode);

        // Crosshairs are drawn only in drawing or export mode with one of the four listed tools
        // active, and are hidden once the zoom falls to 0.6 or below.
        if ((displayMode == DisplayMode.Drawing || displayMode == DisplayMode.Export)
                && (actionMode == PlanActionMode.Select || actionMode == PlanActionMode.Note
                || actionMode == PlanActionMode.CrossHair || actionMode == PlanActionMode.Highlighter)) {
            if (translationScale > 0.6) {
                drawCrossHair(canvas, displayMode);
            }
        }

        // Note markers appear only on the drawing screen with the select or note tool, again above
        // zoom 0.6.
        if (displayMode == DisplayMode.Drawing && (actionMode == PlanActionMode.Select || actionMode == PlanActionMode.Note)) {

            if (translationScale > 0.6) {

                //Creating MM paint

                float notePointHeight = 5.0f;
                // Marker size and stroke width are divided by the zoom so they look the same on
                // screen at any zoom level.
                notePointHeight /= translationScale;

                Paint paintFillBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintFillBlue.setStyle(Paint.Style.STROKE);
                paintFillBlue.setStrokeCap(Paint.Cap.ROUND);
                paintFillBlue.setStrokeJoin(Paint.Join.ROUND);
                paintFillBlue.setAlpha(255);

                Paint paintFillInnerBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintFillInnerBlue.setStyle(Paint.Style.FILL_AND_STROKE);
                paintFillInnerBlue.setColor(0xFFFAE42A);
                paintFillInnerBlue.setFilterBitmap(true);
                paintFillInnerBlue.setDither(true);

                paintFillBlue.setStrokeWidth(1.3f / translationScale);

                paintFillInnerBlue.setColor(0xFFEAF2FC);


                boolean selected = false;
                // First pass: only Text notes. The TextBox test cannot fail for a Text note, so
                // this pass draws exactly the Text notes.
                for (NoteModel note : thermo.getAllNotes()) {
                    if (selectedNote == note) selected = true;
                    else selected = false;
                    if (note.getNoteType() != NoteType.TextBox && note.getNoteType() == NoteType.Text) {
                        drawNotesTodos(canvas, note, selected, notePointHeight, paintFillInnerBlue,
                                paintFillBlue, wallRect, fillPath, screenTransform, selectedNote,
                                translationScale, mContext, imageMap, boschBlueColor, thermo);
                    }
                }

                // Second pass: every note that is neither TextBox nor Text; drawn after the first
                // pass, so these markers cover Text markers where they overlap.
                for (NoteModel note : thermo.getAllNotes()) {
                    if (selectedNote == note) selected = true;
                    else selected = false;
                    if (note.getNoteType() == NoteType.TextBox) {
                        continue;
                    } else {
                        if (note.getNoteType() == NoteType.Text) {
                            continue;
                        }
                        drawNotesTodos(canvas, note, selected, notePointHeight, paintFillInnerBlue,
                                paintFillBlue, wallRect, fillPath, screenTransform, selectedNote,
                                translationScale, mContext, imageMap, boschBlueColor, thermo);
                    }
                }
                // The final false marks this as the on-screen call; the export calls below pass
                // true.
                drawTextLabels(canvas, false, thermo.getAllNotes(), thermo, invertTransform,
                        screenTransform, mContext, mBounds, textLabelFillpaint, textLabelPaint, textBounds,
                        translationScale, textbox_padding_vert, textbox_padding_hori, false);
            }
        }
        // exportSettings comes from the base class and is non-null only during export. The badge
        // paints are rebuilt here because drawBadge uses textPaint, fillColorPaint and
        // fillColorGreyPaint, which nothing else creates.
        if (exportSettings != null) {
            if (!isJpegExport()) {
                textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(65);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(Color.WHITE);

                fillColorGreyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillColorGreyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillColorGreyPaint.setColor(Color.GRAY);
                fillColorGreyPaint.setDither(true);


                fillColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillColorPaint.setFilterBitmap(true);
                fillColorPaint.setDither(true);
                int imageNoteInfo = 1, sketchNoteInfo = 1, voiceNoteInfo = 1;
                for (NoteModel note : thermo.getAllNotes()) {
                    float buttonHeight = 13.0f;
                    if (note.getNoteType() == NoteType.Image) {
                        if (exportSettings.isExportPictures()) {
                            drawBadge(canvas, imageNoteInfo, buttonHeight, 0xFF992828, note.getPosition(), thermo.getDraftScreenScale(), note.getNoteType(), getFinishedNotes(), note);
                            imageNoteInfo = imageNoteInfo + 1;
                        }
                    } else if (note.getNoteType() == NoteType.Todos) {
                        if (exportSettings.isExportTodos()) {
                            drawBadge(canvas, sketchNoteInfo, buttonHeight, 0xFF45B170, note.getPosition(), thermo.getDraftScreenScale(), note.getNoteType(), getFinishedTodos(), note);
                            sketchNoteInfo = sketchNoteInfo + 1;
                        }

                    } else {
                        if (note.getNoteType() == NoteType.Text) {
                            if (exportSettings.isExportNotes()) {
                                drawBadge(canvas, voiceNoteInfo, buttonHeight, 0xFF004986, note.getPosition(), thermo.getDraftScreenScale(), note.getNoteType(), getFinishedNotes(), note);
                                voiceNoteInfo = voiceNoteInfo + 1;
                            }

                        }
                    }
                }
                // Export text labels are drawn after the badges, so they lie above them.
                drawTextLabels(canvas, false, thermo.getAllNotes(), thermo, invertTransform,
                        screenTransform, mContext, mBounds, textLabelFillpaint, textLabelPaint, textBounds
                        , translationScale, textbox_padding_vert, textbox_padding_hori, true);
            }
        }

        // JPEG export draws text labels only; the badge block above is skipped because
        // isJpegExport is true.
        if (isJpegExport()) {
            drawTextLabels(canvas, false, thermo.getAllNotes(), thermo, invertTransform,
                    screenTransform, mContext, mBounds, textLabelFillpaint, textLabelPaint, textBounds
                    , translationScale, textbox_padding_vert, textbox_padding_hori, true);
        }
    }

    private List<NoteModel> getFinishedNotes() {
        return finishedNotes;
    }

    public void setFinishedNotes(List<NoteModel> finishedNotes) {
        this.finishedNotes = finishedNotes;
    }

    private List<NoteModel> getFinishedTodos() {
        return finishedTodos;
    }

    public void setFinishedTodos(List<NoteModel> finishedTodos) {
        this.finishedTodos = finishedTodos;
    }

    private void drawBadge(Canvas canvas, int number, float buttonHeight, int color,
                           CGPoint position, float draftScreenScale, NoteType noteType, List
                                   <NoteModel> finishedNotes, NoteModel note) {

        // Metrics come from the app's current activity rather than this view's context.
        Activity activity = MeasuringMasterApp.getActivity();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Matrix iMatrixconstForIOS = new Matrix();
        // Maps model positions into export canvas space. For example, with draftScreenScale 2 the
        // point (400, 300) becomes (200, 150).
        float iMatrixconstForIOSfac = 1f / draftScreenScale;
        iMatrixconstForIOS.preScale(iMatrixconstForIOSfac, iMatrixconstForIOSfac);
        String iOSformat = "%d";

        String stringValue = String.format(AbstractBaseActivity.getLocale(), iOSformat, number);

        // Text size 35 up to scaledDensity 2.0, 55 above it; the box sizes and offsets below
        // switch at the same threshold.
        if (displaymetrics.scaledDensity <= 2.0f) {
            textPaint.setTextSize(35f);
        } else {
            textPaint.setTextSize(55f);
        }

        textPaint.setTextAlign(Paint.Align.CENTER); //-- x offset to be drawn on center
        textPaint.setColor(Color.WHITE);

        float fontSizeWidth = textPaint.measureText(stringValue);
        float MMfac = buttonHeight / 2;
        // The badge is at least buttonHeight wide or the text width plus half a button. For
        // example, with buttonHeight 13 and text width 20, MMfac is 6.5 and wid is max(13, 26.5) =
        // 26.5.
        float wid = Math.max(buttonHeight, fontSizeWidth + MMfac);

        float pts1[] = new float[]{position.x, position.y};
        iMatrixconstForIOS.mapPoints(pts1);

        if (displaymetrics.scaledDensity <= 2.0f) {
            // Left edge is centered on the point using wid, and the top sits MMfac above it; the
            // size passed is a fixed 50 or 100 at the low and high density.
            MathUtils.CGRectMake(wallRect, pts1[0] - wid / 2, pts1[1] - MMfac, 50, 50);
        } else {
            MathUtils.CGRectMake(wallRect, pts1[0] - wid / 2, pts1[1] - MMfac, 100, 100);
        }

        fillColorPaint.setColor(color);
        fillColorPaint.setStrokeWidth(2);

        int x_offset_diff = 50;

        // Two-digit numbers push the high-density rhombus 10 pixels further right.
        if (number > 9) {
            x_offset_diff = 60;
        }
        if (noteType == NoteType.Todos) {
            // A null finished list here throws, so the matching setter must have been called
            // before an export draw.
            if (finishedNotes.contains(note)) {
                canvas.drawRect(wallRect, fillColorPaint);
            } else {
                canvas.drawRect(wallRect, fillColorGreyPaint);
            }
        } else {
            if (finishedNotes.contains(note)) {
                if (displaymetrics.scaledDensity <= 2.0f) {
                    // The rhombus is placed with fixed offsets from the rect's corner: +40/+25
                    // with size 60 at low density, and x_offset_diff/+40 with size 120 at high
                    // density.
                    drawRhombus(canvas, fillColorPaint, ((int) (pts1[0] - wid / 2)) + 40, ((int) (pts1[1] - MMfac)) + 25, 60);
                } else {
                    drawRhombus(canvas, fillColorPaint, ((int) (pts1[0] - wid / 2)) + x_offset_diff, ((int) (pts1[1] - MMfac)) + 40, 120);
                }
            } else {
                if (displaymetrics.scaledDensity <= 2.0f) {
                    drawRhombus(canvas, fillColorGreyPaint, ((int) (pts1[0] - wid / 2)) + 40, ((int) (pts1[1] - MMfac)) + 25, 60);

                } else {
                    drawRhombus(canvas, fillColorGreyPaint, ((int) (pts1[0] - wid / 2)) + x_offset_diff, ((int) (pts1[1] - MMfac)) + 40, 120);
                }

            }
        }
        float px = pts1[0];
        // Pivot for the text rotations: the mapped point, nudged down by 0.045 × buttonHeight,
        // which is about 0.585 for a button height of 13.
        float py = pts1[1] + 0.09f * buttonHeight / 2;

        canvas.save();

        // A stored orientation other than -1 selects the captured-image branch; otherwise the
        // creation rotation angle drives the same choices.
        if (thermo.getCapturedImageOrientationAngle() != -1) {
            if (DeviceUtils.isTablet(mContext)) {

                Log.d("angle----------", "angle---" + thermo.getCreateRotationAngle());
                // With the tablet orientation check on, orientation 3 turns the number by 180° and
                // 1 leaves it upright; among the others, 8 turns it 90° and the rest −90°. Each
                // case uses its own text offset.
                if (thermo.isTaborientationCheck()) {
                    if (thermo.getCapturedImageOrientationAngle() == 1 || thermo.getCapturedImageOrientationAngle() == 3) {
                        if (thermo.getCapturedImageOrientationAngle() == 3) {
                            canvas.rotate(180, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        } else {
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                        }
                    } else {
                        if (thermo.getCapturedImageOrientationAngle() == 8) {
                            canvas.rotate(90, px, py);
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        } else {
                            canvas.rotate(-90, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                            canvas.restore();

                        }
                    }
                } else {
                    // Without the check, 8 turns the number by 180° and 6 leaves it upright; among
                    // the others, 3 turns it −90° and the rest 90°.
                    if (thermo.getCapturedImageOrientationAngle() == 6 || thermo.getCapturedImageOrientationAngle() == 8) {
                        if (thermo.getCapturedImageOrientationAngle() == 8) {
                            canvas.rotate(180, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        } else {
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                        }
                    } else {
                        if (thermo.getCapturedImageOrientationAngle() == 3) {
                            canvas.rotate(-90, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                            canvas.restore();
                        } else {
                            canvas.rotate(90, px, py);
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        }
                    }
                }
            } else {

                // Phone text offsets are doubled, roughly, at high density: 15.5/2.2 become
                // 30.5/4.2, with the y offset counted in button heights.
                float preOffsetYvalue, preOffsetXvalue;
                if (displaymetrics.scaledDensity <= 2.0f) {
                    preOffsetYvalue = 2.2f;
                    preOffsetXvalue = 15.5f;
                } else {
                    preOffsetYvalue = 4.2f;
                    preOffsetXvalue = 30.5f;
                }
                // For the one manufacturer string checked here, orientation 3 turns the number by
                // −90° and 1 by −270°; other devices turn it by −270° only when the model reports
                // a landscape image.
                if (Build.MANUFACTURER.equals("samsung")) {
                    if (thermo.getCapturedImageOrientationAngle() == 3) {
                        canvas.rotate(-90, px, py);
                        canvas.drawText(stringValue, pts1[0] - preOffsetXvalue, pts1[1] + preOffsetYvalue * buttonHeight, textPaint);
                        canvas.restore();
                    } else if (thermo.getCapturedImageOrientationAngle() == 1) {
                        canvas.rotate(-270, px, py);
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1], textPaint);
                        canvas.restore();
                    } else {
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1] + preOffsetYvalue * buttonHeight, textPaint);
                        canvas.restore();
                    }
                } else {
                    if (thermo.isImageOrientationTypeLandscape()) {
                        canvas.rotate(-270, px, py);
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1], textPaint);
                        canvas.restore();
                    } else {
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1] + preOffsetYvalue * buttonHeight, textPaint);
                        canvas.restore();
                    }
                }
            }
        } else {
            if (DeviceUtils.isTablet(mContext)) {
                Log.d("angle----------", "angle---" + thermo.getCreateRotationAngle());
                if (thermo.isTaborientationCheck()) {
                    // Creation angles 0 and 2 keep the text horizontal, with 2 drawn upside down;
                    // 1 and 3 turn it by a quarter turn in opposite directions.
                    if (thermo.getCreateRotationAngle() == 0 || thermo.getCreateRotationAngle() == 2) {
                        if (thermo.getCreateRotationAngle() == 2) {
                            // draw text inverted
                            canvas.rotate(180, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        } else {
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                        }
                    } else {
                        if (thermo.getCreateRotationAngle() == 1) {
                            canvas.rotate(90, px, py);
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        } else {
                            canvas.rotate(-90, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                            canvas.restore();
                        }
                    }
                } else {
                    if (thermo.getCreateRotationAngle() == 0 || thermo.getCreateRotationAngle() == 2) {
                        if (thermo.getCreateRotationAngle() == 2) {
                            // draw text inverted
                            canvas.rotate(180, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        } else {
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                        }
                    } else {
                        if (thermo.getCreateRotationAngle() == 3) {
                            canvas.rotate(-90, px, py);
                            canvas.drawText(stringValue, pts1[0] - 15.5f, pts1[1] + 2.2f * buttonHeight, textPaint);
                            canvas.restore();
                        } else {
                            canvas.rotate(90, px, py);
                            canvas.drawText(stringValue, pts1[0] + 15.5f, pts1[1], textPaint);
                            canvas.restore();
                        }
                    }
                }
            } else {
                float preOffsetYvalue, preOffsetXvalue;
                if (displaymetrics.scaledDensity <= 2.0f) {
                    preOffsetYvalue = 2.2f;
                    preOffsetXvalue = 15.5f;
                } else {
                    preOffsetYvalue = 4.2f;
                    preOffsetXvalue = 30.5f;
                }
                if (Build.MANUFACTURER.equals("samsung")) {
                    if (thermo.getCreateRotationAngle() == 3) {
                        canvas.rotate(-90, px, py);
                        canvas.drawText(stringValue, pts1[0] - preOffsetXvalue, pts1[1] + preOffsetYvalue * buttonHeight, textPaint);
                        canvas.restore();
                    } else if (thermo.getCreateRotationAngle() == 1) {
                        canvas.rotate(-270, px, py);
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1], textPaint);
                        canvas.restore();
                    } else {
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1] + preOffsetYvalue * buttonHeight, textPaint);
                        canvas.restore();
                    }
                } else {
                    // Without the manufacturer match, angles 1 and 3 both turn the text by −270°,
                    // and every other angle draws it unrotated.
                    if (thermo.getCreateRotationAngle() == 3 || thermo.getCreateRotationAngle() == 1) {
                        canvas.rotate(-270, px, py);
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1], textPaint);
                        canvas.restore();
                    } else {
                        canvas.drawText(stringValue, pts1[0] + preOffsetXvalue, pts1[1] + preOffsetYvalue * buttonHeight, textPaint);
                        canvas.restore();
                    }
                }
            }

        }

    }

    /**
     * Draws every crosshair at its screen position, model point mapped through screenTransform,
     * then its index and temperature label. The selected crosshair wobbles in drag mode and blinks
     * in edit mode. Each of those effects posts mRunnable, which invalidates, so the animation
     * continues while the mode lasts.
     */
    private void drawCrossHair(Canvas canvas, DisplayMode displayMode) {
        Bitmap crossHairBitmap;
        float inset = 5.0f;
        // The inset is taken from the zoom before the export reset below, so in export it still
        // reflects the last screen zoom.
        inset /= translationScale;
        if (displayMode == DisplayMode.Export) {
            // Export forces the zoom field itself to 1, and the value stays after this call until
            // setTranslation or setThermo runs.
            translationScale = 1;
        }
        int count = 0;
        // Same counting rule as the magnifier loop: numbers advance only for crosshairs with a
        // measurement.
        for (CrossHairModel crossHair : thermo.getAllCrossHairs()) {
            if (crossHair.getThermoMeasurement() != null) {
                count = count + 1;
            }
            boolean selected = (selectedCrossHair == crossHair);
            if (selected)
                crossHairBitmap = getImage(thermo.returnCrossHairActive(crossHair.getThermoMeasurement()), imageMap);

            else
                crossHairBitmap = getImage(thermo.returnCrossHairNormal(crossHair.getThermoMeasurement(), displayMode), imageMap);

            CGPoint position = crossHair.getPosition();
            float pts[] = new float[]{position.x, position.y};
            Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "drawCrossHair before: pts:" + position);

            // Model to screen at 1/constScreenScale. For example, with constScreenScale 2 the
            // point (400, 300) becomes (200, 150). The mapping works on the copy in pts, not on
            // the model's point.
            screenTransform.mapPoints(pts);

            Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "drawCrossHair after: pts:" + position);

            float cw = crossHairBitmap.getWidth() / translationScale;
            float ch = crossHairBitmap.getHeight() / translationScale;
            wallRect.set(pts[0] - cw / 2, pts[1] - ch / 2, pts[0] + cw / 2, pts[1] + ch / 2);
            fillPath.rewind();
            wallRect.inset(-inset, -inset);
            fillPath.addOval(wallRect, Path.Direction.CW);
            // Shrinks the rect back after the oval is built, so the bitmap keeps its exact size
            // while the path is inset pixels larger.
            wallRect.inset(inset, inset);

            Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "drawCrossHair: wallrect" + wallRect);
            Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "drawCrossHair: translationscale" + translationScale);
            Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "drawCrossHair: constScreenScale" + screenTransform);

            if (!selected)
                canvas.drawBitmap(crossHairBitmap, null, wallRect, null);
            else if (selected && ThermoDrawView.isCrossHairDragEnabled()) {
                // Drag mode draws the active bitmap turned by the shared ROTATION_COUNT; the 400
                // ms post flips the angle, and the next frame posts again.
                canvas.drawBitmap(wobbleCrossHairView(
                        getImage(thermo.returnCrossHairActive(crossHair.getThermoMeasurement()), imageMap)), null, wallRect, null);
                mHandler.postDelayed(mRunnable, 400);
            } else if (selected && ThermoDrawView.isCrossHairEditEnabled()) {
                // Edit mode replaces the bitmap with a fully transparent copy on alternate frames;
                // the 500 ms post flips ifRedrawforEdit, which makes it blink.
                if (ifRedrawforEdit) {
                    crossHairBitmap = blinkCrossHairView(crossHairBitmap, 0);
                }
                canvas.drawBitmap(crossHairBitmap, null, wallRect, null);
                mHandler.postDelayed(mRunnable, 500);
            } else if (selected) {
                canvas.drawBitmap(crossHairBitmap, null, wallRect, null);
            }
            onAddingIndexMeasurement(canvas, pts, crossHair.getThermoMeasurement(), count);
        }
    }


    /**
     * Draws the crosshair's index number centered on its point, and, when temperature labels are
     * enabled, a black box with the infrared temperature placed beside it. The label moves to the
     * other side when it would run past the canvas edge. Nothing is drawn for a null measurement.
     */
    private void onAddingIndexMeasurement(Canvas canvas, float[] pts1, ThermoMeasurement measurement, int number) {

        //----------------------adding index number for every crosshair on Canvas starts------------------------
        if (measurement != null) {
            // Distance from the crosshair to the label's far edge, in dp: label offset plus box
            // inset plus 2. It is used only to test for overflow.
            int xIndexOffset = (getResources().getInteger(R.integer.crosshair_label_x_offset_dp)
                    + getResources().getInteger(R.integer.crosshair_label_rect_offset_left_dp)) + 2;
            int yIndexOffset = (getResources().getInteger(R.integer.crosshair_label_y_offset_dp)
                    + getResources().getInteger(R.integer.crosshair_label_rect_offset_top_dp)) + 2;

            // The dp font size is turned into pixels and then divided by the zoom, so the digits
            // keep a constant on-screen size.
            float fontSize = getPixelValue(getResources().getInteger(R.integer.crosshair_index_font_size)) / translationScale;
            Rect rect = new Rect();
            canvas.save();
            int angle = calculateRotationangle();

            if (displayMode == DisplayMode.Export) {
                // rect is still empty here, so the pivot is exactly the crosshair point. Export
                // uses the picture-based angle; the screen uses the device rotation.
                canvas.rotate(angle, pts1[0] - rect.width() / 2.0f, pts1[1] + rect.height() / 2.0f);
            } else {
                canvas.rotate(DeviceUtils.getScreenRotationAngle(mContext),
                        pts1[0] - rect.width() / 2.0f, pts1[1] + rect.height() / 2.0f);
            }
            // Bounds are measured after rotating; they center the digits on the point, half the
            // width left and half the height down.
            getIndexFontPaint(fontSize).getTextBounds(String.valueOf(number), 0, String.valueOf(number).length(), rect);

            canvas.drawText(String.valueOf(number), pts1[0] - rect.width() / 2.0f,
                    pts1[1] + rect.height() / 2.0f, getIndexFontPaint(fontSize));
            canvas.restore();

            //----------------------adding index number for every crosshair on Canvas ends------------------------

            //----------------------adding labels for every crosshair on Draw Screen starts------------------------
            canvas.save();
            if (appSettings.isShowThermoTemperatureLabels()) {
                // The settings flag chooses Fahrenheit when true and Celsius otherwise.
                ThermoMeasurementUnit unit = appSettings.getTemperatureUnit() ? ThermoMeasurementUnit.FAHRENHEIT : ThermoMeasurementUnit.CELSIUS;
                String infraredTemperatureValue = AppSettings.formatThermoMeasurement(measurement.getTempIR(), unit, context, false, false);
                Rect resultBounds = new Rect();
                getIndexFontPaint(fontSize).getTextBounds(infraredTemperatureValue, 0, infraredTemperatureValue.length(), resultBounds);
                Point point = new Point();
                // If the label would pass the right edge, it is placed to the left of the point
                // instead. For example, with canvas width 1000, point x 950 and an offset of 80 px
                // at zoom 1, 1030 > 1000, so x becomes 950 minus the label offset.
                if (canvas.getWidth() < pts1[0] + getPixelValue(xIndexOffset) / translationScale) {
                    int xValue = getResources().getInteger(R.integer.crosshair_label_x_offset_dp);
                    point.x = (int) ((pts1[0] - getPixelValue(xValue) / translationScale));
                } else {
                    int xValue = getResources().getInteger(R.integer.crosshair_label_x_offset_dp);
                    point.x = (int) ((pts1[0] + getPixelValue(xValue) / translationScale));
                }
                if (canvas.getHeight() < pts1[1] + getPixelValue(yIndexOffset) / translationScale) {
                    // Here the dp value is divided by the zoom and cut to an int before the
                    // dp-to-pixel step. For example, 20 dp at zoom 3 becomes 6 dp.
                    int yValue = (int) (getResources().getInteger(R.integer.crosshair_label_y_offset_dp) / translationScale);
                    point.y = (int) ((pts1[1] - getPixelValue(yValue)));
                } else {
                    int yValue = (int) (getResources().getInteger(R.integer.crosshair_label_y_offset_dp) / translationScale);
                    point.y = (int) ((pts1[1] + getPixelValue(yValue)));
                }

                Paint rectPaint = new Paint();
                rectPaint.setColor(Color.BLACK);
                // In magnifier mode no box or text is drawn.
                if (displayMode == DisplayMode.Magnifier) {

                } else if (displayMode == DisplayMode.Export) {

                    canvas.rotate(angle, point.x, point.y);
                    float left, top, right, bottom;
                    // The box is centered on the label point: its half-width is (y-offset dp + 15)
                    // converted to pixels and its half-height is the top inset, both divided by
                    // the zoom.
                    left = point.x - getPixelValue(getResources().getInteger(R.integer.crosshair_label_y_offset_dp) + 15) / translationScale;
                    top = point.y - getPixelValue(getResources().getInteger(R.integer.crosshair_label_rect_offset_top_dp)) / translationScale;
                    right = point.x + getPixelValue(getResources().getInteger(R.integer.crosshair_label_y_offset_dp) + 15) / translationScale;
                    bottom = point.y + getPixelValue(getResources().getInteger(R.integer.crosshair_label_rect_offset_top_dp)) / translationScale;
                    canvas.drawRect(left, top, right, bottom, rectPaint);
                    Path textPath = new Path();
                    // The baseline path is the measured text width long, so drawTextOnPath writes
                    // the value centered on the point.
                    textPath.moveTo(point.x - (resultBounds.width()) / 2.0f, point.y + (resultBounds.height()) / 2.0f);
                    textPath.lineTo(point.x + (resultBounds.width()) / 2.0f, point.y + (resultBounds.height()) / 2.0f);

                    // Tablets use a fixed 24 px label size in export instead of the zoom-adjusted
                    // font size.
                    if (DeviceUtils.isTablet(context)) {
                        canvas.drawTextOnPath(infraredTemperatureValue, textPath, 0, 0, getLabelFontPaint(24f));
                    } else {
                        canvas.drawTextOnPath(infraredTemperatureValue, textPath, 0, 0, getLabelFontPaint(fontSize));
                    }
                } else {
                    canvas.rotate(DeviceUtils.getScreenRotationAngle(mContext),
                            point.x,
                            point.y);
                    float left, top, right, bottom;
                    left = point.x - getPixelValue(getResources().getInteger(R.integer.crosshair_label_y_offset_dp) + 15) / translationScale;
                    top = point.y - getPixelValue(getResources().getInteger(R.integer.crosshair_label_rect_offset_top_dp)) / translationScale;
                    right = point.x + getPixelValue(getResources().getInteger(R.integer.crosshair_label_y_offset_dp) + 15) / translationScale;
                    bottom = point.y + getPixelValue(getResources().getInteger(R.integer.crosshair_label_rect_offset_top_dp)) / translationScale;
                    canvas.drawRect(left, top, right, bottom, rectPaint);

                    Path textPath = new Path();
                    textPath.moveTo(point.x - (resultBounds.width()) / 2.0f, point.y + (resultBounds.height()) / 2.0f);
                    textPath.lineTo(point.x + (resultBounds.width()) / 2.0f, point.y + (resultBounds.height()) / 2.0f);
                    canvas.drawTextOnPath(infraredTemperatureValue, textPath, 0, 0, getLabelFontPaint(fontSize));
                }

                canvas.restore();
            }
        }
        //----------------------adding labels for every crosshair on Draw Screen ends------------------------
    }


    /**
     * Returns, in degrees, the rotation that the export labels need. The decision tree is the one
     * drawBadge uses for badge numbers: the captured-image orientation decides when it is not -1,
     * otherwise the creation rotation angle. It branches on phone or tablet, the manufacturer test
     * on phones, and the tablet orientation check.
     */
    private int calculateRotationangle() {
        int commonAngle = 90;
        if (thermo.getCapturedImageOrientationAngle() != -1) {

            if (!DeviceUtils.isTablet(mContext)) {
                Log.d("angle----------", "angle---" + thermo.getCreateRotationAngle());
                // Phones matching the manufacturer string give −90 for value 3 and −270 for 1;
                // other phones give −270 only for a landscape image and 0 otherwise.
                if (Build.MANUFACTURER.equals("samsung")) {
                    if (thermo.getCapturedImageOrientationAngle() == 3) {
                        return -90;
                    } else if (thermo.getCapturedImageOrientationAngle() == 1) {
                        return -270;
                    } else {
                        return 0;
                    }
                } else {
                    if (thermo.isImageOrientationTypeLandscape()) {
                        return -270;
                    } else return 0;
                }
            } else {
                Log.d("angle----------", "angle---" + thermo.getCreateRotationAngle());
                if (thermo.isTaborientationCheck()) {
                    // Tablet with orientation check: 3 gives 180, 1 gives 0, 8 gives 90 and
                    // anything else −90.
                    if (thermo.getCapturedImageOrientationAngle() == 1 || thermo.getCapturedImageOrientationAngle() == 3) {
                        if (thermo.getCapturedImageOrientationAngle() == 3) {
                            return 180;
                        } else {
                            return 0;
                        }
                    } else {
                        if (thermo.getCapturedImageOrientationAngle() == 8) {
                            return commonAngle;
                        } else {
                            return -commonAngle;
                        }
                    }
                } else {
                    if (thermo.getCapturedImageOrientationAngle() == 6 || thermo.getCapturedImageOrientationAngle() == 8) {
                        if (thermo.getCapturedImageOrientationAngle() == 8) {
                            return 180;
                        } else {
                            return 0;
                        }
                    } else {
                        if (thermo.getCapturedImageOrientationAngle() == 3) {
                            return -commonAngle;
                        } else {
                            return commonAngle;
                        }
                    }
                }
            }
        } else {
            if (!DeviceUtils.isTablet(mContext)) {
                Log.d("angle----------", "angle---" + thermo.getCreateRotationAngle());
                if (Build.MANUFACTURER.equals("samsung")) {
                    if (thermo.getCreateRotationAngle() == 3) {
                        return -90;
                    } else if (thermo.getCreateRotationAngle() == 1) {
                        return -270;
                    } else {
                        return 0;
                    }
                } else {
                    // Other phones: creation angles 1 and 3 both give −270, and all others 0.
                    if (thermo.getCreateRotationAngle() == 3 || thermo.getCreateRotationAngle() == 1) {
                        return -270;
                    } else return 0;
                }
            } else {
                Log.d("angle----------", "angle---" + thermo.getCreateRotationAngle());
                if (thermo.isTaborientationCheck()) {
                    if (thermo.getCreateRotationAngle() == 0 || thermo.getCreateRotationAngle() == 2) {
                        if (thermo.getCreateRotationAngle() == 2) {
                            return 180;
                        } else {
                            return 0;
                        }
                    } else {
                        if (thermo.getCreateRotationAngle() == 1) {
                            return commonAngle;
                        } else {
                            return -commonAngle;
                        }
                    }
                } else {
                    if (thermo.getCreateRotationAngle() == 0 || thermo.getCreateRotationAngle() == 2) {
                        if (thermo.getCreateRotationAngle() == 2) {
                            return 180;
                        } else {
                            return 0;
                        }
                    } else {
                        if (thermo.getCreateRotationAngle() == 3) {
                            return -commonAngle;
                        } else {
                            return commonAngle;
                        }
                    }
                }
            }
        }
    }

    public PlanActionMode getActionMode() {
        return actionMode;
    }

    public float getScreenScale() {
        return constScreenScale;
    }

    public CrossHairModel getSelectedCrossHair() {
        return selectedCrossHair;
    }

    public HighlighterModel getSelectedHighlighter() {
        return selectedHighlighterModel;
    }

    /**
     * Redraws only when the selection really changes; selecting the same crosshair again does
     * nothing.
     */
    public void setSelectedCrossHair(CrossHairModel selectedCrossHair) {
        if (this.selectedCrossHair != selectedCrossHair) {
            this.selectedCrossHair = selectedCrossHair;
            invalidate();
        }
    }

    void setSelectedNote(NoteModel selectedNote) {
        if (this.selectedNote != selectedNote) {
            this.selectedNote = selectedNote;
            invalidate();
        }
    }

    public float getTranslationDx() {
        return translationDx;
    }

    public float getTranslationDxOld() {
        // An old value of exactly 0 is treated as unset, so a real previous pan of 0 falls back to
        // the live offset.
        if (translationDxOld == 0 || Double.isNaN(translationDxOld)) {
            return translationDx;
        } else
            return translationDxOld;
    }

    public float getTranslationDyOld() {
        if (translationDyOld == 0 || Double.isNaN(translationDyOld)) {
            return translationDy;
        } else
            return translationDyOld;
    }

    public void setTranslationDxOld(float translationDx) {
        this.translationDxOld = translationDx;
    }

    public void setTranslationDyOld(float translationDy) {
        this.translationDyOld = translationDy;
    }

    public NoteModel getSelectedNote() {
        return selectedNote;
    }

    public void setNoteType(NoteType type) {
        this.noteType = type;
        invalidate();
    }

    public float getTranslationDy() {
        return translationDy;
    }

    public float getTranslationScale() {
        return translationScale;
    }

    public void setActionMode(PlanActionMode mode) {
        // The base-class overload works out the resulting mode from the new and current ones.
        actionMode = setActionMode(mode, actionMode);
        invalidate();
    }

    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
    }

    public Path getClipPath() {
        return this.clipPath;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = setDisplayMode(mode, displayMode);
        invalidate();
    }

    public void setCrossHairType(CrossHairType type) {
        this.crossHairType = type;
        invalidate();
    }

    /**
     * Takes the model's saved zoom and content offset as the view transform. The offset is
     * negated, so a scroll offset of (120, 40) becomes a translation of (−120, −40). A null model
     * throws here.
     */
    public void setThermo(ThermoModel thermo) {
        this.thermo = thermo;
        CGPoint contentOffset = this.thermo.getContentOffset();
        float zoomScale = this.thermo.getZoomScale();
        userInteractionEnabled = true;
        setTranslation(zoomScale, -contentOffset.x, -contentOffset.y);
        invalidate();
    }

    public void setScreenScale(float constScreenScale) {
        // Passes along the stored page count.
        setScreenScale(constScreenScale, this.screenPages);
    }

    public float getConstScreenScale() {
        return constScreenScale;
    }

    /**
     * Rebuilds screenTransform as a uniform scale of 1/screenScale and writes the scale into the
     * model twice, as screen scale and as draft screen scale, which drawBadge reads later. The
     * page argument is not stored. A scale of 0 would give an infinite factor.
     */
    public void setScreenScale(float screenScale, float screenPages) {

        thermo.setScreenScale(screenScale);
        this.constScreenScale = screenScale;
        screenTransform = new Matrix();
        float iScreenScale = 1f / constScreenScale;
        screenTransform.preScale(iScreenScale, iScreenScale);
        thermo.setDraftScreenScale(constScreenScale);
    }

    /**
     * Same transform rebuild as setScreenScale, but the model is left unchanged, so the magnifier
     * scale does not reach export badges.
     */
    public void setMagnifierScreenScale(float screenScale) {
        this.constScreenScale = screenScale;
        screenTransform = new Matrix();
        float iScreenScale = 1f / constScreenScale;
        screenTransform.preScale(iScreenScale, iScreenScale);
    }

    /**
     * Replaces zoom and pan together; drawPlan applies them as translate first, then scale.
     */
    public void setTranslation(float scale, float tx, float ty) {
        this.translationScale = scale;
        this.translationDx = tx;
        this.translationDy = ty;
        invalidate();
    }

    private void init(Context context) {
        // Forces a software layer for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mHandler = new Handler();
        userInteractionEnabled = false;
        this.context = context;
        this.textbox_padding_vert = DeviceUtils.dpToPixel(getContext(), 5);
        this.textbox_padding_hori = DeviceUtils.dpToPixel(getContext(), 5);

        // appSettings stays null when the context is not an Activity; the listener registration
        // checks for this, but label drawing reads it directly.
        if (context instanceof Activity) {
            appSettings = MeasuringMasterApp.getSettingsManager((Activity) context).getAppSettings();
        }
        boschBlueColor = ContextCompat.getColor(getContext(), R.color.boschBlueColor);

        actionMode = PlanActionMode.None;
        displayMode = DisplayMode.None;

        this.screenTransform = new Matrix();
        // constScreenScale still holds its initial 1 here, so screenTransform starts as the
        // identity.
        float iScreenScale = 1f / constScreenScale;
        screenTransform.preScale(iScreenScale, iScreenScale);

        strokePath = new Path();
        fillPath = new Path();
        // A copy, not an inverse: the matrix equals screenTransform as it is at this point.
        invertTransform = new Matrix(screenTransform);

        // painting fill brush
        wallRect = new RectF();

        // painting for wireframe
        fillPath = new Path();

        /*NOTE TEXT LABELS*/
        textLabelPaint = new Paint();
        textLabelPaint.setTextAlign(Paint.Align.CENTER);
        textLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textLabelPaint.setAntiAlias(true);
        textLabelPaint.setColor(Color.BLACK);
        textLabelPaint.setTextSize(fontSize);

        textLabelFillpaint = new Paint();
        textLabelFillpaint.setColor(Color.LTGRAY);
        textLabelFillpaint.setAntiAlias(true);
        textLabelFillpaint.setDither(true);
        textLabelFillpaint.setStrokeJoin(Paint.Join.ROUND);
        textLabelFillpaint.setStrokeCap(Paint.Cap.ROUND);

        textBounds = new Rect();
        mBounds = new RectF();

        /*NOTE TEXT LABELS*/

        wallLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wallLinePaint.setStyle(Paint.Style.STROKE);
        wallLinePaint.setColor(0xFF181818);
        wallLinePaint.setStrokeWidth(1);
        wallLinePaint.setStrokeCap(Paint.Cap.ROUND);
        wallLinePaint.setStrokeJoin(Paint.Join.ROUND);

        strokePath = new Path();
        fillPath = new Path();

        objFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        objFillPaint.setStyle(Paint.Style.FILL);
        objFillPaint.setAlpha(229);
        objFillPaint.setColor(Color.WHITE);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (appSettings != null) {
            // Registration here and removal on detach keep the settings object from holding a
            // detached view.
            appSettings.addOnSettingsChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (appSettings != null) {
            appSettings.removeOnSettingsChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing goes through drawPlan.
        drawPlan(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Paint getIndexFontPaint(float fontSize) {
        return getIndexPaint(fontSize, indexFontPaint);
    }

    private Paint getLabelFontPaint(float fontSize) {
        return getLabelPaint(fontSize, labelFontPaint);
    }

    /**
     * Converts a dp count to pixels for this view's context.
     */
    private float getPixelValue(int id) {
        return DeviceUtils.dpToPixel(context, id);
    }

    /**
     * Returns a copy of the bitmap drawn with the given alpha; with alpha 0, as drawCrossHair
     * passes, the copy is fully transparent, which hides the crosshair on that frame.
     */
    private Bitmap blinkCrossHairView(Bitmap myImg, int alpha) {
        Bitmap croppedBitmap = Bitmap.createBitmap(
                myImg.getWidth(),
                myImg.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawARGB(0, 0, 0, 0);


        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(myImg, 0, 0, paint);

        Animation blink = new AlphaAnimation(0, 1);
        blink.setDuration(50);
        blink.setStartOffset(20);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        return croppedBitmap;
    }

    /**
     * Returns a same-size copy rotated about its center by the shared ROTATION_COUNT degrees;
     * corners that turn outside the original bounds are cut off.
     */
    private Bitmap wobbleCrossHairView(Bitmap bm) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, bm.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Rect src = new Rect(0, 0, width, height);

        Matrix matrix = new Matrix();
        float cx = src.exactCenterX();
        float cy = src.exactCenterY();
        // Moves the center to the origin, rotates, then moves it back, so the rotation pivots on
        // the bitmap center.
        matrix.postTranslate(-bm.getWidth() / 2.0f, -bm.getHeight() / 2.0f);
        matrix.postRotate(ConstantsUtils.ROTATION_COUNT);
        matrix.postTranslate(cx, cy);
        // Flag value 7 combines the anti-alias, bitmap-filter and dither flags, which smooths the
        // rotated edges.
        canvas.drawBitmap(bm, matrix, new Paint(7));
        matrix.reset();
        return resultBitmap;
    }


    @Override
    public void onSettingsChanged(AppSettings appSettings) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

}
