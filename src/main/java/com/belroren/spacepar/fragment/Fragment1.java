/*
 * Home screen of the app: it binds the home layout, sends each tap to another screen based on
 * login and the stored courier/spacepar role, and loads the latest orders, the user's profile and
 * a top advert image. The profile and order requests share the access token from the host's MyApp,
 * refreshed first when the session is no longer valid. A background thread walks homeOrderList
 * every 5 seconds and posts SHOW_NEXT messages to mHandler, which updates the order text and flips
 * the ViewFlipper. The first view creation also asks the server for an app update; the download
 * thread reports to the same handler, and the installer only opens once the file's signer matches
 * the installed app. onAttach must run first, because every preference read, cast and intent goes
 * through mActivity.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.ApplySendMailActivity;
import com.belroren.spacepar.activity.FreightQueryActivity;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.activity.MyInfoDataAty;
import com.belroren.spacepar.activity.RegisterWebAcitivity;
import com.belroren.spacepar.activity.ServiceScopeActivity;
import com.belroren.spacepar.activity.SpaceparPersonActivity;
import com.belroren.spacepar.activity.SpaceparRegisterWebAcitivity;
import com.belroren.spacepar.bean.HomeNewOrderModel;
import com.belroren.spacepar.bean.MyInfoModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.TopImageModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every view that setListener registers. The class assumes its host activity
 * is a MainFragmentTabActivity whenever it fetches data.
 */
public class Fragment1 extends Fragment implements OnClickListener {

	private ImageView home_top_img;
	private TextView mLoginText;
	private ImageView user_head_image;

	// 快递查询
	private Button freight_query_button;
	// 申请快递
	private Button apply_send_mail_button;

	private EditText home_order_search;

	private Button scan_sign_mail_button;

	private Button service_scope_button;

	/**
	 * Role code written by requestMyInfoData: "0" staff only, "1" spacepar only, "2" both, ""
	 * neither. It is also saved under the same preference key. The person layout and button read
	 * this field, while the scan and role buttons read the saved preference, so the two can differ
	 * until the profile request returns.
	 */
	private String mMailPersonAndSapcepar = "";

	// 最新的快件订单信息
	private  static HomeNewOrderModel newOrderModel;
	/**
	 * Rotation thread. requestNewOrder starts a new one only when none exists or the previous one
	 * has ended.
	 */
	private Thread thread;
	private ViewFlipper mFlipper;

	/**
	 * Written only by mHandler from the order in a SHOW_NEXT message: time, date, then station,
	 * info, staff name and mobile.
	 */
	private TextView time_txt, time_years_txt, mail_status_txt;
	// 自由快递员layout
	private LinearLayout freedom_mail_person_layout;
	private Button person_button;

	// 空间客layout
	private LinearLayout freedom_mail_person_layout1;
	private Button mail_person_button, spacepar_person_button;

	private LinearLayout order_status_layout;

	/**
	 * Set in onAttach. setUserVisibleHint checks it for null, because the pager can call that
	 * before attachment.
	 */
	private Activity mActivity;
	MyApp myapp;
	/**
	 * Re-read from MyApp by initWithData, requestMyInfoData and the mail person button; the
	 * spacepar button uses whatever value is held at that moment.
	 */
	private Token token;

	/**
	 * Replaced as a whole on the main thread by requestNewOrder, and read by the rotation thread
	 * and the flipper click.
	 */
	private List<HomeNewOrderModel> homeOrderList;

	/**
	 * Loop condition of myRunable. onStop and a hidden hint clear it, so the thread ends after its
	 * current pass; requestNewOrder sets it again when the list is not empty.
	 */
	private boolean isRun = false;

	/**
	 * SHOW_NEXT, DOWNLOAD, DOWNLOAD_ING, DOWNLOAD_END and DOWNLOAD_FAIL share one handler, so their values must
	 * stay distinct.
	 */
	private final int SHOW_NEXT = 9;

	private String orderCode;

	/**
	 * Static, so the last advert URL outlives a single fragment instance.
	 */
	private static String topImage = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.activity_home);
	}

	/**
	 * attachToRoot is false because the fragment manager attaches the returned view to the
	 * container itself.
	 */
	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {

		return inflater.inflate(layoutResourceId, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that callbacks arriving after network requests can still reach a context for
		// preferences, toasts and intents.
		mActivity = activity;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// isUpdate starts true for each instance, so the update check runs on the first view
		// creation only and not when the view is rebuilt later.
		if (isUpdate) {
			isUpdate = false;
			// 请求更新
			requestUpdate();
		}

		home_top_img = (ImageView) view.findViewById(R.id.home_top_img);
		mLoginText = (TextView) view.findViewById(R.id.user_login_txt);
		user_head_image = (ImageView) view.findViewById(R.id.user_head_image);
		freight_query_button = (Button) view
				.findViewById(R.id.freight_query_button);
		apply_send_mail_button = (Button) view
				.findViewById(R.id.apply_send_mail_button);
		scan_sign_mail_button = (Button) view
				.findViewById(R.id.scan_sign_mail_button);
		service_scope_button = (Button) view
				.findViewById(R.id.service_scope_button);

		order_status_layout = (LinearLayout) view
				.findViewById(R.id.order_status_layout);

		time_txt = (TextView) view.findViewById(R.id.time_txt);
		time_years_txt = (TextView) view.findViewById(R.id.time_years_txt);
		mail_status_txt = (TextView) view.findViewById(R.id.mail_status_txt);

		freedom_mail_person_layout = (LinearLayout) view
				.findViewById(R.id.freedom_mail_person_layout);
		person_button = (Button) view.findViewById(R.id.person_button);

		freedom_mail_person_layout1 = (LinearLayout) view
				.findViewById(R.id.freedom_mail_person_layout1);
		mail_person_button = (Button) view.findViewById(R.id.mail_person_button);
		spacepar_person_button = (Button) view
				.findViewById(R.id.spacepar_person_button);

		mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

		home_order_search = (EditText) view.findViewById(R.id.home_order_search);
		// Only the search IME action is handled; returning false leaves the event unconsumed for
		// default handling.
		home_order_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					orderCode = home_order_search.getText().toString().trim();
					// A blank or all-space entry shows a toast instead of opening the detail
					// screen.
					if (orderCode.trim().length() > 0) {
						requestMailDetail(orderCode);
					} else {
						SpaceparUtils.showToast(mActivity, "请输入快递号");
					}
				}
				return false;
			}
		});

		setListener();
	}

	public void setListener() {
		mLoginText.setOnClickListener(this);
		user_head_image.setOnClickListener(this);
		freight_query_button.setOnClickListener(this);
		apply_send_mail_button.setOnClickListener(this);
		scan_sign_mail_button.setOnClickListener(this);
		service_scope_button.setOnClickListener(this);
		freedom_mail_person_layout.setOnClickListener(this);
		mFlipper.setOnClickListener(this);
		person_button.setOnClickListener(this);
		spacepar_person_button.setOnClickListener(this);
		mail_person_button.setOnClickListener(this);
	}

	private Handler handler;
	private Runnable runnable;

	@Override
	public void onClick(View v) {
		// Each case reads login and role at tap time, so a change in preferences takes effect on
		// the next tap without rebinding.
		switch (v.getId()) {
		case R.id.user_login_txt:
			startActivity(new Intent(mActivity, LoginActivity.class));
			break;
		case R.id.user_head_image:
			mActivity.startActivity(new Intent(mActivity, MyInfoDataAty.class));
			break;
		case R.id.flipper:
			// index normally names the order last posted to the flipper, so the detail screen
			// opens for the courier id of the visible entry, turned into a string.
			HomeNewOrderModel model = homeOrderList.get(index);
			requestMailDetail(model.getCourierid() + "");
			break;
		case R.id.apply_send_mail_button:
			// An empty uid means not logged in, so the login screen opens instead of the send
			// form.
			if (PreferenceUtils.getPrefString(mActivity, "uid", "").equals("")) {
				startActivity(new Intent(mActivity, LoginActivity.class));
			} else {
				startActivity(new Intent(mActivity, ApplySendMailActivity.class));
			}
			break;
		case R.id.scan_sign_mail_button:
			Intent intent = new Intent();
			intent.setClass(mActivity, MipcaActivityCapture.class);
			String mPerson_Spacepar = PreferenceUtils.getPrefString(mActivity,
					"mMailPersonAndSapcepar", "");
			// The extra is added only for stored roles other than "" and "1", that is "0" and "2".
			// With "1" or no role the scanner opens without it.
			if (!mPerson_Spacepar.equals("")) {
				if (!mPerson_Spacepar.equals("1")) {
					intent.putExtra("intentTemp", "ManagerMainFragmentTabActivity");
				}
			}

			startActivity(intent);
			break;
		case R.id.service_scope_button:
			startActivity(new Intent(mActivity, ServiceScopeActivity.class));
			break;
		case R.id.freight_query_button:
			startActivity(new Intent(mActivity, FreightQueryActivity.class));
			break;
		case R.id.freedom_mail_person_layout:
			// "0" switches to the manager tabs and finishes this activity so it does not stay
			// under them; "1" opens the spacepar screen; "2" and "" do nothing.
			if (mMailPersonAndSapcepar.equals("0")) {
				startActivity(new Intent(mActivity, ManagerMainFragmentTabActivity.class));
				mActivity.finish();
			} else if (mMailPersonAndSapcepar.equals("1")) {
				startActivity(new Intent(mActivity, SpaceparPersonActivity.class));
			}
			break;
		case R.id.person_button:
			if (mMailPersonAndSapcepar.equals("0")) {
				Intent intent1 = new Intent();
				intent1.setClass(mActivity, ManagerMainFragmentTabActivity.class);
				mActivity.startActivity(intent1);
				mActivity.finish();
			} else if (mMailPersonAndSapcepar.equals("1")) {
				startActivity(new Intent(mActivity, SpaceparPersonActivity.class));
			}
			break;
		case R.id.spacepar_person_button:
			// Without a uid the registration page opens with the bare URL. With a uid, any role
			// except "" and "0" ("1" or "2") switches to the spacepar tabs. Otherwise the access
			// token is appended to the same URL.
			String uid1 = PreferenceUtils.getPrefString(mActivity, "uid", "");
			String mPerson_Spacepar1 = PreferenceUtils.getPrefString(mActivity, "mMailPersonAndSapcepar", "");
			if (uid1.equals("")) {
				SpaceparUtils.ToastMessage(mActivity, "没有空间客权限。");
				Intent intent1 = new Intent();
				intent1.putExtra("url", WholeApi.SPACEPARREGISTER + "");
				intent1.setClass(mActivity, SpaceparRegisterWebAcitivity.class);
				startActivity(intent1);
			} else {
				if (!mPerson_Spacepar1.equals("") && !mPerson_Spacepar1.equals("0")) {
					startActivity(new Intent(mActivity, SpaceparFragmentTabActivity.class));
					mActivity.finish();
				} else {
					SpaceparUtils.ToastMessage(mActivity, "没有空间客权限。");
					Intent intent1 = new Intent();
					intent1.putExtra("url", WholeApi.SPACEPARREGISTER + "" + token.getAccess_token());
					intent1.setClass(mActivity, SpaceparRegisterWebAcitivity.class);
					startActivity(intent1);
				}
			}
			break;
		case R.id.mail_person_button:
			String uid = PreferenceUtils.getPrefString(mActivity, "uid", "");
			String mPerson_Spacepar2 = PreferenceUtils.getPrefString(mActivity, "mMailPersonAndSapcepar", "");
			System.out.println("mPerson_Spacepar = "+mPerson_Spacepar2);
			// Refreshes the token before the branch below appends it to the registration URL.
			MainFragmentTabActivity act = (MainFragmentTabActivity) mActivity;
			myapp = act.myapp;
			token = myapp.getToken();
			if (uid.equals("")) {
				Intent intent1 = new Intent();
				intent1.putExtra("url", WholeApi.STAFFREGISTER + "");
				intent1.setClass(mActivity, RegisterWebAcitivity.class);
				startActivity(intent1);
			} else {
				// Roles "0" and "2" open the manager tabs; "1" or no role shows the permission
				// toast and opens staff registration with the token appended.
				if (!mPerson_Spacepar2.equals("") && !mPerson_Spacepar2.equals("1")) {
					startActivity(new Intent(mActivity,ManagerMainFragmentTabActivity.class));
					mActivity.finish();
				} else {
					SpaceparUtils.ToastMessage(mActivity, "没有自由快递员权限。");
					Intent intent1 = new Intent();
					intent1.putExtra("url", WholeApi.STAFFREGISTER + "" + token.getAccess_token());
					intent1.setClass(mActivity, RegisterWebAcitivity.class);
					startActivity(intent1);
					System.out.println("url  ="+WholeApi.STAFFREGISTER + "" + token.getAccess_token());
				}
			}

			break;
		default:
			break;
		}
	}

	// 获取网络数据
	private void initWithData() {
		// Nothing is fetched without a token. With an expired session the refresh token is
		// exchanged first, and only a successful refresh leads to the two requests, after the new
		// token is re-read from MyApp. A valid session requests both at once.
		MainFragmentTabActivity act = (MainFragmentTabActivity) mActivity;
		myapp = act.myapp;
		token = myapp.getToken();

		if (token != null) {
			if (!myapp.isValidSession()) {
				// 请求新的access_token
				if (token != null) {
					System.out.println("is not ValidSession");
					AccessTokenUtil util = new AccessTokenUtil();
					util.accesstokenrefresh(mActivity, token.getRefresh_token(), new NetWorkInterface() {

						@Override
						public void CallBack(boolean result) {
							if (result) {
								// The token is read again here because the refresh replaced it in
								// MyApp after the outer read.
								MainFragmentTabActivity act = (MainFragmentTabActivity) mActivity;
								MyApp actMyapp = act.myapp;
								token = actMyapp.getToken();
								requestNewOrder();
								requestMyInfoData();
							}
						}
					});
				}
			} else {
				requestNewOrder();
				requestMyInfoData();
			}
		}
	}

	/**
	 * Posts uid and access token. A null body does nothing and a non-zero code hides the flipper.
	 * Code 0 parses the list through Gson round trips: the data object is turned back into JSON,
	 * read as a list model, and its list is turned into JSON again for HomeNewOrderModel.getbase.
	 */
	private void requestNewOrder() {
		String uid = PreferenceUtils.getPrefString(mActivity, "uid", "");
		RequestParams map = new RequestParams();
		map.put("uid", uid);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.NEWORDER, map, new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					if (resultModel.getCode() == 0) {
						Gson gson = new Gson();
						String data = gson.toJson(resultModel.getData());
						ResultListModel list = ParseModelUtils.toListModeForData(data);
						String listJSON = gson.toJson(list.getList());
						HomeNewOrderModel orderModel = new HomeNewOrderModel();
						homeOrderList = orderModel.getbase(listJSON);
						// The rotation starts again at the new list's first entry, which the
						// flipper click can read at once.
						index = 0;
						// isRun must be set before the thread starts, since the loop checks it
						// first and would end at once. An empty list leaves the flipper's
						// visibility unchanged and only stops the rotation.
						if (homeOrderList.size() > 0) {
							isRun = true;
							mFlipper.setVisibility(View.VISIBLE);
						} else {
							isRun = false;
						}
						
						// A thread still alive, for example while sleeping, picks up the new list
						// and flag by itself, so starting a second one would post each order
						// twice.
						if (thread == null || !thread.isAlive()) {
							thread = new Thread(myRunable);
							thread.start();
						}
						
					} else {
						mFlipper.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	// 跳转到快件详情
	private void requestMailDetail(String code) {
		// The detail screen gets the number under the "code" extra, either typed in or taken from
		// the flipper entry.
		Intent intent = new Intent();
		intent.putExtra("code", code);
		intent.setClass(mActivity, MailDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * GETs the profile at USER_INFO plus the uid, sending the access token as a parameter, and
	 * copies its fields into preferences. An empty uid sends no request.
	 */
	private void requestMyInfoData() {
		MainFragmentTabActivity act = (MainFragmentTabActivity) mActivity;
		MyApp myapp = act.myapp;
		token = myapp.getToken();
		if (token != null) {

			RequestParams map = new RequestParams();

			map.put("access_token", token.getAccess_token());
			if (!token.getUid().equals("")) {
				System.out.println(WholeApi.USER_INFO + token.getUid());
				AsyncHttpClientUtils.get(WholeApi.USER_INFO + token.getUid(), map,
						new MyAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
						String resutlJson = new String(responseBody);
						ManagerLog.d("用户信息：" + resutlJson);
						Gson gson = new Gson();
						Type t = new TypeToken<ResultModel>() {
						}.getType();
						ResultModel resultModel = gson.fromJson(resutlJson, t);
						if (resultModel.code == 0) {
							String data = gson.toJson(resultModel.getData());
							if (data != null) {
								Gson infoGson = new Gson();
								Type infoType = new TypeToken<MyInfoModel>() {
								}.getType();
								MyInfoModel infoModel = infoGson.fromJson(data, infoType);
								PreferenceUtils.setPrefString(mActivity, "nickname", infoModel.getNickname());
								PreferenceUtils.setPrefString(mActivity, "name", infoModel.getName());
								PreferenceUtils.setPrefString(mActivity, "gender", infoModel.getGender());
								PreferenceUtils.setPrefString(mActivity, "mobile", infoModel.getMobile());
								PreferenceUtils.setPrefInt(mActivity, "staffid", infoModel.getStaff_id());
								PreferenceUtils.setPrefString(mActivity, "grade", infoModel.getGrade());
								PreferenceUtils.setPrefString(mActivity, "stationid", infoModel.getStationid());
								PreferenceUtils.setPrefString(mActivity, "invitationcode", infoModel.getInvitationcode());
								PreferenceUtils.setPrefFloat(mActivity, "money", infoModel.getMoney());
								// Role from the two ids: staff 5 with spacepar 0 gives "0" and a
								// freelance courier label; staff 0 with spacepar 7 gives "1" and a
								// spacepar label. Both positive gives "2" and leaves the button
								// unchanged; any other pair gives "".
								if (infoModel.getStaff_id() > 0 && infoModel.getSpacepar_id() > 0) {
									PreferenceUtils.setPrefBoolean(mActivity, "isPaceparPerson", true);
									mMailPersonAndSapcepar = "2";
								} else if (infoModel.getStaff_id() > 0 && infoModel.getSpacepar_id() == 0) {
									PreferenceUtils.setPrefBoolean(mActivity, "isPaceparPerson", false);
									mMailPersonAndSapcepar = "0";
									person_button.setText("自由快递员");
									Drawable leftImage = SpaceparUtils.drawbleLeftImage(mActivity,R.drawable.freedom_person);
									person_button.setCompoundDrawables(leftImage, null, null, null);

								} else if (infoModel.getStaff_id() == 0 && infoModel.getSpacepar_id() > 0) {
									PreferenceUtils.setPrefBoolean(mActivity, "isPaceparPerson", true);
									mMailPersonAndSapcepar = "1";
									person_button.setText("空间客");
									Drawable leftImage = SpaceparUtils.drawbleLeftImage(mActivity,R.drawable.spacepar_icon_image);
									person_button.setCompoundDrawables(leftImage, null, null, null);
								} else {
									PreferenceUtils.setPrefBoolean(mActivity, "isPaceparPerson", false);
									mMailPersonAndSapcepar = "";
								}
								// Saved so the scan and role buttons, which read preferences, see
								// the same role.
								PreferenceUtils.setPrefString(mActivity, "mMailPersonAndSapcepar", mMailPersonAndSapcepar);
								
							}
						}    
					}
				});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag makes the next onResume fetch again while the page is still the
		// visible one.
		isVisibleHint = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the rotation thread after its current pass and resets both visibility flags.
		isRun = false;
		isSelect = false;
		isVisibleHint = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The advert is fetched on every resume, while the user's data only comes when the
		// conditions below hold.
		requestHomeTopImage();
		// The rotation starts again from the first order.
		index = 0;
		home_order_search.setText("");
		String uid = PreferenceUtils.getPrefString(mActivity, "uid", "");
		if (uid.equals("")) {
			mLoginText.setVisibility(View.VISIBLE);
			user_head_image.setVisibility(View.GONE);
		} else {
			mLoginText.setVisibility(View.GONE);
			user_head_image.setVisibility(View.VISIBLE);
		}
		
		// Shows the last displayed order (held in a static field) right away. arg1 stays 0 when
		// there is no list, so the handler rewrites the text without a flip animation.
		if (newOrderModel!=null) {
			Message msg = new Message();
			msg.what = SHOW_NEXT;
			msg.obj = newOrderModel;
			if(homeOrderList!=null)
			{
				msg.arg1 = homeOrderList.size();
			}
			mHandler.sendMessage(msg);
		}

		// Fetches only while this page is visible and setUserVisibleHint has not already fetched
		// since the last pause, so the two callbacks do not request twice.
		if (getUserVisibleHint() == true && isVisibleHint == false) {
			// 获取数据
			if (!uid.equals("")) {
				initWithData();
			}
		}
	}

	private boolean isVisibleHint = false;
	private boolean isSelect = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The pager calls this as pages change; a visible page fetches at once and marks itself as
		// fetched.
		super.setUserVisibleHint(isVisibleToUser);
		// Before onAttach there is no context yet: the flag stays clear and onResume fetches.
		if (isVisibleToUser && mActivity != null) {// 可见
			System.out.println("setUserVisibleHint");
			String uid = PreferenceUtils.getPrefString(mActivity, "uid", "");
			if (!uid.equals("")) {
				// 获取数据
				initWithData();
			}
			isVisibleHint = true;
		} else {// 不可见
			// Hiding the page stops the rotation and clears the flags, so showing it again fetches
			// fresh data.
			isSelect = false;
			isRun = false;
			isVisibleHint = false;
		}
	}

	Runnable myRunable = new Runnable() {

		@Override
		public void run() {
			// Each pass posts the current order, sleeps 5000 ms, then moves on. With 3 orders
			// index goes 0, 1, 2, then 3 wraps to 0 on the next pass. An interrupt skips the
			// increment, so the same order is posted again.
			while (isRun) {
				if (homeOrderList != null) {
					if (homeOrderList.size() > 0) {
						System.out.println("myRunable");

						// Wraps to 0 when a new, shorter list has replaced the old one.
						if (index >= homeOrderList.size()) {
							index = 0;
						}
						Message msg = new Message();
						msg.what = SHOW_NEXT;
						msg.obj = homeOrderList.get(index);
						msg.arg1 = homeOrderList.size();
						mHandler.sendMessage(msg);
						try {
							Thread.sleep(5000);
							index = index + 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	};

	/**
	 * Shared by the rotation thread, the flipper click, onResume and requestNewOrder, which reset
	 * it to 0.
	 */
	private int index;

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds the
	 * fragment. The rotation and download threads reach the views and dialog only through its
	 * messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NEXT:
				System.out.println("aaaa");
				System.out.println("msg.arg1 ="+msg.arg1);
				// Only a list of two or more orders flips with the push-up animations; a single
				// order just has its text rewritten.
				if (msg.arg1 > 1) {
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in));
					mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out));
					mFlipper.showPrevious();
				}

				// Kept in the static field so onResume can redisplay it.
				newOrderModel = (HomeNewOrderModel) msg.obj;
				// 截取对应的字段赋值
				String time = SpaceparUtils.getStrTime(newOrderModel.getTracetime() + "", "HH:mm");
				String time_years = SpaceparUtils.getStrTime(newOrderModel.getTracetime() + "", "yy-MM-dd");
				time_txt.setText(time);
				time_years_txt.setText(time_years);
				mail_status_txt.setText("快件在(" + newOrderModel.getStationname() + ")" + newOrderModel.getInfo() + "\n("
						+ newOrderModel.getStaffname() + "  " + newOrderModel.getMobile() + ")");
				break;
			case DOWNLOAD:
				// With a maximum of 100 the progress values below are percentages.
				mpDialog.setMax(100);
				break;
			case DOWNLOAD_ING:
				// 更新进度条
				int result = (downLoadFileSize * 100) / fileSize;
				mpDialog.setProgress(result);
				break;
			case DOWNLOAD_END:
				// 下载安装
				String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/download";
				mpDialog.setMessage("文件下载完成");
				installApk(downloadPath + "/Spacepar.apk");
				break;
			case DOWNLOAD_FAIL:
				mpDialog.cancel();
				SpaceparUtils.showToast(mActivity, "下载失败，请稍后重试");
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void requestHomeTopImage() {
		// Uses the plain library handler and ignores failures, so a failed advert request leaves
		// the current image in place.
		AsyncHttpClientUtils.get(WholeApi.GETADVERT, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(responseBody!=null)
				{
					String resutlJson = new String(responseBody);
					System.out.println("aaaaaaaaaa"+resutlJson);
					ResultModel resultModel = ParseModelUtils.toModelForResult(resutlJson);
					if (resultModel.getCode()==0) {
						Gson gson = new Gson();
						String json = gson.toJson(resultModel.getData());
						System.out.println("json == "+json);
						ResultListModel list = ParseModelUtils.toListModeForData(json);
						String listJSON = gson.toJson(list.getList());
						TopImageModel model = new TopImageModel();
						List<TopImageModel> modelList = model.getbase(listJSON);
						// With no advert the top image stays as it is.
						if (modelList.isEmpty()) {
							return;
						}
						// Only the first advert is shown; the placeholder covers the time until
						// Picasso finishes loading.
						String top = modelList.get(0).getImgurl();
						if(topImage.equals(top))
						{
							
						}
						Picasso.with(mActivity).load(top).placeholder(R.drawable.home_top_img).into(home_top_img);
						topImage = top;
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}

	/**
	 * Reports the version code (0 if reading it throws), type "1" and the SDK level. Code 0 with
	 * important "1" shows the forced dialog, "0" the optional one, and any other value shows
	 * nothing. A missing key throws JSONException, which is caught, so no dialog appears.
	 */
	private void requestUpdate() {
		int version = 0;
		try {
			version = SpaceparUtils.getVersionCode(mActivity);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		RequestParams map = new RequestParams();
		map.put("code", version);
		map.put("type", "1");
		map.put("sysname", currentapiVersion);
		System.out.println("更新：" + map);
		AsyncHttpClientUtils.post(WholeApi.VERSIONUPDATE, map, new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				if (null != responseBody) {
					String resutlJson = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(resutlJson);
					if (resultModel.getCode() == 0) {
						Gson gson = new Gson();
						String dataJson = gson.toJson(resultModel.getData());
						System.out.println("dataJson:" + dataJson);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(dataJson);
							String important = jsonObject.getString("important");
							String updatelist = jsonObject.getString("updatelist");
							String link = jsonObject.getString("link");
							if (important.equals("1")) {
								showUpateDialog(updatelist, link);
							} else if (important.equals("0")) {
								showUpateDialog1(updatelist, link);
							}
							System.out.println("important:" + important);
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("error..");
						}
					}
				}
			}
		});
	}

	/**
	 * Created when a download starts and driven by mHandler's download cases, which cancel it on
	 * failure or after the install step.
	 */
	private ProgressDialog mpDialog;

	/**
	 * An archive whose signer does not match is never handed to the installer; the progress dialog
	 * is cancelled and a toast is shown. Otherwise a new-task VIEW intent with the package archive
	 * MIME type opens the file by its file Uri.
	 */
	private void installApk(String filename) {
		File file = new File(filename);
		if (!hasSameSignerAsInstalledApp(filename)) {
			if (mpDialog != null) {
				mpDialog.cancel();
			}
			SpaceparUtils.showToast(mActivity, "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
		if (mpDialog != null) {
			mpDialog.cancel();
		}
	}

	/**
	 * Returns false if the archive cannot be read, has no signatures or declares another package
	 * name. Otherwise Arrays.equals compares the whole signature arrays, so count and order must
	 * match the installed app's. A missing installed package also gives false.
	 */
	private boolean hasSameSignerAsInstalledApp(String archivePath) {
		try {
			PackageManager pm = mActivity.getPackageManager();
			String packageName = mActivity.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Camera camera = null;
	private Parameters parameters = null;
	/**
	 * Message codes for the download, all different from SHOW_NEXT (9) so mHandler's switch can
	 * tell them apart.
	 */
	private final int DOWNLOAD = 22;
	private final int DOWNLOAD_ING = 33;
	private final int DOWNLOAD_END = 44;
	private final int DOWNLOAD_FAIL = 55;
	/**
	 * Written by the download thread and read by mHandler for the percentage.
	 */
	private int downLoadFileSize;
	private int fileSize;
	private boolean isUpdate = true;// 更新是否第一次调用

	/**
	 * Forced update: the dialog cannot be cancelled and its only button starts the download, so
	 * the user cannot dismiss it without downloading.
	 */
	private void showUpateDialog(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setTitle("软件升级");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Built on the main thread in the click handler before the download thread starts,
				// so the handler's cases find it set.
				mpDialog = new ProgressDialog(getActivity());
				mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平样式
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在下载中，请稍后");
				mpDialog.setIndeterminate(false); // 设置进度条是否不明确
				mpDialog.setCancelable(false);
				mpDialog.setCanceledOnTouchOutside(false); // 点击进度条外不取消
				mpDialog.setProgress(0);
				mpDialog.incrementProgressBy(1);
				mpDialog.show();
				// 启动线程开始执行下载
				new Thread() {
					// Writes to download/Spacepar.apk in chunks of up to 1024 bytes and posts
					// DOWNLOAD_ING after each one. An exception posts DOWNLOAD_FAIL instead of
					// DOWNLOAD_END, so no file is handed on to the signer check and installer.
					public void run() {
						String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/download";
						String apkUrl = url;
						try {
							URL url = new URL(apkUrl);
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							InputStream in = con.getInputStream();
							// Read before any bytes are written; it is the divisor for the
							// percentage in mHandler.
							fileSize = con.getContentLength();
							File fileOut = new File(downloadPath + "/Spacepar.apk");
							FileOutputStream out = new FileOutputStream(fileOut);
							byte[] bytes = new byte[1024];
							int c;
							downLoadFileSize = 0;
							// Posted before the first progress message. The handler processes
							// messages in order, so the maximum of 100 is set before any progress
							// value arrives.
							sendMsg(DOWNLOAD);
							while ((c = in.read(bytes)) != -1) {
								out.write(bytes, 0, c);
								downLoadFileSize += c;
								sendMsg(DOWNLOAD_ING);
							}
							in.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							sendMsg(DOWNLOAD_FAIL);
							return;
						}
						sendMsg(DOWNLOAD_END);
					}
				}.start();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Optional update: the positive button starts the same download and install as the forced
	 * dialog, and the cancel button only closes it.
	 */
	private void showUpateDialog1(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setTitle("软件升级");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mpDialog = new ProgressDialog(getActivity());
				mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平样式
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在下载中，请稍后");
				mpDialog.setIndeterminate(false); // 设置进度条是否不明确
				mpDialog.setCancelable(false);
				mpDialog.setCanceledOnTouchOutside(false); // 点击进度条外不取消
				mpDialog.setProgress(0);
				mpDialog.incrementProgressBy(1);
				mpDialog.show();
				// 启动线程开始执行下载
				new Thread() {
					// Same download as the forced dialog: 1024-byte chunks to
					// download/Spacepar.apk, DOWNLOAD_FAIL on any exception, and DOWNLOAD_END only
					// after both streams are closed.
					public void run() {
						String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/download";
						String apkUrl = url;
						try {
							URL url = new URL(apkUrl);
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							InputStream in = con.getInputStream();
							fileSize = con.getContentLength();
							File fileOut = new File(downloadPath + "/Spacepar.apk");
							FileOutputStream out = new FileOutputStream(fileOut);
							byte[] bytes = new byte[1024];
							int c;
							downLoadFileSize = 0;
							sendMsg(DOWNLOAD);
							while ((c = in.read(bytes)) != -1) {
								out.write(bytes, 0, c);
								downLoadFileSize += c;
								sendMsg(DOWNLOAD_ING);
							}
							in.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							sendMsg(DOWNLOAD_FAIL);
							return;
						}
						sendMsg(DOWNLOAD_END);
					}
				}.start();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 发送消息
	 */
	private void sendMsg(int flag) {
		// Takes a pooled Message carrying only the code, so the download thread's progress is
		// shown on the handler's thread.
		Message msg = Message.obtain();
		msg.what = flag;
		mHandler.sendMessage(msg);
	}
	
	

}
