/*
 * Lets the user rate an item with a star bar and optional text, then posts the rating to the
 * server. The rating bar's listener keeps the current whole-star value. onClick checks that value
 * and makes sure the session token is valid, refreshing it first when the session has expired,
 * before it calls requestAssess. On a success code, the server's comment_id is handed back to the
 * calling activity with RESULT_OK and the screen closes. The cid and cate extras from the starting
 * intent identify what is being rated.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessActivity extends BaseActivity implements View.OnClickListener{
	
	private RatingBar ratingBar;
	private EditText editText;
	private Button commitButton;
	/**
	 * Starts empty and is re-read from the text field on every click, so requestAssess sends what
	 * the field held at the last click.
	 */
	private String assessContent= "";
	private String cid;
	private String cate;
	private Token token;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_assess);
	}

	@Override
	public void initView() {
		ratingBar = (RatingBar) findViewById(R.id.assess_ratingBar);
		editText = (EditText) findViewById(R.id.assess_edit);
		commitButton = (Button) findViewById(R.id.commit_button);
		Intent intent = getIntent();
		if (intent != null) {
			cate = intent.getStringExtra("cate");
			cid = intent.getStringExtra("cid");
		}
	}

	@Override
	public void setListener() {
		commitButton.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// The float rating is truncated to whole stars: 3.5 becomes 3, and 0.5 becomes 0,
				// which the commit check treats as no rating at all.
				currentRatingBarValue = (int) rating;
			}
		});
	}
	
	/**
	 * Stays 0 until the user touches the bar, because the listener above is its only writer.
	 */
	private int currentRatingBarValue;
	@Override
	public void onClick(View v) {
		assessContent=editText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.commit_button:
			if (currentRatingBarValue == 0) {
				SpaceparUtils.showToast(this, "亲，请选择星来对我们进行评价!");
				return;
			}
			// With no stored token, nothing is sent and no message is shown.
			token = myapp.getToken();
			if (token != null) {
				if (!myapp.isValidSession()) {
					System.out.println("is not ValidSession");
					// 再次刷新令牌
					AccessTokenUtil tokenUtil = new AccessTokenUtil();
					// The refresh runs asynchronously, and the rating is sent only from its
					// callback. It goes out only when the refresh succeeded, after the new token
					// has been read back from the app object.
					tokenUtil.accesstokenrefresh(AssessActivity.this,token.getRefresh_token(),new NetWorkInterface() {

								@Override
								public void CallBack(boolean result) {
									if (result) {
										// 这里有了新的token,根据新的token重新请求数据
										token = myapp.getToken();
										requestAssess();
									}
								}
							});
				} else {
					requestAssess();
				}
			} 
			break;
		default:
			break;
		}
	}
	private void requestAssess() {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("cid", cid);
		map.put("score", currentRatingBarValue);
		map.put("cate", cate);
		map.put("remark", assessContent);
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.ASSECC, map, new MyAsyncHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyToast.closeProgressDialog();
				if (responseBody != null) {
					String resutlJson=new String(responseBody);
					ManagerLog.d("评价返回数据："+resutlJson);
					ResultModel resultModel=ParseModelUtils.toModelForResult(resutlJson);
					if (resultModel.code==0) {
						Gson gson =new Gson();
						// The data object is turned back into JSON so it can be read with
						// JSONObject. getString throws JSONException when comment_id is absent,
						// and in that case no result is set and the activity stays open.
						String dataJson=gson.toJson(resultModel.getData());
						try {
							JSONObject object=new JSONObject(dataJson);
							String comment_id=object.getString("comment_id");
							ManagerLog.d("comment_id===>"+comment_id);
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("comment_id", comment_id);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Shown for success and error codes alike, so the server's message appears
					// even while the activity is finishing.
					SpaceparUtils.showToast(AssessActivity.this, resultModel.getMsg());
				}
			}
		});
		

	}

}
