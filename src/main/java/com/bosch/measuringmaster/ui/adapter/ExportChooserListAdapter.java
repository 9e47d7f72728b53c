/*
 * Renders a grid of export choices in which each item is either a section heading or a selectable
 * row with a name, a creation date and a checkbox. getView caches child views in a holder kept in
 * each inflated row's tag. Each bind resets visibility, because a recycled view may have shown a
 * heading or a hidden row before. Checkbox taps go to one optional listener with the row position
 * and the group position given at construction. The adapter never changes an item's selected flag;
 * it only shows what isSelected returns.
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
import com.bosch.measuringmaster.model.measurement.ExportChooserAdapterItem;

import java.util.List;

public class ExportChooserListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Static, so every instance shares it, and each constructor call replaces it with an inflater
	 * from that caller's context.
	 */
	private static LayoutInflater inflater = null;
	private List<ExportChooserAdapterItem> gridListItems;
	/**
	 * One flag per item, sized to the item count at construction and written from the checkbox on
	 * each tap.
	 */
	private boolean[] checkBoxStateHolder;

	private Context mContext;
	/**
	 * Index of the enclosing group, passed back unchanged with every click so the listener can
	 * tell which group's grid was tapped.
	 */
	private int groupPos;

	private OnCheckBoxSelectionChanges checkBoxChangesListner;

	public ExportChooserListAdapter(Context mContext,
			List<ExportChooserAdapterItem> gridListItems, int groupPos) {

		this.gridListItems = gridListItems;
		this.groupPos = groupPos;
		this.mContext = mContext;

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
	public ExportChooserAdapterItem getItem(int position) {
		return gridListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order rather than item identity.
		return position;
	}

	/**
	 * Holds the row's child views, looked up once per inflated row so later binds skip
	 * findViewById.
	 */
	private static class ViewHolder {

		TextView labelName;
		TextView dateValue;
		CheckBox checkBoxCalculator;
		RelativeLayout layoutView;
		TextView seperationLabel;

		RelativeLayout sectionView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final ExportChooserAdapterItem gridListItem = getItem(position);

		// Inflate only when no recycled view is offered; the tag set below is what makes the
		// getTag cast in the else branch valid.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.grid_export_chooser_list,
					parent, false);
			holder = new ViewHolder();
			holder.checkBoxCalculator = (CheckBox) convertView
					.findViewById(R.id.checkbox_export_chooser);
			holder.labelName = (TextView) convertView
					.findViewById(R.id.export_chooser_name);
			holder.dateValue = (TextView) convertView
					.findViewById(R.id.export_chooser_date);
			holder.seperationLabel = (TextView) convertView
					.findViewById(R.id.separationTextLabel_export_chooser);

			holder.layoutView = (RelativeLayout) convertView
					.findViewById(R.id.layoutView_export_chooser);
			holder.sectionView = (RelativeLayout) convertView
					.findViewById(R.id.layout_section_export_chooser);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Regular row: restore the default visibility first, since a recycled view may have been a
		// section header.
		if (!gridListItem.isSectionSeperator()) {

			holder.checkBoxCalculator.setVisibility(View.VISIBLE);
			holder.layoutView.setVisibility(View.VISIBLE);
			holder.sectionView.setVisibility(View.GONE);

			// Checked state is taken from the model on every bind, so a recycled checkbox shows
			// this row's selection and not the previous row's.
			holder.checkBoxCalculator.setChecked(gridListItem.isSelected());

			// A new listener is made on each bind so it captures this row's final position,
			// replacing the one a recycled checkbox carried.
			holder.checkBoxCalculator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener below gets only the two positions, not the new checked state.
					checkBoxStateHolder[position] = ((CheckBox) v).isChecked();

					if (checkBoxChangesListner != null) {
						checkBoxChangesListner.onCheckboxClick(position,
								groupPos);
					}

				}
			});

			// Disables the checkbox when choosing is not allowed and enables it otherwise, so a
			// recycled view does not keep the previous row's state.
			if (!gridListItem.isChooseAllEnabled()) {
				holder.checkBoxCalculator.setEnabled(false);
			} else {
				holder.checkBoxCalculator.setEnabled(true);
			}

			// A name of exactly "empty" hides checkbox, label and date; the else branch restores
			// them for recycled views.
			if (gridListItem.getName().equals("empty")) {
				holder.checkBoxCalculator.setVisibility(View.GONE);
				holder.labelName.setVisibility(View.GONE);
				holder.dateValue.setVisibility(View.GONE);
			} else {
				holder.checkBoxCalculator.setVisibility(View.VISIBLE);
				holder.labelName.setVisibility(View.VISIBLE);
				holder.dateValue.setVisibility(View.VISIBLE);
			}

			// Names equal to any of these five resource strings show no date, even when the item
			// has one.
			if (gridListItem.getName().equals(
					mContext.getResources().getString(
							R.string.calculation_selected_fucntions))
					|| gridListItem.getName().equals(
							mContext.getResources().getString(
									R.string.notes_selected_fucntions))
					|| gridListItem.getName().equals(
							mContext.getResources().getString(
									R.string.todos_selected_fucntions))
					|| gridListItem.getName().equals(
							mContext.getResources().getString(
									R.string.only_self_measured))
					|| gridListItem.getName().equals(
							mContext.getResources().getString(
									R.string.no_items_to_display))) {
				holder.dateValue.setVisibility(View.GONE);
			} else {
				holder.dateValue.setVisibility(View.VISIBLE);
			}

			holder.labelName.setText(gridListItem.getName());
			holder.dateValue.setText(gridListItem.getCreatedDate());

			// A blank or whitespace-only name hides the checkbox and makes the row body INVISIBLE,
			// which keeps its space so the cell keeps its size.
			if (gridListItem.getName().trim().length() == 0) {
				holder.checkBoxCalculator.setVisibility(View.GONE);
				holder.layoutView.setVisibility(View.INVISIBLE);
			}

			// A non-null blank date does the same; a null date skips this check and setText(null)
			// leaves the date text empty.
			if (gridListItem.getCreatedDate() != null
					&& gridListItem.getCreatedDate().trim().length() == 0) {
				holder.checkBoxCalculator.setVisibility(View.GONE);
				holder.layoutView.setVisibility(View.INVISIBLE);
			}

			// Runs last, so it overrides the earlier visibility settings; INVISIBLE keeps the
			// checkbox's space.
			if (gridListItem.getName().equals(
					mContext.getResources().getString(
							R.string.no_items_to_display))) {
				holder.checkBoxCalculator.setVisibility(View.INVISIBLE);
				holder.dateValue.setVisibility(View.GONE);
			}

		} else {

			// Section header: hide the row content and show the item's name as the heading.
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
	 * Does nothing; taps are handled by the per-row listeners created in getView.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Called with the tapped row's position and the group position given to the adapter's
	 * constructor.
	 */
	public interface OnCheckBoxSelectionChanges {
		void onCheckboxClick(int position, int groupPosition);
	}

}
