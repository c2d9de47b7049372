/*
 * Lists receive requests for staff, each row showing the request time, the sender name, and the
 * sender and receiver addresses, plus one or two action buttons. The tag string picks the mode:
 * "0" shows one button labelled 抢单, "1" shows 确定 and 取消. Both buttons share the listener given to
 * the constructor, and each carries its row position in its tag. removeItem drops a row and
 * refreshes the list, and tapping a row opens ManagerOrderDetailAty with the order id and
 * coordinates.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.bean.ReceiveGetListModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

public class ManagerReceiveAdapter extends BaseAdapter{
	private Context mContext;
	private List<ReceiveGetListModel> mList;
	/**
	 * Public and read on each getView, so changing it and refreshing the list switches every row's
	 * button mode.
	 */
	public String tag="0";
	private View.OnClickListener buttonListener;
	
	public ManagerReceiveAdapter(Context context,List<ReceiveGetListModel> mList,View.OnClickListener listener,String tag)
	{
		this.mContext=context;
		this.mList=mList;
		this.tag=tag;
		this.buttonListener=listener;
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

	/**
	 * The list is changed in place and notifyDataSetChanged rebinds the rows, which also resets
	 * the position tags of the rows after the removed one.
	 */
	public void removeItem(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
			convertView = mLayoutInflater.inflate(R.layout.item_manager_receive_list, null);
			holder.apply_time_text=(TextView)convertView.findViewById(R.id.apply_time_text);
			holder.send_user_name_text=(TextView)convertView.findViewById(R.id.send_user_name_text);
			holder.send_address_text=(TextView)convertView.findViewById(R.id.send_address_text);
			holder.receive_address_text=(TextView)convertView.findViewById(R.id.receive_address_text);
			holder.cancel_order_button=(Button)convertView.findViewById(R.id.cancel_order_button);
			holder.order_button=(Button)convertView.findViewById(R.id.order_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the row click listener below can capture it.
		final ReceiveGetListModel model=mList.get(position);
		if(model!=null)
		{
			// The same creation time is formatted twice, joined as month-day then hour-minute with
			// two spaces between.
			String hourTime = SpaceparUtils.getStrTime(String.valueOf(model.getCreatetime()), "HH:mm");
			String monthDay = SpaceparUtils.getStrTime(
					String.valueOf(model.getCreatetime()), "MM月dd日");
			holder.apply_time_text.setText(monthDay+"  "+hourTime);
			holder.send_user_name_text.setText(model.getFrom_user());
			holder.send_address_text.setText(model.getFrom_addr());
			holder.receive_address_text.setText(model.getTo_addr());
			
			// The shared listener receives the clicked button, and its tag gives the row position;
			// tags are set only for non-null items.
			holder.cancel_order_button.setTag(position);
			holder.order_button.setTag(position);
		}

		// Mode "0" uses INVISIBLE rather than GONE, so the hidden button still takes its space in
		// the row; any tag other than "0" or "1" leaves both buttons as they were.
		if(tag.equals("0"))
		{
			holder.order_button.setVisibility(View.INVISIBLE);
			holder.cancel_order_button.setText("抢单");
		}else if(tag.equals("1"))
		{
			holder.order_button.setVisibility(View.VISIBLE);
			holder.order_button.setText("确定");
			holder.cancel_order_button.setText("取消");
		}
		// The same listener serves both buttons, so it must tell them apart by the view it
		// receives.
		holder.cancel_order_button.setOnClickListener(buttonListener);
		holder.order_button.setOnClickListener(buttonListener);
		// The order id and the model's lng and lat are sent as strings under "OrderID", "lng" and
		// "lat".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("OrderID", model.getId()+"");
				intent.putExtra("lng", model.getLng()+"");
				intent.putExtra("lat", model.getLat()+"");
				intent.setClass(mContext, ManagerOrderDetailAty.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder{
		TextView apply_time_text;
		TextView send_user_name_text;
		TextView send_address_text;
		TextView receive_address_text;
		Button cancel_order_button;
		Button order_button;
	}
}
