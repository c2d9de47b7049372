/*
 * Checks that both fields are non-empty after trimming, then hands them to AccessTokenUtil. Its
 * static Network callback closes the progress dialog and either finishes or shows a failure. The
 * register and forgot-password links only open their screens on top of this one.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.weight.MyToast;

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
			// Both values are trimmed, so a password of only spaces counts as empty and any
			// surrounding spaces are never sent.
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

	/** The password grant of AccessTokenUtil.accessToken, which saves the token (app and prefs) and reports through Network. */
	private void login(String telephone, String password) {
		MyToast.showProgressDialog(this);
		// Network is a static field, so it must be set before accessToken runs, and each login
		// replaces the callback left by the one before.
		AccessTokenUtil.Network = new NetWorkInterface() {
			@Override
			public void CallBack(boolean ok) {
				// The dialog closes on both outcomes, before the toast.
				MyToast.closeProgressDialog();
				if (ok) {
					SpaceparUtils.showToast(LoginActivity.this, "登录成功");
					// Finishing shows the screen underneath again, the one that opened the login.
					finish();
				} else {
					SpaceparUtils.showToast(LoginActivity.this, "登录失败");
				}
			}
		};
		AccessTokenUtil.accessToken(this, telephone, password);
	}
}
