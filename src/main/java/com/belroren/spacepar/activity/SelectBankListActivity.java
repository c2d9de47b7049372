/*
 * Lets the user pick a bank from a server-supplied list and hands the chosen name back to the
 * calling activity. initView wires an adapter to the shared mData list and starts one GET request.
 * When the request succeeds, its items are appended to mData and the adapter is refreshed. A tap
 * on a row returns that row's bank name with RESULT_OK and closes the screen.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.BankListAdapter;
import com.belroren.spacepar.bean.BankListModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectBankListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView lv_select_bank;
	private BankListAdapter mAdapter;
	/**
	 * The same list instance is held by mAdapter, so appending to it and calling
	 * notifyDataSetChanged is what fills the ListView.
	 */
	private List<BankListModel> mData;
	@Override
	public void setView() {
		setContentView(R.layout.activity_select_bank);
	}

	@Override
	public void initView() {
		lv_select_bank=(ListView)findViewById(R.id.lv_select_bank);
		mData=new ArrayList<BankListModel>();
		mAdapter=new BankListAdapter(this, mData);
		lv_select_bank.setAdapter(mAdapter);
		initData();
	}
	private void initData() {
		// The request has no parameters. The list stays empty until the asynchronous response
		// arrives.
		AsyncHttpClientUtils.get(WholeApi.SITE_BANKLIST, null, new MyAsyncHttpResponseHandler(SelectBankListActivity.this) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (null!=responseBody) {
					String result=new String(responseBody);
					ResultModel resultModel=ParseModelUtils.toModelForResult(result);
					if (0==resultModel.getCode()) {
						Gson gson=new Gson();
						// The response is parsed in stages. The data part of the result envelope
						// is turned back into JSON, parsed as a list wrapper, and then its list
						// part is converted once more into BankListModel items.
						String dataJson=gson.toJson(resultModel.getData());
						ResultListModel resultListModel=ParseModelUtils.toListModeForData(dataJson);
						String listJson=gson.toJson(resultListModel.getList());
						List<BankListModel> list=BankListModel.getbase(listJson);
						mData.addAll(list);
					}
					// The adapter is refreshed and the server message toasted even when the result
					// code is not 0. In that case the list is unchanged.
					mAdapter.notifyDataSetChanged();
					SelectBankListActivity.showToast(SelectBankListActivity.this, resultModel.getMsg());
				}
			}
		});
		
	}
	@Override
	public void setListener() {
		lv_select_bank.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent resultIntent = new Intent();
		Bundle bankBundle=new Bundle();
		// The row position indexes directly into mData, which matches the adapter's rows. The
		// caller must read the name under the key "resuleBank", spelled exactly as here.
		bankBundle.putString("resuleBank", mData.get(position).getName());
		resultIntent.putExtras(bankBundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

}
