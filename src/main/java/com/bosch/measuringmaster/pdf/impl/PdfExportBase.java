package com.bosch.measuringmaster.pdf.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import com.bosch.measuringmaster.enums.WallSideSelection;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.measurementunit.ThermoMeasurementUnit;
import com.bosch.measuringmaster.model.CGSize;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ItemCalculator;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.model.WallSlopeModel;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.pdf.PageProvider;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.pdf.util.PdfExportUtils;
import com.bosch.measuringmaster.pdf.util.PdfSizeInfo;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.RemoteControlCommandsUtils;
import com.pdfjet.CodePage;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.PDF;
import com.pdfjet.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes the pages of the PDF exports on A4 landscape pages: every page has a title bar, its
 * content from position 90 down and its number at the bottom right. It writes the project export
 * and the thermo and measurement list exports itself; wall pages and the material calculation are
 * written by WallPdfExportFactory and MaterialCalculatorPdfExport, which extend it and use its
 * fonts, colours, page counter and note pages.
 */
public class PdfExportBase implements PdfExport {

	private static final String TAG = "PdfExportBase";
	/**
	 * Name of the font of the export language for languages written in Latin letters: pdfjet's
	 * Helvetica (pdfjet 5.75 embeds fonts only from its own stream format, not from TrueType).
	 */
	protected static final String LATIN_FONT = "Helvetica";
	private static final float CONTENT_TOP = 90f;
	private static final float CONTENT_BOTTOM = 560f;
	private static final float LEFT = 30f;
	private static final float ROW_HEIGHT = 22f;

	protected Context context;
	protected PDF mPDF;
	protected Page mPdfPage;
	protected float mCurrentPosition;
	protected int pageCounter;
	/**
	 * Number of the page being written, as handed to the page template.
	 */
	protected int mPageCounter;
	/**
	 * Scale ratio (1 : n) of the wall drawing of the page being written.
	 */
	protected int scaleRatioWall;

	protected Font mPdfFontMeasurement;
	protected Font mPdfFontProjectName;
	/**
	 * Name of the font of the export language, see setPDFFont.
	 */
	protected String setEnglishFont;

	protected int rgb_Black = 0x000000;
	protected int rgb_White = 0xFFFFFF;
	protected int rgb_Blue = 0x005691;
	protected int rgb_BlueLightColor = 0xB5D8EE;
	protected int rgb_GreyLightColor = 0xEFF1F2;
	protected int rgb_GreylightColor = 0xDFE2E4;

	protected ExportSettings expSettings;
	protected AppSettings appSettings;

	// drawing of wall sketches onto a bitmap canvas in millimetres
	protected WallModel wall;
	protected PdfSizeInfo sizeInfo;
	protected RectF rect;
	protected CGSize size;
	protected Path thumbPath;
	protected Matrix transform;
	protected Paint paintFill;
	protected Paint paintStroke;
	protected TextPaint paintText;
	protected Typeface boschRegularFont;
	protected Bitmap bitmap;
	protected Canvas pdfCanvas;

	private File pdfFile;

	public PdfExportBase(Context context) {
		this.context = context;
	}

	@Override
	public void openDocument(File file, PDF pdf) throws Exception {
		pdfFile = file;
		mPDF = pdf;
		expSettings = MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getExportSettings();
		appSettings = MeasuringMasterApp.getSettingsManager(MeasuringMasterApp.getActivity()).getAppSettings();
		// Unless the user changed the export settings, values are written as in the app.
		if (!expSettings.isSettingsModified()) {
			expSettings.setUnit(appSettings.getUnit());
			expSettings.setDecimalPlaces(appSettings.getDecimalPlaces());
		}
		setEnglishFont = fontNameForLocale(context.getResources().getConfiguration().locale);
		setPDFFont(setEnglishFont);
	}

	@Override
	public void finishDocument() {
		if (mPDF == null) {
			return;
		}
		try {
			mPDF.close();
		} catch (Exception e) {
			Log.e(TAG, "finishDocument: ", e);
		}
	}

	/**
	 * The CJK font of pdfjet for Chinese, Japanese and Korean, the Latin font otherwise.
	 */
	private static String fontNameForLocale(Locale locale) {
		String language = locale.getLanguage();
		if ("zh".equals(language)) {
			return "TW".equals(locale.getCountry()) ? "AdobeMingStd" : Font.STHeitiSC_Light;
		} else if ("ja".equals(language)) {
			return Font.KozMinProVI_Regular;
		} else if ("ko".equals(language)) {
			return Font.AdobeMyungjoStd_Medium;
		}
		return LATIN_FONT;
	}

	/**
	 * Sets the text fonts of the document (mPdfFontMeasurement, mPdfFontProjectName) to the
	 * named font.
	 */
	protected void setPDFFont(String fontName) throws Exception {
		setEnglishPDFFonts(mPDF, fontName);
	}

	/**
	 * Sets the text fonts of the given document to the named font: a CJK font of pdfjet
	 * ("AdobeMingStd" stands for its light face), else Helvetica.
	 */
	protected void setEnglishPDFFonts(PDF pdf, String fontName) throws Exception {
		mPDF = pdf;
		String cjkName = "AdobeMingStd".equals(fontName) ? Font.AdobeMingStd_Light : fontName;
		if (Font.AdobeMingStd_Light.equals(cjkName) || Font.STHeitiSC_Light.equals(cjkName)
				|| Font.KozMinProVI_Regular.equals(cjkName) || Font.AdobeMyungjoStd_Medium.equals(cjkName)) {
			mPdfFontMeasurement = new Font(pdf, cjkName, CodePage.UNICODE);
			mPdfFontProjectName = new Font(pdf, cjkName, CodePage.UNICODE);
		} else {
			mPdfFontMeasurement = new Font(pdf, CoreFont.HELVETICA);
			mPdfFontProjectName = new Font(pdf, CoreFont.HELVETICA_BOLD);
		}
		mPdfFontMeasurement.setSize(11);
		mPdfFontProjectName.setSize(15);
	}

	/**
	 * Opens a file of the assets.
	 */
	protected InputStream createInputStreat(String assetPath) throws IOException {
		return context.getAssets().open(assetPath);
	}

	public int getPageCounter() {
		return pageCounter;
	}

	public void setPageCounter(int pageCounter) {
		this.pageCounter = pageCounter;
		this.mPageCounter = pageCounter;
	}

	public void setScaleRatioWall(int scaleRatioWall) {
		this.scaleRatioWall = scaleRatioWall;
	}

	/**
	 * The text cut to at most max characters, ending with "..." when it was cut.
	 */
	protected String truncate(String text, int max) {
		if (text == null) {
			return "";
		}
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	/**
	 * Bounds of the text in the title font, in points.
	 */
	protected Rect calculateBounds(String text) {
		return new Rect(0, 0, Math.round(mPdfFontProjectName.stringWidth(text)), Math.round(mPdfFontProjectName.getBodyHeight()));
	}

	/**
	 * Starts a new page: the title bar with the title and the page number. The content starts at
	 * CONTENT_TOP.
	 */
	protected void addNewPage(String title) throws Exception {
		AbstractFactory factory = FactoryProvider.getFactory("PAGE");
		PageProvider pageProvider = factory.createPageTemplate("SKETCH");
		mPageCounter = pageCounter;
		mCurrentPosition = CONTENT_TOP;
		mPdfPage = pageProvider.createSketchPage(mPageCounter, mCurrentPosition, rgb_GreylightColor, mPdfFontMeasurement,
				mPDF, "", false);
		PdfExportUtils.drawRectangularBoxTable(20, 22, 800, 35, rgb_GreylightColor, mPdfPage);
		PdfExportUtils.drawTextProjectOverview(false, mPdfPage, title, mPdfFontProjectName, LEFT, 44, rgb_Blue, context);
		PdfExportUtils.drawText(mPdfPage, String.valueOf(pageCounter), mPdfFontMeasurement, mPdfPage.getWidth() - 30, 588,
				rgb_Black);
	}

	/**
	 * Makes room for content of the given height: starts the next page, with the same title,
	 * when it does not fit on this one.
	 */
	private void ensureSpace(float height, String title) throws Exception {
		if (mCurrentPosition + height > CONTENT_BOTTOM) {
			pageCounter++;
			addNewPage(title);
		}
	}

	/**
	 * Writes a line of text at the current position and moves down one row; starts the next page
	 * when the page is full.
	 */
	private void addTextRow(String text, float indent, String title) throws Exception {
		ensureSpace(ROW_HEIGHT, title);
		PdfExportUtils.drawTextProjectOverview(false, mPdfPage, text, mPdfFontMeasurement, LEFT + indent,
				mCurrentPosition + 15, rgb_Black, context);
		mCurrentPosition += ROW_HEIGHT;
	}

	/**
	 * Writes a table row of label and value cells on a light background.
	 */
	private void addTableRow(String[] cells, float[] columns, boolean header, String title) throws Exception {
		ensureSpace(ROW_HEIGHT, title);
		PdfExportUtils.drawRectangularBox(mPdfPage, 20, mCurrentPosition, 800, ROW_HEIGHT,
				header ? rgb_BlueLightColor : rgb_GreyLightColor);
		for (int i = 0; i < cells.length; i++) {
			float width = (i + 1 < columns.length ? columns[i + 1] : 820) - columns[i] - 10;
			PdfExportUtils.drawText(mPdfPage, PdfExportUtils.fitText(cells[i] == null ? "" : cells[i], mPdfFontMeasurement, width),
					mPdfFontMeasurement, columns[i], mCurrentPosition + 15, rgb_Black);
		}
		mCurrentPosition += ROW_HEIGHT + 2;
	}

	/**
	 * Draws the bitmap as JPEG into the box at the current position, scaled to fit, and moves
	 * below it. A bitmap that cannot be encoded is left out.
	 */
	private void addBitmap(Bitmap image, float maxWidth, float maxHeight, String title) throws Exception {
		if (image == null) {
			return;
		}
		ensureSpace(Math.min(maxHeight, CONTENT_BOTTOM - CONTENT_TOP), title);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 80, out);
			Image pdfImage = new Image(mPDF, new ByteArrayInputStream(out.toByteArray()), ImageType.JPG);
			float scale = Math.min(maxWidth / pdfImage.getWidth(), Math.min(maxHeight, CONTENT_BOTTOM - mCurrentPosition)
					/ pdfImage.getHeight());
			pdfImage.scaleBy(scale);
			pdfImage.setLocation(LEFT, mCurrentPosition);
			pdfImage.drawOn(mPdfPage);
			mCurrentPosition += pdfImage.getHeight() + 10;
		} catch (Exception e) {
			Log.e(TAG, "addBitmap: image left out ", e);
		}
	}

	private String formatDate(Date date) {
		return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
				context.getResources().getConfiguration().locale).format(date);
	}

	private String text(int resId) {
		return context.getResources().getString(resId);
	}

	@Override
	public void addProjectDetailsPage(PDF pdf, ExportSettings exportSettings, ProjectModel project, String projectId,
									  ArrayList<String> plans, ArrayList<String> walls, ArrayList<String> pictures,
									  ArrayList<String> quickSketches, ArrayList<String> thermos,
									  ArrayList<String> thermalImages, ArrayList<String> areaCalculators,
									  ArrayList<String> selectedAreas, ArrayList<String> selectedAreaNames,
									  Boolean isAddNotes, Boolean isAddTodo, Boolean includeNotes, Boolean includeAreas,
									  Boolean includeAngles, Boolean exportOnlySelfMeasured,
									  Boolean createMaterialCalculation, int displayRotation, ArrayList<String> notes,
									  ArrayList<String> todos, Boolean exportNotes, Boolean exportTodos,
									  boolean isProjectListExport, ArrayList<String> measurements) throws Exception {
		if (project == null) {
			return;
		}
		mPDF = pdf;
		if (exportSettings != null) {
			expSettings = exportSettings;
		}
		// notes and to-dos attached to the exported items
		boolean itemNotes = Boolean.TRUE.equals(isAddNotes);
		boolean itemTodos = Boolean.TRUE.equals(isAddTodo);
		int page = 1;
		if (isProjectListExport) {
			page = addProjectOverview(project, plans, quickSketches, walls, pictures, thermos, thermalImages,
					areaCalculators, notes, todos, measurements) + 1;
		}
		List<String> planIds = new ArrayList<>(nonNull(plans));
		planIds.addAll(nonNull(quickSketches));
		for (String id : planIds) {
			PlanModel plan = project.getPlanById(id);
			if (plan != null) {
				page = addPlanPages(plan, page, itemNotes, itemTodos, Boolean.TRUE.equals(includeNotes)) + 1;
			}
		}
		for (String id : nonNull(walls)) {
			WallModel wallModel = project.getWallById(id);
			if (wallModel != null) {
				page = addWallSides(wallModel, null, page, itemNotes, itemTodos) + 1;
			}
		}
		for (String id : nonNull(pictures)) {
			PictureModel picture = project.getPictureModelById(id);
			if (picture != null && !picture.isThermalPicture()) {
				page = addPicturePages(picture, page, itemNotes, itemTodos) + 1;
			}
		}
		for (String id : nonNull(thermos)) {
			ThermoModel thermo = project.getThermoById(id);
			if (thermo != null) {
				page = addThermoPage(pdf, thermo, context, true, null, null, page, itemNotes, itemTodos) + 1;
			}
		}
		for (String id : nonNull(thermalImages)) {
			PictureModel thermal = project.getPictureModelById(id);
			if (thermal != null && thermal.isThermalPicture()) {
				page = addThermalImagePage(thermal, page) + 1;
			}
		}
		for (String id : nonNull(areaCalculators)) {
			CalculatorModel calculator = project.getCalculatorById(id);
			if (calculator != null) {
				page = addAreaCalculatorPages(calculator, page) + 1;
			}
		}
		if (Boolean.TRUE.equals(createMaterialCalculation)) {
			page = addMaterialCalculator(pdf, nonNull(selectedAreas), nonNull(selectedAreaNames), context, true,
					null, null, page, project) + 1;
		}
		List<NoteModel> projectNotes = new ArrayList<>();
		for (String id : nonNull(notes)) {
			NoteModel note = project.getNoteById(id);
			if (note != null) {
				projectNotes.add(note);
			}
		}
		if (!projectNotes.isEmpty()) {
			page = addTextNotePages(pdf, projectNotes, null, mPdfFontMeasurement, page, "PROJECT", null, null, true,
					false) + 1;
		}
		List<NoteModel> projectTodos = new ArrayList<>();
		for (String id : nonNull(todos)) {
			NoteModel todo = project.getTodoById(id);
			if (todo != null) {
				projectTodos.add(todo);
			}
		}
		if (!projectTodos.isEmpty()) {
			page = addTodoNotePages(pdf, projectTodos, null, mPdfFontMeasurement, page, "PROJECT", null, null, false,
					true) + 1;
		}
		if (!nonNull(measurements).isEmpty()) {
			List<DistanceMeasurement> selected = new ArrayList<>();
			for (DistanceMeasurement measurement : projectMeasurements()) {
				if (measurements.contains(measurement.getResultName())) {
					selected.add(measurement);
				}
			}
			writeMeasurementList(selected, page);
		}
	}

	private static ArrayList<String> nonNull(ArrayList<String> list) {
		return list != null ? list : new ArrayList<String>();
	}

	/**
	 * The project page: the own logo (when the export settings ask for it), customer data, photo and
	 * what the export holds (the identifier lists may be null).
	 *
	 * @return number of the last page written, the first is page 1
	 */
	public int addProjectOverview(ProjectModel project, ArrayList<String> plans, ArrayList<String> sketches,
								   ArrayList<String> walls, ArrayList<String> pictures, ArrayList<String> thermos,
								   ArrayList<String> thermalImages, ArrayList<String> calculators,
								   ArrayList<String> notes, ArrayList<String> todos, ArrayList<String> measurements)
			throws Exception {
		String title = text(R.string.project_name) + " : " + project.getName();
		setPageCounter(1);
		addNewPage(title);
		File logo = new File(FileUtils.getRootDataDir(), "logo.jpeg");
		if (expSettings.isExportUseOwnLogo() && logo.exists()) {
			addBitmap(BitmapFactory.decodeFile(logo.getPath()), 200, 80, title);
		}
		String[] customer = {
				project.getCustomerName(),
				join(project.getStreet(), project.getStreetNo()),
				join(project.getZipCode(), project.getCity()),
				project.getCountry(),
				project.getPhone(),
				project.getEmail()};
		for (String line : customer) {
			if (line != null && !line.trim().isEmpty()) {
				addTextRow(line, 0, title);
			}
		}
		addTextRow(text(R.string.pdf_export_date) + " " + formatDate(new Date()), 0, title);
		mCurrentPosition += 10;
		float[] columns = {LEFT, 300};
		addTableRow(new String[]{text(R.string.pdf_contents), ""}, columns, true, title);
		int[] labels = {R.string.plans, R.string.quick_sketch, R.string.unattached_walls, R.string.pictures,
				R.string.thermo_measuring, R.string.thermal_image, R.string.area_calculation, R.string.notes,
				R.string.to_dos, R.string.measurement_list};
		List<ArrayList<String>> lists = new ArrayList<>();
		Collections.addAll(lists, plans, sketches, walls, pictures, thermos, thermalImages, calculators, notes, todos,
				measurements);
		for (int i = 0; i < labels.length; i++) {
			int count = 0;
			for (String id : nonNull(lists.get(i))) {
				// the choose-all rows add empty identifiers
				if (id != null && !id.isEmpty()) {
					count++;
				}
			}
			if (count > 0) {
				addTableRow(new String[]{text(labels[i]), String.valueOf(count)}, columns, false, title);
			}
		}
		if (project.getPathToPicture() != null) {
			mCurrentPosition += 10;
			addBitmap(BitmapFactory.decodeFile(project.getPathToPicture()), 300, CONTENT_BOTTOM - mCurrentPosition, title);
		}
		return pageCounter;
	}

	private static String join(String first, String second) {
		return ((first == null ? "" : first) + " " + (second == null ? "" : second)).trim();
	}

	/**
	 * A plan page with the plan drawing, then the wall views of its walls that hold objects (when
	 * walls with objects are exported) and its notes and to-dos.
	 */
	public int addPlanPages(PlanModel plan, int firstPage, boolean notes, boolean todos, boolean wallsWithObjects)
			throws Exception {
		String title = text(R.string.plans) + " : " + plan.getName();
		setPageCounter(firstPage);
		addNewPage(title);
		addBitmap(plan.createThumbImage(1600, false), 780, CONTENT_BOTTOM - mCurrentPosition, title);
		int page = pageCounter;
		if (wallsWithObjects) {
			for (WallModel planWall : plan.getAllWalls()) {
				if (planWall != null && !planWall.getAllObjects().isEmpty()) {
					page = addWallSides(planWall, plan, page + 1, notes, todos);
				}
			}
		}
		return addItemNotes(plan.getAllNotes(), null, "PLAN", null, plan, page, notes, todos);
	}

	/**
	 * The pages of both sides of a wall. The side models are made for the export and the wall's
	 * own side and slope models are put back afterwards.
	 */
	public int addWallSides(WallModel wallModel, PlanModel plan, int firstPage, boolean notes, boolean todos)
			throws Exception {
		WallSideModel actualSideModel = wallModel.getWallSideModel();
		WallSlopeModel originSlopeModel = actualSideModel.getSlopeModel();
		int page = firstPage;
		WallSideSelection[] sides = {WallSideSelection.First, WallSideSelection.Second};
		for (int i = 0; i < sides.length; i++) {
			WallSideModel side = new WallSideModel(wallModel, sides[i]);
			WallSlopeModel slopeModel = side.getSlopeModel();
			slopeModel.setWallSideModel(side);
			slopeModel.updateWithWallSideModel(side);
			if (i > 0) {
				page++;
			}
			page = addWallPage(mPDF, context, false, null, wallModel, side, page, plan, null, notes, todos);
		}
		actualSideModel.setSlopeModel(originSlopeModel);
		originSlopeModel.updateWithWallSideModel(actualSideModel);
		wallModel.setWallSideModel(actualSideModel);
		return page;
	}

	/**
	 * A picture page with the photo and its measurements drawn in, then its notes and to-dos.
	 */
	public int addPicturePages(PictureModel picture, int firstPage, boolean notes, boolean todos) throws Exception {
		String title = text(R.string.pictures) + " : " + picture.getName();
		setPageCounter(firstPage);
		addNewPage(title);
		addBitmap(picture.createExportImage(context, expSettings), 780, CONTENT_BOTTOM - mCurrentPosition, title);
		return addItemNotes(picture.getAllNotes(), null, "PICTURE", null, null, pageCounter, notes, todos);
	}

	/**
	 * A thermal image page: the thermal image and the visual image the camera took with it.
	 */
	private int addThermalImagePage(PictureModel thermal, int firstPage) throws Exception {
		String name = thermal.getThermalName() != null && !thermal.getThermalName().isEmpty()
				? thermal.getThermalName() : thermal.getName();
		String title = text(R.string.thermal_image) + " : " + name;
		setPageCounter(firstPage);
		addNewPage(title);
		float top = mCurrentPosition;
		addBitmap(BitmapFactory.decodeFile(thermal.getPathToPicture()), 380, CONTENT_BOTTOM - top, title);
		// the camera stores the visual image next to the thermal one, "…X.JPG" and "…Y.JPG"
		File visual = new File(thermal.getImagesFolder(), thermal.getName().replace("X.JPG", "Y.JPG"));
		if (visual.exists() && !visual.getName().equals(thermal.getName())) {
			Bitmap visualImage = BitmapFactory.decodeFile(visual.getPath());
			if (visualImage != null) {
				mCurrentPosition = top;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				visualImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
				try {
					Image image = new Image(mPDF, new ByteArrayInputStream(out.toByteArray()), ImageType.JPG);
					image.scaleBy(Math.min(380 / image.getWidth(), (CONTENT_BOTTOM - top) / image.getHeight()));
					image.setLocation(430, top);
					image.drawOn(mPdfPage);
				} catch (Exception e) {
					Log.e(TAG, "addThermalImagePage: visual image left out ", e);
				}
			}
		}
		return pageCounter;
	}

	/**
	 * The pages of an area calculation: each group with its items and the group area.
	 */
	private int addAreaCalculatorPages(CalculatorModel calculator, int firstPage) throws Exception {
		String title = text(R.string.area_calculation) + " : " + calculator.getName();
		setPageCounter(firstPage);
		addNewPage(title);
		float[] columns = {LEFT, 330, 480, 630};
		for (ItemCalculatorGroup group : calculator.getItemCalculatorGroups()) {
			String area = appSettings.getFormattedUnitValue(group.getGroupArea() * expSettings.getUnit().getFactor(), true,
					false, expSettings) + "\u00B2";
			addTableRow(new String[]{group.getGroupName(), "", "", area}, columns, true, title);
			for (ItemCalculator item : group.getItemCalculators()) {
				addTableRow(new String[]{item.getName(), item.getWidth(), item.getHeight(),
						text(R.string.qty) + " " + formatQuantity(item.getQuantity())}, columns, false, title);
			}
			mCurrentPosition += 8;
		}
		return pageCounter;
	}

	private static String formatQuantity(double quantity) {
		return quantity == Math.rint(quantity) ? String.valueOf((long) quantity) : String.valueOf(quantity);
	}

	/**
	 * The note and to-do pages of an item, each when asked and when the item has such notes.
	 */
	private int addItemNotes(List<NoteModel> itemNotes, Path path, String itemType, WallSideModel side, PlanModel plan,
							 int lastPage, boolean notes, boolean todos) throws Exception {
		int page = lastPage;
		if (itemNotes == null) {
			return page;
		}
		boolean hasText = false;
		boolean hasTodos = false;
		for (NoteModel note : itemNotes) {
			hasText |= note.getNoteType() == NoteType.Text;
			hasTodos |= note.getNoteType() == NoteType.Todos;
		}
		if (notes && hasText) {
			page = addTextNotePages(mPDF, itemNotes, path, mPdfFontMeasurement, page + 1, itemType, side, plan, true, todos);
		}
		if (todos && hasTodos) {
			page = addTodoNotePages(mPDF, itemNotes, path, mPdfFontMeasurement, page + 1, itemType, side, plan, notes, true);
		}
		return page;
	}

	/**
	 * Title of the note pages of an item: the kind of notes and the item's name.
	 */
	private String noteTitle(int kind, String itemType, WallSideModel side, PlanModel plan) {
		String title = text(kind);
		if ("WALL".equals(itemType) && side != null) {
			title += " : " + side.getWall().getName();
		} else if (plan != null) {
			title += " : " + plan.getName();
		}
		return title;
	}

	/**
	 * Writes the text notes of the list (notes of other kinds are skipped) on new pages: each note
	 * with its name, the text of its elements and their pictures. With a sketch path, a small
	 * sketch of the item comes first.
	 *
	 * @param pageCounter number of the first page written
	 * @return number of the last page written
	 */
	public int addTextNotePages(PDF pdf, List<NoteModel> notes, Path path, Font font, int pageCounter, String itemType,
								WallSideModel wallSide, PlanModel plan, boolean isTextNotesExport,
								boolean isTodoNotesExport) {
		if (!isTextNotesExport) {
			return pageCounter - 1;
		}
		String title = noteTitle(R.string.notes, itemType, wallSide, plan);
		try {
			mPDF = pdf;
			setPageCounter(pageCounter);
			addNewPage(title);
			addSketch(path, title);
			for (NoteModel note : notes) {
				if (note.getNoteType() != NoteType.Text) {
					continue;
				}
				addTableRow(new String[]{note.getName(), formatDate(note.getModifiedDate())}, new float[]{LEFT, 600}, true,
						title);
				for (NoteElementModel element : note.getNoteElements()) {
					if (element.getElementText() != null && !element.getElementText().trim().isEmpty()) {
						addTextRow(element.getElementText().trim(), 10, title);
					}
					if (element.hasImage()) {
						addBitmap(BitmapFactory.decodeFile(element.getImageFile().getPath()), 300, 200, title);
					}
				}
				mCurrentPosition += 8;
			}
		} catch (Exception e) {
			Log.e(TAG, "addTextNotePages: ", e);
		}
		return getPageCounter();
	}

	/**
	 * Writes the to-do lists of the list (notes of other kinds are skipped) on new pages: each list
	 * with its name, its open items and its done items.
	 *
	 * @param pageCounter number of the first page written
	 * @return number of the last page written
	 */
	public int addTodoNotePages(PDF pdf, List<NoteModel> notes, Path path, Font font, int pageCounter, String itemType,
								WallSideModel wallSide, PlanModel plan, boolean isTextNotesExport,
								boolean isTodoNotesExport) {
		if (!isTodoNotesExport) {
			return pageCounter - 1;
		}
		String title = noteTitle(R.string.to_dos, itemType, wallSide, plan);
		try {
			mPDF = pdf;
			setPageCounter(pageCounter);
			addNewPage(title);
			addSketch(path, title);
			for (NoteModel note : notes) {
				if (note.getNoteType() != NoteType.Todos) {
					continue;
				}
				addTableRow(new String[]{note.getName(), formatDate(note.getModifiedDate())}, new float[]{LEFT, 600}, true,
						title);
				for (NoteTodoModel todo : note.getAllOpenTodos()) {
					addTextRow("\u2610 " + todo.getText(), 10, title);
				}
				for (NoteTodoModel todo : note.getAllDoneTodos()) {
					addTextRow("\u2611 " + todo.getText(), 10, title);
				}
				mCurrentPosition += 8;
			}
		} catch (Exception e) {
			Log.e(TAG, "addTodoNotePages: ", e);
		}
		return getPageCounter();
	}

	/**
	 * Draws the outline of the item, 60 mm wide, at the current position.
	 */
	private void addSketch(Path path, String title) throws Exception {
		if (path == null || path.isEmpty()) {
			return;
		}
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		// 300 dpi bitmap of 60 x 40 mm
		bitmap = Bitmap.createBitmap(709, 472, Bitmap.Config.ARGB_8888);
		pdfCanvas = new Canvas(bitmap);
		pdfCanvas.drawColor(0xFFFFFFFF);
		pdfCanvas.scale(709 / 60f, 709 / 60f);
		paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintStroke.setStyle(Paint.Style.STROKE);
		drawWallSketch(path, null, bounds, null, 0, null, null, 0, 40f, false, false, true, new RectF(0, 0, 60, 40), expSettings,
				null, false, 0);
		addBitmap(bitmap, 170, 113, title);
	}

	/**
	 * Draws the outline path into pdfCanvas, whose units are millimetres: scaled to fit a square
	 * of sketchSize millimetres, turned by the rotation in degrees, in the top right corner of the
	 * target rectangle (top left when alignLeft), or of the page's drawing area without one.
	 *
	 * @param strokePaint    paint of the outline, null for a grey hairline
	 * @param pathBounds     bounds of the path
	 * @param fillPaint      paint to fill the outline with when fill is set, null for fillColor
	 * @param highlightPath  part of the outline to draw in highlightColor, or null
	 * @param wallSide       side whose wall name is written under the sketch when drawLabel is set
	 * @param drawFrame      true to draw a frame around the sketch
	 * @param labelTypeface  typeface of the label, null for the regular font
	 */
	protected void drawWallSketch(Path path, Paint strokePaint, RectF pathBounds, Paint fillPaint, int fillColor,
								  Path highlightPath, WallSideModel wallSide, int highlightColor, float sketchSize,
								  boolean fill, boolean drawFrame, boolean alignLeft, RectF targetRect,
								  ExportSettings exportSettings, Typeface labelTypeface, boolean drawLabel,
								  float rotation) {
		if (path == null || pathBounds == null || pathBounds.isEmpty() && pathBounds.width() == 0 && pathBounds.height() == 0) {
			return;
		}
		RectF area = targetRect;
		if (area == null) {
			area = new RectF(0, 0, size != null ? size.getWidth() : sketchSize, size != null ? size.getHeight() : sketchSize);
		}
		float left = alignLeft ? area.left : area.right - sketchSize;
		float scale = sketchSize / Math.max(pathBounds.width(), pathBounds.height());
		Paint stroke = strokePaint;
		if (stroke == null) {
			stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setColor(0xff606060);
			stroke.setStrokeWidth(0.2f / scale);
		}
		pdfCanvas.save();
		pdfCanvas.translate(left + sketchSize / 2f, area.top + sketchSize / 2f);
		pdfCanvas.rotate(rotation);
		pdfCanvas.scale(scale, scale);
		pdfCanvas.translate(-pathBounds.centerX(), -pathBounds.centerY());
		if (fill) {
			Paint fillingPaint = fillPaint;
			if (fillingPaint == null) {
				fillingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				fillingPaint.setStyle(Paint.Style.FILL);
				fillingPaint.setColor(fillColor);
			}
			pdfCanvas.drawPath(path, fillingPaint);
		}
		pdfCanvas.drawPath(path, stroke);
		if (highlightPath != null) {
			Paint highlight = new Paint(stroke);
			highlight.setColor(highlightColor);
			highlight.setStrokeWidth(stroke.getStrokeWidth() * 3);
			pdfCanvas.drawPath(highlightPath, highlight);
		}
		pdfCanvas.restore();
		if (drawFrame) {
			Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(0.2f);
			frame.setColor(0xff606060);
			pdfCanvas.drawRect(left, area.top, left + sketchSize, area.top + sketchSize, frame);
		}
		if (drawLabel && wallSide != null) {
			TextPaint label = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			label.setTypeface(labelTypeface != null ? labelTypeface : boschRegularFont);
			label.setTextSize(3f);
			label.setColor(0xff606060);
			pdfCanvas.drawText(wallSide.getWall().getName(), left, area.top + sketchSize + 4f, label);
		}
	}

	@Override
	public int addWallPage(PDF pdf, Context context, boolean possibleToExportPdf, Font font, WallModel wallModel,
						   WallSideModel wallSide, int pageCounter, PlanModel plan, Path morphedPath,
						   boolean exportNotes, boolean exportTodos) throws Exception {
		WallPdfExportFactory wallExport = new WallPdfExportFactory(this.context);
		wallExport.openDocument(pdfFile, pdf);
		return wallExport.addWallPage(pdf, context, possibleToExportPdf, font, wallModel, wallSide, pageCounter, plan,
				morphedPath, exportNotes, exportTodos);
	}

	@Override
	public int addMaterialCalculator(PDF pdf, ArrayList<String> selectedPlans, ArrayList<String> selectedWalls,
									 Context context, boolean isFromMultiselect, Font font, String fontName,
									 int startingPageCounter, ProjectModel project) throws Exception {
		MaterialCalculatorPdfExport materialExport = new MaterialCalculatorPdfExport(this.context);
		materialExport.openDocument(pdfFile, pdf);
		return materialExport.addMaterialCalculator(pdf, selectedPlans, selectedWalls, this.context, isFromMultiselect,
				font, fontName, startingPageCounter, project);
	}

	@Override
	public int addThermoPage(PDF pdf, ThermoModel thermo, Context context, boolean isFromMultiselect, Font font,
							 String fontName, int startingPageCounter, boolean exportNotes, boolean exportTodos)
			throws Exception {
		mPDF = pdf;
		String title = text(R.string.thermo_measuring) + " : " + thermo.getName();
		setPageCounter(startingPageCounter);
		addNewPage(title);
		addBitmap(thermo.createThermoThumbImage(this.context), 500, 300, title);
		ThermoMeasurementUnit unit = appSettings.getTemperatureUnit() ? ThermoMeasurementUnit.FAHRENHEIT
				: ThermoMeasurementUnit.CELSIUS;
		float[] columns = {LEFT, 330};
		int number = 1;
		for (CrossHairModel crossHair : thermo.getAllCrossHairs()) {
			if (crossHair.getThermoMeasurement() == null) {
				continue;
			}
			if (number == 1) {
				addTableRow(new String[]{text(R.string.measured_values), ""}, columns, true, title);
			}
			addTableRow(new String[]{"#" + number + "  " + formatDate(crossHair.getCreationDate()),
					AppSettings.formatThermoMeasurement(crossHair.getThermoMeasurement().getTempIR(), unit, this.context,
							false, false)}, columns, false, title);
			number++;
		}
		return addItemNotes(thermo.getAllNotes(), null, "THERMO", null, null, pageCounter, exportNotes, exportTodos);
	}

	@Override
	public int addMeasurementList(PDF pdf, Context context, boolean isFromMultiselect, Font font, String fontName,
								  int startingPageCounter, ProjectModel project) throws Exception {
		mPDF = pdf;
		return writeMeasurementList(projectMeasurements(), startingPageCounter);
	}

	/**
	 * The measurements of the selected project, from the measurement manager.
	 */
	private List<DistanceMeasurement> projectMeasurements() {
		IMeasurementManager manager = MeasuringMasterApp.getMeasurementManager(MeasuringMasterApp.getActivity());
		return manager != null ? manager.getMeasurements() : new ArrayList<DistanceMeasurement>();
	}

	/**
	 * The measurement list: name, date, kind and value of each measurement, in the export unit.
	 */
	private int writeMeasurementList(List<DistanceMeasurement> measurements, int firstPage) throws Exception {
		String title = text(R.string.measurement_list);
		setPageCounter(firstPage);
		addNewPage(title);
		float[] columns = {LEFT, 130, 330, 560};
		addTableRow(new String[]{"", text(R.string.pdf_date), text(R.string.pdf_measuring_mode), text(R.string.pdf_value)},
				columns, true, title);
		for (DistanceMeasurement measurement : measurements) {
			addTableRow(new String[]{measurement.getResultName(), formatDate(measurement.getResultDate()),
							text(modeName(measurement.getResultType())),
							RemoteControlCommandsUtils.getFormattedValue(measurement.getResultType(),
									measurement.getResultValue(), true, appSettings, context)},
					columns, false, title);
		}
		return pageCounter;
	}

	/**
	 * Name of the measuring mode of a device result type.
	 */
	private static int modeName(int resultType) {
		switch (resultType) {
			case 2:
			case 10:
				return R.string.pdf_mode_area;
			case 3:
				return R.string.pdf_mode_volume;
			case 4:
			case 22:
				return R.string.pdf_mode_angle;
			default:
				return R.string.pdf_mode_length;
		}
	}
}
