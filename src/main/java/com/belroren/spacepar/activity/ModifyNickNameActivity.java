/*
 * Lets the user change their nickname by posting it to the profile endpoint together with the
 * stored name and gender. initView finds the views and loads the stored values, and onClick checks
 * the text, gets a usable token and then calls requestModify. A code-0 reply stores the new
 * nickname, hides the keyboard and closes the screen.
 */
package com.belroren.spacepar.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener 
{
	
	private EditText user_name_edit;
	private TextView modify_user_name_save;
	String userNickName,userName,userSex;
	private Token token;
	
	
	@Override
	public void setView() 
	{
		setContentView(R.layout.activity_modify_nickname);
	}

	@Override
	public void setListener() 
	{
		// Uses the button found in initView, so initView has to run before this method.
		modify_user_name_save.setOnClickListener(this);
	}

	@Override
	public void initView() 
	{
		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		modify_user_name_save = (TextView) findViewById(R.id.modify_user_name_save);	
		initWithData();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{		
		case R.id.modify_user_name_save:
					// Whitespace-only input counts as empty: "  " trims to "", so only the toast
					// appears and no request is made.
					if(user_name_edit.getText().toString().trim().equals(""))
					{
						SpaceparUtils.showToast(getApplicationContext(), "请输入昵称");
					}else
					{
						// A null token ends the click with no message. When the session check
						// fails, the refresh token is exchanged first, and the token is read again
						// and the request sent only if the callback reports true; a false result
						// sends nothing.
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
											requestModify();
										}
									}
								});
							}else
							{
								requestModify();
							}
						}
					}
			break;

		default:
			break;
		}
	}

	private void initWithData() 
	{
		userNickName = PreferenceUtils.getPrefString(getApplicationContext(),
				"nickname", "");
		userName = PreferenceUtils.getPrefString(getApplicationContext(), "name",
				"");
		userSex = PreferenceUtils.getPrefString(getApplicationContext(), "gender",
				"");
	}
	
	private void requestModify()
	{
		RequestParams params = new RequestParams();
		// The nickname is trimmed again here, so " ab " is sent as "ab"; name and gender are the
		// values loaded from preferences, sent unchanged.
		params.put("access_token", token.getAccess_token());
		params.put("nickname",user_name_edit.getText().toString().trim());
		params.put("name", userName);
		params.put("gender", userSex);
		// The stored uid is appended to the endpoint path, so the URL picks the profile being
		// changed rather than a body parameter.
		String uid = PreferenceUtils.getPrefString(this, "uid","");
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.MODIFY_INFO+uid, params, new MyAsyncHttpResponseHandler(this) 
		{
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
			{
				// The progress dialog opened before the post is closed first, so it closes even
				// when a null body ends the handler without a toast.
				MyToast.closeProgressDialog();
				if(responseBody!=null)
				{
					String resutlJson = new String(responseBody);
					Gson gson=new Gson();
					Type t = new TypeToken<ResultModel>(){}.getType();
					ResultModel resultModel = gson.fromJson(resutlJson, t);
					// Code 0 means success; any other code shows the server's message and leaves
					// the screen open for another try.
					if(resultModel.code ==0)
					{
						SpaceparUtils.showToast(ModifyNickNameActivity.this, "修改成功!");
						PreferenceUtils.setPrefString(getApplicationContext(), "nickname", user_name_edit.getText().toString().trim());
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			            // 隐藏软键盘
						imm.hideSoftInputFromWindow(user_name_edit.getWindowToken(), 0);
						finish();
					}else
					{
						SpaceparUtils.showToast(ModifyNickNameActivity.this, resultModel.getMsg());
					}
				}
			}
		});
	}

}
