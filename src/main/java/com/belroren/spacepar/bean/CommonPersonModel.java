/*
 * A saved contact read from server JSON, with Gson filling each field from the key of the same
 * name; it has getters only.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 常用联系人（寄件人/收件人）
 */
@SuppressWarnings("serial")
public class CommonPersonModel implements Serializable {
	private int id;
	private String contacter;
	private String mobile;
	private String city;
	private String region;
	private String label;
	private int isdefault;

	public int getId() {
		return id;
	}

	public String getContacter() {
		return contacter;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getLabel() {
		return label;
	}

	public int getIsdefault() {
		return isdefault;
	}

	/**
	 * Converts a JSON array into a new list. It reads none of this instance's fields, so a blank
	 * instance can do the parsing.
	 */
	public List<CommonPersonModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<CommonPersonModel>>() {
		}.getType();
		List<CommonPersonModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
