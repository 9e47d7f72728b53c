package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.model.Converter;
import com.bosch.measuringmaster.settings.AppSettings;

import java.text.ParseException;

/**
 * One value of a value popover: a label and the value, shown in the unit of the app settings and
 * kept in millimetres (mm² for areas, mm³ for volumes, degrees for angles). A typed value is
 * handed to the popover when editing is done.
 */
public class MenuValueField extends LinearLayout {

    private final MenuValueView owner;
    private final AppSettings appSettings;
    private final EditText valueText;
    private double valueInMM;
    private double defaultValueInMM;
    private boolean angleMeasurement;
    private boolean areaMeasurement;
    private boolean volumeMeasurement;
    private boolean picture;
    private int customDecimalPlaces = -1;
    /** Set while the field shows a value that is already in the display unit (Taiwanese units). */
    private boolean displayValue;

    public MenuValueField(Context context, MenuValueView owner, AppSettings appSettings, String label, String key) {
        super(context);
        this.owner = owner;
        this.appSettings = appSettings;
        setOrientation(HORIZONTAL);
        setTag(key);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueText = new EditText(context);
        valueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        valueText.setSingleLine(true);
        // the value stays readable while the field is not being typed into (disabled)
        valueText.setTextColor(valueText.getCurrentTextColor());
        valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commitText();
                    return true;
                }
                return false;
            }
        });
        valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    MenuValueField.this.owner.onFieldFocused(MenuValueField.this);
                }
            }
        });
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * @return the text field the value is typed into
     */
    public EditText getValueText() {
        return valueText;
    }

    /**
     * Takes the typed text as the new value and hands it to the popover.
     */
    public void commitText() {
        String text = valueText.getText().toString().trim();
        if (text.isEmpty()) {
            owner.onActionClear(this, null);
            return;
        }
        try {
            double value = appSettings.getUnitFormatter().parse(text.replace('.', getDecimalSeparator())).doubleValue();
            valueInMM = toMillimetres(value);
            displayValue = false;
            owner.onActionEnter(this, null);
        } catch (ParseException ex) {
            showValue();
        }
    }

    private char getDecimalSeparator() {
        return new java.text.DecimalFormatSymbols(appSettings.getLocale()).getDecimalSeparator();
    }

    /**
     * @return the unit the value is shown in
     */
    public Converter getUnit() {
        return appSettings.getUnit();
    }

    public float getValueInMM() {
        return (float) valueInMM;
    }

    public void setValueInMM(double valueInMM) {
        this.valueInMM = valueInMM;
        displayValue = false;
        showValue();
    }

    /**
     * Sets a value that is already in the display unit of the Taiwanese units (坪 for areas, m³
     * for volumes).
     *
     * @param fromDevice whether the value was measured by the laser device (then it is kept as
     *                   the field's value in millimetres as well)
     */
    public void setValueInMMTaiwanese(double value, boolean fromDevice) {
        valueInMM = fromDevice ? value : (volumeMeasurement ? value * 1e9 : value * 3.3058e6);
        displayValue = true;
        valueText.setText(appSettings.getFormattedUnitThaiwaneseAreaAndVolume(value, true, false, null));
    }

    /**
     * @param defaultValueInMM the value shown while nothing is set
     */
    public void setDefaultValueInMM(double defaultValueInMM) {
        this.defaultValueInMM = defaultValueInMM;
        valueText.setHint(format(defaultValueInMM));
    }

    public void setAngleMeasurement(boolean angleMeasurement) {
        this.angleMeasurement = angleMeasurement;
    }

    public void setAreaMeasurement(boolean areaMeasurement) {
        this.areaMeasurement = areaMeasurement;
    }

    public void setVolumeMeasurement(boolean volumeMeasurement) {
        this.volumeMeasurement = volumeMeasurement;
    }

    /**
     * @param picture whether the field edits a value of a picture
     */
    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    /**
     * @param decimalPlaces the most decimals a typed value may have
     */
    public void setCustomDecimalPlaces(int decimalPlaces) {
        customDecimalPlaces = decimalPlaces;
    }

    /**
     * The smaller text of the wall popovers.
     */
    public void setTextSizeForWall() {
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * @param editing whether the value can be typed
     * @param clear   whether the shown value is cleared for typing a new one
     */
    public void setEditing(boolean editing, boolean clear) {
        valueText.setEnabled(editing);
        if (editing) {
            valueText.requestFocus();
        }
        if (clear) {
            valueText.setText("");
        }
    }

    void showValue() {
        if (!displayValue) {
            valueText.setText(valueInMM != 0 ? format(valueInMM) : "");
        }
    }

    private Unit getAppUnit() {
        return appSettings.getUnit();
    }

    private double factor() {
        double factor = getAppUnit().getFactor();
        if (areaMeasurement) {
            return factor * factor;
        }
        if (volumeMeasurement) {
            return factor * factor * factor;
        }
        return factor;
    }

    private double toMillimetres(double value) {
        return angleMeasurement ? value : value / factor();
    }

    private String format(double millimetres) {
        if (angleMeasurement) {
            return appSettings.getUnitFormatter().format(millimetres);
        }
        if (!areaMeasurement && !volumeMeasurement) {
            return AppSettings.getFormattedUnitValue(appSettings.getLocale(), (float) millimetres, getAppUnit(), appSettings.getDecimalPlaces(), false);
        }
        java.text.NumberFormat format = appSettings.getUnitFormatter();
        if (customDecimalPlaces >= 0) {
            format.setMaximumFractionDigits(Math.min(customDecimalPlaces, Math.max(appSettings.getDecimalPlaces(), 0)));
        }
        return format.format(millimetres * factor());
    }
}
