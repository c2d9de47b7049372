/*
 * Feeds a ListView with balance-detail rows, each showing the entry's info text, its money with a
 * 元 suffix and its creation time. The owner sets the list once through the constructor and can
 * later swap it, together with the available/frozen flag, through updateList, which triggers a
 * redraw. getView reads both the current list and the flag, so the flag colours every row at once.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.AccountBalanceModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

/**
 * 余额明细列表，可用和冻结两个标签共用
 */
public class AccountBalanceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and only read; getCount and getView use whatever list was last assigned.
	 */
	private List<AccountBalanceModel.list> mList;
	/** true 可用，false 冻结 */
	private boolean isAvailable = true;

	public AccountBalanceAdapter(Context context, List<AccountBalanceModel.list> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * 换成服务器返回的明细并刷新
	 */
	public void updateList(List<AccountBalanceModel.list> list, boolean isAvailable) {
		this.mList = list;
		this.isAvailable = isAvailable;
		notifyDataSetChanged();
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
		// Only a new row is inflated and has its three TextViews looked up; a recycled row brings
		// its holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_balance, null);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountBalanceModel.list model = mList.get(position);
		// A null entry skips binding, so a recycled row keeps the texts it showed before.
		if (model != null) {
			holder.tv_message.setText(model.getInfo());
			holder.tv_money.setText(model.getMoney() + "元");
			// Red for available entries and grey for frozen ones, chosen by the flag last passed
			// to updateList, which is true until the first call.
			holder.tv_money.setTextColor(mContext.getResources().getColor(
					isAvailable ? R.color.red_color : R.color.grey));
			holder.tv_time.setText(SpaceparUtils.getStrTime(
					String.valueOf(model.getCreatetime()), "yyyy-MM-dd HH:mm"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_message, tv_money, tv_time;
	}
}
