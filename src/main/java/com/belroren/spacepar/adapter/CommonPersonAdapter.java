/*
 * Backs a swipe list of frequent contacts, each row showing the contact name, mobile number and an
 * address joined from city, region and label, with a delete area to the right. The width of that
 * area comes in through the constructor, and getView re-applies it to every row, recycled or not.
 * A tap on the delete area is forwarded with the row position to the listener registered through
 * setOnRightItemClickListener, so that listener must be set before any row can be tapped.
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
import com.belroren.spacepar.bean.CommonPersonModel;

import java.util.List;

/**
 * 常用联系人列表（SwipeListView），左滑露出右侧的删除
 */
public class CommonPersonAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommonPersonModel> mList;
	/** 右侧删除区域的宽度，取自列表的 getRightViewWidth() */
	private int mRightWidth;
	/**
	 * Shared by the delete area of every row; it stays null until setOnRightItemClickListener
	 * runs.
	 */
	private onRightItemClickListener mListener;

	public CommonPersonAdapter(Context context, List<CommonPersonModel> list, int rightWidth) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_person_swipe, null);
			holder.item_left = convertView.findViewById(R.id.ll_background);
			holder.item_right = convertView.findViewById(R.id.btn_delete_order);
			holder.user_name_text = (TextView) convertView.findViewById(R.id.user_name_text);
			holder.user_telephone_text = (TextView) convertView.findViewById(R.id.user_telephone_text);
			holder.user_address_text = (TextView) convertView.findViewById(R.id.user_address_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 左侧占满整行，右侧放在屏幕外，列表左滑时才露出
		holder.item_left.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		holder.item_right.setLayoutParams(new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		CommonPersonModel model = mList.get(position);
		holder.user_name_text.setText(model.getContacter());
		// Concatenating with an empty string turns the mobile value into text, so setText takes
		// the CharSequence overload whatever the getter returns.
		holder.user_telephone_text.setText("" + model.getMobile());
		// The three parts are joined with no separator, e.g. city "A", region "B" and label "C"
		// give "ABC".
		holder.user_address_text.setText(model.getCity() + model.getRegion() + model.getLabel());
		// A fresh listener is set on every bind, so a recycled row reports its current position,
		// not the one it was first built for.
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
	 * Callback for the delete area; position indexes the list given to the constructor.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	class ViewHolder {
		View item_left, item_right;
		TextView user_name_text, user_telephone_text, user_address_text;
	}
}
