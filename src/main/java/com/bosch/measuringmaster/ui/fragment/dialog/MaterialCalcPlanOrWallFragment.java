/*
 * Shows the material-calculation page for one plan or one unattached wall. It picks the item from
 * the plan and wall IDs passed in the fragment arguments and a one-based section number.
 * onCreateView resolves those IDs against the currently selected project. It picks a plan when the
 * section number falls within the plan count, and otherwise a wall counted past the plans. It then
 * runs the inherited computePlanObjects or computeWallObjects and copies the area labels and
 * object counts left in inherited fields into the layout. The plan shown is kept in selectedPlan,
 * which the info-icon click handler reads to build the interior/exterior wall popup, so that popup
 * needs onCreateView to have rendered a plan first.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.bosch.measuringmaster.model.AddExteriorOrInteriorWall;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on MaterialCalcCalculationsFragment, whose compute methods and result fields it uses, and
 * handles clicks on the two info icons itself.
 */
public class MaterialCalcPlanOrWallFragment extends
		MaterialCalcCalculationsFragment implements View.OnClickListener {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Argument key for a string list of wall IDs; each non-empty ID is resolved with getWallById
	 * on the current project.
	 */
	public static final String ARG_WALLLIST = "walllist";
	/**
	 * Argument key for a string list of plan IDs; each non-empty ID is resolved with getPlanById
	 * on the current project.
	 */
	public static final String ARG_PLANLIST = "planlist";

	public static final String ARG_SECTION_PLAN_NUMBER = "plan_number";

	private static final String TAG = "PLANBARFRAGMENT";

	/**
	 * Project looked up from the app's selected project ID; when it is null, both lists below stay
	 * empty.
	 */
	private ProjectModel currentProject;
	/**
	 * Holds the plan found for the latest plan ID while the ID list is scanned.
	 */
	private PlanModel planModel;
	/**
	 * Holds the wall found for the latest wall ID while the ID list is scanned.
	 */
	private WallModel wallModel;

	/**
	 * Plans resolved from the argument IDs, without duplicates; the section number indexes into
	 * this list first.
	 */
	private List<PlanModel> plansList;
	/**
	 * Walls resolved from the argument IDs, without duplicates; they are indexed after the plans.
	 */
	private List<WallModel> wallList;

	/**
	 * Only looked up in the tablet layout, so every use below is guarded by DeviceUtils.isTablet.
	 */
	private View objects_view_plan;

	/**
	 * Like objects_view_plan, only present in the tablet layout and only touched on tablets.
	 */
	private View objects_view_wall;

	private AppSettings appSettings;
	private View rootView;
	/**
	 * The plan last rendered by onCreateView; openInteriorExteriorWallPopup reads its recognised
	 * walls without a null check.
	 */
	private PlanModel selectedPlan;

	/**
	 * Created in onCreateView and used to post the popup's showAsDropDown call to the current
	 * looper.
	 */
	private Handler popUpWindowHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must carry both ID lists; the section number is read later, only when the
		// lists are not a single item.
		Bundle args = getArguments();
		ArrayList<String> planIdList = args.getStringArrayList(ARG_PLANLIST);
		ArrayList<String> wallIdList = args.getStringArrayList(ARG_WALLLIST);

		// All view setup runs only when the storage permission check passes; otherwise nothing is
		// inflated and rootView is returned unchanged.
		if (DeviceUtils.checkStoragePermission(getActivity())) {

			if (getActivity() instanceof Activity) {
				appSettings = MeasuringMasterApp.getSettingsManager(
						getActivity()).getAppSettings();
			}

			ExportSettings exportSettings = MeasuringMasterApp
					.getSettingsManager(getActivity()).getExportSettings();
			if (exportSettings != null) {
				// Unless the user has changed the export settings, they follow the app's unit and
				// decimal places, because they are passed to the compute calls below.
				if (!exportSettings.isSettingsModified()) {
					exportSettings.setUnit(appSettings.getUnit());
					exportSettings.setDecimalPlaces(appSettings
							.getDecimalPlaces());
				}
			}
			LinearLayout dialog_content, dialog_content_list;
			TextView dialog_title_material;
			// Tablets use the calculator layout with its dialog header and content hidden; phones
			// use the list layout with the left and right navigation arrows shown.
			if (DeviceUtils.isTablet(getActivity())) {
				rootView = inflater.inflate(
						R.layout.fragment_material_calculator, container, false);
				dialog_content = (LinearLayout) rootView
						.findViewById(R.id.dialog_content);
				dialog_content_list = (LinearLayout) rootView
						.findViewById(R.id.dialog_content_list);
				dialog_title_material = (TextView) rootView
						.findViewById(R.id.dialog_title_material);

				objects_view_plan = rootView
						.findViewById(R.id.objects_view_plan);
				objects_view_wall = rootView
						.findViewById(R.id.objects_view_wall);

				dialog_content.setVisibility(View.GONE);
				dialog_content_list.setVisibility(View.GONE);
				dialog_title_material.setVisibility(View.GONE);
			} else {
				rootView = inflater.inflate(
						R.layout.activity_material_calculator_list, container,
						false);
				ImageView left_nav = (ImageView) rootView
						.findViewById(R.id.left_nav);
				ImageView right_nav = (ImageView) rootView
						.findViewById(R.id.right_nav);
				left_nav.setVisibility(View.VISIBLE);
				right_nav.setVisibility(View.VISIBLE);
			}

			final ScrollView pagerView = (ScrollView) rootView
					.findViewById(R.id.pagerView);
			pagerView.setVisibility(View.VISIBLE);

			final LinearLayout planScreen = (LinearLayout) rootView
					.findViewById(R.id.plan_screen);
			final LinearLayout overviewScreen = (LinearLayout) rootView
					.findViewById(R.id.overview_screen);

			final LinearLayout wallScreen = (LinearLayout) rootView
					.findViewById(R.id.wall_screen);

			final ImageView info_interior_plan = (ImageView) rootView
					.findViewById(R.id.info_interior_plan);

			final ImageView info_exterior_plan = (ImageView) rootView
					.findViewById(R.id.info_exterior_plan);

			// Both info icons route to onClick, which opens the interior/exterior wall popup
			// anchored to the tapped icon.
			info_interior_plan.setOnClickListener(this);
			info_exterior_plan.setOnClickListener(this);

			// For Plan fragment

			final TextView txt_detailed_plan = (TextView) rootView
					.findViewById(R.id.txt_detailed_plan);

			// For Wall Fragment

			final TextView unattachedWallsWall = (TextView) rootView
					.findViewById(R.id.unattachedWalls_wall);

			final TextView value_outlets_wall = (TextView) rootView
					.findViewById(R.id.value_outlets_wall);

			final TextView value_door_wall = (TextView) rootView
					.findViewById(R.id.value_door_wall);

			final TextView value_window_wall = (TextView) rootView
					.findViewById(R.id.value_window_wall);

			final TextView value_stairs_wall = (TextView) rootView
					.findViewById(R.id.value_stairs_wall);

			final TextView value_wall_area1_wall = (TextView) rootView
					.findViewById(R.id.value_wall_area1_wall);

			final TextView value_wall_area2_wall = (TextView) rootView
					.findViewById(R.id.value_wall_area2_wall);

			final TextView value_total_wall_area_wall = (TextView) rootView
					.findViewById(R.id.value_total_wall_area_wall);

			final TextView outlets_wall = (TextView) rootView
					.findViewById(R.id.outlets_wall);

			final TextView door_wall = (TextView) rootView
					.findViewById(R.id.door_wall);

			final TextView window_wall = (TextView) rootView
					.findViewById(R.id.window_wall);

			final TextView stairs_wall = (TextView) rootView
					.findViewById(R.id.stairs_wall);

			// For Plan Tab
			final TextView value_outlets_plan = (TextView) rootView
					.findViewById(R.id.value_outlets_plan);

			final TextView value_door_plan = (TextView) rootView
					.findViewById(R.id.value_door_plan);

			final TextView value_window_plan = (TextView) rootView
					.findViewById(R.id.value_window_plan);

			final TextView value_stairs_plan = (TextView) rootView
					.findViewById(R.id.value_stairs_plan);

			final TextView value_floor_area = (TextView) rootView
					.findViewById(R.id.value_floor_area);

			final TextView value_total_wall_area_plan = (TextView) rootView
					.findViewById(R.id.value_total_wall_area_plan);

			final TextView value_wall_area_interior_plan = (TextView) rootView
					.findViewById(R.id.value_wall_area_interior_plan);

			final TextView value_wall_area_exterior_plan = (TextView) rootView
					.findViewById(R.id.value_wall_area_exterior_plan);

			final TextView outlets_plan = (TextView) rootView
					.findViewById(R.id.outlets_plan);

			final TextView door_plan = (TextView) rootView
					.findViewById(R.id.door_plan);

			final TextView window_plan = (TextView) rootView
					.findViewById(R.id.window_plan);

			final TextView stairs_plan = (TextView) rootView
					.findViewById(R.id.stairs_plan);

			// Plan View Visibility

			final RelativeLayout lyt_objects_plan = (RelativeLayout) rootView
					.findViewById(R.id.lyt_objects_plan);

			final RelativeLayout lyt_objects_wall = (RelativeLayout) rootView
					.findViewById(R.id.lyt_objects_wall);

			// The project is fetched again here so the ID lookups below use the currently selected
			// project.
			currentProject = getCurrentProject();
			popUpWindowHandler = new Handler();

			plansList = new ArrayList<PlanModel>();
			wallList = new ArrayList<WallModel>();

			if (currentProject != null) {

				plansList = new ArrayList<PlanModel>();

				if (plansList.size() == 0) {
					plansList.clear();
				}

				// Each non-empty plan ID is looked up; the contains check keeps one entry per plan
				// even when IDs repeat.
				for (String planId : planIdList) {
					if (planId != null && !planId.isEmpty()) {
						planModel = currentProject.getPlanById(planId);
					}
					if (planModel != null && plansList != null
							&& !plansList.contains(planModel)) {
						plansList.add(planModel);
					}

				}

				wallList = new ArrayList<WallModel>();

				if (wallList.size() == 0) {
					wallList.clear();
				}
				// Walls are collected the same way as plans, one entry per wall model.
				for (String walId : wallIdList) {
					if (walId != null && !walId.isEmpty()) {
						wallModel = currentProject.getWallById(walId);
					}
					if (wallModel != null && !wallList.contains(wallModel)
							&& wallList != null) {
						wallList.add(wallModel);
					}

				}

			}

			// A lone plan or lone wall always maps to section 1, so the section argument is only
			// read when there is more than one item; for example, with one wall and no plans it is
			// 1 whatever the argument says.
			int section_numbers = 0;
			if ((wallList.size() == 1 && plansList.size() == 0)
					|| (plansList.size() == 1 && wallList.size() == 0)) {
				section_numbers = 1;
			} else {
				section_numbers = args.getInt(ARG_SECTION_NUMBER);
			}

			// Sections 1 to plansList.size() show plans and higher sections show walls; for
			// example, with 2 plans and 3 walls, section 2 shows the second plan and section 4 the
			// second wall.
			if (section_numbers <= plansList.size()) {
				int counter = 0;
				// Each plan up to the section is rendered in turn into the same views, so only the
				// last one stays on screen; section 3 renders indexes 0, 1 and 2 and leaves plan
				// index 2 visible.
				for (int i = 0; i < section_numbers; i++) {

					if (plansList != null && plansList.size() > 0) {
						if (plansList.size() > 1) {
							// Both lists are sorted with comparator 3 before indexing, so the
							// section number refers to sorted order; the wall list is sorted only
							// on this path.
							Collections
									.sort(plansList, PlanModel
											.getComparator(3));
						}
						if (wallList.size() > 1) {
							Collections
									.sort(wallList, WallModel
											.getComparator(3));

						}
						wallScreen.setVisibility(View.GONE);
						overviewScreen.setVisibility(View.GONE);
						planScreen.setVisibility(View.VISIBLE);

						String textToPlan = "<u>"
								+ plansList.get(counter).getName() + "</u>";

						txt_detailed_plan.setText(Html.fromHtml(textToPlan));

						// The computation fills the inherited counts, areas and labels read below
						// for this plan, with the whole list passed in as well.
						computePlanObjects(plansList.get(counter),
								exportSettings, appSettings, plansList);

						// The total wall area is the sum of the exterior and interior areas left
						// by computePlanObjects, before unit conversion.
						double total_wall_area_plan_value = exteriorWallArea
								+ interiorWallArea;

						// The raw total is multiplied by the selected unit's factor and formatted,
						// for example 2.5 times a factor of 10 gives a formatted 25.
						total_wall_area_plan_label = appSettings
								.getFormattedUnitValue(
										appSettings.getUnit().getFactor()
												* (total_wall_area_plan_value),
										true, false);

						// For the Taiwanese foot unit, the unit text is swapped for a fixed area
						// character; every other unit gets the superscript-two sign appended
						// instead.
						if (appSettings
								.getUnit()
								.getShortName(null)
								.equals(getResources()
										.getString(
												R.string.unit_taiwanese_foot))) {
							total_wall_area_plan_label = total_wall_area_plan_label
									.replace(getResources()
											.getString(
													R.string.unit_taiwanese_foot),
											"\u576a");

						} else {
							total_wall_area_plan_label += "\u00b2";
						}

						// Remembered so the info popups show walls of the plan that is on screen.
						selectedPlan = plansList.get(counter);

						value_floor_area.setText(planAreaLabel);

						value_total_wall_area_plan
								.setText(total_wall_area_plan_label);

						value_wall_area_interior_plan
								.setText(interiorWallAreaLabel);

						value_wall_area_exterior_plan
								.setText(exteriorWallAreaLAbel);

						// The objects block is shown only when at least one socket, window, door
						// or stairs count is non-zero.
						if (attachedWallEnergyCount != 0
								|| attachedWallWindowCount != 0
								|| attachedWallDoorCount != 0
								|| planObjectsCount != 0) {
							if (DeviceUtils.isTablet(getActivity())) {
								objects_view_plan.setVisibility(View.VISIBLE);
							}
							lyt_objects_plan.setVisibility(View.VISIBLE);
						} else {
							if (DeviceUtils.isTablet(getActivity())) {
								objects_view_plan.setVisibility(View.GONE);
							}
							lyt_objects_plan.setVisibility(View.GONE);
						}

						// Each count is joined to the x_postfix resource text to form the value
						// shown beside its label.
						String AttachedWallsoutletsStr = String
								.valueOf(attachedWallEnergyCount)
								+ getResources().getString(R.string.x_postfix);
						String AttachedWallwinStr = String
								.valueOf(attachedWallWindowCount)
								+ getResources().getString(R.string.x_postfix);
						String AttachedWallVauledoorStr = String
								.valueOf(attachedWallDoorCount)
								+ getResources().getString(R.string.x_postfix);
						String planVlaObjectss = String
								.valueOf(planObjectsCount)
								+ getResources().getString(R.string.x_postfix);

						// With no objects at all, every label and value row is hidden.
						if (attachedWallEnergyCount == 0
								&& attachedWallWindowCount == 0
								&& attachedWallDoorCount == 0
								&& planObjectsCount == 0) {
							value_door_plan.setVisibility(View.GONE);
							value_window_plan.setVisibility(View.GONE);
							value_outlets_plan.setVisibility(View.GONE);
							value_stairs_plan.setVisibility(View.GONE);

							outlets_plan.setVisibility(View.GONE);
							window_plan.setVisibility(View.GONE);
							door_plan.setVisibility(View.GONE);
							stairs_plan.setVisibility(View.GONE);

						} else {
							// The four row slots are filled in order with only the non-zero
							// categories, in the order sockets, windows, doors, stairs; for
							// example, with 0 sockets, 2 windows, 0 doors and 1 stairs, the first
							// slot shows windows and the second shows stairs.
							if (attachedWallEnergyCount > 0) {
								value_outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setText(R.string.sockets);

								value_outlets_plan
										.setText(AttachedWallsoutletsStr);

								if (attachedWallWindowCount > 0) {
									value_window_plan.setVisibility(View.VISIBLE);

									window_plan.setVisibility(View.VISIBLE);

									window_plan.setText(R.string.window);

									value_window_plan
											.setText(AttachedWallwinStr);

									if (attachedWallDoorCount > 0) {
										value_door_plan
												.setVisibility(View.VISIBLE);

										door_plan.setVisibility(View.VISIBLE);

										door_plan.setText(R.string.door);

										value_door_plan
												.setText(AttachedWallVauledoorStr);

										if (planObjectsCount > 0) {
											value_stairs_plan
													.setVisibility(View.VISIBLE);

											stairs_plan
													.setVisibility(View.VISIBLE);

											stairs_plan
													.setText(R.string.stairs);

											value_stairs_plan
													.setText(planVlaObjectss);
										}
									} else if (planObjectsCount > 0) {
										// Sockets and windows but no doors: stairs move up into
										// the third (door) slot.
										value_door_plan
												.setVisibility(View.VISIBLE);

										door_plan.setVisibility(View.VISIBLE);

										door_plan.setText(R.string.stairs);

										value_door_plan
												.setText(planVlaObjectss);
									}
								} else if (attachedWallDoorCount > 0) {

									// Sockets but no windows: doors take the second slot, and
									// stairs the third if present.
									value_window_plan
											.setVisibility(View.VISIBLE);

									window_plan.setVisibility(View.VISIBLE);

									window_plan.setText(R.string.door);

									value_window_plan
											.setText(AttachedWallVauledoorStr);

									if (planObjectsCount > 0) {
										value_door_plan
												.setVisibility(View.VISIBLE);

										door_plan.setVisibility(View.VISIBLE);

										door_plan.setText(R.string.stairs);

										value_door_plan
												.setText(planVlaObjectss);
									}

								} else if (planObjectsCount > 0) {
									// Sockets only plus stairs: stairs take the second slot.
									value_window_plan
											.setVisibility(View.VISIBLE);

									window_plan.setVisibility(View.VISIBLE);

									window_plan.setText(R.string.stairs);

									value_window_plan
											.setText(planVlaObjectss);
								}
							} else if (attachedWallWindowCount > 0) {
								// No sockets: windows take the first slot and the later categories
								// shift up by one.
								value_outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setText(R.string.window);

								value_outlets_plan
										.setText(AttachedWallwinStr);

								if (attachedWallDoorCount > 0) {
									value_window_plan.setVisibility(View.VISIBLE);

									window_plan.setVisibility(View.VISIBLE);

									window_plan.setText(R.string.door);

									value_window_plan
											.setText(AttachedWallVauledoorStr);

									if (planObjectsCount > 0) {
										value_door_plan
												.setVisibility(View.VISIBLE);

										door_plan.setVisibility(View.VISIBLE);

										door_plan.setText(R.string.stairs);

										value_door_plan
												.setText(planVlaObjectss);
									}
								} else if (planObjectsCount > 0) {

									value_window_plan
											.setVisibility(View.VISIBLE);

									window_plan.setVisibility(View.VISIBLE);

									window_plan.setText(R.string.stairs);

									value_window_plan
											.setText(planVlaObjectss);
								}

							} else if (attachedWallDoorCount > 0) {

								// Neither sockets nor windows: doors take the first slot, and
								// stairs the second if present.
								value_outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setText(R.string.door);

								value_outlets_plan
										.setText(AttachedWallVauledoorStr);

								if (planObjectsCount > 0) {
									value_window_plan.setVisibility(View.VISIBLE);

									window_plan.setVisibility(View.VISIBLE);

									window_plan.setText(R.string.stairs);

									value_window_plan
											.setText(planVlaObjectss);
								}

							} else if (planObjectsCount > 0) {

								// Stairs are the only non-zero category, so they take the first
								// slot.
								value_outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setVisibility(View.VISIBLE);

								outlets_plan.setText(R.string.stairs);

								value_outlets_plan
										.setText(planVlaObjectss);
							}

						}

						// The inherited counters and areas are reset so the next iteration starts
						// from zero rather than carrying this plan's values.
						counter += 1;
						attachedWallDoorCount = 0;
						attachedWallEnergyCount = 0;
						attachedWallWindowCount = 0;
						planObjectsCount = 0;
						exteriorWallArea = 0.00;
						interiorWallArea = 0.00;
					}
				}
			} else {
				// Wall path: counter counts walls, starting at 0 for the first section past the
				// plans.
				int counter = 0;
				// The loop runs section_numbers minus plansList.size() times, leaving the wall at
				// that offset minus one on screen; with 2 plans and section 5, walls 0, 1 and 2
				// are rendered and wall 2 stays visible.
				for (int i = plansList.size(); i < section_numbers; i++) {
					if (wallList != null && wallList.size() > 0) {
						// Stops once the section goes past the last wall, leaving the last wall
						// rendered.
						if (counter > wallList.size() - 1) {
							break;
						}
						planScreen.setVisibility(View.GONE);
						overviewScreen.setVisibility(View.GONE);
						wallScreen.setVisibility(View.VISIBLE);

						String textToPlan = "<u>"
								+ wallList.get(counter).getName() + "</u>";

						unattachedWallsWall.setText(Html.fromHtml(textToPlan));

						// Fills the inherited side-area labels, total label and unattached object
						// counts read below.
						computeWallObjects(wallList.get(counter),
								exportSettings, appSettings);

						value_wall_area1_wall.setText(areaSide1Label);

						value_wall_area2_wall.setText(areaSide2Label);

						value_total_wall_area_wall.setText(toalWallAreaLabel);

						String UnattachedWallsoutletsStr = String
								.valueOf(unattachedWallEnergyCount)
								+ getResources().getString(R.string.x_postfix);
						String UnattachedWallwinStr = String
								.valueOf(unattachedWallWindowCount)
								+ getResources().getString(R.string.x_postfix);
						String UnattachedWallVauledoorStr = String
								.valueOf(unattachedWallDoorCount)
								+ getResources().getString(R.string.x_postfix);

						// The wall objects block is shown only when a socket, window or door count
						// is non-zero.
						if ((unattachedWallEnergyCount != 0)
								|| (unattachedWallWindowCount != 0)
								|| (unattachedWallDoorCount != 0)) {
							lyt_objects_wall.setVisibility(View.VISIBLE);
							if (DeviceUtils.isTablet(getActivity())) {
								objects_view_wall.setVisibility(View.VISIBLE);
							}
						} else {
							lyt_objects_wall.setVisibility(View.GONE);
							if (DeviceUtils.isTablet(getActivity())) {
								objects_view_wall.setVisibility(View.GONE);
							}
						}

						// With no wall objects, all three label and value rows are hidden.
						if (unattachedWallEnergyCount == 0
								&& unattachedWallWindowCount == 0
								&& unattachedWallDoorCount == 0) {
							value_door_wall.setVisibility(View.GONE);
							value_window_wall.setVisibility(View.GONE);
							value_outlets_wall.setVisibility(View.GONE);

							outlets_wall.setVisibility(View.GONE);
							window_wall.setVisibility(View.GONE);
							door_wall.setVisibility(View.GONE);
						} else {

							// Same compacting as on the plan screen, with three slots in the order
							// sockets, windows, doors; for example, with only doors the first slot
							// shows doors.
							if (unattachedWallEnergyCount > 0) {
								value_outlets_wall.setVisibility(View.VISIBLE);

								outlets_wall.setVisibility(View.VISIBLE);

								outlets_wall.setText(R.string.sockets);

								value_outlets_wall
										.setText(UnattachedWallsoutletsStr);

								if (unattachedWallWindowCount > 0) {
									value_window_wall
											.setVisibility(View.VISIBLE);

									window_wall.setVisibility(View.VISIBLE);

									window_wall.setText(R.string.window);

									value_window_wall
											.setText(UnattachedWallwinStr);

									if (unattachedWallDoorCount > 0) {
										value_door_wall
												.setVisibility(View.VISIBLE);

										door_wall.setVisibility(View.VISIBLE);

										door_wall.setText(R.string.door);

										value_door_wall
												.setText(UnattachedWallVauledoorStr);
									}

								} else if (unattachedWallDoorCount > 0) {

									// Sockets but no windows: doors take the second slot.
									value_window_wall
											.setVisibility(View.VISIBLE);

									window_wall.setVisibility(View.VISIBLE);

									window_wall.setText(R.string.door);

									value_window_wall
											.setText(UnattachedWallVauledoorStr);
								}
							} else if (unattachedWallWindowCount > 0) {
								// No sockets: windows take the first slot, and doors the second if
								// present.
								value_outlets_wall.setVisibility(View.VISIBLE);

								outlets_wall.setVisibility(View.VISIBLE);

								outlets_wall.setText(R.string.window);

								value_outlets_wall
										.setText(UnattachedWallwinStr);

								if (unattachedWallDoorCount > 0) {
									value_window_wall
											.setVisibility(View.VISIBLE);

									window_wall.setVisibility(View.VISIBLE);

									window_wall.setText(R.string.door);

									value_window_wall
											.setText(UnattachedWallVauledoorStr);

								}

							} else if (unattachedWallDoorCount > 0) {

								// Doors are the only non-zero category, so they take the first
								// slot.
								value_outlets_wall.setVisibility(View.VISIBLE);

								outlets_wall.setVisibility(View.VISIBLE);

								outlets_wall.setText(R.string.door);

								value_outlets_wall
										.setText(UnattachedWallVauledoorStr);
							}
						}

						// The inherited wall counters are reset so the next wall rendered starts
						// from zero.
						counter += 1;
						unattachedWallDoorCount = 0;
						unattachedWallWindowCount = 0;
						unattachedWallEnergyCount = 0;
					}
				}

			}

		}

		// This is null if the permission check failed before any layout was inflated.
		return rootView;
	}

	/**
	 * Get current project.
	 */
	private ProjectModel getCurrentProject() {

		// Resolves the app's selected project ID through the project manager and stores the result
		// in currentProject as well as returning it.
		currentProject = MeasuringMasterApp.getProjectManager(
				MeasuringMasterApp.getActivity()).getProjectById(
				MeasuringMasterApp.getSelectedprojID());

		return currentProject;
	}

	@Override
	public void onClick(View v) {

		// Only the two info icons are handled; any other view passed in is ignored.
		if ((v.getId() == R.id.info_exterior_plan)
				|| (v.getId() == R.id.info_interior_plan)) {
			openInteriorExteriorWallPopup(v);
		}
	}

	private void openInteriorExteriorWallPopup(final View view) {

		// Needs selectedPlan to be set by onCreateView; the map holds exterior walls under
		// "externalWall" and interior walls under "interiorWalls".
		HashMap<String, ArrayList<AddExteriorOrInteriorWall>> listOfInteriorExteriorWalls = selectedPlan
				.getRecognisedExteriorInteriorWalls();
		ArrayList<AddExteriorOrInteriorWall> externalWall = null;
		ArrayList<AddExteriorOrInteriorWall> internalWall = null;

		// A missing map or key leaves that list null, which the check below treats the same as an
		// empty list.
		if (listOfInteriorExteriorWalls != null
				&& listOfInteriorExteriorWalls
						.get("externalWall") != null) {
			externalWall = listOfInteriorExteriorWalls
					.get("externalWall");
		}
		if (listOfInteriorExteriorWalls != null
				&& listOfInteriorExteriorWalls
						.get("interiorWalls") != null) {
			internalWall = listOfInteriorExteriorWalls
					.get("interiorWalls");
		}

		// Create a View object yourself through inflater
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated with the rootView's info view as parent; its explanatory
		// text starts hidden.
		View popupView = inflater.inflate(R.layout.info_popup,
				(ViewGroup) rootView.findViewById(R.id.info));
		ImageView imgPlan = (ImageView) popupView.findViewById(R.id.img_plan);
		TextView overviewInfo = (TextView) popupView
				.findViewById(R.id.overview_info_text);
		overviewInfo.setVisibility(View.GONE);

		// Creating the PopupWindow
		final PopupWindow popupWindowInteriorExterior = new PopupWindow(
				popupView, getResources().getInteger(R.integer.info_popup_width),
				getResources().getInteger(R.integer.info_popup_width), true);

		/*
		 * This code creates a drawable(colour - 0 i.e. fully transparent) which
		 * can be used to set as a background for a popup window. If this
		 * background is not set then it is non focusable and non clickable.
		 * Setting this will allow the view to catch touch events.
		 */
		popupWindowInteriorExterior.setBackgroundDrawable(new ColorDrawable(0));

		// Setting animation style.
		popupWindowInteriorExterior

		.setAnimationStyle(android.R.style.Animation_Dialog);
		/*
		 * The below code focusses on subview i.e. buttons, checkbox etc,
		 * available for the popup view. If this method is called with a false
		 * value then all the buttons, checkboxes etc are un-clickable. When
		 * true, it makes all the buttons, checkboxes etc possible to click.
		 */
		popupWindowInteriorExterior.setFocusable(true);

		// Dismiss the popup window when touched outside
		popupWindowInteriorExterior.setOutsideTouchable(true);

		// open popup asynchronously.
		popUpWindowHandler.post(new Runnable() {
			@Override
			public void run() {

				// This runs later on the handler's looper, after this method has set the text or
				// image below, so the popup opens with its content already filled.
				popupWindowInteriorExterior
						.showAsDropDown(
								view,
								getResources().getInteger(
										R.integer.info_xoffset), 0);

			}
		});

		// Unless the plan has both exterior and interior walls, the popup shows the help text that
		// matches the tapped icon instead of a picture.
		if (externalWall == null || externalWall.size() <= 0
				|| internalWall == null || internalWall.size() <= 0) {
			if (view.getId() == R.id.info_interior_plan) {
				overviewInfo.setText(R.string.info_text_interior);
			} else if (view.getId() == R.id.info_exterior_plan) {
				overviewInfo.setText(R.string.info_text_exterior);
			}
			imgPlan.setVisibility(View.GONE);
			overviewInfo.setVisibility(View.VISIBLE);

		} else {
			if (selectedPlan != null) {
				// The thumbnail is drawn at the popup width converted from dip to pixels, and the
				// tapped icon's ID selects which wall set is drawn; it is stored on the plan and
				// then read back.
				selectedPlan.setInfoPlanImage(selectedPlan
						.createThumbImageInteriorExterior(
								Screen.dip2px(getResources().getInteger(
										R.integer.info_popup_width)), true,
								view.getId()));
			}
			Bitmap bitmap = null;
			if (selectedPlan != null) {
				bitmap = selectedPlan.getInfoPlanImage();
			}
			// The image view keeps its layout default when no bitmap was produced.
			if (selectedPlan != null && bitmap != null) {
				imgPlan.setImageBitmap(bitmap);
			}
		}
	}
}
