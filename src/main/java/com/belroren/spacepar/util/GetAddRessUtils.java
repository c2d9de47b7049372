/*
 * Splits a Chinese address at its first 省, 市 and 区 markers, e.g. "广东省深圳市南山区科技路" gives city "深圳市",
 * region "南山区" and detail "科技路". Each getter returns "" when its substring call throws.
 */
package com.belroren.spacepar.util;

public class GetAddRessUtils {
	public String addRess;
	
	public GetAddRessUtils(String content){
		addRess=content;
	}
    public String getCity(){
    	String city="";
    	try {
  			// With 省 but no 市, the end index is 0 and below the start, so substring throws and
  			// city stays "".
  			if (addRess.contains("省")) {
    			city = addRess.substring(addRess.indexOf("省")+1,addRess.indexOf("市")+1);
			}else{
    			city = addRess.substring(0,addRess.indexOf("市")+1);
			    }
    	} catch (Exception e) {
    	 // 地址格式不符时返回空字符串
    	}
    	System.out.println("市"+city);
		return city; 
    }
	public String getRegion(){
		String regionString="";
		try {
			regionString = addRess.substring(addRess.indexOf("市")+1, addRess.indexOf("区")+1);
		} catch (Exception e) {
			// 地址格式不符时返回空字符串
		}
		System.out.println("区:"+regionString);
		return regionString;
	}
	
	public String getAddRess(){
		String addRessDetail="";
		try {
			// Without 区, indexOf gives -1, so the start is 0 and the whole address is returned.
			addRessDetail = addRess.substring(addRess.indexOf("区")+1);
		} catch (Exception e) {
			// 地址格式不符时返回空字符串
		}
		return addRessDetail;
	}
	
	
}
