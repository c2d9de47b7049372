/*
 * Loads the station order list and lets the user open one station's orders. initView binds a
 * ListView to an adapter that shares mList, then initData requests data only when myapp holds a
 * token. If the session is not valid, the token is refreshed first and the request runs only when
 * the refresh reports success. The response data is serialized back to JSON with Gson so
 * ParseModelUtils and ManagerStationOrderModel.getbase can parse it. The rows are appended to
 * mList, and the adapter is notified. Clicking a row opens ManagerNetPersonOrderListAty with that
 * row's station id.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerStationOrderAdapter;
import com.belroren.spacepar.bean.ManagerStationOrderModel;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 网点订单列表
 */
public class ManagerStationOrderAty extends BaseActivity {

	private ListView mListView;
	private ManagerStationOrderAdapter mStationOrderAdapter;
	
	private List<ManagerStationOrderModel> mList;
	private Token token;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_station_order_manager);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.my_receive_list);
		mList = new ArrayList<ManagerStationOrderModel>();
		// The adapter holds the same mList, so adding to mList and calling notifyDataSetChanged
		// refreshes the rows.
		mStationOrderAdapter = new ManagerStationOrderAdapter(this, mList);
		mListView.setAdapter(mStationOrderAdapter);
		initData();
	}
	
	private void initData() {
		token = myapp.getToken();
		if (token != null) {
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(this, token.getRefresh_token(),
						new NetWorkInterface() {
							@Override
							public void CallBack(boolean result) {
								if (result) {
									// Reads the token again so the request uses the one myapp
									// holds after the refresh.
									token = myapp.getToken();
									requestOrderData();
								}
							}
						});
			}else{
				requestOrderData();
			}
		}
	}
	
	/**
	 * Requires token to be non-null; both callers check this first.
	 */
	private void requestOrderData() {

		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.STATIONPOINTLIST, map,new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				if(responseBody!=null){
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					// Code 0 means success; the new rows are appended to mList, not swapped in.
					if(resultModel.getCode() == 0){
						Gson gson = new Gson();
						// getData is an already-parsed object, so it is turned back into JSON text
						// for the list parser, and the inner list is turned back into JSON the
						// same way.
						String data = gson.toJson(resultModel.getData());
						ResultListModel list = ParseModelUtils
								.toListModeForData(data);
						String listJSON = gson.toJson(list.getList());
						ManagerStationOrderModel personModel = new ManagerStationOrderModel();
						mList.addAll(personModel.getbase(listJSON));
						mStationOrderAdapter.notifyDataSetChanged();
					}
			
					// The server message is toasted for any code.
					SpaceparUtils.showToast(ManagerStationOrderAty.this, resultModel.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure handling is left entirely to MyAsyncHttpResponseHandler.
				super.onFailure(statusCode, headers, responseBody, error);
			}
	
		});
	}
	
	@Override
	public void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes mList directly, because the adapter is built on that
				// same list.
				ManagerStationOrderModel model = mList.get(position);
				
				Intent intent = new Intent();
				intent.putExtra("stationID", model.getStationid());
				intent.setClass(ManagerStationOrderAty.this, ManagerNetPersonOrderListAty.class);
				startActivity(intent);
			}
		});
	}
}
