/*
 * Fetches the station's couriers once the token is ready and keeps the parsed list in mList,
 * showing only their names. A tapped row's position therefore indexes mList directly to return
 * that courier's name and id. The reply's data is unwrapped with toListModeForData and passed back
 * through Gson into NetPersonModel.getbase.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SelectRegionAdapter;
import com.belroren.spacepar.bean.NetPersonModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.fragment.Fragment2;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择本站快递员（STAFFTODAYORDERCOUNT 列出站点的快递员），返回 "personName" 和 int "id"。
 */
public class ManagerAppointPersonActivity extends BaseActivity {
	private ListView person_list;
	/**
	 * Replaced as a whole by each successful reply. The names adapter is built from the same list,
	 * so row positions line up with it.
	 */
	private List<NetPersonModel> mList = new ArrayList<NetPersonModel>();

	@Override
	public void setView() {
		setContentView(R.layout.activity_appoint_person);
	}

	@Override
	public void initView() {
		person_list = (ListView) findViewById(R.id.person_list);
		// The request carries the access token, so it waits inside Fragment2.withToken.
		Fragment2.withToken(this, new Runnable() {
			@Override
			public void run() {
				requestPerson();
			}
		});
	}

	@Override
	public void setListener() {
		person_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("personName", mList.get(position).getName());
				intent.putExtra("id", mList.get(position).getId());
				// Backing out sets nothing, so the caller gets RESULT_CANCELED with no extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void requestPerson() {
		RequestParams params = new RequestParams();
		params.put("access_token", myapp.getToken().getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.STAFFTODAYORDERCOUNT, params, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					if (resultModel.getCode() == 0) {
						Gson gson = new Gson();
						Object list = ParseModelUtils.toListModeForData(gson.toJson(resultModel.getData())).getList();
						mList = new NetPersonModel().getbase(gson.toJson(list));
						List<String> names = new ArrayList<String>();
						for (NetPersonModel person : mList) {
							names.add(person.getName());
						}
						// The names go in the same order as mList, which the item click relies on.
						person_list.setAdapter(new SelectRegionAdapter(ManagerAppointPersonActivity.this, names));
					} else {
						// On an error code mList and the list view stay as they were, which is
						// empty on the first load.
						SpaceparUtils.showToast(ManagerAppointPersonActivity.this, resultModel.getMsg());
					}
				}
			}
		});
	}
}
