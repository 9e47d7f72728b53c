/*
 * Shows thermal images grouped under checkable, titled headers. Each group expands into a single
 * child row that holds a four-column grid of that group's images. Group order comes from the
 * insertion order of the LinkedHashMap that maps titles to checked flags, and each title is the
 * key for its image list in the second map. A header checkbox click flips the flag in that shared
 * map and is reported through the nested listener. Per-image checkbox clicks arrive from each
 * grid's ThermalImageAdapter and are forwarded to the same listener.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.CustomGridView;
import com.bosch.measuringmaster.model.ThermalImageAdapterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ThermalImportChooserExpandableListAdapter extends BaseExpandableListAdapter implements ExportChooserListAdapter.OnCheckBoxSelectionChanges, ThermalImageAdapter.OnCheckBoxSelectionChanges {

    private Context mContex;
    /**
     * Maps each title to its group-checked flag, and its iteration order defines the group
     * positions. Header clicks write back into this same map object, so the caller that passed it
     * in sees the new flags.
     */
    private LinkedHashMap<String, Boolean> mListGroupHeader;
    /**
     * Image items for each group, looked up by the group title rather than by position, so the
     * HashMap's own ordering does not matter.
     */
    private HashMap<String, List<ThermalImageAdapterItem>> mListChildElements;

    /**
     * Receives both group and single-image checkbox events. It is dereferenced without a null
     * check, so it must be set before the user taps any checkbox.
     */
    private OnCheckBoxSelectionChanges checkBoxChangesListner;
    private LayoutInflater mInflater;

    public ThermalImportChooserExpandableListAdapter(Context mContex, LinkedHashMap<String, Boolean> mListGroupHeader,
                                                     HashMap<String, List<ThermalImageAdapterItem>> mListChildElements) {
        super();
        this.mContex = mContex;
        this.mListGroupHeader = mListGroupHeader;
        this.mListChildElements = mListChildElements;
        mInflater = LayoutInflater.from(mContex);

    }

    public void setCheckBoxChangesListener(OnCheckBoxSelectionChanges checkBoxChangesListener) {
        this.checkBoxChangesListner = checkBoxChangesListener;
    }

    /**
     * Returns the whole item list of the group rather than one item, matching the one child row
     * per group. The position is turned into a key by copying the key set into a list and indexing
     * it.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return mListChildElements.get(new ArrayList<>(mListGroupHeader.keySet()).get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A row is inflated only when none is recycled; a reused row keeps its grid and simply
        // receives a new adapter below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view, parent, false);
        }
        CustomGridView gridView = (CustomGridView) convertView.findViewById(R.id.customGridViewItems);
        gridView.setVerticalSpacing(10);
        gridView.setColumnWidth(3);
        gridView.setNumColumns(4);

        if (mListChildElements != null) {

            // A new grid adapter is built on every bind. Passing groupPosition lets its checkbox
            // callbacks say which group they came from.
            ThermalImageAdapter myList = new ThermalImageAdapter(mContex, mListChildElements.get(new ArrayList<>
                    (mListGroupHeader.keySet()).get
                    (groupPosition)), groupPosition);
            myList.setCheckBoxChangesListner(this);
            gridView.setAdapter(myList);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: the grid row that shows every image of the group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        String groupTitle = new ArrayList<>(mListGroupHeader.keySet()).get(groupPosition);
        return groupTitle;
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_section_header, parent, false);
        }
        convertView.setBackgroundResource(R.color.white);
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.seperationText);
        final CheckBox view_check = (CheckBox) convertView.findViewById(R.id.checkbox_preview);
        view_check.setVisibility(View.VISIBLE);

        lblListHeader.setText(headerTitle);

        // Adding trigger on group click check box
        if (new ArrayList<>(mListGroupHeader.values()).get(groupPosition)) {
            view_check.setChecked(true);
        } else {
            view_check.setChecked(false);
        }
        view_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored flag for this group. The listener then gets the checkbox's own
                // checked state, which Android has already toggled by the time onClick runs.
                if (new ArrayList<>(mListGroupHeader.values()).get(groupPosition)) {
                    mListGroupHeader.put(new ArrayList<>(mListGroupHeader.keySet()).get(groupPosition), false);
                } else {
                    mListGroupHeader.put(new ArrayList<>(mListGroupHeader.keySet()).get(groupPosition), true);
                }
                checkBoxChangesListner.onCheckBoxGroupClick(groupPosition, view_check.isChecked());

            }
        });
        ImageView view_expand = (ImageView) convertView.findViewById(R.id.show_expand_view_export);

        // The expand arrow in the shared header layout is not used here.
        view_expand.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onCheckboxClick(int position, int groupPosition) {
        // The arguments are swapped on the way out: the grid reports (position, group) and the
        // listener takes (group, child).
        checkBoxChangesListner.onCheckBoxClickExportChooser(groupPosition, position);
    }

    public interface OnCheckBoxSelectionChanges {
        void onCheckBoxGroupClick(int groupPosition, boolean checked);

        void onCheckBoxClickExportChooser(int groupPosition, int childPosition);
    }
}
