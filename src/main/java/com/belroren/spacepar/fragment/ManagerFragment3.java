/*
 * Shows a manager's paged list of delivery orders in two tabs, where the radio group picks status
 * "6" or "7", and lets each row be grabbed, cancelled, signed for, or marked with an exception.
 * Each load goes through initWithData, which refreshes the session token if needed and then calls
 * requestRobOrder to post the status and page. Replies fill the shared mDeliveryList, and one of
 * two adapters is built or notified depending on the current OrderStatus. Row buttons reach
 * listItemButtonListener, whose actions post to the server and usually reload page 1. Tab
 * visibility and resume callbacks decide when a fresh load starts.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerDespatchPersonActivity;
import com.belroren.spacepar.activity.ManagerSendMapActivity;
import com.belroren.spacepar.adapter.CanSendAdapter;
import com.belroren.spacepar.adapter.EndJoinOrderAdapter;
import com.belroren.spacepar.bean.CanSendListModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.OnRefreshListener;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;
import com.belroren.spacepar.weight.MyToast;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManagerFragment3 extends Fragment implements View.OnClickListener{
	private RefreshListView can_send_list;
	private CanSendAdapter adapter;
	private EndJoinOrderAdapter mEndJoinOrderAdapter;
	private List<CanSendListModel> mDeliveryList;
	private Activity mActivity;
	private LinearLayout map_layout;
	private RadioButton my_chatting_radiobutton, search_chatting_radiobutton;
	private RadioGroup group;
	/**
	 * Status of the tab now shown: "6" for the first radio button and "7" for the second. Replies
	 * are checked against it, and it picks the adapter and which row actions apply.
	 */
	private String OrderStatus = "6";
	/**
	 * Next page to ask for on load-more. A first-page reply sets it to 1, and each reply with code
	 * 0 then adds one.
	 */
	private int page = 1 ;
	/**
	 * Total row count from the last successful reply; when the list size equals it, load-more is
	 * turned off.
	 */
	private int listCount = 0;
	private MyLoadingMode loading;
	/**
	 * Set by initWithData; the row-action requests read its access token directly, so a load must
	 * have run first.
	 */
	private Token token ;
	private TextView navigation_appoint_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.fragment_manager_delivery);
	}

	private View inflateAndSetupView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
		return inflater.inflate(layoutResourceId, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		setListener();
	}

	private void initView(View v) {
		loading = (MyLoadingMode)v.findViewById(R.id.nodata_layout);
		loading.open(loading);
		can_send_list = (RefreshListView)v.findViewById(R.id.can_send_list);
		navigation_appoint_text = (TextView)v.findViewById(R.id.navigation_appoint_text);
		group = (RadioGroup)v.findViewById(R.id.main_radiogroup);
		
		my_chatting_radiobutton = (RadioButton)v.findViewById(R.id.my_chatting_radiobutton);
		search_chatting_radiobutton = (RadioButton)v.findViewById(R.id.search_chatting_radiobutton);
		
		
		map_layout = (LinearLayout)v.findViewById(R.id.map_layout);
		
		// The list is created here, so it is null until the view exists; setUserVisibleHint checks
		// for that.
		mDeliveryList = new ArrayList<CanSendListModel>();
		String stationid = PreferenceUtils.getPrefString(mActivity, "stationid", "");
		// The assign text is shown only when a non-empty "stationid" preference is stored.
		if(stationid.equals("")){
			navigation_appoint_text.setVisibility(View.GONE);
		}else{
			navigation_appoint_text.setVisibility(View.VISIBLE);
		}
	}
	
	public void setListener(){
		map_layout.setOnClickListener(this);
		navigation_appoint_text.setOnClickListener(this);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked button rather than checkedId. An id matching neither
				// case leaves OrderStatus as it was.
				int radioButtonId = group.getCheckedRadioButtonId();
				// A tab switch always restarts from page 1, so the reply clears the old tab's
				// rows.
				page=1;
				loading.open(loading);
				switch (radioButtonId) {
				case R.id.my_chatting_radiobutton: //新订单
					OrderStatus = "6";
					break;
				case R.id.search_chatting_radiobutton://已加盟
					OrderStatus = "7";
					break;
				}
				initWithData(OrderStatus,1);
			}
		});
		can_send_list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always asks for page 1, while load-more asks for the page held
				// in the field.
				initWithData(OrderStatus,1);
			}
			@Override
			public void onLoadMoring() {
				initWithData(OrderStatus,page);
				
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_appoint_text:
			//指派
			startActivity(new Intent(mActivity,ManagerDespatchPersonActivity.class));
			break;
		case R.id.map_layout:		
			Intent intent = new Intent();
			// Hands the rows now loaded, of whichever tab, to the map screen.
			intent.putExtra("deliveryList",(Serializable) mDeliveryList);
			intent.setClass(mActivity, ManagerSendMapActivity.class);
			mActivity.startActivity(intent);
			break;
		}
	}
	
	

	/**
	 * The page parameter shadows the field, so both calls below use the value passed in. The host
	 * must be ManagerMainFragmentTabActivity, because the cast reads its myapp.
	 */
	final private void initWithData(final String status,final int page){
		ManagerMainFragmentTabActivity act = (ManagerMainFragmentTabActivity)mActivity; 
		final MyApp myapp = act.myapp;
		token = myapp.getToken();
		// With no token nothing is requested, and a pending refresh indicator is never finished.
		if(token != null) {
			System.out.println("token" + token.getUid());
			if(!myapp.isValidSession()){
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				// The load continues only after a successful token refresh; on a false result
				// nothing more happens.
				util.accesstokenrefresh(mActivity,token.getRefresh_token(), new NetWorkInterface() {
					@Override
					public void CallBack(boolean result) {
						if(result){
							token = myapp.getToken();
							requestRobOrder(status, page);
						}
					}
				});
			}else{
				requestRobOrder(status, page);
			}
		}
	}
	
	// 获取派送订单列表
	private void requestRobOrder(final String status,final int p) {
		// Asks for 10 rows of the given status. The reply is applied only if that status is still
		// the one shown.
		RequestParams map = new RequestParams();
		map.put("status", status);
		map.put("page", p);
		map.put("size", 10);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.DISTRIBUTELIST,map,new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A reply for the tab the user has left is dropped, so its rows never reach the
				// list or adapter of the tab now shown.
				if(responseBody != null && status.equals(OrderStatus)) {
					String result = new String(responseBody);
					System.out.println("result = " + result);
					
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					// A first-page reply replaces the rows instead of appending, and it resets the
					// page counter before the increment below.
					if(p==1){
						mDeliveryList.clear();
						page = 1;
					}
					// The data object is turned back into JSON and parsed twice: first into a
					// ResultListModel for count and list, then its list JSON into CanSendListModel
					// rows.
					if(resultModel.getCode()==0){
						Gson gson = new Gson();
						String data = gson.toJson(resultModel.getData());
						ResultListModel list = ParseModelUtils.toListModeForData(data);
						String listJSON = gson.toJson(list.getList());
						CanSendListModel getListModel = new CanSendListModel();
						List<CanSendListModel> modelList = getListModel.getbase(listJSON);
						mDeliveryList.addAll(modelList);
						listCount = list.getCount();
					}else{
						// The server message is shown only when there are no rows to display.
						if(mDeliveryList.size()==0){
							SpaceparUtils.showToast(mActivity, resultModel.getMsg());
						}
					}
					if(mDeliveryList.size()==0){
						loading.setLoadingVisible(false);
						can_send_list.setisonLoadMoring(false);
					}else{
						// Example: count 25 with 10 per page gives sizes 10, 20 and 25 after three
						// loads, so load-more stays on until the third reply.
						can_send_list.setisonLoadMoring(mDeliveryList.size() == listCount ? false: true);
						loading.setLoadingVisible(true);
					}
						// Page 1 builds a new adapter for the current tab over the same list;
						// later pages only notify the adapter already set.
						if(p==1){
							if(OrderStatus.equals("6")){
							adapter = new CanSendAdapter(mActivity, mDeliveryList,listItemButtonListener);					
							can_send_list.setAdapter(adapter);}
							else if(OrderStatus.equals("7")){
								mEndJoinOrderAdapter = new EndJoinOrderAdapter(mActivity, mDeliveryList, listItemButtonListener);
								can_send_list.setAdapter(mEndJoinOrderAdapter);
							}
						}else{	
							if(OrderStatus.equals("6")){
								adapter.notifyDataSetChanged();
							}
							else if(OrderStatus.equals("7")){
								mEndJoinOrderAdapter.notifyDataSetChanged();
							}
						}
					can_send_list.onRefreshFinish();
					// Only a code-0 reply advances the page, so a failed load-more asks for the
					// same page again. Example: after refresh page is 1, then becomes 2, and the
					// next load-more asks for 2.
					if (resultModel.getCode() == 0) {
						page++;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				    // A failed load reopens the loading view and ends the list's refresh state
				    // before the base handling runs.
				    loading.open(loading);
					can_send_list.onRefreshFinish();
					super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
	// 取消订单
	private void requestCancelOrder(int position){
		// The position indexes the current mDeliveryList, so it must still match the row that was
		// tapped.
		CanSendListModel model = mDeliveryList.get(position);
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("courierid", model.getCourierid());
		AsyncHttpClientUtils.post(WholeApi.LISTCACELPAI,map,new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(responseBody != null) {
					String Result = new String(responseBody);
					System.out.println("resutl = " + Result) ;
					ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
					// On success the list reloads through initWithData, which checks the session;
					// the message shows either way.
					if(resultModel.code == 0){
						initWithData(OrderStatus,1);
					}
					SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
			}
		});
		
	}
	
	//抢单
	private void requestRob(String cID ,final int position){	
		RequestParams map = new RequestParams();
		map.put("courierid", cID);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.PAIDAN,map,new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(responseBody != null) {
					System.out.println("ManagerFragment3.arg2="+new String(responseBody));
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					if(resultModel.getCode() == 0){
						// The row is removed at once, and only the status-6 adapter is notified,
						// before page 1 is fetched again.
						mDeliveryList.remove(position);
						if(adapter !=null){
							adapter.notifyDataSetChanged();
						}
						// Calls requestRobOrder directly, skipping the session check and using the
						// token already held.
						requestRobOrder(OrderStatus,1);
					}
					SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
			}
		});
		
	}
	// 签收订单
	private void requestSignOrder(String phoneCode,String orderCode){
		// On failure the base handler closes the progress dialog and shows the error.
		MyToast.showProgressDialog(getActivity());
		RequestParams map = new RequestParams();
		map.put("receivedcode", phoneCode);
		map.put("courierid", orderCode);		
		map.put("access_token", token.getAccess_token());
		System.out.println("map == "+map);
		AsyncHttpClientUtils.post(WholeApi.LISTSIGNORDER,map,new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				MyToast.closeProgressDialog();
				if(responseBody != null) {
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					// A successful sign reloads the list only while the status-7 tab is shown.
					if(resultModel.getCode() == 0 && OrderStatus.equals("7")){
						requestRobOrder(OrderStatus,1);
					}
					SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
		
	}
	// 订单状态改变
	private void requestOrderChangeStatus(final String status ,String cid){		
		RequestParams map = new RequestParams();
		map.put("status", status);
		map.put("courierid", cid);
		map.put("access_token", token.getAccess_token());
		System.out.println("map == "+map);
		AsyncHttpClientUtils.post(WholeApi.CHANGSTATUS,map,new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(responseBody != null) {
					System.out.println("ManagerFragment3+异常处理.arg2="+new String(responseBody));
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					// As with signing, a reload happens only on code 0 while status "7" is shown.
					if(resultModel.getCode() == 0  && OrderStatus.equals("7")){
						requestRobOrder(OrderStatus,1);
					}
					SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
			}
		});
			
		}

	View.OnClickListener listItemButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row button carries its row position as an Integer tag.
			final int position = (Integer) v.getTag();
			// In status 6, any tagged button asks to grab the order after confirmation.
			if (OrderStatus.equals("6")) {
				SpaceparUtils.showDialog(mActivity,"确定抢该订单？", "提示", "取消", "确定", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String cid = mDeliveryList.get(position).getCourierid()+"";
						requestRob(cid, position);
					}
				});
			}else if(OrderStatus.equals("7")){			
				switch (v.getId()) {
				case R.id.order_cancel_button: // 取消
					SpaceparUtils.showDialog(mActivity,"确定取消该订单？", "提示", "取消", "确定", null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							requestCancelOrder(position);
						}				
					});
					break;
				case R.id.sign_in_button: // 签收
					// The row's code input is stored on the sign button under the R.id.phonecode
					// key.
					EditText phonecode = (EditText)v.getTag(R.id.phonecode);
					String cid = mDeliveryList.get(position).getCourierid()+"";
					String phone = phonecode.getText().toString().trim();
					// A blank or whitespace-only code stops here with a toast, and no request is
					// sent.
					if(phone.equals("")){
						SpaceparUtils.showToast(mActivity, "请输入签收码");
					}else{
						requestSignOrder(phone,cid);
					}
					break;
				case R.id.unusual_button: // 异常
					// The receiver's mobile number is stored on the button under
					// R.id.send_phonecode and is used only by the resend-code choice.
					final String receiveMobile = (String) v.getTag(R.id.send_phonecode);
					final String cid2 = mDeliveryList.get(position).getCourierid()+"";
					mDeliveryList.get(position).getStatus();
					final String []mItems = {"延迟派送","中途遗失","用户退回","补发签收码"};
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("异常");
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							// Choices 0 to 2 set status codes "11", "12" and "13". Choice 3
							// resends the sign code at once and skips the confirm dialog.
							switch (which) {
							case 0:
								changCode = "11";
								break;

							case 1:
								changCode = "12";
								break;
							case 2:
								changCode = "13";
								break;
							case 3:
								getPhoneCode(receiveMobile,cid2);
								break;
							}
							// The confirm dialog sends the changCode field as it stands when the
							// user confirms.
							if(which!=3){
								SpaceparUtils.showDialog(mActivity, "你确定" + mItems[which] + "？", "提示", "取消", "确定", null, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										requestOrderChangeStatus(changCode, cid2);
									}
								});
							}
						}
					});
					builder.create().show();
					break;
				}		
			}
			
		}
	};
	
	/**
	 * Holds the status chosen in the exception menu until its confirm dialog sends it; all rows
	 * share it.
	 */
	String changCode = "";
	// 补发签收码
	private void getPhoneCode(String telephone,String code){
		RequestParams map = new RequestParams();
		map.put("mobile", telephone);
		map.put("courierid", code);
		map.put("access_token", token.getAccess_token());
		// Opened before posting and closed in onSuccess.
		MyToast.showProgressDialog(getActivity());
		AsyncHttpClientUtils.post(WholeApi.LIST_VOICEVERIFY,map,new MyAsyncHttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				MyToast.closeProgressDialog();
				if(responseBody != null) {
					String Result = new String(responseBody);
					System.out.println("Result=" + Result);	
					Gson gson = new Gson();
					// Parses straight into ResultModel with Gson and shows its msg field.
					Type t = new TypeToken<ResultModel>() {}.getType();
					ResultModel resultModel = gson.fromJson(Result, t);
					SpaceparUtils.showToast(mActivity, resultModel.msg);
				}
			}
		});
	}
	
	/**
	 * True after a load started because the tab became visible, so the onResume that follows does
	 * not load again.
	 */
	private boolean isVisibleHint = false;
	
	@Override
	public void onStop() {
		super.onStop();
		// Cleared when the fragment stops or pauses, so the next resume of a visible tab reloads.
		isVisibleHint = false;
	}
	@Override
	public void onPause() {
		super.onPause();
		isVisibleHint = false;
	}
	@Override
	public void onResume() {
		super.onResume();
			// Loads page 1 only if this tab is visible and no visibility-triggered load has
			// already run.
			if(getUserVisibleHint() && !isVisibleHint){
				initWithData(OrderStatus, 1);
			
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			System.out.println("3aaaaaaa");
			// Before attach there is no activity to load with; the flag stays unset, so onResume
			// loads.
			isVisibleHint = mActivity != null;
			if(isVisibleHint){
				initWithData(OrderStatus, 1);}
		}else{
			// Leaving the tab resets it to status 6 with an empty list, which the list's adapter is
			// told of; checking the button fires the group listener if the check changes, which
			// reloads status 6.
			if(mDeliveryList!=null){
			mDeliveryList.clear();}
			if(adapter!=null){
				adapter.notifyDataSetChanged();}
			if(mEndJoinOrderAdapter!=null){
				mEndJoinOrderAdapter.notifyDataSetChanged();}
			if (my_chatting_radiobutton!=null) {
				my_chatting_radiobutton.setChecked(true);}
			// OrderStatus is set after the check change, so the listener's own load and any reply
			// still in flight already see status 6.
			OrderStatus = "6";
			isVisibleHint = false;
		}
	}	
}
