/*
 * Builds the section list from the feature flags of the selected project and swaps the chosen
 * section fragment into the activity's container. refreshDrawerList fills the parallel titles and
 * sections lists, so a list position maps to the class at the same index; onItemClick and
 * selectSection both rely on that mapping. The current choice lives in selectedSection, is saved
 * by class name across recreation, and is matched back against allSections. When the activity has
 * a DrawerLayout, a pick closes the drawer and records in shared preferences that the drawer is
 * known.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.ThermalImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation of the selected project: its customer data and the lists of the parts whose
 * features the project has. The part picked is shown in the screen's container; the lists get the
 * project's identifier as arguments. On phones it is the screen's drawer, opened on the first
 * starts until the user picked a part in it.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String STATE_SELECTED = "SELECTED_SECTION";
	/**
	 * This is the same key string that PictureListFragment uses for its project extra, so a
	 * section finds the project identifier under it.
	 */
	private static final String KEY_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID";
	/** whether the user knows the drawer (set too after a project was made, see MainActivity) */
	private static final String PREF_DRAWER_LEARNED = "navigation_drawer_learned";

	/**
	 * Parallel to sections: index i holds the label resource of the section class at index i, and
	 * that index is also the ListView position.
	 */
	private final List<Integer> titles = new ArrayList<>();
	private final List<Class<? extends Fragment>> sections = new ArrayList<>();
	private ListView listView;
	private TextView projectName;
	/**
	 * Stays at the customer data section when nothing was saved or when the saved name matches no
	 * known class.
	 */
	private Class<? extends Fragment> selectedSection = ProjectDetailsFragment.class;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		projectName = (TextView) view.findViewById(R.id.navigation_project_name);
		listView = (ListView) view.findViewById(R.id.navigation_list);
		listView.setOnItemClickListener(this);
		if (savedInstanceState != null) {
			String selected = savedInstanceState.getString(STATE_SELECTED);
			// The saved name is compared with every class in allSections; if none matches, the
			// default stays selected.
			for (Class<? extends Fragment> section : allSections()) {
				if (section.getName().equals(selected)) {
					selectedSection = section;
				}
			}
		}
		refreshDrawerList();
		return view;
	}

	/**
	 * On phones the drawer is opened on the first start, until the user knows it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View drawer = getActivity().findViewById(R.id.drawer_layout);
		// The drawer is opened only when all three hold: the activity has a DrawerLayout, this is
		// a fresh start with no saved state, and the learned flag is still unset.
		if (drawer instanceof DrawerLayout && savedInstanceState == null
				&& !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_DRAWER_LEARNED, false)) {
			((DrawerLayout) drawer).openDrawer(Gravity.START);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved by class name, which onCreateView matches against allSections on recreation.
		outState.putString(STATE_SELECTED, selectedSection.getName());
	}

	/**
	 * Lists every section the drawer can show, in drawer order. It is used only to restore a saved
	 * selection, so a class missing here can't be restored.
	 */
	private static List<Class<? extends Fragment>> allSections() {
		List<Class<? extends Fragment>> all = new ArrayList<>();
		all.add(ProjectDetailsFragment.class);
		all.add(PlanListFragment.class);
		all.add(PictureListFragment.class);
		all.add(CalculatorListFragment.class);
		all.add(ThermoListFragment.class);
		all.add(ThermalImageListFragment.class);
		all.add(NotesListFragment.class);
		all.add(ToDoListFragment.class);
		return all;
	}

	/**
	 * Lists the sections again, e.g. after the project's name or features were changed.
	 */
	public void refreshDrawerList() {
		ProjectModel project = MeasuringMasterApp.getProjectManager(getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
		// Returns early when no project is selected, or when onCreateView has not yet created the
		// list view.
		if (project == null || listView == null) {
			return;
		}
		projectName.setText(project.getName());
		// Both lists are emptied together so that their indices stay aligned.
		titles.clear();
		sections.clear();
		addSection(R.string.nav_customer_data, ProjectDetailsFragment.class, true);
		// Plans are listed when either detailed plans or quick sketches are enabled.
		addSection(R.string.nav_plans, PlanListFragment.class, project.isCheckboxDetailedPlan() || project.isCheckboxQuickSketch());
		addSection(R.string.pictures, PictureListFragment.class, project.isCheckboxPicture());
		addSection(R.string.nav_area_calculator, CalculatorListFragment.class, project.isCheckboxAreaCalulator());
		addSection(R.string.nav_thermo_measuring, ThermoListFragment.class, project.isCheckboxThermoMeasuring());
		addSection(R.string.nav_thermal_images, ThermalImageListFragment.class, project.isCheckboxThermalImages());
		addSection(R.string.nav_notes, NotesListFragment.class, true);
		addSection(R.string.nav_todos, ToDoListFragment.class, true);
		List<String> labels = new ArrayList<>();
		for (int title : titles) {
			labels.add(getString(title));
		}
		listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.navigation_drawer_item, labels));
		// If the selected section's feature was turned off, the customer data section is shown
		// instead. For example, with thermal images disabled while that list is shown, the drawer
		// switches to ProjectDetailsFragment and replaces the container.
		if (!sections.contains(selectedSection)) {
			selectSection(ProjectDetailsFragment.class);
		}
		// indexOf finds the selection here, because the customer data section is always added and
		// the check above moves the selection onto a listed class.
		listView.setItemChecked(sections.indexOf(selectedSection), true);
	}

	private void addSection(int title, Class<? extends Fragment> section, boolean shown) {
		if (shown) {
			titles.add(title);
			sections.add(section);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes sections directly, because the adapter's labels were built from
		// titles in the same order.
		selectSection(sections.get(position));
		View drawer = getActivity().findViewById(R.id.drawer_layout);
		if (drawer instanceof DrawerLayout) {
			((DrawerLayout) drawer).closeDrawers();
			// apply writes in the background. Without a DrawerLayout the flag is not set here.
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_DRAWER_LEARNED, true).apply();
		}
	}

	/**
	 * Shows the section in the screen's container unless it is shown already.
	 */
	private void selectSection(Class<? extends Fragment> section) {
		Fragment shown = getFragmentManager().findFragmentById(R.id.container);
		// selectedSection is updated even when no replacement happens, so the checked row and the
		// saved state follow the pick.
		selectedSection = section;
		// Tapping the section already in the container keeps that fragment and its state instead
		// of recreating it.
		if (shown != null && shown.getClass() == section) {
			return;
		}
		// The arguments carry the plan details that ThermalImageUtils fills from the selected
		// project, plus the project identifier, so each section can find its project.
		Bundle arguments = ThermalImageUtils.populateProjectDetailsForPlan(new Bundle(),
				MeasuringMasterApp.getProjectManager(getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()));
		arguments.putString(KEY_PROJECT_ID, MeasuringMasterApp.getSelectedprojID());
		Fragment fragment = Fragment.instantiate(getActivity(), section.getName(), arguments);
		// commit only schedules the replacement; it does not run before this method returns.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
