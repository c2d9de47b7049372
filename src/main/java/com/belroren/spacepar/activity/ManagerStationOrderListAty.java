/*
 * Shows the orders of one station to a station manager, filtered by a date range and by a
 * direction that two radio buttons choose. initView reads the station id from the launching
 * intent, puts today's date in both date fields and starts the first load. The query button and
 * the radio buttons clear the list and load again. Every load goes through initData, which
 * refreshes the token first when the session is invalid; requestOrderData then posts the filter
 * and appends the parsed orders to the list the adapter shares.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerMyJoinOrderAdapter;
import com.belroren.spacepar.bean.MyJoinModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.DateTimePickDialogUtil;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.DataUtils;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class ManagerStationOrderListAty extends BaseActivity implements View.OnClickListener{
	private RefreshListView mNetPersonOrderListView;
	/**
	 * The adapter holds this same list instance, so it is changed in place with clear and addAll
	 * and never reassigned; each change is followed by notifyDataSetChanged.
	 */
	private List<MyJoinModel> mList; 
	private ManagerMyJoinOrderAdapter mAdapter;
	private int page = 1;
	private String stationID =  "";
    private RadioButton search_chatting_radiobutton;
    private RadioButton my_chatting_radiobutton;
    /**
     * Sent as the "direction" parameter: "1" goes with my_chatting_radiobutton and "2" with
     * search_chatting_radiobutton, as onAction sets them.
     */
    private String orderStatus = "1";
    private EditText startTimeEdit;
    private EditText endTimeEdit;
    private Button queryButton;
    private Token token;
    private String initStartDateTime = "";
    private String initEndDateTime = "";
    private int listCount = 0;
	@Override
	public void setView() {
		
		setContentView(R.layout.activity_station_manager_order_list);
	}

	@Override
	public void initView() {
		mList = new ArrayList<MyJoinModel>();
		my_chatting_radiobutton = (RadioButton) findViewById(R.id.my_chatting_radiobutton);
		search_chatting_radiobutton = (RadioButton) findViewById(R.id.search_chatting_radiobutton);
		mNetPersonOrderListView =(RefreshListView) findViewById(R.id.net_order_list);
		mAdapter = new ManagerMyJoinOrderAdapter(this, mList, false);
		mNetPersonOrderListView.setAdapter(mAdapter);
		startTimeEdit = (EditText) findViewById(R.id.inputDate);//开始日期
		endTimeEdit = (EditText) findViewById(R.id.inputDate2);//结束日期
		queryButton = (Button) findViewById(R.id.select_button);//查询按钮
		Intent intent = getIntent();
		if (intent != null) {
			// If the intent has no "stationID" extra, this is null, and it is posted as is.
			stationID = intent.getStringExtra("stationID");
		}
		//获取默认起始日期（系统当前日期）
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so month index 2 with day 5 gives "3月5日".
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Uses the same text format as the date fields, so requestOrderData can append a time to
		// either field or to this default in the same way.
		initStartDateTime = year + "年" + month + "月" + day + "日";
		initEndDateTime = year + "年" + month + "月" + day + "日";
		
		startTimeEdit.setText(initStartDateTime);//设置起始时间
		endTimeEdit.setText(initEndDateTime);//设置结束时间
		initData(orderStatus,1);
	}

	@Override
	public void setListener() {
		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);
		queryButton.setOnClickListener(this);
	}
	//会话失效时先刷新token，再请求订单数据
	private void initData(final String orderStatus,final int p){
		token = myapp.getToken();//获取token
		if (token != null) {
			// When the session is invalid, the request is made only from the refresh callback and
			// only if the refresh succeeds; with a null token nothing is requested.
			if(!myapp.isValidSession()){
				System.out.println("is not ValidSession");
				AccessTokenUtil accesstokenutil = new AccessTokenUtil();
				accesstokenutil.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
					
					@Override
					public void CallBack(boolean arg) {
						if(arg){
							// Reads the token again because the refresh stores a new one in myapp,
							// and requestOrderData takes its access token from this field.
							token = myapp.getToken();//获取token
							requestOrderData(orderStatus, p);
						}
					}
				});
				
			} else {
				requestOrderData(orderStatus,p);
			}
		}
	}
	/**
	 * 根据请求返回数据
	 */
	private void requestOrderData(final String orderStatus,final int p){
		//开始时间
		String startTime = startTimeEdit.getText().toString()+" 00:00";
		//结束时间
		String endTime = endTimeEdit.getText().toString()+" 23:59";
		System.out.println("开始时间戳："+DataUtils.getTime(startTime));
		System.out.println("结束时间戳："+DataUtils.getTime(endTime));
		// Both dates cover whole days, the start from 00:00 and the end to 23:59, so the same day
		// in both fields covers all of that day; DataUtils.getTime turns each string into the
		// value that is posted.
		RequestParams para = new RequestParams();
		
		para.put("stationid", stationID);
		para.put("startTime", DataUtils.getTime(startTime));
		para.put("endTime", DataUtils.getTime(endTime));
		
		para.put("direction", orderStatus);
		para.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.STATIONTOPOINT, para,
				new MyAsyncHttpResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String responseStr = new String(responseBody);
							ResultModel resultModel = ParseModelUtils.toModelForResult(responseStr);
							// Any code other than 0, or an empty body, leaves the list as it is
							// with no message.
							if (resultModel.getCode() == 0) {//成功
								Gson gson = new Gson();
								// The untyped data is written back to JSON so it can be parsed as
								// a ResultListModel, and its list goes through JSON again for
								// MyJoinModel.getbase.
								String data = gson.toJson(resultModel.getData());
								ResultListModel resultlistmodel = ParseModelUtils.toListModeForData(data);
								String MyJoinModelArray = gson.toJson(resultlistmodel.getList());
								listCount = resultlistmodel.getCount();
								MyJoinModel joinmodel = new MyJoinModel();
								// Results are appended, so each fresh query has to clear mList
								// first or rows would repeat.
								mList.addAll(joinmodel.getbase(MyJoinModelArray));
								mAdapter.notifyDataSetChanged();
							}
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.select_button://查询
			//开始时间
			String startTime = startTimeEdit.getText().toString()+" 00:00";
			//结束时间
			String endTime = endTimeEdit.getText().toString()+" 23:59";
			System.out.println("开始时间："+startTime);
			System.out.println("开始时间戳："+DataUtils.getTime(startTime));
			System.out.println("结束时间："+endTime);
			System.out.println("结束时间戳："+DataUtils.getTime(endTime));
			page = 1;
			mList.clear();//清空列表
			mAdapter.notifyDataSetChanged();
			initData(orderStatus,page);
			break;
		case R.id.inputDate:
			// The dialog starts from today's date, not from the field's current text, and writes
			// the chosen date into startTimeEdit.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ManagerStationOrderListAty.this,initStartDateTime);
			dateTimePicKDialog.dateTimePicKDialog(startTimeEdit);
			break;
		case R.id.inputDate2:
			DateTimePickDialogUtil dateTimePicKDialog2= new DateTimePickDialogUtil(ManagerStationOrderListAty.this,initEndDateTime);
			dateTimePicKDialog2.dateTimePicKDialog(endTimeEdit);
		default:
			break;
		}
	}
	/**
	 * The list is cleared before the switch, so an unknown id empties the list without loading it
	 * again; both checked states are set by hand so only one button stays selected.
	 */
	public void onAction(View v){
		page = 1;
		mList.clear();//清空列表
		mAdapter.notifyDataSetChanged();
		switch (v.getId()) {
			
			case R.id.my_chatting_radiobutton:
				orderStatus = "1";
				my_chatting_radiobutton.setChecked(true);
				search_chatting_radiobutton.setChecked(false);
				initData(orderStatus,page);
				
				break;
			case R.id.search_chatting_radiobutton:
				orderStatus = "2";
				my_chatting_radiobutton.setChecked(false);
				search_chatting_radiobutton.setChecked(true);
				initData(orderStatus,page);
				break;
			default:
				break;
		}
	}
}
