/*
 * One past trip with from and to cities, a start time as a long and an integer count, parsed by
 * Gson from matching JSON keys.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 空间客的一次捎货记录
 */
@SuppressWarnings("serial")
public class SpaceparPersonHistoryModel implements Serializable {
	private String from_city;
	private String to_city;
	private long begintime;
	private int count;

	public String getFrom_city() {
		return from_city;
	}

	public String getTo_city() {
		return to_city;
	}

	public long getBegintime() {
		return begintime;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Parses a JSON array into a new list. It can be called on any instance because it reads no
	 * fields.
	 */
	public List<SpaceparPersonHistoryModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<SpaceparPersonHistoryModel>>() {
		}.getType();
		List<SpaceparPersonHistoryModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
