/*
 * The default sender, read as a single JSON object that Gson maps onto fields of matching names,
 * with getters only.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 默认寄件人（city_id、region_id 是城市名和区名）
 */
@SuppressWarnings("serial")
public class UserDefaultModel implements Serializable {
	private String contacter;
	private String mobile;
	private String city_id;
	private String region_id;
	private String label;

	public String getContacter() {
		return contacter;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns a new parsed object rather than filling this one, so callers must use the return
	 * value.
	 */
	public UserDefaultModel getbase(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<UserDefaultModel>() {
		}.getType();
		UserDefaultModel model = gson.fromJson(json, type);
		return model;
	}
}
