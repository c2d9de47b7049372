/*
 * Renders each tracking step of one order as a timeline row, where the row at position 0 gets a
 * distinct icon. getView fills a cached ViewHolder from the NewOrderModel step at that position
 * and picks the info and contact text by the step's status code. It then decides whether to show
 * the action button and which label it gets, by checking the step together with the order-wide
 * OrderDetailModel. Every row's button shares one listener and carries its row position in its
 * tag. When either the order model or the listener is null, no row shows the button.
 */
package com.belroren.spacepar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.NewOrderModel;
import com.belroren.spacepar.bean.OrderDetailModel;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

/**
 * 流水进度界面
 */
public class NewOrderDetailAdapter extends BaseAdapter{
	private Context context;
	private List<NewOrderModel> mlist;
	/**
	 * Order-wide state (payment flag, comment ids, user type, overall status and distributing
	 * staff id) that the button rules compare against; when null every button is hidden.
	 */
	OrderDetailModel orderModel;
	private android.view.View.OnClickListener listener;

	/**
	 * The list is kept by reference, so later changes to it show up once the adapter is told to
	 * refresh.
	 */
	public NewOrderDetailAdapter(Context context,OrderDetailModel model, List<NewOrderModel> list,View.OnClickListener onclick) {
		this.context = context;
		this.mlist=list;
		this.orderModel=model;
		this.listener=onclick;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up once per new row; recycled rows reuse the holder stored
		// in the view's tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
			holder.hour_text=(TextView)convertView.findViewById(R.id.hour_text);
			holder.month_day_text=(TextView)convertView.findViewById(R.id.month_day_text);
			holder.order_status_image=(ImageView)convertView.findViewById(R.id.order_status_image);
			holder.order_info_text=(TextView)convertView.findViewById(R.id.order_info_text);
			holder.order_person_mobile_text=(TextView)convertView.findViewById(R.id.order_person_mobile_text);
			holder.order_status_button=(Button)convertView.findViewById(R.id.order_status_button);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		NewOrderModel info=mlist.get(position);
		// Both views are made visible first because a recycled row may have hidden them for an
		// earlier status; the branches below hide them again only where needed.
		holder.order_person_mobile_text.setVisibility(View.VISIBLE);
		holder.order_status_button.setVisibility(View.VISIBLE);
		//时间显示24时
		String hour_time;
		String month_day_time;
		// The same trace time, turned to text, feeds both the time column and the month/day
		// column.
		hour_time=SpaceparUtils.getStrTime(String.valueOf(info.getTracetime()), "HH:mm");
		month_day_time=SpaceparUtils.getStrTime(String.valueOf(info.getTracetime()), "MM月dd日");
		holder.hour_text.setText(hour_time);
		holder.month_day_text.setText(month_day_time);
		//设置订单状态图标
		if(position==0){
			holder.order_status_image.setImageResource(R.drawable.transport_end);
		}else{
			holder.order_status_image.setImageResource(R.drawable.transport);
		}
		//设置订单流程详情
		if(info.getStatus()==2 || info.getStatus()==7){
			holder.order_info_text.setText("["+info.getInfo()+"]");//[订单已确认]/[快递员已取件]
			holder.order_person_mobile_text.setText(info.getName()+":"+info.getMobile());//姓名:电话
		}
		else if(info.getStatus()==11 || info.getStatus()==12 || info.getStatus()==13){
			holder.order_info_text.setText("["+info.getSname()+"]"+" ["+info.getInfo()+"]");//[站点] [快递已入库]
			holder.order_person_mobile_text.setText(info.getName()+":"+info.getMobile());//姓名:电话
		}
		else if(info.getStatus()==4){
			holder.order_info_text.setText("["+info.getSname()+"]"+" ["+info.getInfo()+"]");//[站点] [配送中]
			holder.order_person_mobile_text.setText(String.valueOf(info.getStationtel()));//站点电话
		}else if(info.getStatus() == 5){
			// Example: spacepar_id 0 gives "[station] [info]" with the station phone; any other id
			// gives "[info]" with the courier's name:phone.
			if(info.getSpacepar_id() == 0){ //代表没有派件员
				holder.order_info_text.setText("["+info.getSname()+"]"+" ["+info.getInfo()+"]");//[站点] [已签收]
				holder.order_person_mobile_text.setText(String.valueOf(info.getStationtel()));
			}
			else{
				holder.order_info_text.setText("["+info.getInfo()+"]");//[已签收]
				holder.order_person_mobile_text.setText(info.getSpaceparname()+":"+info.getSpacepartel());//空间客姓名:电话
			}
		}
		else if(info.getStatus()==6){
			holder.order_info_text.setText("["+info.getSname()+"]"+" ["+info.getInfo()+"]");//[站点] [已调配派送员]
			holder.order_person_mobile_text.setText(String.valueOf(info.getMobile()));
		}
		else if(info.getStatus()==10){
			holder.order_info_text.setText("["+info.getInfo()+"]");//[等待派送员评价你的服务]
			holder.order_person_mobile_text.setVisibility(View.GONE);
		}
		else{
			holder.order_info_text.setText("["+info.getSname()+"]"+" ["+info.getInfo()+"]");//[订单生成]
			holder.order_person_mobile_text.setVisibility(View.GONE);
		}
		PreferenceUtils.getPrefString(context, "uid", "");
		//支付
		if(orderModel!=null){
			if(info.getStatus()==2 && orderModel.getIspay()==0 && info.getOperation()==1){//已确认且未支付
				holder.order_status_button.setText("支付");
			}
			//评价取件员
			else if(info.getStatus()==2 && orderModel.getIspay()==1 && orderModel.getCommentpull_id()==0 && orderModel.getUsertype()==1 && info.getInfo().equals("已确认")){
				holder.order_status_button.setText("评价取件员");
			}
			//签收
			else if(orderModel.getStaff_id_distribute()>0 && (orderModel.getStatus()==6 || orderModel.getStatus()==11) && orderModel.getUsertype()==2 && info.getOperation()==3){
				holder.order_status_button.setText("签收");
			}
			//评价派件员
			else if(info.getStatus()==10 && orderModel.getCommentpush_id()==0 && orderModel.getUsertype()==2 && info.getOperation()==4){
				holder.order_status_button.setText("评价派件员");
			}
			else{
				holder.order_status_button.setVisibility(View.GONE);
			}
		}	
		else{
			holder.order_status_button.setVisibility(View.GONE);
		}
		holder.order_status_button.setOnClickListener(listener);
		// This check runs after the rules above, so a row can get a label and still stay hidden.
		if(listener==null){
			holder.order_status_button.setVisibility(View.GONE);
		}
		// The shared listener can tell from this tag which row's button was pressed.
		holder.order_status_button.setTag(position);
		//处理手机号码
		holder.order_person_mobile_text.setMovementMethod(LinkMovementMethod.getInstance());//手机号可点击拨打
		View.OnClickListener order_person_mobile_listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView gestureTextview = holder.order_person_mobile_text;
			}
		};
		holder.order_person_mobile_text.setOnClickListener(order_person_mobile_listener);
		return convertView;
	}

	/**
	 * Holds one row's views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		TextView hour_text,month_day_text;
		ImageView order_status_image;
		TextView order_info_text;
		TextView order_person_mobile_text;
		Button order_status_button;
	}
}
