/*
 * Shows a dialog where the user picks plans and unattached walls of one project, shows material
 * calculations for the picked items in a pager, and exports them as PDF or XLS. onCreateView finds
 * the project and builds the checkbox list through loadPlanAndWallData, prepareItemsListElements
 * and refreshExpandableListItems. The checkbox callbacks keep selectedPlanIds and selectedWallIds
 * in step with the list and switch the calculate button on or off. PDF export starts a service and
 * waits for a broadcast that mReceiverPDF handles; that receiver is registered in onResume and
 * unregistered in onPause. XLS export computes the details first, then a worker thread starts a
 * second service and blocks until it reports back.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.MaterialAdapterItem;
import com.bosch.measuringmaster.model.MaterialCalculatorAdapterItem;
import com.bosch.measuringmaster.model.MaterialCalculatorOverview;
import com.bosch.measuringmaster.model.MaterialCalculatorPlan;
import com.bosch.measuringmaster.model.MaterialCalculatorWall;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.MaterialCalculationPdfExportService;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.adapter.MaterialCalculatorListExpandableAdapter;
import com.bosch.measuringmaster.ui.adapter.MaterialitemsExpandableAdapter;
import com.bosch.measuringmaster.ui.fragment.dialog.MaterialCalculaterScreenAdapter;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;
import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;
import com.bosch.measuringmaster.ui.xls.ProjectXLSExportService;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.MaterialCalculatorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * The fragment is its own listener for the checkboxes of both expandable adapters and its own
 * IPdfExporter. Those callbacks and the button handlers share one set of mutable fields, and all
 * of them run on the main thread except the XLS worker thread.
 */
public class MaterialCalculatorFragment extends DialogFragment implements AppSettings.OnSettingsChangedListener,
        View.OnClickListener, AdapterView.OnItemClickListener, MaterialitemsExpandableAdapter.OnCheckBoxSelectionChanges,
        MaterialCalculatorListExpandableAdapter.OnCheckBoxSelectionChanges, IPdfExporter {
    private final static String KEY_TITLE = "title";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateView. PLANSLIST and
     * WALLSLIST hold only the sizes of the two lists, not the lists themselves.
     */
    private static final String PLANSLIST = "PLANSLIST";
    private static final String WALLSLIST = "WALLSLIST";
    private static final String ALL_OPTIONS_SELECTED = "ALL_OPTIONS_SELECTED";
    private static final String LIST_DATA_CHILD = "LIST_DATA_CHILD";
    private static final String MATERIAL_LIST_DATA_CHILD = "MATERIAL_LIST_DATA_CHILD";
    private static final String IS_MATERIAL_LIST = "IS_MATERIAL_LIST";
    private static final String SELECTED_PLAN_IDS = "SELECTED_PLAN_IDS";
    private static final String SELECTED_WALL_IDS = "SELECTED_WALL_IDS";
    /**
     * Returns the selected project Id to calculate material
     */
    private static String projectID;
    /**
     * Path of the last created pdf file
     */
    private static String filePath;
    /**
     * Loaded in onCreateView. Its unit is copied from the app settings unless the export settings
     * report that the user modified them.
     */
    private ExportSettings expSettings;
    private AppSettings appSettings;
    private MaterialitemsExpandableAdapter mExpandableListAdapter;
    private ExpandableListView mExpandablelistView;
    private ProjectModel currentProject;
    private PlanModel planModel;
    private WallModel wallModel;
    /**
     * List of plans
     */
    private ArrayList<PlanModel> plansList = new ArrayList<PlanModel>();
    /**
     * Returns List of walls
     */
    private List<WallModel> wallList = new ArrayList<>();
    /**
     * Returns selected Items for display
     */
    private ArrayList<MaterialCalculatorAdapterItem> selectedItems = new ArrayList<>();
    /**
     * Returns the list of Data for DataHeader
     */
    private List<String> listDataHeader = new ArrayList<>();
    /**
     * Returns the list of Data for MaterialDataHeader
     */
    private List<String> materialListDataHeader = new ArrayList<>();
    /**
     * Button calculateItems : button to calculate selected items
     */
    private Button calculateItems;
    /**
     * Has All Options Been Selected
     */
    private boolean isAllOptionsSelected = false;
    /**
     * Rows of the selection list, keyed by group position as a string: "0" holds the plans and "1"
     * the walls, matching the indexes of listDataHeader. prepareItemsListElements always fills
     * both keys, with a single placeholder row whose name and identifier are empty when a group
     * has no entries.
     */
    private HashMap<String, List<MaterialAdapterItem>> listDataChild = new HashMap<>();
    /**
     * Rows of the material list, keyed the same way as listDataChild. In this class it is only
     * filled from saved state, and it is cleared before an XLS export.
     */
    private HashMap<String, List<MaterialCalculatorAdapterItem>> materialListDataChild = new HashMap<>();
    /**
     * Filled by itemsToExport when the app language is switched to English for a PDF. A non-null
     * savedLanguageKey tells handleShareFileCreated to switch back, and it is reset to null
     * afterwards so the switch back happens once.
     */
    private String savedLanguageKey = null;
    private String savedLocale = null;
    int i;
    int count = 0;

    private ViewPager measurement_pager;
    /**
     * Per-plan and per-wall results that computeAllCalculations appends to. They are passed to the
     * XLS export service as extras.
     */
    private ArrayList<MaterialCalculatorPlan> selectedPlanDetails = new ArrayList<MaterialCalculatorPlan>();
    private ArrayList<MaterialCalculatorWall> selectedWallDetails = new ArrayList<MaterialCalculatorWall>();
    /**
     * Identifiers of the checked plans and walls, in the order they were checked and without
     * duplicates. They drive the calculate button, the pager pages and the PDF service request.
     */
    private ArrayList<String> selectedPlanIds;
    private ArrayList<String> selectedWallIds;
    /**
     * Replaced as a whole by computeAllCalculations rather than appended to. They are sent to the
     * XLS service as overview extras.
     */
    private ArrayList<MaterialCalculatorOverview> selectedOverviewPlanDetails = new ArrayList<MaterialCalculatorOverview>();
    private ArrayList<MaterialCalculatorOverview> selectedOverviewWallDetails = new ArrayList<MaterialCalculatorOverview>();
    private MaterialCalculatorListExpandableAdapter mExpandableMaterialListAdapter;
    private ExpandableListView mExpandableMateriallistView;
    private View material_view;
    private TextView dialogTitle;
    /**
     * li holds the plan and wall selection screen. material_list_dialog_layout and
     * button_lyt_export form the result screen shown after calculate.
     */
    private LinearLayout li, liList, material_list_dialog_layout, plan_ll_layout, wall_ll_layout, overview_ll_layout;
    private RelativeLayout button_lyt_export;
    private View pager;
    private ImageView leftNav;
    private ImageView rightNav;
    private ScrollView pagerView;

    /**
     * Whether the material list screen is shown instead of the plan and wall selection
     */
    private boolean isMaterialList = false;
    /**
     * Progress dialog of the PDF export only. It stays open until the PDF broadcast arrives or
     * until onPause. The XLS export uses its own local dialog.
     */
    private ProgressDialog progress;

    private ArrayList<String> selectedHeaders;
    private IPdfExporter pdfExporter;
    private boolean isMaterialList() {
        return this.isMaterialList;
    }
    private void setIsMaterialList(boolean isMaterialList) {
        this.isMaterialList = isMaterialList;
    }

    /**
     * The project id goes into a static field rather than into the arguments. It is therefore
     * shared by every instance and lasts only as long as the process; onSaveInstanceState writes
     * it into the state so onCreate can put it back after a recreation.
     */
    public static MaterialCalculatorFragment newInstance(Context context, String title, String ProjectId) {
        MaterialCalculatorFragment f = new MaterialCalculatorFragment();

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        f.setArguments(args);

        // set project id which is related to the screen
        setProjectID(ProjectId);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the static project id before onCreateView uses it to look up the project, which
        // covers a process that was recreated and lost the static field.
        if (savedInstanceState != null) {
            setProjectID(savedInstanceState.getString("PROJECT_ID"));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window must be configured before the view is returned, because requestFeature only
        // works before the dialog content is added.
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_material_calculator, container, false);
        material_view = view;
        Bundle args = getArguments();
        // New, empty selection lists every time the view is built. When there is saved state they
        // are replaced further down by the stored id lists.
        selectedPlanIds = new ArrayList<>();
        selectedWallIds = new ArrayList<>();

        if (savedInstanceState != null) {
            setProjectID(savedInstanceState.getString("PROJECT_ID"));
        }

        IProjectManager projectManager;
        projectManager = MeasuringMasterApp.getProjectManager(getActivity());
        // Linear, case-insensitive search for the project with the stored id; if several match,
        // the last one wins. If none matches, currentProject keeps its earlier value, which is
        // null on a new fragment, and the null checks below skip the project data.
        for (int i = 0; i < projectManager.getProjects().size(); i++) {
            if (projectManager.getProjects().get(i).getIdentifier().equalsIgnoreCase(getProjectID())) {
                currentProject = projectManager.getProjects().get(i);
            }
        }

        li = (LinearLayout) view.findViewById(R.id.dialog_content);
        liList = (LinearLayout) view.findViewById(R.id.dialog_content_list);
        material_list_dialog_layout = (LinearLayout) view.findViewById(R.id.material_list_dialog_layout);
        button_lyt_export = (RelativeLayout) view.findViewById(R.id.button_lyt_export);
        Button btnPdfExport = (Button) view.findViewById(R.id.export_as_pdf);
        Button btnXlsExport = (Button) view.findViewById(R.id.export_as_xls);
        overview_ll_layout = (LinearLayout) view.findViewById(R.id.overview_screen);
        plan_ll_layout = (LinearLayout) view.findViewById(R.id.plan_screen);
        wall_ll_layout = (LinearLayout) view.findViewById(R.id.wall_screen);

        pagerView = (ScrollView) view.findViewById(R.id.pagerView);
        dialogTitle = (TextView) view.findViewById(R.id.dialog_title_material);
        TextView back = (TextView) view.findViewById(R.id.btn_back_material_list_fragment);
        dialogTitle.setVisibility(View.VISIBLE);
        pager = view.findViewById(R.id.pager);

        leftNav = (ImageButton) view.findViewById(R.id.left_nav);
        rightNav = (ImageButton) view.findViewById(R.id.right_nav);
        calculateItems = (Button) view.findViewById(R.id.btn_calculate);
        // Start on the selection screen. The pager arrows stay hidden until calculate is pressed.
        li.setVisibility(View.VISIBLE);
        rightNav.setVisibility(View.GONE);
        leftNav.setVisibility(View.GONE);
        // Switches to the result screen, turns the selected ids back into plan and wall models,
        // sets the arrows, then builds the pager and the material list. It needs the ids that the
        // checkbox callbacks have collected.
        calculateItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                li.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);
                material_list_dialog_layout.setVisibility(View.VISIBLE);
                button_lyt_export.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                setIsMaterialList(true);
                if (currentProject != null) {
                    plansList = new ArrayList<PlanModel>();
                    if (plansList != null && plansList.size() == 0) {
                        plansList.clear();
                    }
                    // Each selected id is looked up in the project, and the contains check keeps
                    // each plan in the list only once.
                    for (String selectedPlanId : selectedPlanIds) {
                        if (selectedPlanId != null && !selectedPlanId.isEmpty())
                            planModel = currentProject.getPlanById(selectedPlanId);
                        if (planModel != null && !plansList.contains(planModel)) {
                            if (plansList != null) {
                                plansList.add(planModel);
                            }
                        }
                    }

                    wallList = new ArrayList<WallModel>();
                    if (wallList != null && wallList.size() == 0) {
                        wallList.clear();
                    }
                    // Same lookup for walls, again keeping each wall only once.
                    for (String selectedWallId : selectedWallIds) {
                        if (selectedWallId != null && !selectedWallId.isEmpty())
                            wallModel = currentProject.getWallById(selectedWallId);
                        if (wallModel != null && !wallList.contains(wallModel)) {
                            if (wallList != null) {

                                wallList.add(wallModel);
                            }
                        }
                    }
                }
                // The right arrow is hidden when there is exactly one plan and no wall, or exactly
                // one wall and no plan. For example, 1 plan and 0 walls takes the outer else
                // branch and hides it, while 2 plans and 1 wall show it.
                if (selectedPlanIds.size() != 1 || selectedWallIds.size() != 0) {
                    if (selectedWallIds.size() == 1 && selectedPlanIds.size() == 0) {
                        rightNav.setVisibility(View.GONE);
                    } else {
                        rightNav.setVisibility(View.VISIBLE);
                    }
                } else {
                    rightNav.setVisibility(View.GONE);
                }
                leftNav.setVisibility(View.GONE);
                // The pager is built first because it creates the page count and arrow handlers
                // that the selected ids feed. The material list adapter is rebuilt after that.
                setUpViewPagerMaterialCalculater(material_view);
                refreshExpandableMaterialListItems();
            }
        });

        // get application settings
        if (getActivity() instanceof Activity) {
            appSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings();
        }
        expSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
        // Unless the user has changed the export settings, exports use the unit chosen in the app
        // settings.
        if (expSettings != null && !expSettings.isSettingsModified()) {
            expSettings.setUnit(appSettings.getUnit());
        }
        // Builds the candidate lists. Walls are loaded first if the project has none loaded yet. A
        // plan only qualifies if it is not a quick sketch and has at least one detected room.
        if(currentProject!=null){
           List<PlanModel> plans = currentProject.getPlans();
           if (!currentProject.hasWalls()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectWalls(currentProject, 20);
            }
            wallList = currentProject.getWalls();

            plansList = new ArrayList<>();

            for (int i = 0; i < plans.size(); i++) {
                if (!plans.get(i).isQuickSketch() && plans.get(i).getAllDetectedRooms().size() > 0) {
                    plansList.add(plans.get(i));
                }
            }
        }
        // Enables calculate only when there is something to choose from. On a fresh start,
        // handleCalculateSelection below then disables it again, because the id lists have just
        // been cleared.
        if (plansList.size() == 0 && wallList.size() == 0) {
            calculateItems.setEnabled(false);
        } else {
            calculateItems.setEnabled(true);
        }

        // itemsToExport may switch the locale to English before the export service starts. The
        // locale is switched back in handleShareFileCreated once the created broadcast has been
        // handled.
        btnPdfExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemsToExport();
                exportPdf(expSettings);
            }
        });
        // The flag is set before export and is written into the saved state by
        // onSaveInstanceState.
        btnXlsExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAllOptionsSelected = true;
                itemsToExportToXls();
            }
        });

        mExpandablelistView = (ExpandableListView) view.findViewById(R.id.expandablelistview);
        mExpandableMateriallistView = (ExpandableListView) view.findViewById(R.id.expandablelistview_list);

        // Empties the fresh id lists and disables calculate accordingly. On a restore the lists
        // are then replaced by the saved ones.
        clearPlanAndWallIdentifiers(selectedPlanIds, selectedWallIds);
        handleCalculateSelection(selectedPlanIds, selectedWallIds);

        // Restore path. The headers are added in fixed order (plans, walls; then the three
        // material groups) so that group indexes match the "0", "1", … keys of the restored maps.
        // The casts are unchecked because getSerializable returns a plain Serializable.
        if (savedInstanceState != null) {
            isAllOptionsSelected = savedInstanceState.getBoolean(ALL_OPTIONS_SELECTED);
            listDataChild = (HashMap<String, List<MaterialAdapterItem>>) savedInstanceState.getSerializable(LIST_DATA_CHILD);
            materialListDataChild = (HashMap<String, List<MaterialCalculatorAdapterItem>>) savedInstanceState.getSerializable(MATERIAL_LIST_DATA_CHILD);
            isMaterialList = savedInstanceState.getBoolean(IS_MATERIAL_LIST);
            listDataHeader.add(getResources().getString(R.string.plans));
            listDataHeader.add(getResources().getString(R.string.unattached_walls));
            materialListDataHeader.add(getResources().getString(R.string.material_total_area));
            materialListDataHeader.add(getResources().getString(R.string.material_single_room_area));
            materialListDataHeader.add(getResources().getString(R.string.material_objects_list));
            selectedPlanIds = savedInstanceState.getStringArrayList(SELECTED_PLAN_IDS);
            selectedWallIds = savedInstanceState.getStringArrayList(SELECTED_WALL_IDS);
            // Rebuilds whichever screen was visible. The selection screen only needs its adapter.
            // The result screen also needs the models resolved again from the saved ids and a new
            // pager.
            if (!isMaterialList) {
                li.setVisibility(View.VISIBLE);

                liList.setVisibility(View.GONE);
                pagerView.setVisibility(View.GONE);
                overview_ll_layout.setVisibility(View.GONE);
                material_list_dialog_layout.setVisibility(View.GONE);
                button_lyt_export.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.VISIBLE);

                refreshExpandableListItems();
            } else {
                li.setVisibility(View.GONE);
                liList.setVisibility(View.GONE);
                leftNav.setVisibility(View.GONE);
                rightNav.setVisibility(View.VISIBLE);
                pagerView.setVisibility(View.GONE);
                overview_ll_layout.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                material_list_dialog_layout.setVisibility(View.VISIBLE);
                button_lyt_export.setVisibility(View.VISIBLE);
                dialogTitle.setVisibility(View.GONE);

                // Same resolution as the calculate handler but with local variables, so a blank or
                // unknown id is simply skipped.
                if (currentProject != null) {
                    plansList = new ArrayList<PlanModel>();
                    for (String planId : selectedPlanIds) {
                        PlanModel selectedPlan = (planId != null && !planId.isEmpty()) ? currentProject.getPlanById(planId) : null;
                        if (selectedPlan != null && !plansList.contains(selectedPlan)) {
                            plansList.add(selectedPlan);
                        }
                    }
                    wallList = new ArrayList<WallModel>();
                    for (String wallId : selectedWallIds) {
                        WallModel selectedWall = (wallId != null && !wallId.isEmpty()) ? currentProject.getWallById(wallId) : null;
                        if (selectedWall != null && !wallList.contains(selectedWall)) {
                            wallList.add(selectedWall);
                        }
                    }
                }

                setUpViewPagerMaterialCalculater(material_view);
                refreshExpandableMaterialListItems();
            }
            // First enables calculate by the number of candidates. On the selection screen,
            // handleCalculateSelectionOnOrientationChanged then narrows this to whether any
            // restored row is checked.
            if (plansList.size() == 0 && wallList.size() == 0) {
                calculateItems.setEnabled(false);
            } else {
                calculateItems.setEnabled(true);
            }
            if (!isMaterialList) {
                handleCalculateSelectionOnOrientationChanged(listDataChild);
            }

        } else if (savedInstanceState == null && currentProject != null) {
            loadPlanAndWallData(plansList, wallList, isAllOptionsSelected);
        }


        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // Closes the dialog and tells the optional listener that no PDF was produced.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (pdfListner != null)
                    pdfListner.onDialogDismiss(false);
            }
        });

        Button btnChoose = (Button) view.findViewById(R.id.btn_choose);
        // Checks everything: the list is rebuilt with every row selected and every id is added to
        // the selection. The flag is then reset so later rebuilds start unchecked. This needs
        // currentProject to be non-null, and the local lists shadow the fields, which stay
        // unchanged.
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllOptionsSelected = true;

                List<PlanModel> plansList = new ArrayList<>();
                List<WallModel> wallList = currentProject.getWalls();
                for (int i = 0; i < currentProject.getPlans().size(); i++) {
                    if (!currentProject.getPlans().get(i).isQuickSketch() && currentProject.getPlans().get(i).getAllDetectedRooms().size() > 0) {
                        plansList.add(currentProject.getPlans().get(i));
                    }
                }
                // Order matters: the rows are rebuilt first, then the ids are added, then the
                // button state is computed from the ids.
                loadPlanAndWallData(plansList, wallList, isAllOptionsSelected);
                setSelectionIdentifiers(plansList, wallList);
                handleCalculateSelection(selectedPlanIds, selectedWallIds);
                isAllOptionsSelected = false;
            }
        });

        Button btnChooseMaterial = (Button) view.findViewById(R.id.btn_choose_material_list);
        btnChooseMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllOptionsSelected = true;
                // Rebuilds the material list adapter from the current maps, which redraws every
                // row with its stored selection.
                refreshExpandableMaterialListItems();
                isAllOptionsSelected = false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onbackButtonPressed();
            }
        });

        // set size to 90% of the visible display frame
        Rect rectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Uses 90% of each dimension of the visible frame. For example, a 1080×1920 frame gives
        // 972×1728 pixels, with the cast truncating toward zero.
        int dialogWidth = (int) (rectangle.width() * 0.9f);
        int dialogHeight = (int) (rectangle.height() * 0.9f);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

        // If the argument "close" is "true", the dialog is dismissed straight away, although the
        // view is still built and returned.
        if (args != null && args.getString("close") != null && args.getString("close").equals("true")) {
            dismiss();
        }
        return view;
    }

    /**
     * Returns from the result screen to the selection screen. The selected ids and the checked
     * flags in listDataChild are kept, so the same rows stay checked and calculate keeps its
     * state; only selectedItems is cleared.
     */
    private void onbackButtonPressed() {
        pager.setVisibility(View.GONE);
        leftNav.setVisibility(View.GONE);
        rightNav.setVisibility(View.GONE);
        li.setVisibility(View.VISIBLE);
        liList.setVisibility(View.GONE);
        pagerView.setVisibility(View.GONE);
        overview_ll_layout.setVisibility(View.GONE);
        wall_ll_layout.setVisibility(View.GONE);
        plan_ll_layout.setVisibility(View.GONE);
        material_list_dialog_layout.setVisibility(View.GONE);
        button_lyt_export.setVisibility(View.GONE);
        dialogTitle.setVisibility(View.VISIBLE);
        setIsMaterialList(false);
        if (selectedItems != null) {
            selectedItems.clear();
        }
        refreshExpandableListItems();
        handleCalculateSelection(selectedPlanIds, selectedWallIds);
    }

    /**
     * Switches Thai, Arabic, Farsi and Korean locales to English before exporting to Pdf
     */
    private void itemsToExport() {
        Configuration configuration = new Configuration();
        // Compares the current locale string with four export locale resources. Each branch
        // records what to restore and switches to English. If none matches, nothing changes and
        // savedLanguageKey stays null, so handleShareFileCreated restores nothing.
        if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_thai_export))) {
            savedLocale = getResources().getString(R.string.lang_thai_export);
            savedLanguageKey = appSettings.getLanguageKey();
            // When the app runs in one of these four languages, the locale is switched to English
            // for the PDF. The previous language key goes into savedLanguageKey and the export locale
            // string into savedLocale, so handleShareFileCreated can switch back once the PDF
            // exists.
            Locale locale = new Locale("en");
            // Locale.setDefault changes the default for the whole process, not only for this
            // fragment. The new Configuration carries only the locale, and updateConfiguration is
            // passed null display metrics.
            Locale.setDefault(locale);
            configuration.locale = locale;
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);

        } else if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_arabic_export))) {
            savedLocale = getResources().getString(R.string.lang_arabic_export);
            savedLanguageKey = appSettings.getLanguageKey();
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            configuration.locale = locale;
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);

        } else if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_farsi_export))) {
            savedLocale = getResources().getString(R.string.lang_farsi_export);
            savedLanguageKey = appSettings.getLanguageKey();
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            configuration.locale = locale;
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);

        } else if (appSettings.getLocale().toString().equals(getResources().getString(R.string.lang_ko))) {
            savedLocale = getResources().getString(R.string.lang_ko);
            savedLanguageKey = appSettings.getLanguageKey();
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            configuration.locale = locale;
            appSettings.setLanguageKey(getResources().getString(R.string.default_language));
            getResources().updateConfiguration(configuration, null);

        }
    }

    /**
     * Function For Exporting Plan And Wall Details To XLS
     */
    private void itemsToExportToXls() {
        // computeAllCalculations appends to the detail lists, so they are cleared first; without
        // this, a second XLS export would repeat every plan and wall.
        if (materialListDataChild != null)
            materialListDataChild.clear();
        if (materialListDataHeader != null)
            materialListDataHeader.clear();
        if (selectedPlanDetails != null)
            selectedPlanDetails.clear();
        if (selectedWallDetails != null)
            selectedWallDetails.clear();
        if (selectedOverviewPlanDetails != null)
            selectedOverviewPlanDetails.clear();
        if (selectedOverviewWallDetails != null)
            selectedOverviewWallDetails.clear();
        computeAllCalculations();
        exportToXLS(getExportSettings());
    }

    /**
     * Adds the identifiers of the given models to the selection, skipping any already present and
     * keeping the existing ones.
     */
    private void setSelectionIdentifiers(List<PlanModel> plansList, List<WallModel> wallList) {
        for (PlanModel currentPlan : plansList) {
            if (!selectedPlanIds.contains(currentPlan.getIdentifier())) {
                selectedPlanIds.add(currentPlan.getIdentifier());
            }
        }
        for (WallModel currentWall : wallList) {
            if (!selectedWallIds.contains(currentWall.getIdentifier())) {
                selectedWallIds.add(currentWall.getIdentifier());
            }
        }
    }

    /**
     * Function is responsible for Enabling And Disabling Calculate Button
     *
     * @param selectedPlanIds - Stores The List Of Plans Which Are Selected By User
     * @param selectedWallIds - Stores The List Of Walls Which Are Selected By User
     */
    private void handleCalculateSelection(List<String> selectedPlanIds, List<String> selectedWallIds) {
        // Only the id lists count here, not the resolved models, so calculate is enabled as soon
        // as one id is present.
        if (selectedPlanIds.size() == 0 && selectedWallIds.size() == 0) {
            calculateItems.setEnabled(false);
        } else {
            calculateItems.setEnabled(true);
        }
    }

    /**
     * Enables the calculate button if at least one plan or wall is selected after a restore
     *
     * @param listDataChild items of the plan group ("0") and the wall group ("1")
     */
    private void handleCalculateSelectionOnOrientationChanged(HashMap<String, List<MaterialAdapterItem>> listDataChild) {
        // Expects both keys "0" and "1" to be present, which prepareItemsListElements guarantees.
        // Placeholder rows are created unselected, so an empty group never enables calculate by
        // itself.
        boolean isAtleastOnePlanSelected = false;
        boolean isAtleastOneWallSelected = false;
        if (listDataChild != null && listDataChild.get(String.valueOf(0)).size() > 0) {
            for (int i = 0; i < listDataChild.get(String.valueOf(0)).size(); i++) {
                if (listDataChild.get(String.valueOf(0)).get(i).isSelected()) {
                    isAtleastOnePlanSelected = true;
                }
            }
        }
        if (listDataChild != null && listDataChild.get(String.valueOf(1)).size() > 0) {
            for (int i = 0; i < listDataChild.get(String.valueOf(1)).size(); i++) {
                if (listDataChild.get(String.valueOf(1)).get(i).isSelected()) {
                    isAtleastOneWallSelected = true;
                }
            }
        }
        if (!isAtleastOnePlanSelected && !isAtleastOneWallSelected) {
            calculateItems.setEnabled(false);
        } else {
            calculateItems.setEnabled(true);
        }
    }

    /**
     * Sorts both lists with the comparators the model classes provide, so the sorted order is the
     * display order. It then builds the rows and binds a new adapter.
     */
    private void loadPlanAndWallData(List<PlanModel> plansList, List<WallModel> wallList, boolean isAllOptionSelected) {
        Collections.sort(plansList, PlanModel.getComparator(3));
        Collections.sort(wallList, WallModel.getComparator(3));
        prepareItemsListElements(plansList, wallList, isAllOptionSelected);
        refreshExpandableListItems();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Clears the Plan and Wall identifiers
     *
     * @param selectedPlanIds clear planIds that are selcted
     * @param selectedWallIds clear wallIds that are selcted
     */
    private void clearPlanAndWallIdentifiers(List<String> selectedPlanIds, List<String> selectedWallIds) {
        if (selectedPlanIds != null)
            selectedPlanIds.clear();
        if (selectedWallIds != null)
            selectedWallIds.clear();
    }

    private void refreshExpandableListItems() {
        // A new adapter is created on every refresh instead of notifying the old one. All groups
        // are expanded, and returning true from the group click listener consumes the click so
        // groups cannot be collapsed.
        mExpandableListAdapter = new MaterialitemsExpandableAdapter(getActivity(), listDataHeader, listDataChild);
        mExpandableListAdapter.setCheckBoxChangesListener(this);
        mExpandablelistView.setAdapter(mExpandableListAdapter);
        for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
            mExpandablelistView.expandGroup(i);
        }
        mExpandablelistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                return true;
            }
        });
    }

    private void refreshExpandableMaterialListItems() {
        // Same pattern for the material list. The adapter reads materialListDataHeader and
        // materialListDataChild directly, so those must hold matching keys before this runs.
        mExpandableMaterialListAdapter = new MaterialCalculatorListExpandableAdapter(getActivity(), materialListDataHeader, materialListDataChild);
        mExpandableMaterialListAdapter.setCheckBoxChangesListener(this);
        mExpandableMateriallistView.setAdapter(mExpandableMaterialListAdapter);
        for (int i = 0; i < mExpandableMaterialListAdapter.getGroupCount(); i++) {
            mExpandableMateriallistView.expandGroup(i);
        }
        mExpandableMateriallistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                return true;
            }
        });
    }

    /**
     * Each group is stored under the header count before its header is added, which makes plans
     * key "0" and walls key "1". For example, 2 plans and no walls give "0" with 2 rows and "1"
     * with one placeholder row whose identifier is empty.
     */
    private void prepareItemsListElements(List<PlanModel> plansList, List<WallModel> wallList, boolean isAllOptionsSelected) {
        if (listDataChild != null)
            listDataChild.clear();
        if (listDataHeader != null)
            listDataHeader.clear();

        if (plansList.size() > 0) {
            ArrayList<MaterialAdapterItem> materialAdapterItems = new ArrayList<>();
            for (int i = 0; i < plansList.size(); i++) {
                MaterialAdapterItem materialAdapterItem = new MaterialAdapterItem();
                materialAdapterItem.setName(plansList.get(i).getName());
                materialAdapterItem.setIdentifier(plansList.get(i).getIdentifier());
                // A thumbnail is rendered for each plan at the grid item height, stored on the
                // plan model and then reused as the row preview.
                Bitmap thumbPreview = plansList.get(i).createThumbImage(getResources().getDimensionPixelSize
                        (R.dimen.project_grid_item_image_height), true);
                plansList.get(i).setThumbImage(thumbPreview);
                materialAdapterItem.setPreviewImage(plansList.get(i).getThumbImage());
                materialAdapterItem.setIsPlan(true);
                materialAdapterItem.setSectionSeperator(false);
                materialAdapterItem.setSelected(isAllOptionsSelected);
                materialAdapterItems.add(materialAdapterItem);
            }
            // Rows start selected only when isAllOptionsSelected is true, which is the case for
            // the choose-all button.
            listDataChild.put(String.valueOf(listDataHeader.size()), materialAdapterItems);
            listDataHeader.add(getResources().getString(R.string.plans));
        } else if (plansList.size() == 0) {
            ArrayList<MaterialAdapterItem> materialAdapterPlans = new ArrayList<>();
            MaterialAdapterItem materialAdapterPlan = new MaterialAdapterItem();
            materialAdapterPlan.setName("");
            materialAdapterPlan.setIdentifier("");
            materialAdapterPlan.setPreviewImage(null);
            materialAdapterPlan.setIsPlan(true);
            materialAdapterPlan.setSectionSeperator(false);
            materialAdapterPlan.setSelected(false);
            materialAdapterPlans.add(materialAdapterPlan);
            listDataChild.put(String.valueOf(listDataHeader.size()), materialAdapterPlans);
            listDataHeader.add(getResources().getString(R.string.plans));
        }
        if (wallList.size() > 0) {
            ArrayList<MaterialAdapterItem> materialAdapterWalls = new ArrayList<>();
            for (int i = 0; i < wallList.size(); i++) {
                MaterialAdapterItem materialAdapterWall = new MaterialAdapterItem();
                materialAdapterWall.setName(wallList.get(i).getName());
                materialAdapterWall.setIdentifier(wallList.get(i).getIdentifier());
                // Walls reuse whatever thumbnail the wall model already holds; nothing is rendered
                // for them here.
                materialAdapterWall.setPreviewImage(wallList.get(i).getThumbImage());
                materialAdapterWall.setIsPlan(false);
                materialAdapterWall.setSectionSeperator(false);
                materialAdapterWall.setSelected(isAllOptionsSelected);
                materialAdapterWalls.add(materialAdapterWall);
            }
            listDataChild.put(String.valueOf(listDataHeader.size()), materialAdapterWalls);
            listDataHeader.add(getResources().getString(R.string.unattached_walls));
        } else if (wallList.size() == 0) {
            ArrayList<MaterialAdapterItem> materialAdapterWalls = new ArrayList<>();
            MaterialAdapterItem materialAdapterWall = new MaterialAdapterItem();
            materialAdapterWall.setName("");
            materialAdapterWall.setIdentifier("");
            materialAdapterWall.setPreviewImage(null);
            materialAdapterWall.setIsPlan(false);
            materialAdapterWall.setSectionSeperator(false);
            materialAdapterWall.setSelected(false);
            materialAdapterWalls.add(materialAdapterWall);
            listDataChild.put(String.valueOf(listDataHeader.size()), materialAdapterWalls);
            listDataHeader.add(getResources().getString(R.string.unattached_walls));
        }
    }

    /**
     * Returns the project ID
     *
     * @return projectId
     */
    private String getProjectID() {
        // Reads the static field, so it returns the id set by the last newInstance call or the
        // last restore.
        return projectID;
    }

    /**
     * sets the project ID
     *
     * @param projectID
     */
    private static void setProjectID(String projectID) {
        MaterialCalculatorFragment.projectID = projectID;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PROJECT_ID", getProjectID());
        outState.putBoolean(ALL_OPTIONS_SELECTED, isAllOptionsSelected);
        outState.putSerializable(LIST_DATA_CHILD, listDataChild);
        outState.putSerializable(MATERIAL_LIST_DATA_CHILD, materialListDataChild);
        outState.putBoolean(IS_MATERIAL_LIST, isMaterialList());
        outState.putSerializable(SELECTED_PLAN_IDS, selectedPlanIds);
        outState.putSerializable(SELECTED_WALL_IDS, selectedWallIds);
        outState.putSerializable(PLANSLIST, plansList.size());
        outState.putSerializable(WALLSLIST, wallList.size());
    }

    @Override
    public void onCheckBoxClick(int groupPosition, int childPosition) {
        // Toggles the clicked row unless it is a section separator; the groupPosition check guards
        // against a group that has no key. The id lists and the calculate button are then synced,
        // and the adapter redraws.
        if (listDataChild != null && groupPosition < listDataChild.size()) {
            if (!listDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSectionSeperator())
                listDataChild.get(String.valueOf(groupPosition)).get(childPosition).setSelected(!listDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSelected());
        }
        createSelectedDataList(listDataChild, childPosition, groupPosition);
        mExpandableListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckBoxClickMaterialList(int groupPosition, int childPosition) {
        // Material list version of the same toggle. It also keeps selectedItems in step with the
        // checked rows.
        if (materialListDataChild != null && groupPosition < materialListDataChild.size()) {
            if (!materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSectionSeperator())
                materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).setSelected(!materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSelected());
        }
        createSelectedDataMaterialList(materialListDataChild, childPosition, groupPosition);
        mExpandableMaterialListAdapter.notifyDataSetChanged();
    }

    /**
     * A checked row adds its identifier to the plan or wall list, chosen by isPlan, and an
     * unchecked row removes it. Rows with a null identifier are ignored. Finally selectedItems
     * mirrors the row's checked state without duplicates.
     */
    private void createSelectedDataMaterialList(HashMap<String, List<MaterialCalculatorAdapterItem>> materialListDataChild, int childPosition, int groupPosition) {
        if (materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSelected() && materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier() != null) {
            if (materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isPlan()) {
                if (!selectedPlanIds.contains(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier())) {
                    selectedPlanIds.add(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier());
                }
            } else {
                if (!selectedWallIds.contains(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier())) {
                    selectedWallIds.add(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier());
                }
            }

        }
        if (!materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSelected() && materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier() != null) {
            if (materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isPlan()) {
                if (selectedPlanIds.contains(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier())) {
                    selectedPlanIds.remove(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier());
                }
            } else {
                if (selectedWallIds.contains(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier())) {
                    selectedWallIds.remove(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).getIdentifier());
                }
            }
        }
        handleCalculateSelection(selectedPlanIds, selectedWallIds);
        if (materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition).isSelected()) {
            if (!selectedItems.contains(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition))) {
                selectedItems.add(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition));
            }
        } else {
            selectedItems.remove(materialListDataChild.get(String.valueOf(groupPosition)).get(childPosition));
        }
    }

    /**
     * Same sync for the selection list. For example, checking a plan row with id "p1" adds "p1" to
     * selectedPlanIds once, and unchecking it removes that entry.
     */
    private void createSelectedDataList(HashMap<String, List<MaterialAdapterItem>> listDataChild, int childposition, int groupPosition) {
        if (listDataChild.get(String.valueOf(groupPosition)).get(childposition).isSelected() && listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier() != null) {
            if (listDataChild.get(String.valueOf(groupPosition)).get(childposition).isPlan()) {
                if (!selectedPlanIds.contains(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier())) {
                    selectedPlanIds.add(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier());
                }
            } else {
                if (!selectedWallIds.contains(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier())) {
                    selectedWallIds.add(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier());
                }
            }

        }
        if (!listDataChild.get(String.valueOf(groupPosition)).get(childposition).isSelected() && listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier() != null) {
            if (listDataChild.get(String.valueOf(groupPosition)).get(childposition).isPlan()) {
                if (selectedPlanIds.contains(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier())) {
                    selectedPlanIds.remove(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier());
                }
            } else {
                if (selectedWallIds.contains(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier())) {
                    selectedWallIds.remove(listDataChild.get(String.valueOf(groupPosition)).get(childposition).getIdentifier());
                }
            }
        }
        handleCalculateSelection(selectedPlanIds, selectedWallIds);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
        getFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Callback for whoever opened the dialog; the cancel button calls it with false.
     */
    public interface onPDFDismissListner{
        public void onDialogDismiss(boolean isSucess);
    }

    @Override
    public void onPause() {
        // hide/dismiss progress dialog while leaving fragment
        if (progress != null) {
            // The PDF progress dialog is closed here so it cannot outlive the fragment window.
            progress.dismiss();
        }
        //unRegister broad cast receiver
        getActivity().unregisterReceiver(mReceiverPDF);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter of the visible screen so the rows reflect the current maps after
        // returning to the fragment.
        if (!isMaterialList) {
            refreshExpandableListItems();
        } else {
            refreshExpandableMaterialListItems();
        }
        // register receiver to handle pdf export errors
        getActivity().registerReceiver(mReceiverPDF,new IntentFilter("PROJECT_PDF_ERROR"));

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Takes focus so that key events reach this view. The listener reports the back key as
        // handled on its release and leaves every other key to the default handling.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Restores sensor orientation, undoing the lock set in exportPdf, then branches on the action.
     * "PROJECT_PDF_CREATED" opens the result; any other action closes the progress dialog and
     * shows the creation error.
     */
    private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if ("PROJECT_PDF_CREATED".equals(intent.getAction())) {
                if (intent != null) {
                    handleShareFileCreated(intent);
                }
            } else {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(getActivity(), getActivity().getString(R.string.pdf_create_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the created pdf in a viewer, or sends it by mail if no viewer is installed
     *
     * @param intent broadcast carrying the pdf file path
     */
    private void handleShareFileCreated(Intent intent) {
        // Takes the file path from the broadcast. If any app can view PDFs, the file is opened
        // with request code 10, and on Android N and later read access to the file URI is granted.
        // Otherwise the file goes out by mail.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        filePath = intent.getStringExtra("PDF_FILE_PATH");
        try {
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setType("application/pdf");
                    PackageManager pm = getActivity().getPackageManager();
                    List<ResolveInfo> appsList = pm.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (appsList.size() > 0) {
                        Uri uri = FileUtils.getFileURI(file);
                        pdfIntent.setDataAndType(uri, "application/pdf");
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        startActivityForResult(pdfIntent,10);
                    } else {
                        Toast.makeText(getActivity(), R.string.pdf_preview_not_present, Toast.LENGTH_LONG).show();
                        exportPdfViaMail(filePath, currentProject.getName());
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.pdf_create_error, Toast.LENGTH_SHORT).show();
            }
            // Switches back to the language saved by itemsToExport. This runs even when the file
            // is missing, so the app never stays in English after an export.
            if (savedLanguageKey != null) {
                Configuration configuration = new Configuration();
                Locale locale = new Locale(savedLocale);
                Locale.setDefault(locale);
                configuration.locale = locale;
                appSettings.setLanguageKey(savedLanguageKey);
                savedLanguageKey = null;
                getResources().updateConfiguration(configuration, null);
            }
            // Removes the sticky broadcast so that a later registration of the receiver is not
            // handed the same result again.
            getActivity().removeStickyBroadcast(intent);
        }catch (ActivityNotFoundException e){
            Log.e("MaterialCalculatorFragment","ActivityNotFoundException ",e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 comes from handleShareFileCreated. If the viewer returns
        // RESULT_CANCELED, the file stored in the static filePath is mailed instead.
        if (requestCode == 10 && resultCode == Activity.RESULT_CANCELED) {
            if (filePath != null) {
                exportPdfViaMail(filePath, currentProject.getName());
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.pdf_create_error) + "ActivityResult", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the pdf file with the given subject and closes the dialog
     *
     * @param pdfFilepath path of the pdf file
     * @param pdfFileName mail subject
     */
    private void exportPdfViaMail(String pdfFilepath, String pdfFileName) {
        // Wraps the single file URI in a list because ACTION_SEND_MULTIPLE expects an ArrayList of
        // streams. The dialog is dismissed as soon as the chooser has been started.
        File pdfFile = new File(pdfFilepath);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Uri uri = FileUtils.getFileURI(pdfFile);

        uris.add(uri);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, pdfFileName);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
        // Email types
        emailIntent.setType("text/html");

        startActivity(emailIntent);
        dismiss();
    }

    /**
     * Method to render pdf
     */
    @Override
    public boolean renderPdfMaterial(IPdfRenderer iPdfRenderer, ExportSettings exportSettings,
                                     ArrayList<String> plans,
                                     ArrayList<String> walls,
                                     ArrayList<String> headers,boolean isHideRoomsBlock) {
        // Returns the renderer's own result. The renderer is closed only when adding the content
        // does not throw, and an OutOfMemoryError is logged and yields false.
        boolean noError = false;
        try {
            noError = iPdfRenderer.addMaterialcalculator(exportSettings,200.0F,
                    plans,
                    walls,
                    headers, false);
            iPdfRenderer.close();
        } catch (OutOfMemoryError e) {
            Log.e("MaterialCalculatorFragment ", "OutOfMemoryError ", e);
        }
        return noError;
    }

    private void setUpViewPagerMaterialCalculater(View view) {

        // The pager gets one page per selected plan and wall plus one extra, so count is plans +
        // walls + 1. For example, 2 plans and 1 wall give 4 pages.
        MaterialCalculaterScreenAdapter myFragmentPagerAdapter = new MaterialCalculaterScreenAdapter(getChildFragmentManager(), selectedPlanIds, selectedWallIds, currentProject);
        measurement_pager = (ViewPager) view.findViewById(R.id.pager);
        measurement_pager.setAdapter(myFragmentPagerAdapter);
        final int count = selectedPlanIds.size() + selectedWallIds.size() + 1;
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back and stays on page 0 when already there.
                int tab = measurement_pager.getCurrentItem();
                if (tab > 0) {
                    tab--;
                    measurement_pager.setCurrentItem(tab);
                } else if (tab == 0) {
                    measurement_pager.setCurrentItem(tab);
                }
            }
        });
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page forward; ViewPager clamps an index past the last page to the last
                // page.
                int tab = measurement_pager.getCurrentItem();
                tab++;
                measurement_pager.setCurrentItem(tab);
            }
        });
        measurement_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                // Arrow visibility per page. With count 2 the right arrow is hidden on any page
                // change, and with count 1 nothing changes. Otherwise, for count 4: page 0 shows
                // right only, pages 1 and 2 show both, and page 3 shows left only.
                if (count == 2) {
                    rightNav.setVisibility(View.GONE);
                } else if (count == 1) {
                } else {
                    if (position == count - 1) {
                        leftNav.setVisibility(View.VISIBLE);
                        rightNav.setVisibility(View.GONE);
                    } else if (position > 0) {
                        leftNav.setVisibility(View.VISIBLE);
                        rightNav.setVisibility(View.VISIBLE);
                    } else {
                        leftNav.setVisibility(View.GONE);
                        rightNav.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void exportPdf(Activity activity, ExportSettings exportSettings, ArrayList<String> planFloorPlans, ArrayList<String> wallFloorplans, ArrayList<String> planImages, ArrayList<String> planTitles, ArrayList<String> planDescriptions, ArrayList<String> wallImages, ArrayList<String> wallTitles, Boolean wallTitle1, Boolean wallTitle2, Boolean wallTitle3, ArrayList<String> wallRoom, ArrayList<String> planDetectedRooms, ArrayList<String> wallColumn) {
    }

    /**
     * Method to generate and view pdf
     */
    @Override
    public boolean renderPdf(IPdfRenderer pdfRenderer, ExportSettings exportSettings) {
        return false;
    }

    /**
     * Method to generate and send pdf
     *
     * @param activity
     * @param pdfRenderer
     */
    @Override
    public boolean sendPdf(Activity activity, IPdfRenderer pdfRenderer) {
        // Shares the renderer's file with a single ACTION_SEND. It returns false only when no app
        // can handle the intent.
        try {
            Uri uri = FileUtils.getFileURI(pdfRenderer.getPdfFile());
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentProject.getName());
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("application/pdf");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(emailIntent);
        }catch (ActivityNotFoundException e){
            Log.e("MaterialCalculatorFragment ", "ActivityNotFoundException ",e);
            return false;
        }
        return true;
    }

    @Override
    public void exportPdfMaterial(ExportSettings exportSettings) {

    }

    /**
     * Material calculator pdf is being create here
     *
     * @param exportSettings
     */
    @Override
    public void exportPdf(ExportSettings exportSettings) {
        // Shows the progress dialog, then locks the orientation so the activity is not recreated
        // during the export. On API 18 and later the current orientation is locked; earlier
        // versions pin landscape or portrait with the sensor. The service gets the project id, the
        // selected ids and the current language.
        progress = ProgressDialog.show(getActivity(), "", getString(R.string.exporting_to_pdf), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        Intent mIntent = new Intent(getActivity(), MaterialCalculationPdfExportService.class);
        mIntent.putExtra("ProjectID", currentProject.getIdentifier());
        mIntent.putStringArrayListExtra("selectedPlans", selectedPlanIds);
        mIntent.putStringArrayListExtra("selectedWalls", selectedWallIds);
        mIntent.putExtra("ProjectID", currentProject.getIdentifier());
        mIntent.putExtra("language", appSettings.getLocale().getLanguage());
        getActivity().startService(mIntent);
    }

    /**
     * Function to execute the XLS exporting operation
     *
     * @param exportSettings Export Settings Object
     */
    private void exportToXLS(ExportSettings exportSettings) {
        // The progress dialog is local and is closed in the UI callback below. Orientation is
        // locked the same way as for PDF export.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.exporting_to_xls), true);
        // lock the screen orientation while exporting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // renderXLSMaterial blocks until the service replies, so it runs on a worker thread. All
        // UI work comes back through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                // renderXLSMaterial waits until the export service has written the file, so the
                // file is sent only once it is there; a failed write takes the failure branch.
                final boolean noError = renderXLSMaterial(exportSettings, selectedPlanDetails, selectedWallDetails, selectedHeaders);
                // Back on the UI thread the dialog closes and the orientation is unlocked, then
                // the file is shared on success; each failure shows its own toast.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        if (noError) {
                            boolean sent = sendXLS();
                            if (!sent) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.failed_to_send_xls),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.failed_to_create_xls),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Method to render XLS by starting the XLS export service
     *
     * @param exportSettings ExportSettings to be used
     * @return Boolean Value - True once the export service has written the file
     */
    private boolean renderXLSMaterial(Object exportSettings, ArrayList<MaterialCalculatorPlan> selectedPlanDetails, ArrayList<MaterialCalculatorWall> selectedWallDetails, ArrayList<String> selectedHeaders) {
        // Sends the computed details, overview lists, headers, project id and language to the XLS
        // service, together with a ResultReceiver. The caller must not be the main thread, because
        // this method blocks on the latch.
        boolean noError = false;
        Intent mIntent = new Intent(getActivity(), ProjectXLSExportService.class);
        mIntent.putExtra("SELECTED_PLANS", selectedPlanDetails);
        mIntent.putExtra("SELECTED_WALLS", selectedWallDetails);
        mIntent.putExtra("SELECTED_PLANS_OVERVIEW", selectedOverviewPlanDetails);
        mIntent.putExtra("SELECTED_WALLS_OVERVIEW", selectedOverviewWallDetails);
        mIntent.putExtra("SELECTED_HEADERS", selectedHeaders);
        mIntent.putExtra("PROJECT_ID", currentProject.getIdentifier());
        mIntent.putExtra("SELECTED_LOCALE_LANGUAGE", appSettings.getLocale().getLanguage());
        // the service tells whether it wrote the file; this export thread waits for that
        final boolean[] written = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        // With a null handler the result is delivered on whatever thread sends it. The one-element
        // array carries the result across threads, and countDown makes the write visible to the
        // thread that returns from await. RESULT_OK gives true; any other code gives false.
        mIntent.putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                written[0] = resultCode == Activity.RESULT_OK;
                done.countDown();
            }
        });
        getActivity().startService(mIntent);
        try {
            done.await();
            noError = written[0];
        } catch (InterruptedException e) {
            Log.e("MaterialCalculatorFragment ", "InterruptedException ", e);
        }
        return noError;
    }

    /**
     * Function to send the xls through Mail or Other Apps
     *
     * @return Boolean  True if XLS File is Fetched and send successfully
     */
    private boolean sendXLS() {
        File file;
        try {

            // The file is looked up in the app's external files directory when external storage is
            // accessible, otherwise in its internal files directory.
            if (FileUtils.isExternalStorageAccessible()) {
                file = getActivity().getExternalFilesDir(null);
            } else {
                file = getActivity().getFilesDir();
            }
            // Builds the path export/<project>_<localized title>.xls, with path separators in the
            // project name replaced by '_'. For example, project "Flat/2" gives "Flat_2_" followed
            // by the title and ".xls". The file's existence is not checked before sharing.
            Uri uri = FileUtils.getFileURI(new File(file.getPath() + File.separatorChar +
                    "export" + File.separatorChar + currentProject.getName().replace(File.separatorChar, '_') +
                    "_" + getResources().getString(R.string.material_calculator) + ".xls"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, currentProject.getName());
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("message/rfc822");
            startActivity(emailIntent);
        }catch (ActivityNotFoundException e){
            Log.e("MaterialCalculatorFragment ", "ActivityNotFoundException ",e);
            return false;
        }
        return true;
    }

    private ExportSettings getExportSettings() {
        // Loads the export settings lazily, and only when the fragment is still attached to an
        // activity.
        if (expSettings == null && getActivity() != null) {
            expSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
        }
        return expSettings;
    }

    @Override
    public void onSettingsChanged(AppSettings appSettings) {

    }

    public void setPdfExporter(IPdfExporter pdfExporter) {
        this.pdfExporter = pdfExporter;
    }

    public IPdfExporter getPdfExporter() {
        return pdfExporter;
    }

    public void setPdfListner(onPDFDismissListner pdfListner) {
        this.pdfListner = pdfListner;
    }

    private onPDFDismissListner pdfListner;

    /**
     * Sorts each list with the same comparators as the selection screen, so the export order
     * matches the display order. Per-plan details also receive the full plan list. The two
     * overview lists are computed with the plan flag true for plans and false for walls, each only
     * when its list is not empty; otherwise the list stays as cleared.
     */
    private void computeAllCalculations() {
        if (plansList != null && plansList.size() > 0) {
            if (plansList.size() > 1) {
                Collections.sort(plansList, PlanModel.getComparator(3));
            }
            for (int i = 0; i < plansList.size(); i++) {
                MaterialCalculatorPlan itemPlan = MaterialCalculatorUtils.computePlanDetails(plansList.get(i), expSettings, appSettings,
                        plansList, getActivity().getApplicationContext(),true);
                selectedPlanDetails.add(itemPlan);
            }
        }
        if (wallList != null && wallList.size() > 0) {
            if (wallList.size() > 1) {
                Collections.sort(wallList, WallModel.getComparator(3));
            }
            for (int i = 0; i < wallList.size(); i++) {
                MaterialCalculatorWall itemWall = MaterialCalculatorUtils.computeWallObjects(wallList.get(i), expSettings, appSettings,
                        getActivity().getApplicationContext(),true);
                selectedWallDetails.add(itemWall);
            }
        }
        if (plansList != null && plansList.size() > 0) {
            selectedOverviewPlanDetails = MaterialCalculatorUtils.computeTotalOverviewCalculations(plansList, wallList, selectedPlanIds, currentProject, appSettings, expSettings, getActivity().getApplicationContext(), true,true);
        }
        if (wallList != null && wallList.size() > 0) {
            selectedOverviewWallDetails = MaterialCalculatorUtils.computeTotalOverviewCalculations(plansList, wallList, selectedPlanIds, currentProject, appSettings, expSettings, getActivity().getApplicationContext(), false,true);
        }
    }
}
