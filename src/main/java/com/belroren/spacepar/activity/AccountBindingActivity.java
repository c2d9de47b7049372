/*
 * Shows the withdrawal account binding screen. If the launch intent carries a card number,
 * initData shows the bound-card row with the bank name and the number's last four digits.
 * Otherwise the unbound layout stays visible. The bank and Alipay binding rows both open their own
 * screens for a result, and a successful result switches the screen to the bound-card row.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroren.spacepar.R;

/**
 * 绑定银行卡界面
 * 
 */
public class AccountBindingActivity extends BaseActivity implements
		View.OnClickListener {
	// 点击银行类型布局、点击绑定布局、点击绑定支付宝布局
	private LinearLayout ll_bank_type, ll_bank_binding, ll_bank_zhifubao;
	// 显示银行类型布局
	private LinearLayout ll_bank_type_none;
	// 银行名字，银行账号
	private TextView tv_bank_name, tv_bank_number;
	/**
	 * The bank screen and the Alipay screen both use this one request code, so onActivityResult
	 * treats their results the same way.
	 */
	private static final int RequstBankListCode = 11;

	@Override
	public void setView() {
		setContentView(R.layout.activity_account_binding);
	}

	@Override
	public void initView() {
		ll_bank_type = (LinearLayout) findViewById(R.id.ll_bank_type);
		ll_bank_binding = (LinearLayout) findViewById(R.id.ll_bank_binding);
		ll_bank_zhifubao = (LinearLayout) findViewById(R.id.ll_bank_zhifubao);
		ll_bank_type_none = (LinearLayout) findViewById(R.id.ll_bank_type_none);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_number = (TextView) findViewById(R.id.tv_bank_number);

		initData();
	}

	/**
	 * With a bound account in the extras, the bound-card layout is shown and the unbound layout hidden.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent.getStringExtra("number") != null) {
			// 设置银行卡布局可见
			ll_bank_type.setVisibility(View.VISIBLE);
			// 设置未绑定布局不可见
			ll_bank_type_none.setVisibility(View.GONE);
			tv_bank_name.setText(intent.getStringExtra("name"));
			String bankStr = intent.getStringExtra("number");
			if (bankStr != null) {
				// Numbers longer than four characters are cut to their last four, e.g.
				// "6222001234" becomes "1234". A number of four or fewer is shown whole.
				if (bankStr.length() > 4) {
					bankStr = bankStr
							.substring(bankStr.length()-4, bankStr.length());
				}
			}

			tv_bank_number.setText(bankStr + "");

		}
	}

	@Override
	public void setListener() {
		ll_bank_type.setOnClickListener(this);
		ll_bank_binding.setOnClickListener(this);
		ll_bank_zhifubao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击银行类型布局
		case R.id.ll_bank_type:
			// Tapping the bound-card row only closes this screen.
			finish();
			break;
		//点击绑定布局
		case R.id.ll_bank_binding:
			Intent intent = new Intent();
			intent.setClass(AccountBindingActivity.this,
					BankBindingActivity.class);
			startActivityForResult(intent, RequstBankListCode);
			break;
		//点击绑定支付宝布局
		case R.id.ll_bank_zhifubao:
			Intent zhiFuBaoIntent = new Intent();
			zhiFuBaoIntent.setClass(AccountBindingActivity.this,
					BindingZhiFuBaoActivity.class);
			startActivityForResult(zhiFuBaoIntent, RequstBankListCode);
			break;
		}
	}

	private void startActivity(Class<?> cls) {
		startActivity(new Intent(AccountBindingActivity.this, cls));
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed binding leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequstBankListCode:
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String resuleBank = bundle.getString("bankCardNum");
					String bank = bundle.getString("bank");
					ll_bank_type.setVisibility(View.VISIBLE);
					ll_bank_type_none.setVisibility(View.GONE);
					tv_bank_name.setText(bank);
					// The returned number is shown as received, not cut to four digits as in
					// initData.
					tv_bank_number.setText(resuleBank);
				}
				break;
			default:
				break;
			}
		}
	}

}
