package com.bosch.measuringmaster.enums;

/**
 * Page sizes of the PDF export, landscape, in PDF points (1/72 inch).
 */
public enum PdfPageSize {
	A4(841.89, 595.28);

	private final double width;
	private final double height;

	PdfPageSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
