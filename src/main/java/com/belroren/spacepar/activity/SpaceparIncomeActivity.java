/*
 * Shows a paged list of income records for the begin and end times carried by the intent. The
 * records come from one of three endpoints, chosen by the intent's "key" extra. initView reads
 * those extras and asks for page 1; pull-to-refresh asks for page 1 again, and load-more asks for
 * the stored next page. Each reply is handled inside initData, which merges records into mData,
 * keeps page and listCount in step, and switches load-more and the no-data view on or off.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.IncomeAdapter;
import com.belroren.spacepar.bean.RecordModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.OnRefreshListener;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 驿站收益
 */
public class SpaceparIncomeActivity extends BaseActivity {

	private RefreshListView lv_list_view;// 收益列表展示
	private String time_type = "";// 请求类型
	private String beginTime = "";// 开始时间
	private String endTime = "";// 结束时间
	private IncomeAdapter mIncomeAdapter;
	private List<RecordModel> mData;// 存储数据

	/**
	 * Stays empty if the key matches none of the three names, and is then posted to as it is.
	 */
	private String mUrl = "";
	/**
	 * Next page to ask for on load-more. A first-page reply resets it to 1, and every successful
	 * reply advances it, so after the first page it is 2.
	 */
	private int page = 1;
	private MyLoadingMode loading;
	/**
	 * Total record count reported by the last successful reply; load-more stays enabled until
	 * mData's size equals it.
	 */
	private int listCount = 0;

	@Override
	public void setView() {
		setContentView(R.layout.activity_income);
	}

	@Override
	public void initView() {
		lv_list_view = (RefreshListView) findViewById(R.id.lv_list_view);

		mData = new ArrayList<RecordModel>();

		mIncomeAdapter = new IncomeAdapter(this, mData);
		lv_list_view.setAdapter(mIncomeAdapter);

		Intent intent = getIntent();
		if (intent != null) {

			time_type = intent.getStringExtra("key");
			if (time_type.equals("SpaceparTreasury")) {
				mUrl = WholeApi.SPACEPARINCOME;
			} else if (time_type.equals("myTreasury")) {// 我的收益
				mUrl = WholeApi.STAFFINCOME;
			} else if (time_type.equals("StationTreasury")) {
				mUrl = WholeApi.STATIONINCOME;

			}
			beginTime = intent.getStringExtra("begintime");
			endTime = intent.getStringExtra("endtime");

		}

		loading = (MyLoadingMode) findViewById(R.id.nodata_layout);

		loading.open(loading);

		initData(1);
	}

	@Override
	public void setListener() {

		lv_list_view.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData(1);

			}

			@Override
			public void onLoadMoring() {
				initData(page);
			}
		});
	}

	/**
	 * Posts the time range, pageIndex and a page size of 10, and only when the app holds a token;
	 * the reply, not this call, updates the list and the page counter.
	 */
	private void initData(final int pageIndex) {

		token = myapp.getToken();
		if (token != null) {
			RequestParams map = new RequestParams();
			map.put("begintime", beginTime);
			map.put("endtime", endTime);
			map.put("page", pageIndex);
			map.put("size", 10);
			map.put("access_token", token.getAccess_token());

			ManagerLog.d("map==>" + map.toString() + "url==>" + mUrl);

			AsyncHttpClientUtils.post(mUrl, map,
					new MyAsyncHttpResponseHandler(this) {
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {

								String result = new String(responseBody);

								ManagerLog.d("result==>" + result);

								ResultModel resultModel = ParseModelUtils
										.toModelForResult(result);

								// Clearing here rather than before the request keeps the old rows
								// on screen until page 1's reply arrives, even when that reply's
								// code is not 0.
								if (pageIndex == 1) {
									mData.clear();
									page = 1;
								}

								if (resultModel.getCode() == 0) {
									Gson gson = new Gson();
									// 转json
									String data = gson.toJson(resultModel
											.getData());
									// 解析data
									ResultListModel listModel = ParseModelUtils
											.toListModeForData(data);
									listCount = listModel.getCount();

									// 再将集合转json
									String list = gson.toJson(
											listModel.getList());

									mData.addAll(RecordModel.getbase(list));
								}

								if (mData.size() == 0) {
									lv_list_view.setisonLoadMoring(false);
									loading.setLoadingVisible(false);
								} else {
									lv_list_view
											.setisonLoadMoring(mData.size() != listCount ? true
													: false);
									loading.setLoadingVisible(true);
								}

								lv_list_view.onRefreshFinish();
								// page advances only on code 0, so the next load-more asks again
								// for a page that was rejected.
								if (resultModel.getCode() == 0) {
									page++;
								}

								mIncomeAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							// Failure restores the loading view and closes the refresh header so
							// the list can be pulled again.
							loading.open(loading);
							// 隐藏头布局
							lv_list_view.onRefreshFinish();
							super.onFailure(statusCode, headers, responseBody,
									error);
						}

					});

		}

	}
}
