/*
 * Loads the user's sent mail list and offers a drop-down popup plus a link to the send form.
 * initData takes the app's token. If the session is no longer valid, it first refreshes the token
 * through AccessTokenUtil and requests data only after the refresh reports success; otherwise it
 * requests data at once. requestHairData fetches the first page of ten items and parses them into
 * mHairList. The popup is rebuilt each time it opens and closes on a second tap of
 * all_select_layout or on a touch inside it.
 */
package com.belroren.spacepar.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.MailListModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HairActivity extends BaseActivity implements OnClickListener {
	private TextView navigation_right_text;
	private Token token;
	private List<MailListModel> mHairList;
	private ListView mHair_listView;
	private Context mContext;
	private LinearLayout all_select_layout;
	private PopupWindow popupwindow;
	private Button has_apply_button, has_accept_button,
			delivery_runing_button, transport_runing_button, has_sign_button,
			has_affirm_button;

	@Override
	public void setView() {
		setContentView(R.layout.activity_hair);
	}

	@Override
	public void initView() {
		navigation_right_text = (TextView) findViewById(R.id.navigation_right_text);
		mHair_listView = (ListView) findViewById(R.id.hair_list);
		all_select_layout = (LinearLayout) findViewById(R.id.all_select_layout);
		mHairList = new ArrayList<MailListModel>();
		
	}

	@Override
	public void setListener() {
		all_select_layout.setOnClickListener(this);
		navigation_right_text.setOnClickListener(this);
	}

	public void initData(Context context) {
		mContext = context;
		token = myapp.getToken();
		// If no token is stored, nothing is requested.
		if (token != null) {
			if (!myapp.isValidSession()) { // 未获取access_token---session过期
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(mContext, token.getRefresh_token(),
						new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									// The token is read again after the refresh so the request
									// uses whatever token the app now holds.
									token = myapp.getToken();
									requestHairData();
								}
							}
						});
			} else {
				requestHairData();
			}
		}
	}

	public void initmPopupWindowView() {

		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);

		// Width 200 and height 600 are pixel sizes passed directly to PopupWindow.
		popupwindow = new PopupWindow(customView, 200, 600);

		customView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Setting the field to null after dismissal makes the next tap on
				// all_select_layout build a new popup. Returning false lets the touch continue to
				// the views inside.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;

				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_select_layout:
			// A tap while the popup is open closes it; otherwise a new popup is inflated and
			// anchored under the tapped row.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.navigation_right_text:
			Intent intent = new Intent(HairActivity.this,
					ApplySendMailActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 请求json所有寄件邮件信息
	 */
	private void requestHairData() {
		// Only page 1 with 10 items is requested, authorised by the current access token.
		RequestParams map = new RequestParams();
		map.put("page", 1);
		map.put("size", 10);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.get(WholeApi.MYSENDLIST, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// On code 0, the data and then its list are turned into text with
							// String.valueOf and parsed by MailListModel.getbase, which replaces
							// mHairList.
							if (resultModel.getCode() == 0) {
								String data = String
										.valueOf(resultModel.getData());
								ResultListModel list = ParseModelUtils
										.toListModeForData(data);
								String listJSON = String.valueOf(list.getList());
								MailListModel hairListModel = new MailListModel();
								mHairList = hairListModel.getbase(listJSON);
								for (int i = 0; i < mHairList.size(); i++) {
									MailListModel model = mHairList.get(i);
								}
							}
						}

					}
				});
	}

}
