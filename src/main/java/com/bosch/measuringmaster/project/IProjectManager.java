package com.bosch.measuringmaster.project;

import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;

import java.io.File;
import java.util.List;

/**
 * Creates, stores, lists and deletes the projects and their parts on storage.
 */
public interface IProjectManager {

	List<ProjectModel> getProjects();

	ProjectModel getProjectById(String projectId);

	/**
	 * @return the project with all its parts loaded; parts of a kind already loaded stay as they are
	 */
	ProjectModel getProjectById(String projectId, float scale);

	ProjectModel createProjectWithName(String name);

	void saveProject(ProjectModel project);

	void deleteProject(ProjectModel project);

	void loadProjectPlans(ProjectModel project, float scale);

	void loadProjectWalls(ProjectModel project, float scale);

	void loadProjectPicture(ProjectModel project, float scale);

	void loadProjectThermo(ProjectModel project, float scale);

	void loadProjectCalculators(ProjectModel project, float scale);

	void loadProjectNote(ProjectModel project, float scale);

	void loadProjectTodo(ProjectModel project, float scale);

	/**
	 * Stores the plan and adds it to the project if it is new.
	 */
	void savePlan(ProjectModel project, PlanModel plan);

	void deletePlan(ProjectModel project, PlanModel plan);

	/**
	 * Stores the wall and adds it to the project if it is new.
	 */
	void saveWall(ProjectModel project, WallModel wall);

	/**
	 * Stores a picture of the project, and the project too when it is modified.
	 */
	void savePictureModel(ProjectModel project, PictureModel picture);

	/**
	 * Stores the project with all its pictures.
	 */
	void savePictureProject(ProjectModel project);

	/**
	 * @param save whether the project is stored at once
	 */
	void deletePictureModel(ProjectModel project, PictureModel picture, boolean save);

	void saveThermoModel(ProjectModel project, ThermoModel thermo);

	void saveThermoProject(ProjectModel project);

	/**
	 * @param save whether the project is stored at once
	 */
	void deleteThermoModel(ProjectModel project, ThermoModel thermo, boolean save);

	void saveCalculator(ProjectModel project, CalculatorModel calculator);

	void saveProjectWithCalculator(ProjectModel project);

	void deleteCalculator(ProjectModel project, CalculatorModel calculator);

	/**
	 * Stores a note of the project itself and adds it to the project if it is new.
	 */
	void saveNote(ProjectModel project, NoteModel note);

	/**
	 * Removes a note from the plan, wall, picture or thermo measuring it is attached to.
	 */
	void deleteNote(ProjectModel project, NoteModel note);

	/**
	 * Deletes a note of the project itself.
	 */
	void deleteUnattachedNote(ProjectModel project, NoteModel note);

	void saveTodo(ProjectModel project, NoteModel todo);

	void deleteTodo(ProjectModel project, NoteModel todo);

	/**
	 * Copies the image into the project's folder and makes it the project's photo; remove takes the
	 * photo away instead.
	 */
	void setProjectImage(ProjectModel project, File imageFile, boolean remove);

	/**
	 * Moves the sketch made from the picked image (plan.jpeg in the data folder) into the picture's
	 * images folder.
	 */
	void setPlanPictureImage(PictureModel picture, File dataDir);

	/**
	 * Moves the sketch made from the picked image (plan.jpeg in the data folder) into the thermo
	 * measuring's images folder.
	 */
	void setThermoPictureImage(ThermoModel thermo, File dataDir);

	/**
	 * Copies a thermal image downloaded from the camera (with its companion files) into the
	 * picture's images folder.
	 */
	void copyImageFileFromPicturesToLocalDir(File imagesFolder, PictureModel picture);

	/**
	 * Copies a file of the picture's images folder into the device's folder of the gallery.
	 */
	void copyImportedImagesToGallery(File imagesFolder, PictureModel picture, String fileName, String deviceName);

	/**
	 * Makes the file's folder and removes an older file of that name.
	 */
	void checkFileExists(File file);
}
