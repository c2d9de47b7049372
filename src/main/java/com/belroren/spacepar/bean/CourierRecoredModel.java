/*
 * Reuses RecordModel's fields; the getbase here hides the parent's static one and returns a list
 * typed to this subclass.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 快递员的一条收入记录（字段同 RecordModel）
 */
@SuppressWarnings("serial")
public class CourierRecoredModel extends RecordModel {

	public static List<CourierRecoredModel> getbase(String listJSON) {
		Type listType = new TypeToken<List<CourierRecoredModel>>() {
		}.getType();
		return new Gson().fromJson(listJSON, listType);
	}
}
