/*
 * Lets the user link a to-do to one item of the current project, or shows the item it is already
 * linked to. onCreate reads the ids from the launching intent and picks a path. If nothing is
 * attached, openAttachList fills six lists: plans, quick sketches, walls, thermo items, regular
 * pictures and thermal pictures. Otherwise showAttachedName shows the linked item's name and opens
 * that item when tapped. Every item screen is started with request code 2000, and onActivityResult
 * passes the note and attached ids back to this screen's caller, then closes this screen.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.model.ToDoAttachModel;
import com.bosch.measuringmaster.model.WallModel;
import com.bosch.measuringmaster.ui.adapter.NotesTodoAttachmentListAdapter;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Both paths start the item screens with request code 2000 and finish through onActivityResult, so
 * this activity only lives until one item screen returns.
 */
public class ToDoAttachActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Public intent keys the caller fills; onCreate reads the attached id, the id to be attached
     * and the to-do id from them.
     */
    public static final String KEY_TODO_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.KEY_TODO_PROJECT_ID";
    public static final String KEY_TODO_ATTACHED_ID = "com.bosch.measuringmaster.ui.activity.KEY_TODO_ATTACHED_ID";
    public static final String KEY_TODO_ID_TO_BE_ATTACHED = "com.bosch.measuringmaster.ui.activity.KEY_TODO_ID_TO_BE_ATTACHED";
    public static final String KEY_TODO_ID = "com.bosch.measuringmaster.ui.activity.KEY_TODO_ID";
    /**
     * Key read in onCreate but its value is never kept.
     */
    private static final String TODO_ACTIVITY = "com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY";
    private TextView text_plan, text_wall, text_sketch, text_thermo, text_picture, text_thermal_picture;
    /**
     * One ListView per item kind; each one's rows come from the matching field list below, in the
     * same order.
     */
    private ListView plan_list, sketch_list, wall_list, thermo_list, picture_list, thermal_picture_list;
    private ProjectModel currentProject;
    private String attachedId;
    private LinearLayout layout_attach_todo;
    private RelativeLayout layout_no_list;
    private TextView attachedName;
    private String todoModelId;
    /**
     * Source models kept in the same order as the adapter rows, so onItemClick can turn a tapped
     * position back into a model; they stay null until openAttachList runs with a project.
     */
    private List<PlanModel> plansList = null, sketchList = null;
    private List<WallModel> wallList = null;
    private List<ThermoModel> thermoList = null;
    private List<PictureModel> pictureList = null;
    private String todoIdToBeAttached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand and only set as content at the end, after the lists or
        // the attached name have been filled.
        View rootView = View.inflate(this, R.layout.activity_to_do_attach,null);

        // Without storage permission the activity is restarted and nothing below runs, so no
        // content view is set in that branch.
        if(!DeviceUtils.checkStoragePermission(this)){
            restartActivity(this);
        }else {

        // Must run before openAttachList or showAttachedName, which both read currentProject.
        currentProject = getCurrentProject();
        text_plan = (TextView) rootView.findViewById(R.id.text_plan);
        text_wall = (TextView) rootView.findViewById(R.id.text_wall);
        text_sketch = (TextView) rootView.findViewById(R.id.text_sketch);
        text_thermo = (TextView) rootView.findViewById(R.id.text_thermo);
        text_picture = (TextView) rootView.findViewById(R.id.text_picture);
        text_thermal_picture = (TextView) rootView.findViewById(R.id.text_thermal_picture);
        plan_list = (ListView) rootView.findViewById(R.id.plan_list);
        wall_list = (ListView) rootView.findViewById(R.id.wall_list);
        sketch_list = (ListView) rootView.findViewById(R.id.sketch_list);
        thermo_list = (ListView) rootView.findViewById(R.id.thermo_list);
        picture_list = (ListView) rootView.findViewById(R.id.picture_list);
        thermal_picture_list = (ListView) rootView.findViewById(R.id.thermal_picture_list);
        attachedName = (TextView) rootView.findViewById(R.id.plan_attached_name);
        layout_attach_todo = (LinearLayout) rootView.findViewById(R.id.layout_list_todo);
        layout_no_list = (RelativeLayout) rootView.findViewById(R.id.layout_no_list);
        setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);

        setActionBarMode(23);

        // getExtras and all three strings are used without null checks, so a caller must always
        // supply the attached-id extra, because equals is called on it.
        Bundle bundle = getIntent().getExtras();
        attachedId = bundle.getString(KEY_TODO_ATTACHED_ID);
        todoIdToBeAttached = bundle.getString(KEY_TODO_ID_TO_BE_ATTACHED);
        todoModelId = bundle.getString(KEY_TODO_ID);
        bundle.getBoolean(TODO_ACTIVITY);

        // "0" means nothing is attached yet, so the list of attachable items is shown
        if (attachedId.equals("0")) {
            openAttachList();
        } else {
            showAttachedName();
        }
        // Called in both branches, after the chosen method has set visibility and texts on the
        // inflated views.
        setContentView(rootView);
    }
    }

    @Override
    public void onActionBarItemClick(View view) {

        // Only the close icon is handled; it finishes without setting a result.
        switch (view.getId()) {

            case R.id.icon_nav_close:
                finish();
                break;
        }
    }


    /**
     * Builds name-only rows for each item kind, hides the header and list of each empty kind, and
     * wires every list to onItemClick.
     */
    private void openAttachList() {

        ArrayList<ToDoAttachModel> planAttachModelArrayList = new ArrayList<>();
        ArrayList<ToDoAttachModel> sketchAttachModelArrayList = new ArrayList<>();
        ArrayList<ToDoAttachModel> wallAttachModelArrayList = new ArrayList<>();
        ArrayList<ToDoAttachModel> thermoAttachModelArrayList = new ArrayList<>();
        ArrayList<ToDoAttachModel> pictureAttachModelArrayList = new ArrayList<>();
        ArrayList<ToDoAttachModel> thermalPictureAttachModelArrayList = new ArrayList<>();


        // Plans and quick sketches share getPlans, so they are split here by isQuickSketch into
        // plansList and sketchList, keeping the project's order.
        if (null != currentProject) {
            List<PlanModel> list = currentProject.getPlans();

            plansList = new ArrayList<PlanModel>();
            sketchList = new ArrayList<PlanModel>();
            wallList = currentProject.getWalls();
            thermoList = currentProject.getThermoList();
            pictureList = currentProject.getPictures();

            for (PlanModel plan : list) {

                if (!plan.isQuickSketch()) {
                    plansList.add(plan);
                } else {
                    sketchList.add(plan);
                }
            }
        }

        // The null check comes first so the lists, which stay null without a project, are never
        // dereferenced; when every kind is empty, the list layout is swapped for the message
        // layout.
        if (null == currentProject || (plansList.isEmpty() && wallList.isEmpty() && sketchList.isEmpty() && thermoList.isEmpty() && pictureList.isEmpty())) {
            layout_attach_todo.setVisibility(View.GONE);
            layout_no_list.setVisibility(View.VISIBLE);
            attachedName.setText(getResources().getString(R.string.no_items_found));

        } else {
            // Each row only carries the item's name; the adapter position is the only link back to
            // the model in plansList.
            if (plansList.size() > 0) {
                for (PlanModel plan : plansList) {
                    ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                    toDoAttachModel.setName(plan.getName());
                    planAttachModelArrayList.add(toDoAttachModel );
                }

            } else {
                text_plan.setVisibility(View.GONE);
                plan_list.setVisibility(View.GONE);
            }
            if (sketchList.size() > 0) {
                for (PlanModel plan : sketchList) {
                    ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                    toDoAttachModel.setName(plan.getName());
                    sketchAttachModelArrayList.add(toDoAttachModel);
                }

            } else {
                text_sketch.setVisibility(View.GONE);
                sketch_list.setVisibility(View.GONE);
            }
            if (wallList.size() > 0) {
                for (WallModel wall : wallList) {
                    ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                    toDoAttachModel.setName(wall.getName());
                    wallAttachModelArrayList.add(toDoAttachModel);
                }

            } else {
                text_wall.setVisibility(View.GONE);
                wall_list.setVisibility(View.GONE);
            }
            if (thermoList.size() > 0) {
                for (ThermoModel thermo : thermoList) {
                    ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                    toDoAttachModel.setName(thermo.getName());
                    thermoAttachModelArrayList.add(toDoAttachModel);
                }

            } else {
                text_thermo.setVisibility(View.GONE);
                thermo_list.setVisibility(View.GONE);
            }
            // This section is shown or hidden by hasPictureList, not by the size of pictureList,
            // and the loop keeps only non-thermal pictures, so the row order follows pictureList
            // with thermal ones skipped.
            if (currentProject.hasPictureList()) {
                for (PictureModel picture : pictureList) {
                    ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                    if (!picture.isThermalPicture()) {
                        toDoAttachModel.setName(picture.getName());
                        pictureAttachModelArrayList.add(toDoAttachModel);
                    }
                }

            } else {
                text_picture.setVisibility(View.GONE);
                picture_list.setVisibility(View.GONE);
            }
            // Same walk over pictureList as the block above with the opposite filter, so regular
            // and thermal rows never share a picture.
            if (currentProject.hasThermalList()) {
                for (PictureModel picture : pictureList) {
                    ToDoAttachModel toDoAttachModel = new ToDoAttachModel();
                    if (picture.isThermalPicture()) {
                        toDoAttachModel.setName(picture.getName());
                        thermalPictureAttachModelArrayList.add(toDoAttachModel);
                    }
                }

            } else {
                text_thermal_picture.setVisibility(View.GONE);
                thermal_picture_list.setVisibility(View.GONE);
            }

            // Adapters are set even for hidden kinds; their lists are then empty, so no row in
            // them can be tapped.
            NotesTodoAttachmentListAdapter planAdapter = new NotesTodoAttachmentListAdapter(planAttachModelArrayList, this);
            plan_list.setAdapter(planAdapter);
            plan_list.setOnItemClickListener(this);
            // Runs after setAdapter so it works on the list that now holds its rows.
            DeviceUtils.adjustListViewHeightForChildren(plan_list);

            NotesTodoAttachmentListAdapter sketchAdapter = new NotesTodoAttachmentListAdapter(sketchAttachModelArrayList, this);
            sketch_list.setAdapter(sketchAdapter);
            sketch_list.setOnItemClickListener(this);
            DeviceUtils.adjustListViewHeightForChildren(sketch_list);

            NotesTodoAttachmentListAdapter wallAdapter = new NotesTodoAttachmentListAdapter(wallAttachModelArrayList, this);
            wall_list.setAdapter(wallAdapter);
            wall_list.setOnItemClickListener(this);
            DeviceUtils.adjustListViewHeightForChildren(wall_list);

            NotesTodoAttachmentListAdapter thermoAdapter = new NotesTodoAttachmentListAdapter(thermoAttachModelArrayList, this);
            thermo_list.setAdapter(thermoAdapter);
            thermo_list.setOnItemClickListener(this);
            DeviceUtils.adjustListViewHeightForChildren(thermo_list);

            NotesTodoAttachmentListAdapter pictureAdapter = new NotesTodoAttachmentListAdapter(pictureAttachModelArrayList, this);
            picture_list.setAdapter(pictureAdapter);
            picture_list.setOnItemClickListener(this);
            DeviceUtils.adjustListViewHeightForChildren(picture_list);

            NotesTodoAttachmentListAdapter thermalPictureAdapter = new NotesTodoAttachmentListAdapter(thermalPictureAttachModelArrayList, this);
            thermal_picture_list.setAdapter(thermalPictureAdapter);
            thermal_picture_list.setOnItemClickListener(this);
            DeviceUtils.adjustListViewHeightForChildren(thermal_picture_list);
        }
    }

    /**
     * Looks the project up through the app-wide project manager by the selected project id, stores
     * it in the field and also returns it.
     */
    private ProjectModel getCurrentProject() {
        currentProject = MeasuringMasterApp
                .getProjectManager(MeasuringMasterApp.getActivity())
                .getProjectById(MeasuringMasterApp.getSelectedprojID());
        return currentProject;
    }

    /**
     * Reuses the message layout, putting "added to" and the item's name in attachedName and making
     * that text open the item.
     */
    private void showAttachedName() {

        layout_attach_todo.setVisibility(View.GONE);
        layout_no_list.setVisibility(View.VISIBLE);

        // The attached id is tried as a plan, wall, thermo item and picture in that order; each
        // match overwrites the text and click listener, so if the id matched more than one kind
        // the picture match would win.
        if (null != currentProject) {

            final PlanModel plan = currentProject.getPlanById(attachedId);
            if (plan != null) {
                // The found item is marked modified before anything is opened.
                currentProject.getPlanById(attachedId).setModified(true);
                // Example: a plan named Ground floor gives the added_to string, a space, then
                // "Ground floor" in double quotes.
                attachedName.setText(getResources().getString(R.string.added_to) + " " + "\"" + plan.getName() + "\"");
                attachedName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!plan.isQuickSketch()) {

                            Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModelId);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                            // Request code 2000 is the only code onActivityResult treats as a
                            // possible success.
                            startActivityForResult(intent, 2000);

                        } else {

                            Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModelId);
                            intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                            startActivityForResult(intent, 2000);
                        }

                    }
                });
            }

            final WallModel wall = currentProject.getWallById(attachedId);

            if (wall != null) {
                currentProject.getWallById(attachedId)
                        .setModified(true);
                attachedName.setText(getResources().getString(R.string.added_to) + " " + "\"" + wall.getName() + "\"");
                attachedName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getApplicationContext(), WallViewActivity.class);
                        // Wall screens take their own WallViewActivity-prefixed keys and also need
                        // the project id, unlike the plan screen.
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID",wall.getIdentifier());
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID",currentProject.getIdentifier());
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID",todoModelId);
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.TODO_ACTIVITY",true);
                        startActivityForResult(intent, 2000);
                    }
                });
            }
            final ThermoModel thermo = currentProject.getThermoById(attachedId);
            if (thermo != null) {
                currentProject.getThermoById(attachedId).setModified(true);
                attachedName.setText(getResources().getString(R.string.added_to) + " " + "\"" + thermo.getName() + "\"");
                attachedName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getApplicationContext(), ThermoActivity.class);
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermo.getIdentifier());
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModelId);
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                        startActivityForResult(intent, 2000);
                    }
                });
            }
            final PictureModel picture = currentProject.getPictureModelById(attachedId);
            if (picture != null) {
                currentProject.getPictureModelById(attachedId).setModified(true);
                attachedName.setText(getResources().getString(R.string.added_to) + " " + "\"" + picture.getName() + "\"");
                attachedName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // One picture lookup serves both kinds; isThermalPicture picks the screen
                        // to open.
                        Intent intent = new Intent(getApplicationContext(), picture.isThermalPicture() ? ThermalActivity.class : PictureActivity.class);
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoModelId);
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
                        intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
                        startActivityForResult(intent, 2000);
                    }
                });
            }
        }
    }

    /**
     * Each branch checks which list was tapped; only one can match, since each list has its own
     * id.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (null != adapterView && adapterView.getId() == R.id.plan_list) {
            // Position i indexes plansList directly because the plan rows were built from
            // plansList in the same order; the same holds for sketches, walls and thermo items
            // below.
            PlanModel plan = plansList.get(i);
            Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", plan.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoIdToBeAttached);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            startActivityForResult(intent, 2000);
        }

        if (null != adapterView && adapterView.getId() == R.id.sketch_list) {
            PlanModel sketch = sketchList.get(i);
            Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", sketch.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoIdToBeAttached);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            startActivityForResult(intent, 2000);
        }

        if (null != adapterView && adapterView.getId() == R.id.wall_list) {
            WallModel wall = wallList.get(i);
            Intent intent = new Intent(getApplicationContext(), WallViewActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID",wall.getIdentifier());
            // Uses currentProject without a check; the lists are only filled and clickable when a
            // project was found.
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID",currentProject.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID",todoIdToBeAttached);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.TODO_ACTIVITY",true);
            startActivityForResult(intent, 2000);
        }

        if (null != adapterView && adapterView.getId() == R.id.thermo_list) {
            ThermoModel thermo = thermoList.get(i);
            Intent intent = new Intent(getApplicationContext(), ThermoActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermo.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoIdToBeAttached);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
            startActivityForResult(intent, 2000);
        }

        if (null != adapterView && (adapterView.getId() == R.id.picture_list || adapterView.getId() == R.id.thermal_picture_list)) {

            // Example: pictureList A regular, B thermal, C regular gives regularPictures A, C and
            // thermalPictures B, so tapping row 1 of picture_list opens C.
            List<PictureModel> regularPictures = new ArrayList<PictureModel>();
            List<PictureModel> thermalPictures = new ArrayList<PictureModel>();

            for (PictureModel picture : pictureList) {
                if (picture.isThermalPicture()) {
                    thermalPictures.add(picture);
                } else {
                    regularPictures.add(picture);
                }
            }

            // Position i only matches because this split walks pictureList in the same order and
            // with the same isThermalPicture test used to build pictureAttachModelArrayList and
            // thermalPictureAttachModelArrayList in openAttachList. Both loops must keep the same
            // order and filter, or a tap opens the wrong picture.
            PictureModel picture = (adapterView.getId() == R.id.picture_list) ? regularPictures.get(i) : thermalPictures.get(i);
            // The list the picture came from already fixes its thermal flag, so a picture_list tap
            // always opens PictureActivity and a thermal_picture_list tap always opens
            // ThermalActivity.
            Intent intent = new Intent(getApplicationContext(), picture.isThermalPicture() ? ThermalActivity.class : PictureActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", todoIdToBeAttached);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.TODO_ACTIVITY", true);
            // Project id is added last here but is read by key, so extra order does not matter.
            intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
            startActivityForResult(intent, 2000);
        }
    }

    /**
     * Any result from a child screen closes this screen; only the result code and data differ.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2000 is the one every item screen here was started with.
        if (resultCode == RESULT_OK && requestCode == 2000) {
            // The result is this activity's own incoming intent with the two ids added, so the
            // caller also gets back the extras it sent.
            Intent intentResult = getIntent();
            String toDoModelId = data.getStringExtra("EXTRA_KEY_NOTE_ID");
            String Id = data.getStringExtra("EXTRA_KEY_ATTACHED_ID");
            // Without a note id no result is set, so the caller gets Android's default canceled
            // result even though the child returned OK.
            if (toDoModelId != null) {
                intentResult.putExtra("EXTRA_KEY_NOTE_ID", toDoModelId);
                intentResult.putExtra("EXTRA_KEY_ATTACHED_ID", Id);
                setResult(RESULT_OK, intentResult);
            }
            finish();

        } else if (resultCode == 1) {
            Intent intentResult = getIntent();
            setResult(1, intentResult);
            finish();

        } else {
            // Covers cancel and any other code: the screen closes without setting a result.
            finish();
        }
    }
}
