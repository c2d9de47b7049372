/*
 * Every row opens its own modify screen, and the shown values come only from prefs, never from a
 * request. The password row has no text here; it only opens its screen.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.util.PreferenceUtils;

/**
 * 我的资料：昵称、性别、手机号（取自保存的用户信息），进入各修改界面。
 */
public class MyInfoDataAty extends BaseActivity implements View.OnClickListener {
	private LinearLayout nickname_layout, sex_layout, phone_layout, password_layout;
	private TextView nickname_text, sex_text, phone_text;

	@Override
	public void setView() {
		setContentView(R.layout.activity_my_info_data);
	}

	@Override
	public void initView() {
		nickname_layout = (LinearLayout) findViewById(R.id.nickname_layout);
		sex_layout = (LinearLayout) findViewById(R.id.sex_layout);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		password_layout = (LinearLayout) findViewById(R.id.password_layout);
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
	}

	@Override
	public void setListener() {
		nickname_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		phone_layout.setOnClickListener(this);
		password_layout.setOnClickListener(this);
	}

	/** Read again on every return, since the modify screens save their changes in the prefs. */
	@Override
	protected void onResume() {
		super.onResume();
		nickname_text.setText(PreferenceUtils.getPrefString(this, "nickname", ""));
		String gender = PreferenceUtils.getPrefString(this, "gender", "");
		// Maps the stored code "m" to 男, "f" to 女 and "n" to 未知; a missing or other value shows
		// blank.
		sex_text.setText(gender.equals("m") ? "男" : gender.equals("f") ? "女" : gender.equals("n") ? "未知" : "");
		// The mobile number is shown exactly as stored, with no formatting.
		phone_text.setText(PreferenceUtils.getPrefString(this, "mobile", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname_layout:
			// Only startActivity is used, with no result; the new values are picked up by onResume
			// when this screen comes back.
			startActivity(new Intent(this, ModifyNickNameActivity.class));
			break;
		case R.id.sex_layout:
			startActivity(new Intent(this, ModifySexActivity.class));
			break;
		case R.id.phone_layout:
			startActivity(new Intent(this, ModifyPhoneActivity.class));
			break;
		case R.id.password_layout:
			startActivity(new Intent(this, ModifyPassWordActivity.class));
			break;
		}
	}
}
