/*
 * Lists orders that can be delivered, each row showing the courier id and destination address,
 * with a checkbox shown only when the order status string is "6". Selection is kept per row
 * position in a static map shared by every instance of the adapter, so it outlives any single
 * adapter. The constructor fills that map through initDate, getView reads it to set each checkbox,
 * and a checkbox click writes the new state back.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.CanSendListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagerDeliveryListAdapter extends BaseAdapter{
	private Context mContext;
	List<CanSendListModel> mList;
	/**
	 * Keyed by row position, not by order, so the same key means the same row index in any list
	 * using this adapter.
	 */
	public static HashMap<Integer, Boolean>isSelected=new HashMap<Integer, Boolean>();
	private String orderStatus="6";
	public List<Boolean>mChecked;
	
	public ManagerDeliveryListAdapter(Context context,List<CanSendListModel> list,String orderStatus)
	{
		this.mContext=context;
		this.mList=list;
		this.orderStatus=orderStatus;
		this.mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
		initDate();
	}
	/**
	 * For each position in the current list, adds false unless the map already holds true there,
	 * so existing selections survive a new adapter; for example {0:true} with three items becomes
	 * {0:true, 1:false, 2:false}.
	 */
	public void initDate(){
	    	for(int i=0;i<mList.size();i++)
	    	{
	    		if(getIsSelected().get(i)==null||getIsSelected().get(i)!=true)
	    		getIsSelected().put(i,false);
	    	}
	}   
	 public static HashMap<Integer,Boolean> getIsSelected()
	 {
           return isSelected;
     }
	 public static void setIsSelected(HashMap<Integer,Boolean> isSelected2)
	 {
          ManagerDeliveryListAdapter.isSelected=isSelected2;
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
			LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
			convertView = mLayoutInflater.inflate(R.layout.item_manager_delivery_list, null);
			holder.order_code_text=(TextView)convertView.findViewById(R.id.order_code_text);
			holder.address_text=(TextView)convertView.findViewById(R.id.address_text);
			holder.select_checkbox=(CheckBox)convertView.findViewById(R.id.select_checkbox);
			holder.select_layout=(LinearLayout)convertView.findViewById(R.id.select_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CanSendListModel model=mList.get(position);
		if(model!=null)
		{
			holder.order_code_text.setText(model.getCourierid()+"");
			holder.address_text.setText(model.getTo_city()+model.getTo_addr());
			if(getIsSelected()!=null)
			{
				// The Boolean is unboxed here, which relies on initDate having stored an entry for
				// every position.
				holder.select_checkbox.setChecked(getIsSelected().get(position));
			}
		}
		// Saves the checkbox's state after the click under this row's position; the holder is
		// effectively final, so the listener reads the current row's checkbox.
		holder.select_checkbox.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) { 
				//每当check值发生改变时，地址选中状态也发生改变。  
				getIsSelected().put(position,holder.select_checkbox.isChecked());
	            }
	        });
		// Only orderStatus "6" shows the selection controls; any other value hides both the layout
		// and the checkbox.
		if(!orderStatus.equals("6"))
		{
			holder.select_layout.setVisibility(View.GONE);
			holder.select_checkbox.setVisibility(View.GONE);
		}else
		{
			holder.select_layout.setVisibility(View.VISIBLE);
			holder.select_checkbox.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView order_code_text;
		TextView address_text;
		public CheckBox select_checkbox;
		LinearLayout select_layout;
	}
}
