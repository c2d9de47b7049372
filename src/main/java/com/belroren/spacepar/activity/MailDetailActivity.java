/*
 * Works from a waybill code, taken either from the "code" extra or from a passed order. It fetches
 * the summary first and starts the trace request only from the summary's success. The summary
 * reply refreshes status, pay flag and comment ids on mOrder, building a new one when only a code
 * came in. The trace adapter gets this activity as its click listener only when logged in, and row
 * buttons are dispatched by label. Any action screen returning RESULT_OK, or a finished sign,
 * reruns both requests.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.NewOrderDetailAdapter;
import com.belroren.spacepar.bean.MailListModel;
import com.belroren.spacepar.bean.NewOrderModel;
import com.belroren.spacepar.bean.OrderDetailModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 快件详情：概要（CODEDETAIL）和跟踪流水（GETTRACKINFO），流水行按钮 支付 / 评价取件员 / 签收 / 评价派件员。
 * extras: "code" (快递号：搜索、扫描、推送，也是隐式action com.belroren.spacepar.activity.MailDetailActivity)，
 * 或 "Oid" + "order" (MailListModel，列表行)；有 order 时把刷新后的 order 作为结果返回列表。
 */
public class MailDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_ACTION = 1;
	/**
	 * The status integer is used directly as the index, so 0 shows 已申请 and 13 shows 已退回.
	 */
	private static final String[] ORDER_STATUS = { "已申请", "已受理", "已接受", "已支付", "已寄出", "运送中", "派件中", "派货",
			"用户取消", "员工取消", "已签收", "无签收人", "中途遗失", "已退回" };
	private TextView mail_code_text, mail_status_text, mail_from_text, mail_to_text;
	private ListView mail_detail_list;
	/** The waybill number; empty while the order has none (status 0/1), then only the summary shows. */
	private String code;
	private MailListModel mOrder;
	private OrderDetailModel mDetail;

	@Override
	public void setView() {
		setContentView(R.layout.activity_mail_detail);
	}

	@Override
	public void initView() {
		mail_code_text = (TextView) findViewById(R.id.mail_code_text);
		mail_status_text = (TextView) findViewById(R.id.mail_status_text);
		mail_from_text = (TextView) findViewById(R.id.mail_from_text);
		mail_to_text = (TextView) findViewById(R.id.mail_to_text);
		mail_detail_list = (ListView) findViewById(R.id.mail_detail_list);
		code = getIntent().getStringExtra("code");
		mOrder = (MailListModel) getIntent().getSerializableExtra("order");
		if (mOrder != null) {
			// The order's courier id takes the place of any "code" extra.
			code = mOrder.getCourierid();
			// Shown at once from the list row, before any network reply.
			showSummary();
		}
		loadDetail();
	}

	@Override
	public void setListener() {
	}

	/**
	 * Turns null fields into empty text so the joined lines never show "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	private void showSummary() {
		mail_code_text.setText("快递号：" + text(code));
		mail_status_text.setText(ORDER_STATUS[mOrder.getStatus()]);
		mail_from_text.setText("寄件：" + text(mOrder.getFrom_city()) + " " + text(mOrder.getFrom_user()) + " "
				+ text(mOrder.getFrom_addr()));
		mail_to_text.setText("收件：" + text(mOrder.getTo_city()) + " " + text(mOrder.getTo_user()) + " "
				+ text(mOrder.getTo_addr()));
	}

	/** Anyone may look a code up; a logged-in user's session is refreshed first. */
	private void loadDetail() {
		// Without a code nothing is requested, and whatever summary is on screen stays.
		if (code == null || code.length() == 0) {
			return;
		}
		if (myapp.getToken() == null) {
			requestDetail();
		} else {
			Fragment2.withToken(this, new Runnable() {
				@Override
				public void run() {
					requestDetail();
				}
			});
		}
	}

	/**
	 * The two endpoints differ only in the parameter name: "Cid" for the summary, "cid" for the
	 * trace. The token is added only when logged in, so an anonymous lookup sends just the code.
	 */
	private RequestParams params(String key) {
		RequestParams map = new RequestParams();
		map.put(key, code);
		Token token = myapp.getToken();
		if (token != null) {
			map.put("access_token", token.getAccess_token());
		}
		return map;
	}

	private void requestDetail() {
		AsyncHttpClientUtils.get(WholeApi.CODEDETAIL, params("Cid"), new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					if (resultModel.getCode() == 0) {
						// mDetail is kept for the trace adapter and for the payer type chosen in
						// onClick.
						mDetail = new OrderDetailModel().getOrder(new Gson().toJson(resultModel.getData()));
						if (mOrder == null) {
							mOrder = new MailListModel();
							mOrder.setId(mDetail.getId());
							mOrder.setCourierid(code);
							mOrder.setFrom_city(mDetail.getFrom_city());
							mOrder.setTo_city(mDetail.getTo_city());
						} else {
							// The list gets the order back only when it passed one in; a lookup
							// started from a code alone returns no result.
							setResult(RESULT_OK, new Intent().putExtra("order", mOrder));
						}
						mOrder.setStatus(mDetail.getStatus());
						mOrder.setIspay(mDetail.getIspay());
						mOrder.setCommentpull_id(mDetail.getCommentpull_id());
						mOrder.setCommentpush_id(mDetail.getCommentpush_id());
						showSummary();
						// The trace is asked for only after a successful summary, because its
						// adapter needs mDetail.
						requestTrack();
					} else {
						SpaceparUtils.showToast(MailDetailActivity.this, resultModel.getMsg());
					}
				}
			}
		});
	}

	private void requestTrack() {
		AsyncHttpClientUtils.post(WholeApi.GETTRACKINFO, params("cid"), new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					List<NewOrderModel> list = new ArrayList<NewOrderModel>();
					if (resultModel.getCode() == 0) {
						Gson gson = new Gson();
						// The list is unwrapped from data and re-serialised with Gson so getbase
						// can parse it.
						Object data = ParseModelUtils.toListModeForData(gson.toJson(resultModel.getData())).getList();
						list = new NewOrderModel().getbase(gson.toJson(data));
					} else if (resultModel.getCode() == 10010) {
						SpaceparUtils.showToast(MailDetailActivity.this, "没有跟踪信息");
					}
					// The row actions need a login.
					mail_detail_list.setAdapter(new NewOrderDetailAdapter(MailDetailActivity.this, mDetail, list,
							myapp.getToken() == null ? null : MailDetailActivity.this));
				}
			}
		});
	}

	/** Action button of a trace row. */
	@Override
	public void onClick(View v) {
		// Actions are matched by button label, so these strings must equal the adapter's button
		// text exactly.
		String action = ((Button) v).getText().toString();
		if (action.equals("支付")) {
			ArrayList<MailListModel> orders = new ArrayList<MailListModel>();
			orders.add(mOrder);
			startActivityForResult(
					FreightAliPayActivity.payIntent(this, orders, 0, mDetail.getUsertype() == 2 ? "1" : "2"),
					REQUEST_ACTION);
		} else if (action.equals("签收")) {
			Fragment2.signOrder(this, code, new Runnable() {
				@Override
				public void run() {
					loadDetail();
				}
			});
		} else if (action.startsWith("评价")) {
			Intent intent = new Intent(this, AssessActivity.class);
			intent.putExtra("cid", code);
			// "评价取件员" sends cate "1", and every other label starting with 评价 sends "2".
			intent.putExtra("cate", action.equals("评价取件员") ? "1" : "2");
			startActivityForResult(intent, REQUEST_ACTION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACTION && resultCode == RESULT_OK) {
			// A paid or rated order reloads both the summary and the trace.
			loadDetail();
		}
	}
}
