/*
 * One bank the user can pick, read from server JSON by Gson, which fills the single name field
 * from the matching key.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 可选的银行
 */
@SuppressWarnings("serial")
public class BankListModel implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Static, so no instance is needed; it turns a whole JSON array of bank objects into a new
	 * list.
	 */
	public static List<BankListModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<BankListModel>>() {
		}.getType();
		List<BankListModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
