/*
 * Lists four fixed cities from two parallel arrays. Without the extra, it returns the tapped name
 * at once. With the extra, it opens GetRegionActivity with the city id, waits for a region and
 * returns both together. mCity holds the tapped name across that round trip.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SelectRegionAdapter;

import java.util.Arrays;

/**
 * 选择城市。无 extra：返回 "city"=城市名（运费查询）。
 * extra activity="ApplySendMailActivity"：再经 GetRegionActivity 选区，返回 "resultCity"="城市,区"（如 "深圳市,南山区"）。
 */
public class SelectCityActivity extends BaseActivity {
	private static final int REQUEST_REGION = 1;
	/** No endpoint lists the cities; these are the backend's cities, with their city_id. */
	private static final String[] CITY_IDS = { "1", "2", "3", "4" };
	/**
	 * Same index as CITY_IDS; the tapped position picks from both arrays.
	 */
	private static final String[] CITY_NAMES = { "北京市", "上海市", "深圳市", "广州市" };
	private ListView city_list;
	private String mCity;

	@Override
	public void setView() {
		setContentView(R.layout.activity_select_city);
	}

	@Override
	public void initView() {
		city_list = (ListView) findViewById(R.id.city_list);
		city_list.setAdapter(new SelectRegionAdapter(this, Arrays.asList(CITY_NAMES)));
	}

	@Override
	public void setListener() {
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCity = CITY_NAMES[position];
				if ("ApplySendMailActivity".equals(getIntent().getStringExtra("activity"))) {
					Intent intent = new Intent(SelectCityActivity.this, GetRegionActivity.class);
					// The region screen gets the city id, not its name.
					intent.putExtra("selectCityID", CITY_IDS[position]);
					startActivityForResult(intent, REQUEST_REGION);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("city", mCity));
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the region screen is backed out, nothing is set and this screen stays open for
		// another tap.
		if (requestCode == REQUEST_REGION && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().putExtra("resultCity", mCity + "," + data.getStringExtra("region")));
			finish();
		}
	}
}
