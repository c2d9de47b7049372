/*
 * Holds one record of twelve fields parsed from a JSON object. getOrder builds a new instance from
 * JSON without reading or changing the one it is called on. Gson sets the private fields straight
 * from keys of the same names, so the setters only serve callers that build or adjust a record by
 * hand.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class OrderConfirmPayModel implements Serializable {
	
	private int user_id;
	
	private int manager_id;
	
	private String courierid;
	
	private String pay_id;
	
	private String details;
	
	private int direction;
	
	/**
	 * A boxed Double, so an absent or null money key leaves it null. The int fields, such as
	 * direction and category, fall back to 0 instead, so callers must test money before unboxing
	 * it.
	 */
	private Double money;
	
	private int category;
	
	/**
	 * Declared long, so JSON numbers beyond the int range parse without overflow.
	 */
	private long createtime;
	
	private int payment;
	
	private String subject;
	
	private String body;

	@Override
	public String toString() {
		return "OrderConfirmPayModel [user_id=" + user_id + ", manager_id="
				+ manager_id + ", courierid=" + courierid + ", pay_id="
				+ pay_id + ", details=" + details + ", direction=" + direction
				+ ", money=" + money + ", category=" + category
				+ ", createtime=" + createtime + ", payment=" + payment
				+ ", subject=" + subject + ", body=" + body + "]";
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getManager_id() {
		return manager_id;
	}

	public void setManager_id(int manager_id) {
		this.manager_id = manager_id;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
	/**
	 * Returns null for null or empty orderJSON. A fractional value under an int key such as
	 * payment, for example 1.5, makes Gson throw JsonSyntaxException, while 1.0 is accepted as 1.
	 */
	public OrderConfirmPayModel getOrder(String orderJSON) {
		Gson gson = new Gson();
		Type type = new TypeToken<OrderConfirmPayModel>() {
		}.getType();
		OrderConfirmPayModel orderModel = gson.fromJson(orderJSON, type);
		return orderModel;
	}
	
}
