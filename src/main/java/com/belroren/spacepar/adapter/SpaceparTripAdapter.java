/*
 * Backs a swipe list of the user's trips, each row showing origin and destination station, train
 * number, and departure and arrival times in the pattern yyyy-MM-dd HH:mm, with a delete area to
 * the right. The area's width comes from the constructor and is applied to every row on each bind.
 * Taps on it go, with the row position, to the listener set through setOnRightItemClickListener,
 * which must be registered before any row is tapped.
 */
package com.belroren.spacepar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.SpaceparTripModel;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

/**
 * 我的出行列表（SwipeRefreshListView），左滑露出右侧的删除
 */
public class SpaceparTripAdapter extends BaseAdapter {
	private Context mContext;
	private List<SpaceparTripModel> mList;
	/** 右侧删除区域的宽度，取自列表的 getRightViewWidth() */
	private int mRightWidth;
	/**
	 * Shared by all rows; it stays null until setOnRightItemClickListener is called.
	 */
	private onRightItemClickListener mListener;

	public SpaceparTripAdapter(Context context, List<SpaceparTripModel> list, int rightWidth) {
		this.mContext = context;
		this.mList = list;
		this.mRightWidth = rightWidth;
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
		// A new row inflates item_spacepar_trip and caches its seven views in a ViewHolder on the
		// tag; a recycled row reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spacepar_trip, null);
			holder.item_left = convertView.findViewById(R.id.ll_background);
			holder.item_right = convertView.findViewById(R.id.btn_delete_order);
			holder.from_city_text = (TextView) convertView.findViewById(R.id.from_city_text);
			holder.to_city_text = (TextView) convertView.findViewById(R.id.to_city_text);
			holder.order_text = (TextView) convertView.findViewById(R.id.order_text);
			holder.order_time_text = (TextView) convertView.findViewById(R.id.order_time_text);
			holder.arrivetime_text = (TextView) convertView.findViewById(R.id.arrivetime_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 左侧占满整行，右侧放在屏幕外，列表左滑时才露出
		holder.item_left.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The width is re-applied on every bind, so a recycled row also gets the constructor's
		// value.
		holder.item_right.setLayoutParams(new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		SpaceparTripModel model = mList.get(position);
		holder.from_city_text.setText(model.getFrom_station());
		holder.to_city_text.setText(model.getTo_station());
		// Labels are prepended as literal text, e.g. train number G1 shows as 车次：G1.
		holder.order_text.setText("车次：" + model.getTrainNum());
		// Both times reach SpaceparUtils.getStrTime as decimal strings with the same pattern.
		holder.order_time_text.setText("发车时间：" + SpaceparUtils.getStrTime(
				String.valueOf(model.getStarttime()), "yyyy-MM-dd HH:mm"));
		holder.arrivetime_text.setText("到达时间：" + SpaceparUtils.getStrTime(
				String.valueOf(model.getEndtime()), "yyyy-MM-dd HH:mm"));
		// A new listener per bind captures the current position, so recycled rows report the right
		// item.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onRightItemClick(v, position);
			}
		});
		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * position indexes the list passed to the constructor.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	class ViewHolder {
		View item_left, item_right;
		TextView from_city_text, to_city_text, order_text, order_time_text, arrivetime_text;
	}
}
