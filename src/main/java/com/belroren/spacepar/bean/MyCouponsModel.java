/*
 * A coupon read from server JSON, with Gson mapping each key onto the field of the same name and
 * getters for display.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 优惠券
 */
@SuppressWarnings("serial")
public class MyCouponsModel implements Serializable {
	private String code;
	private String name;
	private int price;
	private long end_time;
	private String note;
	/** 1 未使用，2 已使用，3 已过期 */
	private int status;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public long getEnd_time() {
		return end_time;
	}

	public String getNote() {
		return note;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Static, unlike most list parsers in this package, so no instance is needed to turn a JSON
	 * array into a list of coupons.
	 */
	public static List<MyCouponsModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<MyCouponsModel>>() {
		}.getType();
		List<MyCouponsModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
