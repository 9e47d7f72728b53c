/*
 * Shows each attach target as one row of text holding the target's name, and uses the positions as
 * row ids.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.ToDoAttachModel;

import java.util.ArrayList;

/**
 * The names of the plans, walls, pictures or thermo measurings a note or to-do can be attached to.
 */
public class NotesTodoAttachmentListAdapter extends BaseAdapter {

    /**
     * The caller's list itself is kept, not a copy, so getCount and getView read whatever it holds
     * at the time.
     */
    private final ArrayList<ToDoAttachModel> items;
    private final Context context;

    public NotesTodoAttachmentListAdapter(ArrayList<ToDoAttachModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ToDoAttachModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root must itself be a TextView, because the row is cast to one below; a
            // recycled row skips inflation and only gets its new text.
            convertView = View.inflate(context, R.layout.list_item_attach, null);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
