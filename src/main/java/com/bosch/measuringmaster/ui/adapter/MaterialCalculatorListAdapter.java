/*
 * Binds material calculation items into a grid in which each item is either a section heading or a
 * row with a name, an area value and a checkbox. getView keeps child views in a holder stored in
 * each inflated row's tag. Each bind resets visibility, because a recycled view may have shown a
 * heading or a hidden row. Checkbox taps go to one optional listener with the row position and the
 * group position fixed at construction.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.MaterialCalculatorAdapterItem;

import java.util.List;

public class MaterialCalculatorListAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Static, shared by all instances and replaced by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	private List<MaterialCalculatorAdapterItem> gridListItems;
	/**
	 * One flag per item, sized at construction and written from the checkbox on each tap.
	 */
	private boolean[] checkBoxStateHolder;

	/**
	 * Group index passed back unchanged with every click so the listener knows which group's grid
	 * it came from.
	 */
	private int groupPos;

	private OnCheckBoxSelectionChanges checkBoxChangesListner;

	public MaterialCalculatorListAdapter(Context mContext, List<MaterialCalculatorAdapterItem> gridListItems, int groupPos) {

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
	public MaterialCalculatorAdapterItem getItem(int position) {
		return gridListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views found once per inflated row and reused through the view's tag.
	 */
	private static class ViewHolder {

		TextView labelName;
		TextView area_value;
		TextView seperationLabel;
		CheckBox checkBoxCalculator;
		RelativeLayout layoutView;

		RelativeLayout sectionView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final MaterialCalculatorAdapterItem gridListItem = getItem(position);

		// Inflate only without a recycled view; otherwise the holder comes from the tag set below.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.grid_material_calculator_list, parent, false);
			holder = new ViewHolder();
			holder.checkBoxCalculator = (CheckBox) convertView
					.findViewById(R.id.checkbox_material_calculator_list);
			holder.labelName = (TextView) convertView
					.findViewById(R.id.area_label_name);

			holder.area_value = (TextView) convertView
					.findViewById(R.id.area_value);

			holder.seperationLabel = (TextView) convertView
					.findViewById(R.id.separationTextLabel);

			holder.layoutView = (RelativeLayout) convertView
					.findViewById(R.id.layoutView_material_list);
			holder.sectionView = (RelativeLayout) convertView
					.findViewById(R.id.layout_section_material_list);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Regular row: undo any header layout a recycled view may carry.
		if (!gridListItem.isSectionSeperator()) {

			holder.checkBoxCalculator.setVisibility(View.VISIBLE);
			holder.layoutView.setVisibility(View.VISIBLE);
			holder.sectionView.setVisibility(View.GONE);

			// Checked state comes from the model on each bind, never from the recycled view.
			holder.checkBoxCalculator.setChecked(gridListItem.isSelected());

			// New listener per bind so the captured position matches this row.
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
			// A null area gives setText(null), which leaves the text empty.
			holder.area_value
					.setText(gridListItem.getMaterialArea());

			// A blank name hides the checkbox and makes the row INVISIBLE, keeping its grid space.
			if (gridListItem.getName().trim().length() == 0) {
				holder.checkBoxCalculator.setVisibility(View.GONE);
				holder.layoutView.setVisibility(View.INVISIBLE);
			}

			// A non-null area that trims to nothing, such as "  ", also hides the row; a null area
			// skips this check.
			if (gridListItem.getMaterialArea() != null && gridListItem.getMaterialArea().trim().length() == 0) {
				holder.checkBoxCalculator.setVisibility(View.GONE);
				holder.layoutView.setVisibility(View.INVISIBLE);
			}

		} else {

			// Header: hide row content and show the item's name as the heading.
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

	@Override
	public void onClick(View v) {
	}

	/**
	 * Receives the tapped row's position and the group position given to the constructor.
	 */
	public interface OnCheckBoxSelectionChanges {
		void onCheckboxClick(int position, int groupPosition);
	}
}
