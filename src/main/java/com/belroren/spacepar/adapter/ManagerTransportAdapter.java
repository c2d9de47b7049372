/*
 * Binds transport orders to list rows showing route, courier id, status, aging hours and accept
 * and arrive times, with a send button and a row click that opens the order detail screen. The tag
 * given to the constructor selects the mode: with "0", status 2 rows are styled as accepted and
 * given a 确认寄送 button; with "1", status 5 rows are styled as in transit and every button reads
 * 确认派送. One caller-supplied click listener serves all send buttons and reads the row position from
 * the button's tag.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerOrderDetailAty;
import com.belroren.spacepar.bean.TransportOrderListModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

/** 
 * 订单列表的适配器
 */
public class ManagerTransportAdapter extends BaseAdapter{
	private Context mContext;
	private List<TransportOrderListModel> mList;
	/** 0：未处理的运送订单；1:已处理的运送订单 */
	private String tag = "0";
	/**
	 * Supplied by the caller and attached by getView to every row's send button.
	 */
	private View.OnClickListener buttonListener ;
	
	public ManagerTransportAdapter(Context pContext, List<TransportOrderListModel> pList, String pTag, View.OnClickListener pListener){
		mContext = pContext;
		mList = pList;
		tag = pTag;
		buttonListener = pListener;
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
		// Child views are looked up once when a row is inflated and kept in the ViewHolder tag, so
		// recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manager_activity_transport_list, null);
			holder.send_city_text = (TextView) convertView.findViewById(R.id.send_city_text);
			holder.to_city_text = (TextView) convertView.findViewById(R.id.to_city_text);
			holder.order_code_text = (TextView) convertView.findViewById(R.id.order_code_text);
			holder.order_status_text = (TextView) convertView.findViewById(R.id.order_status_text);
			holder.order_aging_text = (TextView) convertView.findViewById(R.id.order_aging_text);
			holder.accepttime_text = (TextView) convertView.findViewById(R.id.accepttime_text);
			holder.arrivetime_text = (TextView) convertView.findViewById(R.id.arrivetime_text);
			holder.send_button = (Button) convertView.findViewById(R.id.send_button);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TransportOrderListModel model = mList.get(position);
		if (model != null){
			holder.send_city_text.setText(model.getFrom_city());
			holder.to_city_text.setText(model.getTo_city());
			holder.order_code_text.setText(model.getCourierid() + "");
			
			int status = model.getStatus();
			// The status text and icon are cleared first, so a reused row keeps none of another
			// order's. With tag "0" only status 2 rows are styled; other statuses show no status
			// and set no button label here.
			holder.order_status_text.setText("");
			holder.order_status_text.setCompoundDrawables(null, null, null, null);
			if(tag.equals("0")){
				if(status == 2){
					holder.order_status_text.setText("已受理");
					holder.send_button.setText("确认寄送");
					holder.order_status_text.setTextColor(mContext.getResources().getColor(R.color.blue_color));
					Drawable drawable = getLeftOrderStatusIcon(R.drawable.order_list_icon_2);
					holder.order_status_text.setCompoundDrawables(drawable, null, null, null);
				}
			}else if(tag.equals("1")){
				if(status == 5){
					holder.order_status_text.setText("运送中");
					holder.order_status_text.setTextColor(mContext.getResources().getColor(R.color.green_color));
					Drawable drawable = getLeftOrderStatusIcon(R.drawable.order_list_icon_5);
					holder.order_status_text.setCompoundDrawables(drawable, null, null, null);
				}
				holder.send_button.setText("确认派送");
			}
			// Aging is shown as the number followed by 小时, e.g. 24 becomes "24小时".
			holder.order_aging_text.setText(model.getAging() + "小时");
			
			long acceptime = model.getAccepttime();
			// The accept time goes through SpaceparUtils.getStrTime twice, once per pattern, and
			// is joined date first with three spaces, in the shape "MM月dd日   HH:mm".
			String hourTime = SpaceparUtils.getStrTime(String.valueOf(acceptime), "HH:mm");
			String monthDay = SpaceparUtils.getStrTime(String.valueOf(acceptime), "MM月dd日");
			holder.accepttime_text.setText(monthDay + "   " + hourTime);
			
			long Arrivetime = model.getArrivetime();
			String arriveTime = SpaceparUtils.getStrTime(String.valueOf(Arrivetime), "HH:mm");
			String arriveMonthDay = SpaceparUtils.getStrTime(String.valueOf(Arrivetime), "MM月dd日");
			holder.arrivetime_text.setText(arriveMonthDay + "   " + arriveTime);
			
			// The position tag lets the shared buttonListener tell which order's button was
			// pressed.
			holder.send_button.setTag(position);
			holder.send_button.setOnClickListener(buttonListener);		
			
			System.out.println("时间：" + acceptime + "  时间2：" + Arrivetime);
		}
		
			// A new listener is set on each bind because it captures this row's model; it sends
			// the model id as the "OrderID" string extra to ManagerOrderDetailAty.
			convertView.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("OrderID", model.getId() + "");
					
					intent.setClass(mContext, ManagerOrderDetailAty.class);
					mContext.startActivity(intent);
				}
			});
			

		return convertView;
	}

	/** 
	 * 给TextView的区域加载图片
	 *@param id 图片的id
	 */
	private Drawable getLeftOrderStatusIcon(int id){
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum width and height before it is returned.
		Drawable drawable = mContext.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		return drawable;
	}
	
 /**
  * Caches the order row's child views; it is stored as the row view's tag.
  */
 class ViewHolder{
		TextView send_city_text;
		TextView to_city_text;
		TextView order_code_text;
		TextView order_status_text;
		TextView order_aging_text;
		TextView accepttime_text;
		TextView arrivetime_text;
		Button send_button;
	}
}
