/*
 * Lets the user tick several orders. A per-order freight array is filled by one request per order,
 * and the screen shows either the plain sum of ticked freights or, once coupon codes are chosen,
 * the amount the server confirms. Ticks live in the adapter's static selection map, so the
 * checkbox listener, selected() and the start tick all share that state. Paying always asks the
 * server for a pay record first and builds the Alipay order string from it. A main-thread Handler
 * then reads the status and closes with RESULT_OK on success.
 */
package com.belroren.spacepar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.OrderAlipayListAdapter;
import com.belroren.spacepar.bean.MailListModel;
import com.belroren.spacepar.bean.OrderAlipayListModel;
import com.belroren.spacepar.bean.OrderConfirmPayModel;
import com.belroren.spacepar.bean.OrderUpdateModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 支付运费：勾选要付的订单，经 CouponActivity 选优惠券，显示合计，用支付宝支付。
 * extras: "orders" (ArrayList<MailListModel>), "select" (index checked at start), "userType" ("1" 收件方 / "2" 寄件方).
 * 支付按后台的支付记录（ORDERCONFIRMPAY：运费减优惠券）。支付成功返回 RESULT_OK。没有通知后台支付结果的接口，只显示结果。
 */
public class FreightAliPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for CouponActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_COUPON = 1;
	private ListView lv_order_list;
	private LinearLayout ll_coupon;
	private TextView tv_coupon, tv_money;
	private Button btn_pay;
	private List<MailListModel> mOrders;
	/**
	 * Freight per order, at the same index as mOrders. Every slot starts at 0 until its
	 * requestMoney reply arrives, so a ticked order adds nothing to the total before then.
	 */
	private double[] mMoney;
	/** Coupon codes chosen in CouponActivity, comma-joined. */
	private String mCodes = "";

	/**
	 * The list travels as a Serializable extra. A select of -1 or lower ticks nothing at start.
	 */
	public static Intent payIntent(Context context, ArrayList<MailListModel> orders, int select, String userType) {
		Intent intent = new Intent(context, FreightAliPayActivity.class);
		intent.putExtra("orders", orders);
		intent.putExtra("select", select);
		intent.putExtra("userType", userType);
		return intent;
	}

	@Override
	public void setView() {
		setContentView(R.layout.activity_freight_alipay);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		lv_order_list = (ListView) findViewById(R.id.lv_order_list);
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		Intent intent = getIntent();
		mOrders = (List<MailListModel>) intent.getSerializableExtra("orders");
		mMoney = new double[mOrders.size()];
		// The orders become the adapter's row models through a Gson JSON round trip, so both lists
		// keep the same order and row position equals the index into mOrders.
		List<OrderAlipayListModel> payList = new OrderAlipayListModel().getbase(new Gson().toJson(mOrders));
		// The adapter's own checkbox listener is replaced so that the total follows every check.
		OrderAlipayListAdapter adapter = new OrderAlipayListAdapter(this, payList) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map is keyed by row position, which is also the index into mOrders
						// and mMoney read by refreshMoney.
						getIsSelected().put(position, checkBox.isChecked());
						refreshMoney();
					}
				});
				return view;
			}
		};
		adapter.setUserType(intent.getStringExtra("userType"));
		adapter.initData();
		int select = intent.getIntExtra("select", -1);
		if (select >= 0) {
			// The map is static on the adapter class, so this start tick is seen by selected() and
			// by the overridden checkbox listener.
			OrderAlipayListAdapter.getIsSelected().put(select, true);
		}
		lv_order_list.setAdapter(adapter);
		// This first total uses the zero freights, so it reads 0.00 until the replies below
		// arrive.
		refreshMoney();
		// The freight requests carry the access token, so they run inside Fragment2.withToken.
		// There is one request per order, and replies may come back in any order.
		Fragment2.withToken(this, new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mOrders.size(); i++) {
					requestMoney(i);
				}
			}
		});
	}

	@Override
	public void setListener() {
		ll_coupon.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/** The freight of one order (ORDERUPDATELIST money). */
	private void requestMoney(final int index) {
		RequestParams map = new RequestParams();
		map.put("access_token", myapp.getToken().getAccess_token());
		// The order id is sent here, not the waybill number used by confirmPay.
		map.put("Oid", mOrders.get(index).getId());
		AsyncHttpClientUtils.get(WholeApi.ORDERUPDATELIST, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					if (resultModel.getCode() == 0) {
						OrderUpdateModel model = new OrderUpdateModel().getOrder(new Gson().toJson(resultModel.getData()));
						if (model != null && model.getMoney() != null) {
							// Each reply fills only its own slot and recomputes the total. For
							// example, ticked orders with freight 12.5 and 8 show 合计：20.50元 once
							// both replies have arrived.
							mMoney[index] = model.getMoney();
							refreshMoney();
						}
					} else {
						SpaceparUtils.showToast(FreightAliPayActivity.this, resultModel.getMsg());
					}
				}
			}
		});
	}

	/**
	 * Returns ticked indexes in ascending order. A position missing from the map counts as
	 * unticked, which is why null is checked before unboxing.
	 */
	private List<Integer> selected() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < mOrders.size(); i++) {
			Boolean checked = OrderAlipayListAdapter.getIsSelected().get(i);
			if (checked != null && checked) {
				list.add(i);
			}
		}
		return list;
	}

	/** The plain sum of the ticked freights; once coupons are chosen, the pay record's money instead. */
	private void refreshMoney() {
		double money = 0;
		for (int i : selected()) {
			money += mMoney[i];
		}
		tv_money.setText("合计：" + String.format("%.2f", money) + "元");
		// With coupons chosen, the local sum shown just above is overwritten when the
		// ORDERCONFIRMPAY reply arrives. With nothing ticked, the request is skipped and the total
		// stays 0.00.
		if (mCodes.length() > 0 && selected().size() > 0) {
			confirmPay(false);
		}
	}

	/** The pay record of the ticked orders less the chosen coupons (ORDERCONFIRMPAY): shows its money, and pays it when pay. */
	private void confirmPay(final boolean pay) {
		StringBuilder courierids = new StringBuilder();
		for (int i : selected()) {
			// Joins the ticked orders' courier ids with commas and no leading comma, e.g. "A1,B2".
			courierids.append(courierids.length() == 0 ? "" : ",").append(mOrders.get(i).getCourierid());
		}
		RequestParams map = new RequestParams();
		map.put("access_token", myapp.getToken().getAccess_token());
		map.put("courierid", courierids.toString());
		map.put("codes", mCodes);
		AsyncHttpClientUtils.post(WholeApi.ORDERCONFIRMPAY, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					if (resultModel.getCode() == 0) {
						OrderConfirmPayModel record = new OrderConfirmPayModel().getOrder(new Gson().toJson(resultModel.getData()));
						// The shown total and the Alipay total_fee come from the same two-decimal
						// string, so the amount shown matches the amount sent.
						String money = String.format("%.2f", record.getMoney());
						tv_money.setText("合计：" + money + "元");
						if (pay) {
							// Each value is wrapped in double quotes and joined with &, the
							// key="value" form passed to PayTask.pay below.
							alipay(FreightAliPayActivity.this, "out_trade_no=\"" + record.getPay_id() + "\"&subject=\"" + record.getSubject()
									+ "\"&body=\"" + record.getBody() + "\"&total_fee=\"" + money + "\"", mPayHandler);
						}
					} else {
						SpaceparUtils.showToast(FreightAliPayActivity.this, resultModel.getMsg());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		List<Integer> selected = selected();
		// Both buttons need at least one ticked order, so this check runs before the switch.
		if (selected.size() == 0) {
			SpaceparUtils.showToast(this, "请选择要支付的订单");
			return;
		}
		switch (v.getId()) {
		case R.id.ll_coupon:
			Intent intent = new Intent(this, CouponActivity.class);
			intent.putExtra("key", "FreightAliPayActivity");
			// The coupon screen is told how many orders are ticked and receives the codes already
			// chosen.
			intent.putExtra("max_select_key", selected.size());
			intent.putExtra("codes", mCodes);
			startActivityForResult(intent, REQUEST_COUPON);
			break;
		case R.id.btn_pay:
			confirmPay(true);
			break;
		}
	}

	/**
	 * This Handler is created with the activity on the main thread, so the message posted from
	 * alipay's worker thread shows its toast and finishes the screen on the UI thread.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showPayResult(FreightAliPayActivity.this, (String) msg.obj)) {
				// Only status "9000" closes the screen; "8000" and failures leave it open after
				// the toast.
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK && data != null) {
			mCodes = data.getStringExtra("resultKey");
			// An empty result clears the coupons and shows 未使用. Otherwise the commas are counted,
			// so "x,y,z" shows 已选3张.
			tv_coupon.setText(mCodes.length() == 0 ? "未使用" : "已选" + mCodes.split(",").length + "张");
			refreshMoney();
		}
	}

	/** Pays through Alipay off the main thread; done gets the resultStatus as msg.obj ("9000" = paid). */
	public static void alipay(final Activity activity, final String orderInfo, final Handler done) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the user leaves the Alipay flow, which is why it runs
				// on a new thread and not on the UI thread.
				String result = new PayTask(activity).pay(orderInfo);
				// The status is the text between "resultStatus={" and the next "}" in the result
				// string.
				int start = result.indexOf("resultStatus={") + "resultStatus={".length();
				done.obtainMessage(0, result.substring(start, result.indexOf("}", start))).sendToTarget();
			}
		}).start();
	}

	/** Toasts an Alipay resultStatus; true when paid. */
	public static boolean showPayResult(Context context, String resultStatus) {
		if ("9000".equals(resultStatus)) {
			SpaceparUtils.showToast(context, "支付成功");
			return true;
		}
		SpaceparUtils.showToast(context, "8000".equals(resultStatus) ? "支付结果确认中" : "支付失败");
		return false;
	}
}
