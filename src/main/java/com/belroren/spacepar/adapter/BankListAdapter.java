/*
 * Shows the selectable banks as one-line rows in the platform simple_list_item_1 layout. That
 * layout's root is a TextView, so getView casts the row itself and writes the bank name into it.
 * The list is kept by reference and only read.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroren.spacepar.bean.BankListModel;

import java.util.List;

/**
 * 可选银行列表，每行一个银行名
 */
public class BankListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BankListModel> mList;

	public BankListAdapter(Context context, List<BankListModel> list) {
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
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// while leaving attachment to the list view.
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getName());
		return convertView;
	}
}
