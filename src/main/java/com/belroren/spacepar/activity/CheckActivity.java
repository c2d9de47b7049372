/*
 * Shows a list of received mail items loaded from the server, and a drop-down popup of status
 * buttons anchored to the select layout. initData stores the context and, when a token exists,
 * either refreshes the token through AccessTokenUtil first or calls requesCheckData directly. That
 * request asks for page 1 with 10 items and binds the parsed MailListModel list to the ListView
 * through HairListAdapter. A new popup is built each time it is opened, and its six buttons share
 * this activity's onClick.
 */
package com.belroren.spacepar.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.HairListAdapter;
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

/**
 * 入库已验证邮件
 * 
 */
public class CheckActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout all_select_layout;
	private ListView mCheckList;
	private List<MailListModel> mHairList;
	private Context mContext;
	private Token token;
	/**
	 * Set by initmPopupWindowView and set back to null when the popup content is touched; onClick
	 * checks it to choose between dismissing the popup and building a new one.
	 */
	private PopupWindow popupwindow;
	private Button has_apply_button;
	private Button has_accept_button;
	private Button has_affirm_button;
	private Button transport_runing_button;
	private Button delivery_runing_button;
	private Button has_sign_button;

	@Override
	public void setView() {
		setContentView(R.layout.activity_check);
	}

	@Override
	public void initView() {
		mCheckList = (ListView) findViewById(R.id.check_list);
		all_select_layout = (LinearLayout) findViewById(R.id.all_select_layout);
		// Starts as an empty list and is replaced as a whole when the server list arrives.
		mHairList = new ArrayList<MailListModel>();
	}

	@Override
	public void setListener() {
		all_select_layout.setOnClickListener(this);
	}

	/**
	 * If myapp holds no token, nothing is requested and the list stays empty.
	 */
	public void initData(Context context) {
		mContext = context;
		token = myapp.getToken();
		if (null != token) {
			// With an expired session the list is requested only after the refresh reports true,
			// and the token is read again so the request carries the new access token; on false
			// nothing is loaded.
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil accessTokenUtil = new AccessTokenUtil();
				accessTokenUtil.accesstokenrefresh(mContext,
						token.getRefresh_token(), new NetWorkInterface() {
							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();
									requesCheckData();
								}
							}
						});
			} else {
				requesCheckData();
			}
		}
	}

	/**
	 * Each call inflates a new popview_item view and a new PopupWindow, so listeners and button
	 * fields always refer to the popup that is currently open.
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(
				R.layout.popview_item, null,
				false);
		// 创建PopupWindow实例,200,600分别是宽度和高度
		popupwindow = new PopupWindow(customView, 200, 600);
		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content closes it and drops the reference, so the next
				// tap on all_select_layout builds a new one; returning false leaves the touch
				// unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		has_apply_button = (Button) customView.findViewById(R.id.has_apply_button);
		has_accept_button = (Button) customView.findViewById(R.id.has_accept_button);
		has_affirm_button = (Button) customView.findViewById(R.id.has_affirm_button);
		transport_runing_button = (Button) customView.findViewById(R.id.transport_runing_button);
		delivery_runing_button = (Button) customView.findViewById(R.id.delivery_runing_button);
		has_sign_button = (Button) customView.findViewById(R.id.has_sign_button);
		// Clicks on the six buttons reach this activity's onClick, whose switch has no case for
		// their ids, so they end in the default branch.
		has_apply_button.setOnClickListener(this);
		has_accept_button.setOnClickListener(this);
		has_affirm_button.setOnClickListener(this);
		transport_runing_button.setOnClickListener(this);
		delivery_runing_button.setOnClickListener(this);
		has_sign_button.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all_select_layout:
			// Toggles the popup: one that is showing is dismissed but kept, otherwise a new one is
			// built and shown directly below the tapped view at offset 0,0.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(view, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取入库验证列表
	 */
	private void requesCheckData() {
		// Page and size are fixed, so only the first ten items of page 1 are loaded.
		RequestParams map = new RequestParams();
		map.put("page", 1);
		map.put("size", 10);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.MYRECEICELIST, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (null != responseBody) {
							String result = new String(responseBody);
							ResultModel model = ParseModelUtils
									.toModelForResult(result);
							if (model.getCode() == 0) {
								// The data is serialised back to JSON and parsed again, first into
								// the list wrapper and then into MailListModel items, which
								// replace mHairList and are shown in the list.
								Gson gson = new Gson();
								String json = gson.toJson(model.getData());
								ResultListModel listModel = ParseModelUtils
										.toListModeForData(json);
								String json2 = gson.toJson(listModel.getList());
								MailListModel model2 = new MailListModel();
								mHairList = model2.getbase(json2);
								mCheckList.setAdapter(new HairListAdapter(CheckActivity.this, mHairList, null, false, "receive"));
							}
						}
					}

					// On failure the list and adapter are left as they were.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});

	}
}
