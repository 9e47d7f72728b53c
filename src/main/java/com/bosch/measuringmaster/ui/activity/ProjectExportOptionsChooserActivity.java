/*
 * Lets the user pick which parts of the current project go into a PDF report, then starts the
 * export and hands the finished file to a PDF viewer, to mail or to a vendor upload. onCreate
 * loads the project's plans, quick sketches, walls, pictures, thermo data, calculators, notes and
 * to-dos and sorts them. prepareItemsListElements turns them into twelve expandable groups keyed
 * "0" to "11", and the checkbox callbacks keep those groups consistent. One of the static
 * initialize methods must run before the activity starts, because together they supply the
 * exporter, the title key and the upload target. On export the chosen settings are stored, the
 * selected identifiers are collected, the UI language may switch to English, and PDFExportService
 * is started. A later broadcast carrying the file path drives the viewer or upload step and the
 * switch back to the saved language.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableRow;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.ObjectType;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.MaterialCalculatorAdapterItem;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.RoomModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.model.measurement.ExportChooserAdapterItem;
import com.bosch.measuringmaster.service.project.PDFExportService;
import com.bosch.measuringmaster.service.project.procore.UploadToVendorProcore;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.ProjectExportChooserExpandableListAdapter;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.bosch.measuringmaster.ui.pdf.impl.PdfRendererFactory;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.JsonUtils;
import com.bosch.measuringmaster.utils.Procore.AlertDialogueUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own listener for button clicks, spinner selections and the adapter's
 * checkbox callback. The DialogInterface and settings-listener methods it implements have empty
 * bodies.
 */
public class ProjectExportOptionsChooserActivity extends AbstractBaseActivity implements AppSettings.OnSettingsChangedListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface, ProjectExportChooserExpandableListAdapter.OnCheckBoxSelectionChanges {


	/**
	 * Both spinners live in the list's footer view, so onCreate looks them up through that view
	 * rather than through the activity.
	 */
	private Spinner spinnerUnit;
	private Spinner spinnerDecimals;

	/**
	 * Holds every unit from Unit.values except 坪. Its positions are what spinnerUnit selects and
	 * what getExportSettingsAndSetCheckbox looks up.
	 */
	private ArrayAdapter<Unit> unitsAdapter;
	/**
	 * Filled lazily by getExportSettings; afterwards the same object is read and written by store,
	 * export and the settings loader.
	 */
	private ExportSettings expSettings;

	/**
	 * Static, so it must be set through initialize before export runs; while it is null, export
	 * collects selections and stores settings but starts no PDF.
	 */
	private static IPdfExporter pdfExporter;
	private static String EXPORT_KEY_TITLE = "";
	protected static final String KEY_TITLE = "title";

	/**
	 * Each source list is sorted and then gets a null at index 0. List index i therefore lines up
	 * with child row i of its group, where row 0 is the choose-all or no-items row.
	 */
	private ArrayList<PlanModel> planList;
	private ArrayList<PlanModel> sketchList;
	private ArrayList<WallModel> wallList;
	private ArrayList<PictureModel> pictureList;
	private ArrayList<PictureModel> thermalImageList;
	private ArrayList<CalculatorModel> areaList;
	private ArrayList<ThermoModel> thermoList;
	private ArrayList<NoteModel> noteList;
	private ArrayList<NoteModel> todosList;


	/**
	 * Rebuilt by createPDFExportItems on every export from the selected rows and passed to
	 * PDFExportService as intent extras.
	 */
	private ArrayList<String> sortedPlans;
	private ArrayList<String> sortedQuickSkecth;
	private ArrayList<String> sortedWalls;
	private ArrayList<String> sortedPictures;
	private ArrayList<String> sortedAreas;
	private ArrayList<String> sortedThermos;
	private ArrayList<String> sortedThermalImages;
	private ArrayList<String> sortedNotes;
	private ArrayList<String> sortedTodos;

	/**
	 * Holds result names of measurements rather than identifiers, because the measurement group
	 * has only a single choose-all row.
	 */
	private ArrayList<String> sortedMeasurements;

	/**
	 * Becomes true once the Choose all button is pressed; it is passed to every group builder as
	 * the initial selection state of each row.
	 */
	private boolean isAllOptionsSelected = false;
	/**
	 * Set from the single row of group "8" during export; when true, renderPdfNewChooser runs
	 * calculateMeasurements.
	 */
	private Boolean materialCheck = false;
	/**
	 * Mirror rows 0 and 1 of group "9". They are loaded from export settings, updated from the
	 * rows at export time, written back by store and sent to the service.
	 */
	private Boolean notescheck = false;
	private Boolean todocheck = false;
	/**
	 * Read from export settings by getExportSettingsAndSetCheckbox and written back unchanged by
	 * store.
	 */
	private Boolean anglesCheck = false;
	private Boolean selfMeasuredCheck = false;
	private Boolean isAngleChecked = false;
	private Boolean isSelfMeasuredChecked = false;

	/**
	 * Gates restore in onResume. getExportSettingsAndSetCheckbox sets it false and onResume sets
	 * it true afterwards, so the first resume after onCreate does not reload settings a second
	 * time, while a resume after returning from another screen does.
	 */
	private Boolean onExport = true;

	private ProjectExportChooserExpandableListAdapter projectExportChooserAdapter;
	/**
	 * Scratch reference reused by all group builders; each group gets a fresh list, so earlier
	 * groups are never modified through it.
	 */
	private List<ExportChooserAdapterItem> items;
	private Button calculateBtn;
	/**
	 * One dialog shared by export, upload and both receivers. Whichever step finishes dismisses
	 * it, and onPause dismisses it too.
	 */
	private ProgressDialog progress;

	DialogInterface.OnDismissListener onDismissListener;
	TableRow tablewallview;
	TableRow txt_walls;

	/**
	 * A group's key is the string form of its header's index at insertion time. Keys: "0" plans,
	 * "1" quick sketches, "2" walls, "3" area calculators, "4" pictures, "5" measurements, "6"
	 * thermo, "7" thermal images, "8" material calculation, "9" notes and to-dos toggles, "10"
	 * notes, "11" to-dos.
	 */
	private List<String> listExportChooserHeader = new ArrayList<>();
	private HashMap<String, List<ExportChooserAdapterItem>> listExportChooserChild = new HashMap<>();
	private ExpandableListView expandableListExportChooser;

	private ProjectModel currentProject;

	/**
	 * Static path of the last created PDF; onActivityResult reads it after the viewer closes to
	 * offer sending by mail.
	 */
	private static String filePath;

	/**
	 * Running sums built by calculateMeasurements; each is reset only when that run has at least
	 * one plan or one wall respectively.
	 */
	private Double totalWallArea = 0.0;
	private Double totalPlanArea = 0.0;
	/**
	 * Holds whichever area label calculateMeasurements formatted last; a per-plan row takes the
	 * value left after that plan's last room.
	 */
	private String planAreaLabel;

	/**
	 * Non-null only between a language switch in exportPdf and restoreSavedLanguage, so it also
	 * serves as the flag that a switch back is due.
	 */
	private String savedLanguageKey = null;
	private String savedLocale = null;

	/**
	 * Stays the empty list when no measurement manager is available, which gives the measurement
	 * group its no-items row.
	 */
	private List<DistanceMeasurement> measurementList = new ArrayList<>();

	/**
	 * Object counters reset at the start of the counting step in calculateMeasurements; after that
	 * step the unattached counters hold the totals.
	 */
	private int unattachedWallDoorCount,unattachedWallWindowCount,unattachedWallEnergyCount;
	private int attachedWallDoorCount,attachedWallWindowCount,attachedWallEnergyCount;
	private int planObjectsCount;

	/**
	 * Static state set by the four-argument initialize and kept across activity instances until
	 * the next such call.
	 */
	private static JSONObject targetFolder = new JSONObject();
	private static boolean uploadToProcore;

	/**
	 * Makes the first call of getExportSettingsAndSetCheckbox copy the notes and to-dos flags from
	 * settings even when the settings report no change.
	 */
	private boolean firstTime = true;

	/**
	 * This overload leaves uploadToProcore and targetFolder as an earlier call left them, because
	 * both are static and are not reset here.
	 */
	public static void initialize(IPdfExporter exporter, String key) {
		pdfExporter = exporter;
		EXPORT_KEY_TITLE = key;
	}

	/**
	 * With procore true, the PDF broadcast handler passes the created file to uploadFileToProcore
	 * with selectedFolder as its target instead of opening it.
	 */
	public static void initialize(IPdfExporter exporter, String key, Boolean procore,JSONObject selectedFolder) {
		pdfExporter = exporter;
		EXPORT_KEY_TITLE = key;
		uploadToProcore = procore;
		targetFolder = selectedFolder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Without storage permission the screen is handed to restartActivity and nothing below
		// runs. onPause and onResume repeat the same check before touching the receivers for this
		// reason.
		if (!DeviceUtils.checkStoragePermission(this)) {
			restartActivity(this);
		} else {
			setContentView(R.layout.activity_export_chooser);
			setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
			setActionBarMode(16);

			currentProject = getCurrentProject();

			// The export_choose_all listener set here is replaced by the anonymous listener
			// further down; export_calculate keeps this activity's onClick.
			findViewById(R.id.export_choose_all).setOnClickListener(this);
			findViewById(R.id.export_calculate).setOnClickListener(this);

			expandableListExportChooser = findViewById(R.id.expandable_list_view_export_chooser);
			calculateBtn = findViewById(R.id.export_calculate);

			planList = new ArrayList<>();
			sketchList = new ArrayList<>();
			wallList = new ArrayList<>();
			thermoList = new ArrayList<>();
			pictureList = new ArrayList<>();
			areaList = new ArrayList<>();
			thermalImageList = new ArrayList<>();
			noteList = new ArrayList<>();
			todosList = new ArrayList<>();


			if (this instanceof Activity) {
				appSettings = MeasuringMasterApp.getSettingsManager(this).getAppSettings();
			}

			// Each part the project has not loaded yet is loaded before the lists below are read
			// from it.
			if (currentProject != null) {
				if (!currentProject.hasPlans()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectPlans(currentProject, 20.0F);
				}
				if (!currentProject.hasWalls()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectWalls(currentProject, 20.0F);
				}
				if (!currentProject.hasThermoMeasuring()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectThermo(currentProject, 20.0F);
				}
				if (!currentProject.hasPictureList()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectPicture(currentProject, 20.0F);
				}

				if (!currentProject.hasCalculators()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectCalculators(currentProject, 20.0F);
				}
				// Thermal images are pictures flagged isThermalPicture, so the picture loader also
				// covers this case.
				if (!currentProject.hasThermalList()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectPicture(currentProject, 20.0F);
				}
				if (!currentProject.hasNote()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectNote(currentProject, 20.0F);
				}
				if (!currentProject.hasTodo()) {
					MeasuringMasterApp.getProjectManager(this).loadProjectTodo(currentProject, 20.0F);
				}
				// measurementList keeps its empty initial value when the manager is missing.
				IMeasurementManager measurementManager = MeasuringMasterApp.getMeasurementManager(this);
				if (measurementManager != null)
					measurementList = measurementManager.getMeasurements();


				// Plans are split by isQuickSketch, regular plans here and quick sketches in the
				// next loop. Each list is sorted with comparator 3 and then gets the null
				// placeholder at index 0.
				for (int i = 0; i < currentProject.getPlans().size(); i++) {
					if (!currentProject.getPlans().get(i).isQuickSketch()) {
						planList.add(currentProject.getPlans().get(i));
					}
				}
				Collections.sort(planList, PlanModel.getComparator(3));
				planList.add(0, null);

				for (int i = 0; i < currentProject.getPlans().size(); i++) {
					if (currentProject.getPlans().get(i).isQuickSketch()) {
						sketchList.add(currentProject.getPlans().get(i));
					}
				}
				Collections.sort(sketchList, PlanModel.getComparator(3));
				sketchList.add(0, null);

				// Walls are copied into a separate list so the sort does not reorder the project's
				// own list.
				for (int i = 0; i < currentProject.getWalls().size(); i++) {
					wallList.add(currentProject.getWalls().get(i));
				}
				Collections.sort(wallList, WallModel.getComparator(3));
				wallList.add(0, null);


				for (int i = 0; i < currentProject.getThermoList().size(); i++) {
					thermoList.add(currentProject.getThermoList().get(i));
				}
				Collections.sort(thermoList, ThermoModel.getComparator(3));

				thermoList.add(0, null);


				// Pictures flagged isThermalPicture are left out here and collected into
				// thermalImageList below, so no picture appears in both groups.
				for (int i = 0; i < currentProject.getPictures().size(); i++) {
					if (!currentProject.getPictures().get(i).isThermalPicture())
						pictureList.add(currentProject.getPictures().get(i));
				}
				Collections.sort(pictureList, PictureModel.getComparator(3));
				pictureList.add(0, null);


				for (int i = 0; i < currentProject.getCalculator().size(); i++) {
					areaList.add(currentProject.getCalculator().get(i));
				}
				Collections.sort(areaList, CalculatorModel.getComparator(3));
				areaList.add(0, null);

				for (int i = 0; i < currentProject.getPictures().size(); i++) {
					if (currentProject.getPictures().get(i).isThermalPicture()) {
						thermalImageList.add(currentProject.getPictures().get(i));
					}
				}
				Collections.sort(thermalImageList, PictureModel.getComparator(3));
				thermalImageList.add(0, null);


				// Deleted notes and to-dos are dropped here. With the placeholder, noteList.size()
				// > 1 therefore holds exactly when a non-deleted note exists.
				for (int i = 0; i < currentProject.getNote().size(); i++) {
					if (!currentProject.getNote().get(i).isDeleted())
						noteList.add(currentProject.getNote().get(i));
				}
				Collections.sort(noteList, NoteModel.getComparator(3));
				noteList.add(0, null);

				for (int i = 0; i < currentProject.getTodo().size(); i++) {
					if (!currentProject.getTodo().get(i).isDeleted())
						todosList.add(currentProject.getTodo().get(i));
				}
				Collections.sort(todosList, NoteModel.getComparator(3));
				todosList.add(0, null);

			} else {
				// Without a project each list still gets its placeholder, so every group key exists.
				planList.add(null);
				sketchList.add(null);
				wallList.add(null);
				thermoList.add(null);
				pictureList.add(null);
				areaList.add(null);
				thermalImageList.add(null);
				noteList.add(null);
				todosList.add(null);
			}
			// Builds the groups with nothing preselected. Every list holds at least its
			// placeholder, so all twelve keys "0" to "11" exist, and the key lookups in the other
			// methods depend on that.
			prepareItemsListElements(planList, sketchList, wallList, pictureList, thermoList,
					areaList, thermalImageList, isAllOptionsSelected,
					isAngleChecked, isSelfMeasuredChecked, noteList, todosList, measurementList);

            refreshExpandableExportChooserItems();

			// Rebuilds every group with all rows selected, which replaces any earlier manual
			// choices. First it records whether rows 0 and 1 of group "9" are selected into
			// isAngleChecked and isSelfMeasuredChecked.
			findViewById(R.id.export_choose_all).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isAllOptionsSelected = true;
					isAngleChecked = false;
					isSelfMeasuredChecked = false;
				   for (int i = 0; i < listExportChooserChild.get( "9" ).size(); i++) {
					   if (listExportChooserChild.get("9").get(i).isSelected()) {
						   if (listExportChooserChild.get("9").get(0).isSelected()) {
							   isAngleChecked = true;
						   }
						   if (listExportChooserChild.get("9").get(1).isSelected()) {
							   isSelfMeasuredChecked = true;
						   }
					   }

				   }
					prepareItemsListElements(planList, sketchList, wallList, pictureList, thermoList,
							areaList, thermalImageList, isAllOptionsSelected, isAngleChecked,
							isSelfMeasuredChecked, noteList, todosList, measurementList);
					refreshExpandableExportChooserItems();
				}
			});
			// The footer holding the unit and decimal spinners is added to the list, so it scrolls
			// below the last group.
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			View mFooterView =  inflater.inflate(R.layout.export_chooser_footer_view, null, false);
			expandableListExportChooser.addFooterView(mFooterView);


			// Opens the global export settings with the EXPORT_ACTIVITY extra set. Coming back
			// triggers restore through onResume, because onExport is true again by then.
			findViewById(R.id.export_global_button_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProjectExportOptionsChooserActivity.this,
							ExportGlobalSettingsActivity.class);
					intent.putExtra("com.bosch.measuringmaster.ui.activity.EXPORT_ACTIVITY", true);
					startActivity(intent);
				}
			});
			spinnerUnit = mFooterView.findViewById(R.id.spinner_unit);
			spinnerUnit.setOnItemSelectedListener(this);

			spinnerDecimals = mFooterView.findViewById(R.id.spinner_decimal);
			spinnerDecimals.setOnItemSelectedListener(this);

			List<Unit> unitList;
			// Copied into an ArrayList because the list returned by Arrays.asList has a fixed size
			// and would reject the remove on the next line.
			unitList = new ArrayList<>(Arrays.asList(Unit.values(getApplicationContext())));
			// 坪 is left out of the export unit choices. Formatting code below still checks
			// appSettings.getUnit() against it.
			unitList.remove(Unit.坪);
			unitsAdapter = new ArrayAdapter<Unit>(ProjectExportOptionsChooserActivity.this,
					R.layout.simple_spinner_item_modified, unitList);
			unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerUnit.setAdapter(unitsAdapter);
			// Must run after the groups and both spinners exist, because it writes into group "9"
			// and selects positions in both spinners.
			getExportSettingsAndSetCheckbox();
		}

	}




	/**
	 * Copies stored export settings into the screen. Rows 0 and 1 of group "9" get the notes and
	 * to-dos flags only on the first call or when settings report a change; the loop repeats the
	 * same two assignments once per row. The unit comes from export settings when those were
	 * modified, otherwise from app settings. The decimal spinner is rebuilt for that unit and set
	 * to the stored count capped at 4, so a stored 6 gives min(4, 6) = 4 and selects entry "4".
	 */
	private void getExportSettingsAndSetCheckbox()
	{
		ExportSettings settings = getExportSettings();
		if(settings.isSettingsChanged() || firstTime )
		{
			if(listExportChooserChild != null && listExportChooserChild.size() != 0) {
				for (int i = 0; i < listExportChooserChild.get("9").size(); i++) {
					if (settings != null) {
						listExportChooserChild.get("9").get(0).setSelected(settings.isExportNotes());
						notescheck = settings.isExportNotes();
					}
					if (settings != null) {
						listExportChooserChild.get("9").get(1).setSelected(settings.isExportTodos());
						todocheck = settings.isExportTodos();
					}
				}
			}
			anglesCheck = settings.isExportAngles();
			selfMeasuredCheck = settings.isExportOnlySelfMeasured();
			firstTime = false;
		}
		// Cleared here so that the onResume following onCreate skips a second restore; onResume
		// sets it back to true.
		onExport = false;

		Unit currentUnit;
		currentUnit = settings.isSettingsModified() ? settings.getUnit() : appSettings.getUnit();

		if (currentUnit != null) {
			// ArrayAdapter.getPosition returns -1 for a unit the adapter lacks, such as 坪, and in
			// that case the spinner keeps its current selection.
			int unitIndex = unitsAdapter.getPosition(currentUnit);
			if (unitIndex > -1) {
				spinnerUnit.setSelection(unitIndex);
			}

			int decimals = settings.isSettingsModified() ? Math.min(4, settings.getDecimalPlaces())
					: Math.min(4, appSettings.getDecimalPlaces());


			spinnerDecimals.setAdapter(getDecimalsAdapter(currentUnit.getMaxDecimalPlaces()));

			spinnerDecimals.setSelection(decimals);
		}
		// The group data may have changed above, so the list adapter is rebuilt to show the new
		// checkbox states.
		refreshExpandableExportChooserItems();

	}

	/**
	 * Clears and rebuilds the whole group structure. The order of the calls fixes the keys: each
	 * builder stores its rows under the current header count before adding its header, so plans
	 * get "0", quick sketches "1" and so on through to-dos at "11". Moving or dropping a call
	 * shifts every later key, and the fixed key lookups elsewhere then read the wrong group.
	 */
	private void prepareItemsListElements(List<PlanModel> planList, List<PlanModel> sketchList,
										  List<WallModel> wallList, List<PictureModel> pictureList, List<ThermoModel> thermoList,
										  List<CalculatorModel> areaList, List<PictureModel> thermalImageList,
										  boolean isAllOptionsSelected, boolean isAngleChecked,
										  boolean isSelfMeasuredChecked,
										  List<NoteModel> noteList, List<NoteModel> todosList,List<DistanceMeasurement> measurementList) {

		if (listExportChooserChild != null) {
			listExportChooserChild.clear();
		}

		if (listExportChooserHeader != null) {
			listExportChooserHeader.clear();
		}
		addPlanItemsList(planList, isAllOptionsSelected);
		addQuickSketchItemsList(sketchList, isAllOptionsSelected);
		addWallItemsList(wallList, isAllOptionsSelected);
		addAreaCalculatorItemsList(areaList, isAllOptionsSelected);
		addPictureItemsList(pictureList, isAllOptionsSelected);
		addMeasurementList(measurementList, isAllOptionsSelected);
		addThermoItemsList(thermoList, isAllOptionsSelected);
		addThermalItemsList(thermalImageList, isAllOptionsSelected);

		// Group "8" has one row. Its selection becomes materialCheck at export time, and it is not
		// named choose_all, so a tap toggles only this row.
		items = new ArrayList<>();
		ExportChooserAdapterItem materialCalculatorAdapter = new ExportChooserAdapterItem();
		materialCalculatorAdapter.setName(getResources().getString(R.string.calculation_selected_fucntions));
		materialCalculatorAdapter.setIdentifier(getResources().getString(R.string.material_calculator));
		materialCalculatorAdapter.setCreatedDate(null);
		materialCalculatorAdapter.setIsPlan(false);
		materialCalculatorAdapter.setSectionSeperator(false);
		materialCalculatorAdapter.setChooseAllEnabled(true);
		materialCalculatorAdapter.setSelected(isAllOptionsSelected);
		items.add(materialCalculatorAdapter);
		listExportChooserChild.put(String.valueOf(listExportChooserHeader.size()), items);
		listExportChooserHeader.add(getResources().getString(R.string.material_calcualtion));

		// Group "9" holds two independent rows, notes at position 0 and to-dos at position 1.
		// createPDFExportItems and getExportSettingsAndSetCheckbox address them by those
		// positions.
		items = new ArrayList<>();
		ExportChooserAdapterItem notes = new ExportChooserAdapterItem();
		notes.setName(getResources().getString(R.string.notes_selected_fucntions));
		notes.setIdentifier(getResources().getString(R.string.attachment)+
				getResources().getString(R.string.note));
		notes.setCreatedDate(null);
		notes.setIsPlan(false);
		notes.setSectionSeperator(false);
		notes.setChooseAllEnabled(true);
		notes.setSelected(isAllOptionsSelected);
		items.add(notes);

		ExportChooserAdapterItem todos = new ExportChooserAdapterItem();
		todos.setName(getResources().getString(R.string.todos_selected_fucntions));
		todos.setIdentifier(getResources().getString(R.string.attachment)+getResources().getString(R.string.to_do));
		todos.setCreatedDate(null);
		todos.setIsPlan(false);
		todos.setSectionSeperator(false);
		todos.setChooseAllEnabled(true);
		todos.setSelected(isAllOptionsSelected);
		items.add(todos);
		listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
		listExportChooserHeader.add(getResources().getString(R.string.attachment));

		// Group "10" holds a single choose-all row that stands for every non-deleted note at once.
		// When only the placeholder exists, a disabled no-items row is shown instead.
		if (noteList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);
			items.add(chooseAllAdapter);

			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.notes));
		}

		else if (noteList.size()==1){
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.notes));
		}
		// Group "11" works the same way for to-dos: one choose-all row covering all of them, or a
		// no-items row when the list holds only its placeholder.
		if (todosList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);
			items.add(chooseAllAdapter);

			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.to_dos));
		}
		else if (todosList.size()==1){
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.to_dos));
		}

	}

	/**
	 * Builds group "7". With at least one image, which means size > 1 counting the placeholder, it
	 * adds a choose-all row followed by one row per image. With only the placeholder it adds a
	 * single disabled no-items row. An empty list would add no group and shift the keys of all
	 * later groups.
	 */
	private void addThermalItemsList(List<PictureModel> thermalImageList,
									 boolean isAllOptionsSelected) {
		if (thermalImageList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);
			items.add(chooseAllAdapter);

			// Starts at 1 to skip the placeholder, so row i of the group shows image i of the
			// list.
			for (int i = 1; i < thermalImageList.size(); i++) {
				ExportChooserAdapterItem item = new ExportChooserAdapterItem();
				if (thermalImageList.get(i) != null
						&& thermalImageList.get(i).getThermalName() != null
						&& !thermalImageList.get(i).getThermalName().isEmpty()) {
					item.setName(thermalImageList.get(i).getThermalName());
				} else {
					// Falls back to the picture's plain name when the thermal name is missing or
					// empty.
					item.setName(thermalImageList.get(i).getName());
				}
				item.setIdentifier(thermalImageList.get(i).getIdentifier());
				item.setCreatedDate(JsonUtils.formatDateForPlanList(thermalImageList.get(i)
						.getCreatedDate()));
				item.setIsPlan(true);
				item.setSectionSeperator(false);
				item.setChooseAllEnabled(true);
				item.setSelected(isAllOptionsSelected);
				items.add(item);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.thermal_image));
		} else if (thermalImageList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.thermal_image));
		}
	}

	/**
	 * Builds group "6" from the thermo measurements with the same layout: choose-all plus one row
	 * per entry, or a no-items row when only the placeholder is present.
	 */
	private void addThermoItemsList(List<ThermoModel> thermoList,boolean isAllOptionsSelected) {
		if (thermoList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);
			items.add(chooseAllAdapter);

			for (int i = 1; i < thermoList.size(); i++) {
				ExportChooserAdapterItem item = new ExportChooserAdapterItem();
				item.setName(thermoList.get(i).getName());
				item.setIdentifier(thermoList.get(i).getIdentifier());
				item.setCreatedDate(JsonUtils.formatDateForPlanList(thermoList.get(i)
						.getCreatedDate()));
				item.setIsPlan(true);
				item.setSectionSeperator(false);
				item.setChooseAllEnabled(true);
				item.setSelected(isAllOptionsSelected);
				items.add(item);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.thermo_measuring));
		} else if (thermoList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.thermo_measuring));
		}

	}

	/**
	 * Builds group "5". This list has no placeholder, so the test is size() > 0. The group never
	 * lists single measurements: three measurements still give one choose-all row, and selecting
	 * it exports all three result names.
	 */
	private void addMeasurementList(List<DistanceMeasurement> measurementList,boolean isAllOptionsSelected) {
		if (measurementList.size() > 0) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);
			items.add(chooseAllAdapter);

			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.measurement_list));
		} else if (measurementList.size()==0) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.measurement_list));
		}

	}
	/**
	 * Builds group "4" from pictures that are not thermal, with choose-all plus one row per
	 * picture, or a no-items row.
	 */
	private void addPictureItemsList(List<PictureModel> pictureList,
									 boolean isAllOptionsSelected) {
		if (pictureList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);
			items.add(chooseAllAdapter);

			for (int i = 1; i < pictureList.size(); i++) {
				ExportChooserAdapterItem item = new ExportChooserAdapterItem();
				item.setName(pictureList.get(i).getName());
				item.setIdentifier(pictureList.get(i).getIdentifier());
				item.setCreatedDate(JsonUtils.formatDateForPlanList(pictureList.get(i)
						.getCreatedDate()));
				item.setIsPlan(true);
				item.setSectionSeperator(false);
				item.setChooseAllEnabled(true);
				item.setSelected(isAllOptionsSelected);
				items.add(item);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.pictures));
		} else if (pictureList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.pictures));
		}
	}

	/**
	 * Builds group "3" from the area calculators. Each row carries the calculator's identifier,
	 * which is what the service receives as AreaCalculator.
	 */
	private void addAreaCalculatorItemsList(List<CalculatorModel> areaList,
											boolean isAllOptionsSelected) {
		if (areaList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);

			items.add(chooseAllAdapter);

			for (int i = 1; i < areaList.size(); i++) {
				ExportChooserAdapterItem area = new ExportChooserAdapterItem();
				area.setName(areaList.get(i).getName());
				area.setIdentifier(areaList.get(i).getIdentifier());
				area.setCreatedDate(JsonUtils.formatDateForPlanList(areaList.get(i)
						.getCreatedDate()));
				area.setIsPlan(true);
				area.setSectionSeperator(false);
				area.setChooseAllEnabled(true);
				area.setSelected(isAllOptionsSelected);
				items.add(area);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.area_calculation));
		} else if(areaList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.area_calculation));
		}
	}

	/**
	 * Builds group "2" from the project's walls. Unlike the other groups, its item rows are marked
	 * with isPlan false.
	 */
	private void addWallItemsList(List<WallModel> wallList, boolean isAllOptionsSelected) {
		if (wallList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);

			items.add(chooseAllAdapter);

			for (int i = 1; i < wallList.size(); i++) {
				ExportChooserAdapterItem item = new ExportChooserAdapterItem();
				item.setName(wallList.get(i).getName());
				item.setIdentifier(wallList.get(i).getIdentifier());
				item.setCreatedDate(JsonUtils.formatDateForPlanList(wallList.get(i)
						.getCreatedDate()));
				item.setIsPlan(false);
				item.setSectionSeperator(false);
				item.setChooseAllEnabled(true);
				item.setSelected(isAllOptionsSelected);
				items.add(item);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.unattached_walls));
		}
		else if(wallList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.unattached_walls));
		}
	}

	/**
	 * Builds group "1" from plans flagged as quick sketches, in the sorted order set up in
	 * onCreate.
	 */
	private void addQuickSketchItemsList(List<PlanModel> sketchList, boolean isAllOptionsSelected) {
		if (sketchList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);

			items.add(chooseAllAdapter);

			for (int i = 1; i < sketchList.size(); i++) {
				ExportChooserAdapterItem item = new ExportChooserAdapterItem();
				item.setName(sketchList.get(i).getName());
				item.setIdentifier(sketchList.get(i).getIdentifier());
				item.setCreatedDate(JsonUtils.formatDateForPlanList(sketchList.get(i)
						.getCreatedDate()));
				item.setIsPlan(true);
				item.setSectionSeperator(false);
				item.setChooseAllEnabled(true);
				item.setSelected(isAllOptionsSelected);
				items.add(item);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.quick_sketch));
		}
		else if (sketchList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.quick_sketch));
		}
	}

	/**
	 * Builds group "0" from regular plans. Their identifiers become sortedPlans, which is used for
	 * the PDF and also for the material summary.
	 */
	private void addPlanItemsList(List<PlanModel> planList, boolean isAllOptionsSelected) {
		if (planList.size() > 1) {

			items = new ArrayList<>();
			ExportChooserAdapterItem chooseAllAdapter = new ExportChooserAdapterItem();
			chooseAllAdapter.setName(getResources().getString(R.string.choose_all));
			chooseAllAdapter.setIdentifier("");
			chooseAllAdapter.setCreatedDate(null);
			chooseAllAdapter.setIsPlan(false);
			chooseAllAdapter.setSectionSeperator(false);
			chooseAllAdapter.setChooseAllEnabled(true);
			chooseAllAdapter.setSelected(isAllOptionsSelected);

			items.add(chooseAllAdapter);

			for (int i = 1; i < planList.size(); i++) {
				ExportChooserAdapterItem item = new ExportChooserAdapterItem();
				item.setName(planList.get(i).getName());
				item.setIdentifier(planList.get(i).getIdentifier());
				item.setCreatedDate(JsonUtils.formatDateForPlanList(planList.get(i).getCreatedDate()));
				item.setIsPlan(true);
				item.setSectionSeperator(false);
				item.setChooseAllEnabled(true);
				item.setSelected(isAllOptionsSelected);
				items.add(item);
			}
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.plans));
		}
		else if (planList.size() == 1) {
			items = new ArrayList<>();
			ExportChooserAdapterItem noItem = new ExportChooserAdapterItem();
			noItem.setName(getResources().getString(R.string.no_items_to_display));
			noItem.setIdentifier("");
			noItem.setCreatedDate(null);
			noItem.setIsPlan(false);
			noItem.setSectionSeperator(false);
			noItem.setChooseAllEnabled(false);
			items.add(noItem);
			listExportChooserChild.put( String.valueOf(listExportChooserHeader.size()), items);
			listExportChooserHeader.add(getResources().getString(R.string.plans));
		}
	}


	/**
	 * Creates a new adapter over the same header list and child map, so the rows the callbacks
	 * change are the objects the adapter draws. Every group is then expanded.
	 */
	private void refreshExpandableExportChooserItems() {
		projectExportChooserAdapter = new ProjectExportChooserExpandableListAdapter(this,
				listExportChooserHeader, listExportChooserChild);
		projectExportChooserAdapter.setCheckBoxChangesListener(this);

		expandableListExportChooser.setAdapter(projectExportChooserAdapter);
		for (int i = 0; i < projectExportChooserAdapter.getGroupCount(); i++)
			expandableListExportChooser.expandGroup(i);

		expandableListExportChooser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				// Returning true consumes the click on groups 8 to 11, so those groups stay
				// expanded; groups 0 to 7 collapse and expand as usual.
				if (i > 7) {
					return true;
				}
				return false;
			}
		});
		// Re-evaluated after each rebuild because a rebuild can change which rows are selected.
		enableDisableCalculateButton();
	}
	@Override
	public void onPause() {

		// Uses the same permission check as onResume, which registered the receivers, so
		// unregistering only happens after they were registered.
		if (DeviceUtils.checkStoragePermission(this))
		{
			if (progress != null)
				progress.dismiss();
			unregisterReceiver(mReceiverPDF);
			unregisterReceiver(mReceiverProcoreExport);
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DeviceUtils.checkStoragePermission(this)) {
			// Both receivers are registered only while the activity is resumed, so a broadcast
			// sent while it is paused is missed unless it is sticky.
			registerAppReceiver(mReceiverPDF, new IntentFilter("PROJECT_PDF_CREATED"));
			registerAppReceiver(mReceiverProcoreExport, new IntentFilter("PROCORE_UPLOAD_RESULT"));
			// Resets to sensor portrait on every resume, which also releases the orientation lock
			// that exportPdf sets.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			// onExport is false only on the resume right after onCreate, so this reloads settings
			// only when coming back from another screen.
			if (onExport == true) {
				restore();
			}
			onExport = true;

		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 a context-registered receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}


	/**
	 * BroadcastReceiver for the PDF export result.
	 */
	private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent2) {
			// When the service reports a created file, the progress dialog closes and the file is
			// either uploaded, with the language switched back afterwards, or opened for viewing.
			// The viewing path restores the language inside handleShareFileCreated.
			if ("PROJECT_PDF_CREATED".equals(intent2.getAction())) {
				if (ProjectExportOptionsChooserActivity.this.progress != null && ProjectExportOptionsChooserActivity.this.progress.isShowing()) {
					ProjectExportOptionsChooserActivity.this.progress.dismiss();
				}
				if(uploadToProcore)
				{
					uploadFileToProcore(intent2);
					restoreSavedLanguage();
				}
				else
				{
					handleShareFileCreated(intent2);
				}
			} else {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}

				Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Switches back to the language and locale saved before an export in English. */
	private void restoreSavedLanguage() {
		// Clearing savedLanguageKey at the end turns any later call into a no-op until exportPdf
		// switches the language again.
		if (savedLanguageKey != null) {
			Configuration config = new Configuration();
			// Rebuilds the saved locale from its stored string and makes it the process-wide
			// default again, undoing Locale.setDefault in exportPdf.
			Locale locale = new Locale(savedLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			appSettings.setLanguageKey(savedLanguageKey);
			getResources().updateConfiguration(config, null);
			savedLanguageKey = null;
		}
	}

	/**
	 * Reads PDF_FILE_PATH from the broadcast. When the file exists and some app handles
	 * ACTION_VIEW for application/pdf, the file opens with request code 10, and onActivityResult
	 * offers mail if the viewer is closed without a result. With no such app a toast appears and
	 * mail is offered at once. A null path gives an error toast, while a path whose file is
	 * missing shows nothing.
	 */
	private void handleShareFileCreated(Intent intent2) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (intent2 != null) {
			filePath = intent2.getStringExtra("PDF_FILE_PATH");
			Intent docIntent;
			try {
				if (filePath != null) {
					File file = new File(filePath);
					if(file.exists())
					{
						docIntent = new Intent(Intent.ACTION_VIEW);
						docIntent.setType("application/pdf");

						List<ResolveInfo> apps = getPackageManager().queryIntentActivities(docIntent,
								PackageManager.MATCH_DEFAULT_ONLY);
						// Only checks that a PDF viewer exists; the query uses just the type
						// because the file URI is attached afterwards.
						if (apps.size() > 0) {
							Uri uri = FileUtils.getFileURI(file);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// Grants the chosen viewer read access to the URI produced by
								// FileUtils.getFileURI.
								docIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}

							docIntent.setDataAndType(uri, "application/pdf");
							startActivityForResult(docIntent, 10);
						} else {
							Toast.makeText(this, R.string.pdf_preview_not_present, Toast.LENGTH_LONG).show();
							exportPdfViaMail(filePath, currentProject.getName());
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
				}
				// This undoes the temporary switch made in exportPdf. savedLocale holds the
				// locale string and savedLanguageKey holds the language key saved before the export.
				restoreSavedLanguage();
				// Removing the sticky broadcast stops the same result from being delivered again
				// when the receiver is registered on a later resume.
				removeStickyBroadcast(intent2);

			} catch (ActivityNotFoundException e) {
			    e.printStackTrace();
			}
		}
	}

	/**
	 * After the PDF preview is closed without result, the PDF is offered for sending by mail.
	 *
	 * @param requestCode
	 *            The request code
	 *
	 * @param resultCode
	 *            The result code
	 *
	 * @param data
	 *            The result intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 comes from handleShareFileCreated. Only RESULT_CANCELED leads to the
		// mail offer, using the static filePath from the last broadcast.
		if (requestCode == 10) {
			if (resultCode == RESULT_CANCELED) {
				if(filePath !=null) {
					exportPdfViaMail(filePath, currentProject.getName());
				}
				else
				{
					Toast.makeText(this, getString(R.string.pdf_create_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Handle the action bar navigation item clicks.
	 *
	 * @param clickedView
	 *            The clicked view
	 */
	@Override
	public void onActionBarItemClick(View clickedView) {
		// Only the close icon is handled; it ends the activity without exporting.
		switch (clickedView.getId()) {
			case R.id.icon_nav_close:
				finish();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The export button stores the current choices, exports, and then reloads settings into
		// the screen. export itself calls store again after collecting the selections.
		switch (v.getId()) {
			case R.id.export_calculate:
				store();
				export();
				restore();
				break;
			case R.id.button_cancel:
				dismiss();
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Fraction units disable the decimal spinner. For every unit the decimal choices are
		// rebuilt up to that unit's maximum, keeping the previous position clamped: position 3
		// with a unit whose maximum is 2 gives min(2, 3) = 2, with entries "0", "1" and "2".
		if (parent == spinnerUnit) {
			Unit selectedUnit = unitsAdapter.getItem(position);
			if (selectedUnit != null && (selectedUnit.equals(Unit.ftfractin) || selectedUnit.equals(Unit.fractin))) {
				spinnerDecimals.setEnabled(false);
			} else {
				spinnerDecimals.setEnabled(true);
			}
			int maxDecimals = selectedUnit.getMaxDecimalPlaces();
			int decimalsSelection = Math.min(maxDecimals, spinnerDecimals.getSelectedItemPosition());
			spinnerDecimals.setAdapter(getDecimalsAdapter(maxDecimals));
			spinnerDecimals.setSelection(decimalsSelection);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Creates the adapter for the spinnerDecimals to allow the designated number of decimals.
	 */
	private SpinnerAdapter getDecimalsAdapter(int maxDecimals) {
		// Entries run from "0" to maxDecimals inclusive, so maxDecimals 3 gives four entries. A
		// spinner position therefore equals the decimal count, which store and the settings loader
		// rely on.
		List<String> decimalsList = new ArrayList<>();
		for (int i = 0; i <= maxDecimals; i++) {
			decimalsList.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,  R.layout.simple_spinner_item_modified,decimalsList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void export() {
		if (expSettings != null) {
			expSettings.isExportNotes();
			expSettings.isExportTodos();
		}

		createPDFExportItems(listExportChooserChild);

		store();
		if (pdfExporter != null) {
			exportPdf(this,getExportSettings(), sortedPlans, sortedQuickSkecth, sortedWalls, sortedThermos, sortedPictures,
					sortedAreas, sortedThermalImages, materialCheck, sortedNotes,sortedTodos,sortedMeasurements);
		}
	}

	/**
	 * Shows the progress dialog and, for four UI locales, switches the language to English. It
	 * then locks the orientation and hands off to renderPdfNewChooser. The language switch stays
	 * in effect until a PDF broadcast arrives, and both of its handlers restore the saved
	 * language.
	 */
	private void exportPdf(Activity context, ExportSettings exportSettings, ArrayList<String> sortedPlans,
						  ArrayList<String> sortedQuickSkecth, ArrayList<String> sortedWalls,
						  ArrayList<String> sortedThermos, ArrayList<String> sortedPictures,
						  ArrayList<String> sortedAreas, ArrayList<String> sortedThermalImages,
						  Boolean materialCheck, ArrayList<String> sortedNotes,ArrayList<String> sortedTodos,
						  ArrayList<String> sortedMeasurements) {
		DeviceUtils.isTablet(context);

		if (context != null) {
			IPdfRenderer pdfRenderer = PdfRendererFactory.createPdfRenderer(context);
			progress = ProgressDialog.show(context, "",
					context.getResources().getString(R.string.exporting_to_pdf), true);
			Configuration config = new Configuration();

			// For these four UI locales, the export switches the resources, the process-wide
			// default locale and the language key to English and the default language. The
			// previous values are kept in savedLocale and savedLanguageKey so handleShareFileCreated can
			// switch back.
			if(appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_thai_export)))
			{
				savedLocale = this.getResources().getString(R.string.lang_thai_export);
				savedLanguageKey = appSettings.getLanguageKey();
				// The Configuration passed to updateConfiguration is new and carries only the
				// locale, and Locale.setDefault affects the whole process, not just this activity.
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				config.locale = locale;
				appSettings.setLanguageKey(this.getResources().getString(R.string.default_language));
				this.getResources().updateConfiguration(config, null);

			}
			else if(appSettings.getLocale().toString().equals(this.getResources().getString(R.string.lang_arabic_export)))
			{
				savedLocale = this.getResources().getString(R.string.lang_arabic_export);
				savedLanguageKey = appSettings.getLanguageKey();
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				config.locale = locale;
				appSettings.setLanguageKey(this.getResources().getString(R.string.default_language));
				this.getResources().updateConfiguration(config, null);

			}
			else if(appSettings.getLocale().toString().equals(this.getResources().getString(R.string.lang_farsi_export)))
			{
				savedLocale = this.getResources().getString(R.string.lang_farsi_export);
				savedLanguageKey = appSettings.getLanguageKey();
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				config.locale = locale;
				appSettings.setLanguageKey(this.getResources().getString(R.string.default_language));
				this.getResources().updateConfiguration(config, null);

			}
			else if(appSettings.getLocale().toString().equals(this.getResources().getString(R.string.lang_ko)))
			{
				savedLocale = this.getResources().getString(R.string.lang_ko);
				savedLanguageKey = appSettings.getLanguageKey();
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				config.locale = locale;
				appSettings.setLanguageKey(this.getResources().getString(R.string.default_language));
				this.getResources().updateConfiguration(config, null);

			}

			// Shows the dialog again if it stopped showing between its creation and this point.
			if (progress != null && !progress.isShowing()) {
				progress = ProgressDialog.show(context, "",
						context.getResources().getString(R.string.exporting_to_pdf), true);
			}
			// From API 18 the current rotation is frozen. Older versions fall back to sensor
			// landscape or sensor portrait, whichever matches the current orientation. onResume
			// and the upload receiver release this lock.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			} else {
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else{
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}

			renderPdfNewChooser(context, pdfRenderer, exportSettings, sortedPlans,
					sortedQuickSkecth, sortedWalls, sortedThermos, sortedPictures,
					sortedThermalImages, sortedAreas, materialCheck, sortedNotes,sortedTodos,sortedMeasurements);
		}

	}

	/**
	 * Selected plan and wall identifiers are resolved to models only for the material summary, and
	 * identifiers with no matching model are dropped. PDFExportService itself receives the
	 * identifier lists, and its later broadcast reaches mReceiverPDF. Returns true once the
	 * service is started and false after a logged OutOfMemoryError, NullPointerException or other
	 * exception.
	 */
	private boolean renderPdfNewChooser(Activity context, IPdfRenderer pdfRenderer,
										ExportSettings exportSettings, ArrayList<String> sortedPlans,
										ArrayList<String> sortedQuickSkecth, ArrayList<String> sortedWalls,
										ArrayList<String> sortedThermos, ArrayList<String> sortedPictures,
										ArrayList<String> sortedThermalImages, ArrayList<String> sortedAreas,
										Boolean materialCheck, ArrayList<String> sortedNotes, ArrayList<String> sortedTodos,
										  ArrayList<String> sortedMeasurements) {
		try {
			ArrayList<PlanModel> PlanList = new ArrayList<>();
			ArrayList<WallModel> WallList = new ArrayList<>();

			for (String id : sortedPlans) {
				PlanModel tempPlanModel = currentProject.getPlanById(id);
				if (tempPlanModel != null) {
					PlanList.add(tempPlanModel);
				}
			}

			for (String id : sortedWalls) {
				WallModel tempWallModel = currentProject.getWallById(id);
				if (tempWallModel != null) {
					WallList.add(tempWallModel);
				}
			}
			// materialCheck is a Boolean unboxed here. It starts false, and createPDFExportItems
			// sets it before this runs.
			if (materialCheck) {
				calculateMeasurements(context, PlanList, WallList, exportSettings);
			}

			Intent intent = new Intent(getApplicationContext(), PDFExportService.class);
			intent.putExtra("ProjectID", currentProject.getIdentifier());
			intent.putExtra("SortedPlans", sortedPlans);
			intent.putExtra("SortedQuickSketch", sortedQuickSkecth);
			intent.putExtra("SORTED_WALLS", sortedWalls);
			intent.putExtra("SortedPictures", sortedPictures);
			intent.putExtra("SortedThermalImages", sortedThermalImages);
			intent.putExtra("SortedThermos", sortedThermos);
			intent.putExtra("MaterialCalculator", materialCheck);
			intent.putExtra("AreaCalculator", sortedAreas);
			// SELECTED_AREAS and SELECTED_NAMES carry the same plan and wall lists as SortedPlans
			// and SORTED_WALLS.
			intent.putExtra("SELECTED_AREAS", sortedPlans);
			intent.putExtra("SELECTED_NAMES", sortedWalls);
			intent.putExtra("notescheck", notescheck);
			intent.putExtra("todocheck", todocheck);
			intent.putExtra("sortedNotes", sortedNotes);
			intent.putExtra("sortedTodos", sortedTodos);
			intent.putExtra("sortedMeasurements", sortedMeasurements);
			intent.putExtra("isProjectLevelExport", true);
			intent.putExtra("language", appSettings.getLocale().getLanguage());
			startService(intent);

			return true;
		} catch (OutOfMemoryError error) {
			Log.e("ProjectDetailsFragment", "OutOfMemoryError ", error);
		} catch (NullPointerException ne) {
			Log.e("ProjectDetailsFragment", " NullPointerException ");
			ne.printStackTrace();

		} catch (Exception e) {
			Log.e("ProjectDetailsFragment", "Exception ", e);
		}
		return false;
	}


	/**
	 * The first call fetches the export settings from the settings manager; every later call
	 * returns that same cached object.
	 */
	private ExportSettings getExportSettings() {
		if (expSettings == null) {
			expSettings = MeasuringMasterApp.getSettingsManager(this).getExportSettings();
		}
		return expSettings;
	}


	/** Restores saved settings. */
	private void restore() {
		// Reapplies stored settings to the checkboxes and spinners and clears onExport as a side
		// effect.
		getExportSettingsAndSetCheckbox();
	}

	private void setChecked(int id, boolean checked) {
		// Does nothing when the id is missing or names a view that is not a CheckBox.
		View checkable = findViewById(id);
		if (checkable instanceof CheckBox) {
			((CheckBox) checkable).setChecked(checked);
		}
	}

	private void setdisable(int id, boolean disable) {

		// Views that are missing or not a CheckBox are left untouched.
		View view1 = findViewById(id);
		if (view1 instanceof CheckBox) {
			// Disable and hide the CheckBox
			view1.setEnabled(false);
			view1.setVisibility(View.GONE);
		}
	}

	/** Stores settings. */
	private void store() {
		// Writes the checkbox flags and both spinner choices into the cached export settings and
		// persists them with settings.store(). The decimal position is the decimal count because
		// of getDecimalsAdapter. Position -1, meaning nothing is selected, and a null unit are
		// skipped, so the stored values stay as they were.
		ExportSettings settings = getExportSettings();
		if (settings != null) {
			settings.setExportNotes(notescheck);
			settings.setExportTodos(todocheck);
			settings.setExportAngles(anglesCheck);
			settings.setExportOnlySelfMeasured(selfMeasuredCheck);

			int decimals = spinnerDecimals.getSelectedItemPosition();
			if (decimals >= 0) {
				settings.setDecimalPlaces(decimals);
			}

			Unit unit = (Unit) spinnerUnit.getSelectedItem();
			if (unit != null) {
				settings.setUnit(unit);
			}
			settings.store();
		}
	}

	@Override
	public void cancel() {

	}

	@Override
	public void dismiss() {
	}

	/**
	 * Adapter callback for a tapped row. A row named choose_all sets every row of its group to the
	 * opposite of its own current state, any other row toggles only itself, and separator rows are
	 * ignored. Example: choose-all unselected with three rows, one selected; tapping choose-all
	 * selects all four, and tapping it again clears all four. The choose-all rows, the export
	 * button and the view are then updated.
	 */
	@Override
	public void onCheckBoxClickExportChooser(int groupPosition, int childPosition) {

		// The map has one key per group, so comparing with its size bounds the key lookup.
		if (listExportChooserChild != null && groupPosition < listExportChooserChild.size()) {
			if (!listExportChooserChild.get(String.valueOf(groupPosition)).get( childPosition)
					.isSectionSeperator()) {
				if (listExportChooserChild.get(String.valueOf(groupPosition)).get(childPosition).getName()
						.equals(getString(R.string.choose_all)))
					if (!listExportChooserChild.get(String.valueOf(groupPosition)).get( childPosition)
							.isSelected()) {
						for (int i = 0; i < listExportChooserChild.get(String.valueOf(groupPosition)).size(); i++) {
								listExportChooserChild.get(String.valueOf(groupPosition)).get(i)
										.setSelected(true);
						}
					} else {
						for (int i = 0; i < listExportChooserChild.get(String.valueOf(groupPosition)).size(); i++) {
								listExportChooserChild.get(String.valueOf(groupPosition)).get(i)
										.setSelected(false);
						}
					}
				else {
						listExportChooserChild.get(String.valueOf(groupPosition)).get( childPosition).setSelected(
								!listExportChooserChild.get(String.valueOf(groupPosition)).get( childPosition)
										.isSelected());
				}
			}

		}
		// These run even when the guard above fails, so the choose-all rows and the button are
		// re-evaluated on every callback.
		enableDisableChooseAllButton(groupPosition);
		createSelectedDataMaterialList(listExportChooserChild, childPosition, groupPosition);
		enableDisableCalculateButton();
		projectExportChooserAdapter.notifyDataSetChanged();
	}

	/**
	 * Reconciles choose-all rows for groups 0 to 7. Any unselected row in the tapped group clears
	 * its choose-all. A two-row group's choose-all simply follows its only item. Then each list
	 * group except "5" gets its choose-all set when all its other rows are selected, so selecting
	 * three rows one by one in a three-item group ends with choose-all checked.
	 */
	private void enableDisableChooseAllButton(int groupPosition) {

		if(groupPosition <=7) {
			for (int i = 0; i < listExportChooserChild.get(String.valueOf(groupPosition)).size(); i++) {
				if (!listExportChooserChild.get(String.valueOf(groupPosition)).get( i)
						.isSelected()) {
					listExportChooserChild.get(String.valueOf(groupPosition)).get( 0)
							.setSelected(false);
				}
			}

			// With exactly one item, choose-all copies that item's state, including the unselect
			// case.
			if (listExportChooserChild.get(String.valueOf(groupPosition)).size() == 2) {
				if (listExportChooserChild.get(String.valueOf(groupPosition)).get( 1)
						.isSelected()) {
					listExportChooserChild.get(String.valueOf(groupPosition)).get( 0)
							.setSelected(true);
				} else {
					listExportChooserChild.get(String.valueOf(groupPosition)).get( 0)
							.setSelected(false);
				}
			}
			if (listExportChooserChild != null) {
				boolean isSelectedPlan = true;
				boolean isSelectedSketch = true;
				boolean isSelectedWalls = true;
				boolean isSelectedAreaCalculator = true;
				boolean isSelectedPictures = true;
				boolean isSelectedThermo = true;
				boolean isSelectedThermalImage = true;

				// Rows named choose_all are skipped, so only real items decide whether the whole
				// group counts as selected.
				for (int i = 0; i < listExportChooserChild.get("0").size(); i++) {
					if (!(listExportChooserChild.get("0").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get("0").get(i).isSelected()) {
							isSelectedPlan = false;
							break;
						}
					}
				}
				for (int i = 0; i < listExportChooserChild.get("1").size(); i++) {
					if (!(listExportChooserChild.get("1").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get("1").get(i).isSelected()) {
							isSelectedSketch = false;
							break;
						}
					}
				}
				for (int i = 0; i < listExportChooserChild.get("2").size(); i++) {
					if (!(listExportChooserChild.get("2").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get("2").get(i).isSelected()) {
							isSelectedWalls = false;
							break;
						}
					}
				}
				for (int i = 0; i < listExportChooserChild.get("3").size(); i++) {
					if (!(listExportChooserChild.get( "3").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get( "3").get(i).isSelected()) {
							isSelectedAreaCalculator = false;
							break;
						}
					}
				}

				for (int i = 0; i < listExportChooserChild.get( "4").size(); i++) {
					if (!(listExportChooserChild.get( "4").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get( "4").get(i).isSelected()) {
							isSelectedPictures = false;
							break;
						}
					}
				}

				for (int i = 0; i < listExportChooserChild.get( "6").size(); i++) {
					if (!(listExportChooserChild.get( "6").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get( "6").get(i).isSelected()) {
							isSelectedThermo = false;
							break;
						}
					}
				}
				for (int i = 0; i < listExportChooserChild.get( "7").size(); i++) {
					if (!(listExportChooserChild.get( "7").get(i).getName())
							.equals(getResources().getString(R.string.choose_all))) {
						if (!listExportChooserChild.get( "7").get(i).isSelected()) {
							isSelectedThermalImage = false;
							break;
						}
					}
				}

				// The size > 1 test keeps a lone no-items row from being marked selected.
				if (isSelectedPlan != false) {
					if (listExportChooserChild.get("0").size() > 1) {
						listExportChooserChild.get("0").get(0).setSelected(true);
					}
				}
				if (isSelectedSketch != false) {
					if (listExportChooserChild.get("1").size() > 1) {
						listExportChooserChild.get("1").get(0).setSelected(true);
					}
				}
				if (isSelectedWalls != false) {
					if (listExportChooserChild.get( "2").size() > 1) {
						listExportChooserChild.get( "2").get(0).setSelected(true);
					}
				}
				if (isSelectedAreaCalculator != false) {
					if (listExportChooserChild.get( "3").size() > 1) {
						listExportChooserChild.get( "3").get(0).setSelected(true);
					}
				}
				if (isSelectedPictures != false) {
					if (listExportChooserChild.get( "4").size() > 1) {
						listExportChooserChild.get( "4").get(0).setSelected(true);
					}
				}
				 if (isSelectedThermo != false){
					 if (listExportChooserChild.get( "6").size() > 1) {
						 listExportChooserChild.get("6").get(0).setSelected(true);
					 }
				 }
				if (isSelectedThermalImage != false) {
					if (listExportChooserChild.get( "7").size() > 1) {
						listExportChooserChild.get( "7").get(0).setSelected(true);
					}
				}
			}
		}
	}

	/**
	 * Builds the material summary for the selected plans and walls: a floor-area row, a wall-area
	 * row, one row per plan and per wall, then counts for sockets, windows, doors and stairs.
	 * Totals and counts are kept in fields; the rows stay in a local list. Each area is multiplied
	 * by the export unit's factor and formatted through appSettings.
	 */
	private void calculateMeasurements(Activity context, ArrayList<PlanModel> PlanList,
									   ArrayList<WallModel> WallList, ExportSettings exportSettings) {
		Collections.sort(PlanList, PlanModel.getComparator(3));
		Collections.sort(WallList, WallModel.getComparator(3));
		List<MaterialCalculatorAdapterItem> materialCalItem = new ArrayList<>();
		// Floor area of the selected plans
		Double planMeasuredArea = 0.0;
		Double emptyPlanArea = 0.0;
		if (PlanList != null && PlanList.size() > 0) {
			totalPlanArea=0.0;
			for (PlanModel plan : PlanList) {
				// Quick sketches contribute no floor area even when their ids are among the
				// selected plans.
				if (plan != null && !plan.isQuickSketch()) {
					planMeasuredArea = 0.0;
					boolean doorsAdded = false;
					for (RoomModel room : plan
							.getAllDetectedRooms()
					) {
						for (WallModel wallModel : plan.getAllWalls())
						{
							for (ObjectModel objectModel : wallModel.getAllObjects())
							{
								// Door areas are added only in the first room pass because
								// doorsAdded turns true after it, so each door's width times its
								// wall's thickness counts once per plan. Example: rooms of 10 and
								// 15 and one door of width 2 on a wall 0.5 thick give 2 × 0.5 + 10
								// = 11, then 11 + 15 = 26.
								if(!doorsAdded && objectModel.getObjectType().equals(ObjectType.Door))
								{
									planMeasuredArea = planMeasuredArea  + (objectModel.getSize().getWidth() * wallModel.getWallThickness());
								}
							}
						}
						doorsAdded = true;
						planMeasuredArea = planMeasuredArea + room.getSurface();
						if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in))){
							planAreaLabel = appSettings.getFormattedUnitValue(planMeasuredArea * exportSettings.getUnit().getFactor(),true,true,exportSettings);
							if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
								planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
							else if (appSettings.getUnit() != Unit.坪) {
								planAreaLabel = planAreaLabel + "\u00B2";
							}
						}
						else {
							planAreaLabel = appSettings.getFormattedUnitValue(planMeasuredArea * exportSettings.getUnit().getFactor(),true,false,exportSettings);
							if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
								planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
							else if (appSettings.getUnit() != Unit.坪) {
								planAreaLabel = planAreaLabel + "\u00B2";
							}
						}
					}
					// A plan with no detected rooms adds nothing, including its doors, because the
					// door pass runs inside the room loop.
					totalPlanArea = totalPlanArea + planMeasuredArea;
				}
			}
		}



		/* Set calculator value based on the export unit */
		String planAreaString;
		// Formats the floor total with the same unit rules as the per-room labels; the result
		// becomes the floor row.
		if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in))){
			planAreaString = appSettings.getFormattedUnitValue(totalPlanArea * exportSettings.getUnit().getFactor(),true,true,exportSettings);
		}
		else {
			planAreaString = appSettings.getFormattedUnitValue(totalPlanArea * exportSettings.getUnit().getFactor(),true,false,exportSettings);
		}

		if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
			planAreaString = planAreaString.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
		else if (appSettings.getUnit() != Unit.坪) {
			planAreaString = planAreaString + "\u00B2";
		}


		MaterialCalculatorAdapterItem materialCalculator = new MaterialCalculatorAdapterItem();
		materialCalculator.setName(getResources().getString(R.string.floor));
		materialCalculator.setIdentifier("");
		materialCalculator.setMaterialArea(planAreaString);
		materialCalculator.setPreviewImage(null);
		materialCalculator.setSectionSeperator(false);
		materialCalculator.setIsPlan(true);
		materialCalculator.setSelected(false);
		materialCalItem.add(materialCalculator);

		Double unattachedWallArea = 0.0;
		if (WallList != null && WallList.size() > 0) {
			totalWallArea=0.0;
			unattachedWallArea = 0.0;
			// Sums computeWallArea over the selected walls that are not null; only the sum leaves
			// the loop.
			for (WallModel wall : WallList) {
				if (wall != null) {
					unattachedWallArea = computeWallArea(wall);
					String unattachedWallAreaLabel;
					if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in)))
					{
						unattachedWallAreaLabel = appSettings.getFormattedUnitValue(unattachedWallArea * exportSettings.getUnit().getFactor(),true,true,exportSettings);
						if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
							unattachedWallAreaLabel = unattachedWallAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
						else if (appSettings.getUnit() != Unit.坪) {
							unattachedWallAreaLabel = unattachedWallAreaLabel + "\u00B2";
						}
					}
					else
					{
						unattachedWallAreaLabel = appSettings.getFormattedUnitValue(unattachedWallArea * exportSettings.getUnit().getFactor(),true,false,exportSettings);
						if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
							unattachedWallAreaLabel = unattachedWallAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
						else if (appSettings.getUnit() != Unit.坪) {
							unattachedWallAreaLabel = unattachedWallAreaLabel + "\u00B2";
						}
					}
					totalWallArea = totalWallArea + unattachedWallArea;
				}
			}
		}

		/* Set calculator value based on the export unit */
		String wallAreaString;
		if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in))){
			wallAreaString = appSettings.getFormattedUnitValue(totalWallArea * exportSettings.getUnit().getFactor(),true,true,exportSettings);
		}
		else {
			wallAreaString = appSettings.getFormattedUnitValue(totalWallArea * exportSettings.getUnit().getFactor(),true,false,exportSettings);
		}

		if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
			wallAreaString = wallAreaString.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
		else if (appSettings.getUnit() != Unit.坪) {
			wallAreaString = wallAreaString + "\u00B2";
		}

		MaterialCalculatorAdapterItem wallCalculator = new MaterialCalculatorAdapterItem();
		wallCalculator.setName(getResources().getString(R.string.unattached_walls));
		wallCalculator.setIdentifier("");
		wallCalculator.setMaterialArea(wallAreaString);
		wallCalculator.setPreviewImage(null);
		wallCalculator.setSectionSeperator(false);
		wallCalculator.setIsPlan(true);
		wallCalculator.setSelected(false);
		materialCalItem.add(wallCalculator);

		// Adds one row per plan and then one row per wall, each with name, identifier, thumbnail
		// and formatted area.
		if (PlanList.size() > 0 || WallList.size() > 0) {
			if (PlanList.size() > 0) {
				for (int i = 0; i < PlanList.size(); i++) {
					if (PlanList.get(i) != null) {
						MaterialCalculatorAdapterItem planWallCalculator = new MaterialCalculatorAdapterItem();
						planWallCalculator.setName(PlanList.get(i).getName());

						if (PlanList.get(i).getAllDetectedRooms().size() > 0) {
							Double planMeasuredRoomArea = 0.0;
							boolean doorsAdded = false;
							for (RoomModel room : PlanList.get(i)
									.getAllDetectedRooms()
							) {
								// Here the room surface comes before the doors, but the door area
								// is still added once per plan, so the total matches the
								// floor-area pass above.
								planMeasuredRoomArea = planMeasuredRoomArea + room.getSurface();
								for (WallModel wallModel : PlanList.get(i).getAllWalls())
								{
									for (ObjectModel objectModel : wallModel.getAllObjects())
									{
										if(!doorsAdded && objectModel.getObjectType().equals(ObjectType.Door))
										{
											planMeasuredRoomArea = planMeasuredRoomArea  + (objectModel.getSize().getWidth() * wallModel.getWallThickness());
										}
									}
								}
								doorsAdded = true;
								if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in))){
									planAreaLabel = appSettings.getFormattedUnitValue(planMeasuredRoomArea * exportSettings.getUnit().getFactor(),true,true,exportSettings);
									if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
										planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
									else if (appSettings.getUnit() != Unit.坪) {
										planAreaLabel = planAreaLabel + "\u00B2";
									}
								}
								else {
									planAreaLabel = appSettings.getFormattedUnitValue(planMeasuredRoomArea * exportSettings.getUnit().getFactor(),true,false,exportSettings);
									if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
										planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
									else if (appSettings.getUnit() != Unit.坪) {
										planAreaLabel = planAreaLabel + "\u00B2";
									}
								}
							}

							// Takes the label formatted for the last room, which covers all rooms
							// and doors of this plan.
							planWallCalculator.setMaterialArea(planAreaLabel);
						}

						else {
							// Plans without detected rooms show emptyPlanArea, which is still 0.0,
							// formatted in the export unit.
							if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in))) {
								planAreaLabel = appSettings.getFormattedUnitValue(emptyPlanArea * exportSettings.getUnit().getFactor(), true, true, exportSettings);
								if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
									planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "\u576a");
								else if (appSettings.getUnit() != Unit.坪) {
									planAreaLabel = planAreaLabel + "\u00B2";
								}
							} else {
								planAreaLabel = appSettings.getFormattedUnitValue(emptyPlanArea * exportSettings.getUnit().getFactor(), true, false, exportSettings);
								if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
									planAreaLabel = planAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot), "\u576a");
								else if (appSettings.getUnit() != Unit.坪) {
									planAreaLabel = planAreaLabel + "\u00B2";
								}
							}

							planWallCalculator.setMaterialArea(planAreaLabel);
						}
						planWallCalculator.setIdentifier(PlanList.get(i).getIdentifier());
						planWallCalculator.setPreviewImage(PlanList.get(i).getThumbImage());
						planWallCalculator.setSectionSeperator(false);
						planWallCalculator.setIsPlan(true);
						planWallCalculator.setSelected(false);
						materialCalItem.add(planWallCalculator);
					}
				}
			}
			if (WallList.size() > 0) {
				Double planWallArea = 0.0;
				for (int i = 0; i < WallList.size(); i++) {
					if (WallList.get(i) != null) {
						MaterialCalculatorAdapterItem planWallCalculator = new MaterialCalculatorAdapterItem();
						planWallCalculator.setName(WallList.get(i).getName());
						planWallCalculator.setIdentifier(WallList.get(i).getIdentifier());
						planWallCalculator.setPreviewImage(WallList.get(i).getThumbImage());

						planWallArea = computeWallArea(WallList.get(i));
						String wallAreaLabel;
						if (!exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_ft)) && !exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_in))){
							wallAreaLabel = appSettings.getFormattedUnitValue(planWallArea * exportSettings.getUnit().getFactor(),true,true,exportSettings);
							if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
								wallAreaLabel = wallAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
							else if (appSettings.getUnit() != Unit.坪) {
								wallAreaLabel = wallAreaLabel + "\u00B2";
							}

						}
						else {
							wallAreaLabel = appSettings.getFormattedUnitValue(planWallArea * exportSettings.getUnit().getFactor(),true,false,exportSettings);
							if (exportSettings.getUnit().getShortName(null).equals(getResources().getString(R.string.unit_taiwanese_foot)))
								wallAreaLabel = wallAreaLabel.replace(getResources().getString(R.string.unit_taiwanese_foot),"\u576a");
							else if (appSettings.getUnit() != Unit.坪) {
								wallAreaLabel = wallAreaLabel + "\u00B2";
							}

						}


						planWallCalculator.setMaterialArea(wallAreaLabel);
						planWallCalculator.setSectionSeperator(false);
						planWallCalculator.setIsPlan(false);
						planWallCalculator.setSelected(false);
						materialCalItem.add(planWallCalculator);
					}
				}
			}
		}

		else if (PlanList.size() == 0 && WallList.size() == 0) {
			// With neither plans nor walls selected, a single blank row is added after the floor
			// and wall rows.
			MaterialCalculatorAdapterItem garbageItem = new MaterialCalculatorAdapterItem();
			garbageItem.setName("");
			garbageItem.setIdentifier("");
			garbageItem.setMaterialArea("");
			garbageItem.setPreviewImage(null);
			garbageItem.setIsPlan(false);
			garbageItem.setSectionSeperator(false);
			garbageItem.setSelected(false);
			materialCalItem.add(garbageItem);
		}

		// Counting restarts from zero on every run. Plan objects of the selected plans become the
		// stairs count; doors, windows and energy objects are counted on plan walls and on
		// unattached walls separately.
		planObjectsCount = 0;
		unattachedWallDoorCount = unattachedWallWindowCount = unattachedWallEnergyCount = 0;
		attachedWallDoorCount = attachedWallWindowCount = attachedWallEnergyCount = 0;
		for (String plan : sortedPlans) {
			PlanModel planModel = currentProject.getPlanById(plan);
			if (planModel != null) {
				planObjectsCount += planModel.getAllPlanObjects().size();
				for (WallModel wall : planModel.getAllWalls()) {
					if (wall != null) {
						for (ObjectModel objectModel : wall.getAllObjects()) {
							if (objectModel.getObjectType().equals(ObjectType.Door)) {
								attachedWallDoorCount++;
							}
							if (objectModel.getObjectType().equals(ObjectType.Window)) {
								attachedWallWindowCount++;
							}
							if (objectModel.getObjectType().equals(ObjectType.Energy)) {
								attachedWallEnergyCount++;
							}
						}
					}
				}
			}
		}

		for (String wall : sortedWalls) {
			WallModel wallModel = currentProject.getWallById(wall);
			if (wallModel != null) {
				for (ObjectModel objectModel : wallModel.getAllObjects()) {
					if (objectModel.getObjectType().equals(ObjectType.Door)) {
						unattachedWallDoorCount++;
					}
					if (objectModel.getObjectType().equals(ObjectType.Window)) {
						unattachedWallWindowCount++;
					}
					if (objectModel.getObjectType().equals(ObjectType.Energy)) {
						unattachedWallEnergyCount++;
					}
				}
			}
		}

		// The unattached counters are turned into totals. Example: 2 doors on plan walls and 1 on
		// an unattached wall give a door row of 3 followed by the x_postfix text.
		unattachedWallDoorCount = unattachedWallDoorCount + attachedWallDoorCount;
		unattachedWallWindowCount = unattachedWallWindowCount + attachedWallWindowCount;
		unattachedWallEnergyCount = unattachedWallEnergyCount + attachedWallEnergyCount;


		MaterialCalculatorAdapterItem socketItem = new MaterialCalculatorAdapterItem();
		socketItem.setName(getResources().getString(R.string.sockets));
		socketItem.setIdentifier("");
		socketItem.setMaterialArea(String.valueOf(unattachedWallEnergyCount) + getResources().getString(R.string.x_postfix));
		socketItem.setPreviewImage(null);
		socketItem.setSectionSeperator(false);
		socketItem.setIsPlan(false);
		socketItem.setSelected(false);
		materialCalItem.add(socketItem);

		MaterialCalculatorAdapterItem windowItem = new MaterialCalculatorAdapterItem();
		windowItem.setName(getResources().getString(R.string.window));
		windowItem.setIdentifier("");
		windowItem.setMaterialArea(String.valueOf(unattachedWallWindowCount) + getResources().getString(R.string.x_postfix));
		windowItem.setPreviewImage(null);
		windowItem.setSectionSeperator(false);
		windowItem.setIsPlan(false);
		windowItem.setSelected(false);
		materialCalItem.add(windowItem);

		MaterialCalculatorAdapterItem doorItem = new MaterialCalculatorAdapterItem();
		doorItem.setName(getResources().getString(R.string.door));
		doorItem.setIdentifier("");
		doorItem.setMaterialArea(String.valueOf(unattachedWallDoorCount) + getResources().getString(R.string.x_postfix));
		doorItem.setPreviewImage(null);
		doorItem.setSectionSeperator(false);
		doorItem.setIsPlan(false);
		doorItem.setSelected(false);
		materialCalItem.add(doorItem);

		MaterialCalculatorAdapterItem stairsItem = new MaterialCalculatorAdapterItem();
		stairsItem.setName(getResources().getString(R.string.stairs));
		stairsItem.setIdentifier(null);
		stairsItem.setMaterialArea(String.valueOf(planObjectsCount) + getResources().getString(R.string.x_postfix));
		stairsItem.setPreviewImage(null);
		stairsItem.setSectionSeperator(false);
		stairsItem.setIsPlan(false);
		stairsItem.setSelected(false);
		materialCalItem.add(stairsItem);

		List<String> temp = new ArrayList<>();
		List<String> units = new ArrayList<>();

		// Collects each row's area text and name into two parallel lists, where entry i belongs to
		// row i.
		for (int i = 0; i < materialCalItem.size(); i++) {
			units.add(materialCalItem.get(i).getMaterialArea());
			temp.add(materialCalItem.get(i).getName());
		}
	}

	/**
	 * Area of a wall from its two length and height measurements, with any non-positive
	 * measurement replaced by 2450.0, minus width × height of each door and window. Example:
	 * length1 3000, height1 2500, the others 0, gives 3000 × 2500 + 2450 × 2450 = 13,502,500; one
	 * door 900 × 2000 brings it to 11,702,500.
	 */
	private double computeWallArea(WallModel wall) {
		Double wallArea = 0.0;
		Double objectWidthHeight = 0.0;
		double height1 = wall.getMeasureHeight1();
		if (height1 <= 0.0) {
			height1 = 2450.0;
		}
		double height2 = wall.getMeasureHeight2();
		if (height2 <= 0.0) {
			height2 = 2450.0;
		}
		double length1 = wall.getMeasureLength1();
		if (length1 <= 0.0) {
			length1 = 2450.0;
		}
		double length2 = wall.getMeasureLength2();
		if (length2 <= 0.0) {
			length2 = 2450.0;
		}

		wallArea = (length1 * height1) + (length2 * height2);
		for (ObjectModel objectModel : wall.getAllObjects()) {
			if (objectModel.getObjectType().equals(ObjectType.Door))
			{
				objectWidthHeight = objectModel.getWidth() * objectModel.getHeight();
				wallArea = wallArea - objectWidthHeight;
			}
			if (objectModel.getObjectType().equals(ObjectType.Window))
			{
				objectWidthHeight = objectModel.getWidth() * objectModel.getHeight();
				wallArea = wallArea - objectWidthHeight;
			}
		}
		return wallArea;
	}

	/**
	 * The map and positions are not read here; the method only re-evaluates the export button.
	 */
	private void createSelectedDataMaterialList(HashMap<String, List<ExportChooserAdapterItem>> listCalculatorData, int position, int groupPosition)
	{
		enableDisableCalculateButton();
	}

	/**
	 * Enables export when any row is selected in groups "0" to "4", "6" or "7", or when the single
	 * row of "5", "10" or "11" is selected. Groups "8" and "9" alone never enable it. Every one of
	 * these keys must exist, which prepareItemsListElements guarantees.
	 */
	private void enableDisableCalculateButton() {

		boolean enableCalculate = false;
		if (listExportChooserChild != null) {
			for (int i = 0; i < listExportChooserChild.get("0").size(); i++) {
				if (listExportChooserChild.get("0").get(i).isSelected())
					enableCalculate = true;
			}

			for (int i = 0; i < listExportChooserChild.get("1").size(); i++) {
				if (listExportChooserChild.get("1").get(i).isSelected())
					enableCalculate = true;
			}
			for (int i = 0; i < listExportChooserChild.get("2").size(); i++) {
				if (listExportChooserChild.get("2").get(i).isSelected())
					enableCalculate = true;
			}
			for (int i = 0; i < listExportChooserChild.get("3").size(); i++) {
				if (listExportChooserChild.get("3").get(i).isSelected())
					enableCalculate = true;
			}

			for (int i = 0; i < listExportChooserChild.get("4").size(); i++) {
				if (listExportChooserChild.get("4").get(i).isSelected())
					enableCalculate = true;
			}

			if (listExportChooserChild.get("5").get(0).isSelected())
				enableCalculate = true;

			for (int i = 0; i < listExportChooserChild.get("6").size(); i++) {
				if (listExportChooserChild.get("6").get(i).isSelected())
					enableCalculate = true;
			}

			for (int i = 0; i < listExportChooserChild.get("7").size(); i++) {
				if (listExportChooserChild.get("7").get(i).isSelected())
					enableCalculate = true;
			}

			if (listExportChooserChild.get("10").get(0).isSelected())
				enableCalculate = true;


			if (listExportChooserChild.get("11").get(0).isSelected())
				enableCalculate = true;
		}

		calculateBtn.setEnabled(enableCalculate);
	}

	private ProjectModel getCurrentProject() {
		// Looked up by the app-wide selected project id. When it is null, every source list holds
		// only its placeholder.
		currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(
				MeasuringMasterApp.getSelectedprojID());
		return currentProject;
	}

	/**
	 * BroadcastReceiver for the Procore upload result.
	 */
	private final BroadcastReceiver mReceiverProcoreExport = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog shown by uploadFileToProcore is closed, and the orientation lock from
			// exportPdf is released to full sensor rotation.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if ("PROCORE_UPLOAD_RESULT".equals(intent.getAction())) {
				if (intent != null) {
					String uploadResult = intent.getStringExtra("PROCORE_UPLOAD_RESULT");
					String resultMessage =  intent.getStringExtra("PROCORE_UPLOAD_RESULT_MESSAGE");
					// Builds the message from the project name with spaces turned into
					// underscores, matching the file name uploadFileToProcore sent.
					AlertDialogueUtil.displayAlertDialogue(ProjectExportOptionsChooserActivity.this, uploadResult, getString(R.string.document_titled)+currentProject.getName().replace(' ','_')+resultMessage);
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Reads PDF_FILE_PATH from the PDF broadcast. When the file exists, it starts the upload
	 * through UploadToVendorProcore with the project name, spaces turned into underscores, as the
	 * file name, type PDF and targetFolder from initialize, and shows a dialog that
	 * mReceiverProcoreExport later dismisses. A null path gives an error toast. The sticky
	 * broadcast is removed afterwards.
	 */
	public void uploadFileToProcore(Intent intent2) {
		if (intent2 != null) {
			filePath = intent2.getStringExtra("PDF_FILE_PATH");
			try {
				if (filePath != null) {
					File file = new File(filePath);
					if(file.exists())
					{
						String fileName = currentProject.getName().replace(' ','_');
						progress = ProgressDialog.show(ProjectExportOptionsChooserActivity.this, "",
								getString(R.string.upload_procore), true);
						UploadToVendorProcore.startActionUpload(getApplicationContext(),fileName,filePath,"","PDF",targetFolder);
					}
				} else {
					Toast.makeText(this, R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
				}
				removeStickyBroadcast(intent2);

			} catch (ActivityNotFoundException e) {
				Log.e("AbstractBaseActivity", "ActivityNotFoundException ",e);
			}
		}
	}
	private void createPDFExportItems(HashMap<String, List<ExportChooserAdapterItem>> childItems) {
		if (childItems != null) {
			sortedPlans = new ArrayList<>();
			sortedQuickSkecth = new ArrayList<>();
			sortedThermos = new ArrayList<>();
			sortedWalls = new ArrayList<>();
			sortedPictures = new ArrayList<>();
			sortedAreas = new ArrayList<>();
			sortedThermalImages = new ArrayList<>();
			sortedNotes = new ArrayList<>();
			sortedTodos = new ArrayList<>();
			sortedMeasurements = new ArrayList<>();
			for (int i = 0; i < childItems.get("0").size(); i++) {
				if (childItems.get("0").get(i).isSelected()) {
					sortedPlans.add(childItems.get("0").get(i).getIdentifier());
				}
			}

			for (int i = 0; i < childItems.get("1").size(); i++) {
				if (childItems.get("1").get(i).isSelected()) {
					sortedQuickSkecth.add(childItems.get("1").get(i).getIdentifier());
				}
			}


			for (int i = 0; i < childItems.get("2").size(); i++) {
				if (childItems.get("2").get(i).isSelected()) {
					sortedWalls.add(childItems.get("2").get(i).getIdentifier());
				}
			}


			for (int i = 0; i < childItems.get("3").size(); i++) {
				if (childItems.get("3").get(i).isSelected()) {
					sortedAreas.add(childItems.get("3").get(i).getIdentifier());
				}
			}


			for (int i = 0; i < childItems.get("4").size(); i++) {
				if (childItems.get("4").get(i).isSelected()) {
					sortedPictures.add(childItems.get("4").get(i).getIdentifier());
				}
			}


			// Each selected row of group "5" adds all measurement result names; the group has only
			// one row, so each name is added once.
			for (int i = 0; i < childItems.get("5").size(); i++) {
				if (childItems.get("5").get(i).isSelected()) {
					for (DistanceMeasurement mDistance : measurementList) {
						if (mDistance != null) {
							sortedMeasurements.add(mDistance.getResultName());
						}

					}
				}

			}


			for (int i = 0; i < childItems.get("6").size(); i++) {
				if (childItems.get("6").get(i).isSelected()) {
						sortedThermos.add(childItems.get("6").get(i).getIdentifier());
				}
			}


			for (int i = 0; i < childItems.get("7").size(); i++) {
				if (childItems.get("7").get(i).isSelected()) {
						sortedThermalImages.add(childItems.get("7").get(i).getIdentifier());
				}
			}

			// Group "8" has a single row, so the loop leaves materialCheck equal to that row's
			// state.
			for (int i = 0; i < childItems.get("8").size(); i++) {
				materialCheck = childItems.get("8").get(i).isSelected();
			}
			for (int i = 0; i < childItems.get("9").size(); i++) {
				if (childItems.get("9").get(i).isSelected()) {
					if (i == 0) {
						notescheck = childItems.get("9").get(0).isSelected();
					}
					if (i == 1) {
						todocheck = childItems.get("9").get(1).isSelected();
					}
				}
				else {
					if (i == 0) {
						if (!childItems.get("9").get(0).isSelected()) {
							notescheck = false;
						}
					}
					if (i == 1) {
						if (!childItems.get("9").get(1).isSelected()) {
							todocheck = false;
						}
					}
				}
			}

		// Notes come from noteList, so deleted notes are already excluded and the null placeholder
		// is skipped.
		for (int i = 0; i < childItems.get("10").size(); i++) {
			if (childItems.get("10").get(i).isSelected()) {
				for (NoteModel noteModel : noteList) {
					if (noteModel != null) {
						sortedNotes.add(noteModel.getIdentifier());
					}
				}
			}

		}

		for (int i = 0; i < childItems.get("11").size(); i++) {
			if (childItems.get("11").get(i).isSelected()) {
				for (NoteModel todoModel : todosList) {
					if (todoModel != null) {
						sortedTodos.add(todoModel.getIdentifier());
					}
				}
			}

		}
		}
	}

	@Override
	public void onSettingsChanged(AppSettings settings) {

	}
}
