/*
 * Builds one wall page of a PDF export and returns the updated page counter. addWallPage gets a
 * sketch page from the "PAGE" factory and, unless possibleToExportPdf is set, renders the selected
 * wall side into an A4 bitmap. That bitmap is tried at 300 DPI and falls back to 150 DPI if memory
 * runs out; it gets a scale bar, is written to a cache JPEG and is embedded on the page. The
 * header, page number and optional text or to-do note pages are then added. The methods share
 * inherited state (pdfCanvas, bitmap, paints, mPdfPage, mCurrentPosition, the page counter), so
 * drawText only works after drawPdfWallImage has set up the canvas and paints.
 */
package com.bosch.measuringmaster.pdf.impl;

import android.app.Activity;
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
import android.text.TextPaint;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.enums.PdfPageSize;
import com.bosch.measuringmaster.enums.WallActionMode;
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.pdf.PageProvider;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.pdf.util.PdfExportUtils;
import com.bosch.measuringmaster.pdf.util.PdfScale;
import com.bosch.measuringmaster.pdf.util.PdfSizeInfo;
import com.bosch.measuringmaster.ui.view.WallBaseView;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.MathUtils;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws into fields inherited from PdfExportBase rather than local objects, so each call
 * overwrites the previous page's canvas, bitmap and paints.
 */
public class WallPdfExportFactory extends PdfExportBase {

    /**
     * Assigned on every addWallPage call and used by validateForPlanOrWall and the header text, so
     * those must run after that assignment.
     */
    private Context mContext;

    /**
     * mContext is not set here; it stays null until addWallPage runs.
     */
    public WallPdfExportFactory(Context context) {
        super(context);
    }

    /**
     * If the "PAGE" factory is missing, nothing is drawn and the incoming pageCounter is returned
     * unchanged. The wall image is rendered only when possibleToExportPdf is false, and note pages
     * are appended only in that case and for sides other than First.
     */
    @Override
    public int addWallPage(PDF pdf, Context context, boolean possibleToExportPdf, Font font, WallModel
            wallModel, WallSideModel selectedWallSide, int pageCounter, PlanModel planVo, Path morphedPath,
                           boolean isTextNotesExport, boolean isTodoNotesExport) throws Exception {
        this.wall = wallModel;
        mContext = context;
        AbstractFactory factory = FactoryProvider.getFactory("PAGE");
        if (factory != null) {
            PageProvider pageProvider = factory.createPageTemplate("SKETCH");
            setPageCounter(pageCounter);
            if (font == null)
                font = mPdfFontMeasurement;
            // Header text below is drawn with wall.getThermalHeader(), so a missing one is filled
            // in first.
            setFonts(this.wall);

            // Vertical cursor start; drawPdfWallImage and addNotesAndTodos advance it from here.
            mCurrentPosition = 90;
            mPdfPage = pageProvider.createSketchPage(pageCounter, mCurrentPosition, rgb_GreylightColor, font, pdf, "",
                    false);
            // The image goes on the page before the header box and texts, so those are drawn over
            // its top area.
            if (!possibleToExportPdf)
                drawPdfWallImage(pdf, selectedWallSide, morphedPath, planVo);

            // Yields the "walls" label without a plan, the "plans" label with one, and null when
            // the wall is null.
            String headToShow = validateForPlanOrWall(planVo, wall);

            PdfExportUtils.drawRectangularBoxTable(20, 22, 800, 35, rgb_GreylightColor, mPdfPage);
            PdfExportUtils.drawText(mPdfPage, headToShow + " : ", wall.getThermalHeader(), 30, 44, rgb_Blue);
            // Only an empty wall name is replaced, and only when a plan exists; it becomes the
            // plan name plus the change-view string.
            String planName = truncate(wall.getName(), 100);
            if ((!wall.getName().isEmpty() && !wall.getName().equals(""))) {
            } else if (planVo != null) {
                planName = planVo.getName() + " - " + mContext.getResources().getString(R.string.change_view);
            }

            // The name starts after the measured heading: for a heading 80 units wide, x = 30 + 80
            // + 20 + 5 = 135.
            Rect rect = calculateBounds(headToShow + " : ");
            PdfExportUtils.drawTextProjectOverview(false, mPdfPage, planName, wall.getThermalHeader(), 30 + rect
                    .width() + rect.width() / 4f + 5, 44, rgb_Black, context);

            // Page number sits 30 units in from the right edge near the page bottom.
            PdfExportUtils.drawText(mPdfPage, "" + String.valueOf(getPageCounter()), wall.getThermalHeader(),
                    mPdfPage.getWidth() - 30, 588, rgb_Black);

            if (!possibleToExportPdf && !selectedWallSide.getWallSide().equals(WallSideSelection.First))
                addNotesAndTodos(pdf, wallModel, font, getPageCounter(), selectedWallSide, planVo, morphedPath,
                        isTextNotesExport, isTodoNotesExport);

            // Reads the counter back because addNotesAndTodos may have advanced it past the note
            // pages.
            return getPageCounter();
        }
        return pageCounter;
    }

    private void drawPdfWallImage(PDF pdf, WallSideModel selectedSide, Path morphedPath, PlanModel planModel) {
        CGSize size;
        Activity activity;
        float pdfImageDPI;
        RectF exportBounds;
        PdfScale pdfScales;
        float rotation = 0;

        // Any exception during setup aborts the image silently, leaving the page without a sketch.
        try {
            this.rect = new RectF();
            this.size = new CGSize();
            thumbPath = new Path();
            transform = new Matrix();

            sizeInfo = PdfSizeInfo.pageInfoWithPdfSize(PdfPageSize.A4);

            paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintFill.setStyle(Paint.Style.FILL);

            paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintStroke.setStyle(Paint.Style.STROKE);

            boschRegularFont = Typeface.createFromAsset(context.getAssets(), "fonts/bosan03l.ttf");

            paintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paintText.setTypeface(boschRegularFont);
            paintText.setTextAlign(Paint.Align.LEFT);

            // pdfImageDPI records the DPI actually used, because the final image scaling depends
            // on it.
            double pdfScale = sizeInfo.getScaleForDPI(300.0f);
            pdfImageDPI = 300.0f;

            int w = (int) (sizeInfo.pageSize.getWidth() * pdfScale);
            int h = (int) (sizeInfo.pageSize.getHeight() * pdfScale);

            try {
                // On OutOfMemoryError the bitmap is rebuilt at 150 DPI, which halves each side and
                // quarters the pixel count.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); //Setup an image for PDF at A4 @ 300
                pdfCanvas = new Canvas(bitmap);
                pdfCanvas.drawColor(Color.WHITE);

            } catch (OutOfMemoryError e) {
                pdfScale = sizeInfo.getScaleForDPI(150.0f);
                pdfImageDPI = 150.0f;

                w = (int) (sizeInfo.pageSize.getWidth() * pdfScale);
                h = (int) (sizeInfo.pageSize.getHeight() * pdfScale);

                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); //Setup a lower image for PDF at A4 @ 150
                pdfCanvas = new Canvas(bitmap);
                pdfCanvas.drawColor(Color.WHITE);
            }

            // From here on, one canvas unit is one millimetre of the page.
            pdfCanvas.scale((float) (pdfScale * sizeInfo.pxPmm), (float) (pdfScale * sizeInfo.pxPmm)); //Change units to mm within PDF canvas.

            MathUtils.CGRectMake(rect, sizeInfo.pageBorderInMM, sizeInfo.pageBorderInMM, sizeInfo.widthInMM, sizeInfo
                    .heightInMM);

            // Clipping and translating put the origin at the page border, so later drawing stays
            // inside the printable area.
            pdfCanvas.clipRect(rect);
            pdfCanvas.translate(sizeInfo.pageBorderInMM, sizeInfo.pageBorderInMM);

            activity = MeasuringMasterApp.getActivity();
            expSettings = MeasuringMasterApp.getSettingsManager(activity).getExportSettings();
            appSettings = MeasuringMasterApp.getSettingsManager(activity).getAppSettings();

            // Drawing area in mm is the printable size minus 12 mm in width and 29 mm (17 + 12) in
            // height.
            size = CGSize.Make(sizeInfo.widthInMM - 12, sizeInfo.heightInMM - 17 - 12);

            Path tempPath = new Path();
            selectedSide.getThumbnailPath(tempPath);

            exportBounds = wall.calculateWallBoundsAndPath(tempPath);

            // Taking the larger ratio makes the wall fit both ways. Bounds 5000 x 2500 in a 186 x
            // 250 area give max(26.9, 10) = 26.9.
            float scale = Math.max(exportBounds.width() / size.getWidth(), exportBounds.height() / size
                    .getHeight());

            Log.d("com.bosch.measuringmaster.service.project.PDFExportService", "drawPdfWallImage: ");
            // With a plan, the plan variant of the scale lookup is used and the sketch takes the
            // plan's preview rotation.
            if (planModel == null) {
                pdfScales = sizeInfo.wallScaleFromScaleRatio(scale, false);
            } else {
                pdfScales = sizeInfo.wallScaleFromScaleRatio(scale, true);
                rotation = planModel.getPreviewRotationAngle();
            }
            // Produces text like "1 : 50  (" followed by the page size name and the print string,
            // with US digits regardless of device locale.
            String scaleText = String.format(Locale.US, "1 : %d  (%s %s)", pdfScales.ratio, sizeInfo.name, context
                    .getString(R.string.print));
            // The scale bar and its labels are drawn only for ratios up to 1:250.
            if (pdfScales.ratio <= 250) {
                paintStroke.setStrokeWidth(0.09f);
                paintFill.setColor(0xff606060);
                paintStroke.setColor(0xff606060);

                // Outline of a bar three segments long (3 * width + 0.5 mm) and 2.5 mm high,
                // placed at the bottom of the drawing area.
                MathUtils.CGRectMake(rect, 0, sizeInfo.heightInMM - 2.5f, 3 * pdfScales.width + 0.5, 2.5);
                pdfCanvas.drawRect(rect, paintStroke);

                drawText(pdfScales.string, rect.centerX(), rect.centerY() - 1f, boschRegularFont, 1.8f, 0xff606060);
                String titleText = context.getResources().getString(R.string.scale_ratio) + " : " + scaleText;
                drawText(titleText, rect.right + 1f, rect.centerY() - 2.5f, boschRegularFont, 3.6f, 0xff606060);

                // The first and third segments are filled and the middle one is left empty, giving
                // an alternating scale bar.
                MathUtils.CGRectMake(rect, 0f, sizeInfo.heightInMM - 2.5f, pdfScales.width, 2.5f);
                pdfCanvas.drawRect(rect, paintFill);

                MathUtils.CGRectMake(rect, 2 * pdfScales.width + 0.5, sizeInfo.heightInMM - 2.5f, pdfScales.width, 2.5);
                pdfCanvas.drawRect(rect, paintFill);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // Unlike the setup block, failures here are rethrown as RuntimeException and reach the
        // caller.
        try {
            pdfCanvas.save();

            // The morphed outline is drawn between save and restore so its transforms do not
            // affect the view drawing that follows.
            if (morphedPath != null) {
                RectF morphedRect = new RectF();
                morphedPath.computeBounds(morphedRect, true);
                drawWallSketch(morphedPath, null, morphedRect, null, 0, null, selectedSide, 0, 20f, false, false,
                        false, null, expSettings, null, false, rotation);
            }

            pdfCanvas.restore();

            // The view is configured for PDF output with a fixed ratio, so it draws at
            // pdfScales.ratio instead of fitting the screen.
            WallBaseView baseView = new WallBaseView(context);
            baseView.setWallSideModel(selectedSide);
            baseView.setExportSettings(expSettings);
            baseView.setAppSettings(appSettings);
            baseView.setThumbNailDrawing(false);
            baseView.setThumbNailDrawn(true);
            baseView.setActionMode(WallActionMode.None);
            baseView.setFixScreenScale(true);
            baseView.setJpegExport(false);
            baseView.setPdfExport(true);
            baseView.setPDFConstantScaleRatio(pdfScales.ratio);
            setScaleRatioWall(pdfScales.ratio);

            // The view works in units of targetPdfScale per millimetre; the canvas is later scaled
            // by the inverse, so the value only has to match on both sides.
            float targetPdfScale = 0;
            if (DeviceUtils.isTablet(context)) {
                if (DeviceUtils.isLandscape(context)) {
                    targetPdfScale = 4.655f;
                } else {
                    targetPdfScale = 5.3900003f;
                }
            } else {
                targetPdfScale = (float) (4.9f - 0.013);
            }

            baseView.setSize(size.getWidth() * targetPdfScale, size
                    .getHeight() * targetPdfScale);

            // This converts wall millimetres to view units (the view is size * targetPdfScale). The
            // translations centre the wall bounds inside size * ratio.
            float pdfScale = (targetPdfScale / pdfScales.ratio);
            // Example with targetPdfScale 4.887, ratio 50, bounds left 0 and width 5000, drawing
            // width 186: pdfScale = 0.0977. Then (9300 - 5000) / 2 = 2150, and transX is about
            // 210.1.
            float transX = (float) (-exportBounds.left + (size.getWidth() * pdfScales.ratio -
                    exportBounds.width()) / 2.0) * pdfScale;
            float transY = (float) (-exportBounds.top + (size.getHeight() * pdfScales.ratio -
                    exportBounds.height()) / 2.0) * pdfScale;

            baseView.setTranslation(transX, transY);

            // Shifts 6 mm right and 23 mm down inside the border before undoing the view's unit
            // scale.
            pdfCanvas.translate(3f * 2, 23);
            pdfCanvas.scale(1 / targetPdfScale, 1 / targetPdfScale);

            baseView.draw(pdfCanvas);


            // The file name is fixed, so each export overwrites the previous cache JPEG; quality
            // 70 keeps the embedded image small.
            File exportDir = context.getCacheDir();
            File file = new File(exportDir, "plan" + ".jpeg");
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            stream.flush();
            stream.close();

            InputStream inputStream = new FileInputStream(file);
            Image img = new Image(pdf, inputStream, com.pdfjet.ImageType.JPG);

            if (file.exists()) {
                final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true; // Don't load bitmap.
                bitmapOptions.inDither = false;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
                bitmapOptions.inJustDecodeBounds = false;

                img.setPosition(0, 0);
                // The factor 70 / pdfImageDPI is 0.233 at 300 DPI and 0.467 at 150 DPI. The pixel
                // count doubles with DPI, so both cases give the same placed size.
                img.scaleBy(70f / pdfImageDPI);
                img.drawOn(mPdfPage);
                // Moves the cursor below the image plus a 24-unit gap for content that follows.
                mCurrentPosition += img.getHeight() + 24;
                inputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }


    }

    /**
     * Null text draws nothing and reports width 0; otherwise it is drawn left-aligned.
     */
    private float drawText(String text, float hAlign, float vertAlign,
                           Typeface typeface, float fontSize, int color) {
        float width = 0;
        if (text != null) {
            width = drawText(text, hAlign, vertAlign, typeface, fontSize, color, Paint.Align.LEFT);
        }
        return width;
    }

    /**
     * Text is drawn at one-hundredth canvas scale with font size and coordinates times 100, so a
     * 1.8 mm label is set at size 180. The baseline is vertAlign + fontSize, making vertAlign the
     * top edge. The returned width is converted back to mm.
     */
    private float drawText(String text, float hAlign, float vertAlign,
                           Typeface typeface, float fontSize, int color, Paint.Align justification) {
        pdfCanvas.save();
        pdfCanvas.scale(.01f, .01f);
        paintText.setTextSize(fontSize * 100);
        paintText.setTextAlign(justification);
        paintText.setTypeface(typeface);
        paintText.setColor(color);
        pdfCanvas.drawText(text, hAlign * 100, (vertAlign + fontSize) * 100, paintText);
        pdfCanvas.restore();
        return paintText.measureText(text) / 100f;
    }

    private String validateForPlanOrWall(PlanModel planVo, WallModel wallVo) {
        if (planVo == null && wallVo != null) {
            return mContext.getResources().getString(R.string.walls);
        } else if (planVo != null && wallVo != null) {
            return mContext.getResources().getString(R.string.plans);
        } else {
            return null;
        }
    }

    /**
     * Nothing happens when wallModel is null. Sorting notes by type only decides whether each
     * section is produced, and both page builders receive the full note list.
     */
    private void addNotesAndTodos(PDF pdf, WallModel wallModel, Font font, int pageCounter,
                                  WallSideModel wallSide, PlanModel planModel, Path morphedPath,
                                  boolean isTextNotesExport, boolean isTodoNotesExport) {
        List<WallSideModel> allWallSides;
        ArrayList<NoteModel> textnoteVos = new ArrayList<NoteModel>();
        ArrayList<NoteModel> todoList = new ArrayList<NoteModel>();
        if (wallModel != null) {

            for (NoteModel noteVo : wallModel.getAllNotes()) {
                if (noteVo.getNoteType() == NoteType.Text) {
                    textnoteVos.add(noteVo);
                } else if (noteVo.getNoteType() == NoteType.Todos) {
                    todoList.add(noteVo);
                }
            }

            Path path = new Path();
            allWallSides = new ArrayList<WallSideModel>();
            // The thumbnail path always comes from the First side, whatever side is being
            // exported.
            WallSideModel firstSide = new WallSideModel(wall, WallSideSelection.First);

            allWallSides.add(firstSide);
            allWallSides.add(new WallSideModel(wall, WallSideSelection.Second));

            firstSide.getThumbnailPath(path);
            mCurrentPosition += 20;
            int lastPage = 0;

            // Each section stores its last page as the counter, so to-do pages are numbered after
            // any text note pages.
            if (textnoteVos.size() > 0 && isTextNotesExport) {
                lastPage = addTextNotePages(pdf, wallModel.getAllNotes(), path, font,
                        getPageCounter(), "WALL", wallSide, planModel, isTextNotesExport, isTodoNotesExport);
                setPageCounter(lastPage);
            }

            if (todoList.size() > 0 && isTodoNotesExport) {
                lastPage = addTodoNotePages(pdf, wallModel.getAllNotes(), path, font,
                        getPageCounter(), "WALL", wallSide, planModel, isTextNotesExport, isTodoNotesExport);
                setPageCounter(lastPage);
            }
        }
    }

    /**
     * Only fills a missing header, and only when the project font exists.
     */
    private void setFonts(WallModel wallModel) {
        if (wallModel.getThermalHeader() == null && mPdfFontProjectName != null) {
            wallModel.setThermalHeader(mPdfFontProjectName);
        }
    }
}
