/*
 * Adds a space after every fourth character up to the sixteenth, e.g. "1234567890123456789"
 * becomes "1234 5678 9012 3456 789" and "1234" becomes "1234 "; null or empty input gives "".
 */
package com.belroren.spacepar.util;

import android.text.TextUtils;

public class TextViewFormatUtils {
	/**
	 * textview 四位数字加空格显示
	 * @param str
	 * @return
	 */
	public static String formatString(String str){
		String formatted="";
		if (!TextUtils.isEmpty(str)) {
			for(int i=0;i<str.length();i++){
				if(i==3||i==7||i==11||i==15){
					formatted=formatted+str.charAt(i)+" ";
				}else{
					formatted=formatted+str.charAt(i);
				}
			}
			return formatted;
		}
		return formatted;
	}
}
