/*
 * A branch under a transfer station, holding its id and name as strings that Gson parses from
 * matching JSON keys.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 中转站下属的网点
 */
@SuppressWarnings("serial")
public class ManagerStationOrderModel implements Serializable {
	private String stationid;
	private String stationname;

	public String getStationid() {
		return stationid;
	}

	public String getStationname() {
		return stationname;
	}

	/**
	 * Parses a JSON array into a new list; this instance serves only as the receiver.
	 */
	public List<ManagerStationOrderModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<ManagerStationOrderModel>>() {
		}.getType();
		List<ManagerStationOrderModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
