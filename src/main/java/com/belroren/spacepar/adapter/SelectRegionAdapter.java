/*
 * Shows region names as plain strings, one per row, in the platform simple_list_item_1 layout.
 * That layout's root is a TextView, so getView casts the row and sets the string directly, and
 * getItem returns the string itself.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 区域列表，每行一个区名
 */
public class SelectRegionAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public SelectRegionAdapter(Context context, List<String> list) {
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
			// With attachToRoot false, the row takes the parent's layout params but is attached by
			// the list.
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position));
		return convertView;
	}
}
