/*
 * Binds material items into a grid in which each item is either a section heading or a row with a
 * preview bitmap, a name and a checkbox. getView caches each row's child views in a holder kept in
 * the view's tag. Each bind resets visibility and the image, so a recycled cell shows only its
 * current item. Checkbox taps go to one optional listener with the row position and the group
 * position fixed at construction. Selection shown comes from each item's isSelected.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.MaterialAdapterItem;

import java.util.List;

public class MaterialCalculatorAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Static, so all instances share it, and each constructor call replaces it with an inflater
	 * from that caller's context.
	 */
	private static LayoutInflater inflater = null;
	private List<MaterialAdapterItem> gridListItems;
	/**
	 * Flags sized to the item count at construction, updated from the checkbox on each tap.
	 */
	private boolean[] checkBoxStateHolder;
	private int groupPos;

	private OnCheckBoxSelectionChanges checkBoxChangesListner;

	public MaterialCalculatorAdapter(Context mContext,
			List<MaterialAdapterItem> gridListItems, int groupPos) {

		this.gridListItems = gridListItems;
		this.groupPos = groupPos;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		checkBoxStateHolder = new boolean[this.gridListItems.size()];
		for (int i = 0; i < this.gridListItems.size(); i++) {
			checkBoxStateHolder[i] = false;
		}
	}

	@Override
	public int getCount() {

		return gridListItems.size();
	}

	@Override
	public MaterialAdapterItem getItem(int position) {
		return gridListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views looked up once per inflated cell and reused on later binds through the view's
	 * tag.
	 */
	private static class ViewHolder {
		ImageView previewImage;
		TextView labelName;
		TextView seperationLabel;
		CheckBox checkBoxCalculator;
		RelativeLayout layoutView;

		RelativeLayout sectionView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final MaterialAdapterItem gridListItem = getItem(position);

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.grid_material_calculator,
					parent, false);
			holder = new ViewHolder();
			holder.checkBoxCalculator = (CheckBox) convertView
					.findViewById(R.id.checkbox_material_calculator);
			holder.labelName = (TextView) convertView
					.findViewById(R.id.label_name);
			holder.seperationLabel = (TextView) convertView
					.findViewById(R.id.seperationText);

			holder.previewImage = (ImageView) convertView
					.findViewById(R.id.img_preview);

			holder.layoutView = (RelativeLayout) convertView
					.findViewById(R.id.layoutView);
			holder.sectionView = (RelativeLayout) convertView
					.findViewById(R.id.layout_section);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Regular item: make image, checkbox and row visible again, since a recycled cell may have
		// been a header.
		if (!gridListItem.isSectionSeperator()) {

			holder.previewImage.setVisibility(View.VISIBLE);
			holder.checkBoxCalculator.setVisibility(View.VISIBLE);
			holder.layoutView.setVisibility(View.VISIBLE);
			holder.sectionView.setVisibility(View.GONE);

			// Set from the model each bind so a recycled checkbox does not show another item's
			// state.
			holder.checkBoxCalculator.setChecked(gridListItem.isSelected());

			// A fresh listener each bind captures this item's position and replaces the recycled
			// cell's old one.
			holder.checkBoxCalculator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					checkBoxStateHolder[position] = ((CheckBox) v).isChecked();

					if (checkBoxChangesListner != null) {
						checkBoxChangesListner.onCheckboxClick(position,
								groupPos);
					}

				}
			});

			holder.labelName.setText(gridListItem.getName());

			// A blank or whitespace-only name hides the checkbox and makes the row INVISIBLE,
			// keeping its space in the grid.
			if (gridListItem.getName().trim().length() == 0) {
				holder.checkBoxCalculator.setVisibility(View.GONE);
				holder.layoutView.setVisibility(View.INVISIBLE);
			}

			// The bitmap is read from the same list element getItem returned; setImageBitmap(null)
			// leaves the image empty.
			Bitmap bm = gridListItem != null ? gridListItems.get(position)
					.getPreviewImage() : null;

			holder.previewImage.setImageBitmap(bm);
		} else {

			// Headers clear the bitmap so a recycled cell does not keep a previous item's image.
			holder.previewImage.setImageBitmap(null);
			holder.previewImage.setVisibility(View.GONE);
			holder.checkBoxCalculator.setVisibility(View.GONE);
			holder.layoutView.setVisibility(View.GONE);
			holder.sectionView.setVisibility(View.VISIBLE);
			holder.seperationLabel.setText(gridListItem.getName());
		}

		return convertView;
	}

	public OnCheckBoxSelectionChanges getCheckBoxChangesListner() {
		return checkBoxChangesListner;
	}

	/**
	 * With no listener set, a tap only updates checkBoxStateHolder.
	 */
	public void setCheckBoxChangesListner(
			OnCheckBoxSelectionChanges checkBoxChangesListner) {
		this.checkBoxChangesListner = checkBoxChangesListner;
	}

	/**
	 * Does nothing; taps are handled by the per-item listeners made in getView.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Receives the tapped item's position and the group position given to the constructor.
	 */
	public interface OnCheckBoxSelectionChanges {
		void onCheckboxClick(int position, int groupPosition);
	}

}
