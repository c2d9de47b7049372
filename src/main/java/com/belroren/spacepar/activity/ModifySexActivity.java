/*
 * Lets the user change their gender. A save click maps the checked radio button to "m" or "f",
 * gets a usable token (refreshing it when the session check fails) and calls requestModifySex.
 * That method posts the choice with the nickname and name loaded from preferences in onResume. A
 * code-0 reply stores the new gender and closes the screen.
 */
package com.belroren.spacepar.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ModifySexActivity extends BaseActivity implements View.OnClickListener
{
	private RadioGroup group;
	private RadioButton sex_man_radio_button,sex_woman_radion_button;
	private TextView modify_sex_text;
	
	private Token token;
	/**
	 * selectSex starts as "m" and changes only on a save click; the other three hold preference
	 * values reloaded on each onResume.
	 */
	String userNickName,userName,userSex,selectSex = "m";
	
	@Override
	public void setView()
	{
		setContentView(R.layout.activity_modify_sex);
	}

	@Override
	public void setListener()
	{
		modify_sex_text.setOnClickListener(this);
	}

	@Override
	public void initView() 
	{
		group = (RadioGroup)findViewById(R.id.group);
		sex_man_radio_button = (RadioButton)findViewById(R.id.sex_man_radio_button);
		sex_woman_radion_button = (RadioButton)findViewById(R.id.sex_woman_radion_button);
		modify_sex_text = (TextView)findViewById(R.id.modify_sex_text);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.modify_sex_text:
			int selected = group.getCheckedRadioButtonId();// 获取选中的项ID
			// With no button checked, getCheckedRadioButtonId returns -1, no case matches and
			// selectSex keeps its last value, which is "m" on the first click.
			switch (selected)
			{
			case R.id.sex_man_radio_button:
				System.out.println("select man button..");
				selectSex = "m";
				break;

			case R.id.sex_woman_radion_button:
				System.out.println("select woman button..");
				selectSex = "f";
				break;
			}
			
			// A null token, or a refresh whose callback reports false, sends nothing and shows no
			// message.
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
								requestModifySex();
							}
						}
					});
				}else
				{
					requestModifySex();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void initWithData()
	{
		userNickName = PreferenceUtils.getPrefString(getApplicationContext(), "nickname", "");
		userName = PreferenceUtils.getPrefString(getApplicationContext(), "name", "");
		userSex = PreferenceUtils.getPrefString(getApplicationContext(), "gender", "");
		
	}
	
	private void requestModifySex()
	{
		RequestParams params = new RequestParams();
		params.put("access_token", token.getAccess_token());
		// Nickname and name are the stored values, sent unchanged, so gender is the only field
		// this screen changes.
		params.put("nickname", userNickName);
		params.put("name", userName);
		params.put("gender", selectSex);
		// As on the nickname screen, the uid is appended to the endpoint path.
		String uid = PreferenceUtils.getPrefString(this, "uid","");
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.MODIFY_INFO+uid, params, new MyAsyncHttpResponseHandler(this)
		{
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
			{
				MyToast.closeProgressDialog();
				if(responseBody!=null)
				{
					String resutlJson = new String(responseBody);
					Gson gson=new Gson();
					Type t = new TypeToken<ResultModel>(){}.getType();
					ResultModel resultModel = gson.fromJson(resutlJson, t);
					if(resultModel.code ==0)
					{
						SpaceparUtils.showToast(ModifySexActivity.this, "修改成功！");
						// Only gender is written back, with the same "m" or "f" that was sent.
						PreferenceUtils.setPrefString(ModifySexActivity.this, "gender", selectSex);
						finish();
					}else
					{
						SpaceparUtils.showToast(ModifySexActivity.this, resultModel.getMsg());
					}
					
				}
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reloading on each resume picks up values changed elsewhere, such as a nickname saved on
		// the nickname screen, before the next save sends them.
		initWithData();
	}
	
}
