package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers to import the projects of the installed companion apps. Each companion app keeps its
 * projects in "projects" of its folder on storage (FileUtils.getProjectDir), one folder a project
 * with its project.json and its parts, as this app does; a project this app does not have yet is
 * copied into this app's projects.
 */
public class ImportDataDialogFragment extends DialogFragment {

	public interface ImportDataDialogListener {
		void onStartImport();

		void onImportSuccess(boolean isDataModified, String appName);

		void onImportDialogDismiss();
	}

	/** Package and folder name of each companion app. */
	static final String[][] COMPANION_APPS = {
			{"com.bosch.glm100C", "GLM 100 C"},
			{"com.bosch.gis1000", "GIS 1000 C"},
			{"com.bosch.floorplan", "Floor Plan"}};

	/** Folder of this app's projects in its data folder. */
	private static final String PROJECTS = "projects";

	private ImportDataDialogListener listener;

	public static ImportDataDialogFragment newInstance(Context context) {
		return new ImportDataDialogFragment();
	}

	public void setListener(ImportDataDialogListener listener) {
		this.listener = listener;
	}

	private List<String[]> getInstalledApps(Context context) {
		List<String[]> apps = new ArrayList<>();
		for (String[] app : COMPANION_APPS) {
			if (DeviceUtils.isPackageInstalled(app[0], context)) {
				apps.add(app);
			}
		}
		return apps;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final List<String[]> apps = getInstalledApps(activity);
		StringBuilder names = new StringBuilder();
		for (String[] app : apps) {
			names.append(names.length() > 0 ? ", " : "").append(app[1]);
		}
		final String appNames = names.toString();
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.import_data)
				.setMessage(apps.isEmpty() ? getString(R.string.no_companion_app) : getString(R.string.import_data_question, appNames))
				.setPositiveButton(R.string.import_data, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final IProjectManager manager = MeasuringMasterApp.getProjectManager(activity);
						if (listener != null) {
							listener.onStartImport();
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean modified = false;
								for (String[] app : apps) {
									modified |= importProjects(manager, app[1]);
								}
								if (listener != null) {
									listener.onImportSuccess(modified, appNames);
								}
							}
						}).start();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onImportDialogDismiss();
						}
					}
				})
				.create();
	}

	/**
	 * Copies each project of the companion app that this app does not have yet (its folder with
	 * project.json and the folders of its parts) into this app's projects and adds it.
	 *
	 * @return whether a project was added
	 */
	static boolean importProjects(IProjectManager manager, String appFolder) {
		boolean modified = false;
		File[] folders = FileUtils.getProjectDir(appFolder).listFiles(FileUtils.getDirFilter());
		if (folders == null) {
			return false;
		}
		for (File folder : folders) {
			JSONObject json = FileUtils.jsonObjectFromFile(new File(folder, "project.json"));
			if (json != null && manager.getProjectById(json.optString("identifier")) == null) {
				ProjectModel project = ProjectModel.fromJSON(json);
				try {
					copyFolder(folder, new File(FileUtils.getDirectory(PROJECTS), project.getIdentifier()));
				} catch (IOException ex) {
					Log.e("ImportDataDialogFragment", "IOException", ex);
					continue;
				}
				manager.saveProject(project);
				modified = true;
			}
		}
		return modified;
	}

	private static void copyFolder(File source, File target) throws IOException {
		target.mkdirs();
		File[] files = source.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				copyFolder(file, new File(target, file.getName()));
			} else {
				FileUtils.copyFile(file, new File(target, file.getName()));
			}
		}
	}
}
