/*
 * Second page of the Wi-Fi instructions, built from the same layout as the first page. It hides
 * step one and shows step two, hides the header, close icon and button bar, and relabels the next
 * button as done. A click on it goes to the host activity's onDone on tablets, or to the listener
 * set through the setter on phones.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.utils.DeviceUtils;

/**
 * Second step of the Wi-Fi instructions.
 */
public class Step2Fragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "STEP@";
    private ViewPagerButtonClickListener2 viewPagerButtonClickListener2;
    /**
     * The inflated view is cached and reused on later onCreateView calls.
     */
    private View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_wifi, parent, false);
        }

        RelativeLayout step1 = (RelativeLayout) mView.findViewById(R.id.step1);
        LinearLayout step2 = (LinearLayout) mView.findViewById(R.id.step2);
        // Both steps live in the same layout, so step one is hidden and step two is shown.
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);


        ImageView closeImage = (ImageView) mView.findViewById(R.id.ic_nav_close);
        RelativeLayout buttonLayoutWifi = (RelativeLayout) mView.findViewById(R.id.button_layout_wifi);
        buttonLayoutWifi.setVisibility(View.GONE);
        TextView headerTitle = (TextView) mView.findViewById(R.id.dialog_title_text_wifi);
        RelativeLayout ll_not_active_wifi = (RelativeLayout) mView.findViewById(R.id.ll_not_active_wifi);
        headerTitle.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);

        Button nextWifi = (Button) mView.findViewById(R.id.btn_wifi_next);
        // The button keeps its next id and only its label changes, so clicks still arrive under
        // btn_wifi_next.
        nextWifi.setText(R.string.done);
        nextWifi.setOnClickListener(this);


        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wifi_next:

                // On a tablet the host must be an AbstractBaseActivity for the cast to onDone. On
                // a phone the listener must be set beforehand, since it is called without a null
                // check.
                if (DeviceUtils.isTablet(getContext())) {
                    ((AbstractBaseActivity) getActivity()).onDone();
                } else {
                    viewPagerButtonClickListener2.onDoneButtonClicked();
                }

                break;
        }

    }



    /**
     * Must be called before the done button is used on a phone.
     */
    public void setViewPagerButtonClickListener2(ViewPagerButtonClickListener2 viewPagerButtonClickListener2) {
        this.viewPagerButtonClickListener2 = viewPagerButtonClickListener2;
    }

    /**
     * Lets the phone host finish the instructions when done is pressed.
     */
    public interface ViewPagerButtonClickListener2 {
        public void onDoneButtonClicked();
    }

}
