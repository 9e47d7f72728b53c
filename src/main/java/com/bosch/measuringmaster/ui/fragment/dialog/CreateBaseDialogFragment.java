package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;

/**
 * Base of the dialogs that name a new or existing part of the project (quick sketch, thermo
 * measuring, audio note): the views of the dialog and the plan it names.
 */
public class CreateBaseDialogFragment extends DialogFragment {

	protected EditText editTxtName;
	protected Typeface mFont_boschsans_medium;
	protected ProjectModel currentProject;
	protected PlanModel currentPlan;
	protected TextView headerTitle;
	protected TextView name;
	protected TextView dialogTitleText;

	/**
	 * @return the project set with {@link #setCurrentPlan}, else the selected project
	 * (MeasuringMasterApp.getSelectedprojID)
	 */
	public ProjectModel getCurrentProject() {
		if (currentProject == null) {
			currentProject = MeasuringMasterApp.getProjectManager(getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
		}
		return currentProject;
	}

	/** The plan the dialog renames, in its project; without one the dialog creates a new plan. */
	public void setCurrentPlan(ProjectModel project, PlanModel plan) {
		currentProject = project;
		currentPlan = plan;
	}

	/**
	 * Stores the name typed in: renames the current plan, or creates a new plan of that name (which
	 * becomes the current plan).
	 *
	 * @param quickSketch whether a new plan is a quick sketch
	 */
	protected void saveDetails(boolean quickSketch) {
		String typedName = editTxtName.getText().toString().trim();
		ProjectModel project = getCurrentProject();
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
		if (currentPlan == null) {
			currentPlan = new PlanModel(typedName, quickSketch);
		} else {
			currentPlan.setName(typedName);
		}
		currentPlan.setModified(true);
		project.setModified(true);
		projectManager.savePlan(project, currentPlan);
	}

	/** Closes the soft keyboard and the dialog. */
	protected void closeDialog() {
		if (getActivity() instanceof AbstractBaseActivity && editTxtName != null) {
			((AbstractBaseActivity) getActivity()).hideSoftKeyboard(editTxtName);
		}
		dismiss();
	}
}
