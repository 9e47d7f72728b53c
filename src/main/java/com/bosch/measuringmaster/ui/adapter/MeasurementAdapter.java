/*
 * Lists distance measurements as text rows in a list that starts empty, so rows appear only after
 * items are added through the ArrayAdapter methods. Each row shows the measurement's optional name
 * and its value in the unit and decimal places of the settings. A tap on a row reports the row's
 * position to the listener set last.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.ui.activity.CalculatorActivity;

import java.util.ArrayList;

/**
 * The measured values of the laser device offered in the area calculator's number popup. A tap on
 * a row hands its measurement to the listener.
 */
public class MeasurementAdapter extends ArrayAdapter<DistanceMeasurement> {

    private final AppSettings appSettings;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MeasurementAdapter(CalculatorActivity activity, AppSettings appSettings) {
        super(activity, 0, new ArrayList<DistanceMeasurement>());
        this.appSettings = appSettings;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the inflated view is reused; with no holder, the text view is looked up again on
        // every bind.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_measurement, null);
        }
        DistanceMeasurement measurement = getItem(position);
        // Device values come in metres.
        String value = AppSettings.getFormattedUnitValue(appSettings.getLocale(), measurement.getResultValue() * 1000f,
                appSettings.getUnit(), appSettings.getDecimalPlaces(), true);
        // Without a name the row shows only the value; otherwise two spaces separate them. A
        // result of 1.25 named Width shows Width, two spaces, then 1250 formatted in the settings'
        // unit.
        String name = measurement.getResultName();
        ((TextView) convertView.findViewById(R.id.measurement_value)).setText(name != null ? name + "  " + value : value);
        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // No AdapterView is at hand here, so the parent argument is null and the id
                    // equals the position; listeners can use only the view and the position.
                    onItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
