/*
 * Represents one entry of a JSON array with five text fields. getbase parses such an array into a
 * new list and keeps no reference to it, so it can be called on any instance, including an empty
 * one.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class OrderAlipayListModel implements Serializable {
	
	private String courierid;
	
	private String from_user;
	
	private String to_user;
	
	private String to_addr;
	
	private String from_addr;
	

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public String getFrom_user() {
		return from_user;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public void setTo_addr(String to_addr) {
		this.to_addr = to_addr;
	}

	@Override
	public String toString() {
		return "OrderAlipayListModel [courierid=" + courierid + ", from_user="
				+ from_user + ", to_user=" + to_user + ", to_addr=" + to_addr
				+ ", from_addr=" + from_addr + "]";
	}
	
	/**
	 * Returns null for null or empty input. A key missing from an element leaves that field null,
	 * since all five fields are Strings.
	 */
	public List<OrderAlipayListModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<OrderAlipayListModel>>() {
		}.getType();
		List<OrderAlipayListModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}

	public String getFrom_addr() {
		return from_addr;
	}

	public void setFrom_addr(String from_addr) {
		this.from_addr = from_addr;
	}
	
}
