/*
 * Shows a shipment order received from the launching screen and submits it to the server when the
 * send button is pressed. A click reads the app's token. If the session is no longer valid, it
 * first refreshes the token with the stored refresh token and submits only when the refresh
 * reports success. The submit posts every order field plus the uid and access token to
 * WholeApi.SENDORDER, then shows the server's message in a dialog. On success, confirming the
 * dialog returns RESULT_OK to the caller and closes the screen. The model field is set in initData
 * and read again at submit time, so initData must run before any click.
 */
package com.belroren.spacepar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SendMailModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import org.apache.http.Header;

public class SendMailActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * The order as deserialized from the launching intent; both the displayed texts and every
	 * posted parameter are read from it.
	 */
	private SendMailModel model;
	private TextView from_user_name, from_use_phone_text, from_address_text,
			to_user_name, to_use_phone_text, to_address_text, food_name_text,
			food_weight_text, aging_text, freight_text, food_price_text,
			food_insured_text, remark_text;
	private Button send_mail_button;
	/**
	 * Set at click time and replaced after a successful refresh; requestCommitOrder reads its
	 * access token, so it must be assigned before that method runs.
	 */
	private Token token;

	@Override
	public void setView()
	{
		setContentView(R.layout.activity_send_mail_detail);
	}

	@Override
	public void initView()
	{
		freight_text = (TextView) findViewById(R.id.freight_text);
		send_mail_button = (Button) findViewById(R.id.send_mail_button);

		from_user_name = (TextView) findViewById(R.id.from_user_name);
		from_use_phone_text = (TextView) findViewById(R.id.from_use_phone_text);
		from_address_text = (TextView) findViewById(R.id.from_address_text);

		to_user_name = (TextView) findViewById(R.id.to_user_name);
		to_use_phone_text = (TextView) findViewById(R.id.to_use_phone_text);
		to_address_text = (TextView) findViewById(R.id.to_address_text);

		food_name_text = (TextView) findViewById(R.id.food_name_text);
		food_weight_text = (TextView) findViewById(R.id.food_weight_text);
		aging_text = (TextView) findViewById(R.id.aging_text);
		food_price_text = (TextView) findViewById(R.id.food_price_text);
		food_insured_text = (TextView) findViewById(R.id.food_insured_text);
		remark_text = (TextView) findViewById(R.id.remark_text);

		// Called last because it writes into the TextViews looked up above; running it earlier
		// would touch views that are still null.
		initData();
	}

	private void initData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// The order arrives as a Serializable under the key "mail", and each getter's value is
			// shown as-is, without formatting.
			model = (SendMailModel) intent.getSerializableExtra("mail");
			freight_text.setText(model.getFreight());
			from_user_name.setText(model.getSendUserName());
			from_use_phone_text.setText(model.getSendUserMobile());
			from_address_text.setText(model.getSendAddress());
			to_user_name.setText(model.getReceiveUserName());
			to_use_phone_text.setText(model.getReceiveUserMobile());
			to_address_text.setText(model.getReceiveAddress());
			food_name_text.setText(model.getArticleName());
			food_weight_text.setText(model.getArticleWeight());
			aging_text.setText(model.getArticleTime());
			food_price_text.setText(model.getArticlePrice());
			food_insured_text.setText(model.getInsured());
			remark_text.setText(model.getArticleMessage());
		}
	}

	@Override
	public void setListener()
	{
		send_mail_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.send_mail_button:
			token = myapp.getToken();
			// With no token at all the click does nothing: no request and no message.
			if (token != null)
			{
				// For an expired session the submit runs inside the refresh callback, so it uses
				// the new token; a refresh that reports false ends the click silently.
				if (!myapp.isValidSession())
				{
					AccessTokenUtil util = new AccessTokenUtil();
					util.accesstokenrefresh(SendMailActivity.this,
							token.getRefresh_token(), new NetWorkInterface()
							{

								@Override
								public void CallBack(boolean result)
								{
									if (result == true)
									{
										// Re-read from the application object because the refresh
										// stored a new token there, while this field still holds
										// the old one.
										token = myapp.getToken();
										requestCommitOrder();
									}
								}
							});
				}else{
					requestCommitOrder();
				}
			}
			break;

		default:
			break;
		}

	}

	private void requestCommitOrder()
	{

		// The uid comes from shared preferences and defaults to an empty string.
		String uid = PreferenceUtils.getPrefString(SendMailActivity.this,
				"uid", "");

		// Keys are the server's field names; sender and receiver each send a name, mobile, city,
		// address and point string.
		RequestParams map = new RequestParams();
		map.put("uid", uid);
		map.put("access_token", token.getAccess_token());
		
		map.put("username", model.getSendUserName());// 寄件人联系人
		map.put("mobile", model.getSendUserMobile());// 寄件人联系方式
		map.put("position", model.getSendCity());// 点名人行政归属区域
		map.put("address", model.getSendAddress());// 点名人地址
		map.put("txtPointS", model.getSendPoint());// 点名人经度

		map.put("receiveName", model.getReceiveUserName());// 收件人联系人
		map.put("receiveMobile", model.getReceiveUserMobile());// 收件人联系方式
		map.put("receivePosition", model.getReceiveCity());// 收件人行政归属区域
		map.put("receiveAddress", model.getReceiveAddress());// 收件人地址
		map.put("txtPointR", model.getReceivePoint());// 收件人经度

		map.put("goodsinfo", model.getArticleName());// 物品名称
		map.put("weight", model.getArticleWeight());// 重量
		map.put("aging", model.getArticleTime());// 时效
		map.put("insuredValue", model.getArticlePrice());// 保价金额
		map.put("insured", model.getInsured());// 是否保价
		map.put("freight", model.getFreight());// 运费
		map.put("remark", model.getArticleMessage());// 物品备注

		// The progress dialog opened here is closed at the start of onSuccess, before the response
		// is parsed.
		MyToast.showProgressDialog(this);

		AsyncHttpClientUtils.post(WholeApi.SENDORDER, map,
				new MyAsyncHttpResponseHandler(this)
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						MyToast.closeProgressDialog();
						if (responseBody != null)
						{
							String Result = new String(responseBody);
							System.out.println("result = " + Result);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							// Only code 0 counts as success; for example code 1 still shows the
							// server message, but confirming it leaves this screen open.
							if (resultModel.code == 0)
							{
								showMyDialog(resultModel.getMsg(), true);
							} else
							{
								showMyDialog(resultModel.getMsg(), false);
							}
						}

					}
				});

	}

	/**
	 * The single button dismisses the dialog in both cases. Only when isSuccess is true does it
	 * also return an extra isFinish=true with RESULT_OK and finish this activity.
	 */
	private void showMyDialog(String message, final boolean isSuccess)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				if (isSuccess)
				{
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFinish", isSuccess);
					resultIntent.putExtras(bundle);
					SendMailActivity.this.setResult(RESULT_OK, resultIntent);
					SendMailActivity.this.finish();
				}

			}
		});
		builder.create().show();
	}
}
