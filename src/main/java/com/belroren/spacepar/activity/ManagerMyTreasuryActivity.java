/*
 * Shows one of three income summaries (courier, spacepar or station), chosen by the "key" extra of
 * the launching intent, and opens a detail screen for a date range when a summary tile is tapped.
 * initView reads the tag, sets the endpoint URL and title to match, and then calls initData. If
 * the session is not valid, initData first refreshes the access token, and only after that is the
 * request posted. The response handler uses the same tag to pick one of three parsers, and these
 * fill a shared set of text views whose meaning changes with the mode. onClick branches on the tag
 * again to turn each tile into a begin/end time pair and a target activity.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.DataUtils;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.TimeUtils;
import com.belroren.spacepar.util.WholeApi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递柜总管金库
 * 
 */
public class ManagerMyTreasuryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Session token from the application object; it is re-read after a successful refresh so the
	 * post carries the new access token.
	 */
	private Token token;

	private RelativeLayout rl_week_layout;
	private RelativeLayout rl_month_layout;
	private RelativeLayout rl_current_year;
	private RelativeLayout rl_yesterday;

	/**
	 * These text views are shared by all modes with different meanings; for example, tswk_text
	 * holds yesterday's income for couriers but this week's income for spacepar and station.
	 */
	private TextView tv_this_month;
	private TextView tv_last_month;
	private TextView to_day_text;
	private TextView sum_money_text;
	private TextView tswk_text;
	private TextView this_year_tex;
	private TextView tv_yesterday;
	private TextView tv_last_month_text;
	private TextView tv_last;

	/**
	 * Mode selector taken from the intent's "key" extra; it starts empty, so when there is no
	 * intent it matches none of the three modes.
	 */
	private String intent_tag = "";
	/**
	 * Endpoint chosen in initView; it stays empty when the tag matches no mode.
	 */
	private String url = "";

	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_my_treasury);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		sum_money_text = (TextView) findViewById(R.id.sum_money_text);
		to_day_text = (TextView) findViewById(R.id.to_day_text);
		tswk_text = (TextView) findViewById(R.id.tswk_text);
		this_year_tex = (TextView) findViewById(R.id.this_year_tex);
		tv_this_month = (TextView) findViewById(R.id.tv_this_month);
		tv_last_month = (TextView) findViewById(R.id.tv_last_month);
		tv_yesterday = (TextView) findViewById(R.id.tv_yesterday);
		tv_last_month_text = (TextView) findViewById(R.id.tv_last_month_text);
		tv_last = (TextView) findViewById(R.id.tv_last);

		rl_yesterday = (RelativeLayout) findViewById(R.id.rl_yesterday);
		rl_week_layout = (RelativeLayout) findViewById(R.id.rl_week_layout);
		rl_month_layout = (RelativeLayout) findViewById(R.id.rl_month_layout);
		rl_current_year = (RelativeLayout) findViewById(R.id.rl_current_year);

		Intent intent = getIntent();
		if (intent != null) {
			intent_tag = intent.getStringExtra("key");
		}
		// Each mode sets both the endpoint and the title. The same three string literals are
		// compared again in the response handler and in onClick, so a new mode must be added in
		// all three places.
		if (intent_tag.equals("my_treasury")) {
			ManagerLog.d("快递员金库");
			url = WholeApi.MyStaffIncome;
			tv_title.setText("快递员金库");
		} else if (intent_tag.equals("spacepar_treasury")) {
			ManagerLog.d("空间客金库");
			tv_title.setText("空间客金库");
			url = WholeApi.MYSPACEPARINCOME;
		} else if (intent_tag.equals("station_treasury")) {
			ManagerLog.d("站点金库");
			tv_title.setText("站点金库");
			url = WholeApi.MyStationIncome;
		}
		// Called only after intent_tag and url are set, because requestMyExchequer posts to url
		// and its handler dispatches on intent_tag.
		initData();

	}

	@Override
	public void setListener() {
		rl_yesterday.setOnClickListener(this);
		rl_week_layout.setOnClickListener(this);
		rl_month_layout.setOnClickListener(this);
		rl_current_year.setOnClickListener(this);
	}

	private void initData() {
		token = myapp.getToken();

		// With no stored token nothing is requested, and the views keep whatever the layout shows.
		if (token == null) {
			return;
		}
		// An invalid session triggers a refresh with the refresh token. The callback re-reads the
		// token from myapp before requesting; if the refresh fails, no request is made.
		if (!myapp.isValidSession()) {
			System.out.println("is not ValidSession");
			AccessTokenUtil attu = new AccessTokenUtil();
			attu.accesstokenrefresh(ManagerMyTreasuryActivity.this,
					token.getRefresh_token(), new NetWorkInterface() {

						@Override
						public void CallBack(boolean result) {
							if (result) {
								token = myapp.getToken();
								requestMyExchequer();
							}
						}
					});
		} else {
			requestMyExchequer();
		}

	}

	private void requestMyExchequer() {
		@SuppressWarnings("unused")
		String uid = PreferenceUtils.getPrefString(this, "uid", "");
		RequestParams params = new RequestParams();
		// Only the access token is sent, so the chosen endpoint alone decides which summary comes
		// back.
		params.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(url, params,
				new MyAsyncHttpResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ManagerLog.d("result==>" + result);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// Only a result code of 0 updates the screen; any other code, or a
							// null body, leaves the views unchanged. The data object is serialized
							// back to JSON with Gson so that the mode's parser can read it as a
							// JSONObject.
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String jsonString = gson.toJson(resultModel
										.getData());
								if (intent_tag.equals("my_treasury")) {
									ManagerLog.d("快递员金库");
									toMyIncome(jsonString);
								} else if (intent_tag
										.equals("spacepar_treasury")) {
									ManagerLog.d("空间客金库");
									toSpaceparIncome(jsonString);
								} else if (intent_tag
										.equals("station_treasury")) {
									ManagerLog.d("站点金库");
									toStationIncome(jsonString);

								}
							}
						}
					}
				});
	}

	/**
	 * Courier mode needs all five keys. getString throws on a missing key, and the catch then
	 * skips every setText, including the one for the total. The labels are changed so that
	 * tswk_text reads as yesterday and tv_last_month as last month.
	 */
	private void toMyIncome(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String total = json.getString("money");
			String toDayIncome = json.getString("today");
			String roYesterIncome = json.getString("yesterday");
			String toMonthIncome = json.getString("thismonths");
			String toLastMonth = json.getString("lastMonths");

			tv_last.setText("昨日：");
			tv_last_month_text.setText("上月：");

			// The total is shown without the ￥ prefix that every other amount gets.
			sum_money_text.setText(total);
			to_day_text.setText("￥" + toDayIncome);
			tswk_text.setText("￥" + roYesterIncome);
			tv_this_month.setText("￥" + toMonthIncome);
			tv_last_month.setText("￥" + toLastMonth);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spacepar mode keeps the layout's own labels and puts this year's income into tv_last_month.
	 * As with the other parsers, a missing key leaves every view untouched.
	 */
	private void toSpaceparIncome(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String total = json.getString("money");
			String toDayIncome = json.getString("today");
			String weekIncome = json.getString("thisweek");
			String toMonthIncome = json.getString("thismonths");
			String yearIncome = json.getString("thisyear");
			sum_money_text.setText(total);
			to_day_text.setText("￥" + toDayIncome);
			tswk_text.setText("￥" + weekIncome);
			tv_this_month.setText("￥" + toMonthIncome);
			tv_last_month.setText("￥" + yearIncome);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Station mode puts yesterday's income into to_day_text. It also relabels tv_last_month_text
	 * as annual, because tv_last_month holds this year's income in this mode.
	 */
	private void toStationIncome(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String total = json.getString("money");
			String yesterdayIncome = json.getString("yesterday");
			String weekIncome = json.getString("thisweek");
			String monthIncome = json.getString("thismonths");
			String yearIncome = json.getString("thisyear");

			sum_money_text.setText(total);
			tv_yesterday.setText("昨日：");
			tv_last_month_text.setText("年度：");

			to_day_text.setText("￥" + yesterdayIncome);
			tswk_text.setText("￥" + weekIncome);
			tv_this_month.setText("￥" + monthIncome);
			tv_last_month.setText("￥" + yearIncome);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// All three timestamps are computed on every click, even when the branch taken uses none
		// of them.
		String mCurrentDayTime = DataUtils.getTime(TimeUtils
				.getCurrentStringTime()); // 今天
		String mTomorrowTime = DataUtils
				.getTime(TimeUtils.getTomorrowTime()); // 明天
		String mYesterDayTime = TimeUtils.mYesterDayTime(); // 昨天
		switch (v.getId()) {
		// The same tile sends a different range in each mode. Courier and spacepar modes send
		// today to tomorrow, while station mode sends yesterday to today, matching the yesterday
		// figure that toStationIncome shows.
		case R.id.rl_yesterday:
			if (intent_tag.equals("my_treasury")) {
				toCourierRecordActivity(mCurrentDayTime, mTomorrowTime);

			} else if (intent_tag.equals("spacepar_treasury")) {
				startActy("SpaceparTreasury", mCurrentDayTime, mTomorrowTime);
			} else if (intent_tag.equals("station_treasury")) {
				toStationHistoryActivity(mYesterDayTime, mCurrentDayTime);
			}
			break;
		// Courier mode sends yesterday to today here, matching the yesterday amount that
		// toMyIncome puts in tswk_text. The other two modes send TimeUtils' current-week and
		// next-week times.
		case R.id.rl_week_layout:
			if (intent_tag.equals("my_treasury")) {
				toCourierRecordActivity(mYesterDayTime, mCurrentDayTime);

			} else if (intent_tag.equals("spacepar_treasury")) {
				startActy("SpaceparTreasury", TimeUtils.mCurrentWeekTime(),
						TimeUtils.getNextWeekTime());
			} else if (intent_tag.equals("station_treasury")) {
				toStationHistoryActivity(TimeUtils.mCurrentWeekTime(),
						TimeUtils.getNextWeekTime());

			}
			break;
		// All three modes send the same current-month to end-of-month pair and differ only in the
		// target screen.
		case R.id.rl_month_layout:
			if (intent_tag.equals("my_treasury")) {
				toCourierRecordActivity(TimeUtils.getCurrtenMonthTime(),
						TimeUtils.getEndMonthTime());

			} else if (intent_tag.equals("spacepar_treasury")) {
				startActy("SpaceparTreasury", TimeUtils.getCurrtenMonthTime(),
						TimeUtils.getEndMonthTime());
			} else if (intent_tag.equals("station_treasury")) {
				toStationHistoryActivity(TimeUtils.getCurrtenMonthTime(),
						TimeUtils.getEndMonthTime());
			}
			break;
		// Courier mode uses this tile for last month (last-month time to current-month time),
		// matching the label set in toMyIncome. The other modes send the current-year to next-year
		// pair.
		case R.id.rl_current_year:

			if (intent_tag.equals("my_treasury")) {
				toCourierRecordActivity(TimeUtils.getLastMonthTime(),
						TimeUtils.getCurrtenMonthTime());

			} else if (intent_tag.equals("spacepar_treasury")) {
				startActy("SpaceparTreasury", TimeUtils.getCurrentYearTime(),
						TimeUtils.getNextYearTime());
			} else if (intent_tag.equals("station_treasury")) {
				toStationHistoryActivity(TimeUtils.getCurrentYearTime(),
						TimeUtils.getNextYearTime());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the spacepar detail screen also receives a key extra, and every caller fixes it to
	 * "SpaceparTreasury"; begintime and endtime are passed through as given.
	 */
	private void startActy(String key, String begintime, String endtime) {
		Intent intent = new Intent();
		intent.putExtra("key", key);
		intent.putExtra("begintime", begintime);
		intent.putExtra("endtime", endtime);
		intent.setClass(this, SpaceparIncomeActivity.class);
		startActivity(intent);
	}

	private void toStationHistoryActivity(String begintime, String endtime) {
		Intent intent = new Intent();
		intent.putExtra("begintime", begintime);
		intent.putExtra("endtime", endtime);
		intent.setClass(this, StationHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * The courier and station detail screens receive only the begintime/endtime pair, with no key
	 * extra.
	 */
	private void toCourierRecordActivity(String begintime, String endtime) {
		Intent intent = new Intent();
		intent.putExtra("begintime", begintime);
		intent.putExtra("endtime", endtime);
		intent.setClass(this, CourierRecordActivity.class);
		startActivity(intent);
	}

}
