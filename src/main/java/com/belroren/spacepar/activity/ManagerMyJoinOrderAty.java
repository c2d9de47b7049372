/*
 * Shows the manager's joined orders as a paged list with pull-to-refresh and load-more. initData
 * refreshes an expired token when needed and then calls requestMyJoinOrder, which posts the page
 * and a size of 10. A page-1 reply replaces the list and later pages append to it. One adapter is
 * bound to the list once in initView, and each reply changes that list and notifies the adapter.
 */
package com.belroren.spacepar.activity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerMyJoinOrderAdapter;
import com.belroren.spacepar.bean.MyJoinModel;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManagerMyJoinOrderAty extends BaseActivity {

	private Token token;
	private MyLoadingMode loading;
	private RefreshListView my_join_order_list;
	private List<MyJoinModel> myJoinModelList;
	private ManagerMyJoinOrderAdapter mManagerMyJoinOrderAdapter;
	private int page = 1;
	private int listCount = 0;

	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_my_join_order);
		// Starts the first-page load right after the layout is set. The reply arrives
		// asynchronously and writes to the list and adapter that initView creates.
		initData(1);
	}

	@Override
	public void initView() {
		loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
		loading.open(loading);
		myJoinModelList = new ArrayList<MyJoinModel>();
		my_join_order_list = (RefreshListView) findViewById(R.id.my_join_order_list);
		// The adapter wraps this same list object for the life of the screen, so replies edit the
		// list in place instead of building a new adapter.
		mManagerMyJoinOrderAdapter = new ManagerMyJoinOrderAdapter(ManagerMyJoinOrderAty.this, myJoinModelList, false);
		my_join_order_list.setAdapter(mManagerMyJoinOrderAdapter);
	}

	/** 设置刷新监听 **/
	@Override
	public void setListener() {
		my_join_order_list.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh resets the page before asking for page 1, and the page-1 reply resets it
				// again.
				page = 1;
				initData(1);
			}

			@Override
			public void onLoadMoring() {
				// Load-more asks for the stored page, which already points past the last page
				// received.
				initData(page);
			}
		});
	}

	/** 检验token是否可用并初始化数据 **/
	private void initData(final int pageNo) {
		// With no token nothing is requested. An invalid session is refreshed first, and the
		// request follows only if the refresh succeeds.
		token = myapp.getToken();
		if (token != null) {
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil tokenRefresh = new AccessTokenUtil();
				tokenRefresh.accesstokenrefresh(ManagerMyJoinOrderAty.this, token.getRefresh_token(),
						new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();// 更新token
									requestMyJoinOrder(pageNo);
								}
							}
						});
			} else {
				requestMyJoinOrder(pageNo);
			}
		}
	}
	
	/** 网络请求,获取列表 **/
	private void requestMyJoinOrder(final int pageNo) {
		RequestParams params = new RequestParams();
		params.put("access_token", token.getAccess_token());
		params.put("page", pageNo);
		params.put("size", 10);// 每次加载10条
		AsyncHttpClientUtils.post(WholeApi.LISTMYGETLIST, params,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String resutlJson = new String(arg2);
							ResultModel mResultModel = ParseModelUtils
									.toModelForResult(resutlJson);
							// A page-1 reply empties the list even when the code is not 0.
							if(pageNo == 1) {
								myJoinModelList.clear();
								page = 1;
							}
							if (mResultModel.getCode() == 0) {
								Gson gson = new Gson();
								String dataList = gson.toJson(mResultModel.getData());
								ResultListModel mListModel = ParseModelUtils.toListModeForData(dataList);
								String listJSON = gson.toJson(mListModel.getList());
								MyJoinModel mJoinModel = new MyJoinModel();
								List<MyJoinModel> mMyJoinModelList = mJoinModel.getbase(listJSON);
								myJoinModelList.addAll(mMyJoinModelList);
								listCount = mListModel.getCount();
								// page advances only when the page arrived, so a failed page is
								// asked again.
								page++;
								
							} else {
								// Server errors are shown only when no rows are on screen, so a
								// failing load-more stays quiet.
								if(myJoinModelList.size() == 0) {
									SpaceparUtils.showToast(ManagerMyJoinOrderAty.this,
											mResultModel.getMsg());
								}
							}
							if(myJoinModelList.size() == 0) {
								my_join_order_list.setisonLoadMoring(false);
								loading.setLoadingVisible(false);
							} else {
								// Load-more stays on until the row count equals the server count;
								// for example, holding 20 of 20 rows turns it off.
								my_join_order_list.setisonLoadMoring(myJoinModelList.size() != listCount);
								loading.setLoadingVisible(true);
							}
							mManagerMyJoinOrderAdapter.notifyDataSetChanged();
							my_join_order_list.onRefreshFinish();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On failure the loading view is reopened and the refresh is ended before
						// the base handler runs.
						loading.open(loading);
						my_join_order_list.onRefreshFinish();
						super.onFailure(arg0, arg1, arg2, arg3);
					}
				});
	}
}
