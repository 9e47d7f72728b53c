package com.bosch.measuringmaster.pdf.util;

/**
 * A drawing scale of the PDF export: the ratio (1 : ratio), the width of one segment of the scale
 * bar on paper in millimetres and the real length that segment stands for as text.
 */
public class PdfScale {

	public final int ratio;
	public final float width;
	public final String string;

	public PdfScale(int ratio, float width, String string) {
		this.ratio = ratio;
		this.width = width;
		this.string = string;
	}
}
