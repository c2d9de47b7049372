/*
 * Freight and insurance amounts, read as doubles from a single JSON object.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 运费查询结果：运费和保费（元）
 */
@SuppressWarnings("serial")
public class QueryMoneyModel implements Serializable {
	private double freight;
	private double insured;

	public double getFreight() {
		return freight;
	}

	public double getInsured() {
		return insured;
	}

	/**
	 * Returns a new parsed object; this instance's own fields are not filled in.
	 */
	public QueryMoneyModel getbase(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<QueryMoneyModel>() {
		}.getType();
		QueryMoneyModel model = gson.fromJson(json, type);
		return model;
	}
}
