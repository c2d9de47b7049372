/*
 * The full detail of an order as a courier or station sees it, parsed by Gson from one JSON
 * object. Sender, receiver, goods, charges and status sit side by side, with getters only.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 快递员/站点看到的订单详情
 */
@SuppressWarnings("serial")
public class StaffOrderModel implements Serializable {
	private String courierid;
	private String from_user;
	private String from_mobile;
	private String from_addr;
	private String to_user;
	private String to_mobile;
	private String to_addr;
	private int aging;
	/** 物品类型名称，如 文件 */
	private String goodstype_id;
	/**
	 * insuredvalue and insured are floats while money is a String, so the three amounts need
	 * different handling when they are shown or summed.
	 */
	private float insuredvalue;
	private float insured;
	/** 克 */
	private double weight;
	private String money;
	private int status;
	private String remark;
	/**
	 * The comment ids stay 0 when the JSON omits them.
	 */
	private int commentpull_id;
	private int commentpush_id;

	public String getCourierid() {
		return courierid;
	}

	public String getFrom_user() {
		return from_user;
	}

	public String getFrom_mobile() {
		return from_mobile;
	}

	public String getFrom_addr() {
		return from_addr;
	}

	public String getTo_user() {
		return to_user;
	}

	public String getTo_mobile() {
		return to_mobile;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public int getAging() {
		return aging;
	}

	public String getGoodstype_id() {
		return goodstype_id;
	}

	public float getInsuredvalue() {
		return insuredvalue;
	}

	public float getInsured() {
		return insured;
	}

	public double getWeight() {
		return weight;
	}

	public String getMoney() {
		return money;
	}

	public int getStatus() {
		return status;
	}

	public String getRemark() {
		return remark;
	}

	public int getCommentpull_id() {
		return commentpull_id;
	}

	public int getCommentpush_id() {
		return commentpush_id;
	}

	/**
	 * Returns a new object parsed from a single JSON object; the instance it is called on stays
	 * unchanged.
	 */
	public StaffOrderModel getOrder(String orderJSON) {
		Gson gson = new Gson();
		Type type = new TypeToken<StaffOrderModel>() {
		}.getType();
		StaffOrderModel model = gson.fromJson(orderJSON, type);
		return model;
	}
}
