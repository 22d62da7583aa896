package com.zallavik.pinche.util;

import com.zallavik.pinche.PincheException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time text in a given SimpleDateFormat pattern, in the device's time zone.
 */
public class DateUtil {

	/**
	 * The current time in the given pattern, e.g. "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDatetime(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}

	/**
	 * Milliseconds since the epoch of a date text in the given pattern. Text that does not match
	 * the pattern throws PincheException.
	 */
	public static long strdateToLongdate(String date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			return sdf.parse(date).getTime();
		} catch (ParseException e) {
			throw new PincheException(e);
		}
	}
}
