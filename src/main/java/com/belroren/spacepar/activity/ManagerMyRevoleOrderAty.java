/*
 * Shows a paged list of orders in two tabs, and orderStatus picks which list endpoint is queried.
 * Startup, a tab switch, pull-to-refresh and load-more all go through initData. initData makes
 * sure a usable token exists, refreshing it first when the session is not valid, and then calls
 * requestMyRevoleOrder. The response handler fills mMyRevoleOrderList, which the adapter shares,
 * and updates page and listCount so load-more asks for the following page and stops once every row
 * is loaded.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class ManagerMyRevoleOrderAty extends BaseActivity{

	/**我的回收列表*/
	private List<MyJoinModel>mMyRevoleOrderList;
	private RefreshListView my_revolve_order_list;
	private ManagerMyJoinOrderAdapter mManagerMyJoinOrderAdapter;
	private RadioGroup group;
	private RadioButton my_chatting_radiobutton,search_chatting_radiobutton;

	private MyLoadingMode loading;
	private Token token;
	/**
	 * Next page for load-more. It is reset to 1 on a first-page response and incremented after
	 * each response with code 0, so after page 1 loads it holds 2.
	 */
	private int page = 1;
	/**
	 * "0" selects WholeApi.LISTSTATIOINTRANSITLIST and "1" selects WholeApi.STATIOINDISTRIBUTELIST
	 * in requestMyRevoleOrder.
	 */
	private String orderStatus = "0";
	/**
	 * Total row count reported by the server; load-more stays enabled while the list size differs
	 * from it.
	 */
	private int listCount = 0;

	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_my_revolve_order);
	}

	@Override
	public void initView() {
		loading=(MyLoadingMode)findViewById(R.id.nodata_layout);
		loading.open(loading);
		mMyRevoleOrderList = new ArrayList<MyJoinModel>();
		my_revolve_order_list = (RefreshListView) findViewById(R.id.my_revolve_order_list);

		group = (RadioGroup) findViewById(R.id.main_radiogroup);
		my_chatting_radiobutton = (RadioButton)findViewById(R.id.my_chatting_radiobutton);
		search_chatting_radiobutton = (RadioButton)findViewById(R.id.search_chatting_radiobutton);

		// The adapter holds this same list instance, so the handler's clear and addAll followed by
		// notifyDataSetChanged update the rows on screen.
		mManagerMyJoinOrderAdapter = new ManagerMyJoinOrderAdapter(this, mMyRevoleOrderList, true);
		my_revolve_order_list.setAdapter(mManagerMyJoinOrderAdapter);
		/**获取我回收的列表*/
		initData(1);
	}

	@Override
	public void setListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int RadioButtonId = arg0.getCheckedRadioButtonId();
				// Switching tab restarts paging, but the old rows stay until the first-page
				// response arrives and clears them.
				page = 1;
				switch (RadioButtonId) {
				case R.id.my_chatting_radiobutton:
					// 回收中
					orderStatus = "0";
					initData(1);
					break;
				case R.id.search_chatting_radiobutton:
					// 配送中
					orderStatus = "1";
					initData(1);
					break;
				default:
					break;
				}
			}
		});
		my_revolve_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
						int postion, long arg3) {
					// The position indexes mMyRevoleOrderList directly, and the order id is sent
					// as a string extra under "OrderID".
					MyJoinModel model = mMyRevoleOrderList.get(postion);
					Intent intent = new Intent();
					intent.putExtra("OrderID", model.getId()+"");
					intent.setClass(ManagerMyRevoleOrderAty.this, ManagerOrderDetailAty.class);
					startActivity(intent);
			}
		});
		my_revolve_order_list.setOnRefreshListener(new OnRefreshListener() {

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
	 * With a null token nothing is requested. With an invalid session the refresh token is
	 * exchanged first, and the request runs only if the callback reports success; p is final so
	 * the callback can use it.
	 */
	private void initData(final int p){
		token = myapp.getToken();
		if (token != null) {
			if (myapp.isValidSession()) {
				requestMyRevoleOrder(p);
			} else {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(ManagerMyRevoleOrderAty.this,token.getRefresh_token(),new NetWorkInterface() {

					@Override
					public void CallBack(boolean result) {
						if (result) {
							token = myapp.getToken();
							requestMyRevoleOrder(p);
						}
					}
				});
			}
		}
	}

	/**
	 * Posts access_token, page p and a fixed size of 10 to the endpoint chosen by orderStatus.
	 */
	private void requestMyRevoleOrder(final int p){
		String url = "";
		if(orderStatus.equals("0")){
			url = WholeApi.LISTSTATIOINTRANSITLIST;
		}else if(orderStatus.equals("1")){
			url = WholeApi.STATIOINDISTRIBUTELIST;
		}
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("page", p);
		map.put("size", 10);
		AsyncHttpClientUtils.post(url, map,
				new MyAsyncHttpResponseHandler(ManagerMyRevoleOrderAty.this) {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String resutlJson = new String(arg2);
					ResultModel resultModel = ParseModelUtils.toModelForResult(resutlJson);
					// A first-page response replaces the rows instead of appending, and resets
					// page so the increment below yields 2.
					if (p == 1) {
						mMyRevoleOrderList.clear();
						page = 1;
					}
					if (resultModel.code == 0) {
						Gson gson = new Gson();
						// The data field is re-serialized and parsed into a list model, whose list
						// is parsed again into MyJoinModel rows; count is the total across all
						// pages.
						String dataList = gson.toJson(resultModel.getData());
						ResultListModel listModel = ParseModelUtils
								.toListModeForData(dataList);
						String listJSON = gson.toJson(listModel.getList());
						MyJoinModel model = new MyJoinModel();
						List<MyJoinModel> list = model.getbase(listJSON);
						mMyRevoleOrderList.addAll(list);
						listCount = listModel.getCount();
					}else{
						if(mMyRevoleOrderList.size() == 0){
							/**列表为空时，提示用户*/
							SpaceparUtils.showToast(ManagerMyRevoleOrderAty.this, resultModel.getMsg());
						}
					}
					// For example, with count 25, pages 1, 2 and 3 leave 10, 20 and 25 rows, so
					// load-more stays on, stays on, then turns off.
					if (mMyRevoleOrderList.size() == 0) {
						my_revolve_order_list.setisonLoadMoring(false);
						loading.setLoadingVisible(false);
					} else {
						my_revolve_order_list.setisonLoadMoring(mMyRevoleOrderList
								.size() != listCount ? true : false);
						loading.setLoadingVisible(true);
					}
					mManagerMyJoinOrderAdapter.notifyDataSetChanged();
					my_revolve_order_list.onRefreshFinish();
					/**分页的时候，每次请求成功返回后，将page自动+1*/
					if (resultModel.getCode() == 0) {
						page++;
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failure reopens the loading view and stops the refresh indicator; page and the
				// list are unchanged, so the same page is retried.
				loading.open(loading);
				my_revolve_order_list.onRefreshFinish();
				super.onFailure(arg0, arg1, arg2, arg3);
			}

		});
	}

}
