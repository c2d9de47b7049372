/*
 * Activity that only sets the transport layout and prints a marker; initView and setListener do
 * nothing.
 */
package com.belroren.spacepar.activity;

import com.belroren.spacepar.R;

public class ManagerTransportActivity extends BaseActivity{
	@Override
	public void setView() {
		setContentView(R.layout.manager_activity_transport);
		System.out.println("运件");
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void setListener() {
		
	}
}
