/*
 * Represents one record in a JSON array. getbase parses the array into a list and also keeps that
 * list in the instance's public lists field, replacing the previous value. Gson fills the private
 * fields directly by name and does not call the setters. A JSON key must therefore match a field
 * name exactly to be read.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewOrderModel implements Serializable {

	/**
	 * getbase replaces this list as a whole, including with null when the input is null or empty.
	 * Code that reads the field after a call must allow for both cases.
	 */
	public List<NewOrderModel> lists = new ArrayList<NewOrderModel>();
	
	/**
	 * Declared long, so JSON numbers beyond the int range fit. A missing key leaves 0, as with
	 * status, spacepar_id and operation.
	 */
	private long tracetime;
	
	private int status;

	private String sname;
	
	private String info;
	
	private String name;
	
	private String mobile;
	
	private String stationtel;
	
	private String spaceparname;
	
	private String spacepartel;
	
	private int spacepar_id;
	
	private int operation;
	
	public long getTracetime() {
		return tracetime;
	}

	public void setTracetime(long tracetime) {
		this.tracetime = tracetime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Leaves out lists, so printing a holder instance after getbase does not print the parsed
	 * entries.
	 */
	@Override
	public String toString() {
		return "NewOrderModel [tracetime=" + tracetime + ", status=" + status
				+ ", sname=" + sname + ", info=" + info + ", name=" + name
				+ ", mobile=" + mobile + ", stationtel=" + stationtel
				+ ", spaceparname=" + spaceparname + ", spacepartel="
				+ spacepartel + ", spacepar_id=" + spacepar_id + ", operation="
				+ operation + "]";
	}

	/**
	 * Malformed text throws JsonSyntaxException before the assignment, so in that case lists keeps
	 * its earlier value.
	 */
	public List<NewOrderModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<NewOrderModel>>() {
		}.getType();
		this.lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}

	public String getStationtel() {
		return stationtel;
	}

	public void setStationtel(String stationtel) {
		this.stationtel = stationtel;
	}

	public String getSpaceparname() {
		return spaceparname;
	}

	public void setSpaceparname(String spaceparname) {
		this.spaceparname = spaceparname;
	}

	public String getSpacepartel() {
		return spacepartel;
	}

	public void setSpacepartel(String spacepartel) {
		this.spacepartel = spacepartel;
	}

	public int getSpacepar_id() {
		return spacepar_id;
	}

	public void setSpacepar_id(int spacepar_id) {
		this.spacepar_id = spacepar_id;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
	
}
