package com.bosch.measuringmaster.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.enums.Unit;
import com.bosch.measuringmaster.settings.ExportSettings;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The export dialog of the tablets: what the PDF contains (notes, to-dos, angles, only
 * self-measured values) and its unit and decimals, kept in the export settings; "PDF" hands them
 * to the exporter. The dialog exists from {@link #newInstance} on, so that its window can be set up
 * before it is shown.
 */
public class ExportDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/** Is told when the export dialog closes. */
	public interface onPDFDismissListner {
		/** @param isDialogOpen whether the dialog is still open (false: it closed) */
		void onDialogDismiss(boolean isDialogOpen);

		/** Whether the screen's own popup may close; only screens with such a popup keep it. */
		default void shouldDismissBeCalled(boolean isPopupDismiss) {
		}
	}

	private Dialog dialog;
	private String title;
	private IPdfExporter pdfExporter;
	private onPDFDismissListner pdfListener;
	private CheckBox notes;
	private CheckBox todos;
	private CheckBox angles;
	private CheckBox selfMeasured;
	private Spinner unitSpinner;
	private Spinner decimalsSpinner;
	private ArrayAdapter<Unit> unitsAdapter;

	/**
	 * @param activity the screen the dialog opens on
	 * @param title    the dialog's title
	 */
	public static ExportDialogFragment newInstance(Activity activity, String title) {
		ExportDialogFragment fragment = new ExportDialogFragment();
		fragment.title = title;
		fragment.createDialog(activity);
		return fragment;
	}

	private void createDialog(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = activity.getLayoutInflater().inflate(R.layout.fragment_dialog_export, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.export_dialog_title)).setText(title);
		notes = (CheckBox) view.findViewById(R.id.export_dialog_notes);
		todos = (CheckBox) view.findViewById(R.id.export_dialog_todos);
		angles = (CheckBox) view.findViewById(R.id.export_dialog_angles);
		selfMeasured = (CheckBox) view.findViewById(R.id.export_dialog_self_measured);
		unitSpinner = (Spinner) view.findViewById(R.id.export_dialog_unit);
		decimalsSpinner = (Spinner) view.findViewById(R.id.export_dialog_decimals);
		view.findViewById(R.id.export_dialog_pdf).setOnClickListener(this);
		view.findViewById(R.id.export_dialog_cancel).setOnClickListener(this);

		List<Unit> units = new ArrayList<>(Arrays.asList(Unit.values(activity)));
		units.remove(Unit.坪); // this unit is not offered for export
		unitsAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item_modified, units);
		unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(unitsAdapter);

		ExportSettings settings = getExportSettings();
		notes.setChecked(settings.isExportNotes());
		todos.setChecked(settings.isExportTodos());
		angles.setChecked(settings.isExportAngles());
		selfMeasured.setChecked(settings.isExportOnlySelfMeasured());
		Unit unit = settings.isSettingsModified() ? settings.getUnit()
				: MeasuringMasterApp.getSettingsManager(activity).getAppSettings().getUnit();
		if (unitsAdapter.getPosition(unit) >= 0) {
			unitSpinner.setSelection(unitsAdapter.getPosition(unit));
		}
		setDecimals(activity, (Unit) unitSpinner.getSelectedItem(), settings.getDecimalPlaces());
		unitSpinner.setOnItemSelectedListener(this);
	}

	private ExportSettings getExportSettings() {
		return MeasuringMasterApp.getSettingsManager(null).getExportSettings();
	}

	/** Offers 0 up to the unit's most decimals and selects the given number (at most that). */
	private void setDecimals(Activity activity, Unit unit, int decimals) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i <= unit.getMaxDecimalPlaces(); i++) {
			values.add(String.valueOf(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item_modified, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		decimalsSpinner.setAdapter(adapter);
		decimalsSpinner.setSelection(Math.min(decimals, unit.getMaxDecimalPlaces()));
		decimalsSpinner.setEnabled(unit != Unit.fractin && unit != Unit.ftfractin);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (dialog == null) {
			createDialog(getActivity());
		}
		return dialog;
	}

	/** @return the dialog, also before it is shown */
	@Override
	public Dialog getDialog() {
		return super.getDialog() != null ? super.getDialog() : dialog;
	}

	public void setPdfExporter(IPdfExporter pdfExporter) {
		this.pdfExporter = pdfExporter;
	}

	public void setPdfListner(onPDFDismissListner listener) {
		pdfListener = listener;
	}

	/** Keeps the choices of the dialog in the export settings. */
	public void store() {
		ExportSettings settings = getExportSettings();
		settings.setExportNotes(notes.isChecked());
		settings.setExportTodos(todos.isChecked());
		settings.setExportAngles(angles.isChecked());
		settings.setExportOnlySelfMeasured(selfMeasured.isChecked());
		settings.setUnit((Unit) unitSpinner.getSelectedItem());
		settings.setDecimalPlaces(decimalsSpinner.getSelectedItemPosition());
		settings.store();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.export_dialog_pdf) {
			store();
			if (pdfExporter != null) {
				pdfExporter.exportPdf(getExportSettings());
			}
		}
		dismiss();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		setDecimals(getActivity(), unitsAdapter.getItem(position), decimalsSpinner.getSelectedItemPosition());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		if (pdfListener != null) {
			pdfListener.onDialogDismiss(false);
		}
	}
}
