/*
 * Shows a fixed layout for the outcome of a send request. It looks up no views and registers no
 * listeners.
 */
package com.belroren.spacepar.activity;

import com.belroren.spacepar.R;

/**
 * 申请寄送成功,寄送不成功界面
 *
 */
public class ApplySendSuccessFailedActivity extends BaseActivity {

	@Override
	public void setView() {
		setContentView(R.layout.activity_apply_send_success_failed);
	}

	@Override
	public void initView() {
	}

	@Override
	public void setListener() {
	}

}
