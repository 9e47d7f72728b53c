package com.bosch.measuringmaster.ui.pdf;

import android.app.Activity;

import com.bosch.measuringmaster.settings.ExportSettings;

import java.util.ArrayList;

/**
 * A screen whose content can be exported as PDF. The export dialogs and the export chooser call it
 * with the export settings the user chose.
 */
public interface IPdfExporter {

	/**
	 * Exports the screen's content.
	 */
	void exportPdf(ExportSettings exportSettings);

	/**
	 * Exports the chosen content: the lists hold the identifiers of the chosen items of each kind.
	 */
	void exportPdf(Activity activity, ExportSettings exportSettings, ArrayList<String> sortedPlans,
				   ArrayList<String> sortedQuickSketches, ArrayList<String> sortedWalls, ArrayList<String> sortedThermos,
				   ArrayList<String> sortedPictures, ArrayList<String> sortedAreaCalculators,
				   ArrayList<String> sortedThermalImages, Boolean materialCalculator, Boolean notesCheck,
				   Boolean todoCheck, ArrayList<String> sortedNotes, ArrayList<String> sortedTodos,
				   ArrayList<String> sortedMeasurements);

	/**
	 * Exports the material calculation.
	 */
	void exportPdfMaterial(ExportSettings exportSettings);

	/**
	 * Writes the screen's content with the renderer.
	 *
	 * @return true when no error occurred
	 */
	boolean renderPdf(IPdfRenderer pdfRenderer, ExportSettings exportSettings);

	/**
	 * Writes the material calculation of the given plans and walls with the renderer.
	 *
	 * @return true when no error occurred
	 */
	boolean renderPdfMaterial(IPdfRenderer pdfRenderer, ExportSettings exportSettings, ArrayList<String> plans,
							  ArrayList<String> walls, ArrayList<String> headers, boolean materialCheck);

	/**
	 * Offers the rendered PDF for sending.
	 *
	 * @return true when it could be offered
	 */
	boolean sendPdf(Activity activity, IPdfRenderer pdfRenderer);
}
