/*
 * Lists the current project's thermo measurements in a grid, with a leading null entry that acts
 * as the "create new" tile, and toggles between a list layout and an empty-state layout. Layout
 * lookups happen only when storage permission is granted, and onResume and onActivityResult
 * rebuild the adapter from refreshPlanList. Deleting goes through the nested MyDialogFragment: it
 * reads the static currentThermo set in onClick, deletes and saves through the project manager,
 * then calls this fragment's onActivityResult with REFRESH_FRAGMENT. The host activity must
 * implement OnThermoListUpdateListener, which is told after every list refresh.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.ThermoActivity;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.ui.adapter.ThermoListAdapter;
import com.bosch.measuringmaster.utils.DateUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.DialogUtils;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to list all thermo measurements of the current project.
 */
public class ThermoListFragment extends BaseListFragment implements View.OnClickListener, GridView.OnItemClickListener, PlanPreviewFragmentDialog.OnFragmentCloseListener {

    public static PlanListFragment newInstance(String param1, String param2) {
        PlanListFragment fragment = new PlanListFragment();
        return fragment;
    }

    /**
     * Bundle key for whether the delete dialog was open; onSaveInstanceState only writes it when a
     * fragment tagged "MyDialog" is found.
     */
    private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";
    /**
     * A size of 1 means the list holds only the leading null tile and no measurements. For
     * example, a project with 0 thermos gives [null], so the empty layout is shown. With no
     * current project the list stays at size 0 and takes the non-empty branch.
     */
    private static final int EMPTY_PLAN_LIST = 1;
    private ProjectModel currentProject;
    private Boolean isShowingDialog = false;
    private RelativeLayout relativeLayoutWithThermos;
    private LinearLayout linearLayoutNoThermos;
    public static View planView;
    private GridView gridViewThermos;
    private ExportSettings exportSettings;
    /**
     * Request code shared by onDeletePlan, which sets it on the dialog's target, and
     * onActivityResult, which refreshes only when it matches.
     */
    private static final int REFRESH_FRAGMENT = 1;
    /**
     * Static so the static nested dialog can reach it. It is set in onClick just before the dialog
     * is shown, and it is null after the process is recreated.
     */
    private static ThermoModel currentThermo;
    private LinearLayout bannerImpInformation;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private ThermoListAdapter thermoAdapter;
    private TextView txt_works_with_gis;
    private ProjectListAdapter projectAdapter;
    private OnThermoListUpdateListener thermoListUpdateListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity does not implement
        // OnThermoListUpdateListener. refreshPlanList calls this listener unconditionally.
        thermoListUpdateListener = (OnThermoListUpdateListener) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thermo_list, container, false);
        TextView labelPlanName;
        // The preferences and editor are handed to DialogUtils for the update popup.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        bannerImpInformation = (LinearLayout) view.findViewById(R.id.imp_information);
        bannerImpInformation.setVisibility(View.GONE);
        // The banner becomes visible only for a non-Italian language when the system date is past
        // the "THERMAL" release check. In that case the popup also opens at once, while a banner
        // click reopens it with the flag set to true.
        if(!MeasuringMasterApp.isSelectedLanguageItalian(getActivity())){
            boolean dateAfterRelease = DateUtils.isSystemDateAfterRelease("THERMAL");
            if(dateAfterRelease){
                DialogUtils.showUpdatePopUp(getActivity(), false,"THERMAL", editor, prefs);
                bannerImpInformation.setVisibility(View.VISIBLE);
            }
        }


        bannerImpInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUpdatePopUp(getActivity(), true, "THERMAL", editor, prefs);
            }
        });

        // Without storage permission none of the views below are looked up, so the layout and grid
        // fields stay null. onResume guards against this with its null check on
        // linearLayoutNoThermos.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            currentProject = getCurrentProject();


            // Set up references to the layouts for choosing to show plan text or grid view
            linearLayoutNoThermos = (LinearLayout) view.findViewById(R.id.linearLayoutNoThermos);
            linearLayoutNoThermos.setOnClickListener(this);

            relativeLayoutWithThermos = (RelativeLayout) view.findViewById(R.id.relativeLayoutwithThermos);
            relativeLayoutWithThermos.setOnClickListener(this);

            // options menu
            setHasOptionsMenu(true);

            gridViewThermos = (GridView) view.findViewById(R.id.grid_view_thermos);
            gridViewThermos.setOnItemClickListener(this);


            ImageView addThermoBtn = (ImageView) view.findViewById(R.id.imageCreateIcon);
            addThermoBtn.setOnClickListener(this);

            linearLayoutNoThermos = (LinearLayout) view.findViewById(R.id.linearLayoutNoThermos);
            linearLayoutNoThermos.setOnClickListener(this);

            RelativeLayout relativeLayoutNoThermos = (RelativeLayout) view.findViewById(R.id.relativeLayoutNoThermos);
            relativeLayoutNoThermos.setOnClickListener(this);

            labelPlanName = (TextView) view.findViewById(R.id.label_plan_name);
            txt_works_with_gis = (TextView) view.findViewById(R.id.txt_works_with_gis);

            // When a delete dialog was open before recreation, the soft keyboard is kept hidden.
            if (savedInstanceState != null) {
                isShowingDialog = savedInstanceState.getBoolean(DELETE_POPUP_OPEN);
                if (isShowingDialog) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }


        }





        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is recomputed from the fragment manager rather than taken from the field, so a
        // dialog that was cancelled is not reported as open.
        isShowingDialog = getFragmentManager().findFragmentByTag("MyDialog") != null;
        if (isShowingDialog) {
            outState.putBoolean(DELETE_POPUP_OPEN, isShowingDialog);
        }
    }


    @Override
    public void onClick(View v) {

        // Delete-icon clicks arrive from the adapter's tiles, because the adapter gets this
        // fragment as its click listener. The view's tag carries the ThermoModel to delete.
        switch (v.getId()) {

            case R.id.icon_delete_plan:
                isShowingDialog = true;
                currentThermo=(ThermoModel) v.getTag();
                onDeletePlan((ThermoModel) v.getTag());
                break;

            case R.id.linearLayoutNoThermos:
            case R.id.relativeLayoutNoThermos:
            case R.id.imageCreateIcon:
                newThermo();
                break;

            default: {

                break;
            }
        }
    }

    /**
     * The target fragment and REFRESH_FRAGMENT let the dialog's delete button call back into
     * onActivityResult. The "MyDialog" tag is what onSaveInstanceState looks for.
     */
    private void onDeletePlan(ThermoModel thermoData) {
        MyDialogFragment dialog= new MyDialogFragment();
        dialog.setThermoData(thermoData);
        dialog.setTargetFragment(this, REFRESH_FRAGMENT);
        dialog.show(getFragmentManager(), "MyDialog");
    }


    /**
     * thermoData is stored by setThermoData, but the message and the deletion both use the outer
     * static currentThermo.
     */
    public static class MyDialogFragment extends DialogFragment {

        ThermoModel thermoData;

        void setThermoData(ThermoModel thermoData) {
            this.thermoData = thermoData;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after the process was ended, the static currentThermo is null: the dialog closes unasked.
            if (currentThermo == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message appends the name of currentThermo, so currentThermo must be non-null by
            // the time onCreate has passed.
            builder.setMessage(getResources().getString(R.string.sure_you_want_to_delete) + " " + currentThermo.getName() + "?").setTitle(R.string.delete_thermo);

            // Add action buttons
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
                    // The model is deleted from, and then saved into, the project looked up by the
                    // app's selected project ID, not this fragment's currentProject field.
                    projectManager.deleteThermoModel(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()), currentThermo, true);
                    projectManager.saveProject(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()));

                    // The activity result is set to 130, then the target fragment's
                    // onActivityResult is called directly with RESULT_OK and its own request code.
                    // The refresh therefore runs at once; the "delete" extra is not read there.
                    getActivity().setResult(130);
                    Intent intentnew = new Intent().putExtra("delete", 130);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intentnew);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so deletions and edits made in ThermoActivity
        // appear on return.
        if (DeviceUtils.checkStoragePermission(getActivity()) && linearLayoutNoThermos != null) {
            List<ThermoModel> thermoArrayList = refreshPlanList(linearLayoutNoThermos, relativeLayoutWithThermos);
            if (gridViewThermos != null) {
                thermoAdapter = new ThermoListAdapter(getActivity(), thermoArrayList);
                thermoAdapter.setOnClickListener(this);
                gridViewThermos.setAdapter(thermoAdapter);
            }

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    @Override
    public void onPause() {
        // The export title is saved only when the permission that gated view setup is still
        // granted.
        if(DeviceUtils.checkStoragePermission(getActivity()))
        saveTextTitle();
        super.onPause();
    }

    /**
     * On tablets this returns early and nothing is stored. On phones it sets the export title to
     * the thermo measuring string and persists it.
     */
    private void saveTextTitle() {
        if (DeviceUtils.isTablet(getActivity()))
            return;
        ExportSettings exportSettings = getExportSettings();
        if (exportSettings != null) {
            exportSettings.setTitleName(getResources().getString(R.string.thermo_measuring));
            exportSettings.store();
        }
    }

    /**
     * Loaded lazily and cached. It returns null if the fragment is detached and no settings were
     * loaded before.
     */
    private ExportSettings getExportSettings() {
        if (exportSettings == null) {
            if (getActivity() != null) {
                exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
            }
        }

        return exportSettings;
    }

    private void setCurrentProject(ProjectModel pm) {
        projectAdapter.setSelectedItem(pm);
        currentProject = pm;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null parent maps to 0, which matches no case, so the click is ignored.
        int gridId = parent != null ? parent.getId() : 0;
        switch (gridId) {
            case R.id.grid_view_projects:
                ProjectModel pm = projectAdapter.getItem(position);
                setCurrentProject(pm);
                break;
            case R.id.grid_view_thermos:
                // Position 0 is the null tile and leads to newThermo(). Any other position opens
                // ThermoActivity for that thermo, with KEY_PLAN_CREATED false and the fragment's
                // arguments copied into the intent.
                ThermoModel item = thermoAdapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), ThermoActivity.class);

                    intent.putExtras(getArguments());
                    intent.putExtra(ThermoActivity.KEY_PLAN_ID, item.getIdentifier());
                    intent.putExtra(ThermoActivity.KEY_PROJECT_ID, currentProject.getIdentifier());
                    intent.putExtra(ThermoActivity.KEY_PLAN_CREATED, false);
                    startActivity(intent);

                } else {
                    newThermo();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored. The rebuild matches the one in onResume.
        if (requestCode == REFRESH_FRAGMENT && resultCode == Activity.RESULT_OK) {
            List<ThermoModel> thermoArrayList = refreshPlanList(linearLayoutNoThermos, relativeLayoutWithThermos);
            if (gridViewThermos != null) {
                thermoAdapter = new ThermoListAdapter(getActivity(), thermoArrayList);
                thermoAdapter.setOnClickListener(this);
                gridViewThermos.setAdapter(thermoAdapter);
            }

        }
    }


    /**
     * The project manager loads the thermos into currentProject, and they are copied into a new
     * list. The view is tracked with the count before the null tile is added, the list is sorted
     * with comparator 3, and null is inserted at index 0. For example, 3 thermos give SIZE 3 and a
     * list of 4, so the grid layout is shown.
     */
    private List<ThermoModel> refreshPlanList(LinearLayout linearLayoutNoPlans, RelativeLayout relativeLayoutList) {
        // refresh plan list data

        final List<ThermoModel> list = new ArrayList<>();

        if (currentProject != null) {

            IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
            projectManager.loadProjectThermo(currentProject, 20);
            for(int loop = 0; loop < currentProject.getThermoList().size(); loop++){
                list.add(currentProject.getThermoList().get(loop));
            }
            Map<String, Object> attributes = new HashMap<String, Object>(1);
            attributes.put("SIZE", list.size());
            Tealium.getInstance("main").trackView("THERMO_LIST_VIEW", attributes);
            Collections.sort(list, ThermoModel.getComparator(3));
            // leading null entry is the "create new" tile
            list.add(0, null);
        }

        // The text view txt_works_with_gis is shown only in the empty state.
        if (list.size() == EMPTY_PLAN_LIST) {
            linearLayoutNoPlans.setVisibility(View.VISIBLE);
            relativeLayoutList.setVisibility(View.GONE);
            txt_works_with_gis.setVisibility(View.VISIBLE);
        } else {
            linearLayoutNoPlans.setVisibility(View.GONE);
            relativeLayoutList.setVisibility(View.VISIBLE);
            txt_works_with_gis.setVisibility(View.GONE);

        }

        // The listener is called on every refresh, including when there is no current project.
        thermoListUpdateListener.onExportThermo();

        return list;
    }


    @Override
    public void closeFragment() {

    }

    /**
     * The host activity must implement this interface; onCreate casts the activity to it.
     */
    public interface OnThermoListUpdateListener{
        public void onExportThermo();
    }
}
