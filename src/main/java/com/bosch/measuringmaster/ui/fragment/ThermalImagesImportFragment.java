/*
 * Runs the thermal camera image import as a dialog. On opening, it checks that the Wi-Fi SSID
 * contains "GTC" and reports the result to the Wi-Fi listener. If connected, a worker thread
 * fetches the camera's file list over FTP and downloads only the images the current project lacks.
 * The main thread then groups the valid images under day headers in an expandable list. Checkbox
 * and button callbacks keep three structures in step: the item flags, the per-group "all selected"
 * flags and the list of chosen names. Import hands the chosen names to the import service, and a
 * local broadcast later closes the dialog with RESULT_OK.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermalImageAdapterItem;
import com.bosch.measuringmaster.project.IProjectManager;
import com.bosch.measuringmaster.service.project.ThermalImportService;
import com.bosch.measuringmaster.ui.adapter.ThermalImportChooserExpandableListAdapter;
import com.bosch.measuringmaster.utils.ThermalImageUtils;
import com.bosch.measuringmaster.wifi.FTPClientMgr;
import com.bosch.measuringmaster.wifi.impl.FTPClientMgrImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The import of the thermal camera's images on tablets, as a dialog: downloads the images the
 * project does not hold yet over FTP, lists them by day for choosing, and imports the chosen ones
 * with {@link ThermalImportService}. The target fragment gets RESULT_OK once they are imported.
 */
public class ThermalImagesImportFragment extends DialogFragment implements View.OnClickListener,
		ThermalImportChooserExpandableListAdapter.OnCheckBoxSelectionChanges {

	/**
	 * Told whether the Wi-Fi of a thermal camera is connected when the import opens; without it
	 * the import closes, and the host offers to connect.
	 */
	public interface OnWifiStateChangedListener {
		void onWifiStateChanged(boolean connected);
	}

	/**
	 * Action of the local broadcast that ends the wait after Import: the progress dialog closes,
	 * the target hears RESULT_OK and the dialog is dismissed.
	 */
	private static final String IMPORT_DONE_ACTION = "com.bosch.Thermal.BROADCAST";

	/**
	 * The FTP manager is held for the dialog's whole life because it keeps the file map that is
	 * later saved with the project and passed to the service.
	 */
	private final FTPClientMgr ftpClientMgr = new FTPClientMgrImpl();
	/**
	 * Created with the fragment, so it posts to the looper of the thread that built it; the
	 * download thread uses it to return to the UI.
	 */
	private final Handler handler = new Handler();
	/**
	 * Names of the checked images, rebuilt from scratch by refreshSelection on every change.
	 */
	private final ArrayList<String> selectedThermalItems = new ArrayList<>();
	private OnWifiStateChangedListener wifiStateChangedListener;
	private ProjectModel currentProject;
	private String deviceName;
	/**
	 * Flat list of every listed image, in download order; refreshSelection and Select all count
	 * against it.
	 */
	private List<ThermalImageAdapterItem> thermalItems;
	/**
	 * Day title to the images of that day; iteration order sets the group positions the adapter
	 * reports.
	 */
	private LinkedHashMap<String, List<ThermalImageAdapterItem>> thermalListHashMap;
	/**
	 * Same titles as thermalListHashMap, each mapped to whether every image of that group is
	 * checked.
	 */
	private LinkedHashMap<String, Boolean> listDataHeaders;
	private ThermalImportChooserExpandableListAdapter thermalImageAdapter;
	private ExpandableListView expandableViewThermalImage;
	private Button btnSelectAll;
	private Button btnImport;
	private ProgressDialog progressDialog;

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it only fires while the
	 * view exists.
	 */
	private final BroadcastReceiver importDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (getTargetFragment() != null) {
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
			}
			// dismissAllowingStateLoss, because the broadcast may arrive after the activity saved
			// its state, when a plain dismiss would throw.
			dismissAllowingStateLoss();
		}
	};

	public void setWifiStateChangedListener(OnWifiStateChangedListener listener) {
		wifiStateChangedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this comes before the
		// view is returned to the dialog.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.activity_thermal_images_import, container, false);
		expandableViewThermalImage = (ExpandableListView) view.findViewById(R.id.grid_thermal_images);
		btnSelectAll = (Button) view.findViewById(R.id.btn_selectAll);
		btnSelectAll.setOnClickListener(this);
		// Both buttons stay disabled until showImages has a list to act on, so onClick never reads
		// a null thermalItems or listDataHeaders.
		btnSelectAll.setEnabled(false);
		btnImport = (Button) view.findViewById(R.id.btn_import);
		btnImport.setOnClickListener(this);
		btnImport.setEnabled(false);
		currentProject = MeasuringMasterApp.getProjectManager(getActivity()).getProjectById(MeasuringMasterApp.getSelectedprojID());
		// Registered before any work starts, so the completion broadcast cannot be missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(importDoneReceiver, new IntentFilter(IMPORT_DONE_ACTION));

		WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A missing connection info or a null SSID counts as not connected.
		boolean connected = wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().contains("GTC");
		if (wifiStateChangedListener != null) {
			// The listener is told in both cases, before any download starts.
			wifiStateChangedListener.onWifiStateChanged(connected);
		}
		if (connected) {
			// the SSID comes wrapped in quotes
			deviceName = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
			ftpClientMgr.setConnectedDevice(deviceName);
			downloadImages();
		} else {
			// The dismissal is posted rather than called directly, so it runs after the dialog has
			// finished creating its view.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissAllowingStateLoss();
				}
			});
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(importDoneReceiver);
		super.onDestroyView();
	}

	/**
	 * Downloads, on a worker thread, the images the project does not hold yet into the temporary
	 * folder, then lists them.
	 */
	private void downloadImages() {
		// The progress dialog is indeterminate and not cancelable, so it blocks the UI until the
		// worker's result is posted back.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.downloading_files), true, false);
		final String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean downloaded = false;
				// Stays false if the connection fails, the file list is null or ftpDownload
				// reports failure; showImages then shows the connection-failed message.
				if (ftpClientMgr.createFtpConnection(FTPClientMgr.sDeviceHost, FTPClientMgr.DEVICE_USER,
						FTPClientMgr.DEVICE_PASSWORD, FTPClientMgr.sDevicePort)) {
					String[] files = ftpClientMgr.ftpPrintFilesList();
					if (files != null) {
						// Only names not already held by the project are downloaded.
						List<String> remaining = ThermalImageUtils.checkForRemainingThermalImages(
								new ArrayList<>(Arrays.asList(files)), ftpClientMgr.getFileListHashMap(), currentProject);
						downloaded = ftpClientMgr.ftpDownload(remaining, picturesPath);
					}
					// Disconnects only after a successful connect, whatever the download result.
					ftpClientMgr.disconnectFtpConnection();
				}
				final boolean success = downloaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The result is dropped if the fragment was detached while the download
						// ran.
						if (isAdded()) {
							showImages(success);
						}
					}
				});
			}
		}).start();
	}

	private void showImages(boolean downloaded) {
		thermalItems = new ArrayList<>();
		if (downloaded) {
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".GTC_TEMP");
			// The loop reads the files from the .GTC_TEMP folder under Pictures.
			for (String name : ftpClientMgr.getAlreadyDownloadedItems()) {
				// only the X.JPG of an X/Y picture pair is listed
				if (name.endsWith("X.JPG") && ThermalImageUtils.validGTCFile(new File(folder, name))) {
					ThermalImageAdapterItem item = new ThermalImageAdapterItem();
					item.setName(name);
					thermalItems.add(item);
				}
			}
		}
		// Without a download the message says the connection failed. With a download but no valid
		// image it says nothing was found. Either way, OK closes this dialog too.
		if (!downloaded || thermalItems.isEmpty()) {
			new AlertDialog.Builder(getActivity())
					.setMessage(downloaded ? R.string.no_gtc_image_download_meassage : R.string.ftp_connection_failed)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dismissAllowingStateLoss();
						}
					}).show();
			return;
		}
		thermalListHashMap = ThermalImageUtils.formThermalImageMap(thermalItems, ftpClientMgr, getActivity());
		listDataHeaders = ThermalImageUtils.getListOfTitle(thermalListHashMap);
		thermalImageAdapter = new ThermalImportChooserExpandableListAdapter(getActivity(), listDataHeaders, thermalListHashMap);
		thermalImageAdapter.setCheckBoxChangesListener(this);
		expandableViewThermalImage.setAdapter(thermalImageAdapter);
		// Every day group starts expanded. The group count comes from the map that feeds the
		// adapter.
		for (int i = 0; i < thermalListHashMap.size(); i++) {
			expandableViewThermalImage.expandGroup(i);
		}
		// Only Select all is enabled here. Import waits until refreshSelection finds at least one
		// checked image.
		btnSelectAll.setEnabled(true);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_selectAll) {
			// Toggle rule: with 3 of 5 checked, all become checked; with 5 of 5 checked, all
			// become unchecked.
			boolean select = selectedThermalItems.size() < thermalItems.size();
			for (String title : listDataHeaders.keySet()) {
				setGroupSelected(title, select);
			}
			refreshSelection();
		} else if (view.getId() == R.id.btn_import) {
			// Disabled at once so a second tap cannot start the service twice while the first
			// import runs.
			btnImport.setEnabled(false);
			IProjectManager projectManager = MeasuringMasterApp.getProjectManager(getActivity());
			// The download date and name are saved with the project before the service starts.
			ThermalImageUtils.saveDownloadDateAndName(currentProject, ftpClientMgr.getFileListHashMap(), projectManager);
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.import_progress_msg), true, false);
			Intent service = new Intent(getActivity(), ThermalImportService.class);
			// A copy is passed, so later changes to the field do not reach the intent.
			service.putStringArrayListExtra("SELECTED_THERMAL_ITEMS", new ArrayList<>(selectedThermalItems));
			service.putExtra("SELECTED_THERMAL_ITEMS_MAP", ftpClientMgr.getFileListHashMap());
			getActivity().startService(service);
		}
	}

	@Override
	public void onCheckBoxGroupClick(int groupPosition, boolean checked) {
		// A group position becomes a title through the key order of the LinkedHashMap, which
		// matches the adapter's groups.
		setGroupSelected(new ArrayList<>(listDataHeaders.keySet()).get(groupPosition), checked);
		refreshSelection();
	}

	/**
	 * The chooser adapter hands the day group first, then the image in it.
	 */
	@Override
	public void onCheckBoxClickExportChooser(int groupPosition, int childPosition) {
		String title = new ArrayList<>(listDataHeaders.keySet()).get(groupPosition);
		ThermalImageAdapterItem item = thermalListHashMap.get(title).get(childPosition);
		item.setSelected(!item.isSelected());
		// The header flag is recomputed from the whole group. Unchecking one image clears it;
		// checking the last unchecked one sets it.
		listDataHeaders.put(title, ThermalImageUtils.isAllItemInGroupSelected(thermalListHashMap.get(title)));
		refreshSelection();
	}

	/**
	 * Sets every image of the day, and the day's header flag, to the same value.
	 */
	private void setGroupSelected(String title, boolean selected) {
		for (ThermalImageAdapterItem item : thermalListHashMap.get(title)) {
			item.setSelected(selected);
		}
		listDataHeaders.put(title, selected);
	}

	/**
	 * Collects the chosen images and shows their number on the import button.
	 */
	private void refreshSelection() {
		selectedThermalItems.clear();
		for (ThermalImageAdapterItem item : thermalItems) {
			if (item.isSelected()) {
				selectedThermalItems.add(item.getName());
			}
		}
		// The label shows Select all while anything is unchecked, and Deselect all once every
		// image is checked.
		btnSelectAll.setText(selectedThermalItems.size() < thermalItems.size() ? R.string.select_all : R.string.deselect_all);
		btnImport.setEnabled(!selectedThermalItems.isEmpty());
		// With 2 images checked, the button reads the import label followed by "(2)".
		btnImport.setText(selectedThermalItems.isEmpty() ? getString(R.string.import_contact)
				: getString(R.string.import_contact) + "(" + selectedThermalItems.size() + ")");
		// The adapter is refreshed last, so checkboxes and headers redraw from the updated flags.
		thermalImageAdapter.notifyDataSetChanged();
	}
}
