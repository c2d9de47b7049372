/*
 * Lets the user bind an Alipay account by entering an account and a real name. Tapping the
 * navigation bar's right button checks the input, posts it with the stored access token to
 * USER_BANGALIPAY, and on result code 0 returns the account to the caller through setResult and
 * closes. The checks run in a fixed order and stop at the first failure with a toast, so
 * reqeustBangZhiFu only runs after every check has passed.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;

import org.apache.http.Header;

/**
 * 绑定支付宝账户
 */
public class BindingZhiFuBaoActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_navigation_right;
	private EditText et_user_number, et_user_name;

	@Override
	public void setView() {
		setContentView(R.layout.activity_binding_zhifubao);
	}

	@Override
	public void initView() {
		ll_navigation_right = (LinearLayout) findViewById(R.id.ll_navigation_right);
		et_user_number = (EditText) findViewById(R.id.et_user_number);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
	}

	@Override
	public void setListener() {
		ll_navigation_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_navigation_right:// 绑定
			String user_number = et_user_number.getText().toString().trim();
			if (!validate(et_user_number)) {
				showToast(BindingZhiFuBaoActivity.this, "请输入帐号！");
				return;
			}

			// An entry containing "@" is checked with validateEmail and any other entry with
			// CheckPhoneNum; both branches show the same toast on failure.
			if (user_number.contains("@")) {
				if (!validateEmail(et_user_number)) {
					showToast(BindingZhiFuBaoActivity.this, "请正确输入支付宝账号！");
					return;
				}
			} else {
				if (!CheckPhoneNum(et_user_number)) {
					showToast(BindingZhiFuBaoActivity.this, "请正确输入支付宝账号！");// 手机号码不正确！
					return;
				}
			}

			// The name is checked in two steps: first that it is present, then with validate_char.
			if (!validate(et_user_name)) {
				showToast(BindingZhiFuBaoActivity.this, "请输入姓名！");
				return;
			}

			if (!validate_char(et_user_name)) {
				showToast(BindingZhiFuBaoActivity.this, "姓名不能含字符");
				return;
			}

			reqeustBangZhiFu();
			break;

		default:
			break;
		}
	}

	/**
	 * Re-reads the token from myapp on each call and trims both fields again, so the request uses
	 * what is in the fields at the moment of the tap.
	 */
	private void reqeustBangZhiFu() {
		token = myapp.getToken();
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("alipayAccount", et_user_number.getText().toString()
				.trim());
		map.put("realName", et_user_name.getText().toString().trim());
		AsyncHttpClientUtils
				.post(WholeApi.USER_BANGALIPAY,
						map,
						new MyAsyncHttpResponseHandler(
								BindingZhiFuBaoActivity.this) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (null != responseBody) {
									String result = new String(responseBody);
									ResultModel resultModel = ParseModelUtils
											.toModelForResult(result);
									// On success the account goes back to the caller under the key
									// bankCardNum, with bank set to the Alipay label, before the
									// activity finishes.
									if (resultModel.getCode() == 0) {
										Intent resultIntent = new Intent();
										Bundle bankBundle = new Bundle();
										bankBundle.putString(
												"bankCardNum",
												et_user_number.getText()
														.toString().trim());// 银行卡号
										bankBundle.putString("bank",
												"支付宝");// 银行
										resultIntent.putExtras(bankBundle);
										BindingZhiFuBaoActivity.this
												.setResult(RESULT_OK,
														resultIntent);
										hintkeyboard(et_user_number);
										BindingZhiFuBaoActivity.this.finish();
									}
									// Runs for every parsed response, so the server message is
									// shown on success as well as on failure.
									showToast(BindingZhiFuBaoActivity.this,
											resultModel.getMsg());
								}
							}
						});
	}
}
