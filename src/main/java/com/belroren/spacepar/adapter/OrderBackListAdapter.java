/*
 * Lists the orders in a package with a checkbox per row. Selection lives in a static map from row
 * index to checked state; initCheckBoxSlectedData fills it with false for every row, and
 * getIsSelected hands it out so the screen can read or flip selections directly. Because the map
 * is static, all instances share it, and it has to be reinitialised whenever the list changes
 * size.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.BackPackDetailModel;
import com.belroren.spacepar.util.TextViewFormatUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 集包内订单列表，每行一个复选框。勾选状态按行号存在静态的 isSelected 中，界面的全选/反选也直接改它
 */
public class OrderBackListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BackPackDetailModel> mList;
	/**
	 * Keys are row positions, not order ids, so removing a row shifts which order each later key
	 * refers to.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public OrderBackListAdapter(Context context, List<BackPackDetailModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * 清空后把 0 到 size-1 每一行都设为未选中，列表增删后要重新调用
	 */
	public void initCheckBoxSlectedData() {
		isSelected.clear();
		for (int i = 0; i < mList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_back, null);
			holder.select_checkbox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
			holder.order_code_text = (TextView) convertView.findViewById(R.id.order_code_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.order_code_text.setText(TextViewFormatUtils.formatString(mList.get(position).getCourierid()));
		// The stored Boolean is unboxed here, so the map must hold an entry for this position,
		// which initCheckBoxSlectedData provides.
		holder.select_checkbox.setChecked(isSelected.get(position));
		// Records the box's new state on every tap; the listener is re-set on each bind so a
		// recycled row writes to its current position.
		holder.select_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelected.put(position, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	class ViewHolder {
		CheckBox select_checkbox;
		TextView order_code_text;
	}
}
