package com.bosch.measuringmaster.ui.fragment;

import android.app.Fragment;
import android.content.Intent;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.NoteType;
import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.ui.activity.CalculatorActivity;
import com.bosch.measuringmaster.ui.activity.NoteActivity;
import com.bosch.measuringmaster.ui.activity.PlanActivity;
import com.bosch.measuringmaster.ui.activity.ToDoActivity;
import com.bosch.measuringmaster.ui.fragment.dialog.QuickSketchDialogFragment;
import com.bosch.measuringmaster.ui.fragment.dialog.ThermoDialogFragment;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * A list of one kind of parts of the selected project (plans, thermo measurings, thermal images,
 * notes, to-dos, calculators). Its arguments carry the project's identifier and are handed on to
 * the screens the list opens. The new* methods add a new part and open it.
 */
public class BaseListFragment extends Fragment {

	/**
	 * @return the selected project
	 */
	public ProjectModel getCurrentProject() {
		return MeasuringMasterApp.getProjectManager(getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
	}

	/**
	 * Opens a new detailed plan in the plan editor. A project with quick sketches and no detailed
	 * plans asks for the name of a new quick sketch instead; the dialog then opens it.
	 */
	public void newPlan() {
		ProjectModel project = getCurrentProject();
		if (project.isCheckboxQuickSketch() && !project.isCheckboxDetailedPlan()) {
			QuickSketchDialogFragment.newInstance(getActivity(), true).show(getFragmentManager(), "quick_sketch_dialog");
			return;
		}
		PlanModel plan = new PlanModel(getString(R.string.new_plan_name), false);
		MeasuringMasterApp.getProjectManager(getActivity()).savePlan(project, plan);
		Intent intent = new Intent(getActivity(), PlanActivity.class);
		intent.putExtras(getArguments());
		intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
		intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", true);
		startActivity(intent);
	}

	/**
	 * Asks for the name of a new thermo measuring; the dialog then opens it.
	 */
	public void newThermo() {
		ThermoDialogFragment.newInstance(getActivity(), true).show(getFragmentManager(), "thermo_dialog");
	}

	/**
	 * Adds the thermal images downloaded from the camera (files of the given names in the camera's
	 * download folder) to the project.
	 *
	 * @param names      names of the images
	 * @param deviceName name of the camera
	 */
	public void newThermalImage(List<String> names, String deviceName) {
		ProjectModel project = getCurrentProject();
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
		for (String name : names) {
			PictureModel picture = PictureModel.newInstance(name, new Date(), true);
			picture.setDeviceName(deviceName);
			project.addPictureModel(picture);
			File imagesFolder = FileUtils.getDirectory("projects/" + project.getIdentifier() + "/pictures/"
					+ picture.getIdentifier() + "/images");
			picture.setImagesFolder(imagesFolder);
			projectManager.copyImageFileFromPicturesToLocalDir(imagesFolder, picture);
		}
		project.setModified(true);
		projectManager.savePictureProject(project);
	}

	/**
	 * Opens a new note of the project.
	 */
	public void newNote() {
		ProjectModel project = getCurrentProject();
		NoteModel note = new NoteModel(getString(R.string.new_note_name), new CGPoint(), NoteType.Text, NoteModel.NOT_ATTACHED);
		MeasuringMasterApp.getProjectManager(getActivity()).saveNote(project, note);
		Intent intent = new Intent(getActivity(), NoteActivity.class);
		intent.putExtras(getArguments());
		intent.putExtra(NoteActivity.KEY_NOTE_ID, note.getIdentifier());
		intent.putExtra(NoteActivity.KEY_ATTACHED_ID, note.getAttachedIdentifier());
		intent.putExtra(NoteActivity.KEY_NOTE_CREATED, true);
		startActivity(intent);
	}

	/**
	 * Opens a new to-do list of the project.
	 */
	public void newtoDo() {
		ProjectModel project = getCurrentProject();
		NoteModel todo = new NoteModel(getString(R.string.new_todo_name), new CGPoint(), NoteType.Todos, NoteModel.NOT_ATTACHED);
		MeasuringMasterApp.getProjectManager(getActivity()).saveTodo(project, todo);
		Intent intent = new Intent(getActivity(), ToDoActivity.class);
		intent.putExtras(getArguments());
		intent.putExtra(ToDoActivity.KEY_TODO_ID, todo.getIdentifier());
		intent.putExtra(ToDoActivity.KEY_ATTACHED_ID, todo.getAttachedIdentifier());
		intent.putExtra(ToDoActivity.KEY_TODO_CREATED, true);
		startActivity(intent);
	}

	/**
	 * Opens a new area calculator of the project.
	 */
	public void newCalculator() {
		ProjectModel project = getCurrentProject();
		CalculatorModel calculator = CalculatorModel.newInstance(getString(R.string.new_calculator_name));
		MeasuringMasterApp.getProjectManager(getActivity()).saveCalculator(project, calculator);
		Intent intent = new Intent(getActivity(), CalculatorActivity.class);
		intent.putExtras(getArguments());
		intent.putExtra(CalculatorActivity.KEY_CALCULATOR_ID, calculator.getIdentifier());
		intent.putExtra(CalculatorActivity.KEY_CALCULATOR_CREATED, true);
		startActivity(intent);
	}
}
