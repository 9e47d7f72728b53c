/*
 * First page of the Wi-Fi instructions. It inflates the shared Wi-Fi layout and hides the header,
 * close icon, button bar and not-active panel. It then shows the step-one section with the
 * password text. Its next button goes to the host activity on tablets, or to a listener set
 * through the setter on phones.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.utils.DeviceUtils;

public class Step1Fragment extends DialogFragment implements View.OnClickListener {


    private ViewPagerButtonClickListener viewPagerButtonClickListener;
    /**
     * The view is inflated only once and returned again on later onCreateView calls, so the
     * visibility changes are simply reapplied.
     */
    private View mView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_wifi, parent, false);
        }

        TextView headerTitle = (TextView) mView.findViewById(R.id.dialog_title_text_wifi);
        ImageView closeImage = (ImageView) mView.findViewById(R.id.ic_nav_close);
        RelativeLayout buttonLayoutWifi = (RelativeLayout) mView.findViewById(R.id.button_layout_wifi);
        TextView txt_password = (TextView) mView.findViewById(R.id.txt_password);
        RelativeLayout step1 = (RelativeLayout) mView.findViewById(R.id.step1);
        RelativeLayout ll_not_active_wifi = (RelativeLayout) mView.findViewById(R.id.ll_not_active_wifi);

        // The label and the password from string resources are joined by a colon with no space
        // between them.
        String password  = getString(R.string.password_gtc) + ":" + getString(R.string.password);
        txt_password.setText(password);

        buttonLayoutWifi.setVisibility(View.GONE);
        headerTitle.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);

        ll_not_active_wifi.setVisibility(View.GONE);
        // Only the step-one section is made visible here. Step two is shown by the second page
        // using the same layout.
        step1.setVisibility(View.VISIBLE);

        Button nextWifi = (Button) mView.findViewById(R.id.btn_wifi_next);
        nextWifi.setOnClickListener(this);

        return mView;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_wifi_next:

                // On a tablet the host must be an AbstractBaseActivity, because it is cast to call
                // onNext. On a phone the listener must already be set, since it is called without
                // a null check.
                if (DeviceUtils.isTablet(getContext())) {
                    ((AbstractBaseActivity) getActivity()).onNext();
                }
                else {
                    viewPagerButtonClickListener.onNextButtonClicked();
                }

                break;
        }

    }

    /**
     * Must be called before the next button is used on a phone.
     */
    public void setViewPagerButtonClickListener(ViewPagerButtonClickListener viewPagerButtonClickListener) {
        this.viewPagerButtonClickListener = viewPagerButtonClickListener;
    }

    /**
     * Lets the phone host move to the next page when the next button is pressed.
     */
    public interface ViewPagerButtonClickListener {
        public void onNextButtonClicked();

    }


}
