package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 快递员的一条收入记录
 */
@SuppressWarnings("serial")
public class CourierRecoredModel implements Serializable {
	private String courierid;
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

	public static List<CourierRecoredModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<CourierRecoredModel>>() {
		}.getType();
		List<CourierRecoredModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
