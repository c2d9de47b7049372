/*
 * Carries the bound Alipay account's status, account and real name. getbase fills it from a JSON
 * object through Gson, which matches the private field names to JSON keys; missing keys leave 0 or
 * null.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 绑定的支付宝账户
 */
@SuppressWarnings("serial")
public class AliPayInfoModel implements Serializable {
	private int status;
	private String alipayaccount;
	private String realname;

	public int getStatus() {
		return status;
	}

	public String getAlipayaccount() {
		return alipayaccount;
	}

	public String getRealname() {
		return realname;
	}

	public static AliPayInfoModel getbase(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<AliPayInfoModel>() {
		}.getType();
		AliPayInfoModel model = gson.fromJson(json, type);
		return model;
	}
}
