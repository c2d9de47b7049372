/*
 * Lists the regions of one city for the user to pick and returns the chosen region to the caller.
 * initView reads the city id from the "selectCityID" extra and requests the region list. The
 * response fills regionModelList and an adapter of names in the same order, so a list position
 * maps directly to its model. Tapping a row returns that name under "region" with RESULT_OK and
 * closes the screen.
 */
package com.belroren.spacepar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SelectRegionAdapter;
import com.belroren.spacepar.bean.RegionModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 区域选择diolalog
 */
public class GetRegionActivity extends BaseActivity implements OnClickListener {

	private ListView region_list;
	private List<RegionModel> regionModelList;

	@Override
	public void setView() {
		setContentView(R.layout.activity_get_region_list);

	}

	@Override
	public void setListener() {
		region_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list has no adapter until the response arrives, so no row can be tapped
				// while regionModelList is still unset.
				RegionModel model = regionModelList.get(position);
				
				SpaceparUtils.showToast(getApplicationContext(), model.getName());
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("region", model.getName());
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void initView() {
		region_list = (ListView) findViewById(R.id.region_list);
		Intent intent = getIntent();
		if (intent != null) {
			String cityid = intent.getStringExtra("selectCityID");

			// The request starts only when the activity has an intent.
			requestRegion(cityid);
		}
		
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取区域列表
	 * 
	 * @param cityID
	 *            (城市ID)
	 */
	private void requestRegion(String cityID) {

		RequestParams map = new RequestParams();
		map.put("city_id", cityID);

		MyToast.showProgressDialog(GetRegionActivity.this);
		AsyncHttpClientUtils.get(WholeApi.GETREGIONLIST, map,
				new MyAsyncHttpResponseHandler(GetRegionActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// On code 0 the data is turned back into JSON, its list part is parsed
							// into RegionModel objects, and only their names go to the adapter.
							// Any other code leaves the list empty and shows no message.
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String data = gson.toJson(resultModel.getData());
								ResultListModel listModel = ParseModelUtils
										.toListModeForData(data);
								RegionModel regionModel = new RegionModel();
								regionModelList = regionModel.getbase(gson
										.toJson(listModel.getList()));

								ArrayList<String> region = new ArrayList<String>();
								for (int i = 0; i < regionModelList.size(); i++) {
									region.add(regionModelList.get(i).getName());
								}
								SelectRegionAdapter adapter = new SelectRegionAdapter(
										getApplicationContext(), region);

								region_list.setAdapter(adapter);
							}
						}
					}
				});
	}

}
