/*
 * Holds one record with ids, a status, the two route cities, two timestamps, a type and a use
 * count, plus two Gson helpers that turn JSON into such records. getbase parses a JSON array into
 * a list and getModel parses one JSON object. Neither helper reads the fields of the instance it
 * is called on, so any instance, even a freshly created empty one, can serve as the parser. Gson
 * fills fields by their exact names, so JSON keys must match names such as from_city and
 * spacepartrans_id.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("serial")
public class SpaceparPersonModel implements Serializable {
	private int spacepartrans_id;
	private int status;
	private String courierid;
	private String from_city;
	private String to_city;
	private long pulltime;
	private long pushtime;

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public int getSpacepartrans_id() {
		return spacepartrans_id;
	}

	public void setSpacepartrans_id(int spacepartrans_id) {
		this.spacepartrans_id = spacepartrans_id;
	}

	public long getPulltime() {
		return pulltime;
	}

	public void setPulltime(long pulltime) {
		this.pulltime = pulltime;
	}

	public long getPushtime() {
		return pushtime;
	}

	public void setPushtime(long pushtime) {
		this.pushtime = pushtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFrom_city() {
		return from_city;
	}

	public void setFrom_city(String from_city) {
		this.from_city = from_city;
	}

	public String getTo_city() {
		return to_city;
	}

	public void setTo_city(String to_city) {
		this.to_city = to_city;
	}

	@Override
	public String toString() {
		// type and count appear here although they are declared after this method; where a field
		// sits in the class body does not matter.
		return "SpaceparPersonModel [courierid=" + courierid
				+ ", spacepartrans_id=" + spacepartrans_id + ", pulltime="
				+ pulltime + ", pushtime=" + pushtime + ", status=" + status
				+ ", from_city=" + from_city + ", to_city=" + to_city
				+ ", type=" + type + ", count=" + count + "]";
	}

	// 普通运单和捎货卡 列表
	public List<SpaceparPersonModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type at runtime; with plain
		// List.class Gson would build maps instead of SpaceparPersonModel objects.
		Type listType = new TypeToken<List<SpaceparPersonModel>>() {
		}.getType();
		// Gson returns null, not an empty list, for null input and throws JsonSyntaxException on
		// malformed JSON, so callers must handle both cases.
		List<SpaceparPersonModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}

	// 解析单个对象
	public SpaceparPersonModel getModel(String data) {
		Gson gson = new Gson();
		// For a non-generic class this TypeToken yields the same Type as
		// SpaceparPersonModel.class; the result is null for null input.
		Type type = new TypeToken<SpaceparPersonModel>() {
		}.getType();
		SpaceparPersonModel model = gson.fromJson(data, type);
		return model;
	}

	private int type; // 0 :常规 1:捎货卡

	private int count; // 已使用几次

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
