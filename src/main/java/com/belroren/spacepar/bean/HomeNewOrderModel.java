/*
 * A tracking event shown on the home page, filled by Gson from JSON keys that match the field
 * names and read through getters only.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 首页滚动显示的最新快件动态
 */
@SuppressWarnings("serial")
public class HomeNewOrderModel implements Serializable {
	private String courierid;
	private long tracetime;
	private String stationname;
	private String info;
	private String staffname;
	private String mobile;

	public String getCourierid() {
		return courierid;
	}

	public long getTracetime() {
		return tracetime;
	}

	public String getStationname() {
		return stationname;
	}

	public String getInfo() {
		return info;
	}

	public String getStaffname() {
		return staffname;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * The instance is needed only to make the call; the method turns a JSON array into a new list
	 * and leaves this object untouched.
	 */
	public List<HomeNewOrderModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<HomeNewOrderModel>>() {
		}.getType();
		List<HomeNewOrderModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
