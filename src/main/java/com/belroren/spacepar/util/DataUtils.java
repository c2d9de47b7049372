/*
 * Converts between dates written as "yyyy年MM月dd日" text and epoch-second strings, and turns a date
 * into a weekday numbered from Monday; TimeUtils builds its period boundaries on these. Each call
 * makes its own SimpleDateFormat in the default time zone.
 */
package com.belroren.spacepar.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * 
 *
 */
public class DataUtils {
	/**
	 * 字符串转换成 秒
	 * @param user_time
	 * @return
	 */
	public static String getTime(String user_time){  
        String re_time = null;  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");  
        Date d;  
        try {  
            d = sdf.parse(user_time);  
            long l = d.getTime();  
            String str = String.valueOf(l);  
            // Keeps the first ten digits of the millisecond value, which gives seconds for
            // 13-digit times, e.g. 1291778220000 gives "1291778220"; a parse failure returns null.
            re_time = str.substring(0, 10);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }catch(android.net.ParseException e1){
        	e1.printStackTrace();
        }
        return re_time;  
          
    }  
	/**
	 * 秒转换成	yyyy年MM月dd日 格式
	 * @param cc_time
	 * @return
	 */
	 public static String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		// Seconds are multiplied back to milliseconds; a non-numeric cc_time throws
		// NumberFormatException.
		return sdf.format(new Date(lcc_time * 1000L));
	}
	//时间获取星期
	public static int getWeek(String pTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, the stack trace is printed and c keeps the current time, so the
			// weekday returned is today's.
			c.setTime(format.parse(pTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		int week = 0;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the checks below shift it so Monday is
		// 1 and Sunday is 7, e.g. Wednesday's 4 becomes 3.
		if (c.get(Calendar.DAY_OF_WEEK) == 1 ) {
			week = 7;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2 ) {
			week = 1;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3 ) {
			week = 2;
			
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4 ) {
			week = 3;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5 ) {
			week = 4;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6 ){
			week = 5;
			
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7 ) {
			week = 6;
		}
		return week;
	}
}
