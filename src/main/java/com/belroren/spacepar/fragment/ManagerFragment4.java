/*
 * Shows a manager's station page. After the layout is inflated, onViewCreated binds the views,
 * shows or hides sections by the stored station type, and registers this fragment as the click
 * handler that sends each row to its activity. When the page becomes visible, initData takes the
 * token from the host's MyApp and refreshes it first if the session is invalid. requestUserData
 * then posts it to USERMANAGE, and a success fills the texts, saves the returned station type and
 * reapplies visibility. mActivity must be set by onAttach before any load, and the host must be a
 * ManagerMainFragmentTabActivity for the cast in initData.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerMyJoinOrderAty;
import com.belroren.spacepar.activity.ManagerMyRevoleOrderAty;
import com.belroren.spacepar.activity.ManagerMySendOrderAty;
import com.belroren.spacepar.activity.ManagerMyTreasuryActivity;
import com.belroren.spacepar.activity.ManagerNetOrderAty;
import com.belroren.spacepar.activity.ManagerStationOrderAty;
import com.belroren.spacepar.activity.WebAcitivity;
import com.belroren.spacepar.bean.ManagerMangerModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import org.apache.http.Header;

/**
 * 站点管理
 */
public class ManagerFragment4 extends Fragment implements View.OnClickListener {
	/**
	 * Host activity kept from onAttach and used as context for preferences, intents and requests.
	 * It stays null before attach, which setUserVisibleHint tests to decide whether it can load.
	 */
	private Activity mActivity;

	private RelativeLayout station_order_manager_layout;
	private RelativeLayout my_join_order_layout;// 参与订单
	private RelativeLayout my_revolve_order_layout;
	private RelativeLayout my_send_order_layout;
	private RelativeLayout my_net_layout;
	private LinearLayout move_order_layout;
	/**
	 * Both rows open the same activity and differ only in the "key" extra they pass.
	 */
	private RelativeLayout my_treasury_layout, station_treasury_layout; // 仓库
	private RelativeLayout my_AddFun_layout;
	private TextView station_text, site_name_text, service_scope_text,
			join_order_sum_count_text, move_order_sum_count_text,
			send_order_sum_count_text;
	/**
	 * Station type code. "2" shows the move, revolve and station-order sections, and "1" shows the
	 * net section. It is first read from preferences, then replaced by the server's value.
	 */
	private String retStationType = "";
	/**
	 * Null until initData reads it from MyApp. onClick sends an empty suffix when it is null.
	 */
	private Token token;
	private TextView back_user_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are not bound here but in onViewCreated, once the inflated tree is returned.
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment_manager_manager);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceID) {

		// False because the fragment manager attaches the returned view to the container itself.
		return inflater.inflate(layoutResourceID, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		System.out.println("FragmentPage4 onAttach");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Binding here means the text views exist before any click or response handler touches
		// them.
		initView(view);
	}

	private void initView(View v) {
		station_text = (TextView) v.findViewById(R.id.station_text);
		site_name_text = (TextView) v.findViewById(R.id.site_name_text);
		service_scope_text = (TextView) v.findViewById(R.id.service_scope_text);
		join_order_sum_count_text = (TextView) v
				.findViewById(R.id.join_order_sum_count_text);
		move_order_sum_count_text = (TextView) v
				.findViewById(R.id.move_order_sum_count_text);
		send_order_sum_count_text = (TextView) v
				.findViewById(R.id.send_order_sum_count_text);
		station_treasury_layout = (RelativeLayout) v
				.findViewById(R.id.station_treasury_layout);
		back_user_text = (TextView) v.findViewById(R.id.back_user_text);

		move_order_layout = (LinearLayout) v.findViewById(R.id.move_order_layout);

		my_treasury_layout = (RelativeLayout) v
				.findViewById(R.id.my_treasury_layout);
		my_join_order_layout = (RelativeLayout) v
				.findViewById(R.id.my_join_order_layout);
		my_revolve_order_layout = (RelativeLayout) v
				.findViewById(R.id.my_revolve_order_layout);
		my_send_order_layout = (RelativeLayout) v
				.findViewById(R.id.my_send_order_layout);
		my_net_layout = (RelativeLayout) v.findViewById(R.id.my_net_layout);
		my_AddFun_layout = (RelativeLayout) v
				.findViewById(R.id.my_AddFun_layout);
		station_order_manager_layout = (RelativeLayout) v
				.findViewById(R.id.station_order_manager_layout);
		// isDisplay below sets this same row again from the station type, so that later call
		// decides what shows.
		if (PreferenceUtils.getPrefString(mActivity, "stationid", "")
				.equals("")) {
			my_revolve_order_layout.setVisibility(View.GONE);
		} else {
			my_revolve_order_layout.setVisibility(View.VISIBLE);
		}

		// Cached from the last successful response. On a first run it is empty, which hides every
		// type-specific section until the server answers.
		retStationType = PreferenceUtils.getPrefString(mActivity,
				"retStationType", "");

		isDisplay();
		
		setListener();

	}

	/**
	 * Traced cases: "2" gives move, revolve and station-order VISIBLE and net GONE; "1" gives net
	 * VISIBLE and the other three GONE; any other value, "" included, gives all four GONE. Rows
	 * not named here keep the visibility set in the layout.
	 */
	private void isDisplay() {

		if (retStationType.equals("2")) {
			move_order_layout.setVisibility(View.VISIBLE);
			my_revolve_order_layout.setVisibility(View.VISIBLE);
			station_order_manager_layout.setVisibility(View.VISIBLE);
		} else {
			move_order_layout.setVisibility(View.GONE);
			my_revolve_order_layout.setVisibility(View.GONE);
			station_order_manager_layout.setVisibility(View.GONE);
		}

		if (retStationType.equals("1")) {
			my_net_layout.setVisibility(View.VISIBLE);
		} else {
			my_net_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Nine views share this fragment as listener, and onClick tells them apart by view id.
	 */
	public void setListener() {
		back_user_text.setOnClickListener(this);
		my_treasury_layout.setOnClickListener(this);
		my_join_order_layout.setOnClickListener(this);
		my_revolve_order_layout.setOnClickListener(this);
		my_send_order_layout.setOnClickListener(this);
		my_net_layout.setOnClickListener(this);
		my_AddFun_layout.setOnClickListener(this);
		station_order_manager_layout.setOnClickListener(this);
		station_treasury_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_user_text:
			// Finishing the host after starting the user-side tab activity keeps Back from
			// returning to this manager page.
			startActivity(new Intent(mActivity, MainFragmentTabActivity.class));
			mActivity.finish();
			break;
		case R.id.my_join_order_layout:
			startActivity(new Intent(mActivity, ManagerMyJoinOrderAty.class));
			break;
		case R.id.my_revolve_order_layout:
			startActivity(new Intent(mActivity, ManagerMyRevoleOrderAty.class));
			break;
		case R.id.my_send_order_layout:
			startActivity(new Intent(mActivity, ManagerMySendOrderAty.class));
			break;

		// Passes "my_treasury" as the key, while the station row passes "station_treasury" to the
		// same activity.
		case R.id.my_treasury_layout: {
			Intent myTreasuryIntent = new Intent();
			myTreasuryIntent.putExtra("key", "my_treasury");
			myTreasuryIntent.setClass(getActivity(),
					ManagerMyTreasuryActivity.class);
			startActivity(myTreasuryIntent);
		}

			break;

		case R.id.station_treasury_layout: {
			Intent intent = new Intent();
			intent.putExtra("key", "station_treasury");
			intent.setClass(getActivity(), ManagerMyTreasuryActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.my_net_layout:
			startActivity(new Intent(mActivity, ManagerNetOrderAty.class));
			break;
		case R.id.station_order_manager_layout: {
			Intent intent = new Intent();
			intent.setClass(mActivity, ManagerStationOrderAty.class);
			startActivity(intent);
		}

			break;
		case R.id.my_AddFun_layout: {

			Intent intent = new Intent();
			// This uses the token that initData stored in this fragment. Without one the page is
			// opened with no token, and asks the user to log in.
			intent.putExtra("url", WholeApi.INFORMATION + (token == null ? "" : token.getAccess_token()));
			intent.setClass(mActivity, WebAcitivity.class);
			startActivity(intent);
			break;

		}
		default:
			break;
		}
	}

	private void initData() {
		// Fails with a ClassCastException if the fragment is hosted by any other activity type.
		ManagerMainFragmentTabActivity act = (ManagerMainFragmentTabActivity) mActivity;
		final MyApp myapp = act.myapp;
		// With no token nothing is requested, and the views keep whatever they showed before.
		token = myapp.getToken();
		if (token != null) {
			System.out.println("token" + token.getUid());
			// An invalid session is refreshed with the refresh token first. On success the
			// callback re-reads the new token from MyApp before requesting, and on failure no
			// request is made.
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(mActivity, token.getRefresh_token(),
						new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();
									requestUserData();
								}

							}
						});
			} else {
				requestUserData();
			}
		}
	}

	private void requestUserData() {
		RequestParams map = new RequestParams();
		// Both callers reach here only after initData has found a token.
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.USERMANAGE, map,
				new MyAsyncHttpResponseHandler(mActivity) {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// An empty body is ignored, so the screen stays as it was.
						if (arg2 != null) {
							System.out.println("ManagerFragment4.arg2="
									+ new String(arg2));
							String result = new String(arg2);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// Code 0 means success. Any other code shows the server's message as a
							// toast and leaves the views unchanged.
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								// The data object is turned back into JSON because
								// ManagerMangerModel parses from a string.
								String dataJSon = gson.toJson(resultModel
										.getData());
								ManagerMangerModel model = new ManagerMangerModel();
								model = model.getModel(dataJSon);
								System.out.println("mangerModel = "
										+ model.toString());
								station_text.setText(model.getStation());
								site_name_text.setText(model.getStationName());
								join_order_sum_count_text.setText(model
										.getMyCountJ());
								move_order_sum_count_text.setText(model
										.getMyCountT());
								send_order_sum_count_text.setText(model
										.getMyCountD());
								service_scope_text.setText(model
										.getStationNote());
								// Saved so the next initView shows the right sections at once, and
								// also applied now through isDisplay.
								PreferenceUtils.setPrefString(mActivity,
										"retStationType",
										model.getRetStationType());
								retStationType = model.getRetStationType();
								isDisplay();
							} else {
								SpaceparUtils.showToast(mActivity,
										resultModel.getMsg());
							}
						}
					}

				});
	}

	/**
	 * Set when setUserVisibleHint has loaded the page. A hint that comes before attach loads
	 * nothing and leaves it unset, so onResume loads instead.
	 */
	private boolean isVisibleHint = false;

	@Override
	public void onResume() {
		super.onResume();
		// After a visible hint that came post-attach has set the flag, resumes skip loading and
		// only later visible hints reload.
		if (getUserVisibleHint() && !isVisibleHint) {
			initData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Data reloads each time this page becomes visible, not when the view is created. Before
		// attach there is no activity yet, and onResume loads the page.
		if (isVisibleToUser) {
			System.out.println("4aaaaaaa");
			/* fragment可见时加载数据 */
			isVisibleHint = mActivity != null;
			if (isVisibleHint) {
				initData();
			}

		} else {
			System.out.println("4bbbbbbbb");
			/* fragment不可见时不执行操作 */

		}
	}
}
