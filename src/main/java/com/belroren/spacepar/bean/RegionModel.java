/*
 * A district under a city, holding only its name as parsed by Gson from a JSON array.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 城市下的区
 */
@SuppressWarnings("serial")
public class RegionModel implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Builds a new list from the array; this instance is only the receiver.
	 */
	public List<RegionModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<RegionModel>>() {
		}.getType();
		List<RegionModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
