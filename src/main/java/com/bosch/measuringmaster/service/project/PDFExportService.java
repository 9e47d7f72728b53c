package com.bosch.measuringmaster.service.project;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.view.WindowManager;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.factory.AbstractFactory;
import com.bosch.measuringmaster.pdf.factory.FactoryProvider;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.FileUtils;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fields are rewritten for each handled intent; mPDF and pdfFile are reset to null at the start of
 * every run.
 */
public class PDFExportService extends IntentService {
	private ProjectModel currentProject;
	private File pdfFile;
	private PDF mPDF;
	private TextPaint paintText;

	public PDFExportService() {
		super("PDFExportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The current activity is used here only to reach the settings manager.
		Activity currentActivity = MeasuringMasterApp.getActivity();
		Context baseContext = getApplicationContext();
		String selectedLang = intent.getStringExtra("language");
		baseContext = updateContext(baseContext,selectedLang);
		ExportSettings exportSettings = MeasuringMasterApp.getSettingsManager(currentActivity).getExportSettings();
		// The default display's rotation, one of the Surface rotation constants, is passed through
		// to the page builder.
		int displayRotation = ((WindowManager) baseContext.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		AbstractFactory m_factory = FactoryProvider.getFactory("CONTENT");

		// Without a factory for the "CONTENT" key nothing is exported, broadcast or logged.
		if(m_factory != null) {
			PdfExport export = m_factory.createExportContent("PROJECT", baseContext);

			String ID = intent.getStringExtra("ProjectID");
			// Each of these lists is null when its extra was not set, and is forwarded as it is.
			ArrayList<String> plansData = intent.getStringArrayListExtra("SortedPlans");
			ArrayList<String> quickSketchesData = intent.getStringArrayListExtra("SortedQuickSketch");
			ArrayList<String> wallsData = intent.getStringArrayListExtra("SORTED_WALLS");
			ArrayList<String> imagesData = intent.getStringArrayListExtra("SortedPictures");
			ArrayList<String> sortedThermoData = intent.getStringArrayListExtra("SortedThermos");
			ArrayList<String> sortedThermoImagesData = intent.getStringArrayListExtra("SortedThermalImages");
			// Boolean extras that were not set read as false.
			Boolean createMC = intent.getBooleanExtra("MaterialCalculator", false);
			ArrayList<String> areaCalculator = intent.getStringArrayListExtra("AreaCalculator");
            ArrayList<String> selectedAreas = intent.getStringArrayListExtra("SELECTED_AREAS");
            ArrayList<String> selectedAreasNames = intent.getStringArrayListExtra("SELECTED_NAMES");
			ArrayList<String> sortedNotes = intent.getStringArrayListExtra("sortedNotes");
			ArrayList<String> sortedTodos = intent.getStringArrayListExtra("sortedTodos");
			ArrayList<String> sortedMeasurements = intent.getStringArrayListExtra("sortedMeasurements");
			getCurrentProject();
			File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!picturesDir.exists()) {
				picturesDir.mkdir();
			}
			// This local shadows the field; both hold the same project after this call.
			ProjectModel currentProject = getCurrentProject();
			Boolean isAddNotes = intent.getBooleanExtra("notescheck", false);
			Boolean isAddTodo = intent.getBooleanExtra("todocheck", false);
			boolean isProjectListExport = intent.getBooleanExtra("isProjectLevelExport", false);
			Boolean includeNotes = exportSettings.isExportWallsWithObjects();
			Boolean includeAreas = exportSettings.isExportAreas();
			Boolean includeAngles = exportSettings.isExportAngles();
			Boolean exportOnlySelfMeasured = exportSettings.isExportOnlySelfMeasured();
			Boolean exportNotes = exportSettings.isExportNotes();
			Boolean exportTodos = exportSettings.isExportTodos();
			mPDF = null;
			pdfFile = null;
			if (mPDF == null) {
				if (currentProject != null) {
					try {
						String cn = currentProject.getName();
						if (cn.length() > 80) {
							cn = cn.substring(0, 80);
						}
						// The name is trimmed and every non-word character is replaced, so project
						// "My Flat 2" becomes "My_Flat_2.pdf"; names over 80 characters are cut
						// first.
						pdfFile = new File(picturesDir, cn.trim().replaceAll("\\W", "_") + ".pdf");
						// An older export with the same name is deleted before the new one is
						// written.
						if (pdfFile.exists()) {
							pdfFile.delete();
						}
						pdfFile = new File(picturesDir, cn.trim().replaceAll("\\W", "_") + ".pdf");
						FileOutputStream mFos = new FileOutputStream(pdfFile);
						mPDF = new PDF(mFos);
					} catch (FileNotFoundException fnfe) {
						Log.e(FileUtils.TAG, "PDF FileNotFoundException while creating a new page ", fnfe);
					} catch (Exception e) {
						Log.e(FileUtils.TAG, "PDF Exception while creating a new page ", e);
					}
				}
			}
			if (mPDF != null) {
				try {
					export.openDocument(pdfFile, mPDF);
					export.addProjectDetailsPage(mPDF, exportSettings, currentProject, ID, plansData, wallsData, imagesData, quickSketchesData,
							sortedThermoData, sortedThermoImagesData, areaCalculator, selectedAreas, selectedAreasNames, isAddNotes, isAddTodo, includeNotes, includeAreas, includeAngles, exportOnlySelfMeasured, createMC, displayRotation, sortedNotes, sortedTodos, exportNotes, exportTodos, isProjectListExport, sortedMeasurements);
				} catch (Exception ex) {
					// A failure is only printed; pdfFile stays set, so a file that exists after a
					// failed write is still announced below.
					ex.printStackTrace();
				} finally {
					// Called whether or not building the pages threw.
					export.finishDocument();
				}
			}
			if (pdfFile != null && pdfFile.exists()) {
				Intent intent1 = new Intent("PROJECT_PDF_CREATED");
				intent1.putExtra("PROJECT_NAME", currentProject.getName());
				intent1.putExtra("PDF_FILE_PATH", pdfFile.getAbsolutePath());
				// This action is broadcast on each export whose file exists, just before the
				// sticky result.
				sendBroadcast(new Intent("TEMPLATE_LOGO__CREATE_ERROR"));
				// Being sticky, the result stays available to receivers registered after it is
				// sent.
				sendStickyBroadcast(intent1);
			} else {
				Log.e(FileUtils.TAG, "pdfFile doesnot exists ");
			}
		}
	}

	private ProjectModel getCurrentProject() {
		currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
		return currentProject;
	}

	/**
	 * Builds a context whose resources use the locale of the given language code on a copy of the
	 * app configuration; a null code makes the Locale constructor throw.
	 */
	private Context updateContext(Context baseContext, String selectedLang) {
		Configuration config = getApplicationContext().getResources().getConfiguration();

		Configuration configurationNew = new Configuration(config);
		Locale locale = new Locale(selectedLang);
		configurationNew.setLocale(locale);

		baseContext = baseContext.createConfigurationContext(configurationNew);
		return baseContext;
	}
}
