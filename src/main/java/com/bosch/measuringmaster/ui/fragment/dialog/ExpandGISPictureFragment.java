/*
 * Opens a full-screen-sized, titleless dialog showing one picture file. Any tap on the close view
 * dismisses it.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.utils.BitmapUtils;

/**
 * Shows the picture the thermal detector took with a measurement, as large as the screen.
 */
public class ExpandGISPictureFragment extends DialogFragment implements View.OnClickListener {

	private String pathToDisplayPicture;

	/**
	 * @param context the screen showing the picture
	 */
	public static ExpandGISPictureFragment newInstance(Context context) {
		return new ExpandGISPictureFragment();
	}

	public void setPathToDisplayPicture(String path) {
		// Must be set before the view is created. Without a path, the image view stays empty.
		pathToDisplayPicture = path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The feature is requested before the content is set, as the window requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_expand_gis_picture, container, false);
		view.findViewById(R.id.gis_picture_close).setOnClickListener(this);
		if (pathToDisplayPicture != null) {
			// The screen's pixel width and height are passed to BitmapUtils.decodeFile as the size
			// for the picture.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			((ImageView) view.findViewById(R.id.gis_picture_expanded))
					.setImageBitmap(BitmapUtils.decodeFile(pathToDisplayPicture, metrics.widthPixels, metrics.heightPixels));
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}
}
