/*
 * Collects scanned courier orders into a list and submits them together under one package number.
 * Each code from the capture screen is looked up with requestOrderDetail, and a found order
 * becomes a row in modeList, which the adapter displays. codeList records which codes were already
 * requested. A second scan button, or typing, fills the package number field. Submitting checks
 * that rows and a package number exist, makes sure the session token is valid, then posts all
 * courier ids with the package number. A success code empties both lists and the field.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SpaceparPersonAdapter1;
import com.belroren.spacepar.bean.OrderDetailModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SpaceparPersonModel;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BackpackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a scanned order code (11) from a scanned
	 * package number (22).
	 */
	private static final int SCAN_REQUEST_CODE = 11;
	private static final int SCAN_ORDER_CODE = 22;
	private Button btn_order_scan;
	private ListView mListView;
	private TextView text_scan;
	private EditText edit_order_code;
	private Button btn_order_backpack;
	private Button btn_order_list;
	private Token token;
	private SpaceparPersonAdapter1 mSpaceparPersonAdapter1;
	/**
	 * The same list instance is handed to the adapter, so changes made here show once
	 * notifyDataSetChanged is called.
	 */
	private List<SpaceparPersonModel> modeList;
	/**
	 * Holds the raw scanned codes, so a code already requested is not looked up again. A code whose
	 * lookup fails is dropped again, so it can be scanned once more.
	 */
	private List<String> codeList;
	

	private static final String TAG = "TAGBackpackActivity";

	public void setView() {
		setContentView(R.layout.activity_backpack);
	}

	@Override
	public void initView() {
		codeList = new ArrayList<String>();
		btn_order_scan = (Button) findViewById(R.id.btn_order_scan);
		mListView = (ListView) findViewById(R.id.list_view);
		text_scan = (TextView) findViewById(R.id.text_scan);
		edit_order_code = (EditText) findViewById(R.id.edit_order_code);
		btn_order_backpack = (Button) findViewById(R.id.btn_order_backpack);
		btn_order_list = (Button) findViewById(R.id.btn_order_list);
		modeList = new ArrayList<SpaceparPersonModel>();
		mSpaceparPersonAdapter1 = new SpaceparPersonAdapter1(this, modeList,listItemButtonListener);
		mListView.setAdapter(mSpaceparPersonAdapter1);
	}

	/**
	 * Called only from the submit click, after its checks pass. When no token is stored, nothing
	 * is posted.
	 */
	private void initData() {
		token = myapp.getToken();
		if (token != null) {
			if (!myapp.isValidSession()) {// 重新刷新令牌
				AccessTokenUtil tokenUtil = new AccessTokenUtil();
				tokenUtil.accesstokenrefresh(BackpackActivity.this,
						token.getRefresh_token(), new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();
									requestBackpack();
								}
							}
						});
			} else {
				requestBackpack();
			}
		}
	}

	@Override
	public void setListener() {
		text_scan.setOnClickListener(this);
		btn_order_scan.setOnClickListener(this);
		btn_order_backpack.setOnClickListener(this);
		btn_order_list.setOnClickListener(this);
	}
	View.OnClickListener listItemButtonListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag must hold an Integer index into modeList, or this cast fails.
			int poistion=(Integer)v.getTag();
			SpaceparPersonModel model=modeList.get(poistion);
			String code=model.getCourierid()+"";
			System.out.println("codeList"+codeList.toString());
			for (int i = 0; i < codeList.size(); i++) {
				
				// Only the code equal to the row's courier id is removed, along with its row. If no
				// code matches, the row stays.
				if (codeList.get(i).equals(code)) {
					codeList.remove(i);
					modeList.remove(poistion);
					break;
				}
			}
			
			if (mSpaceparPersonAdapter1 != null) {
				mSpaceparPersonAdapter1.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.text_scan:
			Intent intent1 = new Intent();
			intent1.setClass(BackpackActivity.this, MipcaActivityCapture.class);
			// The two scan buttons pass different intentTemp values. The result comes back under a
			// different key for each request code: "result" for an order code and "resultCode" for
			// a package number.
			intent1.putExtra("intentTemp", "SpaceparPersonActivity");
			startActivityForResult(intent1, SCAN_REQUEST_CODE);
			break;
		case R.id.btn_order_scan:
			Intent intent2 = new Intent();
			intent2.setClass(BackpackActivity.this, MipcaActivityCapture.class);
			intent2.putExtra("intentTemp", "ManagerConfirmOrderDetailAty");
			startActivityForResult(intent2, SCAN_ORDER_CODE);
			break;
		case R.id.btn_order_backpack:
		if (modeList.size() == 0) {
				showToast("当前没有订单,请扫描添加!");
				return;
			}
		// Both checks must pass before any token work starts, so an empty list or an empty field
		// never reaches the server.
		if (edit_order_code.getText().toString().isEmpty()) {
			showToast("请输入或扫描快递号");
			return;
		} 
			
		initData();

			break;
		case R.id.btn_order_list:
			startActivity(new Intent(BackpackActivity.this,BackpackOrderList.class));
			break;

		default:
			break;
		}
	}
	

	/**
	 * Looks up one scanned code. On a success code, the order detail is parsed and copied into a
	 * new row. On any other code, the code is taken back out of codeList so a rescan can try
	 * again. Either way the adapter is refreshed and the server's message is shown.
	 */
	private void requestOrderDetail(final String courierid) {
		RequestParams params=new RequestParams();
		params.put("Cid", courierid);
		System.out.println("快递号："+courierid);
		AsyncHttpClientUtils.get(WholeApi.CODEDETAIL, params, new MyAsyncHttpResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String  Result=new String(responseBody);
					System.out.println("resutl = "+ Result);
			
					ResultModel resultModel=ParseModelUtils.toModelForResult(Result);
					if (resultModel.code==0) {
						Gson gson=new Gson();
						String data=gson.toJson(resultModel.getData());
						OrderDetailModel orderDetailModel=new OrderDetailModel();
						orderDetailModel=orderDetailModel.getOrder(data);
						
						SpaceparPersonModel  model= new SpaceparPersonModel();
						// The courier id is stored as text, the same form the row button's
						// listener compares against codeList.
						model.setCourierid(orderDetailModel.getCourierid() + "");
						model.setFrom_city(orderDetailModel.getFrom_city());
						model.setPulltime(orderDetailModel.getPulltime());
						// The order's id is kept on the row as its transfer id.
						model.setSpacepartrans_id(orderDetailModel.getId());
						model.setTo_city(orderDetailModel.getTo_city());
						modeList.add(model);
					} else {
						codeList.remove(courierid);
					}
					mSpaceparPersonAdapter1.notifyDataSetChanged();
					showToast(resultModel.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure also releases the code, before the shared failure handling in
				// the superclass runs.
				codeList.remove(courierid);
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		switch (requestCode) {
		case SCAN_REQUEST_CODE:// 扫描二维码后方法
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("result");// 得到扫描后的编码
					// A code is recorded as soon as it is requested. Scanning the same code again
					// is ignored unless its lookup failed.
					if (!codeList.contains(code)) {
							requestOrderDetail(code);
							codeList.add(code);
					}
					
				
				}
			}
			break;
		case SCAN_ORDER_CODE:// 扫描二维码后方法
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("resultCode");
					// The scanned package number replaces any typed text in the field, and
					// requestBackpack later reads it from there.
					edit_order_code.setText(code);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts every row's courier id together with the trimmed package number. The ids are joined
	 * with commas and no trailing comma, so rows 101, 102 and 103 give "101,102,103", and a single
	 * row gives "101".
	 */
	private void requestBackpack() {

		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		StringBuilder builder=new StringBuilder();
		for (int i = 0; i < modeList.size(); i++) {
			SpaceparPersonModel model=modeList.get(i);
			if (i==modeList.size()-1) {
				builder.append(model.getCourierid());
			}else {
				builder.append(model.getCourierid()+",");
			}
		}
		map.put("courierids", builder.toString());
		map.put("packageno", edit_order_code.getText().toString().trim());
		MyToast.showProgressDialog(BackpackActivity.this);
		AsyncHttpClientUtils.post(WholeApi.STATIONPACKAGE, map,
				new MyAsyncHttpResponseHandler(BackpackActivity.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							ManagerLog.d(new String(responseBody));
							String result = new String(responseBody);
							ResultModel model = ParseModelUtils
									.toModelForResult(result);
							MyToast.closeProgressDialog();
							if (model.getCode() == 0) {
								// On success, both lists and the field are cleared so the next
								// batch starts empty. On an error code everything stays in place
								// for another attempt.
								modeList.clear();
								codeList.clear();
								edit_order_code.setText("");
								mSpaceparPersonAdapter1
										.notifyDataSetChanged();
							}
							showToast(model.getMsg());
						}
					}
				});

	}

	/**
	 * Short wrapper so the anonymous callbacks can show a toast without naming the activity.
	 */
	private void showToast(String message) {
		SpaceparUtils.showToast(BackpackActivity.this, message);
	}


}
