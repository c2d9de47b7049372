/*
 * Builds a list of parcels by scanning codes, fetches each one's details from the server, and then
 * sends the listed parcels in one request, either for transport or for delivery. The rows live in
 * modeList, which the adapter shows. codeList holds the same courier ids as strings so that a
 * parcel scanned twice is ignored. isSubMitOrderList chooses which bulk request the button sends,
 * and the button label is switched along with it. Showing the tab (or resuming it) calls
 * requestToken, which refreshes the token if needed and reloads the pending list; the scan and
 * submit requests read the token that call leaves behind.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.adapter.SpaceparPersonAdapter1;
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

public class SpaceparFragment1 extends Fragment implements View.OnClickListener{
	private Button one_transport_button;
	private List<SpaceparPersonModel> modeList;
	/**
	 * One string per listed or scanned courier id, used to reject repeat scans; a code is added
	 * when the scan arrives, before its row exists.
	 */
	private List<String> codeList;
	private LinearLayout scan_layout;
	private Activity mActivity;
	private ListView spcepar_person_list;
	private static final String TAG = "TAGSpaceparFragment1";
	private SpaceparPersonAdapter1 mSpaceparPersonAdapter1;
	private static final int SCAN_REQUEST_CODE = 11;
	/*是否提交或者请求所有待包裹列表*/
	private boolean isSubMitOrderList = false;
	
	/**
	 * Set by requestToken and read by every request method, so no request can be sent until a load
	 * has stored a token.
	 */
	private Token token;
	private MyApp myapp;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.activity_spacepar_person);
	}

	private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
		return inflater.inflate(layoutResourceId, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		codeList = new ArrayList<String>();
		one_transport_button = (Button) view.findViewById(R.id.one_transport_button);
		scan_layout = (LinearLayout) view.findViewById(R.id.scan_layout);
		spcepar_person_list = (ListView) view.findViewById(R.id.spcepar_person_list);
		modeList = new ArrayList<SpaceparPersonModel>();
		// onAttach has already stored mActivity by now. The adapter keeps this list object, so the
		// lists must be changed in place and followed by notifyDataSetChanged, never replaced.
		mSpaceparPersonAdapter1 = new SpaceparPersonAdapter1(mActivity, modeList, listItemButtonListener);
		spcepar_person_list.setAdapter(mSpaceparPersonAdapter1);
		setClickListener();
	}

	private void setClickListener() {
		scan_layout.setOnClickListener(this);
		one_transport_button.setOnClickListener(this);
		
	}


	@Override
	public void onAttach( Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_layout://扫描按钮
			Intent intent = new Intent();
			intent.setClass(mActivity,MipcaActivityCapture.class);
			intent.putExtra("intentTemp", "SpaceparPersonActivity");
			// The scanned code comes back in onActivityResult under this request code.
			startActivityForResult(intent,SCAN_REQUEST_CODE);
			break;
		case R.id.one_transport_button://一键运送
			// In delivery mode the rows already loaded are handed over; otherwise the listed
			// parcels are sent for transport.
			if(isSubMitOrderList){
				SpaceparUtils.showDialog(mActivity, "确定一键交货？","提示", "取消", "确定", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						requestSubMit();
					}
				});
			}else{
				SpaceparUtils.showDialog(mActivity, "确定一键运送？","提示", "取消", "确定", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only transport mode checks for an empty list; the delivery branch
						// submits whatever the list holds.
						if (modeList.size() <= 0) {
							showToast("当前没有快件，请扫描!");
						}else {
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
	 * 获取当前VIEW条目数据
	 */
	private void requestToken(String method) {

		// If the fragment is not attached, mActivity is null, the cast yields null and nothing is
		// loaded.
		SpaceparFragmentTabActivity act = (SpaceparFragmentTabActivity) mActivity;		
		
		if(act!=null){
			final MyApp myapp = act.myapp;
			token = myapp.getToken();
			if (token != null) {

				// With a stale session the token is refreshed first and the list is loaded in the
				// callback; if the refresh reports not finished, nothing loads.
				if (myapp.isValidSession() != true) {
					System.out.println("is not ValidSession");

					AccessTokenUtil accessutil = new AccessTokenUtil();
					accessutil.accesstokenrefresh(mActivity, token.getRefresh_token(),
							new NetWorkInterface() {
								@Override
								public void CallBack(boolean isFinished) {
									if (isFinished) {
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
	}

	
	/**
	 * 请求是否提交所有待审包的列表
	 */
	private boolean requstSubMitList() {		
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_TAKEORDERLIST, map,
				new MyAsyncHttpResponseHandler(mActivity) {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							// Both lists are cleared as soon as a body arrives, so a reload drops
							// any scanned rows, and a non-zero code leaves the list empty.
							modeList.clear();
							codeList.clear();
							String Result = new String(arg2);
							ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
							if (resultModel.code == 0) {
								Gson gson =new Gson();
								String dataJSON =	gson.toJson(resultModel.getData());								
								ResultListModel listModeForData = ParseModelUtils.toListModeForData(dataJSON);
								String listJSON = gson.toJson(listModeForData.getList());
								SpaceparPersonModel spaceparModel = new SpaceparPersonModel();
								modeList.addAll(spaceparModel.getbase(listJSON));
								// An empty result leaves the mode flag as it was; only a non-empty
								// list switches to delivery.
								if (modeList.size()>0) {
									isSubMitOrderList = true;
									one_transport_button.setText("一键交货");
								}
							}
							// codeList is rebuilt from the loaded rows, so scanning one of them
							// counts as a repeat: rows with ids 7 and 9 give ["7","9"].
							for (int i = 0; i < modeList.size(); i++) {
								codeList.add(modeList.get(i).getCourierid() + "");
							}
							
							mSpaceparPersonAdapter1.notifyDataSetChanged();
							showToast(resultModel.getMsg());
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A failure clears only the flag; the rows and the button label are left
						// unchanged.
						isSubMitOrderList = false;
						super.onFailure(arg0, arg1, arg2, arg3);
					}

				});
		return isSubMitOrderList;
	}
	private void showToast(String message) {
		SpaceparUtils.showToast(mActivity, message);
	}

	/**
	 * Fetches one scanned parcel and appends it as a new row at the end of the list.
	 */
	private void requestOrderDetail(final String code) {
		RequestParams map = new RequestParams();
		map.put("courierid", code);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_SCANNING, map,
				new MyAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String Result = new String(arg2);
							System.out.println("resutl = " + Result);
							ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
							if (resultModel.code == 0) {
								Gson gson = new Gson();
								String data = gson.toJson(resultModel.getData());
								SpaceparPersonModel spaceparModel = new SpaceparPersonModel();
								spaceparModel = spaceparModel.getModel(data);
								modeList.add(spaceparModel);
							} else {
								codeList.remove(code); // 未取到详情，可重新扫描
							}
							mSpaceparPersonAdapter1.notifyDataSetChanged();
							showToast(resultModel.getMsg());
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// A network failure also forgets the code, so the same parcel can be
						// scanned again.
						codeList.remove(code);
						super.onFailure(arg0, arg1, arg2, arg3);
					}
				});
	}

	/**
	 * 获取单个扫描数据
	 */
	@Override 
	public void onActivityResult( int requestCode, int resultCode,  Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case SCAN_REQUEST_CODE:
			if(resultCode==Activity.RESULT_OK){
				   // A RESULT_OK reply is expected to carry an Intent; the code is read from its
				   // "result" extra.
				   Bundle bundle = data.getExtras();
				   if (bundle!= null) {
					  String  code = bundle.getString("result");
					  // Each code is recorded before its detail arrives, and dropped again if no
					  // detail comes. A new scan always puts the page back into transport mode.
					  if(!codeList.contains(code)){
						  requestOrderDetail(code);						  	
					      codeList.add(code);
					      if(isSubMitOrderList){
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

	

	//条目点击事件
	View.OnClickListener listItemButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter stores each row's position as an Integer tag on the button, and it is
			// read here to find the row.
			int position = (Integer) v.getTag();
			System.out.println("删除position=" + position);
			// Built the same way as the codeList entries (id plus ""), so equals can match them.
			String orderCode = modeList.get(position).getCourierid() + "";
			System.out.println("codeList" + codeList.toString());
			/*移除扫描项*/
			for (int i = 0; i < codeList.size(); i++) {
				// Only the code equal to the row's courier id is removed, along with its row.
				if (codeList.get(i).equals(orderCode)) {
					codeList.remove(i);
					modeList.remove(position);
					break;
				}
			}
			System.out.println("codeList" + codeList.toString());
			/*列表中只剩已取件（状态5）的快件时，重置为交货状态*/
			boolean allTaken = modeList.size() > 0;
			for (SpaceparPersonModel model : modeList) {
				if (model.getStatus() != 5) {
					allTaken = false;
				}
			}
			if(allTaken){
				one_transport_button.setText("一键交货");
				isSubMitOrderList = true;
			}
			Log.d(TAG,"modelList.size="+modeList.size() +"   codeList.size="+codeList.size());
			if(mSpaceparPersonAdapter1!=null){
				mSpaceparPersonAdapter1.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 提交一键交货
	 */
	private void requestSubMit() {
		// Joins every row's id with commas: ids 7, 9 and 12 give "7,9,12", and an empty list sends
		// an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < modeList.size(); i++) {
			if (i == modeList.size() - 1) {
				sb.append(modeList.get(i).getCourierid() + "");

			} else {
				sb.append(modeList.get(i).getCourierid() + "" + ",");
			}
		}
		RequestParams map = new RequestParams();
		map.put("cids", sb);
		map.put("access_token", token.getAccess_token());
		// The progress dialog is closed at the start of onSuccess.
		MyToast.showProgressDialog(mActivity);
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_SUBMIT, map, new MyAsyncHttpResponseHandler(mActivity){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				MyToast.closeProgressDialog();
				if (arg2 != null) {
					String result = new String(arg2);
					ResultModel resultmodel = ParseModelUtils.toModelForResult(result);
					// A successful handover empties both lists and puts the page back into
					// transport mode.
					if (resultmodel.getCode() == 0) {
						isSubMitOrderList = false;
						one_transport_button.setText("一键运送");
						modeList.clear();
						codeList.clear();
						if(mSpaceparPersonAdapter1!=null){
							mSpaceparPersonAdapter1.notifyDataSetChanged();
						}
						
					}
					showToast(resultmodel.getMsg());					
				}
			}
		});
	}

	/**
	 * 请求一键运送接口
	 */
	private boolean requestSpaceTake() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < modeList.size(); i++) {
			// Rows already at status 5 are left out: ids 3 (status 5), 4 and 6 send "4,6".
			if(modeList.get(i).getStatus()==5){//排除状态为5的项
				
			}else{
				// The separator goes before each id but the first one sent, so a left-out last
				// item leaves no trailing comma.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(modeList.get(i).getCourierid() + "");
			}
		}
		RequestParams map = new RequestParams();
		map.put("cids", sb);
		map.put("access_token", token.getAccess_token());
		System.out.println("map = " + map);	
		MyToast.showProgressDialog(mActivity);
		AsyncHttpClientUtils.post(WholeApi.SPACEPAR_TAKE, map, new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				MyToast.closeProgressDialog();
				if (arg2 != null) {					
					String	Result = new String(arg2);
					Log.d(TAG, "Result="+Result);
					ResultModel resultModel = ParseModelUtils.toModelForResult(Result);	
					
					// On success the rows are replaced by the list the server returns and the page
					// switches to delivery. codeList keeps its scanned codes, so those parcels
					// still count as repeats.
					if (resultModel.code == 0) {
						isSubMitOrderList = true;
						one_transport_button.setText("一键交货");
						modeList.clear();
						Gson gson = new Gson();
						String dataJSON = gson.toJson(resultModel.getData());
						ResultListModel listModeForData = ParseModelUtils.toListModeForData(dataJSON);
						String listJSON = gson.toJson(listModeForData.getList());
						SpaceparPersonModel model = new SpaceparPersonModel();
						modeList.addAll(model.getbase(listJSON));
						mSpaceparPersonAdapter1.notifyDataSetChanged();
					}else {
						// A non-zero code leaves the rows in place and keeps transport mode.
						isSubMitOrderList = false;
					}					
					showToast(resultModel.getMsg());
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("onFailure");
				MyToast.closeProgressDialog();
				// A network failure closes the dialog and keeps transport mode without touching
				// the rows.
				isSubMitOrderList = false;
			}
		});
		return isSubMitOrderList;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the tab is shown the pending list is reloaded, which replaces the rows
		// currently listed.
		if (isVisibleToUser) {			
			requestToken("submit");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page made visible before onAttach has loaded nothing (token is still unset), so it
		// loads once it is resumed.
		if (token == null && getUserVisibleHint()) {
			requestToken("submit");
		}
	}
	
}
