package com.bosch.measuringmaster.pdf;

import android.util.Log;

import com.pdfjet.A4;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

/**
 * Template of the pages of the PDF export: makes a new A4 page with the frame the sections draw
 * into.
 */
public class PageProvider {

	private static final float MARGIN = 20f;

	/**
	 * Adds a new A4 page (landscape, or portrait when asked) to the document. The page is framed
	 * by a separator line in the given colour just above the content start position and a footer
	 * line at the bottom; the footer text, if any, is written left on the footer line. The caller
	 * draws title and page number.
	 *
	 * @param pageCounter number of the page, logged for tracing
	 * @param position    vertical position where the content of the page starts
	 * @param color       colour of the frame lines
	 * @param font        font of the footer text
	 * @param footer      footer text, may be empty
	 * @param portrait    true for an A4 portrait page
	 */
	public Page createSketchPage(int pageCounter, float position, int color, Font font, PDF pdf, String footer,
								 boolean portrait) throws Exception {
		Page page = new Page(pdf, portrait ? A4.PORTRAIT : A4.LANDSCAPE);
		Log.d("PageProvider", "createSketchPage: page " + pageCounter);
		float width = page.getWidth();
		float height = page.getHeight();
		Line top = new Line(MARGIN, position - 15, width - MARGIN, position - 15);
		top.setColor(color);
		top.drawOn(page);
		Line bottom = new Line(MARGIN, height - 20, width - MARGIN, height - 20);
		bottom.setColor(color);
		bottom.drawOn(page);
		if (footer != null && !footer.isEmpty() && font != null) {
			TextLine text = new TextLine(font, footer);
			text.setLocation(MARGIN, height - 7);
			text.drawOn(page);
		}
		return page;
	}
}
