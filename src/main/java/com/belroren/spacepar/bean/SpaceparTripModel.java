/*
 * A trip a user posted, with station names, a train number, and start and end times as longs,
 * filled by Gson from matching keys.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 空间客发布的出行（车次）
 */
@SuppressWarnings("serial")
public class SpaceparTripModel implements Serializable {
	private int id;
	private String from_station;
	private String to_station;
	/**
	 * trainNum is camelCase, unlike its neighbours, so the JSON key must be spelled trainNum as
	 * well.
	 */
	private String trainNum;
	private long starttime;
	private long endtime;

	public int getId() {
		return id;
	}

	public String getFrom_station() {
		return from_station;
	}

	public String getTo_station() {
		return to_station;
	}

	public String getTrainNum() {
		return trainNum;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	/**
	 * Returns a new list parsed from a JSON array; the receiver's fields are neither read nor
	 * written.
	 */
	public List<SpaceparTripModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<SpaceparTripModel>>() {
		}.getType();
		List<SpaceparTripModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
