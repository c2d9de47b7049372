/*
 * Lists orders with a checkbox for selecting several rows, showing recipient or sender details
 * depending on a user type string. Checked state lives in a static map keyed by row position,
 * shared by every instance of this adapter and readable from outside through getIsSelected.
 * initData must run after the list is set, so that each position has an entry before getView reads
 * it and unboxes the value into setChecked. Each checkbox click writes its new state back to the
 * map under that row's position.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.OrderAlipayListModel;

import java.util.HashMap;
import java.util.List;

public class OrderAlipayListAdapter extends BaseAdapter {

	private List<OrderAlipayListModel> mData;
	private Context mContext;
	/**
	 * "1" selects the recipient view; any other value selects the sender view.
	 */
	private String userType = "1";//默认收件人

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public OrderAlipayListAdapter(Context mContext,
								  List<OrderAlipayListModel> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	/**
	 * Sets positions 0 to size-1 to unchecked; keys beyond the current size, left from an earlier
	 * longer list, stay in the map.
	 */
	public void initData() {
		for (int i = 0; i < mData.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_alipay_list, null);
			holder.order_code_txt = (TextView) convertView
					.findViewById(R.id.order_code_txt);
			holder.from_person_name = (TextView) convertView
					.findViewById(R.id.from_person_name);
			holder.to_person_name = (TextView) convertView
					.findViewById(R.id.to_person_name);
			holder.address_text = (TextView) convertView
					.findViewById(R.id.address_text);
			holder.select_checkbox = (CheckBox) convertView
					.findViewById(R.id.select_checkbox);
			holder.iv_order_status = (ImageView) convertView.findViewById(R.id.iv_order_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderAlipayListModel model = mData.get(position);
		if (model != null) {
			holder.order_code_txt.setText("快递号：" + model.getCourierid());
			if (userType.equals("1")) {//收件
				holder.to_person_name.setText(model.getTo_user());
				holder.address_text.setText("收件地址：" + model.getTo_addr());
				holder.iv_order_status.setImageResource(R.drawable.order_status_collect);
			} else {
				holder.to_person_name.setText(model.getFrom_user());
				holder.address_text.setText("发件地址：" + model.getFrom_addr());
				holder.iv_order_status.setImageResource(R.drawable.order_status_send);
			}
			// The sender name is always shown, so in sender mode both name fields show the sender.
			holder.from_person_name.setText(model.getFrom_user());
			// The null check guards only the map; the entry for this position must already exist.
			if (getIsSelected() != null) {
				holder.select_checkbox.setChecked(getIsSelected().get(position));
			}
		}

		// A new listener is made on each bind so it holds this row's position; isChecked read
		// inside the click already gives the toggled state.
		holder.select_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIsSelected().put(position,
						holder.select_checkbox.isChecked());

			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView order_code_txt, from_person_name, to_person_name,
				address_text;
		private CheckBox select_checkbox;
		private ImageView iv_order_status;
	}

	/**
	 * Static, so selections outlive any one adapter instance until initData or setIsSelected
	 * replaces them.
	 */
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		OrderAlipayListAdapter.isSelected = isSelected;
	}

}
