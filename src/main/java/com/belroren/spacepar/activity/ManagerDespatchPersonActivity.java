/*
 * Lists a manager's parcels in two tabs, waiting for delivery (status "6") and delivered (status
 * "7"), and lets the manager assign checked waiting parcels to a chosen courier. Every load goes
 * through initWithData, which refreshes an expired token first and then calls requestOrderList.
 * That request posts the status, the page and a size of 10; a reply for page 1 replaces the list
 * and a reply for a later page appends to it. Row checks live in the adapter's static isSelected
 * map, keyed by row position, so that map is cleared whenever the list is rebuilt. The courier
 * comes back from ManagerAppointPersonActivity through onActivityResult, and ok_button joins the
 * ids of the checked rows and posts them with the courier id.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerDeliveryListAdapter;
import com.belroren.spacepar.bean.CanSendListModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.OnRefreshListener;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ManagerDespatchPersonActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult for the
	 * courier pick.
	 */
	private static final int REQUESTID = 1;
	private RefreshListView despatch_list;
	private LinearLayout refresh_linearlayout;

	private MyLoadingMode loading;
	/** 控制是待配送还是已配送 **/
	private RadioGroup group;
	private RadioButton my_chatting_radiobutton, search_chatting_radiobutton;

	private RelativeLayout bottom_layout;

	/** 点击底部的选择快递员 **/
	private TextView person_name_text;

	private Button ok_button;

	private Token token;
	private List<CanSendListModel> mDeliveryList;
	private ManagerDeliveryListAdapter mManagerDeliveryListAdapter;
	/**
	 * Current tab status sent to the server: "6" for waiting, "7" for delivered. It also picks the
	 * endpoint and decides whether assignment is allowed.
	 */
	private String OrderStatus = "6";
	/**
	 * Next page to ask for on load-more. A page-1 reply resets it to 1, and each reply with code 0
	 * raises it, so after page 1 arrives it is 2 and the next load-more asks for page 2.
	 */
	private int page = 1;
	/** 选中的是哪条快递单 **/
	private List<Integer> listItemID = new ArrayList<Integer>();
	/**
	 * Courier id returned by the pick screen. It stays 0 until a courier is chosen, and assignment
	 * needs it above 0.
	 */
	private int personID;
	/**
	 * Total count reported by the server, compared with the list size to decide whether load-more
	 * stays on.
	 */
	private int listCount = 0;

	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_delivery);
		// Clears the static check map so that checks left from an earlier screen carry no row
		// positions into this list.
		if (ManagerDeliveryListAdapter.isSelected != null) {
			ManagerDeliveryListAdapter.isSelected.clear();
		}
	}

	@Override
	public void setListener() {

		bottom_layout.setOnClickListener(this);
		ok_button.setOnClickListener(this);
		refresh_linearlayout.setOnClickListener(this);
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs resets to page 1, shows loading, empties the list and reloads.
				// Only the waiting tab shows the courier bar, because only that tab can assign.
				int selectID = group.getCheckedRadioButtonId();
				page = 1;
				loading.open(loading);
				mDeliveryList.clear();
				switch (selectID) {
				case R.id.my_chatting_radiobutton:// 待配送
					OrderStatus = "6";
					bottom_layout.setVisibility(View.VISIBLE);
					initWithData(OrderStatus, 1);
					break;
				case R.id.search_chatting_radiobutton:// 已配送
					OrderStatus = "7";
					bottom_layout.setVisibility(View.GONE);
					initWithData(OrderStatus, 1);
					break;
				}
			}
		});

		despatch_list.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh always asks for page 1, whose reply replaces the list.
				initWithData(OrderStatus, 1);
			}

			@Override
			public void onLoadMoring() {
				// Load-more asks for the stored page, which already points past the last page
				// received.
				initWithData(OrderStatus, page);
			}
		});
	}

	@Override
	public void initView() {
		loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
		loading.open(loading);
		despatch_list = (RefreshListView) findViewById(R.id.despatch_list);
		refresh_linearlayout = (LinearLayout) findViewById(R.id.refresh_linearlayout);
		mDeliveryList = new ArrayList<CanSendListModel>();

		group = (RadioGroup) findViewById(R.id.main_radiogroup);
		my_chatting_radiobutton = (RadioButton) findViewById(R.id.my_chatting_radiobutton);
		search_chatting_radiobutton = (RadioButton) findViewById(R.id.search_chatting_radiobutton);

		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);

		person_name_text = (TextView) findViewById(R.id.person_name_text);

		ok_button = (Button) findViewById(R.id.ok_button);

		// First load for the waiting tab. It runs after the views are found because the reply
		// writes to them.
		initWithData(OrderStatus, 1);
	}

	/** 检验token是否可用并初始化数据 **/
	private void initWithData(final String status, final int pageNo) {
		// With no token nothing is requested. An invalid session first refreshes the token, and
		// the request follows only if the refresh reports success; otherwise the list is left as
		// it is.
		token = myapp.getToken();
		if (token != null) {
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil tokenRefresh = new AccessTokenUtil();
				tokenRefresh.accesstokenrefresh(
						ManagerDespatchPersonActivity.this,
						token.getRefresh_token(), new NetWorkInterface() {
							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();// 更新token
									requestOrderList(status, pageNo);
								}
							}
						});
			} else {
				requestOrderList(status, pageNo);
			}
		}
	}

	/** 网络请求，加载快递列表 **/
	private void requestOrderList(final String status, final int pageNo) {
		RequestParams params = new RequestParams();
		params.put("status", status);
		params.put("page", pageNo);
		params.put("size", 10);// 每次加载10条
		params.put("access_token", token.getAccess_token());
		// 获取不同状态的快递列表
		String url = WholeApi.DISTRIBUTELIST;// 待配送
		// The endpoint follows the OrderStatus field rather than the status argument; every call
		// here passes OrderStatus, so the two match.
		if (OrderStatus.equals("6")) {
			url = WholeApi.DISTRIBUTELIST;
		} else {
			url = WholeApi.STATION_DISTRIBUTE;// 已配送
		}
		AsyncHttpClientUtils.post(url, params,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String resutlJson = new String(arg2);
							ResultModel mResultModel = ParseModelUtils
									.toModelForResult(resutlJson);
							// A page-1 reply replaces everything: the list, the check map and the
							// page counter are reset before new rows are added, even when the code
							// is not 0.
							if (pageNo == 1) {
								mDeliveryList.clear();
								ManagerDeliveryListAdapter.isSelected.clear();
								page = 1;
							}
							// The data is turned back into JSON with Gson and parsed again, first
							// into the list wrapper for its count and list, then into
							// CanSendListModel rows.
							if (mResultModel.getCode() == 0) {
								Gson gson = new Gson();
								String dataList = gson.toJson(mResultModel
										.getData());
								ResultListModel mListModel = ParseModelUtils
										.toListModeForData(dataList);
								String listJSON = gson.toJson(mListModel
										.getList());
								CanSendListModel mCanSendListModel = new CanSendListModel();
								List<CanSendListModel> canSendlist = mCanSendListModel
										.getbase(listJSON);

								mDeliveryList.addAll(canSendlist);

								listCount = mListModel.getCount();
							} else {
								SpaceparUtils.showToast(
										ManagerDespatchPersonActivity.this,
										mResultModel.getMsg());
							}
							// Load-more stays on while fewer rows are held than the server count:
							// 10 rows of 23 gives true, 23 of 23 gives false. The loading view
							// gets false when there are no rows and true otherwise.
							if (mDeliveryList.size() == 0) {
								despatch_list.setisonLoadMoring(false);
								loading.setLoadingVisible(false);
							} else {
								despatch_list
										.setisonLoadMoring(mDeliveryList.size() != listCount);
								loading.setLoadingVisible(true);
							}

							// Page 1 gets a new adapter over the same list object, built with the
							// current status. Later pages reuse that adapter, call initDate and
							// refresh it.
							if (pageNo == 1) {
								mManagerDeliveryListAdapter = new ManagerDeliveryListAdapter(
										ManagerDespatchPersonActivity.this,
										mDeliveryList, OrderStatus);
								despatch_list
										.setAdapter(mManagerDeliveryListAdapter);
							} else {
								mManagerDeliveryListAdapter.initDate();
								mManagerDeliveryListAdapter.notifyDataSetChanged();
							}
							despatch_list.onRefreshFinish();
							// page advances only after a page that arrived, so a failed page is asked again.
							if (mResultModel.getCode() == 0) {
								page++;
							}
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On failure the loading view is reopened and the refresh header is closed
						// before the base handler runs.
						loading.open(loading);
						despatch_list.onRefreshFinish();
						super.onFailure(arg0, arg1, arg2, arg3);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.refresh_linearlayout:// 因为没有数据而刷新本页面
			initWithData(OrderStatus, 1);
			break;
		case R.id.bottom_layout:// 点击选择快递员
			mIntent = new Intent();
			mIntent.setClass(ManagerDespatchPersonActivity.this,
					ManagerAppointPersonActivity.class);
			startActivityForResult(mIntent, REQUESTID);
			break;
		case R.id.ok_button:// 进行确定快递员和快递单
			// Collects checked row positions by probing the map with keys 0 to size-1; a row
			// counts when its value is true.
			listItemID.clear();
			HashMap<Integer, Boolean> hashMap = ManagerDeliveryListAdapter
					.getIsSelected();
			StringBuilder IdStringBuilder;
			for (int i = 0; i < hashMap.size(); i++) {
				if (hashMap.get(i)) {
					listItemID.add(i);
				}
			}
			// Assigning needs the waiting tab, at least one check and a chosen courier. Ids are
			// comma-joined in row order, so rows 0 and 2 with ids 15 and 40 give "15,40".
			if (OrderStatus.equals("6") && listItemID.size() > 0
					&& personID > 0) {
				IdStringBuilder = new StringBuilder();
				for (int i = 0; i < listItemID.size(); i++) {
					if (i == listItemID.size() - 1) {
						IdStringBuilder.append(mDeliveryList.get(
								listItemID.get(i)).getId());
					} else {
						IdStringBuilder.append(mDeliveryList.get(
								listItemID.get(i)).getId() + ",");
					}
				}
				requestAppointDistribute(IdStringBuilder, personID);// 开始指派
			} else {
				// The toast names the first unmet need, checked in this order: no parcels, then no
				// courier, then no checked parcel.
				if (mDeliveryList.size() <= 0) {
					SpaceparUtils
							.showToast(getApplicationContext(), "当前没有可派的快递");
				} else if (personID <= 0) {
					SpaceparUtils.showToast(getApplicationContext(), "请选择快递员");
				} else {
					SpaceparUtils.showToast(getApplicationContext(), "请选择要指派的快递");
				}

			}
			break;
		}
	}

	/** 网络请求，指派快递员 **/
	private void requestAppointDistribute(final StringBuilder IdStringBuilder,
			final int sid) {
		RequestParams params = new RequestParams();
		// Sends the joined ids and the courier id as sid. A progress dialog stays up until
		// onSuccess closes it.
		params.put("access_token", token.getAccess_token());
		params.put("ids", IdStringBuilder);
		params.put("sid", sid);
		MyToast.showProgressDialog(ManagerDespatchPersonActivity.this);
		AsyncHttpClientUtils.post(WholeApi.APPOINTDISTRIBUTE, params,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						MyToast.closeProgressDialog();
						if (arg2 != null) {
							String resutlJson = new String(arg2);
							ResultModel mResultModel = ParseModelUtils
									.toModelForResult(resutlJson);
							// On success the checks are cleared and page 1 is reloaded so the list
							// matches the server again. The server message is shown in either
							// case.
							if (mResultModel.getCode() == 0) {
								if (ManagerDeliveryListAdapter.isSelected != null) {
									ManagerDeliveryListAdapter.isSelected
											.clear();
								}
								initWithData(OrderStatus, 1);
							}
							SpaceparUtils.showToast(
									ManagerDespatchPersonActivity.this,
									mResultModel.getMsg());
						}
					}
				});
	}

	/** 接收选中的快递员 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		switch (requestCode) {
		case REQUESTID:
			// Only an OK result that carries extras changes the courier; a cancelled pick keeps
			// the earlier name and id.
			if (resultCode == RESULT_OK) {
				bundle = data.getExtras();
				if (bundle != null) {
					String personName = bundle.getString("personName");// 获取现在要配送的的快递员的姓名
					person_name_text.setText(personName);
					personID = bundle.getInt("id");
				}
			}
			break;
		}
	}
}
