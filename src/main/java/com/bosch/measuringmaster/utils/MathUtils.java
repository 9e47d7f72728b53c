package com.bosch.measuringmaster.utils;

import android.graphics.RectF;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.ItemCalculator;
import com.bosch.measuringmaster.settings.AppSettings;

import java.text.ParseException;

/**
 * Geometry of points and rectangles, and the numbers of the area calculator.
 */
public class MathUtils {

	private MathUtils() {
	}

	public static boolean CGPointEqualToPoint(CGPoint a, CGPoint b) {
		return a.x == b.x && a.y == b.y;
	}

	public static double DistanceBetweenPoints(CGPoint a, CGPoint b) {
		return Math.hypot(b.x - a.x, b.y - a.y);
	}

	/** @return the rectangle with the corner x, y and the width and height */
	public static RectF CGRectMake(double x, double y, double width, double height) {
		return new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
	}

	/** Sets the rectangle to the corner x, y and the width and height. */
	public static void CGRectMake(RectF rect, double x, double y, double width, double height) {
		rect.set((float) x, (float) y, (float) (x + width), (float) (y + height));
	}

	/**
	 * @return the area of the item in the unit of the settings: width times height (kept in
	 * millimetres, as {@link #formatValue(double, boolean, AppSettings)} wrote them) times quantity
	 * @throws NumberFormatException when width or height is no number
	 */
	public static double calculateArea(ItemCalculator item, AppSettings settings) {
		try {
			double width = settings.getUnitFormatter().parse(item.getWidth()).doubleValue();
			double height = settings.getUnitFormatter().parse(item.getHeight()).doubleValue();
			return settings.getUnit().fromMillimeter(width, 1) * settings.getUnit().fromMillimeter(height, 1) * item.getQuantity();
		} catch (ParseException ex) {
			throw new NumberFormatException(ex.getMessage());
		}
	}

	/**
	 * @return -1 when the number the unit formatter parsed is a Double (it is used as it is), else
	 * its value (the formatter gives a Long for whole numbers)
	 */
	public static double convertDouble(Number parsed) {
		return parsed instanceof Double ? -1 : parsed.doubleValue();
	}

	/** @return the value with the decimals of the settings; "" for 0 */
	public static String formatValue(double value, AppSettings settings) {
		return formatValue(value, false, settings);
	}

	/**
	 * @return the value with the decimals of the settings in the app's language, followed by the
	 * unit's short name when showUnit is set; "" for 0
	 */
	public static String formatValue(double value, boolean showUnit, AppSettings settings) {
		if (value == 0) {
			return "";
		}
		String text = settings.getUnitFormatter().format(value);
		return showUnit ? text + " " + settings.getUnit().getShortName(null) : text;
	}

	/** @return the number typed in (with a decimal point or comma); 0 when it is none */
	public static double numberConvertor(String text, AppSettings settings) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException ex) {
			try {
				return settings.getUnitFormatter().parse(text.trim()).doubleValue();
			} catch (ParseException parseException) {
				return 0;
			}
		}
	}
}
