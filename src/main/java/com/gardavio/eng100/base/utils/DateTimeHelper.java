/*
 * Formats millisecond durations as clock-style text and converts date strings and timestamps
 * between SimpleDateFormat patterns. The string-based date methods go through reformatDate. It
 * guesses the input pattern from the separators it finds and returns the input unchanged when
 * parsing fails. Each call builds its own formatter or Calendar, so no state is shared between
 * calls. Formatting and Calendar arithmetic use the device's default time zone.
 */
package com.gardavio.eng100.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {
	public static String formatMinuteSecond(long millis) {
		// The sign is dropped, so -90000 and 90000 give the same text. The value is shown as total
		// minutes and two-digit seconds, e.g. 3725000 gives "62:05".
		long duration = Math.abs(millis);

		return String.format(Locale.CHINESE, "%d:%02d", duration / 60000L, (duration / 1000L) % 60L);
	}

	/**
	 * Divides by 1000 as a float, passes the decimal text (for example "2.5" for 2500) to
	 * NumberFormatUtils.parseFloorInt, and returns that result as a string.
	 */
	public static String formatSecondsFloat(long millis) {
		float seconds = (float) millis / 1000.00F;
		return String.valueOf(NumberFormatUtils.parseFloorInt(String.valueOf(seconds)));
	}

	/**
	 * Builds mm:ss.SSS with at least two minute digits. Minutes are not wrapped into hours, so
	 * 3725000 gives "62:05.000".
	 */
	public static String formatMinuteSecondMillis(long millis) {
		StringBuilder durationtime = new StringBuilder();
		long minute = millis / 60000L, second = (millis % 60000L) / 1000L, millisecond = millis % 60000L % 1000L;

		if (minute <= 9)
			durationtime.append("0" + String.valueOf(minute) + ":");
		else
			durationtime.append(String.valueOf(minute) + ":");

		if (second <= 9)
			durationtime.append("0" + String.valueOf(second));
		else
			durationtime.append(String.valueOf(second));
		// Pads the millisecond part to three digits: 5 gives ".005", 45 gives ".045" and 432 gives
		// ".432". For 0 to 999 the third test always matches.
		if (millisecond / 10 == 0)
			durationtime.append(".00" + String.valueOf(millisecond));
		else if (millisecond / 100 == 0)
			durationtime.append(".0" + String.valueOf(millisecond));
		else if (millisecond / 1000 == 0)
			durationtime.append("." + String.valueOf(millisecond));
		return durationtime.toString();
	}

	/**
	 * Gives hh:mm:ss, or mm:ss when the value is under an hour. 3725000 gives "01:02:05" and
	 * 125000 gives "02:05". Hours are not capped, so 100 hours prints as "100:00:00".
	 */
	public static String formatHourMinuteSecond(long millis) {
		StringBuilder durationtime = new StringBuilder();
		long hour = millis / 3600000L, minute = (millis % 3600000L) / 60000L,
				second = ((millis % 3600000L) % 60000L) / 1000L;

		if (hour > 0) {
			if (hour <= 9)
				durationtime.append("0" + String.valueOf(hour) + ":");
			else
				durationtime.append(String.valueOf(hour) + ":");
		}

		if (minute <= 9)
			durationtime.append("0" + String.valueOf(minute) + ":");
		else
			durationtime.append(String.valueOf(minute) + ":");

		if (second <= 9)
			durationtime.append("0" + String.valueOf(second));
		else
			durationtime.append(String.valueOf(second));

		return durationtime.toString();
	}

	/**
	 * 判断两个毫秒表示的时间是否在同一天
	 *
	 * @param time1 毫秒
	 * @param time2 毫秒
	 * @return true--同一天
	 */
	public static boolean isSameDay(long time1, long time2) {
		// Two instants count as the same day when their year-month-day text matches in the default
		// time zone, so the answer depends on the device's zone.
		SimpleDateFormat sdf = new SimpleDateFormat("y-MM-dd", Locale.CHINA);
		String dateTime1 = sdf.format(new Date(time1));
		String dateTime2 = sdf.format(new Date(time2));

		return dateTime1.equals(dateTime2);
	}

	/**
	 * 判断后一个时间与前一个时间是否相差至少30分钟
	 *
	 * @param before 前一个时间
	 * @param after  后一个时间
	 * @return true--至少30分钟
	 */
	public static boolean isAtLeastHalfHourApart(long before, long after) {
		// The limit is 1800000 ms. A negative difference, where after precedes before, always
		// gives false.
		return 1000 * 60 * 30 <= (after - before);
	}

	public static String formatChineseDate(String dateString) {
		return DateTimeHelper.reformatDate(dateString, "y年MM月dd日");
	}

	/**
	 * Unlike formatChineseDate, null or empty input returns an empty string and never reaches
	 * reformatDate, which calls contains on its argument.
	 */
	public static String formatDateIso(String dateString) {
		if (TextUtils.isEmpty(dateString)) {
			return "";
		}
		String result = "";
		result = DateTimeHelper.reformatDate(dateString, "yyyy-MM-dd");
		return result;
	}
	

	/**
	 * 格式化时间
	 *
	 * @param date    时间
	 * @param formate 时间显示格式
	 * @return 返回
	 */
	public static String reformatDate(String date, String formate) {
		// Picks the input pattern from the separators present. Dashes with a colon and a "T" take
		// the ISO-style pattern, dashes with a colon take the space-separated one, and dashes
		// alone take the date-only one. Slashes take the slash patterns, and text with neither
		// separator is parsed with this default.
		String dateformat = "y-M-d HH:mm:ss";// date中默认时间格式
		if (date.contains("-")) {
			if (date.contains(":")) {
				if (date.contains("T")) {
					dateformat = "y-M-d'T'HH:mm:ss"; // date中特殊时间格式
				} else {
					dateformat = "y-M-d HH:mm:ss";
				}
			} else {
				dateformat = "y-M-d";
			}
		} else {
			if (date.contains("/")) {
				if (date.contains("T")) {
					dateformat = "y/M/d'T'H:mm:ss";
				} else {
					dateformat = "y/M/d H:mm:ss";
				}
			}
		}

		SimpleDateFormat sfd = new SimpleDateFormat(dateformat, Locale.CHINA);

		try {
			Date temp;
			if (TextUtils.isEmpty(dateformat)) {
				long milliseconds = Long.valueOf(date);
				temp = new Date(milliseconds);
			} else {
				// DateFormat.parse reads from the start of the text and ignores anything after a
				// match. When the start cannot be parsed, the exception is caught and the original
				// string is returned.
				temp = sfd.parse(date);
			}
			sfd = new SimpleDateFormat(formate, Locale.CHINA);
			date = sfd.format(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 返回指定日期是礼拜几
	 *
	 * @param date       指定日期
	 * @param formatDate 指定格式
	 * @return 返回星期
	 */
	public static String weekdayOf(String date, String formatDate) {
		String mWay = "";
		// Parses with the default locale. If parsing fails, an empty string is returned.
		SimpleDateFormat format = new SimpleDateFormat(formatDate);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return mWay;
		}

		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, so exactly one of these
		// tests appends a name.
		if (c.get(Calendar.DAY_OF_WEEK) == 1)
			mWay += "星期日";
		if (c.get(Calendar.DAY_OF_WEEK) == 2)
			mWay += "星期一";
		if (c.get(Calendar.DAY_OF_WEEK) == 3)
			mWay += "星期二";
		if (c.get(Calendar.DAY_OF_WEEK) == 4)
			mWay += "星期三";
		if (c.get(Calendar.DAY_OF_WEEK) == 5)
			mWay += "星期四";
		if (c.get(Calendar.DAY_OF_WEEK) == 6)
			mWay += "星期五";
		if (c.get(Calendar.DAY_OF_WEEK) == 7)
			mWay += "星期六";
		return mWay;
	}

	public static String formatMonthDay(String dateString) {
		return DateTimeHelper.reformatDate(dateString, "MM月dd日");
	}

	/**
	 * 返回当前的日期和时间，格式“yyyy-MM-dd HH:mm:ss”
	 *
	 * @return 返回当前的日期和时间
	 */
	public static String currentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		return time;
	}

	public static String currentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		// DateFormat.format(Object) accepts the millisecond count as a Number, so no Date object
		// is needed.
		return formatter.format(System.currentTimeMillis());// 获取当前时间
	}

	/**
	 * 根据给出的时间提取日期
	 *
	 * @param datetime 日期时间
	 * @return 日期
	 */
	public static int getDayOfMonth(String datetime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Stays 0 when the text does not start with a yyyy-MM-dd HH:mm:ss value, because the
		// exception is caught. A successful parse gives 1 to 31.
		int dayOfMonth = 0;
		Date date;
		try {
			date = formatter.parse(datetime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dayOfMonth;
	}

	/**
	 * 计算当前时间是n天后的日期
	 *
	 * @param strDate     当前时间
	 * @param strFormater 格式
	 * @param n           n天
	 * @return n天后的日期
	 */
	public static String addDays(String strDate, String strFormater, int n) {
		SimpleDateFormat sdf = new SimpleDateFormat(strFormater);
		// With a ParsePosition, parse returns null instead of throwing when strDate does not match
		// strFormater, and setTime below then fails on that null.
		Date date = sdf.parse(strDate, new ParsePosition(0));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add carries over month and year boundaries, so adding 1 to the last day of a
		// month gives the first day of the next. A negative n moves backwards, and the result is
		// formatted with the input pattern.
		cal.add(Calendar.DATE, n);
		date = cal.getTime();
		cal = null;
		return sdf.format(date);
	}

	public static String daysFromToday(int n) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Counts from the current moment in the default time zone, so 0 gives today's date and -1
		// gives yesterday's.
		cal.add(Calendar.DATE, n);
		date = cal.getTime();
		cal = null;
		return sdf.format(date);
	}
}
