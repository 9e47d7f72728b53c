/*
 * Opens one PDF lazily on the first add call and appends pages to it through a shared export
 * helper. Each add passes lastPage + 1 as its first page and stores the page number the helper
 * returns. open takes the project of the first project page; failing that, it looks up the
 * selected project by id. It then creates the file and the PDF writer. Each add returns false when
 * the document could not be opened or the helper threw; errors are logged, not rethrown. close
 * asks the helper to finish the document, and getPdfFile stays null until a document was opened.
 */
package com.bosch.measuringmaster.ui.pdf.impl;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.pdf.impl.PdfExportBase;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.pdfjet.PDF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes the pages into "<project name>.pdf" in the public pictures folder; the project is the one
 * of the first page written, else the selected project. Notes and to-dos of the items follow the
 * export settings.
 */
class ProjectPdfRenderer implements IPdfRenderer {

	private static final String TAG = "ProjectPdfRenderer";

	private final Activity activity;
	private ProjectModel project;
	private File pdfFile;
	private PDF pdf;
	private PdfExportBase export;
	/**
	 * Number of the last page written.
	 */
	private int lastPage;

	ProjectPdfRenderer(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the document on the first call.
	 */
	private boolean open(ProjectModel pageProject) {
		if (pdf != null) {
			return true;
		}
		// The project chosen here also names the file and is passed to the material calculation
		// later.
		project = pageProject != null ? pageProject : MeasuringMasterApp.getProjectManager(activity)
				.getProjectById(MeasuringMasterApp.getSelectedprojID());
		if (project == null) {
			return false;
		}
		try {
			File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			picturesDir.mkdirs();
			// The name is capped at 80 characters and trimmed, and every non-word character is
			// replaced, e.g. "Flat 2/B" becomes "Flat_2_B.pdf"; a file of that name is
			// overwritten.
			String name = project.getName().length() > 80 ? project.getName().substring(0, 80) : project.getName();
			pdfFile = new File(picturesDir, name.trim().replaceAll("\\W", "_") + ".pdf");
			pdf = new PDF(new FileOutputStream(pdfFile));
			export = new PdfExportBase(activity.getApplicationContext());
			export.openDocument(pdfFile, pdf);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open: ", e);
			// Reset so that a later add call tries to open again rather than using a half-opened
			// writer.
			pdf = null;
			return false;
		}
	}

	@Override
	public boolean addProjectPage(ProjectModel project) {
		if (!open(project)) {
			return false;
		}
		try {
			// The overview takes no start page; the number it returns seeds the page numbers of
			// the following sections.
			lastPage = export.addProjectOverview(project, null, null, null, null, null, null, null, null, null, null);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addProjectPage: ", e);
			return false;
		}
	}

	@Override
	public boolean addPlanPage(PlanModel plan, ExportSettings exportSettings, float dpi) {
		if (!open(null)) {
			return false;
		}
		try {
			// Only Boolean.TRUE counts, so an unset (null) walls-with-objects setting is treated
			// as false.
			lastPage = export.addPlanPages(plan, lastPage + 1, exportSettings.isExportNotes(), exportSettings.isExportTodos(),
					Boolean.TRUE.equals(exportSettings.isExportWallsWithObjects()));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addPlanPage: ", e);
			return false;
		}
	}

	@Override
	public boolean addPictureplan(PictureModel picture, ExportSettings exportSettings, float dpi) {
		if (!open(null)) {
			return false;
		}
		try {
			lastPage = export.addPicturePages(picture, lastPage + 1, exportSettings.isExportNotes(),
					exportSettings.isExportTodos());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addPictureplan: ", e);
			return false;
		}
	}

	@Override
	public boolean addUnAttachedWall(WallModel wall, ExportSettings exportSettings, float dpi, boolean withNotes) {
		if (!open(null)) {
			return false;
		}
		try {
			// A wall's notes and to-dos are written only when the caller asks for them and the
			// settings allow them.
			lastPage = export.addWallSides(wall, null, lastPage + 1, withNotes && exportSettings.isExportNotes(),
					withNotes && exportSettings.isExportTodos());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addUnAttachedWall: ", e);
			return false;
		}
	}

	@Override
	public boolean addThermoModel(ThermoModel thermo, ExportSettings exportSettings, float dpi) {
		if (!open(null)) {
			return false;
		}
		try {
			lastPage = export.addThermoPage(pdf, thermo, activity, true, null, null, lastPage + 1,
					exportSettings.isExportNotes(), exportSettings.isExportTodos());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addThermoModel: ", e);
			return false;
		}
	}

	@Override
	public boolean addMaterialcalculator(ExportSettings exportSettings, float dpi, ArrayList<String> plans,
										 ArrayList<String> walls, ArrayList<String> headers, boolean materialCheck) {
		if (!open(null)) {
			return false;
		}
		try {
			// Null lists are replaced by empty ones before they are handed on.
			lastPage = export.addMaterialCalculator(pdf, plans != null ? plans : new ArrayList<String>(),
					walls != null ? walls : new ArrayList<String>(), activity, true, null, null, lastPage + 1, project);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addMaterialcalculator: ", e);
			return false;
		}
	}

	@Override
	public void close() {
		// Without an opened document there is nothing to finish.
		if (export != null) {
			export.finishDocument();
		}
	}

	@Override
	public File getPdfFile() {
		return pdfFile;
	}
}
