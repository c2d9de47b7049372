/*
 * Shows accepted orders as rows with arrival time, receiver mobile, address, remark and formatted
 * courier id, plus sign-in, exception and cancel buttons. All three buttons share the listener
 * passed to the constructor and carry the row position as their plain tag, with extra keyed tags
 * holding what that listener needs from the row. Tapping the text area goes through the single
 * itemClickListener, which opens ManagerOrderDetailAty, and order status decides which buttons are
 * shown.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.bean.CanSendListModel;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;

import java.util.List;

public class EndJoinOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<CanSendListModel> mList;
	private OnClickListener buttonListener;

	public EndJoinOrderAdapter(Context context, List<CanSendListModel> list,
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_manager_fragment_end_join_list, null);
			holder.itemTextViewLayout = (LinearLayout) convertView
					.findViewById(R.id.itemTextViewLayout);
			holder.order_time_text = (TextView) convertView
					.findViewById(R.id.order_time_text);// 设置时间
			holder.to_user_name_text = (TextView) convertView
					.findViewById(R.id.to_user_name_text);// 设置联系方式
			holder.to_address_text = (TextView) convertView
					.findViewById(R.id.to_address_text);// 设置收货地址
			holder.remarks_text = (TextView) convertView
					.findViewById(R.id.remarks_text);// 设置支付备注
			holder.sign_in_button = (Button) convertView
					.findViewById(R.id.sign_in_button);// 设置签收按钮
			holder.unusual_button = (Button) convertView
					.findViewById(R.id.unusual_button);// 设置异常按钮
			holder.order_number_text = (TextView) convertView
					.findViewById(R.id.order_number_text);// 设置订单编号
			holder.phone_code_edit = (EditText) convertView
					.findViewById(R.id.phone_code_edit);// 设置验证码编辑框
			holder.order_cancel_button = (Button) convertView
					.findViewById(R.id.order_cancel_button);// 设置取消订单按钮
			holder.manager_end_join_layout = (LinearLayout) convertView
					.findViewById(R.id.manager_end_join_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CanSendListModel model = mList.get(position);

		if (null != model) {
			long orderTime = model.getArrivetime();
			String hourTime = SpaceparUtils.getStrTime(
					String.valueOf(orderTime), "HH:mm");
			// The date part uses the full yyyy-MM-dd pattern and is joined to the HH:mm time by
			// two spaces.
			String monthDay = SpaceparUtils.getStrTime(
					String.valueOf(orderTime), "yyyy-MM-dd");
			holder.order_time_text.setText(monthDay + "  " + hourTime);
			holder.to_user_name_text.setText(String.valueOf(model.getReceivemobile()));
			holder.to_address_text.setText(model.getTo_addr());
			holder.remarks_text.setText(model.getRemark());
			holder.order_number_text.setText(TextViewFormatUtils
					.formatString(String.valueOf(model.getCourierid())));

			holder.sign_in_button.setTag(position);
			// The keyed tag hands the listener this row's code input, so the code typed in the
			// same row can be read when sign-in is pressed.
			holder.sign_in_button.setTag(R.id.phonecode, holder.phone_code_edit);
			holder.sign_in_button.setOnClickListener(buttonListener);

			holder.unusual_button.setTag(position);
			// The receiver mobile is stored as a String under a second key, next to the position
			// tag.
			holder.unusual_button.setTag(R.id.send_phonecode, String.valueOf(model.getReceivemobile()));
			holder.unusual_button.setOnClickListener(buttonListener);

			holder.itemTextViewLayout.setTag(position);
			holder.itemTextViewLayout.setOnClickListener(itemClickListener);

			holder.order_cancel_button.setTag(position);
			holder.order_cancel_button
					.setOnClickListener(buttonListener);

			// Status picks the action area: 12 or 13 show it with the exception button disabled
			// and relabelled; any other status from 6 up except 10 shows it enabled with the
			// orange background; below 6 and exactly 10 hide it. Example: status 11 takes the
			// middle branch, while status 10 hides the area.
			if (model.getStatus() == 12
					|| model.getStatus() == 13) {
				holder.manager_end_join_layout.setVisibility(View.VISIBLE);
				holder.unusual_button.setEnabled(false);
				holder.unusual_button.setText("处理");
			} else if (model.getStatus() != 10
					&& model.getStatus() >= 6) {
				holder.manager_end_join_layout.setVisibility(View.VISIBLE);
				holder.unusual_button.setEnabled(true);
				holder.unusual_button.setText("异常");
				holder.unusual_button
						.setBackgroundResource(R.drawable.btn_orange_background);
			} else {
				holder.manager_end_join_layout.setVisibility(View.GONE);
			}

			// The cancel button is decided apart from the block above: it is shown below 10 and
			// hidden from 10 up. So status 7 shows both the action area and cancel, while 12 shows
			// the area without cancel.
			if (model.getStatus() >= 10) {
				holder.order_cancel_button.setVisibility(View.GONE);
			} else {
				holder.order_cancel_button.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}
	
	/**
	 * One listener instance serves every row; it finds the entry through the position tag set
	 * during binding and reads mList at click time. It also passes the isDisplay extra as "1",
	 * which the row click in CanSendAdapter does not set.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String OrderID = String.valueOf(mList.get(position).getId());
			Intent intent = new Intent();
			intent.putExtra("OrderID", OrderID);
			intent.putExtra("isDisplay","1");
			intent.setClass(mContext, ManagerOrderDetailAty.class);
			mContext.startActivity(intent);
		}
	};

	class ViewHolder {
		TextView order_time_text;
		TextView to_user_name_text;
		TextView to_address_text;
		TextView remarks_text;
		TextView order_number_text;
		Button sign_in_button;
		Button unusual_button;
		EditText phone_code_edit;
		Button order_cancel_button;
		LinearLayout manager_end_join_layout;
		LinearLayout itemTextViewLayout;
	}
}
