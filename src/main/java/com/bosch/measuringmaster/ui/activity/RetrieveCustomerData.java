package com.bosch.measuringmaster.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.utils.ConstantsUtils;

/**
 * The screen of the selected project (MeasuringMasterApp.getSelectedprojID) with its customer data.
 */
public class RetrieveCustomerData extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_customer_data);
		setupActionBar(true, ConstantsUtils.DEFAULT_HEADER);
		setActionBarMode(4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ProjectModel project = MeasuringMasterApp.getProjectManager(this).getProjectById(MeasuringMasterApp.getSelectedprojID());
		if (project == null) {
			finish();
			return;
		}
		setNavTitle(project.getName());
		((TextView) findViewById(R.id.project_details_name)).setText(project.getName());
		((TextView) findViewById(R.id.project_details_customer)).setText(project.getCustomerName());
		((TextView) findViewById(R.id.project_details_address)).setText(
				(project.getStreet() + "\n" + project.getZipCode() + " " + project.getCity() + "\n" + project.getCountry()).trim());
	}

	@Override
	public void onActionBarItemClick(android.view.View view) {
		super.onActionBarItemClick(view);
		if (view.getId() == R.id.icon_nav_close) {
			finish();
		}
	}
}
