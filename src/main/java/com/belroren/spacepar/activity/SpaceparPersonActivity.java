/*
 * Runs a station's two-step hand-over of parcels. Scanned parcels are gathered into orderList and
 * sent as one take request; the list the server returns is kept in modeList until a submit request
 * delivers it. requestSpaceTake is the shared mode flag: it is false while scanning and true once
 * a taken list exists, and one_transport_button branches on it. The start-up list query and the
 * take request go through requestToken, which refreshes an expired session before sending. On
 * start, the list still awaiting delivery is fetched, so an unfinished hand-over resumes at the
 * delivery step.
 */
package com.belroren.spacepar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SpaceparPersonAdapter;
import com.belroren.spacepar.bean.OrderDetailModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SpaceparPersonModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 驿站收发件
 */
public class SpaceparPersonActivity extends BaseActivity implements
		View.OnClickListener {
	private Button one_transport_button;
	private LinearLayout scan_layout;
	/**
	 * 扫描二维码或者条形码时的requestCode
	 */
	private final static int SCAN_REQUEST_CODE = 11;// 取件扫描
	private ListView spcepar_person_list;

	/**
	 * Parcels awaiting delivery, replaced wholesale by each list reply; requestSubMit sends their
	 * courier ids.
	 */
	private List<SpaceparPersonModel> modeList;// 数据存储

	private int page = 1;// 页数
	private SpaceparPersonAdapter mSpaceparPersonAdapter;
	/**
	 * Set by requestToken; requestSubMit reads whatever value it last stored.
	 */
	private Token token;
	// 是否停止请求自己标示，扫描后还没有确定就不在请求
	private boolean requestSpaceTake = false;
	/**
	 * Set true by a non-empty list reply and false by a non-zero code; it is only read as
	 * requstSubMitList's return value.
	 */
	private boolean isSubMitOrderList = false;

	@Override
	public void setView() {
		setContentView(R.layout.activity_spacepar_person);

	}

	@Override
	public void initView() {
		one_transport_button = (Button) findViewById(R.id.one_transport_button);
		scan_layout = (LinearLayout) findViewById(R.id.scan_layout);
		spcepar_person_list = (ListView) findViewById(R.id.spcepar_person_list);
		// Created before the first request so that scan replies and the button's empty check have
		// a list to use.
		orderList = new ArrayList<OrderDetailModel>();
		modeList = new ArrayList<SpaceparPersonModel>();
		// 请求待提交的订单
		requestToken("submit");
	}

	@Override
	public void setListener() {
		scan_layout.setOnClickListener(this);
		one_transport_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The scanner is told which screen started it, and its code comes back through
		// onActivityResult under SCAN_REQUEST_CODE.
		case R.id.scan_layout:
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			intent.putExtra("intentTemp", "SpaceparPersonActivity");
			startActivityForResult(intent, SCAN_REQUEST_CODE);
			break;
		case R.id.one_transport_button:// 一键交货
			// true means a taken list is waiting, so the button submits it; otherwise the button
			// starts the take step from the scanned parcels.
			if (requestSpaceTake) {
				SpaceparUtils.showDialog(SpaceparPersonActivity.this,
						"确定一键交货？", "提示", "取消", "确定", null,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								requestSubMit();
							}
						});

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请将需要带的件全部扫描完成之后再确认，确认后将不能继续扫描带件，是否继续？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The take request is only made when at least one parcel has been
								// scanned, so cids is never sent empty from here.
								if (orderList.size() <= 0) {
									SpaceparUtils.showToast(
											SpaceparPersonActivity.this,
											"当前没有快件，请扫描!");
								} else {
									// 一键运送,请求是否提交到服务器
									requestToken("SpaceTake");

								}

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消不作
							}
						});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_REQUEST_CODE:// 取件扫描
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("result");
					// 添加到容器
					if (!codeList.contains(code)) {// 包含返回true，不包含则添加
						// 请求详情
						requestOrderDetail(code);
						// The code is recorded right after the detail request is sent, so a repeat
						// scan is ignored while the reply is pending; a failed or rejected reply
						// removes the code again so it can be rescanned.
						codeList.add(code);
					}

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询已提交但未交货的列表
	 */
	private boolean requstSubMitList() {

		// Fetches the list still awaiting delivery; a non-empty reply switches the screen to the
		// delivery step by setting both flags and relabelling the button.
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPARTAKELIST, map,
				new MyAsyncHttpResponseHandler(SpaceparPersonActivity.this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String Result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							if (resultModel.code == 0) {
								Gson gson = new Gson();
								// 转json
								String json = gson
										.toJson(resultModel.getData());
								// 解析data
								ResultListModel list = ParseModelUtils
										.toListModeForData(json);
								String listJSON = gson
										.toJson(list.getList());
								SpaceparPersonModel spaceparList = new SpaceparPersonModel();
								// 解析数据
								modeList = spaceparList.getbase(listJSON);
								// 给列表设置adapter
								mSpaceparPersonAdapter = new SpaceparPersonAdapter(
										SpaceparPersonActivity.this, modeList,
										true);
								spcepar_person_list
										.setAdapter(mSpaceparPersonAdapter);
								// An empty reply leaves the flags as they were, so the screen
								// stays in the scanning step.
								if (modeList.size() > 0) {
									isSubMitOrderList = true;
									requestSpaceTake = true;
									one_transport_button.setText("一键交货");
								}

							} else {
								isSubMitOrderList = false;

							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						super.onFailure(statusCode, headers, responseBody,
								error);
					}

				});
		// The value returned is the flag as it stood when the request was sent; the reply sets it
		// later.
		return isSubMitOrderList;
	}

	/**
	 * 根据扫码获取详细的快递信息
	 * 
	 * @param code
	 */
	private void requestOrderDetail(final String code) {
		// The scanned code is sent as Cid, and no token is attached to this request.
		RequestParams map = new RequestParams();
		map.put("Cid", code);
		AsyncHttpClientUtils.get(WholeApi.CODEDETAIL, map,
				new MyAsyncHttpResponseHandler(SpaceparPersonActivity.this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String Result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							if (resultModel.code == 0) {
								Gson gson = new Gson();
								String data = gson
										.toJson(resultModel.getData());
								detailModel = detailModel.getOrder(data);

								orderList.add(detailModel);

							} else {
								// 未取到详情，可重新扫描该单号
								codeList.remove(code);
							}
							// The scan adapter, wired to the remove-button listener, is created
							// when the first parcel arrives and replaces whatever list was shown;
							// later parcels only refresh it.
							if (orderList.size() == 1) {
								mSpaceparPersonAdapter = new SpaceparPersonAdapter(
										SpaceparPersonActivity.this, orderList,
										listItemButtonListener);
								spcepar_person_list
										.setAdapter(mSpaceparPersonAdapter);
							} else {
								// 列表无item时，下面执行出现，NPE;java.lang.NullPointerException
								if (mSpaceparPersonAdapter != null)
									// 刷新扫描列表
									mSpaceparPersonAdapter
											.notifyDataSetChanged();
							}
							// The server's message is shown whether the lookup succeeded or not.
							SpaceparUtils.showToast(SpaceparPersonActivity.this,
									resultModel.getMsg());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed lookup frees the code for another scan, as a rejected one does.
						codeList.remove(code);
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

				});

	}

	/**
	 * 列表项移除按钮的点击监听
	 */
	View.OnClickListener listItemButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's tag must hold its index in orderList as an Integer.
			int position = (Integer) v.getTag();
			System.out.println("删除position=" + position);
			String orderCode = orderList.get(position).getCourierid() + "";
			// 存储快件的单号列表删除对应的单号
			orderList.remove(position);

			// 删除对应的扫码列表中的单号
			for (int i = 0; i < codeList.size(); i++) {
				// 如果当前扫描的容器中包含有此单号，则进行删除
				if (codeList.get(i).equals(orderCode)) {
					// Only the first match is removed; onActivityResult never lets the same code
					// in twice.
					codeList.remove(i);
					break;
				}
			}

			if (mSpaceparPersonAdapter != null) {
				// 刷新扫描列表
				mSpaceparPersonAdapter.notifyDataSetChanged();
			}

		}
	};
	/** 扫描的单号 */
	List<String> codeList = new ArrayList<String>();// 存储扫描的数据

	/**
	 * 扫描的快递列表
	 */
	private List<OrderDetailModel> orderList;

	/** 实体快件 */
	OrderDetailModel detailModel = new OrderDetailModel();

	/**
	 * @param method
	 *            判断执行什么接口请求
	 */
	private void requestToken(final String method) {
		// Without a token nothing is requested.
		token = myapp.getToken();
		if (token != null) {
			// Session已过期，需要重新获取有效的Token
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				// With an expired session the refresh runs first, and the chosen request is sent
				// only from its callback once the new token is stored; a failed refresh sends
				// nothing.
				util.accesstokenrefresh(this, token.getRefresh_token(),
						new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									// 获取新的token
									token = myapp.getToken();
									if (method.equals("SpaceTake")) {
										// 请求交货
										requestSpaceTake();
									} else if (method.equals("submit")) {// 查询已提交但未交货的快递列表
										requstSubMitList();
									}

								}
							}

						});

			} else {
				if (method.equals("SpaceTake")) {
					// 请求交货
					requestSpaceTake();
				} else if (method.equals("submit")) {// 查询已提交但未交货的快递列表
					requstSubMitList();
				}
			}
		}
	}

	/**
	 * 确定帮运式，生成订单；用的扫描的快递列表
	 * 
	 * @return
	 */
	private boolean requestSpaceTake() {
		// Courier ids are joined with commas and no trailing separator; for example, ids 5, 8 and
		// 9 give "5,8,9".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orderList.size(); i++) {
			if (i == orderList.size() - 1) {
				sb.append(orderList.get(i).getCourierid() + "");
			} else {
				sb.append(orderList.get(i).getCourierid() + ",");
			}
		}
		RequestParams map = new RequestParams();
		map.put("cids", sb);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_SPACETAKE, map,
				new MyAsyncHttpResponseHandler(SpaceparPersonActivity.this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							String Result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							if (resultModel.code == 0) {
								// Success moves the screen to the delivery step: the scanned list
								// is emptied and replaced on screen by the list the server returns
								// in data, which requestSubMit later sends.
								requestSpaceTake = true;
								one_transport_button.setText("一键交货");
								orderList.clear();
								Gson gson = new Gson();
								// 转json
								String dataJSON = gson
										.toJson(resultModel.getData());
								// 解析data
								ResultListModel list = ParseModelUtils
										.toListModeForData(dataJSON);
								String listJSON = gson
										.toJson(list.getList());
								SpaceparPersonModel spaceparList = new SpaceparPersonModel();
								// 解析数据
								modeList = spaceparList.getbase(listJSON);
								// 给列表设置adapter
								mSpaceparPersonAdapter = new SpaceparPersonAdapter(
										SpaceparPersonActivity.this, modeList,
										true);
								spcepar_person_list
										.setAdapter(mSpaceparPersonAdapter);

							} else {
								// A rejected take keeps the scanning step, with orderList and the
								// scanned rows left as they were.
								requestSpaceTake = false;

							}

							SpaceparUtils.showToast(SpaceparPersonActivity.this,
									resultModel.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println("onFailure");
						requestSpaceTake = false;
					}

				});

		// As in requstSubMitList, this returns the flag as it stood before the reply arrives.
		return requestSpaceTake;

	}

	/**
	 * 一键交货
	 */
	private void requestSubMit() {

		// Sends the ids from modeList, the list produced by the take step or the start-up query,
		// in the same comma-joined form.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < modeList.size(); i++) {
			if (i == modeList.size() - 1) {
				sb.append(modeList.get(i).getCourierid() + "");
			} else {
				sb.append(modeList.get(i).getCourierid() + ",");
			}
		}
		RequestParams map = new RequestParams();
		map.put("cids", sb);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_SPACESUBMIT, map,
				new MyAsyncHttpResponseHandler(SpaceparPersonActivity.this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							String result = new String(responseBody);

							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);

							if (resultModel.getCode() == 0) {
								// Success returns the screen to the scanning step and empties both
								// lists, so the next press starts a new take.
								requestSpaceTake = false;
								// 一键交货成功
								one_transport_button.setText("一键运送");
								orderList.clear();
								modeList.clear();
								if (mSpaceparPersonAdapter != null)
									mSpaceparPersonAdapter
											.notifyDataSetChanged();

							}
							SpaceparUtils.showToast(SpaceparPersonActivity.this,
									resultModel.getMsg());
						}

					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
