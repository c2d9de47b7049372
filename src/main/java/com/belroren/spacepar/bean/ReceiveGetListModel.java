/*
 * Represents one entry of a JSON array of records with eighteen fields, including the Double pair
 * lng and lat. getbase parses the array into a new list and returns it without storing it. The
 * primitive fields (id, status, aging, insuredvalue, insured, createtime) default to 0 when a key
 * is missing, while the Doubles and Strings stay null. Gson writes the fields directly, so the
 * setters only serve callers that build or modify entries.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ReceiveGetListModel implements Serializable{

	private int id;
	
	private int status;
	
	private int aging;
	
	/**
	 * A String even though the name ends in _id. Gson stores a JSON number here as its text, so 7
	 * becomes "7".
	 */
	private String goodstype_id;
	
	private int insuredvalue;
	
	/**
	 * Declared int here, unlike the Double of the same name in OrderUpdateModel. A fractional
	 * value such as 0.5 makes getbase throw JsonSyntaxException, while 1.0 reads as 1.
	 */
	private int insured;
	
	private Double weight;
	
	private Double money;
	
	private String remark;
	
	private String from_city;
	
	private String from_user;
	
	private String from_addr;
	
	private String to_addr;
	
	private long createtime;
	
	/**
	 * lng and lat are boxed, so an entry without them keeps null rather than 0. Callers must check
	 * them before unboxing or doing arithmetic.
	 */
	private Double lng;
	
	private Double lat;
	
	private String staff;
	
	private String station;

	@Override
	public String toString() {
		return "ReceiveGetListModel [id=" + id + ", status=" + status
				+ ", aging=" + aging + ", goodstype_id=" + goodstype_id
				+ ", insuredvalue=" + insuredvalue + ", insured=" + insured
				+ ", weight=" + weight + ", money=" + money + ", remark="
				+ remark + ", from_city=" + from_city + ", from_user="
				+ from_user + ", from_addr=" + from_addr + ", to_addr="
				+ to_addr + ", createtime=" + createtime + ", lng=" + lng
				+ ", lat=" + lat + ", staff=" + staff + ", station=" + station
				+ "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAging() {
		return aging;
	}

	public void setAging(int aging) {
		this.aging = aging;
	}

	public String getGoodstype_id() {
		return goodstype_id;
	}

	public void setGoodstype_id(String goodstype_id) {
		this.goodstype_id = goodstype_id;
	}

	public int getInsuredvalue() {
		return insuredvalue;
	}

	public void setInsuredvalue(int insuredvalue) {
		this.insuredvalue = insuredvalue;
	}

	public int getInsured() {
		return insured;
	}

	public void setInsured(int insured) {
		this.insured = insured;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}
	
	/**
	 * Returns null for null or empty input, and a malformed array throws JsonSyntaxException. A
	 * single bad element fails the whole call rather than being skipped.
	 */
	public List<ReceiveGetListModel> getbase(String listJSON){
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<ReceiveGetListModel>>() {
		}.getType();
		List<ReceiveGetListModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public void setTo_addr(String to_addr) {
		this.to_addr = to_addr;
	}
	
}
