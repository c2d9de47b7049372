/*
 * One courier row with an id, a name and two integer counts, parsed by Gson from JSON keys that
 * match the field names.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 网点快递员今日的接件数和派件数
 */
@SuppressWarnings("serial")
public class NetPersonModel implements Serializable {
	private int id;
	private String name;
	private int countJ;
	private int countP;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCountJ() {
		return countJ;
	}

	public int getCountP() {
		return countP;
	}

	/**
	 * Turns a JSON array into a new list; the instance it is called on is not read.
	 */
	public List<NetPersonModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<NetPersonModel>>() {
		}.getType();
		List<NetPersonModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
