/*
 * Lets the user edit values of the selected shape through MenuValueField rows, a numeric keyboard
 * and a list of laser-device results. The constructors call onCreate, which inflates the layout
 * and wires the enter button, the list and the measured-values button. addValueField builds the
 * fields. startEditing picks the active field, binds the keyboard to it and shows the input area.
 * A field's commitText or a picked list row calls back into onActionEnter or onActionClear.
 * activeField is shared by the keyboard, the enter button and list picks. listedMeasurements is
 * kept index-aligned with the rows of the list.
 */
package com.bosch.measuringmaster.ui.popover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.measurement.IMeasurementManager;
import com.bosch.measuringmaster.measurement.impl.MeasurementManagerImpl;
import com.bosch.measuringmaster.model.ObjectModel;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;
import com.bosch.measuringmaster.model.WallSideModel;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.widgets.CustomizedNumericKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A popover page that edits values of the selected shape: value fields, a numeric keyboard and
 * the list of values measured by the laser device to pick from. Subclasses add their fields in
 * {@link #onCreate(Context)} and take the entered values in
 * {@link #onActionEnter(MenuValueField, DistanceMeasurement)}.
 */
public class MenuValueView extends LinearLayout implements MenuPopoverItem {

    /**
     * Replaced by onSettingsChanged; the fields keep the settings object they were built with.
     */
    protected AppSettings appSettings;
    protected WallLineModel selectedMeasureLine;
    protected WallRectModel selectedMeasureRectangle;
    protected WallDrawAngleModel selectedMeasureAngle;
    protected View measured_values_layout;
    protected CustomizedNumericKeyboard numericKeyboard;
    protected boolean isTop;
    protected View inputContainer;
    protected View img_measured_values;
    private String title;
    private LinearLayout fieldContainer;
    private ListView measurementList;
    private final List<MenuValueField> fields = new ArrayList<>();
    /**
     * Rebuilt together with the adapter on every list update, so a row position is also an index
     * into this list.
     */
    private final List<DistanceMeasurement> listedMeasurements = new ArrayList<>();
    /**
     * The field that keyboard input, the enter button and device picks go to; it is the first
     * added field until startEditing chooses another.
     */
    private MenuValueField activeField;
    private WallLineModel selectedWallLine;
    private WallRectModel selectedWallRect;
    private WallDrawAngleModel selectedAngle;
    private ObjectModel selectedObject;
    private WallSideModel selectedWallSide;
    /**
     * Defaults to 1, a length, until setMeasurementPopOverResult changes it.
     */
    private int measurementType = 1;
    /**
     * Result types the device list admits; each filter method replaces the whole array.
     */
    private int[] measurementTypesShown = new int[]{1};
    private BasePopover host;

    public MenuValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context);
    }

    public MenuValueView(Context context, String title) {
        super(context);
        // The title is assigned before onCreate so that its setTitle call can show it; the
        // attribute constructor leaves it null.
        this.title = title;
        onCreate(context);
    }

    /**
     * Inflates the page; subclasses call it first and then add their fields.
     */
    protected void onCreate(Context context) {
        setOrientation(VERTICAL);
        // The settings come from the context's activity, or from the app-wide activity when the
        // context is not one.
        appSettings = MeasuringMasterApp.getSettingsManager(getActivity(context)).getAppSettings();
        LayoutInflater.from(context).inflate(R.layout.menu_value_view, this, true);
        fieldContainer = (LinearLayout) findViewById(R.id.value_fields);
        inputContainer = findViewById(R.id.inputContainer);
        measured_values_layout = findViewById(R.id.measured_values_layout);
        img_measured_values = findViewById(R.id.img_measured_values);
        numericKeyboard = (CustomizedNumericKeyboard) findViewById(R.id.cal_keyboard_numeric);
        numericKeyboard.addKeyViews(false);
        findViewById(R.id.value_enter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the active field is committed; with no fields the tap does nothing.
                if (activeField != null) {
                    activeField.commitText();
                }
            }
        });
        measurementList = (ListView) findViewById(R.id.measurement_list);
        measurementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listedMeasurements directly because both were filled in the
                // same loop.
                onMeasurementPicked(listedMeasurements.get(position));
            }
        });
        img_measured_values.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMeasuredButtonClicked();
            }
        });
        setTitle(title);
    }

    private static Activity getActivity(Context context) {
        return context instanceof Activity ? (Activity) context : MeasuringMasterApp.getActivity();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
        // A null title, as from the attribute constructor, leaves the inflated label text
        // unchanged.
        if (titleLabel != null && title != null) {
            titleLabel.setText(title);
        }
    }

    @Override
    public void setHost(BasePopover host) {
        this.host = host;
    }

    /**
     * Adds a value field below the others.
     *
     * @param key the name the field is known by
     */
    public MenuValueField addValueField(String label, String key) {
        MenuValueField field = new MenuValueField(getContext(), this, appSettings, label, key);
        fieldContainer.addView(field);
        fields.add(field);
        // Making the first field active at once lets the enter button and list picks work before
        // startEditing is called.
        if (activeField == null) {
            activeField = field;
        }
        return field;
    }

    /**
     * Starts typing into the field at the position (1 is the first field).
     */
    public void startEditing(int fieldPosition) {
        // Clamps the 1-based position into range; with 3 fields, position 0 gives index 0 and
        // position 5 gives index 2. With no fields the result is 0, but the check below returns
        // before it is used.
        int index = Math.max(0, Math.min(fields.size() - 1, fieldPosition - 1));
        if (fields.isEmpty()) {
            return;
        }
        activeField = fields.get(index);
        activeField.setEditing(true, false);
        numericKeyboard.clear();
        // The listener is rebound on each start, with the active field's text view passed as both
        // the value field and the label, so keyboard input only ever lands in that one field.
        numericKeyboard.setOnValueChangeListener(new CustomizedNumericKeyboard.OnValueChangeListener() {
            @Override
            public void onValueChange(String value, EditText valueField, EditText valueLabel, boolean isFromDevice) {
                valueField.setText(value);
            }

            @Override
            public void onBackspacePressed(String value, EditText valueField, EditText valueLabel) {
                valueField.setText(value);
            }
        }, activeField.getValueText(), activeField.getValueText());
        showInputContainer(true);
        // Subclasses receive the position as passed, not the clamped index.
        onStartEditing(fieldPosition);
    }

    /**
     * A field got the focus: typing goes into it.
     */
    void onFieldFocused(MenuValueField field) {
        // Skips a restart when the focused field is already active and the input area is showing;
        // the index is shifted by one because startEditing counts from 1.
        if (field != activeField || inputContainer.getVisibility() != VISIBLE) {
            startEditing(fields.indexOf(field) + 1);
        }
    }

    protected void onStartEditing(int startDrawerPosition) {
    }

    @Override
    public void endEditing() {
        for (MenuValueField field : fields) {
            field.setEditing(false, false);
        }
        // Closing an edit also closes the device list.
        measured_values_layout.setVisibility(GONE);
        showInputContainer(false);
        onEndEditing();
    }

    protected void onEndEditing() {
    }

    protected void showInputContainer(boolean showNow) {
        inputContainer.setVisibility(showNow ? VISIBLE : GONE);
    }

    /**
     * A value was typed or picked; the base class ends editing.
     *
     * @param measurement the device measurement the value was picked from, or null when typed
     */
    public void onActionEnter(MenuValueField field, DistanceMeasurement measurement) {
        // Reached with a null measurement from a field's commitText and with the picked
        // measurement from onMeasurementPicked.
        endEditing();
    }

    /**
     * The value of the field was cleared; it shows its value again.
     */
    public void onActionClear(MenuValueField field, DistanceMeasurement measurement) {
        // An empty entry keeps the stored value; a stored value of 0 is shown as empty text.
        field.showValue();
    }

    /**
     * Hides the popover the page is shown in.
     */
    public void hidePopup() {
        // Without a host the page just hides itself.
        if (host != null) {
            host.hidePopup();
        } else {
            setVisibility(GONE);
        }
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * @return the device result type the page edits: 1 length, 2 area, 3 volume, 4 angle
     */
    public int getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementPopOverResult(int measurementType) {
        this.measurementType = measurementType;
    }

    // Selection
    // *********

    public WallLineModel getSelectedWallLine() {
        return selectedWallLine;
    }

    public void setSelectedWallLine(WallLineModel selectedWallLine) {
        this.selectedWallLine = selectedWallLine;
    }

    public WallRectModel getSelectedWallRect() {
        return selectedWallRect;
    }

    public void setSelectedWallRect(WallRectModel selectedWallRect) {
        this.selectedWallRect = selectedWallRect;
    }

    public WallDrawAngleModel getSelectedAngle() {
        return selectedAngle;
    }

    public void setSelectedAngle(WallDrawAngleModel selectedAngle) {
        this.selectedAngle = selectedAngle;
    }

    public ObjectModel getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(ObjectModel selectedObject) {
        this.selectedObject = selectedObject;
    }

    public WallSideModel getSelectedWallSide() {
        return selectedWallSide;
    }

    public void setSelectedWallSide(WallSideModel selectedWallSide) {
        this.selectedWallSide = selectedWallSide;
    }

    /**
     * Shows the value of the field at the position (1 is the first field) as a device value.
     */
    public void setMeasureValue(float value) {
        // Writes the value, taken as millimetres, into the active field only; without fields
        // nothing happens.
        if (activeField != null) {
            activeField.setValueInMM(value);
        }
    }

    // Measured values
    // ***************

    /**
     * Shows or hides the list of values measured by the laser device.
     */
    public void onMeasuredButtonClicked() {
        // Toggles the list, rebuilding it only when it is being opened.
        boolean show = measured_values_layout.getVisibility() != VISIBLE;
        if (show) {
            updateMeasurementList();
        }
        measured_values_layout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The measurements of the laser device changed.
     */
    public void onMeasurementsChanged(MeasurementManagerImpl measurementManager) {
        updateMeasurementList();
    }

    public void onSettingsChanged(AppSettings settings) {
        appSettings = settings;
        // Fields re-show their stored values and the list is rebuilt with the new settings.
        for (MenuValueField field : fields) {
            field.showValue();
        }
        updateMeasurementList();
    }

    public void filterDistanceMeasurement() {
        // From then on the list shows only device results whose type is one of these.
        filterMeasurements(1, 6, 7, 8, 9, 14);
    }

    public void filterWallDistanceMeasurement() {
        filterDistanceMeasurement();
    }

    public void updateMeasurementListWall() {
        updateMeasurementList();
    }

    public void filterAreaMeasurement() {
        // Besides 2 this also admits 3, which getMeasurementType's description calls a volume.
        filterMeasurements(2, 10, 3);
    }

    public void filterAngleDegreeMeasurement() {
        filterMeasurements(4);
    }

    public void filterAngleLengthMeasurement() {
        filterDistanceMeasurement();
    }

    private void filterMeasurements(int... types) {
        measurementTypesShown = types;
        updateMeasurementList();
    }

    private void updateMeasurementList() {
        listedMeasurements.clear();
        List<String> texts = new ArrayList<>();
        Activity activity = getActivity(getContext());
        // Without an activity no manager is looked up, so the list comes out empty and the empty
        // view is shown.
        IMeasurementManager manager = activity != null ? MeasuringMasterApp.getMeasurementManager(activity) : null;
        if (manager != null) {
            for (DistanceMeasurement measurement : manager.getMeasurements()) {
                for (int type : measurementTypesShown) {
                    if (measurement.getResultType() == type) {
                        listedMeasurements.add(measurement);
                        texts.add(formatMeasurement(measurement));
                        // The break adds a measurement at most once even if its type appears twice
                        // in the filter; rows keep the manager's order.
                        break;
                    }
                }
            }
        }
        measurementList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        View empty = findViewById(R.id.measurement_empty);
        if (empty != null) {
            empty.setVisibility(texts.isEmpty() ? VISIBLE : GONE);
        }
    }

    private String formatMeasurement(DistanceMeasurement measurement) {
        // A missing result value is shown as 0.
        float value = measurement.getResultValue() != null ? measurement.getResultValue() : 0;
        switch (measurement.getResultType()) {
            case 4:
                return AppSettings.formatAngle(com.bosch.measuringmaster.measurementunit.AngleUnit.Degree, value);
            case 2:
            case 10:
                // Area and volume results are scaled by 1000 or 1000000 before formatting, and a
                // superscript ² or ³ is appended to the text.
                return appSettings.getFormattedUnitAreaVolume(value * 1000, true, true, 2, appSettings.getUnit(),
                        appSettings.getDecimalPlaces()) + "\u00B2";
            case 3:
                return appSettings.getFormattedUnitAreaVolume(value * 1000000, true, true, 3, appSettings.getUnit(),
                        appSettings.getDecimalPlaces()) + "\u00B3";
            default:
                // Any other type is formatted as a length, so 2.5 is passed as 2500.
                return appSettings.getFormattedUnitValue(value * 1000, true, true);
        }
    }

    /**
     * A device value was picked from the list: it becomes the value of the active field.
     */
    private void onMeasurementPicked(DistanceMeasurement measurement) {
        // A pick with no field is ignored.
        if (activeField == null) {
            return;
        }
        float value = measurement.getResultValue() != null ? measurement.getResultValue() : 0;
        // Scales the device value into the field's stored unit. An angle of 30 stays 30, an area
        // of 2.5 becomes 2500000, a volume of 2.5 becomes 2500000000 and a length of 2.5 becomes
        // 2500 mm.
        switch (measurement.getResultType()) {
            case 4:
                activeField.setValueInMM(value);
                break;
            case 2:
            case 10:
                activeField.setValueInMM(value * 1e6);
                break;
            case 3:
                activeField.setValueInMM(value * 1e9);
                break;
            default:
                activeField.setValueInMM(value * 1000);
                break;
        }
        // The measurement is passed on so overriding pages can tell a picked value from a typed
        // one; the base class then ends editing, which also hides the list.
        onActionEnter(activeField, measurement);
    }
}
