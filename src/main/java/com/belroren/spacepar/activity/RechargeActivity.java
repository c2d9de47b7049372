/*
 * Checks the typed amount, then passes a subject and total_fee order string to
 * FreightAliPayActivity.alipay. The status comes back through this screen's own Handler, and the
 * screen closes only when paid. Unlike freight payment, no pay record is requested and no
 * out_trade_no is sent.
 */
package com.belroren.spacepar.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belroren.spacepar.R;
import com.belroren.spacepar.util.SpaceparUtils;

/**
 * 余额充值：输入金额，用支付宝支付。没有通知后台充值结果的接口，只显示结果。
 */
public class RechargeActivity extends BaseActivity {
	private EditText recharge_money_edit;
	private Button recharge_button;

	@Override
	public void setView() {
		setContentView(R.layout.activity_recharge);
	}

	@Override
	public void initView() {
		recharge_money_edit = (EditText) findViewById(R.id.recharge_money_edit);
		recharge_button = (Button) findViewById(R.id.recharge_button);
	}

	@Override
	public void setListener() {
		recharge_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = recharge_money_edit.getText().toString().trim();
				// Accepts digits with an optional decimal part, so "10" and "0.5" pass while ".5"
				// and "-1" fail. The > 0 test also refuses "0" and "0.00".
				if (!money.matches("\\d+(\\.\\d+)?") || Double.parseDouble(money) <= 0) {
					SpaceparUtils.showToast(RechargeActivity.this, "请输入充值金额");
					return;
				}
				FreightAliPayActivity.alipay(RechargeActivity.this,
						"subject=\"余额充值\"&total_fee=\"" + String.format("%.2f", Double.parseDouble(money)) + "\"",
						mPayHandler);
			}
		});
	}

	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (FreightAliPayActivity.showPayResult(RechargeActivity.this, (String) msg.obj)) {
				finish();
			}
		}
	};
}
