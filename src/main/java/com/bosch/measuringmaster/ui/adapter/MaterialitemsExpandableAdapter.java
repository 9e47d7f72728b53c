/*
 * Shows an expandable list of string group headers, each with exactly one child that is a grid of
 * MaterialCalculatorAdapter items. Each group's items come from the map under its position as a
 * string, so keys must be "0", "1", … in header order. Taps in an inner grid reach onCheckboxClick
 * and are forwarded to the outer listener as (group, position). setCheckBoxChangesListener must be
 * called before any tap, since the listener is used without a null check.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.CustomGridView;
import com.bosch.measuringmaster.model.MaterialAdapterItem;
import com.bosch.measuringmaster.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;

public class MaterialitemsExpandableAdapter extends BaseExpandableListAdapter
		implements MaterialCalculatorAdapter.OnCheckBoxSelectionChanges {

	private Context mContex;
	private List<String> mListGroupHeader;
	private HashMap<String, List<MaterialAdapterItem>> mListChildElements;
	private LayoutInflater mInflater;
	/**
	 * Outer receiver of taps, given as (groupPosition, position).
	 */
	private OnCheckBoxSelectionChanges checkBoxChangesListener;

	public void setCheckBoxChangesListener(
			OnCheckBoxSelectionChanges checkBoxChangesListener) {
		this.checkBoxChangesListener = checkBoxChangesListener;
	}

	public MaterialitemsExpandableAdapter(Context context,
			List<String> listGroupHeader,
			HashMap<String, List<MaterialAdapterItem>> listChildElements) {
		this.mContex = context;
		this.mListGroupHeader = listGroupHeader;
		this.mListChildElements = listChildElements;
		this.mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getGroupCount() {
		return mListGroupHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the grid showing all of that group's items.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroupHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Uses the stringified group position as the key, for example group 0 uses key "0", and
		// returns that list's size.
		return mListChildElements.get(String.valueOf(groupPosition))
				.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String groupName = (String) getGroup(groupPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_section_header,
					parent, false);
		}
		TextView headerText = (TextView) convertView
				.findViewById(R.id.seperationText);
		// Unlike the calculator list's header, this one sets only the text and touches no
		// separator.
		headerText.setText(groupName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view, parent, false);
		}
		CustomGridView gridView = (CustomGridView) convertView
				.findViewById(R.id.customGridViewItems);
		gridView.setColumnWidth(3);
		// Column count follows orientation on every bind: three in landscape, two in portrait.
		gridView.setNumColumns(DeviceUtils.isLandscape(mContex) ? 3
				: 2);

		// The inner adapter is rebuilt on each child bind and carries this group's position so its
		// taps report the right group.
		if (mListChildElements != null) {

			List<MaterialAdapterItem> tempList = mListChildElements
					.get(String.valueOf(groupPosition));

			MaterialCalculatorAdapter adapter = new MaterialCalculatorAdapter(
					mContex, tempList, groupPosition);
			adapter.setCheckBoxChangesListner(this);
			gridView.setAdapter(adapter);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onCheckboxClick(int position, int groupPosition) {
		// Swaps the inner (position, group) order into the outer (group, position) order.
		checkBoxChangesListener.onCheckBoxClick(groupPosition, position);
	}

	/**
	 * Receives the group index first, then the item position within that group's grid.
	 */
	public interface OnCheckBoxSelectionChanges {
		void onCheckBoxClick(int groupPosition, int position);

	}

}
