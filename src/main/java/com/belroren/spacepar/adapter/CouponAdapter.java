/*
 * Shows a user's coupons with price, name, expiry date and usage note, and lets the user tick up
 * to a set number of them. Which rows are ticked lives in the static isSelected map keyed by list
 * position, so every instance and any caller of getIsSelected share it. Callers set the
 * preselected codes and the limit with setCodes, then seed the map with initData, before rows are
 * shown.
 */
package com.belroren.spacepar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.MyCouponsModel;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private Activity activity;
	private List<MyCouponsModel> listData;
	/**
	 * Codes that start ticked; setCodes appends to this list and nothing here removes from it.
	 */
	private List<String> mCodes = new ArrayList<String>();
	private ArrayList<Integer> count = new ArrayList<Integer>();
	private boolean flag = false;
	private int max_select = 0;
	LayoutInflater mInflater;
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private boolean person_center_coupon  = false;

	public CouponAdapter(Activity activity,List<MyCouponsModel> data) {
		this.activity = activity;
		this.listData = data;
		this.mInflater = LayoutInflater.from(activity);
	}
	
	public boolean isPerson_center_coupon() {
		return person_center_coupon;
	}

	public void setPerson_center_coupon(boolean person_center_coupon) {
		this.person_center_coupon = person_center_coupon;
	}

	/**
	 * Splits a comma-separated code string, so "A,B" adds two entries, and sets the tick limit;
	 * with a limit of 0 every click on a checkbox unticks it.
	 */
	public void setCodes(String mCodes,int max){
		this.max_select = max;
		String [] coupons_arr = mCodes.split(",");
		for (int i = 0; i < coupons_arr.length; i++) {
			this.mCodes.add(coupons_arr[i]);
		}
	}
	
	/**
	 * Writes an entry for every position from 0 to size-1, true when that coupon's code is in
	 * mCodes. getView unboxes these entries and the click handler walks keys 0 to map.size()-1, so
	 * both rely on this having run for the current list.
	 */
	public void initData(){
		for (int i = 0; i < listData.size(); i++) {
			MyCouponsModel couponModel = listData.get(i);
			if(mCodes.contains(couponModel.getCode())){
				getIsSelected().put(i, true);
			}else{
				getIsSelected().put(i, false);
			}
			ManagerLog.d("数据："+couponModel.getCode());
			ManagerLog.d("mCodes："+mCodes);
		}
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_coupon, null);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.coupon = (TextView) convertView
					.findViewById(R.id.coupon);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_use_rule = (TextView) convertView
					.findViewById(R.id.tv_use_rule);
			viewHolder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			viewHolder.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCouponsModel model = listData.get(position);
		if (model != null) {
			viewHolder.tv_money.setText(String.valueOf(model.getPrice()));
			viewHolder.coupon.setText(model.getName());
			long time = model.getEnd_time();
			String timeStr = SpaceparUtils.getStrTime(
					String.valueOf(time), "yyyy-MM-dd");
			viewHolder.tv_time.setText("有效期至"+timeStr);
			viewHolder.tv_use_rule.setText(model.getNote());
			if (getIsSelected() != null) {
				viewHolder.cb_select.setChecked(getIsSelected().get(position));
			}
			// Status icons appear only in personal-center mode: status 2 shows the used icon, 3
			// the expired icon, and any other status hides it. Outside that mode the icon's
			// visibility is not touched here.
			if(isPerson_center_coupon()){
				viewHolder.iv_status.setVisibility(View.VISIBLE);
				if(model.getStatus() == 2){
					viewHolder.iv_status.setImageResource(R.drawable.ic_has_used);
				}else if(model.getStatus() == 3){
					viewHolder.iv_status.setImageResource(R.drawable.ic_expired);
				}else{
					viewHolder.iv_status.setVisibility(View.GONE);
				}
			}
		}

		viewHolder.cb_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click recounts ticked positions from the map, then stores or reverts the
				// click's new checkbox state. Example with max_select 2 and map
				// {0:true,1:true,2:false}: ticking row 2 gives count [0,1], whose size equals the
				// limit, and 2 is not in it, so while flag is false the box is unchecked again.
				// Unticking row 1 finds 1 in count, sets flag and stores false.
				if (max_select != 0) {
					HashMap<Integer, Boolean> map = CouponAdapter.getIsSelected();
					count.clear();
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i)) {
							count.add(i);
						}
					}
					ManagerLog.d("Adaptercount = " + count.toString());
					ManagerLog.d("Adapter position" + position);
					ManagerLog.d("Adaptermax_select11=" + max_select);
					// flag is a field; it is set true when the clicked position is among the
					// ticked ones and is reset to false only in the else branch below.
					if (count.size() == max_select) {
						for (int j = 0; j < count.size(); j++) {
							if (count.get(j) == position) {
								flag = true;
								break;
							}
						}
						if (flag) {
							getIsSelected().put(position,
									viewHolder.cb_select.isChecked());
							count.clear();
							for (int i = 0; i < map.size(); i++) {
								if (map.get(i)) {
									count.add(i);
								}
							}
						} else {
							viewHolder.cb_select
									.setChecked(false);
						}
					} else {
						flag = false;
						// Below the limit the new state is stored. Above it, which happens when
						// initData matched more codes than max, an uncheck is stored and new checks
						// are reverted.
						if (count.size() < max_select || !viewHolder.cb_select.isChecked()) {
							getIsSelected().put(position,
									viewHolder.cb_select.isChecked());
							count.clear();
							for (int i = 0; i < map.size(); i++) {
								if (map.get(i)) {
									count.add(i);
								}
							}
						} else {
							viewHolder.cb_select.setChecked(false
									);
						}
					}
				} else {
					viewHolder.cb_select.setChecked(false);
				}
			}
		});
		
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		CouponAdapter.isSelected = isSelected;
	}

	static class ViewHolder {
		TextView tv_money;
		TextView coupon;
		TextView tv_time;
		TextView tv_use_rule;
		CheckBox cb_select;
		ImageView iv_status;
	}
}
