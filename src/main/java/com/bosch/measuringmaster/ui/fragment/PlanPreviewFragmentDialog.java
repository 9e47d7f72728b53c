/*
 * Shows a thumbnail of one plan in a frameless, transparent dialog with a close icon. The plan
 * must be set through setPlan before the dialog is shown. onCreateView builds the window and
 * views, and each onResume sizes the preview from the display metrics, the device type, the
 * screen_size integer resource and the orientation, then renders the thumbnail. On tablets the
 * instance is retained, and the close icon also notifies the OnFragmentCloseListener; on phones it
 * only dismisses.
 */
package com.bosch.measuringmaster.ui.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.Screen;

public class PlanPreviewFragmentDialog extends DialogFragment implements View.OnClickListener {

    private FrameLayout content;

    private ImageView imgPreview;

    private PlanModel plan;

    private OnFragmentCloseListener onFragmentCloseListener;

    public static PlanPreviewFragmentDialog newInstance(Context context) {
        return new PlanPreviewFragmentDialog();
    }

    /**
     * Callback interface for which parent Fragment is required to implement
     */
    public interface OnFragmentCloseListener {
        void closeFragment();
    }

    /**
     * Used for passing the interface.
     * @param onFragmentCloseListener for which parent Fragment is required to implement
     */
    public void setOnFragmentCloseListener(OnFragmentCloseListener onFragmentCloseListener) {
        this.onFragmentCloseListener = onFragmentCloseListener;
    }

    @Override
    public void onClick(View view) {

        // On tablets the listener must have been set before close is clicked, since it is called
        // right after dismiss.
        if (DeviceUtils.isTablet(getActivity())) {
            dismiss();
            onFragmentCloseListener.closeFragment();
        } else
            dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, on a light Holo theme; the transparent background is applied in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_plan_preview, container);
        Window window = getDialog().getWindow();
        // The no-title feature is requested before the dialog window shows any content, which
        // Android requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content = (FrameLayout) v.findViewById(R.id.dialog_content);
        imgPreview = (ImageView) v.findViewById(R.id.img_plan_preview);
        View imgClose = v.findViewById(R.id.plan_preview_icon_close);
        imgClose.setOnClickListener(this);
        setPlan(plan);

        if (DeviceUtils.isTablet(getActivity())) {
            // On tablets, retaining the instance keeps the plan and listener fields across
            // configuration changes.
            setRetainInstance(true);
        }
        return v;
    }

    @Override
    public void onResume() {

        // size the preview image depending on device type, screen size and orientation

        final DisplayMetrics dm = content.getResources().getDisplayMetrics();
        // Both start at 0 and every branch below assigns them.
        int width = 0;
        int height = 0;

        if (DeviceUtils.isTablet(this.getActivity())) {

            // The screen_size integer resource selects the margin set on tablets; the value 7 uses
            // the first set.
            if (getActivity().getResources().getInteger(R.integer.screen_size) == 7) {
                if (!DeviceUtils.isLandscape(getActivity())) {
                    // Portrait: both side margins come off the width, and the height is the width
                    // minus a fixed offset. Example: with 1200 px width and dip2px(40) = 80, width
                    // = 1040 and height = ceil(1018.79) = 1019.
                    width = dm.widthPixels - (Screen.dip2px(40) * 2);
                    height = (int) Math.ceil(width - 21.213203435596423);
                } else {
                    height = dm.heightPixels - (Screen.dip2px(80) * 2);
                    width = (int) Math.ceil(height - 21.213203435596423);
                }
            } else {

                if (!DeviceUtils.isLandscape(getActivity())) {
                    width = dm.widthPixels - (Screen.dip2px(150) * 2);
                    // The height is derived from the width by division. Example: width 1000 gives
                    // ceil(1414.21) = 1415.
                    height = (int) Math.ceil(width / 0.7071067811865476);
                } else {
                    height = dm.heightPixels - (Screen.dip2px(50) * 2);
                    width = (int) Math.ceil(height - 21.213203435596423);
                }
            }
        } else {

            // Phones use one size regardless of orientation: width minus two 70 dp margins, with
            // the height derived as on the larger tablet in portrait.
            width = dm.widthPixels - (Screen.dip2px(70) * 2);
            height = (int) Math.ceil(width / 0.7071067811865476);
        }
        // plan may be null after recreation; the thumbnail is built on every resume when it is set.
        if (plan != null) {
            // The thumbnail is built from the width alone.
            imgPreview.setImageBitmap(plan.createThumbImage(width, false));
        }

        // The superclass resume runs after the image is set.
        super.onResume();

    }

    public void setPlan(PlanModel plan) {
        this.plan = plan;
    }

    /**
     * Returns whatever plan was last set, which may be null.
     */
    public PlanModel getData() {
        return plan;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }

}
