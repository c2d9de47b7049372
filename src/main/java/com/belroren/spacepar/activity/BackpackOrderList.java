/*
 * Shows the packages the user has submitted, fetched once when the view is built. initView sets up
 * the adapter over mData and then calls initData. initData checks the session token, refreshing it
 * first when the session has expired, and then calls requestBackpack. The response is unwrapped in
 * stages, and the parsed entries are appended to mData.
 */
package com.belroren.spacepar.activity;

import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.BackpackListAdapter;
import com.belroren.spacepar.bean.BackPackModel;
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

public class BackpackOrderList extends BaseActivity {

	private ListView mListView;
	/**
	 * Shared with the adapter, so entries appended here appear after notifyDataSetChanged.
	 */
	private List<BackPackModel> mData;
	private BackpackListAdapter mBackpackListAdapter;
	private static final String TAG = "TAGBackpackOrderList";
	private Token token;

	public void setView() {
		setContentView(R.layout.acitvity_backpack_order_list);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.list_order);
		mData = new ArrayList<BackPackModel>();
		mBackpackListAdapter = new BackpackListAdapter(BackpackOrderList.this,
				mData);
		mListView.setAdapter(mBackpackListAdapter);
		// The adapter is attached first because the response handler appends to mData and notifies
		// this adapter.
		initData();
	}

	private void initData() {
		token = myapp.getToken();
		if (token != null) {
			// When no token is stored, nothing is requested and the list stays empty.
			if (!myapp.isValidSession()) {
				// 再次刷新令牌
				AccessTokenUtil tokenUtil = new AccessTokenUtil();
				tokenUtil.accesstokenrefresh(BackpackOrderList.this,
						token.getRefresh_token(), new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									// 这里有了新的token,根据新的token重新请求数据
									token = myapp.getToken();
									requestBackpack();
								}
							}
						});
			} else {
				requestBackpack();
			}
		}
	}

	private void requestBackpack() {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.STASTIONPACKAGELIST, map,
				new MyAsyncHttpResponseHandler(BackpackOrderList.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							if (resultModel.getCode() == 0) {
								// The data object is re-serialized to JSON and parsed as a list
								// wrapper. Its list is serialized again and turned into
								// BackPackModel objects by getbase.
								Gson gson = new Gson();
								String dataList = gson.toJson(resultModel
										.getData());
								ResultListModel resultListModel = ParseModelUtils
										.toListModeForData(dataList);
								String listJSON = gson.toJson(resultListModel
										.getList());
								BackPackModel backPackModel = new BackPackModel();
								List<BackPackModel> list = backPackModel
										.getbase(listJSON);
								// Entries are appended rather than replacing mData.
								// requestBackpack runs only from initData, which initView calls
								// once.
								mData.addAll(list);
								mBackpackListAdapter.notifyDataSetChanged();
							}
							// Shown for success and error codes alike.
							showToast(resultModel.getMsg());
						}
					}
				});
	}

	@Override
	public void setListener() {

	}

	private void showToast(String message) {
		SpaceparUtils.showToast(BackpackOrderList.this, message);
	}
}
