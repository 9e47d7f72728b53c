/*
 * Binds thermal-image models to picture cards in a grid. Each card shows the name, the modified
 * date, a count of cross-hairs and a thumbnail built from the model. A null item switches the card
 * from its detail container to its alternate container. Clicks on a card's delete icon go to this
 * adapter, which passes them to the listener set through setOnClickListener. The icon's tag
 * carries the model, so that listener can tell which item was hit.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.List;

public class ThermoListAdapter extends ArrayAdapter<ThermoModel> implements View.OnClickListener, Filterable {

    /*The picture thumbnail width*/
    private static final float PICTURE_THUMB_WIDTH = 200.0f;

    Paint paint;

    private View.OnClickListener onClickListener;

    public ThermoListAdapter(Activity activity, List<ThermoModel> listPlans) {
        super(activity, 0, listPlans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated card and cached in a ViewHolder stored as the
        // view's tag; recycled cards read it back instead of searching again.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_picture, parent, false);
            holder = new ViewHolder();
            holder.planDetailsContainer = convertView.findViewById(R.id.relativeLayoutPlanDetailContainer);
            holder.createPlanContainer = convertView.findViewById(R.id.relativeLayoutCreatePlanContainer);
            holder.img_plan_preview = (ImageView) convertView.findViewById(R.id.img_plan_preview);
            holder.icon_delete_plan = (ImageView) convertView.findViewById(R.id.icon_delete_plan);
            // The adapter itself is the click target, so the outer listener can be replaced later
            // through setOnClickListener without rebinding any card.
            holder.icon_delete_plan.setOnClickListener(this);
            holder.wallLineCount = (TextView) convertView.findViewById(R.id.wall_line_count);
            // The card layout carries two counters; this adapter hides the wall-line one and shows
            // the thermo one.
            holder.wallLineCount.setVisibility(View.GONE);
            holder.thermoCount = (TextView) convertView.findViewById(R.id.thermo_count);
            holder.thermoCount.setVisibility(View.VISIBLE);
            holder.label_plan_name = (TextView) convertView.findViewById(R.id.label_plan_name);
            holder.planModifiedDate = (TextView) convertView.findViewById(R.id.modified_plan_date);
            // This resolves the same wall_line_count view as wallLineCount, so shapesCounter
            // points at the hidden counter.
            holder.shapesCounter = (TextView) convertView.findViewById(R.id.wall_line_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ThermoModel model = getItem(position);
        // Exactly one of the two containers is visible: details for a real model, the alternate
        // container for a null item.
        holder.planDetailsContainer.setVisibility(model != null ? View.VISIBLE : View.GONE);
        holder.createPlanContainer.setVisibility(model == null ? View.VISIBLE : View.GONE);
        holder.label_plan_name.setText(model != null ? model.getName() : null);

        if (model != null) {
            // A null cross-hair list shows 0, the same as an empty one.
            if (model.getAllCrossHairs() != null) {
                holder.thermoCount.setText(String.valueOf(model.getAllCrossHairs().size()));
            } else {
                holder.thermoCount.setText(String.valueOf(0));
            }
        }
        holder.planModifiedDate.setText(model != null ? JsonUtils.formatDateForPlanList(model.getModifiedDate()) : null);
        // The tag is set on every bind, so a recycled icon never keeps an older model; a null item
        // leaves the tag null.
        holder.icon_delete_plan.setTag(model);

        // reset the shapes counter on card view
        holder.shapesCounter.setText("0");

        final Bitmap bitmap;

        if (model != null) {
            // The thumbnail is created anew from the model on every bind, with no caching in this
            // adapter.
            bitmap = model != null ? model.createThermoThumbImage(getContext()) : null;

            if (model != null) {
                holder.img_plan_preview.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    private static class ViewHolder {

        View planDetailsContainer;
        View createPlanContainer;
        TextView label_plan_name;
        TextView thermoCount;
        TextView wallLineCount;
        TextView planModifiedDate;
        ImageView img_plan_preview;
        ImageView icon_delete_plan;
        TextView shapesCounter;
    }
}
