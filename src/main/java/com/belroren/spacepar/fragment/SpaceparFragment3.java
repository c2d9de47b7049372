/*
 * Shows the signed-in user's summary (a transaction count, a grade and the latest transaction
 * date) and links to the history, treasury and main screens. Loading runs through requestToken,
 * which refreshes an expired session before requestSpaceparInfo posts the access token and fills
 * the three text views from the response. setUserVisibleHint loads each time the tab becomes
 * visible, and onResume covers the case where that hint arrived before the fragment was attached.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.ManagerMyTreasuryActivity;
import com.belroren.spacepar.activity.SpaceparHistoryActivity;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceparFragment3 extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private static final String TAG = "TAGSpaceparFragment3";
	private TextView back_user_text;
	private MyApp myapp;
	/**
	 * Set only in requestToken; onResume treats its null value as a sign that no load has started
	 * yet.
	 */
	private Token token;
	private RelativeLayout spacepar_person_history_layout, my_treasury_layout;
	/**
	 * Filled only by a successful requestSpaceparInfo response; otherwise they keep the text from
	 * the layout.
	 */
	private TextView text_countTrans, text_grade, text_latesttranstime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment_spacepar_tab3);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceID) {
		return inflater.inflate(layoutResourceID, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		back_user_text = (TextView) view.findViewById(R.id.back_user_text);
		spacepar_person_history_layout = (RelativeLayout) view
				.findViewById(R.id.spacepar_person_history_layout);
		my_treasury_layout = (RelativeLayout) view
				.findViewById(R.id.my_treasury_layout);
		text_countTrans = (TextView) view.findViewById(R.id.text_countTrans);
		text_grade = (TextView) view.findViewById(R.id.text_grade);
		text_latesttranstime = (TextView) view
				.findViewById(R.id.text_latesttranstime);
		setOnClickListener();
	}

	private void setOnClickListener() {
		back_user_text.setOnClickListener(this);
		spacepar_person_history_layout.setOnClickListener(this);
		my_treasury_layout.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_user_text:

			// The main screen is started with NEW_TASK and the host activity is then finished, so
			// pressing back does not return here.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mActivity, MainFragmentTabActivity.class);
			startActivity(intent);
			mActivity.finish();
			break;
		case R.id.spacepar_person_history_layout:
			startAty(SpaceparHistoryActivity.class);
			break;
		case R.id.my_treasury_layout:
			Intent intent2 = new Intent();
			// Unlike the history link, this intent carries an extra and is built from
			// getActivity() rather than mActivity.
			intent2.putExtra("key", "spacepar_treasury");
			intent2.setClass(getActivity(), ManagerMyTreasuryActivity.class);
			startActivity(intent2);

			break;

		}
	}

	private void startAty(Class<?> cls) {
		startActivity(new Intent(mActivity, cls));
	}

	private void requestToken() {
		// The cast assumes the host is SpaceparFragmentTabActivity; mActivity is null until
		// onAttach, so nothing is loaded before then.
		SpaceparFragmentTabActivity act = (SpaceparFragmentTabActivity) mActivity;
		if (act != null) {
			final MyApp myapp = act.myapp;
			token = myapp.getToken();
			// With no stored token, or with a refresh that reports false, no info request is sent.
			if (token != null) {
				if (!myapp.isValidSession()) {
					AccessTokenUtil util = new AccessTokenUtil();
					util.accesstokenrefresh(mActivity,
							token.getRefresh_token(),
							new NetWorkInterface() {
								@Override
								public void CallBack(boolean result) {
									if (result) {
										// The token is read again so that the request carries the
										// refreshed access token.
										token = myapp.getToken();
										requestSpaceparInfo();
									}
								}
							});
				} else {
					requestSpaceparInfo();
				}
			}
		}

	}

	private void requestSpaceparInfo() {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPARMONEY, map,
				new MyAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String Result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							// A non-zero code or a null body leaves the views unchanged and shows
							// no message.
							if (resultModel.code == 0) {
								Gson gson = new Gson();
								// data is turned back into JSON text so that org.json can read
								// named fields from it.
								String jsonStr = gson.toJson(resultModel
										.getData());
								try {
									JSONObject json = new JSONObject(jsonStr);
									// All three reads happen before any setText, so a single
									// missing or mistyped field throws JSONException and leaves
									// all three views unchanged.
									int countTrans = json.getInt("countTrans");
									String grade = json.getString("grade");
									String latesttranstime = json
											.getString("latesttranstime");
									text_countTrans
											.setText(countTrans + "");
									text_grade.setText(grade);
									// latesttranstime is formatted by SpaceparUtils.getStrTime
									// with the "yyyy-MM-dd" pattern before it is displayed.
									String time = SpaceparUtils.getStrTime(
											latesttranstime, "yyyy-MM-dd");
									text_latesttranstime.setText(time);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

	}

	/**
	 * Data is loaded each time the tab becomes visible; before onAttach, mActivity is null and
	 * requestToken does nothing, so onResume loads it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			requestToken();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// token is still unset when the visible hint came before onAttach.
		if (token == null && getUserVisibleHint()) {
			requestToken();
		}
	}

}
