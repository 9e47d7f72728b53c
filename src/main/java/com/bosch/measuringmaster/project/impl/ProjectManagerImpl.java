package com.bosch.measuringmaster.project.impl;

import android.util.Log;

import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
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
 * project's data in project.json and its parts in sub folders (plans/, ...).
 */
public class ProjectManagerImpl implements IProjectManager {

	private static final String TAG = "ProjectManagerImpl";
	private static final String PROJECTS = "projects";
	private static final String PROJECT_FILE = "project.json";
	private static final String PROJECT_IMAGE = "project.jpg";

	private List<ProjectModel> projects;

	private File getProjectFolder(ProjectModel project) {
		File folder = new File(FileUtils.getDirectory(PROJECTS), project.getIdentifier());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	@Override
	public synchronized List<ProjectModel> getProjects() {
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
	public ProjectModel getProjectById(String projectId) {
		for (ProjectModel project : getProjects()) {
			if (project.getIdentifier().equals(projectId)) {
				return project;
			}
		}
		return null;
	}

	@Override
	public ProjectModel createProjectWithName(String name) {
		ProjectModel project = new ProjectModel();
		project.setName(name);
		return project;
	}

	@Override
	public synchronized void saveProject(ProjectModel project) {
		try {
			FileUtils.jsonToFile(project.toJSON(), new File(getProjectFolder(project), PROJECT_FILE));
			project.setModified(false);
			if (!getProjects().contains(project)) {
				projects.add(project);
			}
		} catch (JSONException ex) {
			Log.e(TAG, "JSONException", ex);
		}
	}

	@Override
	public synchronized void deleteProject(ProjectModel project) {
		project.setDeleted(true);
		FileUtils.deleteFolder(getProjectFolder(project));
		getProjects().remove(project);
	}

	@Override
	public void loadProjectPlans(ProjectModel project, float scale) {
		project.getPlans().clear();
		File plansFolder = new File(getProjectFolder(project), "plans");
		for (String planId : project.getPlanIdentifiers()) {
			JSONObject json = FileUtils.jsonObjectFromFile(new File(plansFolder, planId + ".json"));
			if (json != null) {
				project.getPlans().add(PlanModel.fromJSON(json));
			}
		}
	}

	/**
	 * Copies the image into the project's folder and makes it the project's photo; remove takes the
	 * photo away instead.
	 */
	@Override
	public void setProjectImage(ProjectModel project, File imageFile, boolean remove) {
		File target = new File(getProjectFolder(project), PROJECT_IMAGE);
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
}
