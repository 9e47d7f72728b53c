package com.bosch.measuringmaster.project;

import com.bosch.measuringmaster.model.ProjectModel;

import java.io.File;
import java.util.List;

/**
 * Creates, stores, lists and deletes the projects and their parts on storage.
 */
public interface IProjectManager {

	List<ProjectModel> getProjects();

	ProjectModel getProjectById(String projectId);

	ProjectModel createProjectWithName(String name);

	void saveProject(ProjectModel project);

	void deleteProject(ProjectModel project);

	void loadProjectPlans(ProjectModel project, float scale);

	void setProjectImage(ProjectModel project, File imageFile, boolean remove);
}
