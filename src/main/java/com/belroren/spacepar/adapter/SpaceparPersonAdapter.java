/*
 * Serves two row kinds, chosen by constructor, in the same row layout. With an OrderDetailModel
 * list and a click listener it shows orders with a delete button. With a SpaceparPersonModel list
 * and isDisplayDate true it shows orders with a pickup time and a status label. isDisplayDate
 * decides which list getCount, getItem and getView read, so it must match the list that was passed
 * in.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.OrderDetailModel;
import com.belroren.spacepar.bean.SpaceparPersonModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

public class SpaceparPersonAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderDetailModel> mList;
	private android.view.View.OnClickListener listener;

	/**
	 * Public, so changing it from outside switches which list every method reads.
	 */
	public boolean isDisplayDate = false;
	public List<SpaceparPersonModel> mSpaceparList;

	/**
	 * Order mode: isDisplayDate is false and mSpaceparList stays null.
	 */
	public SpaceparPersonAdapter(Context context,List<OrderDetailModel> list,View.OnClickListener listener){
		this.mContext=context;
		this.mList=list;
		this.isDisplayDate=false;
		this.listener=listener;
	}
	
	/**
	 * Only mSpaceparList is set here, and the false branch reads mList, so isDisplayDate has to be
	 * true for this constructor.
	 */
	public SpaceparPersonAdapter(Context context,List<SpaceparPersonModel> list,boolean isDisplayDate) {
		this.isDisplayDate = isDisplayDate;
		this.mContext = context;
		this.mSpaceparList = list;
	}

	@Override
	public int getCount() {
		int num;
		// Example: when isDisplayDate is true and mSpaceparList has 3 items, the count is 3
		// whatever mList holds.
		if(isDisplayDate){
			num= mSpaceparList.size();
		}else{
			num= mList.size();
		}
		return num;
	}

	@Override
	public Object getItem(int position) {
		Object obj;
		if(isDisplayDate){
			obj=mSpaceparList.get(position);
		}else{
			obj=mList.get(position);
		}
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_spacepar_person_list, null);
			holder.send_city_text=(TextView)convertView.findViewById(R.id.send_city_text);
			holder.to_city_text=(TextView)convertView.findViewById(R.id.to_city_text);
			holder.order_time_text=(TextView)convertView.findViewById(R.id.order_time_text);
			holder.order_code_text=(TextView)convertView.findViewById(R.id.order_code_text);
			holder.order_date_layout=(RelativeLayout)convertView.findViewById(R.id.order_date_layout);
			holder.order_status_text=(TextView)convertView.findViewById(R.id.order_status_text);
			holder.btn_delete_order=(Button)convertView.findViewById(R.id.btn_delete_order);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		if(isDisplayDate){
			// INVISIBLE keeps the button's space, so the row's layout lines up with order mode.
			holder.btn_delete_order.setVisibility(View.INVISIBLE);
			SpaceparPersonModel model=mSpaceparList.get(position);
			if(model!=null){
				holder.send_city_text.setText(model.getFrom_city());
				holder.to_city_text.setText(model.getTo_city());
				holder.order_code_text.setText(String.valueOf(model.getCourierid()));
				long date=model.getPulltime();
				// The pickup time is shown as month/day followed by hour:minute.
				String order_time=SpaceparUtils.getStrTime(String.valueOf(date), "MM月dd日   HH:mm");
				holder.order_time_text.setText(order_time);
				holder.order_date_layout.setVisibility(View.VISIBLE);
				// The status text is only shown for status 1.
				if(model.getStatus()==1){
					holder.order_status_text.setVisibility(View.VISIBLE);
				}else{
					holder.order_status_text.setVisibility(View.GONE);
				}
			}
		}else{
			// Order mode never touches the date layout or status text, so a recycled row keeps
			// whatever visibility the layout or an earlier bind gave them.
			OrderDetailModel model=mList.get(position);	
			if(model!=null){
				holder.send_city_text.setText(model.getFrom_city());
				holder.to_city_text.setText(model.getTo_city());
				holder.order_code_text.setText(String.valueOf(model.getCourierid()));
				holder.btn_delete_order.setVisibility(View.VISIBLE);
				// The shared listener reads the row position from this tag.
				holder.btn_delete_order.setTag(position);
				holder.btn_delete_order.setOnClickListener(listener);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView send_city_text,to_city_text,order_time_text,order_code_text,order_status_text;
		RelativeLayout order_date_layout;
		Button btn_delete_order;
	}
}
