/*
 * Android screen for resetting a password with a phone verification code. A text watcher on the
 * phone field sets isfixedNumber, which marks any number not starting with "1" as fixed, and shows
 * or hides the voice-code link. The get-code button calls getPhoneCode for an SMS ("1") or voice
 * ("2") code; a successful SMS request starts the 60-second TimeCount, which offers the voice link
 * at 30 seconds. Tapping the voice link starts the 30-second ChatCount, which re-enables the link.
 * The update button validates all fields and posts the new password, closing the screen when the
 * server reports code 0.
 */
package com.belroren.spacepar.activity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

	private EditText forget_password_phone_edit, forget_password_code_edit, forget_password_edit,
			affirm_password_edit;
	private Button get_code_button, update_button;
	private TimeCount timeCode;// 倒计时对象
	private ChatCount chatCode; // 语音倒计时对象
	private TextView tv_message, tv_not_code;
	/**
	 * Written only by afterTextChanged and read by onClick and TimeCount.onTick, so the choice
	 * between SMS and voice follows the latest edit.
	 */
	private boolean isfixedNumber = false; // 标记是否是固定号码
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	public void initView() {
		forget_password_phone_edit = (EditText) findViewById(R.id.forget_password_phone_edit);
		forget_password_code_edit = (EditText) findViewById(R.id.forget_password_code_edit);
		forget_password_edit = (EditText) findViewById(R.id.forget_password_edit);
		affirm_password_edit = (EditText) findViewById(R.id.affirm_password_edit);
		get_code_button = (Button) findViewById(R.id.get_code_button);
		update_button = (Button) findViewById(R.id.update_button);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_not_code = (TextView) findViewById(R.id.tv_not_code);
		// The SMS countdown runs 60000 ms with 1000 ms ticks and the voice countdown runs 30000
		// ms; both are created once here and restarted by start() on later requests.
		timeCode = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		chatCode = new ChatCount(30000, 1000);
	}

	@Override
	public void setListener() {
		get_code_button.setOnClickListener(this);
		update_button.setOnClickListener(this);
		tv_not_code.setOnClickListener(this);
		forget_password_phone_edit.addTextChangedListener(textWatcher);
	}

	/**
	 * 手机号输入监控
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			String content = forget_password_phone_edit.getText().toString();
			if (!content.equals("")) {
				// Only a leading "1" counts as mobile: "13800000000" gives index 0, while
				// "02012345678" gives 2 and a number with no "1" gives -1, and both are treated as
				// fixed.
				int indexStr = content.indexOf("1");
				if (indexStr != 0) {
					tv_message.setVisibility(View.VISIBLE);
					isfixedNumber = true;
					tv_not_code.setText(R.string.text_send_phone_message);
					// For a fixed number the voice link shows the sent-message text and is
					// disabled, and its visibility is left unchanged.
					tv_not_code.setEnabled(false);
				} else {
					tv_not_code.setText(R.string.text_not_code_message);
					tv_message.setVisibility(View.GONE);
					isfixedNumber = false;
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
	@Override
	public void onClick(View v) {
		String telephone = forget_password_phone_edit.getText().toString();
		String code = forget_password_code_edit.getText().toString();
		String password1 = forget_password_edit.getText().toString();
		String password2 = affirm_password_edit.getText().toString();
		switch (v.getId()) {
		// The voice link repeats the phone checks, then disables itself until ChatCount finishes,
		// which stops repeated voice requests for 30 seconds.
		case R.id.tv_not_code: {
			if (telephone.trim().length() == 0) {
				SpaceparUtils.showToast(this, "请输入号码");
			} else if (!SpaceparUtils.isfixed(telephone)) {
				SpaceparUtils.showToast(this, "请正确输入号码");
			} else {
				// 语音验证码
				getPhoneCode(telephone, "2");
				tv_not_code.setEnabled(false);
				tv_not_code.setText(R.string.text_send_phone_message);
				chatCode.start();
			}
			break;
		}
		case R.id.get_code_button:
			if (telephone.trim().length() == 0) {
				SpaceparUtils.showToast(this,"请输入号码");
			} else if (!SpaceparUtils.isfixed(telephone)) {
				SpaceparUtils.showToast(this,"请正确输入号码");
			} else if (isfixedNumber) {
				SpaceparUtils.showToast(this,"拨打语音电话");
				getPhoneCode(telephone, "2");
			} else {
				getPhoneCode(telephone, "1");
			}
			break;
		case R.id.update_button:
			if (telephone.trim().length() == 0) {
				SpaceparUtils.showToast(this, "请输入号码");
			} else if (!SpaceparUtils.isfixed(telephone)) {
				SpaceparUtils.showToast(this, "请正确输入号码");
			} else if (code.trim().length() == 0) {
				SpaceparUtils.showToast(this, "请输入验证码");
			} else if (password1.trim().length() > 32) {
				SpaceparUtils.showToast(this, "密码长度不能大于32位");
			} else if (password1.trim().length() == 0) {
				SpaceparUtils.showToast(this, "请输入密码");
			} else if (password2.trim().length() == 0
					|| !password1.equals(password2)) {
				SpaceparUtils.showToast(this, "两次密码不匹配，请重新输入");
			} else {
				RequestParams map = new RequestParams();
				map.put("mobile", telephone);
				map.put("newPassword", password1);
				map.put("verifycode", code);
				MyToast.showProgressDialog(this);
				AsyncHttpClientUtils.post(WholeApi.USER_FORGETPASSWORD, map,
						new MyAsyncHttpResponseHandler(this) {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								MyToast.closeProgressDialog();
								Gson gson = new Gson();
								Type t = new TypeToken<ResultModel>() {
								}.getType();
								ResultModel resultModel = gson.fromJson(
										new String(responseBody), t);
								// Code 0 is treated as success and closes the screen; the server's
								// message is shown as a toast in both outcomes.
								if (resultModel.code == 0) {
									ForgetPassWordActivity.this.finish();
								}
								SpaceparUtils.showToast(ForgetPassWordActivity.this,
										resultModel.msg);
							}

						});
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 获取验证码
	 * @param type "1" 短信验证码, "2" 语音验证码
	 */
	private void getPhoneCode(String telephone,final String type) {
		RequestParams map = new RequestParams();
		map.put("mobile", telephone);
		map.put("type", type);
		// The fixed "category" value is sent with every code request, for SMS and voice alike.
		map.put("category", "2");
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.USER_REGISTER_CODE, map,
				new MyAsyncHttpResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						// A null body skips parsing, the toast and the timer, but the progress
						// dialog is already closed.
						if (responseBody != null) {
							String Result = new String(responseBody);
							Gson gson = new Gson();
							Type t = new TypeToken<ResultModel>() {
							}.getType();
							ResultModel resultModel = gson.fromJson(Result, t);
							if (resultModel.code == 0) {
								// Only an SMS success starts TimeCount; a voice request from the
								// link has already started ChatCount in onClick.
								if(type.equals("1")){
									timeCode.start();
								}
							}
							SpaceparUtils.showToast(getApplicationContext(), resultModel.getMsg());
						}
					}
				});
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code_button.setText("重新验证");
			get_code_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_code_button.setClickable(false);// 防止重复点击
			get_code_button.setText(millisUntilFinished / 1000 + "秒");
			// Integer division makes 30 match while 30000 to 30999 ms remain; with 1000 ms ticks
			// that is normally one tick, so the voice link is offered once, halfway through.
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

	/**
	 * Has no per-tick work; it only holds the voice link disabled for 30 seconds before onFinish
	 * restores its text and enables it.
	 */
	class ChatCount extends CountDownTimer {
		public ChatCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_not_code.setText(R.string.text_not_code_message);
			tv_not_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}
