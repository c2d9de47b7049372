/*
 * Binds a list of BackPackModel entries to list rows, one row per entry in list order. getView
 * inflates a row only when the list view offers none to reuse, keeps the row's five text views in
 * a ViewHolder stored as the view's tag, and refills them on every call.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.BackPackModel;

import java.util.List;

public class BackpackListAdapter extends BaseAdapter{

	private List<BackPackModel> mList;
	private Context mContext;

	public BackpackListAdapter(Context context, List<BackPackModel> list) {
		mList = list;
		mContext = context;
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
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_backpack_list, null);
			holder.text_order_code = (TextView) convertView.findViewById(R.id.text_order_code);
			holder.text_order_count = (TextView) convertView.findViewById(R.id.text_order_count);
			holder.text_from_city = (TextView) convertView.findViewById(R.id.text_from_city);
			holder.text_to_city = (TextView) convertView.findViewById(R.id.text_to_city);
			holder.text_order_status = (TextView) convertView.findViewById(R.id.text_order_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry skips the filling step, so the row keeps whatever text it held before.
		BackPackModel model = mList.get(position);
		if(null != model){
			// String.valueOf turns these values into text; if they are ints, passing them straight
			// to setText would select the resource-id overload.
			holder.text_order_code.setText(String.valueOf(model.getPackageno()));
			holder.text_order_count.setText(String.valueOf(model.getCount()));
			holder.text_from_city.setText(model.getFrom_city_id());
			holder.text_to_city.setText(model.getTo_city_id());
			// Only status 1 and 2 have a label; for any other value this view's text is left as it
			// was.
			if(model.getStatus() == 1){
				holder.text_order_status.setText("待运送");
			}else if(model.getStatus() == 2){
				holder.text_order_status.setText("已交货");
			}
			
			
		}
		return convertView;
	}

	class ViewHolder{
		TextView text_order_code;
		TextView text_order_status;
		TextView text_from_city;
		TextView text_to_city;
		TextView text_order_count;
	}
}
