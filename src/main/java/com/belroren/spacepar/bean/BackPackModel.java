/*
 * Describes a package at a station by its number, item count, origin and destination city ids and
 * status, parsed by Gson through getbase from a JSON array.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 站点的集包
 */
@SuppressWarnings("serial")
public class BackPackModel implements Serializable {
	private String packageno;
	private int count;
	private String from_city_id;
	private String to_city_id;
	/** 1 待运送，2 已交货 */
	private int status;

	public String getPackageno() {
		return packageno;
	}

	public int getCount() {
		return count;
	}

	public String getFrom_city_id() {
		return from_city_id;
	}

	public String getTo_city_id() {
		return to_city_id;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * An instance method that ignores its own fields; the TypeToken captures List<BackPackModel>
	 * so Gson builds the elements as this class rather than as maps.
	 */
	public List<BackPackModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<BackPackModel>>() {
		}.getType();
		List<BackPackModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
