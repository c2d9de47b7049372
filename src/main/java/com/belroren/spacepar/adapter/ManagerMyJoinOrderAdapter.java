/*
 * Lists orders the user has joined, each row showing the formatted courier id, the from-to city
 * pair, the sender address, the creation date and a colored status label. getView maps the numeric
 * status to its label and color through a switch, and an optional aging line is shown when the
 * adapter was built with isDisplayAging set. Tapping a row opens ManagerOrderDetailAty with the
 * order id.
 */
package com.belroren.spacepar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.bean.MyJoinModel;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;

import java.util.List;

public class ManagerMyJoinOrderAdapter extends BaseAdapter {
	private Context context;
	private List<MyJoinModel> mlist;
	/**
	 * Fixed by the constructor; decides for every row whether the aging layout is shown.
	 */
	private boolean isDisplayAging=false;

	public ManagerMyJoinOrderAdapter(Context context, List<MyJoinModel> mlist,boolean isDisplayAging) {
		this.context = context;
		this.mlist = mlist;
		this.isDisplayAging=isDisplayAging;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when there is none to recycle; the holder in the tag keeps the
		// child views for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			convertView = mLayoutInflater.inflate(R.layout.item_manager_activity_my_join_list, null);
			holder.aging_layout=(LinearLayout)convertView.findViewById(R.id.aging_layout);
			holder.aging_text=(TextView)convertView.findViewById(R.id.aging_text);
			holder.order_code_text=(TextView)convertView.findViewById(R.id.order_code_text);
			holder.city_region_text=(TextView)convertView.findViewById(R.id.city_region_text);
			holder.address_text=(TextView)convertView.findViewById(R.id.address_text);
			holder.send_order_time_text=(TextView)convertView.findViewById(R.id.send_order_time_text);
			holder.order_status_text=(TextView)convertView.findViewById(R.id.order_status_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyJoinModel model = mlist.get(position);

		// With a null item, the view is returned without binding text or a click listener, so it
		// keeps whatever it held before.
		if(model!=null)
		{
			// The courier id is turned into a string by concatenation before it is passed to the
			// formatter.
			holder.order_code_text.setText(TextViewFormatUtils.formatString(model.getCourierid()+""));
			holder.city_region_text.setText(model.getFrom_city()+"-"+model.getTo_city());
			holder.address_text.setText(model.getFrom_addr());
			long time=model.getCreatetime();
			// The long creation time is passed as a string and formatted as a date only, such as
			// 2024-01-05 for a yyyy-MM-dd pattern.
			String createDate = SpaceparUtils.getStrTime(String.valueOf(time), "yyyy-MM-dd");
			holder.send_order_time_text.setText(createDate);
			
			//此处获取该订单的订单状态
			int status=model.getStatus();
			String orderStatusStr="";
			// Default color for statuses the switch does not name; cases 8, 9, 11, 12 and 13 set
			// this same color explicitly.
			int orderStatusColor=R.color.input_text_color;
			// Each case sets both label and color; for example status 6 gives 派件中 in red_color,
			// and status 2 is labelled 已确认.
			switch (status) {
			case 0:
				orderStatusStr="已申请";
				orderStatusColor=R.color.purple_color;
				break;
			case 1:
				orderStatusStr="已受理";
				orderStatusColor=R.color.yellow_color;
				break;
			case 2:
				orderStatusStr="已确认";
				orderStatusColor=R.color.blue_color;
				break;
			case 4:
				orderStatusStr="已寄出";
				orderStatusColor=R.color.popcorn_yellow_color;
				break;
			case 5:
				orderStatusStr="运送中";
				orderStatusColor=R.color.green_color;
				break;
			case 6:
				orderStatusStr="派件中";
				orderStatusColor=R.color.red_color;
				break;
			case 8:
				orderStatusStr="用户取消";
				orderStatusColor=R.color.input_text_color;
				break;
			case 9:
				orderStatusStr="员工取消";
				orderStatusColor=R.color.input_text_color;
				break;
			case 10:
				orderStatusStr="已签收";
				orderStatusColor=R.color.popcorn_green_color;
				break;
			case 11:
				orderStatusStr="无人签收";
				orderStatusColor=R.color.input_text_color;
				break;
			case 12:
				orderStatusStr="中途遗失";
				orderStatusColor=R.color.input_text_color;
				break;
			case 13:
				orderStatusStr="退回";
				orderStatusColor=R.color.input_text_color;
				break;
			// Statuses such as 3 or 7, or any value not listed, leave an empty label in the
			// default color.
			default:
				break;
			}
			holder.order_status_text.setText(orderStatusStr);
			holder.order_status_text.setTextColor(context.getResources().getColor(orderStatusColor));
			// Both branches set visibility, so a recycled row never keeps the previous setting;
			// the value is shown with 小时 appended.
			if (isDisplayAging) {
				holder.aging_layout.setVisibility(View.VISIBLE);
				holder.aging_text.setText(model.getAging()+"小时");
			}else {
				holder.aging_layout.setVisibility(View.GONE);
			}
			
			// The listener is built per bind, so it always captures the model of the current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// The id is sent as a string extra under the key "OrderID".
					intent.putExtra("OrderID", model.getId()+"");
					intent.setClass(context, ManagerOrderDetailAty.class);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout aging_layout;
		TextView aging_text;
		TextView order_code_text;
		TextView city_region_text;
		TextView address_text;
		TextView send_order_time_text;
		TextView order_status_text;
	}
}
