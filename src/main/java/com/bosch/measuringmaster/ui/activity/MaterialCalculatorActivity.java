package com.bosch.measuringmaster.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.ui.fragment.MaterialCalculatorFragment;

/**
 * Phone screen of the material calculator: it shows the material calculator dialog of the project
 * and opens the PDF the dialog exports. It closes with the dialog.
 */
public class MaterialCalculatorActivity extends AbstractBaseActivity implements MaterialCalculatorFragment.onPDFDismissListner {

    public static final String KEY_PROJECT_ID = "com.bosch.measuringmaster.ui.activity.KEY_PROJECT_ID";
    private static final String DIALOG_TAG = "material_calculator_dialog";

    /**
     * Opens the created PDF in a viewer, or offers it by mail when there is none.
     */
    private final BroadcastReceiver mReceiverPDF = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog locked the orientation for the export.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            showPdf(intent.getStringExtra("PDF_FILE_PATH"), getString(R.string.material_calculator));
            removeStickyBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MaterialCalculatorFragment dialog = MaterialCalculatorFragment.newInstance(this,
                    getString(R.string.material_calculator), getIntent().getStringExtra(KEY_PROJECT_ID));
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MaterialCalculatorFragment dialog = (MaterialCalculatorFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.setPdfListner(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiverPDF, new IntentFilter("PROJECT_PDF_CREATED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiverPDF, new IntentFilter("PROJECT_PDF_CREATED"));
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiverPDF);
        super.onPause();
    }

    @Override
    public void onDialogDismiss(boolean isSucess) {
        finish();
    }
}
