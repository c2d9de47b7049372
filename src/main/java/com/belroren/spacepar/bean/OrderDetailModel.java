/*
 * An order looked up by number and read from a single JSON object rather than an array. Ids and
 * status codes are ints, and the city names are strings.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 按单号查到的订单
 */
@SuppressWarnings("serial")
public class OrderDetailModel implements Serializable {
	private int id;
	private String courierid;
	private String from_city;
	private String to_city;
	private long pulltime;
	private int status;
	private int ispay;
	private int usertype;
	private int staff_id_distribute;
	/**
	 * The comment ids are ints, so they stay 0 when the JSON has no such key.
	 */
	private int commentpull_id;
	private int commentpush_id;

	public int getId() {
		return id;
	}

	public String getCourierid() {
		return courierid;
	}

	public String getFrom_city() {
		return from_city;
	}

	public String getTo_city() {
		return to_city;
	}

	public long getPulltime() {
		return pulltime;
	}

	public int getStatus() {
		return status;
	}

	public int getIspay() {
		return ispay;
	}

	public int getUsertype() {
		return usertype;
	}

	public int getStaff_id_distribute() {
		return staff_id_distribute;
	}

	public int getCommentpull_id() {
		return commentpull_id;
	}

	public int getCommentpush_id() {
		return commentpush_id;
	}

	/**
	 * Deserializes one JSON object into a new OrderDetailModel. The receiver is left as it was, so
	 * the result must be taken from the return value.
	 */
	public OrderDetailModel getOrder(String orderJSON) {
		Gson gson = new Gson();
		Type type = new TypeToken<OrderDetailModel>() {
		}.getType();
		OrderDetailModel model = gson.fromJson(orderJSON, type);
		return model;
	}
}
