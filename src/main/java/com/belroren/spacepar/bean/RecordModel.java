/*
 * An income entry, and the base class that CourierRecoredModel extends.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 一条收入记录（空间客、快递员或站点金库）
 */
@SuppressWarnings("serial")
public class RecordModel implements Serializable {
	private String courierid;
	/**
	 * The amount is held as text, not as a number.
	 */
	private String money;
	private long createtime;

	public String getCourierid() {
		return courierid;
	}

	public String getMoney() {
		return money;
	}

	public long getCreatetime() {
		return createtime;
	}

	/**
	 * Always builds plain RecordModel objects. The wildcard return type lets the subclass's static
	 * method of the same name hide this one and return its own list type.
	 */
	public static List<? extends RecordModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<RecordModel>>() {
		}.getType();
		List<RecordModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
