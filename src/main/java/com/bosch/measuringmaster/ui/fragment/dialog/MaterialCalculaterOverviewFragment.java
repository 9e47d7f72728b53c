/*
 * Builds the material calculator's overview page for the selected plans and walls. onCreateView
 * reads plan and wall id lists from its arguments and resolves them against the currently selected
 * project. It then passes the resolved models to MaterialCalculatorUtils twice, once for the plan
 * totals and once for the wall totals. Only the first entry of each result list is read: it
 * supplies the area labels and the door, window, socket and stairs counts, which decide which
 * sections are shown and how the object rows are filled. Tablet and phone inflate different
 * layouts with different view fields, so every later visibility change branches on the same tablet
 * check. The two info buttons open a small popup with explanatory text.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.MaterialCalculatorOverview;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.MaterialCalculatorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows total area and objects for selected planes and walls
 */
public class MaterialCalculaterOverviewFragment extends MaterialCalcCalculationsFragment implements View.OnClickListener {
    /**
     * Inflated layout root, kept so the popup can look up its parent view from it later.
     */
    private View rootView;
    /**
     * Bundle keys under which the pager adapter passes the selected plan ids and wall ids as
     * string array lists.
     */
    public static final String ARG_PLANLIST = "planlist";
    public static final String ARG_WALLLIST = "walllist";
    /**
     * Key the adapter uses to pass a page's section number.
     */
    public static final String index = "section_number";
    public static final String plan = "section_number";
    /**
     * Tablet-only section containers; they are assigned only in the tablet branch, so they stay
     * null on phones.
     */
    private RelativeLayout lyt_UnattachedWalls, lyt_floorplans, lyt_objects,lyt_objects_tab;
    /**
     * Phone-only counterparts of the floor plan and unattached wall sections; they stay null on
     * tablets.
     */
    private LinearLayout lyt_UnattachedWalls_phone, lyt_floorplans_phone;
    /**
     * Models resolved from the argument ids, with no duplicates; built only when a current project
     * exists.
     */
    private List<PlanModel> plansList;
    private List<WallModel> wallList;
    /**
     * Last plan and wall returned by the lookups in the resolve loops.
     */
    private PlanModel planModel;
    private WallModel wallModel;
    /**
     * Stairs count taken from the plan totals; together with the inherited door, window and socket
     * counts it decides the objects section.
     */
    private int planObjectsCount = 0;
    private ProjectModel currentProject;
    private AppSettings appSettings;
    /**
     * Handler used to queue the popup display after the click that opens it.
     */
    private Handler popUpWindowHandler;
    /**
     * Results of computeTotalOverviewCalculations. They start empty so that the size checks below
     * still work when no plans or walls were selected, and only index 0 is ever read.
     */
    private ArrayList<MaterialCalculatorOverview> selectedOverviewPlanDetails = new ArrayList<MaterialCalculatorOverview>();
    private ArrayList<MaterialCalculatorOverview> selectedOverviewWallDetails = new ArrayList<MaterialCalculatorOverview>();
    /**
     * Tablet-only views that are shown or hidden together with their sections.
     */
    private View objects_view,plan_view,wall_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both id lists must be present, since the loops below iterate over them directly.
        Bundle b = getArguments();
        ArrayList<String> planIdList = b.getStringArrayList(ARG_PLANLIST);
        ArrayList<String> wallsList = b.getStringArrayList(ARG_WALLLIST);
        // appSettings is assigned only here, and the export sync just below reads it.
        if (getActivity() instanceof Activity) {
            appSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getAppSettings();
        }
        ExportSettings exportSetting = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
        if (exportSetting != null) {
            // While the user has not changed the export settings, they follow the app's unit and
            // decimal places. This keeps the labels computed below in the same format as the rest
            // of the app.
            if (!exportSetting.isSettingsModified()) {
                exportSetting.setUnit(appSettings.getUnit());
                exportSetting.setDecimalPlaces(appSettings.getDecimalPlaces());
            }
        }
        if (DeviceUtils.isTablet(getActivity())) {
            rootView = inflater.inflate(R.layout.fragment_material_calculator, container, false);
            LinearLayout lytdialogContent = (LinearLayout) rootView.findViewById(R.id.dialog_content);
            LinearLayout lytdialogContentList = (LinearLayout) rootView.findViewById(R.id.dialog_content_list);
            TextView title = (TextView) rootView.findViewById(R.id.dialog_title_material);
            lyt_objects_tab = (RelativeLayout) rootView.findViewById(R.id.lyt_objects);
			objects_view=rootView.findViewById(R.id.objects_view);
			plan_view=rootView.findViewById(R.id.plan_view);
			wall_view=rootView.findViewById(R.id.wall_view);
            lyt_floorplans = (RelativeLayout) rootView.findViewById(R.id.lyt_floorplans);
            lyt_UnattachedWalls = (RelativeLayout) rootView.findViewById(R.id.lyt_UnattachedWalls);
            // On the tablet page these parts of the shared dialog layout are hidden, leaving only
            // the overview content.
            lytdialogContent.setVisibility(View.GONE);
            lytdialogContentList.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

        } else {
            rootView = inflater.inflate(R.layout.activity_material_calculator_list, container, false);
            TextView titleProjectOverview = (TextView) rootView.findViewById(R.id.txt_overview);
            lyt_objects = (RelativeLayout) rootView.findViewById(R.id.lyt_objects);
            lyt_floorplans_phone = (LinearLayout) rootView.findViewById(R.id.lyt_floorplans);
            lyt_UnattachedWalls_phone = (LinearLayout) rootView.findViewById(R.id.lyt_UnattachedWalls);
            // The title is wrapped in u tags and parsed as HTML so that it shows underlined.
            String underline = "<u>" + getResources().getString(R.string.project_overview) + "</u>";
            titleProjectOverview.setText(Html.fromHtml(underline));
        }
        ScrollView screen = (ScrollView) rootView.findViewById(R.id.pagerView);
        screen.setVisibility(View.VISIBLE);
        TextView txtTotalFloorArea = (TextView) rootView.findViewById(R.id.value_total_floor_area);
        TextView txtTotalWallArea = (TextView) rootView.findViewById(R.id.value_total_wall_area);
        TextView txtTotalWallAreaInt = (TextView) rootView.findViewById(R.id.value_wall_area_interior);
        TextView txtTotalWallAreaEx = (TextView) rootView.findViewById(R.id.value_wall_area_exterior);
        TextView txtAreaSide1 = (TextView) rootView.findViewById(R.id.value_wall_area1);
        TextView txtAreaSide2 = (TextView) rootView.findViewById(R.id.value_wall_area2);
        TextView txtAreaSideTotal = (TextView) rootView.findViewById(R.id.value_total_wall_area_walls);
        TextView txtAttSocketValue = (TextView) rootView.findViewById(R.id.value_outlets);
        TextView txtAttDoorValue = (TextView) rootView.findViewById(R.id.value_door);
        TextView txtAttWinValue = (TextView) rootView.findViewById(R.id.value_window);
        TextView txtAttStairsValue = (TextView) rootView.findViewById(R.id.value_stairs);
        TextView txtAttSocket = (TextView) rootView.findViewById(R.id.outlets);
        TextView txtAttDoor = (TextView) rootView.findViewById(R.id.door);
        TextView txtAttWin = (TextView) rootView.findViewById(R.id.window);
        TextView txtAttStairs = (TextView) rootView.findViewById(R.id.stairs);
        ImageView btnexteriorInfo = (ImageView) rootView.findViewById(R.id.info_exterior);
        ImageView btninteriorInfo = (ImageView) rootView.findViewById(R.id.info_interior);
        // Both info buttons route through onClick, which opens the popup for whichever one was
        // pressed.
        btninteriorInfo.setOnClickListener(this);
        btnexteriorInfo.setOnClickListener(this);

        // Gets the currently selected project
        currentProject = getCurrentProject();
        // Created here on the UI thread, so the runnables posted to it also run on that thread.
        popUpWindowHandler = new Handler();
        // Loops through plan list and build plan objects
        if (currentProject != null) {
            // Rebuilt on each view creation. The contains check skips duplicates, so an id listed
            // twice, or two ids resolving to the same plan, count once.
            plansList = new ArrayList<>();
            if (plansList != null && plansList.size() == 0) {
                plansList.clear();
            }
            for (String planId : planIdList) {

                // Null or empty ids skip the lookup.
                if (planId != null && !planId.isEmpty()) {
                    planModel = currentProject.getPlanById(planId);
                }
                if (planModel != null) {
                    if (plansList != null && !plansList.contains(planModel)) {
                        plansList.add(planModel);
                    }
                }
            }

            // Loops through wall list and build wall objects
            wallList = new ArrayList<>();
            if (wallList != null && wallList.size() == 0) {
                wallList.clear();
            }
            for (String wallId : wallsList) {

                if (wallId != null && !wallId.isEmpty()) {
                    wallModel = currentProject.getWallById(wallId);
                }
                if (wallModel != null) {
                    if (wallList != null && !wallList.contains(wallModel)) {
                        wallList.add(wallModel);
                    }
                }

            }
        }

        // Plan totals are computed only when at least one plan resolved. This call passes true
        // where the wall pass below passes false.
        if (plansList != null && plansList.size() > 0) {

            selectedOverviewPlanDetails = MaterialCalculatorUtils.computeTotalOverviewCalculations(plansList,
                    wallList, planIdList, currentProject, appSettings, exportSetting, getActivity()
                            .getApplicationContext(), true, false);
        }

        if (wallList != null && wallList.size() > 0) {
            selectedOverviewWallDetails = MaterialCalculatorUtils.computeTotalOverviewCalculations(plansList,
                    wallList, planIdList, currentProject, appSettings, exportSetting, getActivity()
                            .getApplicationContext(), false, false);
        }

        // Of the three sub-screens, only overview_screen is visible on this page.
        LinearLayout planScreen = (LinearLayout) rootView.findViewById(R.id.plan_screen);
        LinearLayout overviewScreen = (LinearLayout) rootView.findViewById(R.id.overview_screen);
        LinearLayout wallScreen = (LinearLayout) rootView.findViewById(R.id.wall_screen);
        wallScreen.setVisibility(View.GONE);
        overviewScreen.setVisibility(View.VISIBLE);
        planScreen.setVisibility(View.GONE);

        // Project overview screen
        if (selectedOverviewPlanDetails.size() > 0 && selectedOverviewWallDetails.size() > 0) {
            if (DeviceUtils.isTablet(getActivity().getApplicationContext())) {
				plan_view.setVisibility(View.VISIBLE);
				wall_view.setVisibility(View.VISIBLE);
                lyt_floorplans.setVisibility(View.VISIBLE);
                lyt_UnattachedWalls.setVisibility(View.VISIBLE);
            } else {
                lyt_floorplans_phone.setVisibility(View.VISIBLE);
                lyt_UnattachedWalls_phone.setVisibility(View.VISIBLE);
            }
            unattachedWallDoorCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallDoorCount()
                    + selectedOverviewPlanDetails.get(0).getTotalAttachedWallDoorCount();

            unattachedWallWindowCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallWindowCount()
                    + selectedOverviewPlanDetails.get(0).getTotalAttachedWallWindowCount();

            unattachedWallEnergyCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallEnergyCount()
                    + selectedOverviewPlanDetails.get(0).getTotalAttachedWallEnergyCount();

            // Stairs come from the plan totals only.
            planObjectsCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallStairsCount();

            txtTotalFloorArea.setText(selectedOverviewPlanDetails.get(0).getTotalPlanAreaLabel());
            txtTotalWallArea.setText(selectedOverviewPlanDetails.get(0).getTotalWallAreaPlanLabel());
            txtTotalWallAreaInt.setText(selectedOverviewPlanDetails.get(0).getTotalInteriorWallAreaLabel());
            txtTotalWallAreaEx.setText(selectedOverviewPlanDetails.get(0).getTotalExteriorWallAreaLabel());
            txtAreaSide1.setText(selectedOverviewWallDetails.get(0).getTotalAreaSide1Label());
            txtAreaSide2.setText(selectedOverviewWallDetails.get(0).getTotalAreaSide2Label());
            txtAreaSideTotal.setText(selectedOverviewWallDetails.get(0).getTotalWallAreaLabel());

        }

        // Show plan screen details
        if (selectedOverviewPlanDetails.size() > 0 && selectedOverviewWallDetails.size() == 0) {
            if (DeviceUtils.isTablet(getActivity().getApplicationContext())) {
				plan_view.setVisibility(View.VISIBLE);
				wall_view.setVisibility(View.GONE);
                lyt_floorplans.setVisibility(View.VISIBLE);
                lyt_UnattachedWalls.setVisibility(View.GONE);
            } else {
                lyt_floorplans_phone.setVisibility(View.VISIBLE);
                lyt_UnattachedWalls_phone.setVisibility(View.GONE);
            }
            // With only plans selected, the counts come from the plan totals alone and the
            // wall-side labels are not set.
            unattachedWallDoorCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallDoorCount();

            unattachedWallWindowCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallWindowCount();

            unattachedWallEnergyCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallEnergyCount();

            planObjectsCount = selectedOverviewPlanDetails.get(0).getTotalAttachedWallStairsCount();

            txtTotalFloorArea.setText(selectedOverviewPlanDetails.get(0).getTotalPlanAreaLabel());
            txtTotalWallArea.setText(selectedOverviewPlanDetails.get(0).getTotalWallAreaPlanLabel());
            txtTotalWallAreaInt.setText(selectedOverviewPlanDetails.get(0).getTotalInteriorWallAreaLabel());
            txtTotalWallAreaEx.setText(selectedOverviewPlanDetails.get(0).getTotalExteriorWallAreaLabel());
        } else if (selectedOverviewWallDetails.size() > 0 && selectedOverviewPlanDetails.size() == 0) {
            if (DeviceUtils.isTablet(getActivity().getApplicationContext())) {
				plan_view.setVisibility(View.GONE);
				wall_view.setVisibility(View.VISIBLE);
                lyt_floorplans.setVisibility(View.GONE);
                lyt_UnattachedWalls.setVisibility(View.VISIBLE);
            } else {
                lyt_floorplans_phone.setVisibility(View.GONE);
                lyt_UnattachedWalls_phone.setVisibility(View.VISIBLE);
            }
            unattachedWallDoorCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallDoorCount();

            unattachedWallWindowCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallWindowCount();

            unattachedWallEnergyCount = selectedOverviewWallDetails.get(0).getTotalUnattachedWallEnergyCount();
            txtAreaSide1.setText(selectedOverviewWallDetails.get(0).getTotalAreaSide1Label());
            txtAreaSide2.setText(selectedOverviewWallDetails.get(0).getTotalAreaSide2Label());
            txtAreaSideTotal.setText(selectedOverviewWallDetails.get(0).getTotalWallAreaLabel());

        }
        // When all four counts are zero, the whole objects section is hidden.
        if (unattachedWallDoorCount == 0 && unattachedWallWindowCount == 0 && unattachedWallEnergyCount == 0
                && planObjectsCount == 0) {
            if (DeviceUtils.isTablet(getActivity())) {
                lyt_objects_tab.setVisibility(View.GONE);
				objects_view.setVisibility(View.GONE);
            } else {
                lyt_objects.setVisibility(View.GONE);
            }
        }

        // Each value text is the count followed by the x_postfix string.
        String totSockets = String.valueOf(unattachedWallEnergyCount);
        String totWindows = String.valueOf(unattachedWallWindowCount);
        String totDoors = String.valueOf(unattachedWallDoorCount);
        String totstairs = String.valueOf(planObjectsCount);
        String totalSockets = totSockets + getResources().getString(R.string.x_postfix);
        String totalWindows = totWindows + getResources().getString(R.string.x_postfix);
        String totalDoors = totDoors + getResources().getString(R.string.x_postfix);
        String totalstairs = totstairs + getResources().getString(R.string.x_postfix);
        // The four label/value rows (socket, window, door, stairs) are filled in that order with
        // only the non-zero counts, each moving up to the first free row. For example, sockets 0,
        // windows 2, doors 0 and stairs 1 put "window" with 2 in the socket row and "stairs" with
        // 1 in the window row. Rows that are not reached keep their layout text.
        if (unattachedWallEnergyCount > 0) {
            txtAttSocket.setText(R.string.sockets);
            txtAttSocketValue.setText(totalSockets);

            if (unattachedWallWindowCount > 0) {
                txtAttWin.setText(R.string.window);
                txtAttWinValue.setText(totalWindows);
                if (unattachedWallDoorCount > 0) {
                    txtAttDoor.setText(R.string.door);
                    txtAttDoorValue.setText(totalDoors);
                    if (planObjectsCount > 0) {
                        txtAttStairs.setText(R.string.stairs);
                        txtAttStairsValue.setText(totalstairs);
                    }
                } else if (planObjectsCount > 0) {
                    txtAttDoor.setText(R.string.stairs);
                    txtAttDoorValue.setText(totalstairs);
                }
            } else if (unattachedWallDoorCount > 0) {
                txtAttWin.setText(R.string.door);
                txtAttWinValue.setText(totalDoors);
                if (planObjectsCount > 0) {
                    txtAttDoor.setText(R.string.stairs);
                    txtAttDoorValue.setText(totalstairs);
                }

            } else if (planObjectsCount > 0) {
                txtAttWin.setText(R.string.stairs);
                txtAttWinValue.setText(totalstairs);
            }

        } else if (unattachedWallWindowCount > 0) {
            txtAttSocket.setText(R.string.window);
            txtAttSocketValue.setText(totalWindows);
            if (unattachedWallDoorCount > 0) {
                txtAttWin.setText(R.string.door);
                txtAttWinValue.setText(totalDoors);
                if (planObjectsCount > 0) {
                    txtAttDoor.setText(R.string.stairs);
                    txtAttDoorValue.setText(totalstairs);
                }

            } else if (planObjectsCount > 0) {
                txtAttWin.setText(R.string.stairs);
                txtAttWinValue.setText(totalstairs);
            }
        } else if (unattachedWallDoorCount > 0) {
            txtAttSocket.setText(R.string.door);
            txtAttSocketValue.setText(totalDoors);
            if (planObjectsCount > 0) {
                txtAttWin.setText(R.string.stairs);
                txtAttWinValue.setText(totalstairs);
            }
        } else if (planObjectsCount > 0) {
            txtAttSocket.setText(R.string.stairs);
            txtAttSocketValue.setText(totalstairs);
        }
        // The overview is the first page, so only the right navigation arrow is shown.
        ImageView imgLeftNav = (ImageView) rootView.findViewById(R.id.left_nav);
        imgLeftNav.setVisibility(View.GONE);
        ImageView imgRightNav = (ImageView) rootView.findViewById(R.id.right_nav);
        imgRightNav.setVisibility(View.VISIBLE);

        return rootView;

    }

    /**
     * Looks up the project by the app's selected project id, stores it in currentProject and
     * returns it. When it is null, no models are resolved and both result lists stay empty.
     */
    private ProjectModel getCurrentProject() {
        currentProject = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity())
                .getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    @Override
    public void onClick(View v) {

        // Only the two info buttons are handled; both open the same popup with different text.
        switch (v.getId()) {

        case R.id.info_exterior:
        case R.id.info_interior:
            openOverviewPopup(v);
            break;
        }
    }

    /**
     * Shows a popup below the pressed info button with the interior or exterior explanation. The
     * image view in the shared popup layout is hidden so that only the text shows.
     */
    private void openOverviewPopup(final View button) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getApplicationContext()
                .getSystemService(getActivity().getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.info_popup,
                (ViewGroup) rootView.findViewById(R.id.info));
        ImageView imgplan = (ImageView) popupView.findViewById(R.id.img_plan);
        final TextView txtinfo = (TextView) popupView.findViewById(R.id.overview_info_text);
        txtinfo.setVisibility(View.VISIBLE);
        imgplan.setVisibility(View.GONE);
        if (button.getId() == R.id.info_interior) {
            txtinfo.setText(R.string.info_text_interior);
        } else if (button.getId() == R.id.info_exterior) {
            txtinfo.setText(R.string.info_text_exterior);
        }
        // Width comes from an integer resource and height wraps the text; the last argument makes
        // the window focusable.
        final PopupWindow popupWindowOverview = new PopupWindow(
                popupView,
                getResources().getInteger(R.integer.info_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // Setting a background drawable and outside touchable lets a touch outside the popup
        // dismiss it. A transparent drawable keeps the popup layout's own look.
        popupWindowOverview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindowOverview.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindowOverview.setFocusable(true);
        popupWindowOverview.setOutsideTouchable(true);
        // The display is posted to the handler rather than called directly, so it runs after the
        // current click handling returns.
        popUpWindowHandler.post(new Runnable() {
            public void run() {

                // The horizontal offset comes from an integer resource, with no vertical offset.
                popupWindowOverview.showAsDropDown(button, getResources().getInteger(R.integer.info_xoffset), 0);
            }
        });

    }

}
