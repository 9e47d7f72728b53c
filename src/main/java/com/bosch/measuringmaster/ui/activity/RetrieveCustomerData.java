package com.bosch.measuringmaster.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.fragment.PictureListFragment;
import com.bosch.measuringmaster.ui.fragment.ProjectDetailsFragment;
import com.bosch.measuringmaster.ui.fragment.ThermalImageListFragment;
import com.bosch.measuringmaster.ui.fragment.ThermalImagesImportFragment;
import com.bosch.measuringmaster.ui.fragment.ThermoListFragment;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;

/**
 * The screen of the selected project (MeasuringMasterApp.getSelectedprojID): its customer data
 * (ProjectDetailsFragment) or a list of its parts in the container, picked in the project's
 * navigation (the drawer NavigationDrawerFragment on phones, CustomerSelection beside it on
 * tablets). While the thermal images or the pictures are listed, the share item exports them;
 * the thermal images' import on tablets without the thermal camera's Wi-Fi shows how to connect
 * to it.
 */
public class RetrieveCustomerData extends AbstractBaseActivity implements ThermalImageListFragment.OnThermalImageUpdateListener,
		ThermoListFragment.OnThermoListUpdateListener, ThermalImagesImportFragment.OnWifiStateChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DeviceUtils.checkStoragePermission(this)) {
			restartActivity(this);
			return;
		}
		setContentView(R.layout.activity_retrieve_customer_data);
		setUpActionBar();
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, ProjectDetailsFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getProject() == null) {
			finish();
		}
	}

	private ProjectModel getProject() {
		return MeasuringMasterApp.getProjectManager(this).getProjectById(MeasuringMasterApp.getSelectedprojID());
	}

	/**
	 * Shows the action bar with the project's name.
	 */
	public void setUpActionBar() {
		setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
		setActionBarMode(DeviceUtils.isTablet(this) ? 25 : 19);
		enableExportButton(false);
		ProjectModel project = getProject();
		if (project != null) {
			setNavTitle(project.getName());
		}
	}

	@Override
	public void onActionBarItemClick(View view) {
		super.onActionBarItemClick(view);
		switch (view.getId()) {
			case R.id.text_nav_back:
				finish();
				break;
			case R.id.text_nav_menu:
				DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					drawer.openDrawer(Gravity.START);
				}
				break;
			case R.id.btn_nav_share:
				Fragment shown = getFragmentManager().findFragmentById(R.id.container);
				if (shown instanceof ThermalImageListFragment || shown instanceof PictureListFragment) {
					Intent intent = new Intent(this, MultiplePictureExportActivity.class);
					intent.putExtra("isThermal", shown instanceof ThermalImageListFragment);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * The thermal images are listed: they can be shared when there are any.
	 */
	@Override
	public void onExportThermalPictures() {
		ProjectModel project = getProject();
		enableExportButton(project != null && project.hasThermalList());
	}

	/**
	 * The thermo measurings are listed: the share item sends thermal images only, so it is off.
	 */
	@Override
	public void onExportThermo() {
		enableExportButton(false);
	}

	/**
	 * The thermal images import opened: without the thermal camera's Wi-Fi it closes and the
	 * instructions for connecting are shown.
	 */
	@Override
	public void onWifiStateChanged(boolean connected) {
		if (!connected) {
			processWifiClick(true);
		}
	}
}
