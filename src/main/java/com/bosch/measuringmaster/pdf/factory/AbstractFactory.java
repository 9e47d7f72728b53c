package com.bosch.measuringmaster.pdf.factory;

import android.content.Context;

import com.bosch.measuringmaster.pdf.PageProvider;
import com.bosch.measuringmaster.pdf.PdfExport;

/**
 * Makes the parts of a PDF export: the content writer of an export type or the page template.
 * FactoryProvider hands out the factory of each kind.
 */
public abstract class AbstractFactory {

	/**
	 * The content writer for the export type ("PROJECT", "WALL", "THERMO", "MEASUREMENT_LIST",
	 * "MATERIAL_CALCULATOR"), or null when this factory makes no content.
	 */
	public abstract PdfExport createExportContent(String type, Context context);

	/**
	 * The page template of the given name ("SKETCH"), or null when this factory makes no pages.
	 */
	public abstract PageProvider createPageTemplate(String name);
}
