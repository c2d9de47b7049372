/*
 * Sets the manager center layout as this screen's content. The listener, view setup and click
 * hooks do no work, so the screen shows that layout and nothing else.
 */
package com.belroren.spacepar.activity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belroren.spacepar.R;

public class ManagerManagerCenterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mInfoLayout;
	private View v;
	private Context mContext;

	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_center);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
