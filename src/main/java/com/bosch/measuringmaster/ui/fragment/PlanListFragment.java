/*
 * Shows the current project's plans in a grid and switches between an empty-state layout and the
 * grid, depending on whether any plans other than quick sketches exist. onCreateView wires the
 * views only when storage permission is granted. onResume and onActivityResult then rebuild the
 * adapter from refreshPlanList, which puts a null entry at index 0 that onItemClick turns into
 * newPlan(). Preview and delete icons route through onClick to a PlanPreviewFragmentDialog or to
 * the nested MyDialogFragment, which reports a deletion back through onActivityResult. The static
 * currentPlan and planView carry the chosen plan between the fragment, the dialog and recreated
 * instances.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.PlanActivity;
import com.bosch.measuringmaster.ui.adapter.PlanListAdapter;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plan List tab view Fragment
 */
public class PlanListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PlanPreviewFragmentDialog.OnFragmentCloseListener {

    /**
     * Request code given to the delete dialog through setTargetFragment; onActivityResult
     * refreshes the list only for this code together with RESULT_OK.
     */
    private static final int REFRESH_FRAGMENT = 1;

    /**
     * Bundle key telling a recreated fragment that the delete confirmation was open.
     */
    private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";

    PlanModel plan;

    /**
     * Static, so it outlives this fragment instance. Only its tag is used: it holds the PlanModel
     * of the last previewed plan, so onCreateView can reopen the preview after recreation.
     */
    private static View planView;

    private GridView gridViewPlans;

    private RelativeLayout relativeLayoutWithPlans;

    private LinearLayout linearLayoutNoPlans;

    private static final int EMPTY_PLAN_LIST = 1;

    /**
     * Set when the delete popup opens, and recomputed in onSaveInstanceState from the fragment
     * manager before it is saved.
     */
    private Boolean isShowingDialog = false;

    /**
     * Set when a preview opens; cleared by closeFragment and by any grid item click, and saved
     * only while true.
     */
    private Boolean isShowingPreviewDialog = false;

    private static final String PREVIEW_POPUP_OPEN = "PREVIEW_POPUP_OPEN";

    private TextView txt_works_with_glm;

    private ProjectListAdapter projectAdapter;

    /**
     * the currently active project
     */
    private ProjectModel currentProject;

    /**
     * adapter for the plan list
     */
    private PlanListAdapter planAdapter;

    private ExportSettings exportSettings;

    public static PlanListFragment newInstance() {
        return new PlanListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated even without permission, but then no listeners are attached and
        // the view fields stay null.
        final View view = inflater.inflate(R.layout.fragment_create_plan_list, container, false);

        if (DeviceUtils.checkStoragePermission(getActivity())) {
            currentProject = getCurrentProject();
            linearLayoutNoPlans = (LinearLayout) view.findViewById(R.id.linearLayoutNoPlans);
            linearLayoutNoPlans.setOnClickListener(this);
            relativeLayoutWithPlans = (RelativeLayout) view.findViewById(R.id.relativeLayoutwithPlans);
            relativeLayoutWithPlans.setOnClickListener(this);
            gridViewPlans = (GridView) view.findViewById(R.id.grid_view_plans);
            gridViewPlans.setOnItemClickListener(this);
            view.findViewById(R.id.imageCreateIcon).setOnClickListener(this);
            linearLayoutNoPlans = (LinearLayout) view.findViewById(R.id.linearLayoutNoPlans);
            linearLayoutNoPlans.setOnClickListener(this);
            RelativeLayout relativeLayoutNoPlans = (RelativeLayout) view
                    .findViewById(R.id.relativeLayoutNoPlans);
            relativeLayoutNoPlans.setOnClickListener(this);
            txt_works_with_glm = (TextView) view.findViewById(R.id.txt_works_with_glm);
            // restore the open popups
            if (savedInstanceState != null) {
                // Each key is written only when its flag was true, so a missing key reads as
                // false.
                isShowingDialog = savedInstanceState.getBoolean(DELETE_POPUP_OPEN);
                isShowingPreviewDialog = savedInstanceState.getBoolean(PREVIEW_POPUP_OPEN);

                if (isShowingDialog) {
                    // Keeps the soft keyboard hidden while the restored delete dialog is on
                    // screen; the FragmentManager restores the dialog fragment itself under its
                    // tag.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                }

                // planView is static, so it is non-null only if a preview was opened earlier while
                // this process was alive.
                if (isShowingPreviewDialog && planView != null) {
                    onShowPlanPreview((PlanModel) planView.getTag());
                }
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Looks the dialog up by the tag used in onDeletePlan, so the saved flag reflects whether
        // the dialog is still attached, not just whether it was once opened.
        isShowingDialog = getFragmentManager().findFragmentByTag("MyDialog") != null;
        if (isShowingDialog) {
            outState.putBoolean(DELETE_POPUP_OPEN, isShowingDialog);
        }
        if (isShowingPreviewDialog) {
            outState.putBoolean(PREVIEW_POPUP_OPEN, isShowingPreviewDialog);
        }
    }

    @Override
    public void onClick(View v) {
        // The preview and delete icons are expected to carry their PlanModel as the view tag.
        switch (v.getId()) {
            case R.id.imageCreateIcon:
            case R.id.relativeLayoutNoPlans:
            case R.id.linearLayoutNoPlans:
                newPlan();
                break;
            case R.id.icon_show_plan_preview:
                isShowingPreviewDialog = true;
                // The tag is copied onto a fresh View built on the application context, so the
                // static field does not keep the clicked item view.
                planView = new View(v.getContext().getApplicationContext());
                planView.setTag(v.getTag());
                onShowPlanPreview((PlanModel) v.getTag());
                break;
            case R.id.icon_delete_plan:
                isShowingDialog = true;
                // Stored in the static currentPlan because MyDialogFragment reads the plan from
                // there for both its message and the deletion.
                currentPlan = (PlanModel) v.getTag();
                onDeletePlan((PlanModel) v.getTag());
                break;
            default:
                break;
        }
    }

    public static PlanModel currentPlan;

    // delete a plan from a project
    private void onDeletePlan(PlanModel plan) {
        // The plan is handed to the dialog, but the dialog itself works from currentPlan.
        final DialogFragment popup = new MyDialogFragment();
        ((MyDialogFragment) popup).setPlanData(plan);

        // Target fragment and request code let the dialog's delete button call back into
        // onActivityResult here.
        popup.setTargetFragment(PlanListFragment.this, REFRESH_FRAGMENT);
        popup.show(this.getFragmentManager(), "MyDialog");
    }

    // Show plan preview from a project
    private void onShowPlanPreview(PlanModel plandata) {
        PlanPreviewFragmentDialog fragment = PlanPreviewFragmentDialog.newInstance(getActivity());
        // Lets the preview clear isShowingPreviewDialog when it is closed on a tablet.
        fragment.setOnFragmentCloseListener(this);
        String tag = PlanPreviewFragmentDialog.class.getName();
        fragment.setPlan(plandata);
        fragment.show(getFragmentManager(), tag);

    }

    @Override
    public void closeFragment() {
        isShowingPreviewDialog = false;
    }

    @Override
    public void onPause() {
        // Saves the title only if permission is granted, the same condition under which the views
        // were set up.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            saveTextTitle();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view fields are null when onCreateView lacked the permission, even if it is granted now.
        if (DeviceUtils.checkStoragePermission(getActivity()) && linearLayoutNoPlans != null) {
            List<PlanModel> plans = refreshPlanList(linearLayoutNoPlans,
                    relativeLayoutWithPlans);

            if (gridViewPlans != null) {
                planAdapter = new PlanListAdapter(getActivity(), plans);
                planAdapter.setOnClickListener(this);
                gridViewPlans.setAdapter(planAdapter);
            }
        }
    }

    private void saveTextTitle() {
        // Only on non-tablets, the title name in the export settings is set to the plans string
        // and stored.
        if (!DeviceUtils.isTablet(getActivity())) {
            ExportSettings exportSettings = getExportSettings();
            if (exportSettings != null) {
                exportSettings.setTitleName(getResources().getString(R.string.plans));
                exportSettings.store();
            }
        }
    }

    /**
     * Lazily fetched and cached; it returns null when the fragment is detached and nothing is
     * cached yet.
     */
    private ExportSettings getExportSettings() {
        if (exportSettings == null) {
            if (getActivity() != null) {
                exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
            }
        }
        return exportSettings;
    }

    private void setCurrentProject(ProjectModel currentProject) {

        // The selection is marked in the project adapter before the field changes.
        projectAdapter.setSelectedItem(currentProject);
        this.currentProject = currentProject;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null parent maps to id 0, which matches neither grid, so only the preview flag is
        // reset.
        int parentId = parent != null ? parent.getId() : 0;
        if (parentId == R.id.grid_view_projects) {
            // activate the currently selected project
            setCurrentProject(projectAdapter.getItem(position));
        } else if (parentId == R.id.grid_view_plans) {
            // start plan activity for the currently selected plan
            PlanModel plan = planAdapter.getItem(position);

            // Null is the placeholder that refreshPlanList puts at position 0.
            if (plan == null) {
                // create a new plan
                newPlan();
            } else {

                // show existing plan
                Intent planIntent = new Intent(getActivity(), PlanActivity.class);
                // The fragment's arguments are passed on, and the plan id plus a not-created flag
                // are added under the activity's keys.
                planIntent.putExtras(getArguments());
                planIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
                planIntent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", false);
                startActivity(planIntent);
            }
        }
        // Any item click clears the preview flag, so a recreation after navigating away does not
        // reopen the preview.
        isShowingPreviewDialog = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REFRESH_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // The same rebuild as onResume, triggered directly by MyDialogFragment after a
                    // deletion.
                    List<PlanModel> plans = refreshPlanList(linearLayoutNoPlans,
                            relativeLayoutWithPlans);

                    if (gridViewPlans != null) {
                        planAdapter = new PlanListAdapter(getActivity(), plans);
                        planAdapter.setOnClickListener(this);
                        gridViewPlans.setAdapter(planAdapter);
                    }
                }
        }
    }

    /**
     * return the update plan list depending of the activeProject.
     *
     * @return {@link List< PlanModel > }
     */
    private List<PlanModel> refreshPlanList(LinearLayout linearLayoutNoPlans,
                                            RelativeLayout relativeLayoutWithPlans) {
        // With no current project the list stays empty (size 0), so the check below shows the grid
        // layout rather than the empty state.
        List<PlanModel> plans = new ArrayList<>();

        if (currentProject != null) {
            // Plans are loaded from the project manager only when the project has none in memory
            // yet.
            if (!currentProject.hasPlans()) {
                // load the plans of the project
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPlans(currentProject, 20.0F);
            }

            // Quick sketches are left out; only the remaining plans are listed and counted.
            for (int i = 0; i < currentProject.getPlans().size(); i++) {
                if (!currentProject.getPlans().get(i).isQuickSketch()) {
                    plans.add(currentProject.getPlans().get(i));
                }
            }

            // A Tealium view event records the number of listed plans, counted before the
            // placeholder is added.
            Map<String, Integer> data = new HashMap<>(1);
            data.put("SIZE", plans.size());
            Tealium.getInstance("main").trackView("PLAN_LIST_VIEW", data);

            // Sorting happens before the null placeholder is inserted, so the comparator never
            // sees null and the placeholder stays first.
            Collections.sort(plans, PlanModel.getComparator(3));

            // placeholder entry at the top for creating a new plan
            plans.add(0, null);
        }

        // A size of 1 means only the placeholder. Example: a project whose 3 plans are all quick
        // sketches yields [null], which shows the empty-state layout and the works-with hint.
        if (plans.size() == 1) {
            linearLayoutNoPlans.setVisibility(View.VISIBLE);
            relativeLayoutWithPlans.setVisibility(View.GONE);
            txt_works_with_glm.setVisibility(View.VISIBLE);
        } else {
            linearLayoutNoPlans.setVisibility(View.GONE);
            relativeLayoutWithPlans.setVisibility(View.VISIBLE);
            txt_works_with_glm.setVisibility(View.GONE);
        }

        return plans;
    }

    /**
     * Static nested class, so the FragmentManager can recreate it. The message and the deletion
     * use the static currentPlan, not planData.
     */
    public static class MyDialogFragment extends DialogFragment {
        PlanModel planData;

        void setPlanData(PlanModel planData) {
            this.planData = planData;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after the process was ended, the static currentPlan is null: the dialog closes unasked.
            if (currentPlan == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity());
            // The message is the localized question followed by a space, the plan name and "?".
            builder.setMessage(getResources().getString(R.string.sure_you_want_to_delete) + " "
                    + currentPlan.getName() + "?");
            builder.setTitle(R.string.delete_plan_dialog);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Deletes currentPlan from the project whose id the app holds as the selected
                    // project, not necessarily from the fragment's currentProject.
                    MeasuringMasterApp.getProjectManager(getActivity()).deletePlan(
                            MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(
                                    MeasuringMasterApp.getSelectedprojID()), currentPlan);
                    // The value 130 is set as the hosting activity's result and also put in the
                    // "delete" extra.
                    getActivity().setResult(130);
                    Intent planactivityresult = new Intent();
                    planactivityresult.putExtra("delete", 130);
                    // Calls the target directly with RESULT_OK and the stored request code, which
                    // is REFRESH_FRAGMENT, so the plan grid reloads at once.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, planactivityresult);

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling only closes the dialog; the list is not refreshed.
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();

            return alert;
        }
    }
}
