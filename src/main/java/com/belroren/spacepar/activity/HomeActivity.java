/*
 * Start screen whose buttons open the login, send-mail and freight query screens. setListener
 * attaches to the views that initView looks up, so initView must run first. Each lifecycle
 * override calls the superclass and then prints its own name to standard output.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belroren.spacepar.R;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity implements OnClickListener {

	private Button freight_query_button, apply_send_mail_button,
			scan_sign_mail_button;
	private TextView mLoginText;

	@Override
	public void setView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void setListener() {
		mLoginText.setOnClickListener(this);
		freight_query_button.setOnClickListener(this);
		apply_send_mail_button.setOnClickListener(this);
		scan_sign_mail_button.setOnClickListener(this);
	}

	@Override
	public void initView() {
		mLoginText = (TextView) findViewById(R.id.user_login_txt);
		freight_query_button = (Button) findViewById(R.id.freight_query_button);
		apply_send_mail_button = (Button) findViewById(R.id.apply_send_mail_button);
		scan_sign_mail_button = (Button) findViewById(R.id.scan_sign_mail_button);

	}

	@Override
	public void onClick(View v) {
		// Each case opens a new screen on top of this one. A click on a view with no case here
		// does nothing.
		switch (v.getId()) {
		case R.id.user_login_txt: // 跳转到登陆页面
			startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			break;
		case R.id.apply_send_mail_button:
			startActivity(new Intent(HomeActivity.this,
					ApplySendMailActivity.class));
			break;
		case R.id.freight_query_button:
			startActivity(new Intent(HomeActivity.this,
					FreightQueryActivity.class));// 运费查询页
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
	}

}
