/*
 * Converts millisecond durations, epoch timestamps and date strings into display text. The
 * duration formatters split a millisecond count into hours, minutes, seconds and milliseconds by
 * integer division and remainder, then zero-pad each part. Each string method builds its own
 * SimpleDateFormat, so no formatter is shared between calls. Several parsing methods catch their
 * exceptions, print the stack trace and fall back to a default such as the input string or 0.
 */
package com.gardavio.eng100.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String formatTime(long times) {
		// Shown as total minutes and two-digit seconds: 3,725,000 ms prints "62:05". Negative
		// input is shown as its magnitude.
		return DateTimeHelper.formatMinuteSecond(times);
	}

	/**
	 * Converts to seconds as a float, then lets NumberFormatUtils.parseFloorInt turn that decimal
	 * text into the whole-second int that is returned as a string.
	 */
	public static String formatTimeToSecond(long time) {
		float second = time / 1000.0f;
		int secondInt = NumberFormatUtils.parseFloorInt(String.valueOf(second));
		return String.valueOf(secondInt);
	}
	
	/**
	 * Formats as MM:SS.mmm, with no hour part, so minutes keep growing past 59; 65,432 ms gives
	 * min 1, s 5 and sdiv 432, printed as "01:05.432".
	 */
	public static String formatHtoMSTime(long times){
		long min= times/(1000*60);
        long s=(times%(1000*60))/1000;
        long sdiv=(times%(1000*60))%1000;
        StringBuilder sb = new StringBuilder();
        if(min<=9){
    		sb.append("0" + String.valueOf(min) + ":");
    	}else{
    		sb.append(String.valueOf(min) + ":");
    	}
    	if(s<=9){
    		sb.append("0" + String.valueOf(s));
    	}else{
    		sb.append(String.valueOf(s));
    	}
    	// Pads milliseconds to three digits: 5 takes the first branch (".005"), 45 the second
    	// (".045") and 432 the third. For non-negative input sdiv is below 1000, so one branch
    	// always matches.
    	if(sdiv/10==0){
    		sb.append(".00" + String.valueOf(sdiv));
    	}else if(sdiv/100 == 0){
    		sb.append(".0" + String.valueOf(sdiv));
    	}else if(sdiv/1000 == 0){
    		sb.append("." + String.valueOf(sdiv));
    	}
		
		return sb.toString();
	}

	/**
	 * Hours are printed only once a full hour has passed: 3,725,000 ms gives "01:02:05", while
	 * 125,000 ms gives "02:05".
	 */
	public static String formatSpeedTime(long times) {
		long h = times / (1000 * 60 * 60);
		long min = times % (1000 * 60 * 60) / (1000 * 60);
		long s = times % (1000 * 60 * 60) % (1000 * 60) / 1000;
		StringBuilder sb = new StringBuilder();
		if(h>0){
			if(h<=9){
				sb.append("0" + String.valueOf(h) + ":");
			}else{
				sb.append(String.valueOf(h) + ":");
			}
		}
		
		if(min<=9){
			sb.append("0" + String.valueOf(min) + ":");
		}else{
			sb.append(String.valueOf(min) + ":");
		}
		if(s<=9){
			sb.append("0" + String.valueOf(s));
		}else{
			sb.append(String.valueOf(s));
		}

		return sb.toString();
	}

	/**
	 * 判断两个时间戳是否同一天
	 * @param firstTimes
	 * @param lastTimes
	 * @return
	 */
	public static boolean isEqualDay(long firstTimes, long lastTimes){
		// Compares calendar dates in the device's default time zone, not elapsed time. Two stamps
		// a minute apart across midnight format differently and return false.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-MM-dd",Locale.CHINA);
		String first = simpleDateFormat.format(new Date(firstTimes));
		String last = simpleDateFormat.format(new Date(lastTimes));

		return first.equals(last);
	}

	/**
	 * 判断两个时间戳相差是否大于等于半小时
	 * @param firstTimes
	 * @param lastTimes
	 * @return
	 */
	public static boolean isMoreThanHalfHour(long firstTimes, long lastTimes){
		long diffTime = 1000 * 60 * 30;
		// Order matters: 30 minutes is 1,800,000 ms, and a lastTimes earlier than firstTimes gives
		// a negative difference and returns false.
		return lastTimes - firstTimes >= diffTime;
	}

	/** 
	 * 将日期转成年月日格式字符串
	 * @param time
	 * @return
	 */
	public static String format(String time){
		return format(time, "y年MM月dd日");
	}

	public static String formatStr(String time){
		return format(time, "y-MM-dd");
	}

	/**
	 * 将日期转成指定格式字符串
	 * @param time
	 * @param pattern
	 * @return
	 */
	public static String format(String time, String pattern){
		String format = "";
		// Picks the input pattern from the separators. '-' with ':' means date and time, '-' alone
		// means date only, and '/' means date and time with a one-digit hour allowed. With none of
		// these, the string is read as epoch milliseconds.
		if(time.contains("-")){
			if(time.contains(":")){
				format = "y-M-d HH:mm:ss";
			}else{
				format = "y-M-d";
			}
		}else if(time.contains("/")){
			format = "y/M/d H:mm:ss";
		}
		SimpleDateFormat currentTimeFormat = new SimpleDateFormat(format,Locale.CHINA);
		try {
			Date date;
			if(TextUtils.isEmpty(format)) {
				long tempTime = Long.valueOf(time);
				date = new Date(tempTime);
			}else{
				date = currentTimeFormat.parse(time);
			}
			SimpleDateFormat yearFormat = new SimpleDateFormat(pattern,Locale.CHINA);
			time = yearFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  time;
	}

	/**
	 * 返回日期是星期几
	 * @param time
	 * @return
	 */
	public static String getWeek(String time, String pattern){
        String Week = "";
        // Parses with the caller's pattern in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        try {
			c.setTime(format.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday). Each value maps to one
        // Chinese weekday name, so only one branch appends.
        int wek = c.get(Calendar.DAY_OF_WEEK);
        if (wek == 1) {
            Week += "星期日";
        }
        if (wek == 2) {
            Week += "星期一";

        }
        if (wek == 3) {
            Week += "星期二";

        }
        if (wek == 4) {
            Week += "星期三";

        }
        if (wek == 5) {
            Week += "星期四";

        }
        if (wek == 6) {
            Week += "星期五";

        }
        if (wek == 7) {
            Week += "星期六";

        }
        return Week;
    }
	
	public static String formatReturnMonthDay(String time){
		return format(time, "MM月dd日");
	}
	
    public static String getCurrentTime() {
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE);
    	return df.format(System.currentTimeMillis());
    }
    
    public static String getDate(){
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
    	return df.format(System.currentTimeMillis());
    }
	  
	public static int getDay(String time){
		// Stays 0 when the text does not match yyyy-MM-dd HH:mm:ss, a value no real day of the
		// month can have.
		int day = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	    	Date currDate = format.parse(time);
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTime(currDate);
	    	day = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return day;
	}
  
	  
    public static String getFewDay(String time,String format,int num){
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    Date curDate = sdf.parse(time, new ParsePosition(0));
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(curDate);
	    // Calendar.add rolls over month and year boundaries, and a negative num steps back in
	    // time.
	    cal.add(Calendar.DATE, num);
	    Date referDate = cal.getTime();
	    // The result is printed with the same pattern used to parse the input.
	    return sdf.format(referDate);
    }
    
    /**
     * Does the same day arithmetic starting from the current moment and prints the result as
     * yyyy-MM-dd.
     */
    public static String getFewDay(int num){
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Date curDate = new Date();
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(curDate);
	    cal.add(Calendar.DATE, num);
	    Date referDate = cal.getTime();
	    return sdf.format(referDate);
    }
}
