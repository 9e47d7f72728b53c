/*
 * Shows a switch that mirrors the analytics consent status held by TealiumHelper's consent
 * manager, and writes the switch value back when OK is tapped before finishing. The screen is set
 * up, and locked to sensor portrait, only when storage permission is granted; otherwise the
 * activity restarts. The DialogInterface methods cancel and dismiss do nothing.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.app.TealiumHelper;
import com.bosch.measuringmaster.utils.ConstantsUtils;
import com.bosch.measuringmaster.utils.DeviceUtils;

/*
 * This class is to handle the data tracking settings screen
 */
public class DataTrackingSettingsActivity extends AbstractBaseActivity implements DialogInterface {

    private Switch consentSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission is checked against the app's current activity rather than this one. Without
        // it the screen restarts and neither the OK button nor the switch is bound.
        if (!DeviceUtils.checkStoragePermission(MeasuringMasterApp.getActivity())) {
            restartActivity(this);
        } else {
            setupActionBar(false, ConstantsUtils.DEFAULT_HEADER);
            setActionBarMode(40);
            setContentView(R.layout.activity_data_tracking_settings);

            Button dataTrackingOK = findViewById(R.id.data_tracking_ok);
            dataTrackingOK.setOnClickListener(this);

            consentSwitch = findViewById(R.id.switch_change_usage_data_settings);
            // Any status other than exactly "consented" leaves the switch off.
            if (TealiumHelper.getConsentManager().getUserConsentStatus().equals("consented")) {
                consentSwitch.setChecked(true);
            } else {
                consentSwitch.setChecked(false);
            }

        }
    }

    @Override
    public void onActionBarItemClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_btn:
                goBackToPreviousScreen();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.data_tracking_ok) {
            // The switch state is stored only on OK, for the analytics category. Leaving through
            // the back button finishes without changing the stored consent.
            if (consentSwitch.isChecked()) {
                TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("consented",
                        new String[]{"analytics"});
            } else {
                TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("notConsented",
                        new String[]{"analytics"});
            }
            goBackToPreviousScreen();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void dismiss() {

    }

    /**
     * finishes the current activity
     */
    private void goBackToPreviousScreen() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation is locked to sensor portrait only when storage permission is granted.
        if (DeviceUtils.checkStoragePermission(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
