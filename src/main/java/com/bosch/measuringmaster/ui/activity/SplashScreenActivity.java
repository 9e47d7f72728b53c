/*
 * Shows a splash layout without a title bar and, three seconds after each onStart, finishes itself
 * and opens MainActivity unless back was pressed. onStop cancels the pending launch. The
 * LAUNCH_FROM_OLD_APP flag received in the intent is passed on to MainActivity.
 */
package com.bosch.measuringmaster.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.utils.DeviceUtils;

public class SplashScreenActivity extends FragmentActivity {

    private boolean mIsBackButtonPressed = false;
    private boolean mIsFromOldApp = false;
    private final Handler mHandler = new Handler();


    private void nextFragmentDelayed(final int ms) {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsBackButtonPressed) {
                    startMainActivity();
                }

            }
        }, ms);
    }

    @Override
    public void onBackPressed() {
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks the orientation the screen is in now, before super.onCreate; phones are then
        // forced to portrait whatever the current orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (!DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mIsFromOldApp = intent.getBooleanExtra("LAUNCH_FROM_OLD_APP", false);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title bar
        setContentView(R.layout.activity_splash_screen);

    }

    @Override
    protected void onStart() {
        // Each onStart posts a new delayed launch, so coming back after onStop starts the full
        // delay again.
        nextFragmentDelayed(3000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // A null token removes every pending callback, so a launch cannot fire while the screen is
        // stopped.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private void startMainActivity() {
        finish();
        final Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP and FIRST_TIME=true are set, and the transition animation is turned off after
        // starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FIRST_TIME", true);
        intent.putExtra("LAUNCH_FROM_OLD_APP", mIsFromOldApp);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
