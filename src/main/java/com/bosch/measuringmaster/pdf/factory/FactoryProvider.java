package com.bosch.measuringmaster.pdf.factory;

import android.content.Context;

import com.bosch.measuringmaster.pdf.PageProvider;
import com.bosch.measuringmaster.pdf.PdfExport;
import com.bosch.measuringmaster.pdf.impl.MaterialCalculatorPdfExport;
import com.bosch.measuringmaster.pdf.impl.PdfExportBase;
import com.bosch.measuringmaster.pdf.impl.WallPdfExportFactory;

/**
 * Hands out the factories of the PDF export: "CONTENT" for the content writers, "PAGE" for the
 * page templates; any other kind gives null.
 */
public class FactoryProvider {

	private FactoryProvider() {
	}

	public static AbstractFactory getFactory(String kind) {
		if ("CONTENT".equals(kind)) {
			return new ContentFactory();
		} else if ("PAGE".equals(kind)) {
			return new PageFactory();
		}
		return null;
	}

	/**
	 * Content writers: the wall pages and the material calculation have their own writers, every
	 * other export type is written by PdfExportBase.
	 */
	private static class ContentFactory extends AbstractFactory {

		@Override
		public PdfExport createExportContent(String type, Context context) {
			if ("WALL".equals(type)) {
				return new WallPdfExportFactory(context);
			} else if ("MATERIAL_CALCULATOR".equals(type)) {
				return new MaterialCalculatorPdfExport(context);
			}
			return new PdfExportBase(context);
		}

		@Override
		public PageProvider createPageTemplate(String name) {
			return null;
		}
	}

	private static class PageFactory extends AbstractFactory {

		@Override
		public PdfExport createExportContent(String type, Context context) {
			return null;
		}

		@Override
		public PageProvider createPageTemplate(String name) {
			return "SKETCH".equals(name) ? new PageProvider() : null;
		}
	}
}
