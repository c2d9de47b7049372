/*
 * Holds one top-up history entry: a total kept as text, a money amount and a count for each of the
 * three categories common, discount and emergency, and a creation time. The static getbase parses
 * a JSON array of such entries into a list with Gson, matching JSON keys to the field names.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 充值记录的model类
 */
@SuppressWarnings("serial")
public class StationHistoryModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as "" rather than null. Gson builds objects through the implicit no-argument
	 * constructor, so an entry without a money key keeps this empty string, and a present key
	 * replaces it.
	 */
	private String money = "";
	/**
	 * The category amounts are float while money is a String, so any sum involving money needs
	 * parsing first. A float cannot hold every decimal cent exactly; 0.1f, for example, is stored
	 * as about 0.100000001.
	 */
	private float commonmoney;
	private float discountmoney;
	private float emergencymoney;
	private int commonnum;
	private int discountnum;
	private int emergencynum;
	private long createtime;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public float getCommonmoney() {
		return commonmoney;
	}

	public void setCommonmoney(float commonmoney) {
		this.commonmoney = commonmoney;
	}

	public float getDiscountmoney() {
		return discountmoney;
	}

	public void setDiscountmoney(float discountmoney) {
		this.discountmoney = discountmoney;
	}

	public float getEmergencymoney() {
		return emergencymoney;
	}

	public void setEmergencymoney(float emergencymoney) {
		this.emergencymoney = emergencymoney;
	}

	public int getCommonnum() {
		return commonnum;
	}

	public void setCommonnum(int commonnum) {
		this.commonnum = commonnum;
	}

	public int getDiscountnum() {
		return discountnum;
	}

	public void setDiscountnum(int discountnum) {
		this.discountnum = discountnum;
	}

	public int getEmergencynum() {
		return emergencynum;
	}

	public void setEmergencynum(int emergencynum) {
		this.emergencynum = emergencynum;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	@Override
	public String toString() {
		return "StationHistoryModel [money=" + money + ", commonmoney="
				+ commonmoney + ", discountmoney=" + discountmoney
				+ ", emergencymoney=" + emergencymoney + ", commonnum="
				+ commonnum + ", discountnum=" + discountnum + ", emergencynum="
				+ emergencynum + ", createtime=" + createtime + "]";
	}

	/**
	 * Static, unlike getbase in the other models, so it needs no instance. It returns null for
	 * null input and throws JsonSyntaxException on malformed JSON.
	 */
	public static List<StationHistoryModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<StationHistoryModel>>() {
		}.getType();
		List<StationHistoryModel> lists = listGSON.fromJson(listJSON, listType);
		return lists;
	}
}
