package com.belroren.spacepar.util;

import android.text.TextUtils;

public class TextViewFormatUtils {
	/**
	 * textview 四位数字加空格显示
	 * @param str
	 * @return
	 */
	public static String formatString(String str){
		String code2="";
		if (!TextUtils.isEmpty(str)) {
			for(int i=0;i<str.length();i++){
				if(i==3||i==7||i==11||i==15){
					code2=code2+str.charAt(i)+" ";
				}else{
					code2=code2+str.charAt(i);
				}
			}
			return code2;
		}
		return code2;
	}
}
