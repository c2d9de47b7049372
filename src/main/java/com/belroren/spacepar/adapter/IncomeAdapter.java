/*
 * Lists income records as rows of order number, credited amount and creation time. It accepts a
 * list of any RecordModel subtype, which is how CourierRecourdAdapter shares it. The list is only
 * read, and rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.RecordModel;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;

import java.util.List;

/**
 * 收入明细：单号、金额、时间
 */
public class IncomeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The wildcard lets subclasses pass lists of RecordModel subtypes; items are only read, never
	 * added.
	 */
	private List<? extends RecordModel> mList;

	public IncomeAdapter(Context context, List<? extends RecordModel> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_income_record, null);
			holder.order_code_text = (TextView) convertView.findViewById(R.id.order_code_text);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordModel model = mList.get(position);
		// A null record skips binding, leaving the recycled row showing whatever it last held.
		if (model != null) {
			holder.order_code_text.setText(TextViewFormatUtils.formatString(model.getCourierid()));
			// Every amount gets a plus sign in front, so a money value of 12.5 shows as +12.5元.
			holder.tv_money.setText("+" + model.getMoney() + "元");
			holder.tv_time.setText(SpaceparUtils.getStrTime(
					String.valueOf(model.getCreatetime()), "yyyy-MM-dd HH:mm"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView order_code_text, tv_money, tv_time;
	}
}
