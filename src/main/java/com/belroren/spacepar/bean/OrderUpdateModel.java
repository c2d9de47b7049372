/*
 * Holds fourteen order values parsed from one JSON object by getOrder, which returns a new
 * instance and leaves the receiver unchanged. The numeric fields mix primitive and boxed types.
 * insuredvalue and aging are ints and become 0 when their keys are missing, while insured, weight
 * and money are Doubles and stay null. Gson maps each key to the field of the same name, so the
 * field names define the JSON format this class reads.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class OrderUpdateModel implements Serializable {
	
	private String to_user;
	
	private String to_mobile;
	
	private String from_city;
	
	private String to_city;
	
	private String to_region;
	
	private String to_addr;
	
	private String courierid;
	
	private String goodstype;
	
	/**
	 * An int, so a JSON value such as 2.5 under this key makes getOrder fail, whereas the Double
	 * insured just below accepts it.
	 */
	private int insuredvalue;
	
	/**
	 * A Double here, while ReceiveGetListModel declares a field of the same name as int. The same
	 * JSON value can therefore parse in this class and fail in the other.
	 */
	private Double insured;
	
	private Double weight;
	
	private int aging;
	
	private String remark;
	
	private Double money;

	
	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public String getTo_mobile() {
		return to_mobile;
	}

	public void setTo_mobile(String to_mobile) {
		this.to_mobile = to_mobile;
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

	public String getTo_region() {
		return to_region;
	}

	public void setTo_region(String to_region) {
		this.to_region = to_region;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public void setTo_addr(String to_addr) {
		this.to_addr = to_addr;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public String getGoodstype() {
		return goodstype;
	}

	public void setGoodstype(String goodstype) {
		this.goodstype = goodstype;
	}

	public int getInsuredvalue() {
		return insuredvalue;
	}

	public void setInsuredvalue(int insuredvalue) {
		this.insuredvalue = insuredvalue;
	}

	public Double getInsured() {
		return insured;
	}

	public void setInsured(Double insured) {
		this.insured = insured;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public int getAging() {
		return aging;
	}

	public void setAging(int aging) {
		this.aging = aging;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	@Override
	public String toString() {
		return "OrderUpdateModel [to_user=" + to_user + ", to_mobile="
				+ to_mobile + ", from_city=" + from_city + ", to_city="
				+ to_city + ", to_region=" + to_region + ", to_addr=" + to_addr
				+ ", courierid=" + courierid + ", goodstype=" + goodstype
				+ ", insuredvalue=" + insuredvalue + ", insured=" + insured
				+ ", weight=" + weight + ", aging=" + aging + ", remark="
				+ remark + ", money=" + money + "]";
	}

	/**
	 * Null or empty orderJSON gives null, and JSON that is not an object throws
	 * JsonSyntaxException. Each call builds a fresh Gson instance, so no parser state carries over
	 * between calls.
	 */
	public OrderUpdateModel getOrder(String orderJSON) {
		Gson gson = new Gson();
		Type type = new TypeToken<OrderUpdateModel>() {
		}.getType();
		OrderUpdateModel orderModel = gson.fromJson(orderJSON, type);
		return orderModel;
	}
		
}
