/*
 * Shows one of two station order lists, chosen by a pair of radio buttons, in a pinned-header
 * expandable list with one group per station and that station's orders as children. Switching
 * lists, a keyboard search, becoming visible, resuming, and completing an order all clear the
 * shared groupData/childData and call initWithData for page 1. initWithData makes sure the session
 * token is valid, refreshing it first if needed, and then posts the list request. The reply is
 * parsed into fresh group labels and child rows, and a new adapter is built from them. A row
 * button asks for confirmation, posts that order's courier id, and reloads the same list.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.BackpackActivity;
import com.belroren.spacepar.adapter.PinnedHeaderExpandableAdapter;
import com.belroren.spacepar.bean.NetPointModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.TransportOrderListModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the backpack bar; clicks on the row buttons go to listItemButtonListener.
 */
public class ManagerFragment2 extends Fragment implements View.OnClickListener {

	private static final String TAG = "ManagerFragment2";
	private LinearLayout ll_back_pack;
	
	private RadioGroup group;
	private RadioButton my_chatting_radiobutton, search_chatting_radiobutton;
	
	private PinnedHeaderExpandableListView expandbleListView;
	private EditText mEditText;

	private Activity mActivity;

	List<NetPointModel> stationModelList;
	List<TransportOrderListModel> transportModelList;

	private static final String CHILD_TEXT1 = "child_text1";
	/**
	 * One label per station, built from the last reply; index i names the group whose orders are
	 * childData.get(i).
	 */
	private String[] groupData = {
	};

	/**
	 * One list of child rows per station, in the same order as groupData; each row map holds a
	 * single order under CHILD_TEXT1.
	 */
	List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>() ;

	private Token token;

	private PinnedHeaderExpandableAdapter mExpandbleAdapter;
	private String isTransportOrDelivery = "0";// 0 是待运输订单列表，1　是待派件订单列表

	/**
	 * Search text kept between requests so reloads after an order action keep the same filter;
	 * empty means no stext parameter is sent.
	 */
	private String stext ="";
	private int  listCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment_manager_shipment);
	}

	private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
		 Bundle savedInstanceState, int layout) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be looked up before setListener, which dereferences them.
		initView(view);
		setListener();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for context, the keyboard service, and the cast in initWithData; it stays null
		// until attach.
		mActivity = activity;
	}

	private void initView(View v) {
		stationModelList = new ArrayList<NetPointModel>();
		transportModelList = new ArrayList<TransportOrderListModel>();
		expandbleListView = (PinnedHeaderExpandableListView) v
				.findViewById(R.id.explistview);
		
		mEditText = (EditText) v.findViewById(R.id.order_code_edit);
		
		ll_back_pack = (LinearLayout) v.findViewById(R.id.ll_back_pack);
		
		group = (RadioGroup)v.findViewById(R.id.main_radiogroup);
		my_chatting_radiobutton = (RadioButton)v.findViewById(R.id.my_chatting_radiobutton);
		search_chatting_radiobutton = (RadioButton)v.findViewById(R.id.search_chatting_radiobutton);
	}

	public void setListener() {
		ll_back_pack.setOnClickListener(this);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            // Only the search key runs a query; returning false leaves the action unconsumed.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
	            	stext =  mEditText.getText().toString().trim();
	            	// Old results are dropped before the query so the new reply rebuilds the list
	            	// from empty.
	            	stationModelList.clear();
	            	transportModelList.clear();
	            	childData.clear();
	            	groupData = new String[]{
	        		};
	            	initWithData(isTransportOrDelivery, stext,1);
	            }
	            return false;  
	        }  
	    });  
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
				  //隐藏软键盘
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
				
				// Switching lists drops the search filter, so the new list loads unfiltered.
				stext ="";
				int radioButtonId = group.getCheckedRadioButtonId();//获得选中RadioGroup的id
				
				childData.clear();
				groupData = new String[]{
                };
				
				stationModelList.clear();
            	// The adapter exists only after the first successful reply.
            	if (mExpandbleAdapter != null) {
					mExpandbleAdapter.notifyDataSetChanged();
				}
				
				switch (radioButtonId) {
				case R.id.my_chatting_radiobutton:
					isTransportOrDelivery = "0";
					break;

				case R.id.search_chatting_radiobutton:
					isTransportOrDelivery = "1";
					break;
				}
				initWithData(isTransportOrDelivery, stext,1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_pack:// 背包
			startActivity(new Intent(mActivity, BackpackActivity.class));
			break;
		default:
			break;
		}
	}

	private void initWithData(String orderStatus, final String stext,final int page) {
		// A null activity (not yet attached) or a missing token makes this do nothing.
		final ManagerMainFragmentTabActivity act = (ManagerMainFragmentTabActivity) mActivity;
		if(act != null){
			final MyApp myapp = act.myapp;
			token = myapp.getToken();
			if(token != null){
				// With an expired session the request waits for the refresh; if the refresh fails,
				// nothing is requested.
				if (!myapp.isValidSession()) {
					AccessTokenUtil util = new AccessTokenUtil();
					util.accesstokenrefresh(mActivity, token.getRefresh_token(), new NetWorkInterface() {
						@Override
						public void CallBack(boolean result) {
							if (result) {
								// Reloaded because the refresh replaced the stored token.
								token = myapp.getToken();
								requestTransportAndDelivery(isTransportOrDelivery, stext,page);
							}
						}
					});
				}else{
					requestTransportAndDelivery(isTransportOrDelivery, stext,page);
				}
			}
		}
	}

	/*****
	 * 获取待派件/待运输订单
	 * 
	 * @param status
	 *            传0获取待运输订单, 传1获取待派送订单
	 *  @param stext
	 *  根据订单查询
	 *  @param page 页码
	 */
	private void requestTransportAndDelivery(final String status, final String stext,int page) {
		RequestParams map = new RequestParams();

		if (status.equals("0")) {// 待运输订单列表
			map.put("direction", 1);
			map.put("status", 2);
		}else if(status.equals("1")){// 待派送订单列表
			map.put("direction", 2);
			map.put("status", 5);
		}
		// An empty search sends no stext, so the server returns the whole list.
		if(stext.length() >0){
			map.put("stext", stext);
		}
		map.put("page", page);
		// Assumes initWithData has just set token.
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.STATIONORDERLISTWITHCATE, map,
				new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// A reply for the list the user has left is dropped, so its orders never show under
				// the other list's button.
				if(responseBody != null && status.equals(isTransportOrDelivery)){
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					ManagerFragment2.this.showToast(resultModel.getMsg());
					// The server message is toasted whatever the code; only code 0 rebuilds the
					// groups and rows.
					if(resultModel.getCode() ==0){
						Gson gson = new Gson();
						String dataJson = gson.toJson(resultModel.getData());
						
						//不知道总共有多少页
						String listJson = gson.toJson(ParseModelUtils.toListModeForData(dataJson).getList());
						//获得每页的门点信息
						ManagerLog.d("listJson = >" + listJson);
						try {
							JSONObject jsonObject = new JSONObject(listJson);
							String stationJson  =jsonObject.getString("station");
							//获取门店信息
							NetPointModel netModel = new NetPointModel();
							stationModelList = netModel.getbase(stationJson);
							groupData = new String[stationModelList.size()];
							
							for (int i = 0; i < stationModelList.size(); i++) {
								// A station named North with tel 123 is labelled North(123).
								groupData[i] = stationModelList.get(i).getStationname() + "(" + stationModelList.get(i).getStationtel() +")";
							}

							String ordersJson = jsonObject.getString("orders");
							JSONObject orderObject =new JSONObject(ordersJson);
							List<Map<String, Object>> children;
							//订单信息
							TransportOrderListModel transportModel = new TransportOrderListModel();
							// Cleared again here so rows only ever match the station list just
							// parsed.
							childData.clear();
							for (int i = 0; i < stationModelList.size(); i++) {
								NetPointModel model = stationModelList.get(i);
								// Looks up the orders by the station id as a string, e.g. id 7
								// reads orders["7"]; a missing key throws, and parsing stops at
								// that station.
								String orderListJson = orderObject.getString(model.getId()+"");
								transportModelList = transportModel.getbase(orderListJson);
								
								children = new ArrayList<Map<String, Object>>();
								for (int j = 0; j < transportModelList.size(); j++) {
									Map<String, Object> curChildMap = new HashMap<String, Object>();
									curChildMap.put(CHILD_TEXT1,transportModelList.get(j));
									children.add(curChildMap);
								}
								childData.add(children);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					
					// add header
					expandbleListView.setHeaderView(mActivity.getLayoutInflater().inflate(R.layout.expandable_group_head,
							expandbleListView, false));
					
					// With no stations, both arrays are reset to empty so the adapter shows
					// nothing.
					if (stationModelList.size() <= 0) {
						childData = new ArrayList<List<Map<String, Object>>>();
		    			groupData = new String []{};
					}
					
					// A new adapter is built on every reply, and the button title follows the list
					// now selected.
					mExpandbleAdapter = new PinnedHeaderExpandableAdapter(childData, groupData, mActivity, expandbleListView);
					expandbleListView.setAdapter(mExpandbleAdapter);
					mExpandbleAdapter.setButtonLinstener(listItemButtonListener);
					mExpandbleAdapter.setButtonTitle(isTransportOrDelivery);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
	/**
	 * toast
	 * @param msg
	 */
	private void showToast(String msg) {
		SpaceparUtils.showToast(mActivity, msg);
	}

	/**
	 * Handles a row's action button; the prompt depends on which list is shown.
	 */
	View.OnClickListener listItemButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The courier id is read from the clicked view's tag stored under orderListCategory.
			final String Courierid = (String)v.getTag(R.id.orderListCategory);
			
			String message = null;
			if(isTransportOrDelivery.equals("0")){
				message = "确认寄送？";
			}else{
				message = "确认派送？";
			}

					// Only the listener passed here sends the request; the other listener argument
					// is null.
					SpaceparUtils.showDialog(mActivity, message,
							"提示", "取消", "确定", null,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestTransport(Courierid);
								}
							});
		}
	};
	/***
	 * 执行运输或派送
	 * @param courierid
	 */
	public void requestTransport(String courierid){
		String url = "";
		RequestParams map = new RequestParams();
		// The endpoint is chosen by the list currently shown: transit for list 0, delivery for
		// list 1.
		map.put("courierid", courierid);
		map.put("access_token", token.getAccess_token());
		if(isTransportOrDelivery.equals("0")){
			url = WholeApi.STATIONTRANSIT;
		}else if(isTransportOrDelivery.equals("1")){
			url = WholeApi.STATIONDELIVERY;
		}

		AsyncHttpClientUtils.post(url, map, new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any non-empty reply, successful or not, reloads page 1 of the current list with
				// the current search text before toasting the message.
				if(responseBody != null){
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					childData.clear();
					

					groupData = new String[]{
                    };
					initWithData(isTransportOrDelivery,stext,1);
					SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
			}
		});
	}
	/**
	 * Set by setUserVisibleHint and cleared in onPause and onStop, so the next onResume reloads
	 * unless the visibility hint already did. A hint that comes before attach loads nothing and
	 * leaves it unset.
	 */
	private boolean isVisibleHint = false;
	@Override
	public void onPause() {
		super.onPause();
		isVisibleHint = false;
	}
	
	 @Override
	 public void onStop() {
	  super.onStop();
	  isVisibleHint = false;
	 }
	 
	@Override
	 public void onResume() {
	  super.onResume();
	  // Old rows are cleared on every resume, even when no reload follows.
	  childData.clear();
	  groupData = new String[]{};
	  stationModelList.clear();
	  if(getUserVisibleHint() && !isVisibleHint){
		//页面显示时刷新数据
			initWithData(isTransportOrDelivery, stext,1);
	  }
	 }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads the list as soon as the page becomes visible.
		if (isVisibleToUser) {
			initWithData(isTransportOrDelivery, stext,1);
			isVisibleHint = mActivity != null;
		}else{
			// If the second button was checked, this fires the group listener, which switches to
			// list 0 and reloads it.
			if(my_chatting_radiobutton != null){
				my_chatting_radiobutton.setChecked(true);
			}
			isTransportOrDelivery ="0";
			isVisibleHint = true;
		}
	}
	
}
