/*
 * One order of a package, carrying only its courier id; getbase parses a JSON array into a list of
 * these.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 集包内的一个订单（经Intent传给集包订单列表）
 */
@SuppressWarnings("serial")
public class BackPackDetailModel implements Serializable {
	private String courierid;

	public String getCourierid() {
		return courierid;
	}

	/**
	 * An instance method, so callers need an object to call it on; it ignores that object's field
	 * and returns a new list, or null for null or empty input.
	 */
	public ArrayList<BackPackDetailModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<ArrayList<BackPackDetailModel>>() {
		}.getType();
		ArrayList<BackPackDetailModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
