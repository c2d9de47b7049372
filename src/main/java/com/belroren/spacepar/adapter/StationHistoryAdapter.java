/*
 * Lists a station's income per day: the date in the pattern yyyy-MM-dd, the day's total money in
 * 元, and a three-line breakdown of count and money for ordinary, discounted and urgent parcels.
 * Rows are recycled through a ViewHolder on the view tag, and the list is only read.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.StationHistoryModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

/**
 * 站点收入明细：日期、总额，以及普通件、优惠件、加急件的件数和金额
 */
public class StationHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<StationHistoryModel> mList;

	public StationHistoryAdapter(Context context, List<StationHistoryModel> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_station_history, null);
			holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StationHistoryModel model = mList.get(position);
		// A null entry skips binding, leaving the recycled row's old texts in place.
		if (model != null) {
			holder.date_text.setText(SpaceparUtils.getStrTime(
					String.valueOf(model.getCreatetime()), "yyyy-MM-dd"));
			holder.tv_money.setText(model.getMoney() + "元");
			// Built as one string with line breaks between the three kinds, e.g. 2 ordinary
			// parcels worth 10 give the first line 普通件：2件 10元.
			holder.tv_message.setText("普通件：" + model.getCommonnum() + "件 " + model.getCommonmoney() + "元\n"
					+ "优惠件：" + model.getDiscountnum() + "件 " + model.getDiscountmoney() + "元\n"
					+ "加急件：" + model.getEmergencynum() + "件 " + model.getEmergencymoney() + "元");
		}
		return convertView;
	}

	class ViewHolder {
		TextView date_text, tv_money, tv_message;
	}
}
