package com.bosch.measuringmaster.pdf.util;

import android.content.Context;
import android.util.Log;

import com.pdfjet.Box;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

/**
 * Drawing helpers for the PDF export pages: filled and outlined boxes, lines and text. Coordinates
 * are PDF points from the top left corner of the page, colours 0xRRGGBB.
 */
public class PdfExportUtils {

	private static final String TAG = "PdfExportUtils";
	/**
	 * Right margin kept free by drawTextProjectOverview.
	 */
	private static final float RIGHT_MARGIN = 30f;

	private PdfExportUtils() {
	}

	/**
	 * Draws a box filled with the given colour.
	 */
	public static void drawRectangularBox(Page page, float x, float y, float width, float height, int color) {
		try {
			Box box = new Box(x, y, width, height);
			box.setColor(color);
			box.setFillShape(true);
			box.drawOn(page);
		} catch (Exception e) {
			Log.e(TAG, "drawRectangularBox: ", e);
		}
	}

	/**
	 * Draws a box, filled with the given colour or only its outline with the given line width.
	 */
	public static void drawRectangularBox(float x, float y, float width, float height, int color, Page page, boolean fill,
										  int lineWidth) {
		try {
			Box box = new Box(x, y, width, height);
			box.setColor(color);
			box.setFillShape(fill);
			box.setLineWidth(lineWidth);
			box.drawOn(page);
		} catch (Exception e) {
			Log.e(TAG, "drawRectangularBox: ", e);
		}
	}

	/**
	 * Draws the filled title bar of a page or table with a thin black outline.
	 */
	public static void drawRectangularBoxTable(float x, float y, float width, float height, int color, Page page) {
		drawRectangularBox(page, x, y, width, height, color);
		drawRectangularBox(x, y, width, height, com.pdfjet.Color.black, page, false, 0);
	}

	/**
	 * Draws one line of text with its baseline at y.
	 */
	public static void drawText(Page page, String text, Font font, float x, float y, int color) {
		if (text == null || font == null) {
			return;
		}
		try {
			TextLine line = new TextLine(font, text);
			line.setLocation(x, y);
			line.setColor(color);
			line.drawOn(page);
		} catch (Exception e) {
			Log.e(TAG, "drawText: ", e);
		}
	}

	/**
	 * Draws text from x towards the right margin of the page. Without wrapping, text that does not
	 * fit is cut and ends with "..."; with wrapping it continues on the next lines, one font body
	 * height apart.
	 */
	public static void drawTextProjectOverview(boolean wrap, Page page, String text, Font font, float x, float y,
											   int color, Context context) {
		if (text == null || font == null) {
			return;
		}
		float width = page.getWidth() - RIGHT_MARGIN - x;
		if (!wrap) {
			drawText(page, fitText(text, font, width), font, x, y, color);
			return;
		}
		String rest = text;
		float lineY = y;
		while (!rest.isEmpty()) {
			int count = Math.max(1, font.getFitChars(rest, width));
			if (count < rest.length()) {
				int space = rest.lastIndexOf(' ', count);
				if (space > 0) {
					count = space + 1;
				}
			}
			drawText(page, rest.substring(0, count).trim(), font, x, lineY, color);
			rest = rest.substring(Math.min(count, rest.length()));
			lineY += font.getBodyHeight();
		}
	}

	/**
	 * Text cut so that it fits into the width, ending with "..." when it was cut.
	 */
	public static String fitText(String text, Font font, float width) {
		if (font.stringWidth(text) <= width) {
			return text;
		}
		int count = Math.max(0, font.getFitChars(text, width - font.stringWidth("...")));
		return text.substring(0, count) + "...";
	}

	/**
	 * Draws a line from (x1, y1) to (x2, y2) of the given width and cap style (0 butt, 1 round, 2
	 * square).
	 */
	public static void drawVerticalLine(Page page, float x1, float y1, float x2, float y2, int lineWidth, int capStyle,
										int color) {
		try {
			Line line = new Line(x1, y1, x2, y2);
			line.setWidth(lineWidth);
			line.setCapStyle(capStyle);
			line.setColor(color);
			line.drawOn(page);
		} catch (Exception e) {
			Log.e(TAG, "drawVerticalLine: ", e);
		}
	}
}
