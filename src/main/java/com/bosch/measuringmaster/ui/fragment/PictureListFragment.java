/*
 * Fills a grid with the selected project's non-thermal pictures and routes taps. The placeholder
 * tile at grid position 0 and the create view both start the name dialog. Other tiles open
 * PictureActivity, and the adapter's delete icon reports back to onClick with its picture in the
 * view tag. refreshList rebuilds the adapter on each resume when storage permission is granted,
 * and again after a delete. Each rebuild also switches between the empty state and the grid and
 * turns the activity's export button on or off.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.ui.activity.PictureActivity;
import com.bosch.measuringmaster.ui.adapter.PictureListAdapter;
import com.bosch.measuringmaster.ui.fragment.dialog.PicturesDialogFragment;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pictures (photos with measurements, not thermal images) of the selected project, newest
 * first, after a tile that creates a new picture. A tap opens a picture; its delete icon deletes
 * it after a confirmation. The screen's share item exports them when there are any.
 */
public class PictureListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View emptyState;
    private GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_list, container, false);
        emptyState = view.findViewById(R.id.linearLayoutNoPictures);
        view.findViewById(R.id.picture_create).setOnClickListener(this);
        grid = (GridView) view.findViewById(R.id.grid_view_pictures);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without storage permission the list is not built, so the empty state and grid keep their
        // layout defaults.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            refreshList();
        }
    }

    private void refreshList() {
        ProjectModel project = getCurrentProject();
        List<PictureModel> pictures = new ArrayList<>();
        if (project != null) {
            // Pictures are loaded only when the project has no picture list yet.
            if (!project.hasPictureList()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPicture(project, 20.0f);
            }
            for (PictureModel picture : project.getPictures()) {
                // Thermal images share the project's picture list but have their own section, so
                // they are skipped here.
                if (!picture.isThermalPicture()) {
                    pictures.add(picture);
                }
            }
            // This is the same comparator mode that the export chooser uses for pictures.
            Collections.sort(pictures, PictureModel.getComparator(3));
        }
        // Visibility and the export button are decided before the placeholder is inserted, so the
        // placeholder never counts as a picture.
        emptyState.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        ((AbstractBaseActivity) getActivity()).enableExportButton(!pictures.isEmpty());
        // the leading null entry is the tile that creates a picture
        pictures.add(0, null);
        // Because of the null at index 0, grid position n shows picture n-1 of the sorted list.
        PictureListAdapter adapter = new PictureListAdapter(getActivity(), pictures);
        // The adapter reports taps on its delete icons to onClick.
        adapter.setOnClickListener(this);
        grid.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The delete icon carries its picture as the tag; every other click that reaches here
        // starts a new picture.
        if (view.getId() == R.id.icon_delete_plan) {
            confirmDelete((PictureModel) view.getTag());
        } else {
            newPicture();
        }
    }

    /**
     * Asks for the name of a new picture; the dialog then opens it to take the photo.
     */
    private void newPicture() {
        PicturesDialogFragment.newInstance(getActivity(), true).show(getFragmentManager(), "pictureDialog");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PictureModel picture = (PictureModel) parent.getItemAtPosition(position);
        // Position 0 holds the null placeholder for creating a picture.
        if (picture == null) {
            newPicture();
            return;
        }
        Intent intent = new Intent(getActivity(), PictureActivity.class);
        // The fragment's arguments, which hold the project details set by the drawer, are copied
        // first, and the keys below are set on top of them.
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", picture.getIdentifier());
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", getCurrentProject().getIdentifier());
        // false marks that an existing picture is being opened.
        intent.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", false);
        startActivity(intent);
    }

    private void confirmDelete(final PictureModel picture) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.sure_you_want_to_delete) + " " + picture.getName() + "?")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after confirmation. The list is then rebuilt so that the
                        // tiles, empty state and export button reflect the removal.
                        MeasuringMasterApp.getProjectManager(getActivity()).deletePictureModel(getCurrentProject(), picture, true);
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
