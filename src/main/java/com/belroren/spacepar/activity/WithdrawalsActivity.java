/*
 * Withdraws money to the user's bound bank card or Alipay account, capped by an amount passed in
 * through the Intent. Every onResume fetches the binding again, so the displayed account updates
 * after the user returns from AccountBindingActivity. That response clears both account models and
 * then fills at most one of them, according to kindof. It then posts a message to mHandler, which
 * shows the account row and hides the "no account" row. The withdraw button checks the binding,
 * the amount's presence and the cap, then posts to the Alipay or bank endpoint depending on which
 * model is set.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.AliPayInfoModel;
import com.belroren.spacepar.bean.BankInfoModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_bank_type;
	
	private LinearLayout ll_bank_type_none;
	private Button btn_withdrawals;	
	private TextView tv_max_withdrawals;
	private TextView tv_bank_name;
	private TextView tv_bank_info;
	private EditText et_withdrawals_money;
	private AliPayInfoModel mAliPayInfoModel;
	private BankInfoModel mBankInfoModel;
	
	/**
	 * The code treats 1 as a bank card and 2 as Alipay; it stays 0 until the first successful
	 * response, so clicking the account row before then does nothing.
	 */
	private int kindof;
	/**
	 * Defaults to 0 when the extra is missing, so any positive amount is then rejected.
	 */
	private float max_withdrawals; //最高可提现金额
	@Override
	public void setView() {
		setContentView(R.layout.activity_withdrawals);
	}

	@Override
	public void initView() {
		ll_bank_type = (LinearLayout)findViewById(R.id.ll_bank_type);
		ll_bank_type_none = (LinearLayout)findViewById(R.id.ll_bank_type_none);
		btn_withdrawals = (Button)findViewById(R.id.btn_withdrawals);
		tv_max_withdrawals = (TextView)findViewById(R.id.tv_max_withdrawals);
		tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);
		tv_bank_info = (TextView)findViewById(R.id.tv_bank_info);
		
		et_withdrawals_money = (EditText)findViewById(R.id.et_withdrawals_money);
		// Read once here; requestBangInfo reuses this value on every resume, while
		// requestWithdrawals reads it again.
		token = myapp.getToken();
		Intent intent = getIntent(); 
		if (intent!=null) {
			max_withdrawals = intent.getFloatExtra("max_withdrawals", 0);
		}
		// Float concatenation always shows a decimal part, for example 100 becomes "100.0".
		tv_max_withdrawals.setText("最高提现金额:"+max_withdrawals+"元");
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a newly bound account is shown.
		requestBangInfo(WholeApi.USER_MYBANGACCOUNT);	
	}

	/**
	 * 绑定信息
	 * @param url
	 */
	private void requestBangInfo(String url) {
		RequestParams parse = new RequestParams();
		parse.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(url, parse,
				new MyAsyncHttpResponseHandler(WithdrawalsActivity.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ManagerLog.d("result..：" + result);
							ResultModel resultModel = ParseModelUtils.toModelForResult(result);
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String data = gson.toJson(resultModel.getData());
								JSONObject jsonObj;
								try {  
									jsonObj = new JSONObject(data);
									// A missing "kindof" throws before the reset below, leaving
									// the previously read account in place.
									kindof = jsonObj.getInt("kindof");
									// 以当前绑定的账户为准，之前读到的账户作废
									mAliPayInfoModel = null;
									mBankInfoModel = null;
									ManagerLog.d("kindof==>"+kindof);
									if (kindof == 2) { //支付宝
										String alipayTosn = jsonObj.getString("alipayaccount");
										mAliPayInfoModel = AliPayInfoModel.getbase(alipayTosn);
										// Only status 1 updates the displayed row, but the model
										// is stored either way and the withdraw button checks only
										// that it is non-null.
										if (mAliPayInfoModel.getStatus()==1) { //支付宝账户
											 mHandler.sendEmptyMessage(1);
										}
										
									}else if (kindof == 1) { //银行卡
										String banktosn = jsonObj.getString("bankaccount");
										mBankInfoModel = BankInfoModel.getbase(banktosn);
										if(mBankInfoModel.getStatus()==1){ //银行卡
											mHandler.sendEmptyMessage(0);
										}
										
									}
								}  catch (JSONException e) {  
									e.printStackTrace();  
								}  
							}
						}
					}

				});
	}
	
	/**
	 * Message 0 shows the bank card and message 1 shows Alipay; each case checks its model again
	 * before touching the views.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mBankInfoModel != null) {
					ll_bank_type.setVisibility(View.VISIBLE);
					ll_bank_type_none.setVisibility(View.GONE);
					String bankStr = mBankInfoModel.getBankcardnum();
					// Only the last four characters are shown, for example "1234567890123456"
					// becomes "3456"; four or fewer characters are shown whole.
					if (bankStr!=null && bankStr.length()>4) {
						bankStr = bankStr.substring(bankStr.length()-4, bankStr.length());
					}
					
					tv_bank_name.setText(mBankInfoModel.getBank());
					tv_bank_info.setText("尾号"+bankStr);
				}
				break;
			case 1:
				if (mAliPayInfoModel != null) {
					ll_bank_type.setVisibility(View.VISIBLE);
					ll_bank_type_none.setVisibility(View.GONE);
					tv_bank_name.setText("支付宝");
					tv_bank_info.setText(mAliPayInfoModel.getAlipayaccount());
				}
				break;
			}
		};
	};

	@Override
	public void setListener() {
		ll_bank_type.setOnClickListener(this);
		btn_withdrawals.setOnClickListener(this);
		ll_bank_type_none.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdrawals:
			// Checks run in order (binding, then amount present, then cap), so only the first
			// failing one produces a toast.
			if(mBankInfoModel == null && mAliPayInfoModel ==null){
				showToast(WithdrawalsActivity.this, "您当前没有绑定银行卡或支付宝！");
			}else if (!validate(et_withdrawals_money)) {
				showToast(WithdrawalsActivity.this, "请输入提现金额");
			}
			else if(max_withdrawals<Float.parseFloat(et_withdrawals_money.getText().toString().trim())){	
					showToast(WithdrawalsActivity.this,"最高提现金额不能超过"+max_withdrawals+"元！");
			}
			else{
				requestWithdrawals();
				
			}
			break;
		case R.id.ll_bank_type:
			// Opens the binding screen prefilled with the current account so it can be changed.
			if (kindof == 1) { //银行卡
				if (mBankInfoModel != null) {
					Intent intent = new Intent();
					intent.putExtra("name", mBankInfoModel.getBank());
					intent.putExtra("number", mBankInfoModel.getBankcardnum());
					intent.setClass(WithdrawalsActivity.this, AccountBindingActivity.class);
					startActivity(intent);
				}
			}else if(kindof == 2){ //支付宝账户
				if (mAliPayInfoModel!=null) {
					Intent intent = new Intent();
					intent.putExtra("name", "支付宝");
					intent.putExtra("number", mAliPayInfoModel.getAlipayaccount());
					intent.setClass(WithdrawalsActivity.this, AccountBindingActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_bank_type_none:
			startActivity(new Intent(WithdrawalsActivity.this,AccountBindingActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 提现
	 */
	private void requestWithdrawals() {
		token = myapp.getToken();
		RequestParams parse = new RequestParams();
		parse.put("access_token", token.getAccess_token());
		String urlStr = "";
		// Alipay is checked first, but because requestBangInfo clears both models before filling
		// one, at most one is set after a response.
		if (mAliPayInfoModel!=null) {
			urlStr = WholeApi.USER_ALIPAY;
			
			parse.put("money", et_withdrawals_money.getText().toString().trim());
			parse.put("alipayAccount", mAliPayInfoModel.getAlipayaccount());
			parse.put("realName", mAliPayInfoModel.getRealname());
		}else if (mBankInfoModel!=null) {
			urlStr = WholeApi.USER_WITHDRAWALS;
			parse.put("bankcardnum", mBankInfoModel.getBankcardnum());
			parse.put("bank", mBankInfoModel.getBank());
			parse.put("realName", mBankInfoModel.getRealname());
			parse.put("money", et_withdrawals_money.getText().toString().trim());
		}
		AsyncHttpClientUtils.post(urlStr, parse,
				new MyAsyncHttpResponseHandler(WithdrawalsActivity.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);

							ManagerLog.d("绑定..：" + result);

							ResultModel resultModel = ParseModelUtils.toModelForResult(result);
						
							// The keyboard is hidden before finishing, and the server message is
							// toasted for every parsed response.
							if (resultModel.getCode() == 0) {
								hintkeyboard(et_withdrawals_money);
								finish();
							}
							showToast(WithdrawalsActivity.this,resultModel.getMsg());
						}
					}

				});
	}
}
