package com.bosch.measuringmaster.ui.activity;

import android.os.Bundle;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.ui.pdf.IPdfExporter;

/**
 * The export of a whole project on phones: it has the exporter given to {@link #initialize} make
 * the PDF with the export settings and returns to the screen that started it, which shows the
 * progress and the result.
 */
public class ExportActivity extends AbstractBaseActivity {

	private static IPdfExporter pdfExporter;
	private static String exportTitle;

	/**
	 * Call this before the activity starts.
	 *
	 * @param exporter what makes and sends the PDF
	 * @param title    title of the screen
	 */
	public static void initialize(IPdfExporter exporter, String title) {
		pdfExporter = exporter;
		exportTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(exportTitle);
		finish();
		pdfExporter.exportPdf(MeasuringMasterApp.getSettingsManager(this).getExportSettings());
	}
}
