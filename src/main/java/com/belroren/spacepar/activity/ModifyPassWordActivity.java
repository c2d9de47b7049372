/*
 * Lets the user change their password. onClick checks the old, new and confirmation fields in
 * order, gets a usable token (refreshing it when the session check fails) and calls
 * requestModifyPassword. That method posts the uid, access token and both passwords. A code-0
 * reply shows a success toast and closes the screen; any other code shows the server's message.
 */
package com.belroren.spacepar.activity;

import android.view.View;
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

public class ModifyPassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText old_password_edit, new_password_edit, affirm_password_edit;
	private TextView affirm_update_button;

	/**
	 * Set on each click and read later by requestModifyPassword, which may run only after an
	 * asynchronous token refresh, so the text captured at the click is what gets sent.
	 */
	String old_password, new_password;
	private Token token;

	@Override
	public void setView() {
		setContentView(R.layout.activity_modify_password);
	}

	@Override
	public void initView() {
		old_password_edit = (EditText) findViewById(R.id.old_password_edit);
		new_password_edit = (EditText) findViewById(R.id.new_password_edit);
		affirm_password_edit = (EditText) findViewById(R.id.affirm_password_edit);
		affirm_update_button = (TextView) findViewById(R.id.affirm_update_button);

	}

	@Override
	public void setListener() {
		affirm_update_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fields are read before the switch and are not trimmed, so the passwords are sent exactly
		// as typed.
		old_password = old_password_edit.getText().toString();
		new_password = new_password_edit.getText().toString();
		String affirm_password = affirm_password_edit.getText().toString();
		switch (v.getId()) {
		case R.id.affirm_update_button:
			// Only the first failing check is shown: empty old password, then empty new password,
			// then a confirmation that is empty or different. Emptiness is judged after trimming,
			// but the match uses equals on the raw text, so "abc" and "abc " count as different.
			if (old_password.trim().length() == 0) {
				SpaceparUtils.showToast(this, "请输入密码");
			} else if (new_password.trim().length() == 0) {
				SpaceparUtils.showToast(this, "请输入新密码");
			} else if (affirm_password.trim().length() == 0
					|| !new_password.equals(affirm_password)) {
				SpaceparUtils.showToast(this, "密码输入不一致!");
			} else {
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
							public void CallBack(boolean result) {
								if(result){
									token=myapp.getToken();
									requestModifyPassword();	
								}
							}
						});
					}else
					{
						requestModifyPassword();
					}
				}
			}

			break;

		default:
			break;
		}
	}

	private void requestModifyPassword() {
		String uid = PreferenceUtils.getPrefString(this, "uid", "");
		RequestParams params = new RequestParams();
		params.put("access_token", token.getAccess_token());
		// Unlike the profile screens, which put the uid in the URL, this request sends it as a
		// body parameter.
		params.put("uid", uid);
		params.put("oldPassword", old_password);
		params.put("newPassword", new_password);
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.MODIFY_PASSWORD, params,
				new MyAsyncHttpResponseHandler(this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Closed before the body is checked, so the dialog also goes away when a
						// null body ends the handler silently.
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String resutlJson = new String(responseBody);
							Gson gson = new Gson();
							Type t = new TypeToken<ResultModel>() {
							}.getType();
							ResultModel resultModel = gson.fromJson(resutlJson,
									t);

							if (resultModel.code == 0) {
								SpaceparUtils.showToast(
										ModifyPassWordActivity.this, "修改成功！");
								finish();
							} else {
								SpaceparUtils.showToast(
										ModifyPassWordActivity.this,
										resultModel.getMsg());
							}
						}
					}
				});
	}

}
