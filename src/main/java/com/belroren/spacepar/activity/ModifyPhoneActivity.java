/*
 * Lets the user change their mobile number in two steps. The get-code button asks the server to
 * send a verification code to the new number, and the confirm button posts the old number, the new
 * number and the code. Both paths check their fields, get a usable token (refreshing it when the
 * session check fails) and then call requestSendCode or netWrok. An accepted code request starts a
 * 60-second countdown on the button. A successful change stores the new number and closes the
 * screen.
 */
package com.belroren.spacepar.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener
{

	private Button get_code_button;
	/**
	 * Created once in initView with 60000 ms in total and 1000 ms ticks; requestSendCode starts it
	 * only after the server accepts a code request.
	 */
	private TimeCount timeCode;
	private EditText modify_phone_number_edit, new_phone_edit, code_edit;
	private TextView ok_text;
	String modify_phone_number, new_phone,code;
	private Token token;

	@Override
	public void setView() 
	{
		setContentView(R.layout.activity_modify_phone);
	}

	@Override
	public void initView() 
	{
		get_code_button = (Button) findViewById(R.id.get_code_button);
		modify_phone_number_edit = (EditText) findViewById(R.id.modify_phone_number_edit);
		new_phone_edit = (EditText) findViewById(R.id.new_phone_edit);
		ok_text = (TextView) findViewById(R.id.ok_text);
		code_edit = (EditText) findViewById(R.id.code_edit);
		
		timeCode = new TimeCount(60000, 1000);
	}

	@Override
	public void setListener()
	{
		get_code_button.setOnClickListener(this);
		ok_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// All three fields are read on each click, so both request methods send the text captured
		// at the most recent click.
		modify_phone_number = modify_phone_number_edit.getText().toString();
		new_phone = new_phone_edit.getText().toString();
		code = code_edit.getText().toString();

		switch (v.getId())
		{

		/** 获取验证码 **/
		case R.id.get_code_button:
			// Only the new number is checked, because the code is sent to that number; the
			// old-number field may still be empty at this point.
			if (new_phone.trim().length() == 0)
			{
				SpaceparUtils.showToast(this, "请输入手机号");
			} else if (!SpaceparUtils.isMobile(new_phone))
			{
				SpaceparUtils.showToast(this, "请正确输入手机号");
			} else
			{
				token = myapp.getToken();
				if(token!=null)
				{
					if(!myapp.isValidSession())
					{
						System.out.println("is not ValidSession");
						AccessTokenUtil accesstokenutil=new AccessTokenUtil();
						accesstokenutil.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
							
							@Override
							public void CallBack(boolean result) {
								if(result){
									token=myapp.getToken();
									requestSendCode();
								}
							}
						});
					}else
					{
						requestSendCode();
					}
				}
			}
			break;

		/** 确定修改 **/
		case R.id.ok_text:
			// Checks stop at the first failure: old number empty or not a mobile number, new
			// number empty or not a mobile number, then an empty code. isMobile gets the untrimmed
			// text, while emptiness is judged after trimming.
			if (modify_phone_number.trim().length() == 0)
			{
				SpaceparUtils.showToast(this, "请输入手机号");
			} else if (!SpaceparUtils.isMobile(modify_phone_number))
			{
				SpaceparUtils.showToast(this, "请正确输入手机号");
			} else if (new_phone.trim().length() == 0)
			{
				SpaceparUtils.showToast(this, "请输入新手机号");
			} else if (!SpaceparUtils.isMobile(new_phone))
			{
				SpaceparUtils.showToast(this, "请正确输入手机号");
			}else if (code.trim().length() == 0)
			{
				SpaceparUtils.showToast(this, "请输入验证码");
			}else
			{
				// A null token, or a refresh whose callback reports false, sends nothing and shows
				// no message.
				token = myapp.getToken();
				if(token!=null)
				{
					if(!myapp.isValidSession())
					{
						System.out.println("is not ValidSession");
						AccessTokenUtil accesstokenutil=new AccessTokenUtil();
						accesstokenutil.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
							@Override
							public void CallBack(boolean result) 
							{
								if(result)
								{
									token=myapp.getToken();
									netWrok();
								}
								
							}
						});
					}else
					{
						netWrok();
					}
				}
			}
			break;
		}

	}
	
	/** 验证码倒计时 **/
	class TimeCount extends CountDownTimer
	{
		/**
		 * Keeps the get-code button unclickable while counting down and makes it clickable again
		 * at the end, so another code cannot be asked for until time runs out; both arguments go
		 * straight to CountDownTimer.
		 */
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() 
		{ // 计时完毕时触发
			get_code_button.setText("重新验证");
			get_code_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{ // 计时过程显示
			get_code_button.setClickable(false);
			// Whole seconds by integer division: 42500 ms left gives 42. Setting clickable false
			// on each tick keeps the button disabled.
			get_code_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	private void requestSendCode()
	{
		RequestParams params = new RequestParams();
		// The code goes to the new number, the same field checked in the get-code branch.
		params.put("access_token", token.getAccess_token());
		params.put("mobile", new_phone);
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.USER_CHANGED_CODE, params, new MyAsyncHttpResponseHandler(ModifyPhoneActivity.this)
		{
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
			{	
				MyToast.closeProgressDialog();
				if(responseBody!=null)
				{
					String Result = new String(responseBody);
					Gson gson =new Gson();
					Type t = new TypeToken<ResultModel>(){}.getType();
					ResultModel resultModel = gson.fromJson(Result, t);
					if(resultModel.code==0)
					{
						// The countdown starts only on code 0, but the server's message is shown
						// whether the request succeeded or failed.
						timeCode.start();
					}
					SpaceparUtils.showToast(getApplicationContext(), resultModel.msg);
				}
			}
		});
	}
	
	private void netWrok() 
	{
		String uid = PreferenceUtils.getPrefString(this, "uid", "");
		RequestParams params = new RequestParams();
		// uid comes from preferences and is sent in the body along with the raw texts captured at
		// the click.
		params.put("uid", uid);
		params.put("access_token", token.getAccess_token());
		params.put("oldMobile", modify_phone_number);
		params.put("newMobile", new_phone);
		params.put("verifycode", code);
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.MODIFY_PHONE, params, new MyAsyncHttpResponseHandler(this)
		{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						MyToast.closeProgressDialog();
						if (responseBody != null)
						{
							String resutlJson = new String(responseBody);

							Gson gson = new Gson();
							Type t = new TypeToken<ResultModel>()
							{
							}.getType();
							ResultModel resultModel = gson.fromJson(resutlJson,
									t);

							if (resultModel.code == 0)
							{
								SpaceparUtils.showToast(ModifyPhoneActivity.this, "修改成功！");
								// Stores the accepted number under "mobile" so the local copy
								// matches what the server took.
								PreferenceUtils.setPrefString(ModifyPhoneActivity.this, "mobile", new_phone);
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					            // 隐藏软键盘
								imm.hideSoftInputFromWindow(code_edit.getWindowToken(), 0);
								finish();
							} else
							{
								SpaceparUtils.showToast(ModifyPhoneActivity.this, resultModel.getMsg());
							}
						}
					}
				});
	}
}
