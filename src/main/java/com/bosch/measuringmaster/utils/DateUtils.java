package com.bosch.measuringmaster.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Release dates of the update banners.
 */
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * @param type "OVERVIEW" for the overview banner, any other for the thermal banner
	 * @return whether today is after that banner's release date
	 */
	public static boolean isSystemDateAfterRelease(String type) {
		Calendar release = "OVERVIEW".equals(type)
				? new GregorianCalendar(2020, Calendar.JUNE, 1)
				: new GregorianCalendar(2020, Calendar.SEPTEMBER, 1);
		return Calendar.getInstance().after(release);
	}
}
