/*
 * Pulls thermal image files from a camera reached over Wi‑Fi FTP, shows them grouped in an
 * expandable list, and hands the user's picks to ThermalImportService for import into the current
 * project. Network work runs on short-lived threads that report back through the main-thread
 * Handler with codes 0 to 3. The chain runs login, file listing, filtering against pictures
 * already in the project, download into a hidden temporary folder under Pictures, media scan and
 * list building. When not every file arrived, it waits 3 seconds and logs in again. Selection is
 * kept in each item's selected flag, the per-group flags in listDataHeaders and the name list
 * selectedThermalItems, which sets the import button. A local broadcast from the service closes
 * the activity once import ends.
 */
package com.bosch.measuringmaster.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.bluetooth.IBTDeviceManager;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermalImageAdapterItem;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.ThermalImportService;
import com.bosch.measuringmaster.ui.adapter.ThermalImportChooserExpandableListAdapter;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.FileUtils;
import com.bosch.measuringmaster.utils.ThermalImageUtils;
import com.bosch.measuringmaster.wifi.FTPClientMgr;
import com.bosch.measuringmaster.wifi.impl.FTPClientMgrImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity to show the Thermal Images and import using services
 * when click on the import button to show import process in background
 */
public class ThermalImagesImportActivity extends AbstractBaseActivity implements DialogInterface.OnDismissListener, FTPClientMgrImpl.DownloadProgress, ThermalImportChooserExpandableListAdapter.OnCheckBoxSelectionChanges {

    File file = null;
    boolean[] checkBoxStateHolder;

    /**
     * Created in onCreate and used by every FTP step. It also keeps the device file map and the
     * list of files already downloaded, which the retry logic counts against fileList.
     */
    private FTPClientMgr ftpClientMgr = null;
    /**
     * Set by retryDownloading and cleared by the next downloadImages call. While set,
     * downloadImages resumes with retryDownloadFiles instead of starting from scratch.
     */
    private boolean retryDownload;
    private boolean result;
    private Button btn_download_all_previews;
    private WifiInfo wifiInfo;
    /**
     * listDialog covers file listing, pd is the reused horizontal download progress dialog, and
     * importProgressDialog covers the service import until the receiver dismisses it.
     */
    private ProgressDialog listDialog, pd, importProgressDialog;

    /**
     * Names to download in the current pass. downloadImages fills it from fileList and then
     * removes names already fetched, so after that call it holds only the files still missing.
     * broadcastDownload scans media for this same list.
     */
    private final ArrayList<String> downloadedItems = new ArrayList<>();
    /**
     * Resume list for a retry: the last file the FTP manager reports as done, followed by the
     * files still missing.
     */
    private List<String> retryDownloadFiles = new ArrayList<>();
    private int retryDownloadFilesCount;
    /**
     * Names returned by the FTP listing. downloadThermalImages may narrow it to files not yet
     * imported, and the completeness checks compare the already-downloaded count against its
     * length.
     */
    private String[] fileList;
    private boolean downloadAllPreviews = false;
    private AlertDialog.Builder alertDialogBuilder;
    private List<ThermalImageAdapterItem> thermalItems;
    /**
     * Groups of list items keyed by title, built by ThermalImageUtils.formThermalImageMap. Group
     * positions from the adapter are turned into keys by position in listDataHeaders' key order,
     * so both maps must keep the same keys in the same order.
     */
    private LinkedHashMap<String, List<ThermalImageAdapterItem>> thermalListHashMap;
    /**
     * Group title to "whole group checked" flag. It is a LinkedHashMap so that key order stays
     * stable and matches adapter group indices.
     */
    private LinkedHashMap<String, Boolean> listDataHeaders;
    private ThermalImportChooserExpandableListAdapter thermalImageAdapter;
    private Button btn_import, btn_select_all;
    /**
     * File names of the checked X images; passed to the import service and counted on the import
     * button.
     */
    private ArrayList<String> selectedThermalItems;
    private ExpandableListView expandableViewThermalImage;
    private IProjectManager projectMgr;
    private ProgressDialog downloadCompleteProgressDialog;
    private ThermalImportServiceResponseReceiver receiver;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * message runs on the main thread. Codes: 0 lists files, 1 filters and downloads, 2 shows the
     * connection-failed alert, 3 scans media and builds the list.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message message) {
            try{
                if (message.what == 0)
                    getFTPFileList();
                else if (message.what == 1)
                    downloadThermalImages();
                else if (message.what == 2)
                    unableToDownload();
                else if (message.what == 3)
                    broadCastAndPrepareForDownload();

            }
            catch (Exception exception){
                // An exception while handling a message is logged and the connection-failed alert
                // is shown.
                Log.e("AbstractBaseActivity", exception.getMessage(), exception);
                unableToDownload();
            }
        }
    };
    private PictureModel thermal;

    private boolean isRetryDownload() {
        return retryDownload;
    }

    private void setRetryDownload(boolean retryDownload) {
        this.retryDownload = retryDownload;
    }

    private int filesCount;
    private ProjectModel currentProject;
    public static final int WALL_COLOR = 0xffffffff;

    /**
     * Download all previews as part of this activity.
     * @return true for downloading
     */

    private boolean isDownloadAllPreviews() {
        return downloadAllPreviews;
    }

    private void setDownloadAllPreviews(boolean downloadAllPreviews) {
        this.downloadAllPreviews = downloadAllPreviews;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void setDownloadCount(int count) {
        // Called by the FTP manager as files arrive. The maximum is filesCount / 2 because X and Y
        // files come in pairs; with 6 listed images the text is formatted with count and 3.
        pd.setProgress(count);
        pd.setProgressNumberFormat(
                getResources().getString(R.string.downloding_message, count, (filesCount / 2)));
    }

    @Override
    public void disconnectWifi() {
        // FTP manager callback; wifiManager is inherited from the base class and is fetched again
        // here before disconnecting.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        wifiManager.disconnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the activity restarts and nothing below is set up, so
        // receiver and btn_select_all stay null. onDestroy and the check at the end of this method
        // allow for that.
        if(!DeviceUtils.checkStoragePermission(this)){
            restartActivity(this);
        }else {
            currentProject  = MeasuringMasterApp.getProjectManager(MeasuringMasterApp.getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
            setContentView(R.layout.activity_thermal_images_import);
            // Listens for the service's completion broadcast; it is registered with
            // LocalBroadcastManager, so only in-process broadcasts reach it.
            IntentFilter intentFilter = new IntentFilter("com.bosch.Thermal.BROADCAST");
            receiver = new ThermalImportServiceResponseReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
            //Instantiate FTP Client Manager
            ftpClientMgr = new FTPClientMgrImpl();
            ftpClientMgr.setDownloadProgressDialog(this);
            projectMgr = MeasuringMasterApp.getProjectManager(this);
            setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
            setActionBarMode(27);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

            Boolean wifiEnabled = false;

            TextView ti_help = (TextView) findViewById(R.id.text_thermal_image_help);
            TextView ti_text = (TextView) findViewById(R.id.text_thermal_image);
            btn_select_all = (Button) findViewById(R.id.btn_selectAll);
            btn_import = (Button) findViewById(R.id.btn_import);
            Switch swich_ti = (Switch) findViewById(R.id.switch_thermal_image);
            expandableViewThermalImage = (ExpandableListView) findViewById(R.id.grid_thermal_images);
            View headerView = View.inflate(this,R.layout.activity_thermal_images_import_header,null);
            btn_download_all_previews = (Button) headerView.findViewById(R.id.btn_download_all_previews);
            // The header with the "download all previews" button scrolls with the list. The button
            // starts disabled and is only enabled by downloadThermalImages when some listed files
            // were skipped as already imported.
            expandableViewThermalImage.addHeaderView(headerView);
            // Starts the FTP chain now. Its results come back through the main-thread handler, so
            // they are handled after onCreate has finished wiring the listeners below.
            performDownload();
            LayoutInflater inflater = LayoutInflater.from(this);

            btn_download_all_previews.setEnabled(false);
            btn_download_all_previews.setClickable(false);
            btn_download_all_previews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the flag before rerunning the whole login and listing chain;
                    // downloadThermalImages reads it and fetches the full fresh listing instead of
                    // only the missing files.
                    setDownloadAllPreviews(true);
                    btn_download_all_previews.setEnabled(false);
                    btn_download_all_previews.setClickable(false);
                    performDownload();
                }
            });

            btn_select_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    selectAllListItems();
                }
            });
            selectedThermalItems = new ArrayList<>();
            if (selectedThermalItems != null)
                selectedThermalItems.clear();


            btn_import.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled until the service broadcast arrives, so a second tap
                    // cannot start a second import.
                    btn_import.setClickable(false);
                    btn_import.setEnabled(false);
                    // Download dates and names from the device file map are saved to the project
                    // before the service starts.
                    ThermalImageUtils.saveDownloadDateAndName(currentProject,ftpClientMgr.getFileListHashMap(),projectMgr);

                    // Indeterminate and not cancelable; only the response receiver dismisses it.
                    importProgressDialog = ProgressDialog.show(ThermalImagesImportActivity.this, "", getString(R.string.import_progress_msg), true, false);
                    Intent service = new Intent(ThermalImagesImportActivity.this, ThermalImportService.class);
                    service.putStringArrayListExtra("SELECTED_THERMAL_ITEMS",selectedThermalItems);
                    service.putExtra("SELECTED_THERMAL_ITEMS_MAP",ftpClientMgr.getFileListHashMap());
                    startService(service);

                }
            });

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        }

        // The null check covers the permission branch, where no views were bound.
        if (btn_select_all != null)
            btn_select_all.setEnabled(false);

    }

    /**
     * Runs when the import service broadcasts on the action registered in onCreate. It restores
     * the import button, drops the progress dialog and closes the activity, ending the import
     * flow.
     */
    private class ThermalImportServiceResponseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            btn_import.setClickable(true);
            btn_import.setEnabled(true);
            if(importProgressDialog != null && importProgressDialog.isShowing()) {
                importProgressDialog.dismiss();
            }
            finish();
        }
    }
    /**
     * Only proceeds when the connected Wi‑Fi SSID contains the marker text. Otherwise it opens the
     * Wi‑Fi handling of the base class and closes this screen.
     */
    private void performDownload() {
        if(wifiManager != null){
            wifiInfo = wifiManager.getConnectionInfo();
        }

        if(wifiInfo != null && wifiInfo.getSSID().contains("GTC")){
            String deviceName = wifiInfo.getSSID();
            // Android reports SSIDs wrapped in double quotes, so the first and last characters are
            // cut; a reported "\"Cam1\"" becomes Cam1, which is used as the title and as the FTP
            // manager's device name.
            String value = deviceName.substring(1, deviceName.length() - 1);
            setTitle(value);
            ftpClientMgr.setConnectedDevice(value);
            // Runs inline when already on the UI thread; loginToFTP itself starts the background
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginToFTP();
                }
            });
        } else {
            processWifiClick(false);
            finish();
        }
    }

    private void selectAllListItems() {
        if(thermalItems !=null) {
            // The current mode is read from the button text, so the button label doubles as
            // select-all state. Each item that actually changes goes through
            // createSelectedDataList, which keeps selectedThermalItems and the import button in
            // step.
            if(btn_select_all.getText().equals(getResources().getString(R.string.select_all))){

                for (int i = 0; i < thermalItems.size(); i++) {
                    if(thermalItems.get(i).getName() != null){
                        if(!thermalItems.get(i).isSelected()){
                            thermalItems.get(i).setSelected(true);
                            createSelectedDataList(thermalItems,i);

                        }
                    }

                }
                // After selecting every named item, every group header is marked checked as well.
                for (String key : listDataHeaders.keySet()) {

                   listDataHeaders.put(key,true);
                }
                btn_select_all.setText(getResources().getString(R.string.deselect_all));

            }else if (btn_select_all.getText().equals(getResources().getString(R.string.deselect_all))) {

                // Same walk in reverse: only selected items are cleared and removed from
                // selectedThermalItems, then every group flag is cleared.
                for (int i = 0; i < thermalItems.size(); i++) {
                    if(thermalItems.get(i).getName() != null){
                        if(thermalItems.get(i).isSelected()){

                            thermalItems.get(i).setSelected(false);
                            createSelectedDataList(thermalItems,i);
                        }
                    }

                }
                for (String key : listDataHeaders.keySet()) {
                    listDataHeaders.put(key,false);
                }
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }

       thermalImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * To prepare picture Model list
     *
     */

    private void prepareItemsList(ArrayList<String> downloadedItemList) {

        // Rebuilt from scratch on each call, so earlier selection flags on items are not carried
        // over.
        thermalItems =  new ArrayList<>();

        // sort with name in descending order
        Collections.sort(downloadedItemList, Collections.<String>reverseOrder());

        for(int i =0;i<downloadedItemList.size();i++){


            // Only X files become list items, giving one entry per X/Y pair; Y files stay on disk
            // but get no entry of their own.
            if(downloadedItemList.get(i).endsWith("X.JPG")){
                ThermalImageAdapterItem item = new ThermalImageAdapterItem();
                item.setName(downloadedItemList.get(i));
                thermalItems.add(item);
            }

        }

        refreshThermalItems();
    }
    /**
     * May be called from a worker thread, so only the adapter and view work is posted to the UI
     * thread.
     */
    private void refreshThermalItems() {

        thermalListHashMap = ThermalImageUtils.formThermalImageMap(thermalItems,ftpClientMgr,ThermalImagesImportActivity.this);
        // Group flags are rebuilt only when none exist yet or the group count changed. Otherwise
        // the existing check states are kept across refreshes.
        if(listDataHeaders==null) {
            listDataHeaders = ThermalImageUtils.getListOfTitle(thermalListHashMap);
        }else if(listDataHeaders.size()!= ThermalImageUtils.getListOfTitle(thermalListHashMap).size()) {
            listDataHeaders = ThermalImageUtils.getListOfTitle(thermalListHashMap);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_select_all.setEnabled(true);
                thermalImageAdapter = new ThermalImportChooserExpandableListAdapter(ThermalImagesImportActivity.this, listDataHeaders, thermalListHashMap);
                thermalImageAdapter.setCheckBoxChangesListener(ThermalImagesImportActivity.this);
                expandableViewThermalImage.setAdapter(thermalImageAdapter);
                // Every group is expanded after the adapter is set, so all previews are visible
                // without tapping headers.
                for(int i = 0; i < thermalListHashMap.size(); i++) {
                    expandableViewThermalImage.expandGroup(i);
                }
            }
        });
    }

    /**
     * Sets every item in the tapped group to isChecked and routes each through
     * createSelectedDataList so names are added or removed one by one. The group is found by
     * taking the key at groupIndex in listDataHeaders' key order.
     */
    private void onCheckboxGroupClick(int groupIndex, boolean isChecked){

        if(thermalItems != null && groupIndex < thermalItems.size()){

            for (int j =0; j< thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)).size(); j++) {
                if (isChecked){
                    thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)).get(j).setSelected(true);
                }
                else
                    thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)).get(j).setSelected(false);
                createSelectedDataList(thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)),j);
            }
        }
        thermalImageAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes true under the ftpClose preference on every pause; the close icon and back key
        // write false instead.
        saveDownloadState(true);
        // Re-enable auto connect
        resumeAutoConnect();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // receiver is null when onCreate took the missing-permission branch.
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Toggles one item, then recomputes the group's checked flag from all its items. For example,
     * checking the last unchecked item of a group of three sets that group's flag to true.
     */
    private void onCheckboxClick(int selectedPosition,int groupIndex){

        if(thermalItems != null && selectedPosition < thermalItems.size()){
            thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)).get(selectedPosition).setSelected(!thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)).get(selectedPosition).isSelected());
        }

        // are all items selected in group then make group selected
        if(ThermalImageUtils.isAllItemInGroupSelected(thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)))){
            listDataHeaders.put(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex),true);
        }
        else
            listDataHeaders.put(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex),false);


        // used 0 as index as for only one element it is 0
        List<ThermalImageAdapterItem> innerList = thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex));

        List<ThermalImageAdapterItem> singleList = new ArrayList<>();
        // The toggled item is wrapped in a one-element list, so createSelectedDataList treats
        // index 0 as the target whatever selectedPosition was.
        singleList.add(thermalListHashMap.get(new ArrayList<>(listDataHeaders.keySet()).get(groupIndex)).get(selectedPosition));
        createSelectedDataList(singleList,selectedPosition);


        thermalImageAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the item's name when it is selected and not yet listed, and removes it otherwise, so a
     * name appears at most once. Then it syncs both buttons.
     */
    private void createSelectedDataList(List<ThermalImageAdapterItem> singleList,int selectedPosition) {
        // a single-element list holds the item at index 0
        if(singleList.size() == 1){
            selectedPosition = 0;
        }


        if(singleList.get(selectedPosition).isSelected()) {

            if(!ThermalImageUtils.ifSelectedThermalItemExists(singleList.get(selectedPosition).getName(),selectedThermalItems))
                selectedThermalItems.add(singleList.get(selectedPosition).getName());
        }
        else {
            selectedThermalItems.remove(singleList.get(selectedPosition).getName());
        }

        // The select-all label flips to "deselect all" only when the selected count equals the
        // total item count. For example, selecting 4 of 4 items flips it, while 3 of 4 leaves the
        // label as it was.
        if(selectedThermalItems.isEmpty())
            btn_select_all.setText(getResources().getString(R.string.select_all));

        else if(thermalItems != null && selectedThermalItems.size()==thermalItems.size()){
            btn_select_all.setText(getResources().getString(R.string.deselect_all));
        }
        handleImportSelection(selectedThermalItems);
    }


    /**
     * An empty selection disables import. Otherwise the count is appended to the import text; with
     * three names the label becomes the import text followed by (3).
     */
    private void handleImportSelection(List<String> selectedPictures) {
        if (selectedPictures.size() == 0) {
            btn_import.setText(R.string.import_contact);
            btn_import.setEnabled(false);
        } else {
            String buttonText = getResources().getString(
                    R.string.import_contact);

            String s = buttonText
                    + "("
                    + selectedPictures.size() + ")";

            btn_import.setText(s);
            btn_import.setEnabled(true);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Disable auto connect
        IBTDeviceManager btDeviceMgr = MeasuringMasterApp.getBTDeviceManager(this);
        if (btDeviceMgr != null) {
            btDeviceMgr.disconnect();
            btDeviceMgr.cancelDiscovery();
            btDeviceMgr.stopAutoConnect();
            btDeviceMgr.unregister();
        }
    }

    /* (non-Javadoc)
     * @see com.bosch.measuringmaster.ui.activity.AbstractBaseActivity#onActionBarItemClick(android.view.View)
     */
    @Override
    public void onActionBarItemClick(View actionBarItem) {
        // get id of the clicked item
        int itemId = actionBarItem.getId();
        switch (itemId) {

            case R.id.icon_nav_close:
                // Closing by the icon stores the device dates, marks the session as not closed by
                // pause, deletes the temporary download folder and leaves.
                ThermalImageUtils.saveDownloadDateAndName(currentProject,ftpClientMgr.getFileListHashMap(),projectMgr);
                saveDownloadState(false);
                FileUtils.deleteFolder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.GTC_TEMP"));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveDownloadState(false);
        // A builder exists only after one of the alerts was built. In that case the progress
        // dialog is dropped and the FTP session is closed on a background thread.
        if (alertDialogBuilder != null) {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            logoutOfFTP();
            alertDialogBuilder.setOnDismissListener(this);
        }

    }

    /**
     * Stores the flag in the private "WifiFTP" preferences. apply() writes asynchronously and does
     * not report failure.
     */
    private void saveDownloadState(boolean setClose) {
        SharedPreferences prefs = getSharedPreferences(
                "WifiFTP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("ftpClose", setClose);
        edit.apply();
    }

    /**
     * Same as loginToFTP except that success posts code 1, which skips listing and goes straight
     * to filtering and downloading with the fileList already held.
     */
    private void reLoginToFTP() {
        new Thread(new Runnable() {
            public void run() {
                //Connect to the FTP device
                if (ftpClientMgr.createFtpConnection(FTPClientMgr.sDeviceHost, FTPClientMgr.DEVICE_USER, FTPClientMgr.DEVICE_PASSWORD, FTPClientMgr.sDevicePort)) {
                    handler.sendEmptyMessage(1);
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Connects on a worker thread because network calls may not run on the main thread. Success
     * posts code 0 to list files; failure posts code 2.
     */
    private void loginToFTP() {
        //Getting the list of files from FTP Server 
        new Thread(new Runnable() {
            public void run() {
                //Connect to the FTP device
                if (ftpClientMgr.createFtpConnection(FTPClientMgr.sDeviceHost, FTPClientMgr.DEVICE_USER, FTPClientMgr.DEVICE_PASSWORD, FTPClientMgr.sDevicePort)) {
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Disconnect is done on its own thread, so callers on the UI thread never block on the
     * network.
     */
    private void logoutOfFTP() {
        new Thread(new Runnable() {
            public void run() {
                if (ftpClientMgr != null)
                    ftpClientMgr.disconnectFtpConnection();
            }
        }).start();
    }

    /**
     * The listing runs on a worker thread and then posts code 1. Only exceptions thrown while
     * showing the dialog or starting the thread reach the catch.
     */
    private void getFTPFileList() {
        try {
            // listDialog stays open until downloadThermalImages dismisses it.
            listDialog = ProgressDialog.show(
                    MeasuringMasterApp.getActivity(), "",
                    getString(R.string.downloading_files), true, false);
            new Thread(new Runnable() {
                public void run() {
                    fileList = ftpClientMgr.ftpPrintFilesList();
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
        catch (Exception e) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Skipped when the activity is closing, because the dialog cannot be shown then.
     */
    private void broadCastAndPrepareForDownload() {
        if (isFinishing())
            return;
        downloadCompleteProgressDialog = ProgressDialog.show(
                this, "",
                getString(R.string.loading), true, false);
        new Thread(new Runnable(){
            public void run(){
                broadcastDownload();
                // All files count as fetched when the FTP manager's done list is at least as long
                // as fileList; only then is the sync success toast shown.
                if (fileList != null && ftpClientMgr.getAlreadyDownloadedItems().size() >= fileList.length) {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ThermalImagesImportActivity.this, getString(R.string.device_sync_success), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                logoutOfFTP();
                // Runs on this worker thread, so the 3 second wait inside it for a retry does not
                // block the UI.
                prepareDownloadedItemsList(downloadedItems);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadCompleteProgressDialog.dismiss();
                    }
                });
            }}).start();
    }

    /**
     * Handler code 2 and exceptions inside the handler end here. Confirming clears the FTP
     * manager's done list, deletes the temporary folder and closes the screen.
     */
    private void unableToDownload() {
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getResources().getString(
                R.string.ftp_connection_failed));
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        ftpClientMgr.getAlreadyDownloadedItems().clear();
                        if (iconWifi != null)
                            setNavWifiImage();
                        dialog.cancel();
                        FileUtils.deleteFolder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".GTC_TEMP"));
                        finish();
                    }
                });
        alertDialogBuilder.setOnDismissListener(this);
        if (!isFinishing())
            alertDialogBuilder.show();
    }

    /**
     * Handler code 1. A null fileList means listing failed. Otherwise the list is filtered against
     * the project, and one of three branches runs: a forced full download, a download of only the
     * missing files, or a prompt when nothing new is left.
     */
    private void downloadThermalImages() {
        if (listDialog != null && listDialog.isShowing())
            listDialog.dismiss();
        if (fileList != null) {
            String[] fileListToDownload = checkForRemainingThermalImagesTobeDownloaded(new LinkedList<String>(Arrays.asList(fileList)));
            if(isDownloadAllPreviews()){
                btn_download_all_previews.setEnabled(false);
                btn_download_all_previews.setClickable(false);
                downloadImages();
            }
            else if (fileListToDownload.length > 0) {

                // When filtering removed some files, the "download all previews" button is
                // enabled. For example, 10 listed files with 6 remaining enables it, and fileList
                // then becomes those 6.
                if(fileList.length>fileListToDownload.length){
                    btn_download_all_previews.setEnabled(true);
                    btn_download_all_previews.setClickable(true);
                }
                fileList =  fileListToDownload;
                downloadImages();

            } else {
                // Nothing new is left. Yes downloads the full listing again, while No clears the
                // done list, logs out and closes.
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.download_alert, null);
                final AlertDialog alert;
                alert = new AlertDialog.Builder(this).create();
                alert.setCancelable(false);
                Button yes = (Button) view.findViewById(R.id.download_yes);
                Button no = (Button) view.findViewById(R.id.download_no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadImages();
                        alert.cancel();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pd != null) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        ftpClientMgr.getAlreadyDownloadedItems().clear();
                        if (iconWifi != null)
                            setNavWifiImage();
                        logoutOfFTP();
                        alert.cancel();
                        finish();
                    }
                });
                alert.setView(view);
                alert.setOnDismissListener(this);
                if (!isFinishing())
                    alert.show();
            }
        } else {
            // Reached when the FTP listing produced no array, which is treated as a failed
            // connection.
            alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getResources().getString(
                    R.string.ftp_connection_failed));
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                            ftpClientMgr.getAlreadyDownloadedItems()
                                    .clear();
                            if (iconWifi != null)
                                setNavWifiImage();
                            logoutOfFTP();
                            dialog.cancel();
                            finish();
                        }
                    });
            alertDialogBuilder
                    .setOnDismissListener(this);
            if (!isFinishing())
                alertDialogBuilder.show();
        }
    }

    /**
     * Drops X/Y pairs already imported into the current project from the same device. A pair is
     * dropped when the device lists either file and the picture has a created date on or after the
     * device's date for the X file. The remaining names are filtered again by ThermalImageUtils.
     */
    private String[] checkForRemainingThermalImagesTobeDownloaded(List<String> filesList){

        HashMap<String, Date> fileListMap = ftpClientMgr.getFileListHashMap();

        String deviceName = wifiManager.getConnectionInfo().getSSID();
        // Strips the quotes Android puts around the SSID, so the value can be compared with the
        // device name stored on each picture.
        String fullyQualifiedDeviceName = deviceName.substring(1, deviceName.length() - 1);

        if(currentProject != null && currentProject.hasThermalList()){
            for(int index=0;index<currentProject.getPictures().size();index++){

                if(currentProject.getPictures().get(index).isThermalPicture()){

                    String thermalX = currentProject.getPictures().get(index).getName();
                    // The Y partner's name is derived by replacing the X suffix, so both halves of
                    // a pair are removed together.
                    String thermalY = currentProject.getPictures().get(index).getName().replace("X.JPG","Y.JPG");

                    if(((fileListMap.containsKey(thermalX))||(fileListMap.containsKey(thermalY)))) {
                        if((currentProject.getPictures().get(index).getCreatedDate()!=null)&&(fileListMap.get(thermalX)!=null)&&((currentProject.getPictures().get(index).getCreatedDate().compareTo(ftpClientMgr.getFileListHashMap().get(thermalX))>=0)&&(currentProject.getPictures().get(index).getDeviceName().equals(fullyQualifiedDeviceName)))) {
                            filesList.remove(thermalX);
                            filesList.remove(thermalY);
                        }

                    }


                }

            }
        }

        // check if thermal images to be downloaded
        List<String> downloadList = ThermalImageUtils.checkForRemainingThermalImages(filesList,fileListMap,currentProject);

        return downloadList.toArray(new String[downloadList.size()]);

    }

    /**
     * Reads back the temporary folder. If every listed file arrived, non-empty files that pass
     * ThermalImageUtils.validGTCFile feed the list and the done list is cleared. Otherwise it
     * waits and starts a retry.
     */
    private void prepareDownloadedItemsList(ArrayList<String> downloadedItems) {
        ArrayList<String> downloadedItemList = new ArrayList<String>();
        File rootDirectory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ".GTC_TEMP");
        File[] fileArray = rootDirectory
                .listFiles();
        // A null array means the folder cannot be listed, for example when it does not exist; then
        // neither the list nor a retry happens.
        if (fileArray != null) {
            if (fileList != null && ftpClientMgr.getAlreadyDownloadedItems().size() >= fileList.length) {
                for (File file : fileArray) {
                    if (file.length() > 0 && ThermalImageUtils.validGTCFile(file)) {
                        downloadedItemList.add(
                                file.getName());

                    }
                }

                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                logoutOfFTP();

                //Prepare list of photos in this view
                prepareItemsList(downloadedItemList);
                ftpClientMgr.getAlreadyDownloadedItems().clear();

            } else {
                // Runs on the worker thread from broadCastAndPrepareForDownload, so the 3000 ms
                // sleep holds only that thread.
                waitForReconnection(3000);
                retryDownloading(true);
            }
        }
    }

    /**
     * An interrupt is printed and ends the wait early; the retry still follows.
     */
    private void waitForReconnection(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    /**
     * The flag is set before re-login so that, when code 1 comes back, downloadImages takes the
     * resume branch.
     */
    private void retryDownloading(boolean retryDownload) {

        setRetryDownload(retryDownload);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            //Connect to the FTP again
            reLoginToFTP();
            }
        });
    }

    /**
     * Builds the download set from fileList, sizes the progress dialog and starts the transfer
     * thread. An empty or null list logs out and shows a message that depends on whether the SSID
     * still matches.
     */
    private void downloadImages() {
        if (fileList != null && fileList.length > 0) {
            if (downloadedItems != null)
                downloadedItems.clear();
            Collections.addAll(downloadedItems, fileList);

            if (retryDownloadFiles != null)
                retryDownloadFiles.clear();

            // Download only remaining files
            if (ftpClientMgr.getAlreadyDownloadedItems().size() < downloadedItems.size()) {
                if (ftpClientMgr.getAlreadyDownloadedItems().size() > 0)
                    retryDownloadFiles.add(0,ftpClientMgr.getAlreadyDownloadedItems().get(ftpClientMgr.getAlreadyDownloadedItems().size() - 1));

                for(String thermalImageName: ftpClientMgr.getAlreadyDownloadedItems())
                {
                    if(downloadedItems.contains(thermalImageName)) {

                        downloadedItems.remove(thermalImageName);
                    }
                }


                retryDownloadFiles.addAll(downloadedItems);
            }
            if (listDialog != null)
                if (listDialog.isShowing())
                    listDialog.dismiss();

            // One progress dialog is kept for the whole activity and reused across retries.
            if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setIndeterminate(false);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
            }

            // Counts X and Y files so the progress maximum is in pairs. For example, 6 image files
            // give a maximum of 3.
            filesCount = 0;
            retryDownloadFilesCount = 0;
            for (String image : fileList) {
                if(image.contains("X.JPG")||image.contains("Y.JPG")){
                    filesCount++;
                }


            }

            for (String image : retryDownloadFiles) {
                if(image.contains("X.JPG")||image.contains("Y.JPG")){
                    retryDownloadFilesCount ++;
                }


            }
            pd.setMax(filesCount / 2);
            pd.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    FileUtils.deleteFolder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".GTC_TEMP"));
                  logoutOfFTP();
                    finish();
                }
            });
            pd.show();
            // On resume the FTP manager's counter starts at the pairs already done. With 6 files
            // and 3 in the resume list, (6−3)/2 gives 1.
            if (isRetryDownload()) {
                setRetryDownload(false);



                ftpClientMgr.setDownloadingCount((filesCount-retryDownloadFilesCount)/2);
                downloadFiles(retryDownloadFiles);

            } else {
                ftpClientMgr.setDownloadingCount(0);
                // A fresh pass counts from 0 and downloads only what remains in downloadedItems
                // after the removal above.
                downloadFiles(downloadedItems);

            }
        } else {
            logoutOfFTP();
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            wifiManager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();

            // An empty listing while the marker SSID is still connected means the device has no
            // images. Otherwise the Wi‑Fi link is reported as lost.
            if(wifiInfo != null && wifiInfo.getSSID().contains("GTC")) {

                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getResources().getString(
                        R.string.no_gtc_image_download_meassage));
                alertDialogBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (pd != null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                                logoutOfFTP();
                                finish();
                            }
                        });
                alertDialogBuilder.setOnDismissListener(this);
                if (!isFinishing())
                    alertDialogBuilder.show();
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getResources().getString(
                        R.string.wifi_disconnection_msg));
                alertDialogBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (pd != null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                                logoutOfFTP();
                                finish();
                            }
                        });
                alertDialogBuilder.setOnDismissListener(this);
                if (!isFinishing())
                    alertDialogBuilder.show();
            }
        }
    }

    /**
     * Transfers into the Pictures directory on a worker thread. Whatever the outcome, code 3
     * follows, and completeness is judged later from the done list, not from result.
     */
    private void downloadFiles(final List<String> downloadedItems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Download the list of file
                result = ftpClientMgr.ftpDownload(
                        downloadedItems, Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                .getPath());
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * Asks the media scanner to index each file in downloadedItems. KitKat and later get a
     * per-file scan intent, while older versions get a media-mounted broadcast for the whole
     * external storage. Every file then also gets a second scan intent built from its plain path.
     */
    private void broadcastDownload() {
        for (String fileName : downloadedItems) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                File f = new File("file://" + Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.GTC_TEMP/" + fileName);
                Uri uri = Uri.fromFile(f);
                intent.setData(uri);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment
                                .getExternalStorageDirectory())));
            }
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                    .getPath()
                                    + "/.GTC_TEMP/" + fileName))));
        }
    }

    @Override
    public void onCheckBoxClickExportChooser(int groupIndex, int position) {
        onCheckboxClick(position,groupIndex);
    }

    @Override
    public void onCheckBoxGroupClick(int groupIndex, boolean isChecked) {
        onCheckboxGroupClick(groupIndex,isChecked);
    }

    /**
     * Declares a one-argument callback; the activity itself implements the adapter's interface of
     * the same name, not this one.
     */
    public interface OnCheckBoxSelectionChanges {
        void onCheckboxClick(int position);
    }

}
