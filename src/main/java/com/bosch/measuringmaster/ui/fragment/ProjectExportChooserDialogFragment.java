/*
 * Builds an expandable checkbox list of everything in the selected project that can go into a PDF.
 * The user toggles rows and picks a unit and decimal places, and the selected identifiers are then
 * passed to the exporter. A group's key in children is its index in headers, assigned in insertion
 * order by prepareItems, so the fixed group numbers used by export, enableExportButton and
 * onCheckBoxClickExportChooser depend on that call order. Toggles change the row objects in
 * children and redraw through the adapter, while choose all rebuilds every row. Exporting stores
 * the unit, decimals and attachment choices in the export settings and then dismisses the dialog,
 * which notifies the dismiss listener.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ExportChooserAdapterItem;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.ExportGlobalSettingsActivity;
import com.bosch.measuringmaster.ui.adapter.ProjectExportChooserExpandableListAdapter;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Tablet form of the project export chooser (ProjectExportOptionsChooserActivity on phones): the
 * user picks the plans, quick sketches, walls, calculations, pictures, measurement list, thermo
 * data, notes and to-dos of the project and the export unit, and the PDF exporter writes them.
 * The groups have the same keys as in the activity: "0" plans, "1" quick sketches, "2" unattached
 * walls, "3" area calculations, "4" pictures, "5" measurement list, "6" thermo measuring, "7"
 * thermal images, "8" material calculation, "9" attachments (notes, to-dos), "10" notes, "11"
 * to-dos.
 */
public class ProjectExportChooserDialogFragment extends DialogFragment
		implements ProjectExportChooserExpandableListAdapter.OnCheckBoxSelectionChanges, View.OnClickListener {

	private static final String KEY_TITLE = "title";

	/**
	 * Set by the caller; without an exporter, export only saves the settings and closes.
	 */
	private IPdfExporter pdfExporter;
	private onPDFDismissListner pdfListener;

	private ProjectModel currentProject;
	private AppSettings appSettings;
	private ExportSettings exportSettings;
	private final List<String> headers = new ArrayList<>();
	/**
	 * Rows per group, keyed by the group index as text ("0", "1", ...), which matches the position
	 * of the group's title in headers.
	 */
	private final HashMap<String, List<ExportChooserAdapterItem>> children = new HashMap<>();
	private ProjectExportChooserExpandableListAdapter adapter;
	private ExpandableListView listView;
	private Spinner spinnerUnit;
	private Spinner spinnerDecimals;
	private ArrayAdapter<Unit> unitsAdapter;
	private View exportButton;
	/**
	 * Rebuilt by prepareItems and kept so that export can send every note or to-do when its
	 * group's single row is selected.
	 */
	private List<NoteModel> notes = new ArrayList<>();
	private List<NoteModel> todos = new ArrayList<>();
	/**
	 * Replaced from the measurement manager in prepareItems when a project and a manager exist;
	 * otherwise the previous list stays.
	 */
	private List<DistanceMeasurement> measurements = new ArrayList<>();

	/**
	 * Told when the chooser closes.
	 */
	public interface onPDFDismissListner {
		void onDialogDismiss(boolean isDialogOpen);
	}

	public static ProjectExportChooserDialogFragment newInstance(Activity activity, String title) {
		ProjectExportChooserDialogFragment fragment = new ProjectExportChooserDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(KEY_TITLE, title);
		fragment.setArguments(arguments);
		return fragment;
	}

	public void setPdfExporter(IPdfExporter pdfExporter) {
		this.pdfExporter = pdfExporter;
	}

	public void setPdfListner(onPDFDismissListner pdfListener) {
		this.pdfListener = pdfListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getArguments().getString(KEY_TITLE));
		View view = inflater.inflate(R.layout.activity_export_chooser, container, false);
		appSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings();
		exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
		currentProject = MeasuringMasterApp.getProjectManager(getActivity())
				.getProjectById(MeasuringMasterApp.getSelectedprojID());

		listView = view.findViewById(R.id.expandable_list_view_export_chooser);
		// The unit and decimal spinners are in the list footer, so they scroll with the list and
		// are looked up in the footer view.
		View footer = inflater.inflate(R.layout.export_chooser_footer_view, listView, false);
		listView.addFooterView(footer);
		spinnerUnit = footer.findViewById(R.id.spinner_unit);
		spinnerDecimals = footer.findViewById(R.id.spinner_decimal);
		exportButton = view.findViewById(R.id.export_calculate);
		exportButton.setOnClickListener(this);
		view.findViewById(R.id.export_choose_all).setOnClickListener(this);
		view.findViewById(R.id.export_global_button_layout).setOnClickListener(this);
		View cancel = view.findViewById(R.id.button_cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(this);

		// Units are set up before prepareItems, which ends in refresh and enableExportButton; both
		// of these need the views found above.
		setUpUnits();
		prepareItems(false);
		return view;
	}

	private void setUpUnits() {
		List<Unit> units = new ArrayList<>(Arrays.asList(Unit.values(getActivity())));
		// as in the activity, 坪 is not offered for export
		units.remove(Unit.坪);
		unitsAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_modified, units);
		unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUnit.setAdapter(unitsAdapter);
		// The export settings are used only once they have been modified; otherwise the app's unit
		// and decimals are the starting point.
		Unit unit = exportSettings.isSettingsModified() ? exportSettings.getUnit() : appSettings.getUnit();
		// The starting decimals are capped at 4, so 6 saved places start as 4. setDecimalsAdapter
		// then selects that position.
		int decimals = Math.min(4, exportSettings.isSettingsModified() ? exportSettings.getDecimalPlaces()
				: appSettings.getDecimalPlaces());
		// A unit that is not in the list, such as the one removed above, leaves the spinner at its
		// first entry.
		if (unitsAdapter.getPosition(unit) > -1) {
			spinnerUnit.setSelection(unitsAdapter.getPosition(unit));
		}
		setDecimalsAdapter(unit.getMaxDecimalPlaces(), decimals);
		spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Unit selected = unitsAdapter.getItem(position);
				spinnerDecimals.setEnabled(selected != Unit.ftfractin && selected != Unit.fractin);
				// The current decimal position carries over but is capped at the new unit's
				// maximum, so position 3 with a unit allowing 2 becomes 2.
				setDecimalsAdapter(selected.getMaxDecimalPlaces(),
						Math.min(selected.getMaxDecimalPlaces(), spinnerDecimals.getSelectedItemPosition()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setDecimalsAdapter(int maxDecimals, int selection) {
		List<String> decimals = new ArrayList<>();
		// Positions equal the digit count: a maximum of 3 gives "0" to "3", so the selected
		// position is the number of decimal places.
		for (int i = 0; i <= maxDecimals; i++) {
			decimals.add(String.valueOf(i));
		}
		ArrayAdapter<String> decimalsAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_modified, decimals);
		decimalsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDecimals.setAdapter(decimalsAdapter);
		// max turns the -1 that a spinner with nothing selected reports into position 0.
		spinnerDecimals.setSelection(Math.max(0, selection));
	}

	/**
	 * Builds all groups, every row selected or not; the attachment rows follow the export
	 * settings unless everything is selected.
	 */
	private void prepareItems(boolean selectAll) {
		// Both collections are cleared together so that group indices restart at 0 and keys keep
		// matching header positions.
		headers.clear();
		children.clear();
		List<PlanModel> plans = new ArrayList<>();
		List<PlanModel> sketches = new ArrayList<>();
		List<PictureModel> pictures = new ArrayList<>();
		List<PictureModel> thermalImages = new ArrayList<>();
		List<WallModel> walls = new ArrayList<>();
		List<ThermoModel> thermos = new ArrayList<>();
		List<CalculatorModel> calculators = new ArrayList<>();
		// These are fresh lists on each rebuild; export reads them later for the notes and to-dos
		// groups.
		notes = new ArrayList<>();
		todos = new ArrayList<>();
		if (currentProject != null) {
			loadProject();
			// Plans are split into quick sketches and regular plans, and pictures into thermal and
			// regular, each going to its own group.
			for (PlanModel plan : currentProject.getPlans()) {
				(plan.isQuickSketch() ? sketches : plans).add(plan);
			}
			for (PictureModel picture : currentProject.getPictures()) {
				(picture.isThermalPicture() ? thermalImages : pictures).add(picture);
			}
			walls.addAll(currentProject.getWalls());
			thermos.addAll(currentProject.getThermoList());
			calculators.addAll(currentProject.getCalculator());
			for (NoteModel note : currentProject.getNote()) {
				// Notes and to-dos marked deleted are left out.
				if (!note.isDeleted()) {
					notes.add(note);
				}
			}
			for (NoteModel todo : currentProject.getTodo()) {
				if (!todo.isDeleted()) {
					todos.add(todo);
				}
			}
			Collections.sort(plans, PlanModel.getComparator(3));
			Collections.sort(sketches, PlanModel.getComparator(3));
			Collections.sort(walls, WallModel.getComparator(3));
			Collections.sort(thermos, ThermoModel.getComparator(3));
			Collections.sort(pictures, PictureModel.getComparator(3));
			Collections.sort(thermalImages, PictureModel.getComparator(3));
			Collections.sort(calculators, CalculatorModel.getComparator(3));
			IMeasurementManager measurementManager = MeasuringMasterApp.getMeasurementManager(getActivity());
			if (measurementManager != null) {
				measurements = measurementManager.getMeasurements();
			}
		}
		List<ExportChooserAdapterItem> rows = new ArrayList<>();
		for (PlanModel plan : plans) {
			rows.add(row(plan.getName(), plan.getIdentifier(), plan.getCreatedDate(), selectAll));
		}
		// addGroup takes the next index as its key, so the order of these calls defines the group
		// numbers that export relies on.
		addGroup(R.string.plans, rows, selectAll);
		rows = new ArrayList<>();
		for (PlanModel sketch : sketches) {
			rows.add(row(sketch.getName(), sketch.getIdentifier(), sketch.getCreatedDate(), selectAll));
		}
		addGroup(R.string.quick_sketch, rows, selectAll);
		rows = new ArrayList<>();
		for (WallModel wall : walls) {
			rows.add(row(wall.getName(), wall.getIdentifier(), wall.getCreatedDate(), selectAll));
		}
		addGroup(R.string.unattached_walls, rows, selectAll);
		rows = new ArrayList<>();
		for (CalculatorModel calculator : calculators) {
			rows.add(row(calculator.getName(), calculator.getIdentifier(), calculator.getCreatedDate(), selectAll));
		}
		addGroup(R.string.area_calculation, rows, selectAll);
		rows = new ArrayList<>();
		for (PictureModel picture : pictures) {
			rows.add(row(picture.getName(), picture.getIdentifier(), picture.getCreatedDate(), selectAll));
		}
		addGroup(R.string.pictures, rows, selectAll);
		// The measurement list is a single row for all measurements; when it is selected, export
		// sends every result name.
		addSingleRowGroup(R.string.measurement_list, !measurements.isEmpty(), selectAll);
		rows = new ArrayList<>();
		for (ThermoModel thermo : thermos) {
			rows.add(row(thermo.getName(), thermo.getIdentifier(), thermo.getCreatedDate(), selectAll));
		}
		addGroup(R.string.thermo_measuring, rows, selectAll);
		rows = new ArrayList<>();
		for (PictureModel thermal : thermalImages) {
			// Thermal images show their thermal name when it is set and not empty, otherwise their
			// file name.
			String name = thermal.getThermalName() != null && !thermal.getThermalName().isEmpty()
					? thermal.getThermalName() : thermal.getName();
			rows.add(row(name, thermal.getIdentifier(), thermal.getCreatedDate(), selectAll));
		}
		addGroup(R.string.thermal_image, rows, selectAll);

		rows = new ArrayList<>();
		// These fixed rows are added directly, not through addGroup, so they get no choose-all
		// row: group 8 has one row and group 9 has two, and export reads them by position.
		ExportChooserAdapterItem material = fixedRow(getString(R.string.calculation_selected_fucntions),
				getString(R.string.material_calculator), selectAll);
		rows.add(material);
		children.put(String.valueOf(headers.size()), rows);
		headers.add(getString(R.string.material_calcualtion));

		rows = new ArrayList<>();
		rows.add(fixedRow(getString(R.string.notes_selected_fucntions),
				getString(R.string.attachment) + getString(R.string.note), selectAll || exportSettings.isExportNotes()));
		rows.add(fixedRow(getString(R.string.todos_selected_fucntions),
				getString(R.string.attachment) + getString(R.string.to_do), selectAll || exportSettings.isExportTodos()));
		children.put(String.valueOf(headers.size()), rows);
		headers.add(getString(R.string.attachment));

		addSingleRowGroup(R.string.notes, !notes.isEmpty(), selectAll);
		addSingleRowGroup(R.string.to_dos, !todos.isEmpty(), selectAll);
		// refresh builds a new adapter over headers and children, so the views show the rebuilt
		// rows.
		refresh();
	}

	/**
	 * Loads the parts of the project that are not loaded yet.
	 */
	private void loadProject() {
		IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
		if (!currentProject.hasPlans()) {
			projectManager.loadProjectPlans(currentProject, 20.0F);
		}
		if (!currentProject.hasWalls()) {
			projectManager.loadProjectWalls(currentProject, 20.0F);
		}
		if (!currentProject.hasThermoMeasuring()) {
			projectManager.loadProjectThermo(currentProject, 20.0F);
		}
		if (!currentProject.hasPictureList()) {
			projectManager.loadProjectPicture(currentProject, 20.0F);
		}
		if (!currentProject.hasCalculators()) {
			projectManager.loadProjectCalculators(currentProject, 20.0F);
		}
		if (!currentProject.hasNote()) {
			projectManager.loadProjectNote(currentProject, 20.0F);
		}
		if (!currentProject.hasTodo()) {
			projectManager.loadProjectTodo(currentProject, 20.0F);
		}
	}

	/**
	 * An item row is a plain row plus a formatted creation date and the plan flag.
	 */
	private ExportChooserAdapterItem row(String name, String identifier, Date created, boolean selected) {
		ExportChooserAdapterItem item = fixedRow(name, identifier, selected);
		item.setCreatedDate(JsonUtils.formatDateForPlanList(created));
		item.setIsPlan(true);
		return item;
	}

	private ExportChooserAdapterItem fixedRow(String name, String identifier, boolean selected) {
		ExportChooserAdapterItem item = new ExportChooserAdapterItem();
		item.setName(name);
		item.setIdentifier(identifier);
		item.setChooseAllEnabled(true);
		item.setSelected(selected);
		return item;
	}

	private ExportChooserAdapterItem noItemsRow() {
		ExportChooserAdapterItem item = fixedRow(getString(R.string.no_items_to_display), "", false);
		// The placeholder starts unselected and has an empty identifier, so selectedIds never
		// returns it.
		item.setChooseAllEnabled(false);
		return item;
	}

	/**
	 * A group of item rows under a choose-all row, or a single "no items" row.
	 */
	private void addGroup(int headerId, List<ExportChooserAdapterItem> itemRows, boolean selectAll) {
		List<ExportChooserAdapterItem> rows = new ArrayList<>();
		if (itemRows.isEmpty()) {
			rows.add(noItemsRow());
		} else {
			// The choose-all row also has an empty identifier, so selectedIds skips it. It sits at
			// row 0, which the click handler checks.
			rows.add(fixedRow(getString(R.string.choose_all), "", selectAll));
			rows.addAll(itemRows);
		}
		// The key is the index the header is about to take, so the first group gets "0".
		children.put(String.valueOf(headers.size()), rows);
		headers.add(getString(headerId));
	}

	/**
	 * A group of one choose-all row that stands for all its items, or a "no items" row.
	 */
	private void addSingleRowGroup(int headerId, boolean hasItems, boolean selectAll) {
		List<ExportChooserAdapterItem> rows = new ArrayList<>();
		rows.add(hasItems ? fixedRow(getString(R.string.choose_all), "", selectAll) : noItemsRow());
		children.put(String.valueOf(headers.size()), rows);
		headers.add(getString(headerId));
	}

	private void refresh() {
		adapter = new ProjectExportChooserExpandableListAdapter(getActivity(), headers, children);
		adapter.setCheckBoxChangesListener(this);
		listView.setAdapter(adapter);
		// Every group is expanded so that all rows are visible without tapping the headers.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		enableExportButton();
	}

	@Override
	public void onCheckBoxClickExportChooser(int groupPosition, int childPosition) {
		// Group positions from the adapter equal the map keys, because the keys are header
		// indices.
		List<ExportChooserAdapterItem> rows = children.get(String.valueOf(groupPosition));
		ExportChooserAdapterItem clicked = rows.get(childPosition);
		// The new state is computed once and applied either to this row or to the whole group.
		boolean selected = !clicked.isSelected();
		// Choose-all rows are recognised by their label text. Toggling one sets every row of the
		// group, including itself, to the same state.
		if (clicked.getName().equals(getString(R.string.choose_all))) {
			for (ExportChooserAdapterItem item : rows) {
				item.setSelected(selected);
			}
		} else {
			clicked.setSelected(selected);
			// the choose-all row of the item groups is on while all items are
			if (groupPosition <= 7 && rows.size() > 1 && rows.get(0).getName().equals(getString(R.string.choose_all))) {
				boolean all = true;
				for (int i = 1; i < rows.size(); i++) {
					all &= rows.get(i).isSelected();
				}
				rows.get(0).setSelected(all);
			}
		}
		enableExportButton();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Export is possible when any content is chosen: a row of groups 0 to 7, 10 or 11.
	 */
	private void enableExportButton() {
		boolean enabled = false;
		for (int group = 0; group < headers.size(); group++) {
			// The material calculation and attachment groups alone do not enable export.
			if (group == 8 || group == 9) {
				continue;
			}
			for (ExportChooserAdapterItem item : children.get(String.valueOf(group))) {
				// Any single selected row enables the button, and a selected choose-all row counts
				// too.
				enabled |= item.isSelected();
			}
		}
		exportButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.export_choose_all) {
			// Rebuilds every group with all rows selected, replacing the current choices and
			// reloading the project's items.
			prepareItems(true);
		} else if (id == R.id.export_calculate) {
			export();
		} else if (id == R.id.export_global_button_layout) {
			Intent intent = new Intent(getActivity(), ExportGlobalSettingsActivity.class);
			intent.putExtra("com.bosch.measuringmaster.ui.activity.EXPORT_ACTIVITY", true);
			startActivity(intent);
		} else if (id == R.id.button_cancel) {
			dismiss();
		}
	}

	/**
	 * The identifiers of the selected item rows of a group.
	 */
	private ArrayList<String> selectedIds(int group) {
		ArrayList<String> ids = new ArrayList<>();
		for (ExportChooserAdapterItem item : children.get(String.valueOf(group))) {
			// The empty-identifier check drops choose-all and no-items rows.
			if (item.isSelected() && !item.getIdentifier().isEmpty()) {
				ids.add(item.getIdentifier());
			}
		}
		return ids;
	}

	private boolean isSelected(int group, int row) {
		// Every group has a row 0, and group 9 has rows 0 and 1, so export's lookups stay in
		// range.
		return children.get(String.valueOf(group)).get(row).isSelected();
	}

	private void export() {
		// The attachment choices are stored in the settings, so the next chooser starts with them.
		boolean notesCheck = isSelected(9, 0);
		boolean todoCheck = isSelected(9, 1);
		exportSettings.setExportNotes(notesCheck);
		exportSettings.setExportTodos(todoCheck);
		// A position of -1 (nothing selected) keeps the saved decimals; otherwise the position
		// itself is the number of places.
		if (spinnerDecimals.getSelectedItemPosition() >= 0) {
			exportSettings.setDecimalPlaces(spinnerDecimals.getSelectedItemPosition());
		}
		if (spinnerUnit.getSelectedItem() != null) {
			exportSettings.setUnit((Unit) spinnerUnit.getSelectedItem());
		}
		// The settings are stored before the exporter is called, even when no exporter was set.
		exportSettings.store();
		ArrayList<String> sortedMeasurements = new ArrayList<>();
		// Group 5 has one row; when it is selected it stands for every measurement, sent by result
		// name.
		if (isSelected(5, 0)) {
			for (DistanceMeasurement measurement : measurements) {
				sortedMeasurements.add(measurement.getResultName());
			}
		}
		ArrayList<String> sortedNotes = new ArrayList<>();
		if (isSelected(10, 0)) {
			for (NoteModel note : notes) {
				sortedNotes.add(note.getIdentifier());
			}
		}
		ArrayList<String> sortedTodos = new ArrayList<>();
		if (isSelected(11, 0)) {
			for (NoteModel todo : todos) {
				sortedTodos.add(todo.getIdentifier());
			}
		}
		if (pdfExporter != null) {
			// The argument order differs from the group order: thermo (6) comes before pictures
			// (4) and area calculations (3), and the material calculation row (8,0) follows the
			// thermal images.
			pdfExporter.exportPdf(getActivity(), exportSettings, selectedIds(0), selectedIds(1), selectedIds(2),
					selectedIds(6), selectedIds(4), selectedIds(3), selectedIds(7), isSelected(8, 0), notesCheck,
					todoCheck, sortedNotes, sortedTodos, sortedMeasurements);
		}
		// Dismissing after the export triggers onDismiss and, through it, the listener.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reports false because the dialog is closing, whether through export, cancel or any other
		// dismissal.
		if (pdfListener != null) {
			pdfListener.onDialogDismiss(false);
		}
		super.onDismiss(dialog);
	}
}
