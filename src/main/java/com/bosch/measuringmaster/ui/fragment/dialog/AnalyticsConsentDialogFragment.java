/*
 * Shows a full-screen analytics consent switch and saves the user's choice through the Tealium
 * consent manager. When the view is built, the switch is set from the manager's current status,
 * and the "analytics" category is written only when Save is pressed. Save and the back link both
 * close this dialog and open a fresh SettingsDialogFragment with the export settings screen turned
 * off. The context given to newInstance is kept in a field; if that field is null when the view is
 * built, the current activity from MeasuringMasterApp is used instead.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.app.TealiumHelper;
import com.bosch.measuringmaster.ui.fragment.SettingsDialogFragment;

public class AnalyticsConsentDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set by newInstance, or filled in onCreateView from MeasuringMasterApp when it is still null.
     */
    private Context mContext;
    /**
     * Bound in onCreateView; saveConsentStatus reads it, so a click can only be handled after the
     * view exists.
     */
    private Switch consentSwitch;


    /**
     * The context goes straight into a field rather than the arguments bundle, so an instance the
     * framework creates through the default constructor starts with it null.
     */
    public static AnalyticsConsentDialogFragment newInstance(Context context) {
        AnalyticsConsentDialogFragment f = new AnalyticsConsentDialogFragment();
        f.mContext = context;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onClick(View view) {
        // Both branches do the same dismiss-then-reopen of the settings dialog under its
        // class-name tag; only the save branch writes consent first.
        switch (view.getId()) {
            case R.id.analytics_button_save:
                this.dismiss();
                saveConsentStatus();
                SettingsDialogFragment settingsDialog = SettingsDialogFragment.newInstance(this.getActivity());
                String fTag2 = SettingsDialogFragment.class.getName();
                settingsDialog.setExportSettingsScreen(false);
                settingsDialog.show(getFragmentManager(), fTag2);

                break;

            case R.id.btn_back_export_settings_fragment:
                dismiss();
                SettingsDialogFragment previousFragment = SettingsDialogFragment.newInstance(this.getActivity());
                String fTag1 = SettingsDialogFragment.class.getName();
                previousFragment.setExportSettingsScreen(false);
                previousFragment.show(getFragmentManager(), fTag1);
                break;
        }
    }

    /**
     * A checked switch writes "consented" and an unchecked one writes "notConsented", both for the
     * single category "analytics".
     */
    private void saveConsentStatus() {
        if (consentSwitch.isChecked()) {
            TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("consented", new String[]{"analytics"});
        } else {
            TealiumHelper.getConsentManager().setUserConsentStatusWithCategories("notConsented", new String[]{"analytics"});
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_dialog_data_tracking, container);
        // Back presses and outside touches cannot close the dialog, so it can only be left through
        // the save button or the back link.
        setCancelable(false);

        if (mContext == null) {
            mContext = MeasuringMasterApp.getActivity();
        }

        Button save = (Button) v.findViewById(R.id.analytics_button_save);
        save.setOnClickListener(this);

        TextView backPreviousFragment = (TextView) v.findViewById(R.id.btn_back_export_settings_fragment);
        backPreviousFragment.setOnClickListener(this);

        consentSwitch = (Switch ) v.findViewById(R.id.switch_change_usage_data_settings);
        // Only the exact status "consented" turns the switch on; any other status leaves it off.
        if(TealiumHelper.getConsentManager().getUserConsentStatus().equals("consented")) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }

        // A transparent window background lets the inflated layout's own background and shape show
        // through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return v;
    }
}
