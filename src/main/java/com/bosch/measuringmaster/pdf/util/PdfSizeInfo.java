package com.bosch.measuringmaster.pdf.util;

import com.bosch.measuringmaster.enums.PdfPageSize;

/**
 * Measures of a PDF page size: the size in points, the printable area in millimetres inside a
 * border, and the drawing scales that fit a sketch onto it.
 */
public class PdfSizeInfo {

	/**
	 * PDF points per millimetre (72 points per inch).
	 */
	private static final double POINTS_PER_MM = 72.0 / 25.4;
	private static final float PAGE_BORDER_MM = 10f;
	/**
	 * The scale ratios offered, smallest first.
	 */
	private static final int[] RATIOS = {1, 2, 5, 10, 20, 25, 50, 75, 100, 125, 150, 200, 250, 500, 1000, 2000, 5000};

	public PdfPageSize pageSize;
	public double pxPmm;
	public float pageBorderInMM;
	public float widthInMM;
	public float heightInMM;
	public String name;

	/**
	 * The page info of the given page size; the printable area is the page less a 10 mm border
	 * on each side.
	 */
	public static PdfSizeInfo pageInfoWithPdfSize(PdfPageSize pageSize) {
		PdfSizeInfo info = new PdfSizeInfo();
		info.pageSize = pageSize;
		info.name = pageSize.name();
		info.pxPmm = POINTS_PER_MM;
		info.pageBorderInMM = PAGE_BORDER_MM;
		info.widthInMM = (float) (pageSize.getWidth() / POINTS_PER_MM) - 2 * PAGE_BORDER_MM;
		info.heightInMM = (float) (pageSize.getHeight() / POINTS_PER_MM) - 2 * PAGE_BORDER_MM;
		return info;
	}

	/**
	 * Factor from page points to pixels of a bitmap of the given resolution.
	 */
	public double getScaleForDPI(float dpi) {
		return dpi / 72.0;
	}

	/**
	 * The smallest offered ratio that is at least the needed scale (model millimetres per paper
	 * millimetre), with a scale bar segment of a round real length about 10 to 25 mm long on
	 * paper. A plan wall gets at least 1 : 20, a wall alone at least 1 : 10.
	 */
	public PdfScale wallScaleFromScaleRatio(float scale, boolean isPlan) {
		int ratio = RATIOS[RATIOS.length - 1];
		for (int candidate : RATIOS) {
			if (candidate >= scale && candidate >= (isPlan ? 20 : 10)) {
				ratio = candidate;
				break;
			}
		}
		// real length of one segment in mm: the first of 1, 2, 5, 10, 20, 50 ... that is at least
		// 10 mm long on paper
		double segment = 1;
		int step = 0;
		while (segment / ratio < 10) {
			segment *= (step % 3 == 1) ? 2.5 : 2;
			step++;
		}
		String text;
		if (segment >= 1000) {
			text = trim(segment / 1000) + " m";
		} else if (segment >= 10) {
			text = trim(segment / 10) + " cm";
		} else {
			text = trim(segment) + " mm";
		}
		return new PdfScale(ratio, (float) (segment / ratio), text);
	}

	private static String trim(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
