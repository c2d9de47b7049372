/*
 * Lists SpaceparPersonModel orders with a delete button whose tag carries the row position for one
 * shared listener. Status 5 or 2 swaps the delete button for a status label and a date block.
 * Other statuses show the delete button and hide both. Type 2 picks a different row background.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.SpaceparPersonModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

public class SpaceparPersonAdapter1 extends BaseAdapter {
	private Context mContext;
	private List<SpaceparPersonModel> mData;
	private android.view.View.OnClickListener listener;

	public SpaceparPersonAdapter1(Context context, List<SpaceparPersonModel> list,
								  View.OnClickListener listener) {
		this.mContext = context;
		this.mData = list;
		this.listener = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_spacepar_person_list, null);
			holder.ll_background=(LinearLayout)convertView.findViewById(R.id.ll_background);
			holder.send_city_text = (TextView) convertView
					.findViewById(R.id.send_city_text);
			holder.to_city_text = (TextView) convertView
					.findViewById(R.id.to_city_text);
			holder.order_time_text = (TextView) convertView
					.findViewById(R.id.order_time_text);
			holder.order_code_text = (TextView) convertView
					.findViewById(R.id.order_code_text);
			holder.order_date_layout = (RelativeLayout) convertView
					.findViewById(R.id.order_date_layout);
			holder.order_status_text = (TextView) convertView
					.findViewById(R.id.order_status_text);
			holder.btn_delete_order = (Button) convertView
					.findViewById(R.id.btn_delete_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag and listener are set before the null check, so even a row with a null model has
		// a button tied to its current position.
		holder.btn_delete_order.setTag(position);
		holder.btn_delete_order.setOnClickListener(listener);

		SpaceparPersonModel model = mData.get(position);
		// Prints the whole list, not only this row, on every bind.
		System.out.println("model.." + mData.toString());
		if (model != null) {
			holder.send_city_text.setText(model.getFrom_city());
			holder.to_city_text.setText(model.getTo_city());
			// Example: status 5 shows the label and date while the button turns invisible but
			// keeps its space; status 3 shows the button and removes the label and date from the
			// layout.
			if (model.getStatus() == 5 || model.getStatus()==2) {
				holder.order_status_text.setVisibility(View.VISIBLE);
				holder.btn_delete_order.setVisibility(View.INVISIBLE);
				holder.order_date_layout.setVisibility(View.VISIBLE);
			} else {
				holder.btn_delete_order.setVisibility(View.VISIBLE);
				holder.order_status_text.setVisibility(View.GONE);
				holder.order_date_layout.setVisibility(View.GONE);
			}
			// The code and time are filled in for every status, even when the date block is
			// hidden.
			holder.order_code_text.setText(String.valueOf(model.getCourierid()));
			long date = model.getPulltime();
			String order_time = SpaceparUtils.getStrTime(String.valueOf(date),
					"MM月dd日   HH:mm");
			holder.order_time_text.setText(order_time);
			// Type 2 gets one drawable and every other type the other, set on every bind so a
			// recycled row never keeps the previous background.
			if(model.getType()==2){
				holder.ll_background.setBackgroundResource(R.drawable.btn_again_email);
			}else{
				holder.ll_background.setBackgroundResource(R.drawable.write_image);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView send_city_text, to_city_text, order_time_text,
				order_code_text, order_status_text;
		RelativeLayout order_date_layout;
		Button btn_delete_order;
		LinearLayout ll_background;
	}
}
