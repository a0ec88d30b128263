package com.gallazo.hula.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the envelope parsers and formatters.
 */
public class Util {

	/**
	 * xsd:dateTime with milliseconds and the zone offset, used both ways.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	public static Date parseDate(String date) throws ParseException {
		return new SimpleDateFormat(DATE_PATTERN).parse(date);
	}
}
