/*
 * Each row view is inflated once and reused, and every bind shows either five plan views or the
 * create view, depending on whether the item is null. Taps on the preview and delete icons reach
 * this adapter's onClick and go on to the listener from setOnClickListener, which gets the tapped
 * icon itself. Taps are dropped while no listener is set.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.List;

/**
 * Grid adapter for the plans of a project. A null item renders the "create" card; the preview and
 * delete icons of a plan card carry the plan as tag and are passed to the click listener.
 */
public class PlanListAdapter extends ArrayAdapter<PlanModel> implements View.OnClickListener {

	private View.OnClickListener onClickListener;

	public PlanListAdapter(Activity activity, List<PlanModel> plans) {
		super(activity, 0, plans);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// It is inflated without a parent, so the grid passes no layout params to the item's
			// root.
			convertView = View.inflate(getContext(), R.layout.grid_item_plan, null);
			// Click wiring happens only at inflation, because the same adapter listens for every
			// row.
			convertView.findViewById(R.id.icon_show_plan_preview).setOnClickListener(this);
			convertView.findViewById(R.id.icon_delete_plan).setOnClickListener(this);
		}
		PlanModel plan = getItem(position);
		int planVisibility = plan != null ? View.VISIBLE : View.GONE;
		for (int id : new int[]{R.id.plan_item_preview, R.id.plan_item_name, R.id.plan_item_date, R.id.icon_show_plan_preview, R.id.icon_delete_plan}) {
			convertView.findViewById(id).setVisibility(planVisibility);
		}
		convertView.findViewById(R.id.plan_item_create).setVisibility(plan == null ? View.VISIBLE : View.GONE);
		// Both tags are rewritten on every bind, null for the create card, so a recycled row
		// cannot report the plan it showed before.
		convertView.findViewById(R.id.icon_show_plan_preview).setTag(plan);
		convertView.findViewById(R.id.icon_delete_plan).setTag(plan);
		// The thumbnail comes ready-made from the plan, with no decoding here; on the create card
		// the name, date and preview keep stale values but stay hidden.
		if (plan != null) {
			((TextView) convertView.findViewById(R.id.plan_item_name)).setText(plan.getName());
			((TextView) convertView.findViewById(R.id.plan_item_date)).setText(JsonUtils.formatDateForPlanList(plan.getCreatedDate()));
			((ImageView) convertView.findViewById(R.id.plan_item_preview)).setImageBitmap(plan.getThumbImage());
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
}
