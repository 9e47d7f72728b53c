package com.bosch.measuringmaster.ui.pdf.impl;

import android.app.Activity;

import com.bosch.measuringmaster.ui.pdf.IPdfRenderer;

/**
 * Makes the renderers that write PDF exports.
 */
public class PdfRendererFactory {

	private PdfRendererFactory() {
	}

	public static IPdfRenderer createPdfRenderer(Activity activity) {
		return new ProjectPdfRenderer(activity);
	}
}
