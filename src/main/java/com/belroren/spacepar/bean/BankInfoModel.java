/*
 * Holds the bound bank card's status, card number, bank name and account holder, built from a JSON
 * object by getbase with Gson matching field names to keys.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 绑定的银行卡
 */
@SuppressWarnings("serial")
public class BankInfoModel implements Serializable {
	private int status;
	private String bankcardnum;
	private String bank;
	private String realname;

	public int getStatus() {
		return status;
	}

	public String getBankcardnum() {
		return bankcardnum;
	}

	public String getBank() {
		return bank;
	}

	public String getRealname() {
		return realname;
	}

	/**
	 * Returns null on null or empty input; absent keys leave status 0 and the strings null.
	 */
	public static BankInfoModel getbase(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<BankInfoModel>() {
		}.getType();
		BankInfoModel model = gson.fromJson(json, type);
		return model;
	}
}
