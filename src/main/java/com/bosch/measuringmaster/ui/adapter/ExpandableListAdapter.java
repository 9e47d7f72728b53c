package com.bosch.measuringmaster.ui.adapter;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.AreaCalculatorItemType;
import com.bosch.measuringmaster.model.CalculatorModel;
import com.bosch.measuringmaster.model.ItemCalculator;
import com.bosch.measuringmaster.model.ItemCalculatorGroup;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.CalculatorActivity;
import com.bosch.measuringmaster.utils.MathUtils;

import java.text.ParseException;
import java.util.List;

/**
 * The groups of an area calculator with their items. Group rows show name, area and unit of the
 * group; item rows show name, width x height x quantity and the item's area. Every edit is handed
 * to the calculator screen, which changes and stores the model.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Told of the changes of groups and rows that the calculator screen stores.
	 */
	public interface OnSaveCalculatorChanges {

		void onCreateCalculatorChildRow(int groupPosition, int childPosition);

		void onDeleteCalculatorChildRow(int groupPosition, int childPosition);

		void onDeleteCalculatorGroupRow(int groupPosition);

		/** The text typed as the own unit of a group (in the dialog the unit field opens). */
		void onEditSaveChanges(String editSaveText, String text, ItemCalculatorGroup group);

		void saveCalculatorGroupArea(int groupPosition, double area);

		/** The unit field of a group was tapped: the dialog for an own unit opens. */
		void showCalculator();
	}

	/**
	 * The views of a group row.
	 */
	public static class GroupViewHolder {
		public EditText groupName;
		public TextView quantity;
		TextView area;
		ImageView expand;
		ImageView delete;
	}

	private static class ChildViewHolder {
		EditText name;
		EditText width;
		EditText height;
		EditText quantity;
		TextView area;
		ImageView add;
		ImageView delete;
	}

	/** The holder of the group row bound last. */
	public static GroupViewHolder groupViewHolder;
	/** The unit field of the group whose own unit is being typed. */
	public static EditText edit_quantity;
	/** The position of the group whose own unit is being typed. */
	public static int sGrpPos;

	/** Set by the calculator screen while its number popup is open. */
	public boolean isKeyboardOpen;
	/** Set by the calculator screen when the unit changed: the areas are computed anew. */
	public boolean unitChanged;

	private final CalculatorModel calculatorModel;
	private final CalculatorActivity activity;
	private final String unitShortName;
	private final AppSettings appSettings;
	private OnSaveCalculatorChanges saveListener;
	/** The name field being typed in, committed when it loses focus. */
	private EditText editingName;

	public ExpandableListAdapter(CalculatorModel calculatorModel, CalculatorActivity activity, String unitShortName) {
		this.calculatorModel = calculatorModel;
		this.activity = activity;
		this.unitShortName = unitShortName;
		this.appSettings = MeasuringMasterApp.getSettingsManager(activity).getAppSettings();
	}

	public void setOnSaveCalculatorChanges(OnSaveCalculatorChanges listener) {
		saveListener = listener;
	}

	private List<ItemCalculatorGroup> getGroups() {
		return calculatorModel.getItemCalculatorGroups();
	}

	@Override
	public int getGroupCount() {
		return getGroups().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroups().get(groupPosition).getItemCalculators().size();
	}

	@Override
	public ItemCalculatorGroup getGroup(int groupPosition) {
		return getGroups().get(groupPosition);
	}

	@Override
	public ItemCalculator getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getItemCalculators().get(childPosition);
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
		final GroupViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.list_group_calculator, null);
			holder = new GroupViewHolder();
			holder.expand = (ImageView) convertView.findViewById(R.id.calculator_group_expand);
			holder.groupName = (EditText) convertView.findViewById(R.id.calculator_group_name);
			holder.area = (TextView) convertView.findViewById(R.id.calculator_group_area);
			holder.quantity = (TextView) convertView.findViewById(R.id.calculator_group_quantity);
			holder.delete = (ImageView) convertView.findViewById(R.id.calculator_group_delete);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		groupViewHolder = holder;
		final ItemCalculatorGroup group = getGroup(groupPosition);
		if (unitChanged) {
			group.setGroupArea(computeGroupArea(group));
		}

		holder.groupName.setTag(groupPosition);
		holder.groupName.setText(group.getGroupName());
		holder.groupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onNameFocusChanged((EditText) v, hasFocus);
			}
		});
		holder.groupName.setOnEditorActionListener(nameDoneListener);
		holder.area.setText(formatArea(group.getGroupArea()));
		holder.quantity.setText(group.getQuantity());
		holder.quantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_quantity = (EditText) v;
				sGrpPos = groupPosition;
				if (saveListener != null) {
					saveListener.showCalculator();
				}
			}
		});
		holder.expand.setRotation(isExpanded ? 180 : 0);
		holder.expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onExpandCollapseGroupRow(groupPosition);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveListener != null) {
					saveListener.onDeleteCalculatorGroupRow(groupPosition);
				}
			}
		});
		// A new adapter starts with all groups closed; the groups reopen as the model keeps them.
		if (group.isGroupOpen() != isExpanded && parent instanceof ExpandableListView) {
			if (group.isGroupOpen()) {
				activity.expandGroupRow(groupPosition);
			} else {
				activity.collapseGroupRow(groupPosition);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.list_item_calculator, null);
			holder = new ChildViewHolder();
			holder.name = (EditText) convertView.findViewById(R.id.calculator_item_name);
			holder.width = (EditText) convertView.findViewById(R.id.valueLabelWidth);
			holder.height = (EditText) convertView.findViewById(R.id.valueLabelHeight);
			holder.quantity = (EditText) convertView.findViewById(R.id.valueLabelQty);
			holder.area = (TextView) convertView.findViewById(R.id.calculator_item_area);
			holder.add = (ImageView) convertView.findViewById(R.id.calculator_item_add);
			holder.delete = (ImageView) convertView.findViewById(R.id.calculator_item_delete);
			holder.width.setShowSoftInputOnFocus(false);
			holder.height.setShowSoftInputOnFocus(false);
			holder.quantity.setShowSoftInputOnFocus(false);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ItemCalculator item = getChild(groupPosition, childPosition);

		holder.name.setTag(new int[] { groupPosition, childPosition });
		holder.name.setText(item.getName());
		holder.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onNameFocusChanged((EditText) v, hasFocus);
			}
		});
		holder.name.setOnEditorActionListener(nameDoneListener);
		holder.width.setText(formatLength(item.getWidth()));
		holder.height.setText(formatLength(item.getHeight()));
		holder.quantity.setText(MathUtils.formatValue(item.getQuantity(), appSettings));
		holder.area.setText(formatArea(computeItemArea(item)));
		bindValueField(holder.width, groupPosition, childPosition, AreaCalculatorItemType.itemWidth);
		bindValueField(holder.height, groupPosition, childPosition, AreaCalculatorItemType.itemHeight);
		bindValueField(holder.quantity, groupPosition, childPosition, AreaCalculatorItemType.itemQty);
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveListener != null) {
					saveListener.onCreateCalculatorChildRow(groupPosition, childPosition);
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveListener != null) {
					saveListener.onDeleteCalculatorChildRow(groupPosition, childPosition);
				}
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		if (unitChanged) {
			for (ItemCalculatorGroup group : getGroups()) {
				group.setGroupArea(computeGroupArea(group));
			}
			unitChanged = false;
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Computes the area of the group from its items and keeps it in the group, which the
	 * calculator screen stores with the calculator.
	 *
	 * @param refresh whether the rows are shown anew
	 */
	public void calculate(int groupPosition, int childPosition, boolean refresh) {
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			return;
		}
		getGroup(groupPosition).setGroupArea(computeGroupArea(getGroup(groupPosition)));
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Before the screen is stored or rebuilt: the name being typed is handed over.
	 */
	public void onOrientationChanged() {
		if (editingName != null) {
			commitName(editingName);
		}
	}

	/**
	 * @return the quantity typed for a row; 1 when the text is no number
	 */
	public double quantityConverter(String value) {
		double quantity = MathUtils.numberConvertor(value, appSettings);
		return quantity > 0 ? quantity : 1;
	}

	/**
	 * The list is dragged: the soft keyboard of a name field closes.
	 */
	public void setScrolling(boolean scrolling) {
		if (scrolling && editingName != null) {
			activity.closeSoftKeyboard();
		}
	}

	private final TextView.OnEditorActionListener nameDoneListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				activity.closeSoftKeyboard();
			}
			return false;
		}
	};

	private void onNameFocusChanged(EditText field, boolean hasFocus) {
		activity.onKeyboardToggle(hasFocus);
		if (hasFocus) {
			editingName = field;
		} else {
			commitName(field);
			editingName = null;
		}
	}

	/** Hands the text of a group or row name field over to the calculator screen. */
	private void commitName(EditText field) {
		Object position = field.getTag();
		String name = field.getText().toString();
		if (position instanceof Integer) {
			int groupPosition = (Integer) position;
			if (groupPosition < getGroupCount() && !name.trim().equals(getGroup(groupPosition).getGroupName())) {
				activity.onEditGroupName(getGroups(), groupPosition, name);
			}
		} else if (position instanceof int[]) {
			int[] positions = (int[]) position;
			if (positions[0] < getGroupCount() && positions[1] < getChildrenCount(positions[0])
					&& !name.trim().equals(getChild(positions[0], positions[1]).getName())) {
				activity.onEditChildItemName(getGroups(), positions[0], positions[1], name);
			}
		}
	}

	private void bindValueField(final EditText field, final int groupPosition, final int childPosition,
			final AreaCalculatorItemType type) {
		field.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name being typed is handed over first; the number popup replaces its keyboard.
				if (editingName != null) {
					commitName(editingName);
				}
				activity.onKeyboardToggle(false);
				activity.onEditChildRowItem(groupPosition, childPosition, field, type);
			}
		});
	}

	/** @return the area of the row; 0 while width, height or quantity is missing or no number */
	private double computeItemArea(ItemCalculator item) {
		if (item.getWidth().length() == 0 || item.getHeight().length() == 0 || item.getQuantity() <= 0) {
			return 0;
		}
		try {
			return MathUtils.calculateArea(item, appSettings);
		} catch (NumberFormatException exception) {
			return 0;
		}
	}

	private double computeGroupArea(ItemCalculatorGroup group) {
		double area = 0;
		for (ItemCalculator item : group.getItemCalculators()) {
			area += computeItemArea(item);
		}
		return area;
	}

	/** @return the stored length (millimetres) in the unit of the settings; "" when there is none */
	private String formatLength(String millimetres) {
		if (millimetres.length() == 0) {
			return "";
		}
		try {
			double value = appSettings.getUnitFormatter().parse(millimetres).doubleValue();
			return value != 0 ? AppSettings.getFormattedUnitValue(appSettings.getLocale(), (float) value, appSettings.getUnit(),
					appSettings.getDecimalPlaces(), false) : "";
		} catch (ParseException exception) {
			return "";
		}
	}

	private String formatArea(double area) {
		String value = MathUtils.formatValue(area, appSettings);
		return value.length() > 0 ? value + " " + unitShortName + "\u00B2" : "";
	}
}
