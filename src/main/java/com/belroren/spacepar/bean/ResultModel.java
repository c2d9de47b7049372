/*
 * A reply envelope whose public fields can also be read directly.
 */
package com.belroren.spacepar.bean;

/**
 * Envelope of every server reply: {"code":0,"msg":"...","data":...}, code 0 = success.
 */
public class ResultModel {
	public int code;
	public String msg;
	/**
	 * Untyped, so Gson puts generic maps or lists here.
	 */
	public Object data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
