package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.ThermalImageAdapterItem;
import com.bosch.measuringmaster.utils.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * Grid of the downloaded images of the thermal camera taken on one day, each with a check box
 * that chooses it for the import.
 */
public class ThermalImageAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Told the position of an image whose check box was tapped and the day group of the grid.
	 */
	public interface OnCheckBoxSelectionChanges {
		void onCheckboxClick(int position, int groupPosition);
	}

	/** Edge length of the decoded preview, in pixels. */
	private static final int PREVIEW_SIZE = 160;

	private final Context context;
	private final List<ThermalImageAdapterItem> items;
	private final int groupPosition;
	private OnCheckBoxSelectionChanges checkBoxChangesListener;

	public ThermalImageAdapter(Context context, List<ThermalImageAdapterItem> items, int groupPosition) {
		this.context = context;
		this.items = items;
		this.groupPosition = groupPosition;
	}

	public void setCheckBoxChangesListner(OnCheckBoxSelectionChanges listener) {
		checkBoxChangesListener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public ThermalImageAdapterItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item_thermal_image, null);
		}
		ThermalImageAdapterItem item = getItem(position);
		// the images wait in the temporary import folder until they are imported
		File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				".GTC_TEMP/" + item.getName());
		((ImageView) convertView.findViewById(R.id.thermal_image_preview))
				.setImageBitmap(BitmapUtils.decodeFile(image.getPath(), PREVIEW_SIZE, PREVIEW_SIZE));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.thermal_image_checkbox);
		checkBox.setChecked(item.isSelected());
		checkBox.setTag(position);
		checkBox.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View checkBox) {
		if (checkBoxChangesListener != null) {
			checkBoxChangesListener.onCheckboxClick((Integer) checkBox.getTag(), groupPosition);
		}
	}
}
