/*
 * An order in the delivery list, filled by Gson from JSON keys that match the field names exactly.
 * Only getters exist, so an instance is read-only once parsed.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 派件列表中的订单
 */
@SuppressWarnings("serial")
public class CanSendListModel implements Serializable {
	private int id;
	private String courierid;
	private int status;
	private int staff_id_distribute;
	private long arrivetime;
	private String receivename;
	private String receivemobile;
	private String to_city;
	private String to_addr;
	private String remark;
	/**
	 * Coordinates are doubles; a key missing from the JSON leaves the value at 0.
	 */
	private double lat;
	private double lng;

	public int getId() {
		return id;
	}

	public String getCourierid() {
		return courierid;
	}

	public int getStatus() {
		return status;
	}

	public int getStaff_id_distribute() {
		return staff_id_distribute;
	}

	public long getArrivetime() {
		return arrivetime;
	}

	public String getReceivename() {
		return receivename;
	}

	public String getReceivemobile() {
		return receivemobile;
	}

	public String getTo_city() {
		return to_city;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public String getRemark() {
		return remark;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * An instance method that never reads this object's fields, so any instance can parse a JSON
	 * array into a fresh list; the receiver is left unchanged.
	 */
	public List<CanSendListModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<CanSendListModel>>() {
		}.getType();
		List<CanSendListModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
