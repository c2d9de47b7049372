/*
 * Drives phone-number sign-up: the user enters a number, asks for a verification code, sets a
 * password and submits, after which the screen registers the account and immediately requests an
 * access token with the same credentials. A TextWatcher on the phone field sets isfixedNumber, and
 * that flag decides which code type the code button requests and how the countdowns treat the
 * tv_not_code link. Two CountDownTimer subclasses pace repeat requests: TimeCount locks the code
 * button for 60 seconds after a successful type "1" request, and ChatCount locks tv_not_code for
 * 30 seconds after it is tapped. All network calls are asynchronous, and their callbacks update
 * the views and navigate away on success.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_message, tv_not_code;
	private EditText mRegister_phone_edit, register_code_edit, register_password_edit, register_affirm_password_edit,
			edit_recommended;
	private CheckBox register_checkbox;
	private Button getPhoneCodeButton, register_button;
	private TextView service_clause_text;
	/**
	 * Started only after a successful type "1" code request; it keeps the code button unclickable
	 * while running and, near the 30-second mark, decides whether tv_not_code appears.
	 */
	private TimeCount timeCode;
	/**
	 * Started when tv_not_code sends a type "2" request; when it finishes, tv_not_code is
	 * clickable again.
	 */
	private ChatCount chatCode;
	private String user_uid;
	/**
	 * Written only by textWatcher: true when the phone text is non-empty and does not begin with
	 * "1". It steers the code button to type "2" instead of "1" and changes what TimeCount does at
	 * its 30-second mark.
	 */
	private boolean isfixedNumber = false;
	private static final int REQUEST_SUCCESS = 200;

	@Override
	public void setView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		mRegister_phone_edit = (EditText) findViewById(R.id.register_phone_edit);
		register_code_edit = (EditText) findViewById(R.id.register_code_edit);
		getPhoneCodeButton = (Button) findViewById(R.id.register_get_code_button);
		register_password_edit = (EditText) findViewById(R.id.register_password_edit);
		register_affirm_password_edit = (EditText) findViewById(R.id.register_affirm_password_edit);
		register_checkbox = (CheckBox) findViewById(R.id.register_checkbox);
		service_clause_text = (TextView) findViewById(R.id.service_clause_text);
		register_button = (Button) findViewById(R.id.register_button);
		edit_recommended = (EditText) findViewById(R.id.edit_recommended);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_not_code = (TextView) findViewById(R.id.tv_not_code);
		// Ticks every 1000 ms over 60000 ms, so the button label counts down in whole seconds.
		timeCode = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		chatCode = new ChatCount(30000, 1000);
		// 设置«服务条款»样式
		service_clause_text.setText(Html.fromHtml("<a href=\"http://m.site.example/site/term\">《服务条款》</a>"));
		service_clause_text.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public void setListener() {
		tv_not_code.setOnClickListener(this);
		getPhoneCodeButton.setOnClickListener(this);
		register_button.setOnClickListener(this);
		// Registration can only be submitted while this box is checked, because the register
		// button's enabled state follows the checkbox.
		register_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					register_button.setEnabled(true);
				} else {
					register_button.setEnabled(false);
				}
			}
		});

		mRegister_phone_edit.addTextChangedListener(textWatcher);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}

	};

	@Override
	public void onClick(View v) {
		// All four fields are read on every click, including code-button clicks. The register
		// callbacks reuse telephone and password1 for the token request, so those values stay
		// fixed at the moment of the click.
		String telephone = mRegister_phone_edit.getText().toString();
		String code = register_code_edit.getText().toString();
		String password1 = register_password_edit.getText().toString();
		String password2 = register_affirm_password_edit.getText().toString();
		switch (v.getId()) {
		// This branch always requests type "2" for a number that passes the check. It then
		// disables tv_not_code until chatCode finishes 30 seconds later. The first toast shows
		// before any validation.
		case R.id.tv_not_code:
			SpaceparUtils.showToast(this, "拨打电话");
			if (0 == telephone.trim().length()) {
				SpaceparUtils.showToast(this, "请输入号码");
			} else {
				boolean mobileNO = SpaceparUtils.isfixed(telephone);
				if (mobileNO) {
					getPhoneCode(telephone, "2");
					tv_not_code.setEnabled(false);
					tv_not_code.setText(R.string.text_send_phone_message);
					chatCode.start();
				} else {
					SpaceparUtils.showToast(this, "请正确输入号码");
					return;
				}
			}
			break;
		case R.id.register_get_code_button:
			if (0 == telephone.trim().length()) {
				SpaceparUtils.showToast(this, "请输入号码");
			} else {
				boolean mobileNO = SpaceparUtils.isfixed(telephone);
				if (mobileNO) {
					// When the number does not start with "1", the code button also asks for type
					// "2". In that case timeCode is not started, because getPhoneCode only starts
					// it for type "1".
					if (isfixedNumber) {
						SpaceparUtils.showToast(this, "拨打语音电话");
						getPhoneCode(telephone, "2");

					} else {
						getPhoneCode(telephone, "1");
					}
				} else {
					SpaceparUtils.showToast(this, "请正确输入号码");
					return;
				}
			}
			break;

		case R.id.register_button:

			// Checks run in a fixed order and stop at the first failure: phone empty, phone
			// format, code empty, password over 32, password empty, then confirmation empty or
			// mismatched.
			if (0 == telephone.trim().length()) {
				SpaceparUtils.showToast(this, "请输入号码");
			} else {
				boolean mobileNO = SpaceparUtils.isfixed(telephone);
				if (mobileNO) {
					if (0 == code.trim().length()) {
						SpaceparUtils.showToast(this, "请输入验证码");
					} else if (32 < password1.trim().length()) {
						SpaceparUtils.showToast(this, "密码长度不能大于32位");
					} else if (0 == password1.trim().length()) {
						SpaceparUtils.showToast(this, "请输入密码");
					} else if (0 == password2.trim().length() || !password1.equals(password2)) {
						SpaceparUtils.showToast(this, "两次密码不匹配，请重新输入");
					} else {
						RequestParams map = new RequestParams();
						map.put("client_id", WholeApi.CLIENT_ID);
						map.put("client_secret", WholeApi.CLIENT_SECRET);
						map.put("username", telephone);
						map.put("password", password1);
						map.put("verifycode", code);
						// The invitation code is sent, trimmed, only when the field holds
						// something other than whitespace.
						if (!edit_recommended.getText().toString().trim().isEmpty()) {

							map.put("invitationcode", edit_recommended.getText().toString().trim());

						}
						// The dialog stays open across both requests. It is closed either in the
						// registration-failure branch or when the token response arrives.
						MyToast.showProgressDialog(this);
						AsyncHttpClientUtils.post(WholeApi.USER_REGISTER, map, new MyAsyncHttpResponseHandler(this) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								if (null != responseBody) {
									Gson gson = new Gson();
									Type t = new TypeToken<ResultModel>() {
									}.getType();
									ResultModel resultModel = gson.fromJson(new String(responseBody), t);
									// A result code of 0 means registration succeeded. The server
									// message is shown, and a second request exchanges the same
									// phone and password for a token using the "password" grant.
									if (resultModel.code == 0) {
										SpaceparUtils.showToast(RegisterActivity.this, resultModel.getMsg());
										RequestParams map = new RequestParams();
										map.put("grant_type", "password");
										map.put("client_id", WholeApi.CLIENT_ID);
										map.put("client_secret", WholeApi.CLIENT_SECRET);
										map.put("username", telephone);
										map.put("password", password1);
										AsyncHttpClientUtils.post(WholeApi.ACCESS_TOKEN, map,
												new MyAsyncHttpResponseHandler(RegisterActivity.this) {
													@Override
													public void onSuccess(int statusCode, Header[] headers,
															byte[] responseBody) {
														MyToast.closeProgressDialog();
														if (null != responseBody) {
															Token token = AccessTokenUtil.parseTokenJson(
																	RegisterActivity.this, new String(responseBody));
															// A parsed token goes straight to the main tabs. A
															// null token falls back to the login screen. Either
															// way this screen finishes, so Back does not return
															// to the filled-in form.
															if (token != null) {
																startActivity(new Intent(RegisterActivity.this,
																		MainFragmentTabActivity.class));
															} else {
																startActivity(new Intent(RegisterActivity.this,
																		LoginActivity.class));
															}
															finish();
														}
													}

												});
									} else {
										MyToast.closeProgressDialog();
										SpaceparUtils.showToast(RegisterActivity.this, resultModel.getMsg());
									}
								}
							}

						});
					}
				} else {
					SpaceparUtils.showToast(this, "请正确输入号码");
				}

			}

			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param telephone
	 *            手机号
	 */
	private void getPhoneCode(String telephone, final String type) {
		// Sends the number with the given type and a fixed category "1". The server message is
		// always toasted. Only a type "1" request whose result code is 0 starts the 60-second lock
		// on the code button.
		RequestParams map = new RequestParams();
		map.put("mobile", telephone);
		map.put("type", type);
		map.put("category", "1");
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.USER_REGISTER_CODE, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyToast.closeProgressDialog();
				if (null != responseBody) {
					String Result = new String(responseBody);
					Gson gson = new Gson();
					Type t = new TypeToken<ResultModel>() {
					}.getType();
					ResultModel resultModel = gson.fromJson(Result, t);
					if (resultModel.code == 0 && type.equals("1")) {
						timeCode.start();
					}
					SpaceparUtils.showToast(getApplicationContext(), resultModel.msg);
				}
			}
		});
	}

	/**
	 * Re-evaluates the number after every edit, based only on whether it starts with "1".
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			System.out.println("-1-onTextChanged-->" + mRegister_phone_edit.getText().toString() + "<--");

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			System.out.println("-2-beforeTextChanged-->" + mRegister_phone_edit.getText().toString() + "<--");

		}

		@Override
		public void afterTextChanged(Editable s) {
			System.out.println("-3-afterTextChanged-->" + mRegister_phone_edit.getText().toString() + "<--");

			String content = mRegister_phone_edit.getText().toString();
			if (!content.equals("")) {
				// For example, "13800" gives index 0 and is treated as a normal number. "02188"
				// gives 2 and "555" gives -1, and both set isfixedNumber and show tv_message.
				int indexStr = content.indexOf("1");

				if (indexStr != 0) {

					tv_message.setVisibility(View.VISIBLE);
					isfixedNumber = true;
					// For such numbers tv_not_code is labelled and disabled here. It becomes
					// usable again only through ChatCount.onFinish.
					tv_not_code.setText(R.string.text_send_phone_message);
					tv_not_code.setEnabled(false);
				} else {
					tv_not_code.setText(R.string.text_not_code_message);
					tv_message.setVisibility(View.GONE);
					isfixedNumber = false;
					// Going back to a number that starts with "1", or clearing the field, hides
					// tv_not_code again. TimeCount can reveal it later.
					tv_not_code.setVisibility(View.GONE);
				}

			} else {
				tv_not_code.setText(R.string.text_not_code_message);
				tv_message.setVisibility(View.GONE);
				isfixedNumber = false;
				tv_not_code.setVisibility(View.GONE);
			}

		}
	};
	// 计时器
	// 定义一个CountDownTimer的继承类
	class ChatCount extends CountDownTimer {

		public ChatCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * ChatCount's only effect is at the end: it restores the tv_not_code label and re-enables
		 * it. Ticks do nothing.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			tv_not_code.setText(R.string.text_not_code_message);
			tv_not_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}

	}

	/**
	 * TimeCount shows the remaining whole seconds on the code button and restores it when time
	 * runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getPhoneCodeButton.setText("重新验证");
			getPhoneCodeButton.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is made unclickable on every tick, so it stays locked for the whole
			// countdown. onFinish is the only place that makes it clickable again.
			getPhoneCodeButton.setClickable(false);
			getPhoneCodeButton.setText(millisUntilFinished / 1000 + "秒");

			// Integer division maps any remaining time from 30000 to 30999 ms to 30, so this runs
			// on the tick that falls in that second. For numbers starting with "1" it reveals and
			// enables tv_not_code as a second way to get a code.
			if (millisUntilFinished / 1000 == 30) {
				if (isfixedNumber) {
					tv_not_code.setText(R.string.text_send_phone_message);
					tv_not_code.setEnabled(false);
				} else {
					tv_not_code.setVisibility(View.VISIBLE);
					tv_not_code.setText(R.string.text_not_code_message);
					tv_not_code.setEnabled(true);

				}

			}

		}
	}

}
