package com.bosch.measuringmaster.pdf;

import android.content.Context;
import android.graphics.Path;

import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.pdfjet.Font;
import com.pdfjet.PDF;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the content of a PDF export into a pdfjet document: open the document, add the pages of
 * the export, finish the document. The add methods take the number of the first page they write
 * and return the number of the last page written. A null font or font name means the writer's
 * own fonts.
 */
public interface PdfExport {

	/**
	 * Starts writing into the document that goes to the given file: sets up the fonts.
	 */
	void openDocument(File file, PDF pdf) throws Exception;

	/**
	 * Completes the document and closes its file.
	 */
	void finishDocument();

	/**
	 * Writes the project export: the project details page, then the selected plans and quick
	 * sketches, unattached walls, pictures, thermo measurings, thermal images, area calculations,
	 * material calculation, notes, to-dos and measurement list. Each list holds the identifiers of
	 * the items to export (the measurement list the result names); a null or empty list exports
	 * nothing of its kind.
	 */
	void addProjectDetailsPage(PDF pdf, ExportSettings exportSettings, ProjectModel project, String projectId,
							   ArrayList<String> plans, ArrayList<String> walls, ArrayList<String> pictures,
							   ArrayList<String> quickSketches, ArrayList<String> thermos, ArrayList<String> thermalImages,
							   ArrayList<String> areaCalculators, ArrayList<String> selectedAreas,
							   ArrayList<String> selectedAreaNames, Boolean isAddNotes, Boolean isAddTodo,
							   Boolean includeNotes, Boolean includeAreas, Boolean includeAngles,
							   Boolean exportOnlySelfMeasured, Boolean createMaterialCalculation, int displayRotation,
							   ArrayList<String> notes, ArrayList<String> todos, Boolean exportNotes, Boolean exportTodos,
							   boolean isProjectListExport, ArrayList<String> measurements) throws Exception;

	/**
	 * Writes the measurement list of the project.
	 *
	 * @param isFromMultiselect true when written as part of a larger export
	 */
	int addMeasurementList(PDF pdf, Context context, boolean isFromMultiselect, Font font, String fontName,
						   int startingPageCounter, ProjectModel project) throws Exception;

	/**
	 * Writes the page of a thermo measuring with its picture and measurements, then its notes and
	 * to-dos when asked.
	 */
	int addThermoPage(PDF pdf, ThermoModel thermo, Context context, boolean isFromMultiselect, Font font,
					  String fontName, int startingPageCounter, boolean exportNotes, boolean exportTodos)
			throws Exception;

	/**
	 * Writes the page of one side of a wall, then its notes and to-dos when asked.
	 *
	 * @param possibleToExportPdf true to write the page frame only, without the wall drawing
	 * @param plan                the plan the wall belongs to, null for an unattached wall
	 * @param morphedPath         the outline of the wall in the plan, or null
	 */
	int addWallPage(PDF pdf, Context context, boolean possibleToExportPdf, Font font, WallModel wall,
					WallSideModel wallSide, int pageCounter, PlanModel plan, Path morphedPath, boolean exportNotes,
					boolean exportTodos) throws Exception;

	/**
	 * Writes the material calculation of the selected plans and walls.
	 */
	int addMaterialCalculator(PDF pdf, ArrayList<String> selectedPlans, ArrayList<String> selectedWalls,
							  Context context, boolean isFromMultiselect, Font font, String fontName,
							  int startingPageCounter, ProjectModel project) throws Exception;
}
