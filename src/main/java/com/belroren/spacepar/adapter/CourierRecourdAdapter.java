/*
 * Reuses IncomeAdapter unchanged for courier records, so each row shows the order number, +money
 * in 元 and the time.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;

import com.belroren.spacepar.bean.CourierRecoredModel;

import java.util.List;

/**
 * 快递员收入明细：行与 IncomeAdapter 相同
 */
public class CourierRecourdAdapter extends IncomeAdapter {

	public CourierRecourdAdapter(Context context, List<CourierRecoredModel> list) {
		super(context, list);
	}
}
