/*
 * Shows delivery orders as one paged list loaded from WholeApi.MYDISTRIBUTELIST. Startup,
 * pull-to-refresh and load-more call initData, which refreshes the token when the session is not
 * valid and then calls requestMySendOrder. Each successful response replaces the list shared with
 * the adapter (page 1) or extends it. It also stores the server total in listCount and advances
 * page, which load-more uses as the next page number.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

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
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManagerMySendOrderAty extends BaseActivity{

	/**我的配送列表*/
	private List<MyJoinModel>mMySendOrderList;
	private RefreshListView my_send_order_list;
	private ManagerMyJoinOrderAdapter mManagerMyJoinOrderAdapter;
	private MyLoadingMode loading;
	private Token token;
	/**
	 * Next page for load-more; set to 1 on a first-page response and incremented only when code is
	 * 0.
	 */
	private int page = 1;
	/**
	 * Server-reported total; load-more stays enabled while the list size differs from it.
	 */
	private int listCount = 0;

	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_my_send_order);
	}

	@Override
	public void initView() {
		loading=(MyLoadingMode)findViewById(R.id.nodata_layout);
		loading.open(loading);
		mMySendOrderList = new ArrayList<MyJoinModel>();
		my_send_order_list = (RefreshListView) findViewById(R.id.my_send_order_list);
		// The adapter shares mMySendOrderList, so the handler's changes appear after
		// notifyDataSetChanged.
		mManagerMyJoinOrderAdapter = new ManagerMyJoinOrderAdapter(this, mMySendOrderList, false);
		my_send_order_list.setAdapter(mManagerMyJoinOrderAdapter);
		/**获取我配送的列表*/
		initData(1);
	}

	@Override
	public void setListener() {

		my_send_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				// The position indexes the list directly, and the id goes to the detail screen as
				// a string under "OrderID".
				MyJoinModel model = mMySendOrderList.get(postion);
				Intent intent = new Intent();
				intent.putExtra("OrderID", model.getId()+"");
				intent.setClass(ManagerMySendOrderAty.this, ManagerOrderDetailAty.class);
				startActivity(intent);
			}
		});
		my_send_order_list.setOnRefreshListener(new OnRefreshListener() {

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
	 * A null token skips the request. An invalid session triggers a token refresh, and the request
	 * runs only when the callback reports success.
	 */
	private void initData(final int p){
		token = myapp.getToken();
		if (token != null) {
			if (myapp.isValidSession()) {
				requestMySendOrder(p);
			} else {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(ManagerMySendOrderAty.this,token.getRefresh_token(),new NetWorkInterface() {

					@Override
					public void CallBack(boolean result) {
						if (result) {
							token = myapp.getToken();
							requestMySendOrder(p);
						}
					}
				});
			}
		}
	}

	/**
	 * Sends the access token, page p and a fixed page size of 10.
	 */
	private void requestMySendOrder(final int p){
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("page", p);
		map.put("size", 10);
		AsyncHttpClientUtils.post(WholeApi.MYDISTRIBUTELIST, map,
				new MyAsyncHttpResponseHandler(ManagerMySendOrderAty.this) {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String resutlJson = new String(arg2);
					ManagerLog.d("result==>:"+resutlJson);
					ResultModel resultModel = ParseModelUtils.toModelForResult(resutlJson);
					// Clearing only when p == 1 makes refresh replace rows and load-more append
					// them.
					if (p == 1) {
						mMySendOrderList.clear();
						page = 1;
					}
					if (resultModel.code == 0) {
						Gson gson = new Gson();
						// The data field is turned back into JSON and parsed twice: first into a
						// list model holding list and count, then into MyJoinModel rows.
						String dataList = gson.toJson(resultModel.getData());
						ResultListModel listModel = ParseModelUtils
								.toListModeForData(dataList);
						String listJSON = gson.toJson(listModel.getList());
						MyJoinModel model = new MyJoinModel();
						List<MyJoinModel> list = model.getbase(listJSON);
						mMySendOrderList.addAll(list);
						listCount = listModel.getCount();
						/**分页的时候，每次请求成功返回后，将page自动+1*/
						page++;
					}else{
						if(mMySendOrderList.size() == 0){
							/**列表为空时，提示用户*/
							SpaceparUtils.showToast(ManagerMySendOrderAty.this, resultModel.getMsg());
						}
					}
					// For example, with count 12, page 1 gives 10 rows so load-more stays on; page
					// 2 gives 12, equal to listCount, so it turns off.
					if (mMySendOrderList.size() == 0) {
						my_send_order_list.setisonLoadMoring(false);
						loading.setLoadingVisible(false);
					} else {
						my_send_order_list.setisonLoadMoring(mMySendOrderList
								.size() != listCount ? true : false);
						loading.setLoadingVisible(true);
					}
					mManagerMyJoinOrderAdapter.notifyDataSetChanged();
					my_send_order_list.onRefreshFinish();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failure leaves page and the list untouched, so the next load-more repeats the
				// same page.
				loading.open(loading);
				my_send_order_list.onRefreshFinish();
				super.onFailure(arg0, arg1, arg2, arg3);
			}

		});
	}

}
