package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.CustomGridView;
import com.bosch.measuringmaster.model.measurement.ExportChooserAdapterItem;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the project export chooser: one group per kind of content, titled by its header,
 * which expands into one row holding a grid of the group's rows (choose-all row and items). The
 * rows of group i are stored under the key String.valueOf(i). Check box clicks in a grid are
 * passed on with the group and row position.
 */
public class ProjectExportChooserExpandableListAdapter extends BaseExpandableListAdapter
		implements ExportChooserListAdapter.OnCheckBoxSelectionChanges {

	private final Context context;
	private final List<String> headers;
	private final HashMap<String, List<ExportChooserAdapterItem>> children;
	private final LayoutInflater inflater;
	private OnCheckBoxSelectionChanges checkBoxChangesListener;

	public ProjectExportChooserExpandableListAdapter(Context context, List<String> headers,
													 HashMap<String, List<ExportChooserAdapterItem>> children) {
		this.context = context;
		this.headers = headers;
		this.children = children;
		this.inflater = LayoutInflater.from(context);
	}

	public void setCheckBoxChangesListener(OnCheckBoxSelectionChanges checkBoxChangesListener) {
		this.checkBoxChangesListener = checkBoxChangesListener;
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	/**
	 * Each group has a single child: the grid of its rows.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public List<ExportChooserAdapterItem> getChild(int groupPosition, int childPosition) {
		return children.get(String.valueOf(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_section_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.seperationText)).setText(getGroup(groupPosition));
		return convertView;
	}

	/**
	 * A new grid adapter is bound every time, so the check boxes show the rows' current state.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view, parent, false);
		}
		CustomGridView gridView = convertView.findViewById(R.id.customGridViewItems);
		ExportChooserListAdapter gridAdapter = new ExportChooserListAdapter(context, getChild(groupPosition, 0),
				groupPosition);
		gridAdapter.setCheckBoxChangesListner(this);
		gridView.setAdapter(gridAdapter);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onCheckboxClick(int position, int groupPosition) {
		if (checkBoxChangesListener != null) {
			checkBoxChangesListener.onCheckBoxClickExportChooser(groupPosition, position);
		}
	}

	/**
	 * Told of every click on a row's check box.
	 */
	public interface OnCheckBoxSelectionChanges {
		void onCheckBoxClickExportChooser(int groupPosition, int childPosition);
	}
}
