/*
 * Each row view is inflated once and then reused, and getView switches between the picture card
 * and the import card depending on whether the item is null. A tap on a delete icon reaches this
 * adapter's onClick, which hands it to the listener from setOnClickListener along with the icon
 * itself. While no listener is set, taps are dropped.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.PictureModel;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.List;

/**
 * Grid adapter for the thermal images of a project. A null item renders the "import" card instead
 * of an image card; the delete icon of a card carries its picture as tag.
 */
public class PictureListAdapter extends ArrayAdapter<PictureModel> implements View.OnClickListener {

	/** Edge length of the decoded thumbnail, in pixels. */
	private static final int THUMB_SIZE = 200;

	private View.OnClickListener onClickListener;

	public PictureListAdapter(Activity activity, List<PictureModel> pictures) {
		super(activity, 0, pictures);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_picture, parent, false);
			// This is wired only when the row is first made: the adapter is the listener for every
			// row, so recycled rows keep it.
			convertView.findViewById(R.id.icon_delete_plan).setOnClickListener(this);
			// The two counters of the shared layout are hidden once here, and no later bind shows
			// them again.
			convertView.findViewById(R.id.wall_line_count).setVisibility(View.GONE);
			convertView.findViewById(R.id.thermo_count).setVisibility(View.GONE);
		}
		PictureModel picture = getItem(position);
		convertView.findViewById(R.id.relativeLayoutPlanDetailContainer).setVisibility(picture != null ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.relativeLayoutCreatePlanContainer).setVisibility(picture == null ? View.VISIBLE : View.GONE);
		// The tag is set on every bind, null included, so a reused row never reports the picture
		// it showed before.
		convertView.findViewById(R.id.icon_delete_plan).setTag(picture);
		ImageView preview = (ImageView) convertView.findViewById(R.id.img_plan_preview);
		if (picture != null) {
			((TextView) convertView.findViewById(R.id.label_plan_name)).setText(picture.getName());
			((TextView) convertView.findViewById(R.id.modified_plan_date)).setText(JsonUtils.formatDateForPlanList(picture.getCreatedDate()));
			// The image is decoded on each bind with THUMB_SIZE for both edges; without a path it
			// is cleared, so a reused row does not keep an old thumbnail.
			preview.setImageBitmap(picture.getPathToPicture() != null
					? BitmapUtils.decodeFile(picture.getPathToPicture(), THUMB_SIZE, THUMB_SIZE) : null);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}
}
