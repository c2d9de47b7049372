/*
 * Shows the profile tab: rows that open other screens, plus four texts for name, gender, phone and
 * level. onViewCreated binds the views and routes every click to onClick, which starts the
 * matching activity. The texts are filled by posting a MyInfoModel to mHandler. That model comes
 * either from cached preferences, on onResume and when the tab becomes visible, or from the server
 * through initInfoData. initInfoData takes the token from the host MainFragmentTabActivity,
 * refreshes it when expired and then calls requestMyInfoData, which writes the profile back to
 * preferences so that later resumes show it without a request.
 */
package com.belroren.spacepar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.AccountBalanceActivity;
import com.belroren.spacepar.activity.CommonlyUsedAty;
import com.belroren.spacepar.activity.CouponActivity;
import com.belroren.spacepar.activity.MyInfoDataAty;
import com.belroren.spacepar.activity.MyInvitationCode;
import com.belroren.spacepar.activity.MyReceiveMailActivity;
import com.belroren.spacepar.activity.MySendMailActivity;
import com.belroren.spacepar.activity.SettingActivity;
import com.belroren.spacepar.activity.SpaceparHistoryActivity;
import com.belroren.spacepar.activity.WebAcitivity;
import com.belroren.spacepar.bean.MyInfoModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 第四个界面
 */
public class Fragment4 extends Fragment implements
		View.OnClickListener {
	private RelativeLayout setting_layout;// 设置
	private RelativeLayout my_send_mail_layout;// 寄件任务单
	private RelativeLayout my_consignee_layout;// 收件任务单
	/**
	 * Captured in onAttach and null before it, which setUserVisibleHint checks. It is the Context
	 * for preferences, intents and toasts, and initInfoData casts it to MainFragmentTabActivity.
	 */
	private Activity mActivity;
	private RelativeLayout common_address_layout;// 常用地址
	private RelativeLayout common_question_layout;// 常见问题
	private LinearLayout mInfoLayout; // 信息
	private TextView user_name_txt, user_sex_txt, telephone_txt; // 名称，性别，电话
	private TextView level_txt;// 等级
	/**
	 * Message what codes; the switch in mHandler tells the two kinds of message apart only by
	 * these distinct values.
	 */
	private static final int HEADER_ID = 0x457; // 发送头像的消息 ID
	private static final int UPDATE_USER_INFO = 2222;
	// 授权token
	private static Token token = null;
	/**
	 * Loaded in onViewCreated from the isPaceparPerson preference, and false when that key is
	 * absent.
	 */
	private boolean isPaceparPerson = false; // true 频道跳转
	private RelativeLayout spacepar_person_record_layout;// 捎货记录
	private View spacepar_line;// 捎货分割线
	private MainFragmentTabActivity act;// 主界面
	private ImageView header_image;// 头像
	Bitmap output;
	private InputStream inputStream;// 图片的流
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HEADER_ID:
				Bitmap data = (Bitmap) msg.obj;
				break;
			// One path serves both sources: the cached model from initUserInfoData and the server
			// model from requestMyInfoData.
			case UPDATE_USER_INFO:// 用户数据
				MyInfoModel info = (MyInfoModel) msg.obj;
				System.out.println("info=" + info.getName());
				if (info != null) {
					user_name_txt.setText(info.getName());// 姓名
					String gender = "";
					// Maps the gender code to a label: "m" gives 男, "f" gives 女 and "n" gives 未知.
					// Any other value, such as the "" stored when no gender preference exists,
					// leaves the label empty.
					if (info.getGender().equals("m")) {
						gender = "男";
					} else if (info.getGender().equals("f")) {
						gender = "女";
					} else if (info.getGender().equals("n")) {
						gender = "未知";
					}
					user_sex_txt.setText(gender);// 性别
					telephone_txt.setText(info.getMobile());// 手机
					// requestMyInfoData writes no grade preference, so on the network path the
					// level comes straight from the server model in this message.
					level_txt.setText(info.getGrade());// 等级
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container attaches the view itself; the child
		// views are looked up later, in onViewCreated.
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.activity_myinfo);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
		return inflater.inflate(layoutResourceId, container, false);
	}

	private ImageView setting_image;// 设置图标
	private RelativeLayout rl_account_balance; // 账户余额
	private RelativeLayout rl_my_coupon; // 我的优惠券

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView and onViewCreated, so the preference read at the end
		// of onViewCreated already has a Context.
		mActivity = activity;
		System.out.println("FragmentPage4 onAttach");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each id must exist in activity_myinfo. An id not in the layout gives null, and
		// setListener then throws NullPointerException.
		mInfoLayout = (LinearLayout) view.findViewById(R.id.myinfo_layout);
		rl_account_balance = (RelativeLayout) view
				.findViewById(R.id.rl_account_balance_);
		setting_layout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		rl_my_coupon = (RelativeLayout) view.findViewById(R.id.rl_my_coupon);
		header_image = (ImageView) view.findViewById(R.id.header_image);
		my_consignee_layout = (RelativeLayout) view
				.findViewById(R.id.my_consignee_layout);
		spacepar_person_record_layout = (RelativeLayout) view
				.findViewById(R.id.spacepar_person_record_layout);
		spacepar_line = view.findViewById(R.id.spacepar_line);
		common_address_layout = (RelativeLayout) view
				.findViewById(R.id.common_address_layout);// 常用地址
		common_question_layout = (RelativeLayout) view
				.findViewById(R.id.common_question_layout);// 常见问题
		rl_invitation_code = (RelativeLayout) view
				.findViewById(R.id.rl_invitation_code); // 邀请码
		user_name_txt = (TextView) view.findViewById(R.id.user_name_txt);
		user_sex_txt = (TextView) view.findViewById(R.id.user_sex_txt);
		telephone_txt = (TextView) view.findViewById(R.id.telephone_txt);
		level_txt = (TextView) view.findViewById(R.id.level_txt);
		setting_image = (ImageView) view.findViewById(R.id.setting_image);// 设置图标
		my_send_mail_layout = (RelativeLayout) view
				.findViewById(R.id.my_send_mail_layout);
		// Must come after every lookup above, including rl_invitation_code, because it registers a
		// listener on each of these views.
		setListener();
		isPaceparPerson = PreferenceUtils.getPrefBoolean(mActivity,
				"isPaceparPerson", false);
	}

	/**
	 * Makes this fragment the single click handler for all rows, so onClick has to dispatch by
	 * view id.
	 */
	public void setListener() {
		mInfoLayout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		my_send_mail_layout.setOnClickListener(this);
		my_consignee_layout.setOnClickListener(this);
		common_question_layout.setOnClickListener(this);
		spacepar_person_record_layout.setOnClickListener(this);
		common_address_layout.setOnClickListener(this);
		rl_account_balance.setOnClickListener(this);
		setting_image.setOnClickListener(this);
		rl_my_coupon.setOnClickListener(this);
		rl_invitation_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any id without a case falls to default and does nothing. Most rows open a screen through
		// the private startActivity(Class) below.
		switch (v.getId()) {
		// The settings icon opens MyInfoDataAty; SettingActivity is reached only through
		// setting_layout.
		case R.id.setting_image:// 主界面设置
			startActivity(MyInfoDataAty.class);// 我的信息
			break;
		case R.id.rl_account_balance_:// 帐户余额
			startActivity(AccountBalanceActivity.class);
			break;
		case R.id.my_send_mail_layout:// 我的寄件
			startActivity(MySendMailActivity.class);
			break;
		case R.id.my_consignee_layout:// 我的收件
			startActivity(MyReceiveMailActivity.class);
			break;
		case R.id.spacepar_person_record_layout:// 捎货记录
			startActivity(SpaceparHistoryActivity.class);
			break;
		case R.id.rl_my_coupon:// 我的优惠券
			// Built by hand because it carries the extra key="Fragment4". getActivity() returns
			// the same host as mActivity while the fragment is attached.
			Intent intent = new Intent();
			intent.setClass(getActivity(), CouponActivity.class);
			intent.putExtra("key", "Fragment4");
			startActivity(intent);
			break;
		case R.id.rl_invitation_code: // 邀请码
			startActivity(MyInvitationCode.class);
			break;
		case R.id.common_address_layout:// 常用语地址
			startActivity(CommonlyUsedAty.class);
			break;

		case R.id.setting_layout:// 设置
			startActivity(SettingActivity.class);
			break;
		case R.id.common_question_layout:
			// Opens WebAcitivity with the help page address from WholeApi.SPACEPARHELP in the url
			// extra.
			Intent intent2 = new Intent();
			intent2.putExtra("url", WholeApi.SPACEPARHELP);
			intent2.setClass(mActivity, WebAcitivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Private overload chosen for Class arguments. It wraps the class in an explicit Intent on
	 * mActivity and passes it to Fragment.startActivity(Intent).
	 */
	private void startActivity(Class<?> cls) {
		startActivity(new Intent(mActivity, cls));
	}

	/**
	 * 登录的信息
	 */
	public void initInfoData() {
		System.out.println("initInfoData");
		// Precondition: the host must be MainFragmentTabActivity or this cast throws
		// ClassCastException. act is also read later in onFailure.
		act = (MainFragmentTabActivity) mActivity;
		token = act.myapp.getToken();// token 的获取
		// With a null token nothing is requested and the cached profile stays on screen.
		if (token != null) {
			// An expired token is refreshed first; only when the callback reports success is the
			// new token read from MyApp and the profile requested. On a failed refresh the
			// callback does nothing.
			if (!token.isValid()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(mActivity, token.getRefresh_token(),
						new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									MainFragmentTabActivity act = (MainFragmentTabActivity) mActivity;
									MyApp actMyapp = act.myapp;
									token = actMyapp.getToken();// refresh
																// token
									requestMyInfoData();
								}
							}
						});
			} else {
				requestMyInfoData();
			}
		}
	}

	/**
	 * Sends a GET to WholeApi.USER_INFO with the uid appended and access_token as a query
	 * parameter. On code 0 it stores the profile in preferences and posts UPDATE_USER_INFO; on any
	 * other code it toasts the server message. Precondition: token is non-null, which initInfoData
	 * checks before calling.
	 */
	private void requestMyInfoData() {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		// An empty uid skips the request entirely.
		if (!token.getUid().equals("")) {
			System.out.println(WholeApi.USER_INFO + token.getUid());
			AsyncHttpClientUtils.get(WholeApi.USER_INFO + token.getUid(), map,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// new String(byte[]) uses the platform default charset, which is UTF-8
							// on Android.
							String resutlJson = new String(arg2);
							Gson gson = new Gson();
							Type t = new TypeToken<ResultModel>() {
							}.getType();
							ResultModel resultModel = gson.fromJson(resutlJson,
									t);
							if (resultModel.code == 0) {
								// The data part of the envelope is written back to JSON and parsed
								// a second time, now as MyInfoModel, to get a typed profile.
								String data = gson.toJson(resultModel.data);// 数据
								if (data != null) {
									Gson infoGson = new Gson();
									Type t1 = new TypeToken<MyInfoModel>() {
									}.getType();
									MyInfoModel infoModel = infoGson.fromJson(
											data, t1);
									// initUserInfoData reads these preferences on the next
									// onResume, so the profile then shows without a network call.
									PreferenceUtils.setPrefString(mActivity,
											"nickname", infoModel.getNickname());// 昵称
									PreferenceUtils.setPrefString(mActivity,
											"name", infoModel.getName());// 姓名
									PreferenceUtils.setPrefString(mActivity,
											"gender", infoModel.getGender());// 性别
									PreferenceUtils.setPrefString(mActivity,
											"mobile", infoModel.getMobile());// 手机号
									// Message.obtain takes a pooled Message; the handler then
									// fills the TextViews.
									Message msg = Message.obtain();// 更新数据消息
									msg.what = UPDATE_USER_INFO;
									msg.obj = infoModel;
									mHandler.sendMessage(msg);
								}
							} else {
								SpaceparUtils.showToast(mActivity,
										resultModel.getMsg());
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Only a body that parses to a ResultModel with code 12, while the
							// refresh token is non-empty, starts a refresh. A null body or any
							// other code is ignored.
							if (arg2 != null) {
								// an error page or other non-JSON body: nothing to act on
								ResultModel resultModel = ParseModelUtils.toModelOrNull(new String(arg2));
								if (resultModel != null && resultModel.getCode() == 12
										&& !token.getRefresh_token().equals("")) {
									// The token is read from MyApp again right after this call,
									// and initInfoData starts over; its validity check then
									// decides whether to refresh once more or to request the
									// profile.
									AccessTokenUtil.access_token_refresh(
											mActivity,
											token.getRefresh_token());
									// act is non-null here because initInfoData sets it and is the
									// only caller of requestMyInfoData.
									token = act.myapp.getToken();
									initInfoData();
								}
							}
						}
					});

		}
	}

	private boolean isRequestData = false;

	@Override
	public void onResume() {
		super.onResume();
		// Each resume repaints the profile from preferences only; no network request is made here.
		initUserInfoData();
	}

	/**
	 * Builds a MyInfoModel from cached preferences, each defaulting to "" when absent, and posts
	 * it as UPDATE_USER_INFO, so the views are filled by the same handler path as the network
	 * result. Example: when nothing is stored yet, all four texts become empty, since gender ""
	 * maps to no label.
	 */
	private void initUserInfoData() {
		MyInfoModel infoModel = new MyInfoModel();
		infoModel.setName(PreferenceUtils.getPrefString(mActivity, "name", ""));// 姓名
		infoModel.setGender(PreferenceUtils
				.getPrefString(mActivity, "gender", ""));// 性别
		infoModel.setMobile(PreferenceUtils
				.getPrefString(mActivity, "mobile", ""));// 手机
		infoModel.setGrade(PreferenceUtils
				.getPrefString(mActivity, "grade", ""));// 等级
		Message msg = Message.obtain();// 更新数据消息
		msg.what = UPDATE_USER_INFO;
		msg.obj = infoModel;
		mHandler.sendMessage(msg);
	}

	private RelativeLayout rl_invitation_code; // 邀请码

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This reacts only when the fragment becomes visible. Hiding it changes nothing. Before
		// onAttach there is no context yet, and onResume shows the profile.
		if (isVisibleToUser && mActivity != null) {
			isRequestData = true;
			initUserInfoData();
		}
	}
}
