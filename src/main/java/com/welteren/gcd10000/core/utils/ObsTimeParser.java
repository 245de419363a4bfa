/*
 * Shifts timestamps between the device's default time zone and the storage service's zone, and
 * parses, formats and bounds dates in the default zone.
 */
package com.welteren.gcd10000.core.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ObsTimeParser {

	public static final int OBS_TZ = 0;

	/**
	 * With OBS_TZ at 0, this only subtracts the default zone's raw offset, which ignores daylight
	 * saving. At UTC+8, a value moves back by 28800000 ms. obsTime2Local adds the same amount
	 * back.
	 */
	public static long local2ObsTime(long localMills) {
		long newTime = localMills + 1000l * 60 * 60 * OBS_TZ;
		newTime = newTime - (Calendar.getInstance().getTimeZone().getRawOffset());
		return newTime;
	}

	public static long obsTime2Local(long obsTime) {
		long newTime = obsTime - (1000l * 60 * 60 * OBS_TZ);
		newTime = newTime + (Calendar.getInstance().getTimeZone().getRawOffset());
		return newTime;
	}

	/**
	 * Keeps the date and the milliseconds of the input. For example, 2019-01-18 00:00:00.000
	 * becomes 2019-01-18 23:59:59.000 in the default zone.
	 */
	public static long getDailyEndTime(long dailyBeginTime) {
		Calendar dailyEndCal = Calendar.getInstance();
		dailyEndCal.setTimeInMillis(dailyBeginTime);
		dailyEndCal.set(Calendar.HOUR_OF_DAY, 23);
		dailyEndCal.set(Calendar.MINUTE, 59);
		dailyEndCal.set(Calendar.SECOND, 59);
		return dailyEndCal.getTimeInMillis();
	}

	public static int getDaysByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Calendar months are 0-based, so callers pass 1 to 12 and one is subtracted.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		// Rolling never changes the month, so day 1 wraps to the month's last day. For (2020, 2)
		// this gives 29.
		calendar.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}

	/**
	 * Yields 0 when the text does not match "yyyyMMdd HHmmss". The text is read in the default
	 * time zone.
	 */
	public static long time2Mills(String text) { // text = 20190118 152500
		DateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
		long mills = 0;
		try {
			mills = format.parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mills;
	}

	public static String timeMill2Date(long timeMills) {
		SimpleDateFormat formatStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		return formatStr.format(new Date(timeMills));
	}
}
