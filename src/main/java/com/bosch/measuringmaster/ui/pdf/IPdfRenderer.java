package com.bosch.measuringmaster.ui.pdf;

import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.ExportSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes a PDF document page by page. The first add call opens the document, close completes it;
 * getPdfFile is the written file. The float argument of the add calls is the resolution (dpi) of
 * the drawings. Each add call returns true when its pages were written.
 */
public interface IPdfRenderer {

	boolean addProjectPage(ProjectModel project);

	boolean addPlanPage(PlanModel plan, ExportSettings exportSettings, float dpi);

	boolean addPictureplan(PictureModel picture, ExportSettings exportSettings, float dpi);

	/**
	 * @param withNotes true to add the wall's notes and to-dos
	 */
	boolean addUnAttachedWall(WallModel wall, ExportSettings exportSettings, float dpi, boolean withNotes);

	boolean addThermoModel(ThermoModel thermo, ExportSettings exportSettings, float dpi);

	/**
	 * Adds the material calculation of the given plans and walls (null for none).
	 */
	boolean addMaterialcalculator(ExportSettings exportSettings, float dpi, ArrayList<String> plans,
								  ArrayList<String> walls, ArrayList<String> headers, boolean materialCheck);

	void close();

	File getPdfFile();
}
