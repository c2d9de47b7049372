/*
 * Shows the courier items a user currently holds and drives one bottom button that either sends
 * scanned items for transport (一键运送) or submits held items for delivery (一键交货). On start,
 * requestToken makes sure a valid access token is available and then loads the pending delivery
 * list from the server. Scanning a QR code fetches that item's detail and appends it as a row.
 * modeList holds the rows shown by the adapter, and codeList holds the matching courier ids so a
 * code is never added twice. isSubMitOrderList decides which server call the button makes, and
 * every successful reply updates these three fields together.
 */
package com.belroren.spacepar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.SpaceparPersonAdapter1;
import com.belroren.spacepar.bean.OrderDetailModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SpaceparPersonModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpaceparPersonAty extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "TAGSpaceparPersonAty";
	private SpaceparPersonAdapter1 mSpaceparPersonAdapter1;
	private ListView  spcepar_person_list;
	private LinearLayout scan_layout;
	private Button one_transport_button;
	private List<SpaceparPersonModel> modeList;
	private static final int SCAN_REQUEST_CODE = 11;// 启动二维码扫描Activity用到的请求码
	/**
	 * Entries are courier ids as strings, kept in step with modeList so that deleting a row and
	 * rejecting a repeat scan both work by id.
	 */
	private List<String> codeList;// 保存扫描出的Code
	private Token token;
	/**
	 * Starts false; set true after a non-empty pending list loads or a transport succeeds, and set
	 * false again as soon as a new code is scanned.
	 */
	private boolean isSubMitOrderList = false;//true表示一键交货 false表示一键运送

	@Override
	public void setView() {
		setContentView(R.layout.activity_spacepar_person);
	}

	@Override
	public void initView() {
		
		codeList = new ArrayList<String>();
		one_transport_button = (Button) findViewById(R.id.one_transport_button);
		scan_layout = (LinearLayout) findViewById(R.id.scan_layout);
		spcepar_person_list = (ListView) findViewById(R.id.spcepar_person_list);
		modeList = new ArrayList<SpaceparPersonModel>();
		// The adapter is handed modeList and the row-button listener; the rest of the class
		// changes modeList and then calls notifyDataSetChanged to redraw.
		mSpaceparPersonAdapter1 = new SpaceparPersonAdapter1(this, modeList, listItemButtonListener);
		spcepar_person_list.setAdapter(mSpaceparPersonAdapter1);
// 1 首先判断 token.isValidSession()是否是有效的 若是无效的请求RequestToken refrush_token 得到新的 access_token 保存到myapplication中
		requestToken("submit");
	
	}

	@Override
	public void setListener() {
		scan_layout.setOnClickListener(this);
		one_transport_button.setOnClickListener(this);
	}
	
	/**
	 * Handles a row's delete button: the row goes only when its courier id is found in codeList,
	 * so both lists shrink together. Afterwards, if rows remain and none has status 0 (scanned),
	 * the button returns to delivery mode. Example: statuses [1, 0]; deleting the status-0 row
	 * leaves [1], so the button reads 一键交货.
	 */
	View.OnClickListener listItemButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Expects the adapter to have stored the row position as an Integer tag; any other tag
			// makes this cast throw.
			final int position = (Integer)v.getTag();
			System.out.println("删除position="+position);
			String orderCode= modeList.get(position).getCourierid()+"";
			System.out.println("codeList"+codeList.toString());
			for (int i = 0 ; i < codeList.size();i++){
				if (codeList.get(i).equals(orderCode)){
					codeList.remove(i);
					modeList.remove(position);
					break;
				}
			}
			
			
			// 只剩已取件的快件（扫描的件状态为0）时，才回到交货
			boolean scanned = false;
			for (SpaceparPersonModel model : modeList) {
				scanned |= model.getStatus() == 0;
			}
			// An emptied list leaves the mode unchanged.
			if (modeList.size() > 0 && !scanned) {
				one_transport_button.setText("一键交货");
				isSubMitOrderList = true;
			} 
			
			if (mSpaceparPersonAdapter1 != null){
				mSpaceparPersonAdapter1.notifyDataSetChanged();

			}
		}  
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 开启摄像头
		case R.id.scan_layout:
			Intent intent = new Intent();
	        intent.setClass(SpaceparPersonAty.this, MipcaActivityCapture.class);
	        intent.putExtra("intentTemp", "SpaceparPersonActivity");
	        startActivityForResult(intent, SCAN_REQUEST_CODE);
			
			break;
			
		case R.id.one_transport_button:
			// Delivery mode submits every row; transport mode submits only rows whose status is
			// not 1. Both are gated by a confirm dialog whose cancel button has no listener.
			if (isSubMitOrderList){
				String message1 = "确定一键交货？";
				String title1 = "提示";
				String btn1 = "取消";
				String btn2 = "确定";
				SpaceparUtils.showDialog(SpaceparPersonAty.this, message1, title1, btn1, btn2, null,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						requestSubMit();
					}
				});
			} else {
				String message = "确定一键运送？";
				String title = "提示";
				String btn1 = "取消";
				String btn2 = "确定";
				SpaceparUtils.showDialog(SpaceparPersonAty.this, message, title, btn1, btn2, null,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//判断当前列表是否有快件
						if (modeList.size() <= 0   ) {
							showToast("当前没有快件，请扫描!");
						} else
						{
							requestSpaceTake();
						}
						
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 首先判断 token.isValidSession()是否是有效的 若是无效的请求RequestToken refrush_token 得到新的
	 * access_token 保存到myapplication中
	 */
	private void requestToken(String save) {
		// The token lives in the application object; if none is stored, nothing is loaded.
		token = myapp.getToken();
		/*
		 * 判断此时 access_token 是否失效了 若是失效了 请求 RequestToken refresh_token 得到新的
		 * access_token 保存
		 */
		if (token != null) {
			// On an expired session the refresh token is exchanged first, and the token is re-read
			// from myapp after the callback. If the refresh reports false, the list is never
			// requested.
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil mUtil = new AccessTokenUtil();
				mUtil.accesstokenrefresh(this, token.getRefresh_token(),
						new NetWorkInterface() {
							@Override
							public void CallBack(boolean ret) {
								if (ret) {
									token = myapp.getToken();
									requstSubMitList();
								}
							}
						});
			} else {
				requstSubMitList();
			}
		}
	}
	
	/** 获取待提交交货提单列表 */
	private boolean requstSubMitList() {
		RequestParams map = new RequestParams();
		// The list call needs the access token set by requestToken just above.
		map.put("access_token", token.getAccess_token());
		
		AsyncHttpClientUtils.post(WholeApi.SPACEPARTAKELIST, map,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String Result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							if (resultModel.code == 0) {
								Gson gson = new Gson();
								// The parsed data is serialised back to JSON so ParseModelUtils
								// can read it as a list model; the inner list is round-tripped the
								// same way for getbase.
								String json = gson.toJson(resultModel.getData());
								ResultListModel list = ParseModelUtils.toListModeForData(json);
								String listJSON = gson.toJson(list.getList());
								SpaceparPersonModel mSpaceparList = new SpaceparPersonModel();
								modeList.addAll(mSpaceparList.getbase(listJSON));
								if (modeList.size() > 0) {
									isSubMitOrderList = true;
									one_transport_button.setText("一键交货");
								}
								
							}
							// Runs whatever the result code is, recording every current row's id
							// so that later scans of those items count as duplicates.
							for (int i = 0; i < modeList.size(); i++) {
								    codeList.add(modeList.get(i).getCourierid() + ""); 
								}
							mSpaceparPersonAdapter1.notifyDataSetChanged();
							showToast(resultModel.getMsg());
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure leaves the button in transport mode.
						isSubMitOrderList = false;
						super.onFailure(statusCode, headers, responseBody, error);
					}
				});

		return isSubMitOrderList;

	}
	
	private void showToast(String msg) {
		SpaceparUtils.showToast(SpaceparPersonAty.this, msg);
	}
	
	/**
	 * Fetches one scanned item's detail by its Cid and turns it into a row. On a non-zero code or
	 * a network failure, the code is taken back out of codeList so the same QR code can be scanned
	 * again.
	 */
	private void requestOrderDetail(final String code){
		RequestParams  map = new RequestParams();
		map.put("Cid", code);
		AsyncHttpClientUtils.get(WholeApi.CODEDETAIL, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if (responseBody != null) {
					String Result = new String(responseBody);
				    ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
				    if (resultModel.code == 0){
				    	Gson gson = new Gson();
				    	String data = gson.toJson(resultModel.getData());
				    	OrderDetailModel detailModel = new OrderDetailModel();
				    	detailModel = detailModel.getOrder(data);
				    	SpaceparPersonModel spaceparModel = new SpaceparPersonModel();
				    	// The courier id is stored as a string by concatenating it with an empty
				    	// string.
				    	spaceparModel.setCourierid(detailModel.getCourierid() +"");
				    	spaceparModel.setFrom_city(detailModel.getFrom_city());
				    	spaceparModel.setPulltime(detailModel.getPulltime());
				    	spaceparModel.setSpacepartrans_id(detailModel.getId());
				    	spaceparModel.setTo_city(detailModel.getTo_city());
				    	modeList.add(spaceparModel);
				    } else {
				    	codeList.remove(code); // 未取到详情，可重新扫描
				    }
				   
					mSpaceparPersonAdapter1.notifyDataSetChanged();
					showToast(resultModel.getMsg());
				  }
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				codeList.remove(code);
				super.onFailure(statusCode, headers, responseBody, error);
			}
			});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 二维码扫描返回结果
		case SCAN_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("result");
					// The code goes into codeList before the detail reply arrives, so scanning it
					// again while the request is still pending is ignored.
					if (!codeList.contains(code)){
						requestOrderDetail(code);
						codeList.add(code);
						// Any newly scanned item still has to be taken, so the button switches to
						// transport mode.
						if (isSubMitOrderList == true ){
							isSubMitOrderList = false;
							one_transport_button.setText("一键运送");
						}
					} 
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 申请交货
	private void requestSubMit() {
		// Joins every row's courier id with commas, e.g. ids 5, 7, 9 become "5,7,9".
		StringBuilder cids = new StringBuilder();
		for (int i = 0; i < modeList.size(); i++) {
			if (i == modeList.size() - 1) {
				cids.append((modeList.get(i).getCourierid()+""));
			} else {
				cids.append((modeList.get(i).getCourierid()+"") + ",");
			}
		}
		RequestParams map = new RequestParams();
		map.put("cids", cids);
		map.put("access_token", token.getAccess_token());
		// The progress dialog opened here is closed in onSuccess.
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_SPACESUBMIT, map,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils.toModelForResult(result);
							// Once delivery succeeds, both lists are emptied and the button goes
							// back to transport mode.
							if (resultModel.getCode() == 0) {
								// 提交交货成功后 类要改变为一键运送
								isSubMitOrderList = false;
								one_transport_button.setText("一键运送");
								modeList.clear();
								codeList.clear();
								if (mSpaceparPersonAdapter1 != null) {
									mSpaceparPersonAdapter1.notifyDataSetChanged();
								}
							}
							showToast(resultModel.getMsg());
						}
					}
				});
	}
	// 点击一键运送事件，提交快件列表
	private boolean requestSpaceTake() {
		// Skips rows with status 1. Example: ids 3 (status 0), 4 (status 1), 8 (status 0): i=0
		// appends "3,", i=1 is skipped, i=2 is last and appends "8", giving "3,8".
		StringBuilder cids = new StringBuilder();
		for (int i = 0; i <modeList.size(); i++) {
			if (modeList.get(i).getStatus() == 1){
				continue;
			} else
			{
				if (i == modeList.size() - 1) {
					cids.append((modeList.get(i).getCourierid()+""));
				} else {
					cids.append((modeList.get(i).getCourierid()+"") + ",");
				} 
				
			}
		}
		RequestParams map = new RequestParams();
		map.put("cids", cids);
		map.put("access_token", token.getAccess_token());
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_TAKE, map,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String Result = new String(responseBody);
						    ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
						    // On success the server's returned list replaces all rows and the
						    // button switches to delivery mode; codeList is left as it is, so
						    // those ids still count as scanned.
						    if (resultModel.code == 0){
						    	isSubMitOrderList = true;
						    	one_transport_button.setText("一键交货");
						    	modeList.clear();
								Gson gson = new Gson();
								String dataJSON = gson.toJson(resultModel
										.getData());
								ResultListModel list = ParseModelUtils
										.toListModeForData(dataJSON);
								String listJSON = gson.toJson(list.getList());
								SpaceparPersonModel model = new SpaceparPersonModel();
								modeList.addAll(model.getbase(listJSON));
								mSpaceparPersonAdapter1
										.notifyDataSetChanged();
							} else {
								// A non-zero code keeps transport mode.
								isSubMitOrderList = false;
							}
							showToast(resultModel.getMsg());

						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println("onFailure");
						MyToast.closeProgressDialog();
						//一键运送失败了 按钮不用改变状态
						isSubMitOrderList =false;
					}
				});

		return isSubMitOrderList;

	}

}
