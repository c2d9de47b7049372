/*
 * Drives an expandable list of transport orders grouped by store. groupData supplies one header
 * string per group, and childData holds one list of maps per group, each map carrying a
 * TransportOrderListModel under child_text1. getChildView reads the model through getChild, fills
 * in cities, order number, status, aging and the two times, and gives every row's button the
 * shared click listener plus the order number as a tag. setButtonTitle switches the button label
 * for all rows and redraws. Index i of groupData must line up with index i of childData.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.TransportOrderListModel;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;
import com.belroren.spacepar.weight.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 转运订单按门店分组：组是门店（名称+电话），子项是该门店的订单，每个子项的 child_text1 存 TransportOrderListModel。
 * 置顶的组头由 PinnedHeaderExpandableListView 用 getGroup() 的文字填写。
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * The outer index is the group and the inner index the child; only the outer list is copied in
	 * the constructor, while the inner lists and maps stay shared.
	 */
	private List<List<Map<String, Object>>> childData;
	/**
	 * Its length is the group count, so every group index it allows must also exist in childData.
	 */
	private String[] groupData;
	private Context mContext;
	/**
	 * One listener is shared by every child's button; it tells rows apart by the tag set in
	 * getChildView.
	 */
	private View.OnClickListener buttonListener;
	/** "0" 待运输（确认寄送），"1" 待派送（确认派送） */
	private String tag = "0";

	public PinnedHeaderExpandableAdapter(List<List<Map<String, Object>>> childData, String[] groupData,
			Context context, PinnedHeaderExpandableListView listView) {
		// its own copy: ManagerFragment2 clears its list (and swaps groupData) before the next answer's adapter replaces this one
		this.childData = new ArrayList<List<Map<String, Object>>>(childData);
		this.groupData = groupData;
		this.mContext = context;
	}

	public void setButtonLinstener(View.OnClickListener listener) {
		buttonListener = listener;
	}

	/**
	 * Changes the label of all buttons at once; notifyDataSetChanged makes the visible rows rebind
	 * using the new tag.
	 */
	public void setButtonTitle(String tag) {
		this.tag = tag;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupData.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the model stored under child_text1, which getChildView casts back to
		// TransportOrderListModel.
		return childData.get(groupPosition).get(childPosition).get("child_text1");
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change whenever the data changes, so they are declared
		// unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A header is inflated only when no recycled view is available; its text is rewritten
			// on every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_header, null);
		}
		((TextView) convertView.findViewById(R.id.header)).setText(groupData[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manager_activity_transport_list, null);
			holder.send_city_text = (TextView) convertView.findViewById(R.id.send_city_text);
			holder.to_city_text = (TextView) convertView.findViewById(R.id.to_city_text);
			holder.order_code_text = (TextView) convertView.findViewById(R.id.order_code_text);
			holder.order_status_text = (TextView) convertView.findViewById(R.id.order_status_text);
			holder.order_aging_text = (TextView) convertView.findViewById(R.id.order_aging_text);
			holder.accepttime_text = (TextView) convertView.findViewById(R.id.accepttime_text);
			holder.arrivetime_text = (TextView) convertView.findViewById(R.id.arrivetime_text);
			holder.send_button = (Button) convertView.findViewById(R.id.send_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TransportOrderListModel model = (TransportOrderListModel) getChild(groupPosition, childPosition);
		holder.send_city_text.setText(model.getFrom_city());
		holder.to_city_text.setText(model.getTo_city());
		// Appending an empty string turns the order id into text before it is formatted.
		holder.order_code_text.setText(TextViewFormatUtils.formatString(model.getCourierid() + ""));
		// Only statuses 2 and 5 set a label and colour; any other status leaves whatever a
		// recycled row last showed.
		if (model.getStatus() == 2) {
			holder.order_status_text.setText("已受理");
			holder.order_status_text.setTextColor(mContext.getResources().getColor(R.color.blue_color));
		} else if (model.getStatus() == 5) {
			holder.order_status_text.setText("运送中");
			holder.order_status_text.setTextColor(mContext.getResources().getColor(R.color.green_color));
		}
		holder.order_aging_text.setText(model.getAging() + "小时");
		holder.accepttime_text.setText(SpaceparUtils.getStrTime(String.valueOf(model.getAccepttime()), "MM月dd日 HH:mm"));
		holder.arrivetime_text.setText(SpaceparUtils.getStrTime(String.valueOf(model.getArrivetime()), "MM月dd日 HH:mm"));
		// Tag "1" gives 确认派送; any other value, including the default "0", gives 确认寄送.
		holder.send_button.setText(tag.equals("1") ? "确认派送" : "确认寄送");
		// ManagerFragment2 的按钮监听从这个 tag 取单号
		holder.send_button.setTag(R.id.orderListCategory, model.getCourierid() + "");
		holder.send_button.setOnClickListener(buttonListener);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report themselves selectable so that child clicks reach the list's listener.
		return true;
	}

	class ViewHolder {
		TextView send_city_text, to_city_text, order_code_text, order_status_text;
		TextView order_aging_text, accepttime_text, arrivetime_text;
		Button send_button;
	}
}
