/*
 * Shows the account balance, with two tabs for available and frozen funds plus recharge and
 * withdrawal buttons. Each resume clicks the available tab in code, which restyles the tabs and
 * posts a request for that tab's records. A successful response replaces mAccountBalanceModel, and
 * updateUI then hands the refresh to uiHandler, which reads that model to fill the totals and the
 * list. isAvailable holds which tab was chosen last and tells the adapter which kind of record it
 * is rendering.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.AccountBalanceAdapter;
import com.belroren.spacepar.bean.AccountBalanceModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 余额界面
 *
 */
public class AccountBalanceActivity extends BaseActivity implements
		 View.OnClickListener {
	private TextView tv_rule;
	private TextView tv_money, tv_available, tv_not_activated;
	private Button btn_recharge, btn_withdrawals;
	private ListView lv_account_list;
	private AccountBalanceAdapter mAccountBalanceAdapter;
	private AccountBalanceModel mAccountBalanceModel;
	private List<AccountBalanceModel.list> mAccountData;
	
	private int currentId = R.id.tv_available;
	/**
	 * Set by the tab clicks just before each request, then read when the response is drawn.
	 */
	private boolean isAvailable = true;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_account_balance);
	}

	@Override
	public void initView() {
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_available = (TextView) findViewById(R.id.tv_available);
		tv_not_activated = (TextView) findViewById(R.id.tv_not_activated);
		lv_account_list = (ListView) findViewById(R.id.lv_account_list);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_withdrawals = (Button) findViewById(R.id.btn_withdrawals);
		
		mAccountData = new ArrayList<AccountBalanceModel.list>();
		mAccountBalanceAdapter = new AccountBalanceAdapter(this,mAccountData);
		lv_account_list.setAdapter(mAccountBalanceAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//第一次初始化的时候选择该控件
		tv_available.performClick();
	}
	
	/**
	 * 请求服务器数据
	 */
	private Token token;
	/**
	 * isActive is "1" for the available tab and "2" for the frozen tab, as onClick passes them.
	 */
	private void requestAvailableData(String isActive) {
		token = myapp.getToken();
		RequestParams map = new RequestParams();
		map.put("access_token",token.getAccess_token());
		map.put("isActive", isActive);
		AsyncHttpClientUtils.post(WholeApi.USER_MYACCOUNT, map,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							ManagerLog.d("result=" + result);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// Only code 0 updates the model and the screen. The server's message
							// is toasted on success and on failure alike.
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								// The generic data object is turned back into JSON so
								// AccountBalanceModel.getbase can parse it into the typed model.
								String data = gson.toJson(resultModel.getData());
								mAccountBalanceModel = AccountBalanceModel.getbase(data);
								updateUI();
							}
							showToast(AccountBalanceActivity.this,resultModel.getMsg());
						}
					}
				});
	}
	
	
	@Override
	public void setListener() {
		  tv_available.setOnClickListener(this);
		  tv_not_activated.setOnClickListener(this);
		  btn_recharge.setOnClickListener(this);
		  btn_withdrawals.setOnClickListener(this);
		  tv_rule.setOnClickListener(this);
	}
	private void startWebActivity(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(AccountBalanceActivity.this, WebAcitivity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Built on every click, tab or not, so both tab cases share one red underline drawable and
		// one pair of colours.
		Drawable leftImage = SpaceparUtils.drawbleLeftImage(this,
				R.drawable.red_line);
		int textRedLineColor = getResources().getColor(R.color.red_line_color);
		int textDefaultColor = getResources().getColor(R.color.grey);
		switch (v.getId()) {
		case R.id.tv_rule:
			startWebActivity(WholeApi.SITE_YUERULES);
			break;
		//可用
		case R.id.tv_available:
		        tv_available.setTextColor(textRedLineColor);
				tv_not_activated.setTextColor(textDefaultColor);
				// The fourth argument is the bottom slot, so the drawable shows as an underline
				// under the chosen tab.
				tv_available.setCompoundDrawables(null, null, null, leftImage);
				tv_not_activated.setCompoundDrawables(null, null, null, null);
				isAvailable = true;
				requestAvailableData("1");
			break;
		//冻结
		case R.id.tv_not_activated:
	            tv_available.setTextColor(textDefaultColor);
				tv_not_activated.setTextColor(textRedLineColor);
				tv_available.setCompoundDrawables(null, null, null, null);
				tv_not_activated.setCompoundDrawables(null, null, null, leftImage);
				isAvailable = false;
				requestAvailableData("2");
			break;
		//充值
		case R.id.btn_recharge :
			startActivity(RechargeActivity.class);
			break;
		//提现
		case R.id.btn_withdrawals :
			Intent intent = new Intent();
			// If no response has arrived yet, the extra is left out and WithdrawalsActivity gets
			// no maximum.
			if(mAccountBalanceModel != null){
				intent.putExtra("max_withdrawals", mAccountBalanceModel.getActivemoney());
			}
			intent.setClass(AccountBalanceActivity.this,
					WithdrawalsActivity.class);
			startActivity(intent);
			
			break;
		}
	}
	private void startActivity(Class<?> cls) {
		startActivity(new Intent(AccountBalanceActivity.this, cls));
	}
	//更新数据
	private void updateUI() {
		uiHandler.sendEmptyMessage(0);
	}
	/**
	 * handleMessage reads mAccountBalanceModel when the message is handled, not when it was sent,
	 * so it always shows the newest model.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Keeps the balance under the "money" preference key so other screens can read it
				// without a request.
				PreferenceUtils.setPrefFloat(getApplicationContext(), "money", mAccountBalanceModel.getMoney());
				tv_money.setText(""+mAccountBalanceModel.getMoney());
				tv_available.setText("可用("+mAccountBalanceModel.getActivemoney()+")");
				tv_not_activated.setText("冻结("+mAccountBalanceModel.getInactivemoney()+")");
				ArrayList<AccountBalanceModel.list> mList = mAccountBalanceModel.getList();
				// The same list goes to the adapter for both tabs, with isAvailable telling it
				// which tab is shown.
				mAccountBalanceAdapter.updateList(mList,isAvailable);
				ManagerLog.d("数据：" + mList.toString());
				break;
			}
		}
	};
}
