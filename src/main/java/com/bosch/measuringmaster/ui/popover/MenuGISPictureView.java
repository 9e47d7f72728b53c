package com.bosch.measuringmaster.ui.popover;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.measurementunit.ThermoMeasurementUnit;
import com.bosch.measuringmaster.model.crosshair.CrossHairModel;
import com.bosch.measuringmaster.model.measurement.ThermoMeasurement;
import com.bosch.measuringmaster.settings.AppSettings;
import com.bosch.measuringmaster.utils.BitmapUtils;
import com.bosch.measuringmaster.utils.JsonUtils;

/**
 * Popover of the selected cross hair of a thermo measuring. Item 0 shows the temperature the
 * thermal detector measured there and when, item 1 the picture the detector took with it; tapping
 * the picture opens it large.
 */
public class MenuGISPictureView extends BasePopover implements View.OnClickListener {

	/**
	 * Told about the measurements and pictures of the thermal detector and about a tap on the
	 * picture of a cross hair.
	 */
	public interface MenuSelectGISPictureDelegate {
		void didReceiveGISMeasurement(ThermoMeasurement measurement);

		void didReceiveGISPicture(ThermoMeasurement measurement, byte[] picture);

		void onGISPictureProgress(int progress);

		void onGISPictureSelected(String imagePath);
	}

	/** Edge length of the picture in the popover, in dp. */
	private static final int PICTURE_SIZE_DP = 120;

	private final MenuSelectGISPictureDelegate delegate;
	private final TextView temperatureText;
	private final TextView dateText;
	private final TextView noMeasurementText;
	private final ImageView pictureView;
	private final View valuesItem;
	private CrossHairModel selectedCrossHair;
	private int selectedItemPosition;

	public MenuGISPictureView(ViewGroup parentLayer, MenuSelectGISPictureDelegate delegate) {
		super(parentLayer);
		this.delegate = delegate;
		addTitleBar(getContext().getString(R.string.crosshair_popover_title));
		inflate(getContext(), R.layout.popover_gis_picture, this);
		valuesItem = findViewById(R.id.gis_values_item);
		temperatureText = (TextView) findViewById(R.id.gis_temperature);
		dateText = (TextView) findViewById(R.id.gis_measurement_date);
		noMeasurementText = (TextView) findViewById(R.id.gis_no_measurement);
		pictureView = (ImageView) findViewById(R.id.gis_picture);
		pictureView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (selectedCrossHair != null && selectedCrossHair.getPathToGISPicture() != null) {
			delegate.onGISPictureSelected(selectedCrossHair.getPathToGISPicture());
		}
	}

	/**
	 * Shows the values of the cross hair; null empties the popover.
	 */
	public void setSelectedCrossHair(CrossHairModel crossHair) {
		selectedCrossHair = crossHair;
		refresh();
	}

	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	/**
	 * @param position 0 for the measured values, 1 for the picture
	 */
	public void setSelectedItemPosition(int position) {
		selectedItemPosition = position;
		refresh();
	}

	private void refresh() {
		ThermoMeasurement measurement = selectedCrossHair != null ? selectedCrossHair.getThermoMeasurement() : null;
		noMeasurementText.setVisibility(measurement == null ? VISIBLE : GONE);
		if (measurement != null) {
			AppSettings appSettings = MeasuringMasterApp.getSettingsManager((Activity) getContext()).getAppSettings();
			ThermoMeasurementUnit unit = appSettings.getTemperatureUnit() ? ThermoMeasurementUnit.FAHRENHEIT : ThermoMeasurementUnit.CELSIUS;
			temperatureText.setText(AppSettings.formatThermoMeasurement(measurement.getTempIR(), unit, getContext(), false, false));
			dateText.setText(selectedCrossHair.getMeasurementDate() != null ? JsonUtils.formatPlanDate(selectedCrossHair.getMeasurementDate()) : "");
		}
		String picturePath = selectedCrossHair != null ? selectedCrossHair.getPathToGISPicture() : null;
		boolean showPicture = selectedItemPosition == 1 && picturePath != null;
		valuesItem.setVisibility(measurement != null && !showPicture ? VISIBLE : GONE);
		pictureView.setVisibility(showPicture ? VISIBLE : GONE);
		if (showPicture) {
			int size = (int) (PICTURE_SIZE_DP * getResources().getDisplayMetrics().density);
			pictureView.setImageBitmap(BitmapUtils.decodeFile(picturePath, size, size));
		} else {
			pictureView.setImageDrawable(null);
		}
	}
}
