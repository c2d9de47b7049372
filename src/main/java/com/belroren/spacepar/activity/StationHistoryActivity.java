/*
 * Shows a paged, pull-to-refresh list of station history records for a time range supplied by the
 * starting Intent. initData posts the range, the page number, a page size of 10 and the access
 * token. Its handler adds the parsed records to mData, which is the same list the adapter
 * displays. A request for page 1 clears the list first. The `page` counter advances only when the
 * response code is 0, so a failed load asks for the same page again. listCount decides whether
 * loading more is still allowed.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.StationHistoryAdapter;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.StationHistoryModel;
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

public class StationHistoryActivity extends BaseActivity{
	private RefreshListView mListView;
	private StationHistoryAdapter mAdapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged instead of being replaced.
	 */
	private List<StationHistoryModel> mData;
 
	private String beginTime = ""; // 开始时间
	private String endTime = ""; // 结束时间
	/**
	 * This is the page actually sent; the pageNo argument only decides whether the list is
	 * cleared.
	 */
	private int page = 1; // 第一页
	/**
	 * Total reported by the server; loading more stays enabled while the number of loaded rows
	 * differs from it.
	 */
	private int listCount = 0; // 列表的总数
	
	private MyLoadingMode loading; // 无数据布局

	
	@Override
	public void setView() {
		setContentView(R.layout.activity_income);
	}

	@Override
	public void initView() {
		mData = new ArrayList<StationHistoryModel>();
		mAdapter = new StationHistoryAdapter(this, mData);
		mListView = (RefreshListView)findViewById(R.id.lv_list_view);
		mListView.setAdapter(mAdapter);
		Intent intent = getIntent();
		if (intent!=null) {
			// An absent extra yields null here, replacing the empty default.
			beginTime = intent.getStringExtra("begintime");
			endTime = intent.getStringExtra("endtime");
		}
		loading = (MyLoadingMode)findViewById(R.id.nodata_layout);
		loading.open(loading);
		 
		
		initData(1);
	}

	@Override
	public void setListener() {
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset first so the request asks for page 1 and the handler clears the old rows.
				page = 1;
				initData(page);
			}
			@Override
			public void onLoadMoring() {
				// Uses the counter that was advanced after the last successful load.
				initData(page);
			}
		});
	}
	
	/**
	 * 获取数据
	 * @param pageNo
	 */
	private void initData(final int pageNo) {
		token = myapp.getToken();
		// Without a token no request is made, and onRefreshFinish is never called on this path.
		if (token != null) {
			RequestParams parse = new RequestParams();
			parse.put("begintime", beginTime);
			parse.put("endtime", endTime);
			parse.put("page", page);
			// Example: with a count of 25, loads return 10, 10 and 5 rows; after the third, 25
			// equals listCount and load-more is switched off.
			parse.put("size", 10);
			parse.put("access_token", token.getAccess_token());
			ManagerLog.d("map==>"+parse.toString());
			AsyncHttpClientUtils.post(WholeApi.STATIONINCOME, parse,
					new MyAsyncHttpResponseHandler(StationHistoryActivity.this) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {
								String result = new String(responseBody);
								ManagerLog.d("result==>"+result);
								ResultModel resultModel = ParseModelUtils.toModelForResult(result);
								// Clearing happens in the callback, so old rows stay visible until
								// the first page arrives.
								if (pageNo == 1) {
									mData.clear();
									page = 1;
								}

								if (resultModel.getCode() == 0) {
									Gson gson = new Gson();
									// The data is turned back into JSON so it can be reparsed as a
									// ResultListModel, and its list is serialized again for
									// StationHistoryModel.getbase.
									String data = gson.toJson(resultModel.getData());
									ResultListModel listData = ParseModelUtils.toListModeForData(data);
									mData.addAll(StationHistoryModel.getbase(gson.toJson(listData.getList())));
									listCount = listData.getCount();
								}
								ManagerLog.d("listCount" + listCount);
								if (mData.size() == 0) {
									mListView.setisonLoadMoring(false);
									loading.setLoadingVisible(false);
								}else{
									mListView.setisonLoadMoring(mData.size() != listCount ? true : false);
									loading.setLoadingVisible(true);
								}
								mListView.onRefreshFinish();
								// Incremented only after a code-0 response, so the next load-more
								// requests the following page.
								if (resultModel.getCode() == 0) {
									page += 1;
								}
								mAdapter.notifyDataSetChanged();
							}
						}

					});
		}

	}
}
