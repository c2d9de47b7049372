/*
 * Builds period starts (today, yesterday, tomorrow, this and next Monday, last, this and next
 * month, this and next year) as "年月日 00:00" strings from the cached year, month and day. It turns
 * them into epoch seconds through DataUtils.getTime. Which member of each pair returns the string
 * and which the seconds differs by pair: getYesterDayTime gives the string and mYesterDayTime the
 * seconds. It also formats millisecond times with two shared formats.
 */
package com.belroren.spacepar.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * Replaced on every today() call; the fields below are read from it.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/* 获得当前年月日 */
	static int year = calendar.get(Calendar.YEAR);
	/**
	 * Read again by today() at the start of each method that builds a date from them, so a date
	 * change while the app runs is seen. Calendar months are 0-based, hence the +1.
	 */
	static int month = calendar.get(Calendar.MONTH) + 1;
	static int day = calendar.get(Calendar.DAY_OF_MONTH);

	/** Reads the current date into year, month and day. */
	private static void today() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Default format for getTime(long) and getCurrentTimeInString().
	 */
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	
	/** 获取今天时间   年月日 00:00 */
	 public static String getCurrentStringTime(){
		 today();
		 // Month and day are not zero-padded; DataUtils.getTime still parses them, since its MM
		 // and dd are separated by 年, 月 and 日.
		 String initStartDateTime=year+ "年" + month + "月" + day + "日" + " 00:00";
		 return initStartDateTime;
	 }
	 /** 获取昨天时间 */
	 public static String getYesterDayTime(){
		 today();
		 // The day is changed as a bare number with no carry into the month, so day 1 gives "0日".
		 // DataUtils.getTime parses leniently by default and rolls that over to the last day of
		 // the previous month.
		 String initStartDateTime=year+ "年" + month + "月" + (day-1) + "日" + " 00:00";
		 return initStartDateTime;
	 }
	 
	/** 获取昨天时间  ,转化为秒*/
	 public static String mYesterDayTime(){
		return DataUtils.getTime(getYesterDayTime());
	 }
	 /** 获取明天时间 */
	 public static String getTomorrowTime(){
		 today();
		 String initStartDateTime=year+ "年" + month + "月" + (day+1) + "日" + " 00:00";
		 return initStartDateTime;
	 }
	 
	 /** 获取本周一时间  */
	 public static String getCurrentWeekTime(){
		 today();
		 // Monday is today minus the weekday number plus 1, e.g. Wednesday (3) on day 10 gives day
		 // 8. getWeek ends up with today's weekday either way, since it falls back to the current
		 // time when its pattern does not match.
		 String initStartDateTime=year+ "年" + month + "月" + (day-DataUtils.getWeek(getCurrentStringTime())+1) + "日" + " 00:00";
		 return initStartDateTime;
	 }
	 
	 /** 获取本周一时间,转化为秒  */
	 public static String mCurrentWeekTime(){
		return DataUtils.getTime(getCurrentWeekTime());
	 }
	 
	 /** 获取下周一时间  ,转化为秒*/
	 public static String getNextWeekTime(){
		 return DataUtils.getTime(mNextWeekTime());
	 }
	 /** 获取下周一时间  */
	 public static String mNextWeekTime(){
		 today();
		 // Plus 8 instead of 1 gives the following Monday, e.g. Wednesday (3) on day 10 gives day
		 // 15.
		 String initStartDateTime=year+ "年" + month + "月" + (day-DataUtils.getWeek(getCurrentStringTime())+8) + "日" + " 00:00";
		 return initStartDateTime;
	 }
	 
	 /** 获取上个月时间    */
	 public static String mLastMonthTime(){
		 today();
		 // In January this writes month 0, which lenient parsing in DataUtils.getTime reads as
		 // December of the previous year. Likewise, month 13 from mEndMonthTime becomes January of
		 // the next year.
		 String initStartDateTime=year+ "年" + (month-1) + "月" + 1 + "日" + " 00:00";
		 return initStartDateTime;
	 }
	
	 /** 获取上个月时间,转化为秒    */
	 public static String getLastMonthTime(){
		return DataUtils.getTime(mLastMonthTime());
	 }
	 
	  /** 获取本月时间,转化为秒    */
	 public static String getCurrtenMonthTime(){
		return DataUtils.getTime(mCurrentMonthTime());
	 }
	 
	  /** 获取本月时间     */
	 public static String mCurrentMonthTime(){
		today();
		String initStartDateTime=year+ "年" + month + "月" + 1 + "日" + " 00:00";
		return initStartDateTime;
	 }
	 
	  /** 获取下个月时间,转化为秒    */
	 public static String getEndMonthTime(){
		return DataUtils.getTime(mEndMonthTime());
	 }
	 
	  /** 获取下个月时间    */
	 public static String mEndMonthTime(){
		today();
		String initStartDateTime=year+ "年" + (month+1) + "月" + 1 + "日" + " 00:00";
		return initStartDateTime;
	 }
	 
	 /** 获取本年时间,转化为秒    */
	 public static String getCurrentYearTime(){
		 return DataUtils.getTime(mCurrentYearTime());
	 }
	 
	 /**  获取本年时间   */
	 public static String mCurrentYearTime(){
		today();
		String initStartDateTime=year+ "年" + 1 + "月" + 1 + "日" + " 00:00";
		return initStartDateTime;
	 }
	 
	 /** 获取下年时间,转化为秒    */
	 public static String getNextYearTime(){
		 return DataUtils.getTime(mNextYearTime());
	 }
	 
	 /**  获取下年时间   */
	 public static String mNextYearTime(){
		today();
		String initStartDateTime=(year+1)+ "年" + 1 + "月" + 1 + "日" + " 00:00";
		return initStartDateTime;
	 }
	
	/**
	 * Throwing keeps the class static-only, even against reflective instantiation.
	 */
	private TimeUtils() {
		throw new AssertionError();
	}

	/**
	 * Formats in the format's own time zone, which for these constants is the default one.
	 */
	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	public static String getTime(long timeInMillis) {
		return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
	}
	/**获取当前时间*/
	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeInString() {
		return getTime(getCurrentTimeInLong());
	}

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(getCurrentTimeInLong(), dateFormat);
	}

}
