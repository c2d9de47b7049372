/*
 * A home page banner that holds just an image URL string, parsed by Gson from a JSON array.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 首页顶部广告图
 */
@SuppressWarnings("serial")
public class TopImageModel implements Serializable {
	private String imgurl;

	public String getImgurl() {
		return imgurl;
	}

	/**
	 * Parses into a new list; this instance is not read.
	 */
	public List<TopImageModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<TopImageModel>>() {
		}.getType();
		List<TopImageModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
