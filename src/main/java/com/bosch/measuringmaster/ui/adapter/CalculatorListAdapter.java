/*
 * Fills the calculator grid from a list of models, keeping each tile's looked-up views in a holder
 * stored in the tile's tag so recycled tiles skip the lookups. Every delete icon sends its clicks
 * to this adapter, which forwards them to whichever listener was set last. The listener then tells
 * which calculator was tapped from the model the icon carries in its tag.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.List;

/**
 * Grid adapter for the calculator tiles of a project. A null item renders the "create" tile.
 */
public class CalculatorListAdapter extends ArrayAdapter<CalculatorModel> implements View.OnClickListener {

    /**
     * Receives the delete-icon clicks; while it is null, taps on the icons do nothing.
     */
    private View.OnClickListener onClickListener;

    public CalculatorListAdapter(Activity activity, List<CalculatorModel> calculators, AppSettings appSettings) {
        super(activity, 0, calculators);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up and the click handler attached only once per inflated tile, so
        // binding below must reset every value that depends on the position.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.grid_item_calculator, null);
            holder = new ViewHolder();
            holder.detailsContainer = convertView.findViewById(R.id.relativeLayoutCalculatorDetailContainer);
            holder.createContainer = convertView.findViewById(R.id.relativeLayoutCreateCalculatorContainer);
            holder.name = (TextView) convertView.findViewById(R.id.label_calculator_item_name);
            holder.groupCount = (TextView) convertView.findViewById(R.id.calculator_group_count);
            holder.modifiedDate = (TextView) convertView.findViewById(R.id.modified_calculator_date);
            holder.delete = (ImageView) convertView.findViewById(R.id.icon_delete_calculator);
            // The tapped calculator travels in the icon's tag to the external listener.
            holder.delete.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CalculatorModel model = getItem(position);
        // Exactly one container is visible: the details for a model, the create panel for a null
        // item.
        holder.detailsContainer.setVisibility(model != null ? View.VISIBLE : View.GONE);
        holder.createContainer.setVisibility(model == null ? View.VISIBLE : View.GONE);
        if (model != null) {
            holder.name.setText(model.getName());
            // A calculator with 3 groups shows the localized group label followed by ": 3".
            holder.groupCount.setText(getContext().getResources().getString(R.string.group) + ": "
                    + model.getItemCalculatorGroups().size());
            holder.modifiedDate.setText(JsonUtils.formatDateForPlanList(model.getModifiedDate()));
        }
        // The tag is set on every bind, null included, so a recycled icon never keeps the model of
        // the row it showed before.
        holder.delete.setTag(model);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setOnClickListener was called are dropped.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    private static class ViewHolder {

        View detailsContainer;
        View createContainer;
        TextView name;
        TextView groupCount;
        TextView modifiedDate;
        ImageView delete;
    }
}
