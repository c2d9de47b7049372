/*
 * Shows the invitation code saved in prefs, blank when none is stored. It makes no request and has
 * no listeners.
 */
package com.belroren.spacepar.activity;

import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.util.PreferenceUtils;

/**
 * 我的邀请码（保存的用户信息 invitationcode）
 */
public class MyInvitationCode extends BaseActivity {

	@Override
	public void setView() {
		setContentView(R.layout.activity_my_invitation_code);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.invitation_code_text))
				.setText(PreferenceUtils.getPrefString(this, "invitationcode", ""));
	}

	@Override
	public void setListener() {
	}
}
