/*
 * Lists the couriers of a service point, each row showing the name and the 接件 and 派件 counts from
 * the NetPersonModel at that position. Rows are inflated once and reused through a ViewHolder
 * stored in the view tag. The list is held by reference, so the owner must call
 * notifyDataSetChanged after changing it.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.NetPersonModel;

import java.util.List;

/**
 * 网点快递员今日的接件数和派件数
 */
public class ManagerNetAdapter extends BaseAdapter {
	private Context mContext;
	private List<NetPersonModel> mList;

	public ManagerNetAdapter(Context context, List<NetPersonModel> list) {
		this.mContext = context;
		this.mList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manager_net, null);
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			holder.count_text = (TextView) convertView.findViewById(R.id.count_text);
			holder.order_count_text = (TextView) convertView.findViewById(R.id.order_count_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NetPersonModel model = mList.get(position);
		// A null entry skips binding, so a recycled row keeps its previous name and counts.
		if (model != null) {
			holder.name_text.setText(model.getName());
			// Counts are appended to the label by string concatenation, e.g. 3 gives 接件：3.
			holder.count_text.setText("接件：" + model.getCountJ());
			holder.order_count_text.setText("派件：" + model.getCountP());
		}
		return convertView;
	}

	class ViewHolder {
		TextView name_text, count_text, order_count_text;
	}
}
