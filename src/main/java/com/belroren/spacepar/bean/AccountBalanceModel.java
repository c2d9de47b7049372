/*
 * Holds an account's balance parsed from server JSON: total, available and frozen amounts plus a
 * list of detail entries of the nested list class. getbase turns a JSON object string into an
 * instance, with Gson filling the private fields by matching their names to JSON keys.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 账户余额：总额、可用、冻结和收支明细
 */
@SuppressWarnings("serial")
public class AccountBalanceModel implements Serializable {
	private float money;
	private float activemoney;
	private float inactivemoney;
	private ArrayList<list> list;

	public float getMoney() {
		return money;
	}

	public float getActivemoney() {
		return activemoney;
	}

	public float getInactivemoney() {
		return inactivemoney;
	}

	public ArrayList<list> getList() {
		return list;
	}

	/**
	 * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
	 */
	public static AccountBalanceModel getbase(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<AccountBalanceModel>() {
		}.getType();
		AccountBalanceModel model = gson.fromJson(json, type);
		return model;
	}

	/**
	 * 一条收支明细
	 */
	public static class list implements Serializable {
		private String info;
		/**
		 * Kept as the server's string, so AccountBalanceAdapter prints it without reformatting.
		 */
		private String money;
		private long createtime;

		public String getInfo() {
			return info;
		}

		public String getMoney() {
			return money;
		}

		public long getCreatetime() {
			return createtime;
		}
	}
}
