/*
 * After a storage permission check, loads the selected project and, from the extras, either builds
 * six sectioned lists of its items or shows the one item a note is already on. The lists keep
 * their row items in itemsOfList by list id, so onItemClick maps a tapped row back to its model;
 * getName labels the rows and getOpenIntent builds the intent for the item's screen. Both paths
 * start that screen with request code 2000, and onActivityResult copies its note and item ids into
 * this screen's own result before closing.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets a note be attached to an item of the selected project (phones), or shows the item it is
 * attached to. Picking an item opens that item's screen, which places the note on it; its result
 * (the note's new identifier and the item's) is handed back to the caller.
 */
public class NoteAttachActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * "0" when the note is not attached, otherwise the identifier of the plan, wall, thermo
     * measuring or picture it is on.
     */
    public static final String KEY_NOTE_ATTACHED_ID = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ATTACHED_ID";
    /**
     * Note identifier passed on when the user picks an item from the lists.
     */
    public static final String KEY_NOTE_ID_TO_BE_ATTACHED = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID_TO_BE_ATTACHED";
    /**
     * Note identifier passed on when the already attached item is tapped.
     */
    public static final String KEY_NOTE_ID = "com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID";

    /**
     * Looked up from the app's selected project id, not from the intent; when null, the inflated
     * layout is shown without lists or name.
     */
    private ProjectModel currentProject;
    /**
     * The items behind the rows of each list, by the id of the list.
     */
    private final Map<Integer, List<Object>> itemsOfList = new HashMap<>();
    /**
     * Read in onCreate and kept for onItemClick, which runs later.
     */
    private String noteIdToBeAttached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the screen is handed to restartActivity and onCreate returns
        // before any field is set.
        if (!DeviceUtils.checkStoragePermission(this)) {
            restartActivity(this);
            return;
        }
        currentProject = MeasuringMasterApp.getProjectManager(this).getProjectById(MeasuringMasterApp.getSelectedprojID());
        View view = View.inflate(this, R.layout.activity_to_do_attach, null);
        setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
        setActionBarMode(23);

        Bundle bundle = getIntent().getExtras();
        String attachedId = bundle.getString(KEY_NOTE_ATTACHED_ID);
        noteIdToBeAttached = bundle.getString(KEY_NOTE_ID_TO_BE_ATTACHED);
        if (currentProject != null) {
            // Only the exact string "0" opens the lists; any other value is taken as the id of an
            // item to show.
            if ("0".equals(attachedId)) {
                openAttachList(view);
            } else {
                showAttachedName(view, attachedId, bundle.getString(KEY_NOTE_ID));
            }
        }
        setContentView(view);
    }

    @Override
    public void onActionBarItemClick(View view) {
        // Only the close icon is handled, and the base class is not called for any action bar
        // item.
        if (view.getId() == R.id.icon_nav_close) {
            finish();
        }
    }

    /**
     * Lists the plans, quick sketches, walls, thermo measurings, pictures and thermal images of the
     * project, each kind under its heading; a kind the project has none of is hidden.
     */
    private void openAttachList(View view) {
        List<Object> plans = new ArrayList<>();
        List<Object> sketches = new ArrayList<>();
        for (PlanModel plan : currentProject.getPlans()) {
            (plan.isQuickSketch() ? sketches : plans).add(plan);
        }
        List<Object> pictures = new ArrayList<>();
        List<Object> thermalPictures = new ArrayList<>();
        for (PictureModel picture : currentProject.getPictures()) {
            (picture.isThermalPicture() ? thermalPictures : pictures).add(picture);
        }
        // With all six kinds empty, the lists are swapped for the message view and no list gets an
        // entry in itemsOfList.
        if (plans.isEmpty() && sketches.isEmpty() && currentProject.getWalls().isEmpty()
                && currentProject.getThermoList().isEmpty() && pictures.isEmpty() && thermalPictures.isEmpty()) {
            view.findViewById(R.id.layout_list_todo).setVisibility(View.GONE);
            view.findViewById(R.id.layout_no_list).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.plan_attached_name)).setText(getResources().getString(R.string.no_items_found));
            return;
        }
        fillList(view, R.id.text_plan, R.id.plan_list, plans);
        fillList(view, R.id.text_sketch, R.id.sketch_list, sketches);
        // Walls and thermo measurings are copied into a List<Object> so all six kinds go through
        // the same fillList and the same itemsOfList value type.
        fillList(view, R.id.text_wall, R.id.wall_list, new ArrayList<Object>(currentProject.getWalls()));
        fillList(view, R.id.text_thermo, R.id.thermo_list, new ArrayList<Object>(currentProject.getThermoList()));
        fillList(view, R.id.text_picture, R.id.picture_list, pictures);
        fillList(view, R.id.text_thermal_picture, R.id.thermal_picture_list, thermalPictures);
    }

    private void fillList(View view, int headingId, int listId, List<Object> items) {
        ListView list = (ListView) view.findViewById(listId);
        // Empty kinds get neither rows nor a map entry, so onItemClick can never be called for
        // them.
        if (items.isEmpty()) {
            view.findViewById(headingId).setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            return;
        }
        ArrayList<ToDoAttachModel> rows = new ArrayList<>();
        // Rows are built in item order, so a row's position is also the index of its item in the
        // stored list.
        for (Object item : items) {
            ToDoAttachModel row = new ToDoAttachModel();
            row.setName(getName(item));
            rows.add(row);
        }
        // Keyed by the ListView id, which onItemClick gets back from adapterView.getId().
        itemsOfList.put(listId, items);
        list.setAdapter(new NotesTodoAttachmentListAdapter(rows, this));
        list.setOnItemClickListener(this);
        DeviceUtils.adjustListViewHeightForChildren(list);
    }

    /**
     * Shows the item the note is attached to; a tap on it opens the item with the note.
     */
    private void showAttachedName(View view, String attachedId, final String noteId) {
        view.findViewById(R.id.layout_list_todo).setVisibility(View.GONE);
        view.findViewById(R.id.layout_no_list).setVisibility(View.VISIBLE);
        // Looked up as plan, wall, thermo measuring and then picture; the first match wins. If
        // none matches, the name view keeps its layout text and gets no click listener.
        Object item = currentProject.getPlanById(attachedId);
        if (item == null) {
            item = currentProject.getWallById(attachedId);
        }
        if (item == null) {
            item = currentProject.getThermoById(attachedId);
        }
        if (item == null) {
            item = currentProject.getPictureModelById(attachedId);
        }
        if (item != null) {
            // A final copy is needed because item is reassigned above and the click listener
            // captures it.
            final Object attachedItem = item;
            TextView attachedName = (TextView) view.findViewById(R.id.plan_attached_name);
            attachedName.setText(getResources().getString(R.string.added_to) + " \"" + getName(item) + "\"");
            attachedName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same request code as onItemClick, so onActivityResult handles both ways in.
                    startActivityForResult(getOpenIntent(attachedItem, noteId), 2000);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Null for a list without items, which also has no rows to tap.
        List<Object> items = itemsOfList.get(adapterView.getId());
        if (items != null) {
            startActivityForResult(getOpenIntent(items.get(position), noteIdToBeAttached), 2000);
        }
    }

    private static String getName(Object item) {
        if (item instanceof PlanModel) {
            return ((PlanModel) item).getName();
        } else if (item instanceof WallModel) {
            return ((WallModel) item).getName();
        } else if (item instanceof ThermoModel) {
            return ((ThermoModel) item).getName();
        }
        // Anything that is not a plan, wall or thermo measuring is cast to PictureModel, so only
        // these four kinds may be passed.
        return ((PictureModel) item).getName();
    }

    /**
     * @return the intent that opens the item's screen with the note
     */
    private Intent getOpenIntent(Object item, String noteId) {
        Intent intent;
        // Walls go to the wall view with its own extra keys and return early; the other kinds
        // share one set of keys below.
        if (item instanceof WallModel) {
            intent = new Intent(getApplicationContext(), WallViewActivity.class);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_WALL_ID", ((WallModel) item).getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_PROJECT_ID", currentProject.getIdentifier());
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.KEY_NOTE_ID", noteId);
            intent.putExtra("com.bosch.measuringmaster.ui.activity.WallViewActivity.NOTE_ACTIVITY", true);
            return intent;
        }
        String itemId;
        if (item instanceof PlanModel) {
            intent = new Intent(getApplicationContext(), PlanActivity.class);
            itemId = ((PlanModel) item).getIdentifier();
        } else if (item instanceof ThermoModel) {
            intent = new Intent(getApplicationContext(), ThermoActivity.class);
            itemId = ((ThermoModel) item).getIdentifier();
        } else {
            PictureModel picture = (PictureModel) item;
            // Thermal pictures open in ThermalActivity and plain pictures in PictureActivity, both
            // with the same extras.
            intent = new Intent(getApplicationContext(), picture.isThermalPicture() ? ThermalActivity.class : PictureActivity.class);
            itemId = picture.getIdentifier();
        }
        // These key strings equal PlanActivity.KEY_PLAN_ID and KEY_NOTE_ID, so a plan reads the
        // item id and the note id under them; thermo measurings and pictures are sent the same
        // keys.
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", itemId);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_NOTE_ID", noteId);
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
        intent.putExtra("com.bosch.measuringmaster.ui.activity.NOTE_ACTIVITY", true);
        return intent;
    }

    /**
     * A note placed on an item (RESULT_OK with its identifier) or deleted there (1) is reported to
     * the caller; every result closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests are left alone and do not close the screen.
        if (requestCode != 2000) {
            return;
        }
        // The extra names match those PlanActivity.attachNote sets, so a note placed on a plan
        // comes back with its new id and the plan's id.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("EXTRA_KEY_NOTE_ID") != null) {
            // Reusing the starting intent keeps the caller's own extras in the result next to the
            // two ids.
            Intent result = getIntent();
            result.putExtra("EXTRA_KEY_NOTE_ID", data.getStringExtra("EXTRA_KEY_NOTE_ID"));
            result.putExtra("EXTRA_KEY_ATTACHED_ID", data.getStringExtra("EXTRA_KEY_ATTACHED_ID"));
            setResult(RESULT_OK, result);
        } else if (resultCode == 1) {
            setResult(1, getIntent());
        }
        finish();
    }
}
