/*
 * A store with an id, a name and a phone number, filled by Gson from JSON keys that match the
 * field names; getters only.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 门店（网点）
 */
@SuppressWarnings("serial")
public class NetPointModel implements Serializable {
	private int id;
	private String stationname;
	private String stationtel;

	public int getId() {
		return id;
	}

	public String getStationname() {
		return stationname;
	}

	public String getStationtel() {
		return stationtel;
	}

	/**
	 * Parses a JSON array into a new list without reading or changing this instance.
	 */
	public List<NetPointModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<NetPointModel>>() {
		}.getType();
		List<NetPointModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
