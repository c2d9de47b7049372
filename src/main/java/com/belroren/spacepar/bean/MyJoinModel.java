/*
 * Represents one entry of a JSON array of records, and getbase turns such an array into a list of
 * them. Unlike MailListModel.getbase, this getbase neither stores the list in the instance nor
 * post-processes the entries. The call therefore reads and changes no state of the instance it is
 * called on.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MyJoinModel implements Serializable {
	
	private int id;
	
	private String courierid;
	
	private int status;
	
	private String from_city;
	
	private String to_city;
	
	private String from_user;
	
	private String from_addr;
	
	/**
	 * Declared long, so a JSON number beyond the int range still fits. A missing key leaves 0, as
	 * with id, status and aging.
	 */
	private long createtime;
	
	private int aging;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFrom_city() {
		return from_city;
	}

	public void setFrom_city(String from_city) {
		this.from_city = from_city;
	}

	public String getFrom_user() {
		return from_user;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public String getFrom_addr() {
		return from_addr;
	}

	public void setFrom_addr(String from_addr) {
		this.from_addr = from_addr;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	/**
	 * Returns null for null or empty input, so the caller must check before iterating. Elements
	 * keep array order, and JSON null entries appear as null.
	 */
	public List<MyJoinModel> getbase(String listJSON){
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<MyJoinModel>>() {
		}.getType();
		List<MyJoinModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
	
	public int getAging() {
		return aging;
	}

	public void setAging(int aging) {
		this.aging = aging;
	}

	public String getTo_city() {
		return to_city;
	}

	public void setTo_city(String to_city) {
		this.to_city = to_city;
	}
	
}
