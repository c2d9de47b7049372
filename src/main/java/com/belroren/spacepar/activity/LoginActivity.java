package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import org.apache.http.Header;

/**
 * 登录：手机号+密码换取令牌（password授权），成功后回到打开登录的界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText login_phone_edit, login_password_edit;
	private Button login_button;
	private TextView login_register_text, login_forget_text;

	@Override
	public void setView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		login_phone_edit = (EditText) findViewById(R.id.login_phone_edit);
		login_password_edit = (EditText) findViewById(R.id.login_password_edit);
		login_button = (Button) findViewById(R.id.login_button);
		login_register_text = (TextView) findViewById(R.id.login_register_text);
		login_forget_text = (TextView) findViewById(R.id.login_forget_text);
	}

	@Override
	public void setListener() {
		login_button.setOnClickListener(this);
		login_register_text.setOnClickListener(this);
		login_forget_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			String telephone = login_phone_edit.getText().toString().trim();
			String password = login_password_edit.getText().toString().trim();
			if (telephone.length() == 0) {
				SpaceparUtils.showToast(this, "请输入号码");
			} else if (password.length() == 0) {
				SpaceparUtils.showToast(this, "请输入密码");
			} else {
				login(telephone, password);
			}
			break;
		case R.id.login_register_text:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_forget_text:
			startActivity(new Intent(this, ForgetPassWordActivity.class));
			break;
		}
	}

	/**
	 * The password grant of AccessTokenUtil.accessToken, with a handler that reports the outcome:
	 * parseTokenJson saves the token (app and prefs); a failure shows the server msg.
	 */
	private void login(String telephone, String password) {
		RequestParams map = new RequestParams();
		map.put("grant_type", "password");
		map.put("client_id", WholeApi.CLIENT_ID);
		map.put("client_secret", WholeApi.CLIENT_SECRET);
		map.put("username", telephone);
		map.put("password", password);
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.ACCESS_TOKEN, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyToast.closeProgressDialog();
				if (responseBody != null) {
					Token token = AccessTokenUtil.parseTokenJson(LoginActivity.this, new String(responseBody));
					if (token != null) {
						SpaceparUtils.showToast(LoginActivity.this, "登录成功");
						finish();
					} else {
						SpaceparUtils.showToast(LoginActivity.this, "登录失败");
					}
				}
			}
		});
	}
}
