/*
 * Shows the about screen. initView looks up three tappable rows and setListener makes this
 * activity their click listener, so initView must run first or the fields are still null. onClick
 * maps the tapped row's id to a web address and hands it to startWebActivity, which opens the page
 * in WebAcitivity.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belroren.spacepar.R;

/**
 * 关于界面
 */
public class AboutUSActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout spacepar_inter_layout, spacepar_sina_layout,
			spacepar_weixin_layout;

	@Override
	public void setView() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void initView() {

		spacepar_inter_layout = (RelativeLayout) findViewById(R.id.spacepar_inter_layout);
		spacepar_sina_layout = (RelativeLayout) findViewById(R.id.spacepar_sina_layout);
		spacepar_weixin_layout = (RelativeLayout) findViewById(R.id.spacepar_weixin_layout);
	}

	@Override
	public void setListener() {
		spacepar_inter_layout.setOnClickListener(this);
		spacepar_sina_layout.setOnClickListener(this);
		spacepar_weixin_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The row is picked by view id, and an id with no matching case does nothing.
		switch (v.getId()) {
		case R.id.spacepar_inter_layout:
			startWebActivity("http://www.company.example/");
			break;

		case R.id.spacepar_sina_layout:
			startWebActivity("http://weibo.com/1000000000?topnav=1&wvr=5&topsug=1");
			break;
		}
	}

	
	/**
	 * The address is passed under the "url" extra, the same key AccountBalanceActivity uses to
	 * open WebAcitivity.
	 */
	private void startWebActivity(String url){
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(AboutUSActivity.this, WebAcitivity.class);
		startActivity(intent);
		
	}
	
}
