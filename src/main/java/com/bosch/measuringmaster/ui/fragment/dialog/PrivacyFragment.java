/*
 * Shows the privacy statement in a dialog. onCreateView inflates the shared imprint layout, sets
 * the privacy heading, makes the close icon dismiss the dialog, then picks a locale and loads the
 * matching HTML asset into a WebView. readFile supplies the asset text, and an empty result for
 * the localized file makes onCreateView retry with the default file name.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.settings.ISettingsManager;
import com.bosch.measuringmaster.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Shows the privacy statement dialog
 */

public class PrivacyFragment extends DialogFragment implements View.OnClickListener {

    public static PrivacyFragment newInstance(Context context) {
        return new PrivacyFragment();
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view given this listener, so any click here simply closes the
        // dialog.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fragment_dialog_imprint, container);
        // The title bar has to be requested off before the dialog's content is set, which is why
        // this runs during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_title_text);
        headerTitle.setText(R.string.privacy_statement);

        View imgIcon = dialogView.findViewById(R.id.imprint_icon_close);
        imgIcon.setOnClickListener(this);

        WebView webView = (WebView) dialogView.findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The WebView is drawn with a software layer rather than a hardware one.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // The device locale is the starting value, and the locale chosen in the app settings
        // replaces it whenever the settings manager is available.
        Locale currentLocale = Locale.getDefault();
        ISettingsManager settingsManager = MeasuringMasterApp.getSettingsManager(getActivity());
        if (settingsManager != null) {
            currentLocale = settingsManager.getAppSettings().getLocale();
        }

        String fileName = FileUtils.getFilename(currentLocale, "privacy");
        // Localized privacy files are read from the privacy/mt1 folder of the app assets.
        String data = readFile("privacy/mt1/" + fileName);

        // Relative references inside the loaded HTML resolve against the privacy folder of the app
        // assets.
        String baseURL = "file:///android_asset/privacy/";
        // fall back to the default privacy file if the localized one is missing or empty
        if (data.isEmpty()) {
            // A null locale is passed here instead of the chosen one to get the file name used
            // when no localized file exists.
            fileName = FileUtils.getFilename(null, "privacy");
            fileName = "privacy/mt1/" + fileName;
            data = readFile(fileName);
        }

        // A null MIME type lets the WebView treat the data as HTML, and the text is decoded as
        // UTF-8.
        webView.loadDataWithBaseURL(baseURL, data, null, "UTF-8", null);


        // The window background is made transparent so only the layout's own drawing shows around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogView;
    }

    /**
     * Reads an asset as UTF-8 line by line and joins the lines with no separator, so every line
     * break is dropped. If opening or reading fails, the IOException is logged and the text read
     * so far is returned. When the asset does not exist this is an empty string, which triggers
     * the fallback in onCreateView.
     */
    private String readFile(String fileName) {
        StringBuilder fileContent = new StringBuilder();
        String line;
        BufferedReader reader;

        try {
            InputStream is = getActivity().getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            //checks if the end of file is reached.
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }
            reader.close();
        } catch (IOException e) {
            //if some IO exception occurs.
            Log.e("FaqFragment ", "IOException ", e);
        }

        return fileContent.toString();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
