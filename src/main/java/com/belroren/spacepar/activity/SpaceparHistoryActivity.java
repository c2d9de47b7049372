/*
 * Shows a paged list of history entries, ten per request, in a RefreshListView backed by the
 * shared mSpaceparList. The first load, pull-to-refresh and load-more all go through initWithData,
 * which refreshes an expired token before calling requestSpaceparPersonList. A page-1 reply
 * replaces the list and later pages append to it. page advances only after a code-0 reply, and
 * load-more stays enabled until the list holds the count the server reports.
 */
package com.belroren.spacepar.activity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SpaceparHistoryAdapter;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SpaceparPersonHistoryModel;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 历史动态详情页
 */
public class SpaceparHistoryActivity extends BaseActivity {
	
	private RefreshListView spcepar_person_list;
	/**
	 * page is the next page load-more asks for; listCount is the total the server last reported.
	 */
	private int page = 1, listCount = 0;
	private List<SpaceparPersonHistoryModel> mSpaceparList;
	private Token token; 
	private MyLoadingMode loading;
	private SpaceparHistoryAdapter mSpaceparHistoryAdapter;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_spacepar_person_history);
	}

	@Override
	public void initView() {
		
		loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
		// The loading view opens before the first request; each reply and each failure updates it
		// again.
		loading.open(loading);
		
		mSpaceparList = new ArrayList<SpaceparPersonHistoryModel>();
		
		spcepar_person_list = (RefreshListView) findViewById(R.id.spcepar_person_list);
		
		mSpaceparHistoryAdapter = new SpaceparHistoryAdapter(this, mSpaceparList);
		spcepar_person_list.setAdapter(mSpaceparHistoryAdapter);
		initWithData(1);
	}

	@Override
	public void setListener() {
		spcepar_person_list.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				initWithData(1);
			}

			@Override
			public void onLoadMoring() {
				initWithData(page);
			}
		});
	}
	
	/**
	 * Without a token no request is sent and the view stays as it is; a failed refresh likewise
	 * sends nothing.
	 */
	private void initWithData(final int pageIndex) {
		token = myapp.getToken();
		if (token != null) {
			if (!myapp.isValidSession()) {
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();
									requestSpaceparPersonList(pageIndex);
								}
							}

						});
			} else {
				requestSpaceparPersonList(pageIndex);
			}
		}
	}
	
	private void requestSpaceparPersonList(final int pageIndex){
		RequestParams map = new RequestParams();
		map.put("page", pageIndex);
		map.put("size", 10);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPSRLIST, map,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							
							
							// A page-1 reply clears the list and resets page before the result is
							// read, so refresh replaces rather than appends, even when the reply
							// is an error.
							if(pageIndex == 1) {
								mSpaceparList.clear();
								page = 1;
							}
							
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String data = gson.toJson(resultModel.getData());
								ResultListModel list = ParseModelUtils
										.toListModeForData(data);
								String listJSON = gson.toJson(list.getList());
								SpaceparPersonHistoryModel personListModel = new SpaceparPersonHistoryModel();
								List<SpaceparPersonHistoryModel> listData = personListModel
										.getbase(listJSON);
								mSpaceparList.addAll(listData);
								listCount = list.getCount();
								
							}else {
								SpaceparUtils.showToast(SpaceparHistoryActivity.this, resultModel.getMsg());
							}
							
							// Load-more stays on while the list is short of listCount. With a
							// count of 23, pages 1 and 2 leave 20 entries and keep it on; page 3
							// brings 23 and turns it off.
							if(mSpaceparList.size() == 0) {
								spcepar_person_list.setisonLoadMoring(false);
								loading.setLoadingVisible(false);
							}else {
								spcepar_person_list.setisonLoadMoring(mSpaceparList.size()!=listCount);
								loading.setLoadingVisible(true);
							}
							
							
							mSpaceparHistoryAdapter.notifyDataSetChanged();
							spcepar_person_list.onRefreshFinish();
							// Advancing only on code 0 means a failed page is asked for again next
							// time; after a refresh page goes from 1 to 2.
							if (resultModel.getCode() == 0) {
								page++;
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Reopens the loading view and ends the refresh animation so the list is
						// not left mid-refresh, then lets the base handler do its own failure
						// handling.
						loading.open(loading);
						spcepar_person_list.onRefreshFinish();
						super.onFailure(statusCode, headers, responseBody, error);
					}

				});
	}
	
}
