/*
 * Backs a mail-order list whose rows show sender and receiver details, a colored status label with
 * a matching icon, an optional latest-tracking line and a single action button. getView binds one
 * MailListModel per row, reusing row views through a ViewHolder stored in the view's tag. The
 * action button's text and visibility come from the order status, the pay and comment fields, the
 * flag field and mailType. All action buttons share the listener passed in, and each button's tag
 * holds its row position. Tapping a row opens MailDetailActivity through the static fragment
 * reference of Fragment2 or Fragment3, chosen by mailType.
 */
package com.belroren.spacepar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.bean.MailListModel;
import com.belroren.spacepar.bean.NewTrackModel;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.fragment.Fragment3;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.SpaceparUtils;

import java.util.List;

/**
 * Lists mail orders. Which action button a row shows depends on the order status, on flag, and on
 * whether mailType is SEND or RECEIVE.
 */
public class HairListAdapter extends BaseAdapter {
	private Activity context;
	private List<MailListModel> mlist;
	private View.OnClickListener listener;

	/**
	 * Indexed directly by the model's status, so a status must lie in 0..13 (14 entries) or
	 * getView throws; for example status 5 shows the sixth label, 运送中.
	 */
	private String[] orderStatusString = { "已申请", "已受理", "已接受", "已支付", "已寄出",
			"运送中", "派件中", "派货", "用户取消", "员工取消", "已签收", "无签收人", "中途遗失", "已退回" };

	/**
	 * Every action-button branch in getView requires this to be true, so with false no row ever
	 * shows the button.
	 */
	private boolean flag = false;
	private String cate = "";
	private static final String SEND = "send";
	private static final String RECEIVE = "receive";
	/**
	 * Compared with equals in getView and in the row click handler, so it must not be null; the
	 * value passed to the constructor replaces this default.
	 */
	private String mailType = SEND;

	public HairListAdapter(Activity context, List<MailListModel> mlist,
			View.OnClickListener listener, boolean flag, String mailType) {
		this.context = context;
		this.mlist = mlist;
		this.listener = listener;
		this.flag = flag;
		this.mailType = mailType;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new view is inflated only when there is nothing to recycle; otherwise the holder saved
		// in the tag gives the child views without another findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			convertView = mLayoutInflater.inflate(R.layout.item_hair_list, null);
			holder.send_city_text = (TextView) convertView.findViewById(R.id.send_city_text);
			holder.to_city_text = (TextView) convertView.findViewById(R.id.to_city_text);
			holder.from_user_text = (TextView) convertView.findViewById(R.id.from_user_text);
			holder.to_user_text = (TextView) convertView.findViewById(R.id.to_user_text);
			holder.from_addr_text = (TextView) convertView.findViewById(R.id.from_addr_text);
			holder.to_addr_text = (TextView) convertView.findViewById(R.id.to_addr_text);
			holder.order_status_text = (TextView) convertView.findViewById(R.id.order_status_text);
			holder.pay_button = (Button) convertView.findViewById(R.id.pay_button);
			holder.new_status_layout = (RelativeLayout) convertView.findViewById(R.id.new_status_layout);
			holder.new_track_text = (TextView) convertView.findViewById(R.id.new_track_text);
			holder.order_status_image = (ImageView) convertView.findViewById(R.id.order_status_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MailListModel model = mlist.get(position);

		holder.send_city_text.setText(model.getFrom_city());
		holder.to_city_text.setText(model.getTo_city());
		holder.from_user_text.setText(model.getFrom_user());
		holder.from_addr_text.setText(model.getFrom_addr());
		holder.to_user_text.setText(model.getTo_user());
		holder.to_addr_text.setText(model.getTo_addr());
		// Hide the button first because a recycled row may still show the previous item's button;
		// the branches below turn it back on only when they match.
		holder.pay_button.setVisibility(View.GONE);
		// The shared click listener gets the button as its view, so the row position is carried in
		// the tag.
		holder.pay_button.setTag(position);
		int status = model.getStatus();
		String orderStatus = orderStatusString[status];
		holder.order_status_text.setText(orderStatus);
		// Statuses without their own icon below (3, 7, 8, 9, 11, 12, 13) keep this error icon.
		int order_image_status = R.drawable.order_list_icon_error;
		// 0:已申请 1：已受理 2：已接受
		if ((status == 0 || status == 1) && flag
				&& mailType.equals(SEND)) {
			// Cancel (取消) is offered only for status 0 or 1 on the SEND list.
			holder.pay_button.setVisibility(View.VISIBLE);
			holder.pay_button.setText("取消");
		} else if (status == 2 && model.getIspay() == 0 && flag) {
			// Pay (支付) does not check mailType, so an unpaid status-2 order shows it on either
			// list; for example status 2, ispay 0, flag true gives 支付.
			holder.pay_button.setVisibility(View.VISIBLE);
			holder.pay_button.setText("支付");
		} else if (((status == 2 || status == 4) && model.getIspay() == 1
				&& model.getCommentpull_id() == 0 && flag
				&& mailType.equals(SEND))) {
			// Comment (评价) on the SEND list needs a paid order at status 2 or 4 whose
			// commentpull_id is still 0; the chain stops at the first match, so an unpaid status 2
			// never gets here.
			holder.pay_button.setVisibility(View.VISIBLE);
			holder.pay_button.setText("评价");
			cate = "1";
			ManagerLog.d("难道没有执行ma ?");
		} else if (((status == 6 || status == 11)
				&& model.getStaff_id_distribute() > 0 && flag && mailType
					.equals(RECEIVE))) {
			// Sign (签收) appears on the RECEIVE list for status 6 or 11 only after a staff member
			// has been assigned for delivery (staff_id_distribute above zero).
			holder.pay_button.setVisibility(View.VISIBLE);
			holder.pay_button.setText("签收");
		} else if (status == 10 && model.getCommentpush_id() == 0 && flag
				&& mailType.equals(RECEIVE)) {
			// Comment on the RECEIVE list needs a signed order (status 10) whose commentpush_id is
			// still 0.
			holder.pay_button.setVisibility(View.VISIBLE);
			holder.pay_button.setText("评价");
			cate = "2";
		}
		// Text color and icon are set separately from the button logic; each status checked here
		// gets both a color and an icon.
		if (status == 0) {
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.purple_color));
			order_image_status = R.drawable.order_list_icon_0;
		} else if (status == 1) {
			order_image_status = R.drawable.order_list_icon_1;
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.yellow_color));
		} else if (status == 2) {
			order_image_status = R.drawable.order_list_icon_2;
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.blue_color));
		} else if (status == 4) {
			order_image_status = R.drawable.order_list_icon_4;
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.popcorn_yellow_color));
		} else if (status == 5) {
			order_image_status = R.drawable.order_list_icon_5;
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.green_color));
		} else if (status == 6) {
			order_image_status = R.drawable.order_list_icon_6;
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.red_color));
		} else if (status == 10) {
			order_image_status = R.drawable.order_list_icon_10;
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.popcorn_green_color));
		} else {
			// The fallback color also resets a recycled row that last showed a colored status.
			holder.order_status_text.setTextColor(context.getResources()
					.getColor(R.color.light_text_color));
		}

		holder.order_status_image.setImageResource(order_image_status);

		holder.pay_button.setOnClickListener(listener);
		// 最新状态追踪放出来哦
		NewTrackModel trackModel = model.getmTrackModel();
		// The tracking line is shown only when the model carries a track; the else branch hides it
		// again on recycled rows.
		if (trackModel != null) {
			holder.new_status_layout.setVisibility(View.VISIBLE);
			String hourTime = SpaceparUtils.getStrTime(
					String.valueOf(trackModel.getTracetime()), "HH:mm");
			String monthDay = SpaceparUtils.getStrTime(
					String.valueOf(trackModel.getTracetime()), "MM月dd日");
			// The same tracetime is formatted twice, giving text such as "MM月dd日
			// HH:mm在[name][info]" after the leading spaces.
			holder.new_track_text.setText("                  "+ monthDay + "  " + hourTime + "在["
					+ trackModel.getName() + "][" + trackModel.getInfo() + "]");
		} else {
			holder.new_status_layout.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MailDetailActivity.class);
				// The order id is sent both as the string extra "Oid" and inside the whole model,
				// serialized under "order".
				intent.putExtra("Oid", String.valueOf(model.getId()));
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", model);
				intent.putExtras(bundle);
				// The clicked position is stored in the fragment's static mClickItem before the
				// start; both lists start with Fragment2.REQUEST_DETAIL as the request code.
				if (mailType.equals(RECEIVE)) {
					Fragment3.mClickItem = position;
					Fragment3.mFragment.startActivityForResult(
							intent, Fragment2.REQUEST_DETAIL);
				} else {
					Fragment2.mClickItem = position;
					Fragment2.mFragment.startActivityForResult(
							intent, Fragment2.REQUEST_DETAIL);
				}

			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// 返回false，既执行短按操作。返回true，则执行长按操作。
				return false;
			}
		});
		return convertView;
	}

	public View.OnClickListener convertItemClickListener;

	public void setConverViewItemClickListener(
			View.OnClickListener mOnClickListener) {
		this.convertItemClickListener = mOnClickListener;
	}

	/**
	 * Plain holder of the row's child views, created once per inflated row and kept in the view's
	 * tag.
	 */
	class ViewHolder {
		TextView send_city_text;
		TextView to_city_text;
		TextView from_user_text;
		TextView from_addr_text;
		TextView to_user_text;
		TextView to_addr_text;
		TextView order_status_text;
		Button pay_button;
		public RelativeLayout new_status_layout;
		TextView new_track_text;
		ImageView order_status_image;
	}

}
