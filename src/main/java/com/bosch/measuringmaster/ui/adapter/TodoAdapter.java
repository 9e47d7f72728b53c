package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.NoteTodoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The open or the done items of a to-do list. A tap on the tick box (R.id.popover_todo_item_detail)
 * or on the remove button (R.id.popover_todo_item_done) is reported to the item click listener
 * with the id of the tapped view as the row id.
 */
public class TodoAdapter extends BaseAdapter {

    private final Context context;
    private final int resource;
    private final boolean completed;
    private final List<NoteTodoModel> todos = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * @param completed true for the list of the done items, false for the open ones
     */
    public TodoAdapter(Context context, int resource, boolean completed) {
        this.context = context;
        this.resource = resource;
        this.completed = completed;
    }

    /**
     * Shows the items of the list that are done (completed list) or open.
     */
    public void set(List<NoteTodoModel> allTodos) {
        todos.clear();
        for (NoteTodoModel todo : allTodos) {
            if (todo.isDone() == completed) {
                todos.add(todo);
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return todos.size();
    }

    @Override
    public NoteTodoModel getItem(int position) {
        return todos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
        }
        NoteTodoModel todo = getItem(position);
        CheckBox tick = (CheckBox) convertView.findViewById(R.id.popover_todo_item_detail);
        TextView text = (TextView) convertView.findViewById(R.id.popover_todo_item_text);
        View remove = convertView.findViewById(R.id.popover_todo_item_done);

        tick.setChecked(todo.isDone());
        text.setText(todo.getText());
        if (todo.isDone()) {
            text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            text.setPaintFlags(text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((AdapterView<?>) parent, v, position, v.getId());
                }
            }
        };
        tick.setOnClickListener(clickListener);
        remove.setOnClickListener(clickListener);
        return convertView;
    }
}
