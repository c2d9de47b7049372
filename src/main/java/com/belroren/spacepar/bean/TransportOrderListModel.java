/*
 * Holds one order row with an id, the route cities, a courier id, aging and status codes, accept
 * and arrive times, and a paid flag. getbase turns a JSON array into a list of these rows through
 * Gson, matching keys to the field names.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("serial")
public class TransportOrderListModel implements Serializable {
	private int id;
	private String from_city;
	private String to_city;
	private String courierid;
	private int aging;
	private int status;
	private long accepttime;
	private long arrivetime;
	/**
	 * An int flag rather than a boolean, so Gson expects a JSON number here; a JSON true or false
	 * for this key makes parsing throw.
	 */
	private int ispay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom_city() {
		return from_city;
	}

	public void setFrom_city(String from_city) {
		this.from_city = from_city;
	}

	public String getTo_city() {
		return to_city;
	}

	public void setTo_city(String to_city) {
		this.to_city = to_city;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public int getAging() {
		return aging;
	}

	public void setAging(int aging) {
		this.aging = aging;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getAccepttime() {
		return accepttime;
	}

	public void setAccepttime(long accepttime) {
		this.accepttime = accepttime;
	}

	public long getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(long arrivetime) {
		this.arrivetime = arrivetime;
	}

	@Override
	public String toString() {
		// ispay is left out of this text, so logs built from toString do not show whether an order
		// is paid.
		return "TransportOrderListModel [id=" + id + ", from_city="
				+ from_city + ", to_city=" + to_city + ", courierid="
				+ courierid + ", aging=" + aging + ", status=" + status
				+ ", accepttime=" + accepttime + ", arrivetime=" + arrivetime
				+ "]";
	}

	// 订单列表
	public List<TransportOrderListModel> getbase(String listJSON) {
		// Reads no field of this instance, so any instance can act as the parser; null input gives
		// a null list.
		Gson listGSON = new Gson();
		// The TypeToken subclass keeps List<TransportOrderListModel> at runtime so that Gson
		// builds typed rows rather than maps.
		Type listType = new TypeToken<List<TransportOrderListModel>>() {
		}.getType();
		List<TransportOrderListModel> lists = listGSON.fromJson(listJSON,
				listType);
		return lists;
	}

	public int getIspay() {
		return ispay;
	}

	public void setIspay(int ispay) {
		this.ispay = ispay;
	}
}
