/*
 * Fetches order counts per staff member for a network manager, lists them, and opens that person's
 * order list when a row is tapped. initView opens the loading view, binds the adapter to the
 * shared mList and calls initWithData. If the session is invalid, initWithData refreshes the token
 * first; after that, requestOrderData posts to the staff order-count endpoint. A successful
 * response is unwrapped in two steps, first the result and then its list, and the rows are
 * appended to mList before the adapter is notified. The loading view state and a toast follow
 * every response with a body.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerNetAdapter;
import com.belroren.spacepar.bean.NetPersonModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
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
 * 网点总管,我的网点
 * 
 */
public class ManagerNetOrderAty extends BaseActivity {

	private static final String TAG = "ManagerNetOrderAty";

	private ManagerNetAdapter managerNetAdapter;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter; rows are added in place so notifyDataSetChanged picks
	 * them up, and item clicks index into it by position.
	 */
	private List<NetPersonModel> mList;
	private MyLoadingMode loading;
	private Token token;

	@Override
	public void setView() {
		setContentView(R.layout.activity_net_order);
	}

	@Override
	public void initView() {
		// Opened before any request is made and opened again in onFailure.
		loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
		loading.open(loading);
		mListView = (ListView) findViewById(R.id.my_receive_list);
		mList = new ArrayList<NetPersonModel>();
		managerNetAdapter = new ManagerNetAdapter(this, mList);
		mListView.setAdapter(managerNetAdapter);

		initWithData();

	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		String jsonString = "{\"code\":0,\"msg\":\"操作成功\",\"data\":{\"count\":2,\"list\":[{\"id\":\"1\",\"name\":\"张三\",\"countJ\":\"0\",\"countP\":\"0\"},{\"id\":\"2\",\"name\":\"李四\",\"countJ\":\"0\",\"countP\":\"0\"}]}}";
		ResultModel resultModel = ParseModelUtils.toModelForResult(jsonString);
		Log.d(TAG, resultModel.toString());

		if (resultModel.code == 0) {
			Gson gson = new Gson();
			String dataList = gson.toJson(resultModel.getData());
			ResultListModel listModel = ParseModelUtils
					.toListModeForData(dataList);
			String listJSON = gson.toJson(listModel.getList());
			NetPersonModel personModel = new NetPersonModel();
			mList.addAll(personModel.getbase(listJSON));
			managerNetAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The id is turned into a string by concatenation, and the target screen reads it
				// under "staffid".
				intent.putExtra("staffid", mList.get(position).getId() + "");
				intent.setClass(ManagerNetOrderAty.this,
						ManagerNetPersonOrderListAty.class);
				startActivity(intent);

			}
		});

	}

	private void initWithData() {
		token = myapp.getToken();

		// With no stored token nothing is fetched, and the list stays empty behind the loading
		// view.
		if (token == null) {
			return;
		}
		// An invalid session is refreshed first. The callback re-reads the token and requests only
		// if the refresh succeeded.
		if (!myapp.isValidSession()) {
			System.out.println("is not ValidSession");
			AccessTokenUtil attu = new AccessTokenUtil();
			attu.accesstokenrefresh(ManagerNetOrderAty.this,
					token.getRefresh_token(), new NetWorkInterface() {

						@Override
						public void CallBack(boolean result) {
							if (result) {
								token = myapp.getToken();
								requestOrderData();
							}
						}
					});
		} else {
			requestOrderData();
		}

	}

	protected void requestOrderData() {
		RequestParams params = new RequestParams();
		params.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.STAFFTODAYORDERCOUNT, params,
				new MyAsyncHttpResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// The data object is serialized back to JSON and parsed into a list
							// wrapper, and that list is serialized again, so getbase receives the
							// rows as JSON text.
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String data = gson
										.toJson(resultModel.getData());
								ResultListModel list = ParseModelUtils
										.toListModeForData(data);
								String listJSON = gson.toJson(list.getList());
								NetPersonModel personModel = new NetPersonModel();
								// Rows are appended without clearing the list, so each successful
								// call adds to the rows already shown.
								mList.addAll(personModel.getbase(listJSON));
								managerNetAdapter.notifyDataSetChanged();

							}
							// This runs for any result code, not only 0: an empty list passes
							// false to setLoadingVisible and a non-empty list passes true.
							if (mList.size() == 0) {
								loading.setLoadingVisible(false);
							} else {
								loading.setLoadingVisible(true);
							}
							// The server message is shown as a toast whether or not the code was
							// 0.
							SpaceparUtils.showToast(ManagerNetOrderAty.this,
									resultModel.getMsg());
							Log.d(TAG, resultModel.getMsg());

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the loading view is reopened first, and then the base
						// handler's own failure handling runs.
						loading.open(loading);
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

				});
	}
}
