/*
 * Lists the current project's calculators in a grid, with a leading null entry that stands for
 * creating a new calculator, and switches to an empty-state layout when there are none. Tapping an
 * entry opens CalculatorActivity for that calculator. Tapping the delete icon stores the model in
 * the static currentCalculator and opens MyDialogFragment, which deletes it and calls this
 * fragment's onActivityResult to rebuild the list. The list is also rebuilt on every resume. On
 * phones the screen is held in portrait, and the export title is stored on pause.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.CalculatorActivity;
import com.bosch.measuringmaster.ui.adapter.CalculatorListAdapter;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculatorListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AppSettings.OnSettingsChangedListener {

    /**
     * Static so the delete dialog can read the chosen calculator, including after the dialog is
     * recreated; it holds the last model whose delete icon was tapped.
     */
    private static CalculatorModel currentCalculator;

    public static View planView;
    private AppSettings appSettings;
    private ExportSettings exportSettings;
    private ProjectListAdapter projectAdapter;
    private CalculatorListAdapter planAdapter;
    /**
     * The list always starts with the null create entry, so a size of 1 means a project without
     * calculators.
     */
    private static final int EMPTY_PLAN_LIST = 1;
    /**
     * Request code given to the delete dialog and checked in onActivityResult.
     */
    private static final int REFRESH_FRAGMENT = 1;
    private LinearLayout linearLayoutNoCalculator;
    private RelativeLayout relativeLayoutWithCalculator;
    private GridView gridViewcalculator;
    private ProjectModel currentProject;
    CalculatorModel plan;
    private TextView txt_works_with_glm;
    private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";
    /**
     * Whether the delete dialog is open; kept across recreation under DELETE_POPUP_OPEN.
     */
    private Boolean isShowingDialog = false;

    public static CalculatorListFragment newInstance() {
        return new CalculatorListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait here, and again in onPause and onResume.
        if (!DeviceUtils.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_calculator_list, container, false);
        // Without storage permission no fields are set, and onResume then skips the list because
        // linearLayoutNoCalculator stays null.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            currentProject = getCurrentProject();
            appSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings();
            linearLayoutNoCalculator = (LinearLayout) view.findViewById(R.id.linearLayoutNoCalculator);
            linearLayoutNoCalculator.setOnClickListener(this);
            relativeLayoutWithCalculator = (RelativeLayout) view.findViewById(R.id.relativeLayoutwithCalculator);
            relativeLayoutWithCalculator.setOnClickListener(this);
            gridViewcalculator = (GridView) view.findViewById(R.id.grid_view_calculator);
            gridViewcalculator.setOnItemClickListener(this);
            ImageView imageCreateIcon = (ImageView) view.findViewById(R.id.imageCreateIcon);
            imageCreateIcon.setOnClickListener(this);


            linearLayoutNoCalculator = (LinearLayout) view.findViewById(R.id.linearLayoutNoCalculator);
            linearLayoutNoCalculator.setOnClickListener(this);
            RelativeLayout relativeLayoutNoCalculator = (RelativeLayout) view.findViewById(R.id.relativeLayoutNoCalculator);
            relativeLayoutNoCalculator.setOnClickListener(this);

            TextView planNameLabel = (TextView) view.findViewById(R.id.label_calculator_name);
            txt_works_with_glm = (TextView) view.findViewById(R.id.txt_works_with_glm);
            // When the delete dialog was open before recreation, the keyboard is kept hidden.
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
        // The dialog is found by its "MyDialog" tag. The key is written only when the dialog is
        // open, and a missing key reads as false in onCreateView.
        isShowingDialog = getFragmentManager().findFragmentByTag("MyDialog") != null;
        if (isShowingDialog) {
            outState.putBoolean(DELETE_POPUP_OPEN, isShowingDialog);
        }
    }

    public CalculatorListFragment() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_delete_calculator:
                isShowingDialog = true;
                // The delete icon's tag must hold the CalculatorModel; it is kept in the static
                // field before the dialog opens.
                currentCalculator = (CalculatorModel) v.getTag();
                onDeleteCalculator((CalculatorModel) v.getTag());
                break;
            case R.id.linearLayoutNoCalculator:
            case R.id.relativeLayoutNoCalculator:
            case R.id.imageCreateIcon:
                newCalculator();
                break;
        }
    }


    /**
     * @param currentPlan selected calculator
     */
    private void onDeleteCalculator(CalculatorModel currentPlan) {
        // The dialog gets this fragment as its target with REFRESH_FRAGMENT, so its delete button
        // can call onActivityResult here.
        MyDialogFragment newFragment = new MyDialogFragment();
        newFragment.setCalculatorData(currentPlan);
        newFragment.setTargetFragment(this, REFRESH_FRAGMENT);
        newFragment.show(getFragmentManager(), "MyDialog");
    }

    @Override
    public void onPause() {
        if (!DeviceUtils.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            saveTextTitle();
        }
        super.onPause();
    }

    /**
     * On phones, stores the area calculator title in the export settings.
     */
    private void saveTextTitle() {
        // Only phones store the title; on tablets the export settings are left untouched.
        if (!DeviceUtils.isTablet(getActivity())) {
            ExportSettings exportSettings = getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(getResources().getString(R.string.area_calculator));
                exportSettings.store();
            }
        }
    }

    /**
     * @return the export settings, loaded on first use; null without an activity
     */
    private ExportSettings getExportSettings() {
        // Loaded once and cached; returns null while the fragment has no activity.
        if (exportSettings == null && getActivity() != null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
        }
        return exportSettings;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceUtils.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A new adapter is built from a fresh list on each resume, so changes made in
        // CalculatorActivity show when returning. This fragment is the adapter's click listener,
        // which routes delete-icon taps to onClick.
        if (DeviceUtils.checkStoragePermission(getActivity()) && linearLayoutNoCalculator != null) {
            List<CalculatorModel> items = refreshCalculatorList(linearLayoutNoCalculator, relativeLayoutWithCalculator);
            if (gridViewcalculator != null) {
                planAdapter = new CalculatorListAdapter(getActivity(), items, appSettings);
                planAdapter.setOnClickListener(this);
                gridViewcalculator.setAdapter(planAdapter);
            }
        }
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {

    }

    /**
     * @param project sets active project
     */
    private void setCurrentProject(ProjectModel project) {
        projectAdapter.setSelectedItem(project);
        currentProject = project;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null parent gives id 0, which matches neither grid.
        int parentId = parent != null ? parent.getId() : 0;
        if (parentId == R.id.grid_view_projects) {
            setCurrentProject(projectAdapter.getItem(position));
        } else if (parentId == R.id.grid_view_calculator) {
            CalculatorModel item = planAdapter.getItem(position);
            // Position 0 holds the null create entry, so tapping it starts a new calculator.
            if (item == null) {
                newCalculator();
            } else {
                Intent intent = new Intent(getActivity(), CalculatorActivity.class);
                // The activity gets this fragment's arguments plus the calculator id, with the
                // created flag false because the calculator already exists.
                intent.putExtras(getArguments());
                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_CALCULATOR_ID", item.getIdentifier());
                intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_CALCULATOR_CREATED", false);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The delete dialog calls this directly with RESULT_OK after a deletion; it rebuilds the
        // list and adapter the same way onResume does.
        if (requestCode == REFRESH_FRAGMENT && resultCode == Activity.RESULT_OK) {
            List<CalculatorModel> items = refreshCalculatorList(linearLayoutNoCalculator, relativeLayoutWithCalculator);
            if (gridViewcalculator != null) {
                planAdapter = new CalculatorListAdapter(getActivity(), items, appSettings);
                planAdapter.setOnClickListener(this);
                gridViewcalculator.setAdapter(planAdapter);
            }
        }
    }


    /**
     * Collects the project's calculators, sorted, with a null entry first for the create item,
     * and shows either the empty layout or the list layout.
     *
     * @param layoutNoCalculator   layout shown when there are no calculators
     * @param layoutWithCalculator layout shown when there are calculators
     * @return the list items
     */
    private List<CalculatorModel> refreshCalculatorList(LinearLayout layoutNoCalculator, RelativeLayout layoutWithCalculator) {
        List<CalculatorModel> items = new ArrayList<CalculatorModel>();

        if (currentProject != null) {
            // Calculators are loaded through the project manager only when the project has none
            // yet.
            if (!currentProject.hasCalculators()) {

                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectCalculators(currentProject, 20.0F);
            }
            for (int nCount = 0; nCount < currentProject.getCalculator().size(); nCount++) {

                // Null entries from the project are skipped.
                if (currentProject.getCalculator().get(nCount) != null) {
                    items.add(currentProject.getCalculator().get(nCount));
                }
            }
            final Map<String, Object> projectAttributes = new HashMap<>(1);
            // The view is tracked with the number of calculators under "SIZE", counted before the
            // create entry is added.
            projectAttributes.put("SIZE", items.size());
            Tealium.getInstance("main").trackView("AREA_CALCULATOR_LIST_VIEW", projectAttributes);
            Collections.sort(items, CalculatorModel.getComparator(3));

            // The create entry is inserted after sorting so it always stays first.
            items.add(0, null);

        }
        // Example: two calculators give size 3 and show the grid; none give size 1 and show the
        // empty layout with the hint text. With no current project the list stays at size 0, which
        // takes the grid branch.
        if (items.size() == EMPTY_PLAN_LIST) {
            layoutNoCalculator.setVisibility(View.VISIBLE);
            layoutWithCalculator.setVisibility(View.GONE);
            txt_works_with_glm.setVisibility(View.VISIBLE);
        } else {
            layoutNoCalculator.setVisibility(View.GONE);
            layoutWithCalculator.setVisibility(View.VISIBLE);
            txt_works_with_glm.setVisibility(View.GONE);
        }
        return items;
    }

    public static class MyDialogFragment extends DialogFragment {

        /**
         * Set by onDeleteCalculator; the message and the deletion use the static
         * currentCalculator, which onClick set to the same model.
         */
        CalculatorModel calculatorData;

        void setCalculatorData(CalculatorModel calculatorData) {
            this.calculatorData = calculatorData;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after the process was ended, the static currentCalculator is null: the dialog closes unasked.
            if (currentCalculator == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message is the confirmation text, a space, the calculator's name and a question
            // mark.
            builder.setMessage(getResources().getString(R.string.sure_you_want_to_delete) + " " + currentCalculator.getName() + "?");
            builder.setTitle(R.string.delete_calculator_dialog);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The project is looked up by the app's selected project id rather than taken
                    // from the list fragment.
                    MeasuringMasterApp.getProjectManager(getActivity()).deleteCalculator(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()), currentCalculator);
                    getActivity().setResult(130);

                    Intent resultIntent = new Intent().putExtra("delete", 130);
                    // The target fragment's onActivityResult is called directly with the original
                    // request code, so the list refreshes as the dialog closes.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel closes the dialog without deleting or refreshing.
                    dialog.cancel();
                }
            });
            return builder.create();
        }
    }
}
