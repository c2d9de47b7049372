/*
 * Shows CanSendListModel orders as list rows with arrival time, formatted courier id, receiver
 * name, address and remark, reusing inflated rows through a ViewHolder kept in each view's tag.
 * Each row's button carries its position as a tag and shares the listener passed to the
 * constructor, so that listener must read the tag to learn which entry was pressed. Tapping the
 * rest of the row opens ManagerOrderDetailAty with the entry's id as the OrderID extra.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.bean.CanSendListModel;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;

import java.util.List;

public class CanSendAdapter extends BaseAdapter {
	private Context mContext;
	private List<CanSendListModel> mList;
	private OnClickListener buttonListener;

	public CanSendAdapter(Context context, List<CanSendListModel> list,
			OnClickListener _buttonListener) {
		mContext = context;
		mList = list;
		buttonListener = _buttonListener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_manager_fragment_can_send_list, null);
			holder.order_time_text = (TextView) convertView
					.findViewById(R.id.order_time_text);// 设置预计时间
			holder.order_text = (TextView) convertView
					.findViewById(R.id.order_text);// 设置订单编号
			holder.to_user_name_text = (TextView) convertView
					.findViewById(R.id.to_user_name_text);// 设置收货人
			holder.to_address_text = (TextView) convertView
					.findViewById(R.id.to_address_text);// 设置收货地址
			holder.remarks_text = (TextView) convertView
					.findViewById(R.id.remarks_text);// 设置支付备注
			holder.rob_order_button = (Button) convertView
					.findViewById(R.id.rob_order_button);// 设置抢单按钮

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final CanSendListModel model = mList.get(position);
		if (null != model) {
			// The arrival time is rendered twice through SpaceparUtils.getStrTime, once with a
			// month-day pattern and once as HH:mm, and the two are joined with two spaces.
			long orderTime = model.getArrivetime();
			String hourTime = SpaceparUtils.getStrTime(
					String.valueOf(orderTime), "HH:mm");
			String monthDay = SpaceparUtils.getStrTime(
					String.valueOf(orderTime), "MM月dd号");
			holder.order_time_text.setText(monthDay + "  " + hourTime);
			holder.order_text.setText(TextViewFormatUtils
					.formatString(String.valueOf(model.getCourierid())));
			holder.to_user_name_text.setText(model.getReceivename());
			holder.to_address_text.setText(model.getTo_addr());
			holder.remarks_text.setText(model.getRemark());
			// The tag is set again on every bind because a recycled button may still hold the
			// position of the row it showed before.
			holder.rob_order_button.setTag(position);
			holder.rob_order_button.setOnClickListener(buttonListener);
		}

		// A new listener is attached on each bind so it captures this call's final model; a
		// listener kept from an earlier bind would open another order on a recycled row.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrderID", String.valueOf(model.getId()));
				intent.setClass(mContext, ManagerOrderDetailAty.class);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView order_time_text;
		TextView order_text;
		TextView to_user_name_text;
		TextView to_address_text;
		TextView remarks_text;
		TextView order_number_text;
		Button rob_order_button;

	}

}
