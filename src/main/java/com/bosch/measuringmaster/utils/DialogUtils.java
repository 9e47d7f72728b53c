/*
 * Shows a modal dialog that sends the user to a store listing, chosen by screen type, and stores a
 * per-type "don't show again" choice in SharedPreferences. showUpdatePopUp decides whether to show
 * it from a DateUtils release-date check and the stored flag. showDialog builds the dialog from a
 * layout, and both of its buttons call handleCheckBoxPreference to save the checkbox. The stored
 * keys are UpdateBannerTwo for "OVERVIEW" and UpdateBannerTwoThermal for every other type.
 */
package com.bosch.measuringmaster.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bosch.measuringmaster.R;

public class DialogUtils {

    public static void showUpdatePopUp(Context context, boolean updateBannerTwo, String type, SharedPreferences.Editor editor, SharedPreferences sharedPreferences) {
        // Any type other than "OVERVIEW" is checked against the "THERMAL" release date.
        if (type.equals("OVERVIEW") ? DateUtils.isSystemDateAfterRelease("OVERVIEW") : DateUtils.isSystemDateAfterRelease("THERMAL")) {
            if (type.equals("OVERVIEW")) {
                // A true updateBannerTwo shows the dialog even after the user opted out; otherwise
                // it appears only while the stored flag is false.
                if (updateBannerTwo) {
                    showDialog(context, true, type, sharedPreferences, editor);
                } else if (!sharedPreferences.getBoolean("UpdateBannerTwo", false))
                    showDialog(context, true, type, sharedPreferences, editor);
            } else {
                if (updateBannerTwo) {
                    showDialog(context, true, type, sharedPreferences, editor);
                } else if (!sharedPreferences.getBoolean("UpdateBannerTwoThermal", false))
                    showDialog(context, true, type, sharedPreferences, editor);
            }
        }
    }

    public static void showDialog(Context context, boolean bannerTwo, String screenType, SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_play_store_app);
        dialog.setTitle(null);
        Button submitButton = (Button) dialog.findViewById(R.id.button_feedback_submit);
        Button cancelButton = (Button) dialog.findViewById(R.id.button_feedback_cancel);
        TextView textDescription = (TextView) dialog.findViewById(R.id.textDescription);
        TextView textHeader = (TextView) dialog.findViewById(R.id.textHeader);
        textHeader.setText(context.getString(R.string.banner_header_one));
        submitButton.setText(context.getString(R.string.dialog_more));
        cancelButton.setText(context.getString(R.string.dialog_cancel));
        CheckBox dontShowCheckbox = (CheckBox) dialog.findViewById(R.id.checkbox_feedback_dont_show);
        dontShowCheckbox.setText(context.getString(R.string.checkbox_text));
        // The checkbox starts from the stored flag, so reopening the dialog shows the earlier
        // choice; with bannerTwo false the layout's default description and an unchecked box are
        // kept.
        if (screenType.equals("OVERVIEW")) {
            if (bannerTwo) {
                textDescription.setText(context.getString(R.string.banner_description_two));
                dontShowCheckbox.setChecked(sharedPreferences.getBoolean("UpdateBannerTwo", false));
            }
        } else {
            if (bannerTwo) {
                textDescription.setText(context.getString(R.string.banner_header_thermal_two));
                dontShowCheckbox.setChecked(sharedPreferences.getBoolean("UpdateBannerTwoThermal", false));
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent applicationIntent;
                applicationIntent = new Intent(Intent.ACTION_VIEW);
                // Only the exact "THERMAL" type opens the thermal listing; every other type opens
                // the other listing.
                if(screenType.equals("THERMAL"))
                    applicationIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bosch.ptmt.thermal"));
                else
                    applicationIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bosch.ptmt.measrOn"));

                // Restricting the intent to the store app package means startActivity throws
                // ActivityNotFoundException if that app is missing.
                applicationIntent.setPackage("com.android.vending");
                context.startActivity(applicationIntent);
                // The checkbox state is saved after the store is launched.
                handleCheckBoxPreference(dontShowCheckbox, bannerTwo, editor, screenType);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleCheckBoxPreference(dontShowCheckbox, bannerTwo, editor, screenType);
                dialog.dismiss();
            }
        });

        // The dialog cannot be dismissed with back or an outside tap, so one of the two buttons,
        // and its preference save, always closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void handleCheckBoxPreference(CheckBox dontShowCheckbox, boolean bannerTwo, SharedPreferences.Editor editor, String screenType) {
        // Both branches store the checkbox state under the key for the screen type; with bannerTwo
        // false nothing is written, and apply saves the change in the background.
        if (dontShowCheckbox.isChecked()) {
            if (screenType.equals("OVERVIEW")) {
                if (bannerTwo)
                    editor.putBoolean("UpdateBannerTwo", true);
            } else {
                if (bannerTwo)
                    editor.putBoolean("UpdateBannerTwoThermal", true);
            }


            editor.apply();
        } else {
            if (screenType.equals("OVERVIEW")) {
                if (bannerTwo)
                    editor.putBoolean("UpdateBannerTwo", false);
            } else {
                if (bannerTwo)
                    editor.putBoolean("UpdateBannerTwoThermal", false);
            }

            editor.apply();
        }
    }

}
