/*
 * Binds a bank card to the user's account. The user picks a bank on a separate list screen, whose
 * answer fills tv_bank_info, and types the card number and real name. Tapping the right navigation
 * area validates the fields and posts them with the access token. On a success code, the card
 * number and bank are returned to the caller with RESULT_OK and the screen closes.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;

import org.apache.http.Header;

public class BankBindingActivity extends BaseActivity implements
		View.OnClickListener {

	// 绑定银行卡
	private EditText et_bank_number;
	private EditText et_user_name;
	private TextView tv_bank_info;
	private LinearLayout ll_navigation_right;
	private LinearLayout ll_select_bank;
	/**
	 * Request code that marks the bank-list result in onActivityResult.
	 */
	private static final int RequstBankListCode = 1;
	@Override
	public void setView() {
		setContentView(R.layout.activity_binding_bank);
	}

	@Override
	public void initView() {
		et_bank_number = (EditText) findViewById(R.id.et_bank_number);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		tv_bank_info = (TextView) findViewById(R.id.tv_bank_info);
		ll_navigation_right = (LinearLayout) findViewById(R.id.ll_navigation_right);
		ll_select_bank = (LinearLayout) findViewById(R.id.ll_select_bank);
	}

	@Override
	public void setListener() {
		ll_navigation_right.setOnClickListener(this);
		ll_select_bank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// setListener registers this listener on two views, so the else branch handles the right
		// navigation area.
		if (v.getId() == R.id.ll_select_bank) {
			Intent intent1 = new Intent();
			intent1.setClass(BankBindingActivity.this,
					SelectBankListActivity.class);
			startActivityForResult(intent1, RequstBankListCode);
		} else {
			String bank = et_bank_number.getText().toString().trim();
			// The checks run in order and stop at the first failure, each with its own message.
			// The length test uses the trimmed number: 16 digits pass, while 14 or 20 are
			// rejected.
			if (!validate(et_bank_number)) {
				showToast(this, "请输入银行卡号");
				return;
			} else if (bank.length() < 15 || bank.length() > 19) {
				showToast(this, "请输入正确的银行卡号");
				return;
			} else if (!validate(et_user_name)) {
				showToast(this, "请输入真实姓名");
				return;
			} else if (!validate_char(et_user_name)) {
				showToast(this, "姓名不能含字符");
				return;
			} else {
				requestBangBanck();
			}
		}
	}

	private void requestBangBanck() {
		// The token is read from the app object at send time. The bank name sent is whatever
		// tv_bank_info shows at that moment.
		token=myapp.getToken();
		RequestParams map =new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("bankCardNum", et_bank_number.getText().toString().trim());
		map.put("realName", et_user_name.getText().toString().trim());
		map.put("bank", tv_bank_info.getText().toString().trim());
		AsyncHttpClientUtils.post(WholeApi.USER_BANKCARD, map, new MyAsyncHttpResponseHandler(BankBindingActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String result=new String(responseBody);
					ManagerLog.d("绑定.."+"："+result);
					ResultModel resultModel=ParseModelUtils.toModelForResult(result);
					if (resultModel.getCode()==0) {
						Intent intent =new Intent();
						Bundle bundle=new Bundle();
						// The fields are read again when the response arrives, so the returned
						// values are the field contents at that time.
						bundle.putString("bankCardNum", et_bank_number.getText().toString().trim());
						bundle.putString("bank", tv_bank_info.getText().toString().trim());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
					// Shown for both outcomes, including just before the screen finishes.
					showToast(BankBindingActivity.this, resultModel.getMsg());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled bank pick leaves tv_bank_info unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequstBankListCode:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String resuleBank = bundle.getString("resuleBank");
					tv_bank_info.setText(resuleBank);
				}
				break;

			default:
				break;
			}
		}
	}

}
