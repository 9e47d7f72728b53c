/*
 * Shows the current project's thermal pictures in a grid whose first tile is an import entry, and
 * handles importing, opening and deleting those pictures. onResume and onActivityResult rebuild
 * the grid through refreshPlanList. That method filters and sorts the project's pictures, prepends
 * a null import tile, switches between the empty and filled layouts and notifies the host activity
 * through onExportThermalPictures. Import opens a dialog fragment on tablets or an activity
 * started for result on phones, and on Android O and later it first needs fine location
 * permission. Deletion goes through the nested MyDialogFragment, which reads the picture from a
 * static field set on click and reports back through this fragment's onActivityResult.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.ui.activity.ThermalActivity;
import com.bosch.measuringmaster.ui.activity.ThermalImagesImportActivity;
import com.bosch.measuringmaster.ui.adapter.PictureListAdapter;
import com.bosch.measuringmaster.ui.adapter.ProjectListAdapter;
import com.bosch.measuringmaster.utils.DateUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.DialogUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.tealium.library.Tealium;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that holds a selection square grid of thermal image list
 */
public class ThermalImageListFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Saved-state key recording that the delete dialog was open when the instance state was saved.
     */
    private static final String DELETE_POPUP_OPEN = "DELETE_POPUP_OPEN";
    /* uses a specific resource code (doesn't matter which one) */
    private static final int REFRESH_FRAGMENT = 1;
    /**
     * List size that means "no thermal pictures", because refreshPlanList prepends a null import
     * tile whenever a project is set. For example, zero thermal pictures gives a list of size 1.
     */
    private static final int EMPTY_PLAN_LIST = 1;
    private ProjectListAdapter projectAdapter;
    private ProjectModel currentProject;
    private GridView gridViewThermals;
    private PictureListAdapter thermalAdapter;
    private ExportSettings exportSettings;
    /**
     * Set true when the delete icon is clicked, then recomputed in onSaveInstanceState from
     * whether a fragment tagged "MyDialog" is attached.
     */
    private Boolean isShowingDialog = false;
    private LinearLayout linearLayoutNoThermalImages;
    private RelativeLayout relativeLayoutwithThermalimages;
    private LinearLayout bannerImpInformation;
    private IBTDeviceManager btDeviceMgr;
    private boolean isBluetoothRegistered = false;
    /**
     * Static so MyDialogFragment can read the picture to delete without holding a reference to
     * this fragment. It is null after the process is recreated, which the dialog's onCreate
     * handles.
     */
    private static PictureModel currentThermal;
    static public View planView;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Rebuilt on each refresh; onResume inspects it right after refreshPlanList to decide whether
     * to finish the activity.
     */
    private ArrayList<PictureModel> thermoList;
    private WifiManager wifiManager;
    private TextView txt_works_with_gtc;
    /**
     * Holds the host activity, which onCreate casts to this interface, so the host must implement
     * it or a ClassCastException is thrown.
     */
    private OnThermalImageUpdateListener thermalImageUpdateListener;
    public interface OnThermalImageUpdateListener {
        void onExportThermalPictures();
    }

    /**
     * Becomes true only in onActivityResult, and only when btDeviceMgr is non-null at that point.
     */
    public boolean isBluetoothRegistered() {
        return isBluetoothRegistered;
    }
    private void setBluetoothRegistered(boolean isBluetoothRegistered) {
        this.isBluetoothRegistered = isBluetoothRegistered;
    }

    public ThermalImageListFragment() {

    }

    public static ThermalImageListFragment newInstance() {
        ThermalImageListFragment thermalImageListFragment = new ThermalImageListFragment();
        return thermalImageListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast runs before super.onCreate and needs an attached activity that implements
        // OnThermalImageUpdateListener.
        thermalImageUpdateListener = (OnThermalImageUpdateListener) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The information banner starts hidden. It is shown, and the update popup opened with
        // false, only when the language is not Italian and the release-date check for "THERMAL"
        // passes. Tapping the banner opens the same popup with true.
        final View rootView = inflater.inflate(R.layout.fragment_thermal_image_list, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        bannerImpInformation = rootView.findViewById(R.id.imp_information);
        bannerImpInformation.setVisibility(View.GONE);
        if (!MeasuringMasterApp.isSelectedLanguageItalian(getActivity())) {
            if (DateUtils.isSystemDateAfterRelease("THERMAL")) {
                bannerImpInformation.setVisibility(View.VISIBLE);
                DialogUtils.showUpdatePopUp(getActivity(), false, "THERMAL", editor, prefs);
            }
        }
        bannerImpInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUpdatePopUp(getActivity(), true, "THERMAL", editor, prefs);
            }
        });
        // Views and listeners are wired only when storage permission is granted. Otherwise these
        // fields stay null, and onResume skips the refresh by testing linearLayoutNoThermalImages
        // for null.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            currentProject = getCurrentProject();
            setHasOptionsMenu(true);
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            linearLayoutNoThermalImages = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoThermalImages);
            linearLayoutNoThermalImages.setOnClickListener(this);
            relativeLayoutwithThermalimages = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutwithThermalimages);
            relativeLayoutwithThermalimages.setOnClickListener(this);
            RelativeLayout importThermalImages = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNoThermalImages);
            importThermalImages.setOnClickListener(this);
            txt_works_with_gtc = (TextView) rootView.findViewById(R.id.txt_works_with_gtc);
            gridViewThermals = (GridView) rootView.findViewById(R.id.grid_item_thermal_images);
            gridViewThermals.setOnItemClickListener(this);
            ImageView importImageFromGTC = (ImageView) rootView.findViewById(R.id.imageCreateIcon);
            importImageFromGTC.setOnClickListener(this);
            TextView nameText = (TextView) rootView.findViewById(R.id.label_thermal_name);

            // Restores the delete-popup flag; while that dialog was open, the soft keyboard is
            // kept hidden after recreation.
            if (savedInstanceState != null) {
                isShowingDialog = savedInstanceState.getBoolean(DELETE_POPUP_OPEN);
                if (isShowingDialog) {

                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        }
        // Runs whether or not storage permission was granted.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Recomputed from the fragment manager, so only a delete dialog still attached is
        // recorded. False is never written, and the restore then reads the Bundle default of
        // false.
        isShowingDialog = getFragmentManager().findFragmentByTag("MyDialog") != null;
        if (isShowingDialog) {
            outState.putBoolean(DELETE_POPUP_OPEN, isShowingDialog);
        }
    }

    @Override
    public void onClick(View v) {
        // The three import views share one path; the delete icon's tag carries the PictureModel
        // that the adapter attached.
        switch (v.getId()) {
            case R.id.linearLayoutNoThermalImages:
            case R.id.imageCreateIcon:
            case R.id.relativeLayoutNoThermalImages:
                // On Android O and later without fine location permission, the host activity, cast
                // to AbstractBaseActivity, is asked to request it, and no import starts on this
                // click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ((AbstractBaseActivity) getActivity()).requestLocationPermissionForWifi(false);
                } else {
                    callThermalImageImport();
                }
                break;
            case R.id.icon_delete_plan:
                isShowingDialog = true;
                // The picture is stored in the static field before the dialog is created, because
                // the dialog's onCreate and onCreateDialog read that field.
                currentThermal = (PictureModel) v.getTag();
                onDeletePlan((PictureModel) v.getTag());
        }
    }

    private void callThermalImageImport() {
        // On tablets, any previous "thermal_image_dialog" is removed before the import dialog is
        // shown. Its target request code 100 is handled in onActivityResult, which rebuilds the
        // grid when the result is OK and data is non-null.
        if (DeviceUtils.isTablet(getActivity())) {
            final ThermalImagesImportFragment thermal_image_dialog = new ThermalImagesImportFragment();
            thermal_image_dialog.setTargetFragment(ThermalImageListFragment.this, 100);
            thermal_image_dialog.setWifiStateChangedListener((ThermalImagesImportFragment.OnWifiStateChangedListener) getActivity());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("thermal_image_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            thermal_image_dialog.show(ft, "thermal_image_dialog");
        } else {
            // On phones, the import activity starts when the connected Wi-Fi SSID contains "GTC"
            // or GPS is enabled. Otherwise an alert offers the location settings.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if ((wifiInfo != null && wifiInfo.getSSID().contains("GTC"))
                    || (DeviceUtils.isGpsEnabled(getActivity()))) {
                Intent thermalImportActivity = new Intent(getActivity(), ThermalImagesImportActivity.class);
                startActivityForResult(thermalImportActivity, 111);
            } else {
                showAlertMessageNoGps(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-registers the Bluetooth device manager with the activity on every result whenever one
        // is set.
        if (btDeviceMgr != null) {
            setBluetoothRegistered(true);
            btDeviceMgr.register(getActivity());
        }

        // This branch tests the result code, not the request code, for 111. It reads the selected
        // item names from "selectedThermalItems" and creates the images from them.
        if (resultCode == 111) {
            ArrayList<String> selectedItemsList = data.getStringArrayListExtra("selectedThermalItems");
            createThermalImages(selectedItemsList);
        }
        // MyDialogFragment delivers this result directly after a deletion, and a fresh adapter is
        // set so the grid shows the updated list.
        if (requestCode == REFRESH_FRAGMENT && resultCode == Activity.RESULT_OK) {
            List<PictureModel> plans = refreshPlanList(linearLayoutNoThermalImages, relativeLayoutwithThermalimages);
            if (gridViewThermals != null) {
                thermalAdapter = new PictureListAdapter(getActivity(), plans);
                thermalAdapter.setOnClickListener(this);
                gridViewThermals.setAdapter(thermalAdapter);
            }
        }
        // Same rebuild as above, for a result from the tablet import dialog.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            List<PictureModel> plans = refreshPlanList(linearLayoutNoThermalImages, relativeLayoutwithThermalimages);
            if (gridViewThermals != null) {
                thermalAdapter = new PictureListAdapter(getActivity(), plans);
                thermalAdapter.setOnClickListener(this);
                gridViewThermals.setAdapter(thermalAdapter);
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, and every caller passes those fields.
     * The returned list is also kept in thermoList.
     */
    private List<PictureModel> refreshPlanList(LinearLayout linearLayoutNoThermalImages, RelativeLayout relativeLayoutwithThermalimages) {
        thermoList = new ArrayList<>();
        if (currentProject != null) {
            // The project's pictures are loaded, with 20.0f as passed here, only when the project
            // reports no thermal list yet.
            if (!currentProject.hasThermalList()) {
                MeasuringMasterApp.getProjectManager(getActivity()).loadProjectPicture(currentProject, 20.0f);
            }
            // Keeps only the pictures flagged as thermal.
            for (int i=0; i<currentProject.getPictures().size(); i++){
                if (currentProject.getPictures().get(i).isThermalPicture()){
                    thermoList.add(currentProject.getPictures().get(i));
                }
            }
            // The analytics count is taken before the import tile is added. For example, 4 thermal
            // pictures send SIZE 4, while the returned list has 5 entries.
            Map<String, Object> analyticsData = new HashMap<>(1);
            analyticsData.put("SIZE", thermoList.size());
            Tealium.getInstance("main").trackView("THERMAL_LIST_VIEW", analyticsData);
            // Sorting happens before the null tile is inserted, so the comparator never sees null.
            Collections.sort(thermoList, PictureModel.getComparator(3));
            // leading null entry is the "import" tile of the grid
            thermoList.add(0, null);
        }
        // Size 1 means only the import tile, so the empty-state layout and the GTC hint are shown.
        // Without a current project the list has size 0 and takes the else branch.
        if(thermoList.size() == EMPTY_PLAN_LIST) {
            linearLayoutNoThermalImages.setVisibility(View.VISIBLE);
            relativeLayoutwithThermalimages.setVisibility(View.GONE);
            txt_works_with_gtc.setVisibility(View.VISIBLE);
        } else {
            linearLayoutNoThermalImages.setVisibility(View.GONE);
            relativeLayoutwithThermalimages.setVisibility(View.VISIBLE);
            txt_works_with_gtc.setVisibility(View.GONE);
        }
        // Called on every refresh, including each onResume and each rebuild after a result.
        thermalImageUpdateListener.onExportThermalPictures();
        return thermoList;
    }

    private void createThermalImages(List<String> selectedItemsList) {
        // SSID is reported wrapped in quotes, strip them
        newThermalImage(selectedItemsList, wifiManager.getConnectionInfo().getSSID().substring(1, wifiManager.getConnectionInfo().getSSID().length()-1));
        // The temporary ".GTC_TEMP" folder under the public Pictures directory is deleted only
        // after newThermalImage has run with the selected items and the network name.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.GTC_TEMP";
        File deleteDir = new File(dir);
        FileUtils.deleteFolder(deleteDir);
        // From KitKat on, a scan of the deleted folder is broadcast; earlier versions broadcast
        // media-mounted for the whole external storage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(deleteDir);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // This Pictures-directory scan is broadcast on every API level, after the version-specific
        // broadcast.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()))));
    }

    /**
     * The target request code REFRESH_FRAGMENT makes the dialog's Delete button trigger the grid
     * rebuild in onActivityResult. The "MyDialog" tag is what onSaveInstanceState looks up.
     */
    private void onDeletePlan(PictureModel thermalImage) {
        MyDialogFragment dialog = new MyDialogFragment();
        dialog.setThermalData(thermalImage);
        dialog.setTargetFragment(ThermalImageListFragment.this, REFRESH_FRAGMENT);
        dialog.show(getFragmentManager(),"MyDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceUtils.checkStoragePermission(getActivity()) && linearLayoutNoThermalImages != null) {
            List<PictureModel> planList = refreshPlanList(linearLayoutNoThermalImages, relativeLayoutwithThermalimages);
            // thermoList can be empty only when there is no current project, since the import tile
            // otherwise makes its size at least 1. In that case the activity is finished, and the
            // adapter below is still set.
            if(thermoList.isEmpty()){
                getActivity().finish();
            }
            if (gridViewThermals != null) {
                thermalAdapter = new PictureListAdapter(getActivity(), planList);
                thermalAdapter.setOnClickListener(this);
                gridViewThermals.setAdapter(thermalAdapter);
            }
        }
    }

    /**
     * Static nested class, so the framework can recreate it without an outer instance. thermalData
     * is stored, but the message and the deletion both use the static currentThermal.
     */
    public static class MyDialogFragment extends DialogFragment {

        PictureModel thermalData;
        void setThermalData(PictureModel thermalData) {
            this.thermalData = thermalData;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after the process was ended, the static currentThermal is null: the dialog closes unasked.
            if (currentThermal == null) {
                // Turning off showsDialog before dismiss keeps onCreateDialog, which dereferences
                // currentThermal, from being called for the recreated instance.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message is the confirmation text, a space, the picture name and a question mark.
            builder.setMessage(getResources().getString(R.string.sure_you_want_to_delete) + " " + currentThermal.getName() + "?");
            builder.setTitle(R.string.delete_thermal_image_dialog);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The picture is removed from the project looked up by the app's
                            // selected project id, and that project is then saved. The host
                            // activity result is set to 130, and the target fragment's
                            // onActivityResult is called directly with the target request code and
                            // RESULT_OK.
                            IProjectManager proMgr = MeasuringMasterApp.getProjectManager(getActivity());
                            proMgr.deletePictureModel(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).
                                    getProjectById(MeasuringMasterApp.getSelectedprojID()),
                                            currentThermal,true);
                            proMgr.saveProject(MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID()));
                            getActivity().setResult(130);
                            Intent intent = new Intent().putExtra("delete", 130);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                    }
            );
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves the project and the grid unchanged.
                            dialog.cancel();
                        }
                    }
            );

            return builder.create();
        }
    }

    @Override
    public void onPause() {
        // When storage permission is granted, the export title is stored before the fragment
        // pauses.
        if (DeviceUtils.checkStoragePermission(getActivity())) {
            saveTextTitle();
        }
        super.onPause();
    }

    private void saveTextTitle() {
        // Only on phones is the thermal-image string written as the export title name and stored.
        if (!DeviceUtils.isTablet(getActivity())) {
            ExportSettings settings = getExportSettings();

            if (settings != null) {
                settings.setTitleName(getResources().getString(R.string.thermal_image));
                settings.store();
            }
        }
    }

    /**
     * Loaded lazily and cached on first use. It stays null if the fragment is detached before that
     * first load.
     */
    private ExportSettings getExportSettings() {
        if (exportSettings == null && getActivity() != null) {
            exportSettings = MeasuringMasterApp.getSettingsManager(getActivity()).getExportSettings();
        }
        return exportSettings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a null parent, idParent stays 0 and no case runs.
        int idParent = 0;
        if (parent != null) {
            idParent = parent.getId();
        }
        switch (idParent) {
            case R.id.grid_view_projects:
                // Marks the tapped project as selected in its adapter and makes it the current
                // project.
                setCurrentProject(projectAdapter.getItem(position));
                break;
            case R.id.grid_item_thermal_images:
                // A null item is the import tile at position 0, which follows the same permission
                // check and import path as the import views in onClick.
                PictureModel thermal = thermalAdapter.getItem(position);
                if (thermal == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ((AbstractBaseActivity) getActivity()).requestLocationPermissionForWifi(false);
                    } else {
                        callThermalImageImport();
                    }
                } else {
                    // Opens the picture in ThermalActivity with the fragment's arguments plus the
                    // picture id, the current project id and a created flag of false.
                    final Intent thermalActivity = new Intent(getActivity(), ThermalActivity.class);
                    thermalActivity.putExtras(getArguments());
                    thermalActivity.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_ID", thermal.getIdentifier());
                    thermalActivity.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID", currentProject.getIdentifier());
                    thermalActivity.putExtra("com.bosch.measuringmaster.ui.activity.KEY_PLAN_CREATED", false);
                    startActivity(thermalActivity);
                }
                break;
        }
    }

    private void setCurrentProject(ProjectModel item) {
        projectAdapter.setSelectedItem(item);
        currentProject = item;
    }

    /**
     * The shown call site passes true, which selects the Wi-Fi wording. The dialog cannot be
     * cancelled: "yes" opens the location settings without importing, and "no" dismisses it and
     * still starts the import activity with request code 111.
     */
    private void showAlertMessageNoGps(Boolean isNeeded) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(isNeeded? R.string.request_location_permission_wifi : R.string.request_location_permission)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        Intent thermalImportActivity = new Intent(getActivity(), ThermalImagesImportActivity.class);
                        startActivityForResult(thermalImportActivity, 111);
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }
}
