/*
 * Collects a train trip from a form (departure station, arrival station, train number, departure
 * and arrival time) and posts it to the server. Each time field opens a date-time picker that
 * starts at midnight of the current day. A submit click copies the trimmed field texts into the
 * string fields and checks them in form order. It then makes sure the access token is usable
 * before requestSubMit sends the request. That request can run later, inside a token-refresh
 * callback, so it reads the stored strings and the `token` field rather than locals.
 */
package com.belroren.spacepar.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.DateTimePickDialogUtil;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.DataUtils;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.util.Calendar;

import org.apache.http.Header;

public class SpaceparTripActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "TAGSpaceparTripActivity";
	private EditText mEdit_from_station;
	private EditText mEdit_to_station;
	private EditText mEdit_train_num;
	private EditText mEdit_start_time;
	private EditText mEdit_end_time;
	private Button mBtnSubMit;
	private Token token ;
	/**
	 * Built once in initView and handed to both pickers as their starting value.
	 */
	private String initStartDateTime = ""; // 初始化开始时间
	/**
	 * Filled on each submit click and read by requestSubMit, which may run only after an
	 * asynchronous token refresh, so these must outlive onClick.
	 */
	String to_station = "";
	String from_station = "";
	String train_num = "";
	String start_time = "";
	String end_time = "";
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_spacepar_trip);
	}

	@Override
	public void initView() {
		mEdit_from_station = (EditText) findViewById(R.id.edit_from_station);
		mEdit_to_station = (EditText) findViewById(R.id.edit_to_station);
		mEdit_train_num = (EditText) findViewById(R.id.edit_train_num);
		mEdit_start_time = (EditText)findViewById(R.id.edit_start_time);
		mEdit_end_time = (EditText)findViewById(R.id.edit_end_time);
		mBtnSubMit = (Button)findViewById(R.id.btn_submit);
		
		
		 Calendar cal=Calendar.getInstance();//使用日历类
		 int year=cal.get(Calendar.YEAR);//得到年
		 // Calendar months run from 0, so January gives 0 and becomes 1 here.
		 int month=cal.get(Calendar.MONTH)+1;//得到月，因为从0开始的，所以要加1
		 int day=cal.get(Calendar.DAY_OF_MONTH);//得到天
		     
		
		// No zero padding is added, so a single-digit month or day appears as one digit; the time
		// part is always midnight.
		initStartDateTime = year+"年"+month+"月"+day+"日"+" "+"00:00"; // 初始化开始时间
	}

	@Override
	public void setListener() {
		mBtnSubMit.setOnClickListener(this);
		mEdit_start_time.setOnClickListener(this);
		mEdit_end_time.setOnClickListener(this);
	}
	/**
	 * 提示toast
	 * @param string
	 */
	private void shotToast(String string) {
		SpaceparUtils.showToast(this, string);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_start_time:
			// The picker writes the chosen value into the EditText it is given, so that EditText's
			// text is what the submit branch reads back.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					SpaceparTripActivity.this, initStartDateTime);
			dateTimePicKDialog.setDispalyhourMonths(true);
			dateTimePicKDialog.dateTimePicKDialog(mEdit_start_time);
			break;
		case R.id.edit_end_time:
			// This is seeded with the same start value as the departure picker, so it also opens
			// at today's midnight rather than at the chosen departure time.
			DateTimePickDialogUtil endDateTimePicKDialog = new DateTimePickDialogUtil(
					SpaceparTripActivity.this, initStartDateTime);
			endDateTimePicKDialog.setDispalyhourMonths(true);
			endDateTimePicKDialog.dateTimePicKDialog(mEdit_end_time);
			break;
		case R.id.btn_submit:
		
			 to_station = mEdit_to_station.getText().toString().trim();
			 from_station = mEdit_from_station.getText().toString().trim();
			 train_num = mEdit_train_num.getText().toString().trim();
			 start_time = mEdit_start_time.getText().toString().trim();
			 end_time = mEdit_end_time.getText().toString().trim();
			
			// The checks stop at the first empty field, so one click shows at most one prompt,
			// starting with the departure station.
			if(from_station.isEmpty()){
				shotToast("请输入出发站");
			}else if (to_station.isEmpty()) {
				shotToast("请输入到达站");
			}else if (train_num.isEmpty()) {
				shotToast("请输入车次");
			}else if (start_time.isEmpty()) {
				shotToast("请选择发车时间");
			}else if (end_time.isEmpty()) {
				shotToast("请选择到达时间");
			}else{
				tokenIsValid();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 检查Token
	 */
	private void tokenIsValid(){
		// When no token is stored, nothing is sent and no message is shown.
		token = myapp.getToken();
		
		if (token != null) {
			boolean isValid = myapp.isValidSession();// 检查时间
			// After an expired session, the submit proceeds only from the refresh callback, and
			// only on success; a failed refresh drops the submit without feedback.
			if (!isValid) {
				// access_token 刷新
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
					
					@Override
					public void CallBack(boolean isSucess) {
						if (isSucess) {    
							// Reread because the refresh stores a new token, and the old object
							// would send the expired access_token.
							token = myapp.getToken();      
							requestSubMit();
						}
					}
				});
			}else{
				requestSubMit();
			}
		}
	}
	
	/**
	 * 提交行程信息
	 */
	private void requestSubMit(){
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("from_station", from_station);
		map.put("to_station", to_station);
		map.put("trainNum", train_num);
		// Both times are sent as the result of DataUtils.getTime applied to the picker text, not
		// as the displayed text.
		map.put("starttime", DataUtils.getTime(start_time));
		map.put("endtime", DataUtils.getTime(end_time));
		// The dialog is closed only in onSuccess, and that handler closes it whether or not a body
		// arrived.
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.SPACEPARTRAIN, map, new MyAsyncHttpResponseHandler(SpaceparTripActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				MyToast.closeProgressDialog();
				if (responseBody != null) {

					String Result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
					// Code 0 closes the screen, but the server's message is shown for every parsed
					// response, success or failure.
					if (resultModel.code == 0) {
						finish();
					}
					shotToast(resultModel.getMsg());
				}
			}

		});
		
	}
}
