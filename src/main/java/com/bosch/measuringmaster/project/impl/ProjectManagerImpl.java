/*
 * Projects are cached in memory in one list, read lazily from disk by getProjects and then kept in
 * step by saveProject and deleteProject rather than reread. A part lives in three places that the
 * save and delete methods keep in step: the project's identifier list of its kind, the project's
 * in-memory list of models, and its own JSON file. The identifier lists are what the load methods
 * read back, so a part file is only found again once its identifier is stored in project.json. For
 * that reason most save and delete methods write the part file first and then call saveProject.
 * Nearly all methods that touch the cache are synchronized on this manager.
 */
package com.bosch.measuringmaster.project.impl;

import android.os.Environment;
import android.util.Log;

import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every project in a folder of its own under "projects" in the app's data folder, with the
 * project's data in project.json and each part in a JSON file of its own in the sub folder of its
 * kind (plans/, walls/, pictures/, thermos/, notes/, todos/, calculators/). The images of a part
 * are in a folder next to its JSON file, named by the part's identifier.
 */
public class ProjectManagerImpl implements IProjectManager {

	private static final String TAG = "ProjectManagerImpl";
	private static final String PROJECTS = "projects";
	private static final String PROJECT_FILE = "project.json";
	private static final String PROJECT_IMAGE = "project.jpg";
	/** the sketch the sketch services make from a picked image, in the data folder */
	private static final String SKETCH_IMAGE = "plan.jpeg";
	private static final String PLANS = "plans";
	private static final String WALLS = "walls";
	private static final String PICTURES = "pictures";
	private static final String THERMOS = "thermos";
	private static final String NOTES = "notes";
	private static final String TODOS = "todos";
	private static final String CALCULATORS = "calculators";
	/**
	 * saveProject creates each of these folders under the project folder, so a part write never
	 * lands in a missing folder.
	 */
	private static final String[] PART_FOLDERS = {PLANS, WALLS, PICTURES, THERMOS, NOTES, TODOS, CALCULATORS};

	/** The JSON of a part. */
	private interface JsonSource {
		/**
		 * Lets writePart take method references such as plan::toJSON, so the JSONException of
		 * every kind of part is caught and logged in one place.
		 */
		JSONObject toJSON() throws JSONException;
	}

	/**
	 * Null until the first getProjects call. After that, the list is changed only by saveProject
	 * and deleteProject, and project folders added on disk by other means are not seen.
	 */
	private List<ProjectModel> projects;

	/**
	 * Creates the folder as a side effect, so even a lookup for a project that was never saved
	 * leaves an empty folder behind.
	 */
	private File getProjectFolder(ProjectModel project) {
		File folder = new File(FileUtils.getDirectory(PROJECTS), project.getIdentifier());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Also creates the project folder through getProjectFolder, so it works for a project that has
	 * no folder yet.
	 */
	private File getPartFolder(ProjectModel project, String kind) {
		File folder = new File(getProjectFolder(project), kind);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Callers treat a null result as a missing part and skip it, so one unreadable file does not
	 * stop a project from loading.
	 */
	private JSONObject readPart(ProjectModel project, String kind, String identifier) {
		return FileUtils.jsonObjectFromFile(new File(getPartFolder(project, kind), identifier + ".json"));
	}

	/**
	 * When toJSON throws, jsonToFile is never reached, so the part's file on disk keeps its
	 * previous content.
	 */
	private void writePart(ProjectModel project, String kind, String identifier, JsonSource part) {
		try {
			FileUtils.jsonToFile(part.toJSON(), new File(getPartFolder(project, kind), identifier + ".json"));
		} catch (JSONException ex) {
			Log.e(TAG, "JSONException", ex);
		}
	}

	/** Deletes the part's JSON file and its folder of images. */
	private void deletePart(ProjectModel project, String kind, String identifier) {
		// The JSON file and the images folder share the identifier. For identifier "abc" of kind
		// plans, plans/abc.json and the folder plans/abc are removed.
		File folder = getPartFolder(project, kind);
		new File(folder, identifier + ".json").delete();
		FileUtils.deleteFolder(new File(folder, identifier));
	}

	@Override
	public synchronized List<ProjectModel> getProjects() {
		// Runs only on the first call. Folders without a readable project.json are skipped, and a
		// null from listFiles (the directory cannot be listed) leaves the list empty.
		if (projects == null) {
			projects = new ArrayList<>();
			File[] folders = FileUtils.getDirectory(PROJECTS).listFiles(FileUtils.getDirFilter());
			if (folders != null) {
				for (File folder : folders) {
					JSONObject json = FileUtils.jsonObjectFromFile(new File(folder, PROJECT_FILE));
					if (json != null) {
						projects.add(ProjectModel.fromJSON(json));
					}
				}
			}
		}
		return projects;
	}

	@Override
	public synchronized ProjectModel getProjectById(String projectId) {
		// Linear search by identifier. When no project matches, including when projectId is null,
		// the result is null.
		for (ProjectModel project : getProjects()) {
			if (project.getIdentifier().equals(projectId)) {
				return project;
			}
		}
		return null;
	}

	/**
	 * Each kind is loaded only when the project holds none of it yet, so models already in memory,
	 * and any unsaved edits to them, are kept. A kind that is empty on disk is read again on every
	 * call.
	 */
	@Override
	public ProjectModel getProjectById(String projectId, float scale) {
		ProjectModel project = getProjectById(projectId);
		if (project != null) {
			if (!project.hasPlans()) {
				loadProjectPlans(project, scale);
			}
			if (!project.hasWalls()) {
				loadProjectWalls(project, scale);
			}
			if (!project.hasPictures()) {
				loadProjectPicture(project, scale);
			}
			if (!project.hasThermoMeasuring()) {
				loadProjectThermo(project, scale);
			}
			if (!project.hasCalculators()) {
				loadProjectCalculators(project, scale);
			}
			if (!project.hasNote()) {
				loadProjectNote(project, scale);
			}
			if (!project.hasTodo()) {
				loadProjectTodo(project, scale);
			}
		}
		return project;
	}

	@Override
	public ProjectModel createProjectWithName(String name) {
		// The project is neither written nor added to the cached list; that happens on its first
		// saveProject.
		ProjectModel project = new ProjectModel();
		project.setName(name);
		return project;
	}

	@Override
	public synchronized void saveProject(ProjectModel project) {
		// the projects are read before a new project's file is written, so it is not read twice
		List<ProjectModel> all = getProjects();
		try {
			// The part folders are made before project.json is written, so the layout is complete
			// by the time the project can be listed.
			for (String kind : PART_FOLDERS) {
				getPartFolder(project, kind);
			}
			FileUtils.jsonToFile(project.toJSON(), new File(getProjectFolder(project), PROJECT_FILE));
			// Reached only when the write did not throw. On a JSONException the modified flag
			// stays set and a new project is not added to the list.
			project.setModified(false);
			// Stops the second and later saves of the same project from adding it to the list
			// again.
			if (!all.contains(project)) {
				all.add(project);
			}
		} catch (JSONException ex) {
			Log.e(TAG, "JSONException", ex);
		}
	}

	@Override
	public synchronized void deleteProject(ProjectModel project) {
		// Marked deleted before its files go, so holders of this model can tell it is gone. The
		// cached list is updated last.
		project.setDeleted(true);
		FileUtils.deleteFolder(getProjectFolder(project));
		getProjects().remove(project);
	}

	@Override
	public synchronized void loadProjectPlans(ProjectModel project, float scale) {
		// Clearing first means a reload replaces every model of this kind with fresh instances.
		// Files in plans/ whose identifier is not listed in the project are ignored.
		project.getPlans().clear();
		for (String planId : project.getPlanIdentifiers()) {
			JSONObject json = readPart(project, PLANS, planId);
			if (json != null) {
				project.getPlans().add(PlanModel.fromJSON(json));
			}
		}
	}

	@Override
	public synchronized void loadProjectWalls(ProjectModel project, float scale) {
		project.getWalls().clear();
		for (String wallId : project.getWallIdentifiers()) {
			JSONObject json = readPart(project, WALLS, wallId);
			if (json != null) {
				project.getWalls().add(WallModel.fromJSON(json));
			}
		}
	}

	@Override
	public synchronized void loadProjectPicture(ProjectModel project, float scale) {
		project.getPictures().clear();
		for (String pictureId : project.getPictureIdentifiers()) {
			JSONObject json = readPart(project, PICTURES, pictureId);
			if (json != null) {
				PictureModel picture = PictureModel.fromJSON(json);
				// The images and audios folders are set only when they exist on disk; otherwise
				// the picture keeps whatever fromJSON gave it.
				File folder = new File(getPartFolder(project, PICTURES), pictureId);
				File images = new File(folder, "images");
				if (images.exists()) {
					picture.setImagesFolder(images);
				}
				File audios = new File(folder, "audios");
				if (audios.exists()) {
					picture.setAudioFolder(audios);
				}
				project.getPictures().add(picture);
			}
		}
	}

	@Override
	public synchronized void loadProjectThermo(ProjectModel project, float scale) {
		project.getThermoList().clear();
		for (String thermoId : project.getThermoIdentifiers()) {
			JSONObject json = readPart(project, THERMOS, thermoId);
			if (json != null) {
				ThermoModel thermo = ThermoModel.fromJSON(json);
				// Same layout as pictures: thermos/<id>/images. There is no audio folder for a
				// thermo measuring.
				File images = new File(new File(getPartFolder(project, THERMOS), thermoId), "images");
				if (images.exists()) {
					thermo.setImagesFolder(images);
				}
				project.getThermoList().add(thermo);
			}
		}
	}

	@Override
	public synchronized void loadProjectCalculators(ProjectModel project, float scale) {
		project.getCalculator().clear();
		for (String calculatorId : project.getCalculatorIdentifiers()) {
			JSONObject json = readPart(project, CALCULATORS, calculatorId);
			if (json != null) {
				project.getCalculator().add(CalculatorModel.fromJSON(json));
			}
		}
	}

	@Override
	public synchronized void loadProjectNote(ProjectModel project, float scale) {
		project.getNote().clear();
		for (String noteId : project.getNoteIdentifiers()) {
			JSONObject json = readPart(project, NOTES, noteId);
			if (json != null) {
				project.getNote().add(NoteModel.fromJSON(json));
			}
		}
	}

	@Override
	public synchronized void loadProjectTodo(ProjectModel project, float scale) {
		project.getTodo().clear();
		for (String todoId : project.getTodoIdentifiers()) {
			JSONObject json = readPart(project, TODOS, todoId);
			if (json != null) {
				project.getTodo().add(NoteModel.fromJSON(json));
			}
		}
	}

	@Override
	public synchronized void savePlan(ProjectModel project, PlanModel plan) {
		// A new identifier marks the project modified. saveProject then stores project.json with
		// it, which is what lets loadProjectPlans find the plan file later.
		if (!project.getPlanIdentifiers().contains(plan.getIdentifier())) {
			project.getPlanIdentifiers().add(plan.getIdentifier());
			project.setModified(true);
		}
		if (!project.getPlans().contains(plan)) {
			project.getPlans().add(plan);
		}
		// The plan file is written before project.json, so the project never lists an identifier
		// whose file has not been written yet.
		writePart(project, PLANS, plan.getIdentifier(), plan::toJSON);
		saveProject(project);
	}

	@Override
	public synchronized void deletePlan(ProjectModel project, PlanModel plan) {
		project.getPlans().remove(plan);
		project.getPlanIdentifiers().remove(plan.getIdentifier());
		// The plan's entry in the plan count map, keyed by identifier, is dropped together with
		// the plan itself.
		project.getPlanCount().remove(plan.getIdentifier());
		deletePart(project, PLANS, plan.getIdentifier());
		project.setModified(true);
		saveProject(project);
	}

	@Override
	public synchronized void saveWall(ProjectModel project, WallModel wall) {
		if (!project.getWallIdentifiers().contains(wall.getIdentifier())) {
			project.getWallIdentifiers().add(wall.getIdentifier());
			project.setModified(true);
		}
		if (!project.getWalls().contains(wall)) {
			project.getWalls().add(wall);
		}
		writePart(project, WALLS, wall.getIdentifier(), wall::toJSON);
		saveProject(project);
	}

	@Override
	public synchronized void savePictureModel(ProjectModel project, PictureModel picture) {
		// Unlike savePlan, this never adds a new picture. A picture whose identifier is not yet
		// listed is not written, and project.json is stored only when the project is already
		// marked modified.
		if (project.getPictureIdentifiers().contains(picture.getIdentifier())) {
			writePart(project, PICTURES, picture.getIdentifier(), picture::toJSON);
		}
		if (project.isModified()) {
			saveProject(project);
		}
	}

	@Override
	public synchronized void savePictureProject(ProjectModel project) {
		// Rewrites the file of every picture held in memory, then always stores project.json.
		for (PictureModel picture : project.getPictures()) {
			writePart(project, PICTURES, picture.getIdentifier(), picture::toJSON);
		}
		saveProject(project);
	}

	@Override
	public synchronized void deletePictureModel(ProjectModel project, PictureModel picture, boolean save) {
		project.getPictures().remove(picture);
		project.getPictureIdentifiers().remove(picture.getIdentifier());
		// A picture identifier may also be listed among the thermal identifiers, so it is removed
		// there too.
		project.getThermalIdentifiers().remove(picture.getIdentifier());
		deletePart(project, PICTURES, picture.getIdentifier());
		project.setModified(true);
		// With save false the project stays marked modified, and its identifier lists are only
		// written by a later saveProject.
		if (save) {
			saveProject(project);
		}
	}

	@Override
	public synchronized void saveThermoModel(ProjectModel project, ThermoModel thermo) {
		// Same rule as savePictureModel: only thermo measurings already listed in the project are
		// written.
		if (project.getThermoIdentifiers().contains(thermo.getIdentifier())) {
			writePart(project, THERMOS, thermo.getIdentifier(), thermo::toJSON);
		}
		if (project.isModified()) {
			saveProject(project);
		}
	}

	@Override
	public synchronized void saveThermoProject(ProjectModel project) {
		for (ThermoModel thermo : project.getThermoList()) {
			writePart(project, THERMOS, thermo.getIdentifier(), thermo::toJSON);
		}
		saveProject(project);
	}

	@Override
	public synchronized void deleteThermoModel(ProjectModel project, ThermoModel thermo, boolean save) {
		project.getThermoList().remove(thermo);
		project.getThermoIdentifiers().remove(thermo.getIdentifier());
		deletePart(project, THERMOS, thermo.getIdentifier());
		project.setModified(true);
		if (save) {
			saveProject(project);
		}
	}

	@Override
	public synchronized void saveCalculator(ProjectModel project, CalculatorModel calculator) {
		if (!project.getCalculatorIdentifiers().contains(calculator.getIdentifier())) {
			project.getCalculatorIdentifiers().add(calculator.getIdentifier());
			project.setModified(true);
		}
		if (!project.getCalculator().contains(calculator)) {
			project.getCalculator().add(calculator);
		}
		writePart(project, CALCULATORS, calculator.getIdentifier(), calculator::toJSON);
		saveProject(project);
	}

	@Override
	public synchronized void saveProjectWithCalculator(ProjectModel project) {
		// Writes the file of every calculator held in memory, then stores project.json.
		for (CalculatorModel calculator : project.getCalculator()) {
			writePart(project, CALCULATORS, calculator.getIdentifier(), calculator::toJSON);
		}
		saveProject(project);
	}

	@Override
	public synchronized void deleteCalculator(ProjectModel project, CalculatorModel calculator) {
		project.getCalculator().remove(calculator);
		project.getCalculatorIdentifiers().remove(calculator.getIdentifier());
		deletePart(project, CALCULATORS, calculator.getIdentifier());
		project.setModified(true);
		saveProject(project);
	}

	@Override
	public synchronized void saveNote(ProjectModel project, NoteModel note) {
		// A note attached to a plan, wall, picture or thermo measuring is stored inside its
		// owner's file. Only notes attached to none of them get a file of their own under notes/.
		if (saveOwner(project, note)) {
			return;
		}
		if (!project.getNoteIdentifiers().contains(note.getIdentifier())) {
			project.getNoteIdentifiers().add(note.getIdentifier());
			project.setModified(true);
		}
		if (!project.getNote().contains(note)) {
			project.getNote().add(note);
		}
		writePart(project, NOTES, note.getIdentifier(), note::toJSON);
		saveProject(project);
	}

	/**
	 * Stores the plan, wall, picture or thermo measuring a note is attached to (which keeps the
	 * note), with the project.
	 *
	 * @return false when the note is not attached to one of them
	 */
	private boolean saveOwner(ProjectModel project, NoteModel note) {
		// Owners are tried in the order plan, wall, picture, thermo measuring, and only the first
		// match is written.
		String partId = note.getAttachedIdentifier();
		PlanModel plan = project.getPlanById(partId);
		WallModel wall = project.getWallById(partId);
		PictureModel picture = project.getPictureModelById(partId);
		ThermoModel thermo = project.getThermoById(partId);
		if (plan != null) {
			writePart(project, PLANS, partId, plan::toJSON);
		} else if (wall != null) {
			writePart(project, WALLS, partId, wall::toJSON);
		} else if (picture != null) {
			writePart(project, PICTURES, partId, picture::toJSON);
		} else if (thermo != null) {
			writePart(project, THERMOS, partId, thermo::toJSON);
		} else {
			return false;
		}
		saveProject(project);
		return true;
	}

	@Override
	public synchronized void deleteNote(ProjectModel project, NoteModel note) {
		String partId = note.getAttachedIdentifier();
		PlanModel plan = project.getPlanById(partId);
		if (plan != null) {
			plan.getAllNotes().remove(note);
			writePart(project, PLANS, plan.getIdentifier(), plan::toJSON);
		}
		WallModel wall = project.getWallById(partId);
		if (wall != null) {
			wall.getAllNotes().remove(note);
			writePart(project, WALLS, wall.getIdentifier(), wall::toJSON);
		}
		PictureModel picture = project.getPictureModelById(partId);
		if (picture != null) {
			picture.removeNote(note);
			writePart(project, PICTURES, picture.getIdentifier(), picture::toJSON);
		}
		ThermoModel thermo = project.getThermoById(partId);
		if (thermo != null) {
			thermo.removeNote(note);
			writePart(project, THERMOS, thermo.getIdentifier(), thermo::toJSON);
		}
		note.setDeleted(true);
		project.setModified(true);
		saveProject(project);
	}

	@Override
	public synchronized void deleteUnattachedNote(ProjectModel project, NoteModel note) {
		project.getNote().remove(note);
		project.getNoteIdentifiers().remove(note.getIdentifier());
		deletePart(project, NOTES, note.getIdentifier());
		note.setDeleted(true);
		project.setModified(true);
		saveProject(project);
	}

	@Override
	public synchronized void saveTodo(ProjectModel project, NoteModel todo) {
		if (saveOwner(project, todo)) {
			return;
		}
		if (!project.getTodoIdentifiers().contains(todo.getIdentifier())) {
			project.getTodoIdentifiers().add(todo.getIdentifier());
			project.setModified(true);
		}
		if (!project.getTodo().contains(todo)) {
			project.getTodo().add(todo);
		}
		writePart(project, TODOS, todo.getIdentifier(), todo::toJSON);
		saveProject(project);
	}

	@Override
	public synchronized void deleteTodo(ProjectModel project, NoteModel todo) {
		project.getTodo().remove(todo);
		project.getTodoIdentifiers().remove(todo.getIdentifier());
		deletePart(project, TODOS, todo.getIdentifier());
		FileUtils.deleteFolder(todo.getImagesFolder().getParentFile());
		todo.setDeleted(true);
		project.setModified(true);
		saveProject(project);
	}

	@Override
	public void setProjectImage(ProjectModel project, File imageFile, boolean remove) {
		// The photo is always stored under the fixed name project.jpg, so setting a new photo
		// overwrites the old one.
		File target = new File(getProjectFolder(project), PROJECT_IMAGE);
		// A null imageFile is handled like remove: the file is deleted and the path cleared.
		if (remove || imageFile == null) {
			target.delete();
			project.setPathToPicture(null);
		} else {
			try {
				FileUtils.copyFile(imageFile, target);
				project.setPathToPicture(target.getAbsolutePath());
			} catch (IOException ex) {
				Log.e(TAG, "IOException", ex);
			}
		}
		project.setModified(true);
		saveProject(project);
	}

	@Override
	public void setPlanPictureImage(PictureModel picture, File dataDir) {
		// When moveSketch returns null (no sketch, no images folder, or a failed copy), the
		// picture's path is left unchanged.
		File image = moveSketch(dataDir, picture.getImagesFolder());
		if (image != null) {
			picture.setPathToPicture(image.getAbsolutePath());
		}
	}

	@Override
	public void setThermoPictureImage(ThermoModel thermo, File dataDir) {
		// Same as setPlanPictureImage, but for a thermo measuring's images folder.
		File image = moveSketch(dataDir, thermo.getImagesFolder());
		if (image != null) {
			thermo.setPathToPicture(image.getAbsolutePath());
		}
	}

	/**
	 * @return the sketch in the images folder, or null when there is no sketch or no folder
	 */
	private File moveSketch(File dataDir, File imagesFolder) {
		File sketch = new File(dataDir, SKETCH_IMAGE);
		if (!sketch.exists() || imagesFolder == null) {
			return null;
		}
		// The images folder may not exist yet for a new picture or thermo measuring.
		imagesFolder.mkdirs();
		File target = new File(imagesFolder, SKETCH_IMAGE);
		try {
			// Copy then delete instead of a rename. The sketch is deleted only after the copy
			// succeeds, so after a failure it stays in the data folder.
			FileUtils.copyFile(sketch, target);
			sketch.delete();
			return target;
		} catch (IOException ex) {
			Log.e(TAG, "IOException", ex);
			return null;
		}
	}

	@Override
	public void copyImageFileFromPicturesToLocalDir(File imagesFolder, PictureModel picture) {
		// Files downloaded from the camera wait in the hidden .GTC_TEMP folder under the public
		// Pictures folder.
		File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".GTC_TEMP");
		String name = picture.getName();
		imagesFolder.mkdirs();
		// The image plus two companions derived from its name. For "IMG1X.JPG" the names are
		// IMG1X.JPG, IMG1Y.JPG and IMG1Z.WAV. A name without "X.JPG" stays unchanged, so the same
		// file is tried three times. Missing files are skipped.
		for (String fileName : new String[]{name, name.replace("X.JPG", "Y.JPG"), name.replace("X.JPG", "Z.WAV")}) {
			File source = new File(downloads, fileName);
			if (source.exists()) {
				try {
					FileUtils.copyFile(source, new File(imagesFolder, fileName));
				} catch (IOException ex) {
					Log.e(TAG, "IOException", ex);
				}
			}
		}
		File image = new File(imagesFolder, name);
		// The path is set only when the main image is now in the images folder, whether copied
		// just now or already there.
		if (image.exists()) {
			picture.setPathToPicture(image.getAbsolutePath());
		}
	}

	@Override
	public void copyImportedImagesToGallery(File imagesFolder, PictureModel picture, String fileName, String deviceName) {
		File source = new File(imagesFolder, fileName);
		// Nothing happens when the file is not in the images folder. Otherwise it goes into a
		// gallery folder named after the device under the public Pictures folder, and an existing
		// file of that name is overwritten.
		if (source.exists()) {
			File galleryFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), deviceName);
			galleryFolder.mkdirs();
			try {
				FileUtils.copyFile(source, new File(galleryFolder, fileName));
			} catch (IOException ex) {
				Log.e(TAG, "IOException", ex);
			}
		}
	}

	@Override
	public void checkFileExists(File file) {
		// Makes every missing parent folder, so a later write to this path can create the file.
		file.getParentFile().mkdirs();
		if (file.exists()) {
			file.delete();
		}
	}
}
