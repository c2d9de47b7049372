/*
 * Shows a manager's orders in two tabs, orders open to grab (status "0") and orders already taken
 * ("1"), loads them page by page from the server and acts on single orders. A tab change,
 * pull-to-refresh, load-more, becoming visible or resuming all go through initData, which checks
 * the app session, refreshes the access token when needed and then calls requestRobAndEndOrder.
 * Its reply fills the shared getReceiveList, which the adapter and the map screen both read. Row
 * buttons grab, cancel or confirm an order: grab and cancel reload the first page on success, and
 * confirm fetches the order's details and opens the confirm screen. mRobOrEndOrder, page and token
 * are state shared by the tab listener, the refresh callbacks and the network replies.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ManagerConfirmOrderDetailAty;
import com.belroren.spacepar.activity.ManagerReceiveActivity;
import com.belroren.spacepar.activity.ManagerReceiveMapActivity;
import com.belroren.spacepar.adapter.ManagerReceiveAdapter;
import com.belroren.spacepar.bean.OrderUpdateModel;
import com.belroren.spacepar.bean.ReceiveGetListModel;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManagerFragment1 extends Fragment  implements OnClickListener{
	
	private LinearLayout navigation_right_text;
	private LinearLayout appoint_layout;
	private  RefreshListView home_receive_list;
	private  RadioGroup group;
	/**
	 * One list instance is created in initView and handed to the adapter, so replies clear and
	 * append to it in place and then notify the adapter; assigning a new list here would leave the
	 * adapter showing the old one.
	 */
	private  List<ReceiveGetListModel> getReceiveList ;
	private  ManagerReceiveAdapter mAdapter;
	/**
	 * Sent as the request's "status" value; the radio listener sets it, and hiding the fragment
	 * resets it to "0".
	 */
	private  String mRobOrEndOrder="0";//0:抢单 1:已接单
	private  RadioButton my_chatting_radiobutton;
	/**
	 * Next page number for load-more; successful replies advance it.
	 */
	private  int page=1;
	private  Activity mActivity;
	private  MyLoadingMode loading;
	private  Token token;
	/**
	 * Total order count reported by the server, compared with the rows held to decide whether
	 * load-more stays enabled.
	 */
	private  int listCount=0;
	private  int mClickItem=0;// 记录所点击的那个item
	 private static final int requestCode_ConfirmOrder = 10010; // 确认订单(跳转)
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is returned unattached; the fragment attaches it, and listeners are wired in
		// onViewCreated once it exists.
		return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.fragment_manager_home);
	}
	private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
			int layoutResourceId) {
		return inflater.inflate(layoutResourceId, container, false);
	}
	@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// initData casts this stored activity to ManagerMainFragmentTabActivity, so the
			// fragment only works when that activity hosts it.
			mActivity=activity;
		}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		setListener();
	}
	private void initView(View v) {
		loading =(MyLoadingMode)v.findViewById(R.id.nodata_layout);
		loading.open(loading);
		navigation_right_text= (LinearLayout)v.findViewById(R.id.navigation_right_text);
		appoint_layout= (LinearLayout)v.findViewById(R.id.appoint_layout);
		home_receive_list = (RefreshListView) v.findViewById(R.id.home_receive_list);
		// The appointment entry shows only when a non-empty station id is stored in preferences;
		// an absent value reads as "" and hides it.
		if(PreferenceUtils.getPrefString(mActivity, "stationid", "").equals("")){
			appoint_layout.setVisibility(View.GONE);
		}else{
			appoint_layout.setVisibility(View.VISIBLE);
		}
		group= (RadioGroup) v.findViewById(R.id.main_radiogroup);
		getReceiveList= new ArrayList<ReceiveGetListModel>();
		my_chatting_radiobutton=(RadioButton)v.findViewById(R.id.my_chatting_radiobutton);
		// The adapter shares getReceiveList and the row button listener, and starts on tab "0".
		mAdapter=new ManagerReceiveAdapter(mActivity, getReceiveList,listItemButtonListener,mRobOrEndOrder);
		home_receive_list.setAdapter(mAdapter);
	}
	
	public void setListener(){
		appoint_layout.setOnClickListener(this);
		navigation_right_text.setOnClickListener(this);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab switch reopens the loading view and restarts from page 1; an
				// unrecognised id keeps the previous status.
				loading.open(loading);
				page=1;
				int radioButtonId = group.getCheckedRadioButtonId();
				switch (radioButtonId) {
				case R.id.my_chatting_radiobutton://待抢单
					mRobOrEndOrder="0";
					break;
				case R.id.search_chatting_radiobutton://已接单
					mRobOrEndOrder="1";
					break;
				default:
					break;
				}
				initData(mRobOrEndOrder,1);						
			}
		});
		home_receive_list.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1, while load-more asks for the field page, which
				// earlier replies have already advanced past the last page received.
				initData(mRobOrEndOrder,1);
			}
			@Override
			public void onLoadMoring() {
				initData(mRobOrEndOrder,page);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_right_text://地图显示
			Intent intent = new Intent();
			// The map screen receives the current rows; the cast holds because the list is the
			// ArrayList from initView, but its elements must also be serializable for the intent
			// to be delivered.
			intent.putExtra("list", (Serializable)getReceiveList);
			intent.setClass(mActivity, ManagerReceiveMapActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.appoint_layout://预约取件
			mActivity.startActivity(new Intent(getActivity(),
					ManagerReceiveActivity.class));
			break;
		default:
			break;
		}
	}
	private void initData(final String orderStatus, final int page) {
		// Before onAttach mActivity is null and nothing is requested; with no token nothing is
		// sent and the loading view stays open. Requests go out for the tab currently held in
		// mRobOrEndOrder.
		ManagerMainFragmentTabActivity act = (ManagerMainFragmentTabActivity)mActivity;
		if (act!=null) {
			MyApp myapp = act.myapp;
			token = myapp.getToken();
		if(token!=null){
		System.out.println("token"+token.getUid());
			// On an expired session the refresh token is exchanged first; only a successful
			// refresh re-reads the new token and sends the request, and a failed refresh sends
			// nothing.
			if (!myapp.isValidSession()) {
				// 执行accesstoken刷新
				AccessTokenUtil t = new AccessTokenUtil();
				t.accesstokenrefresh(mActivity, token.getRefresh_token(), new NetWorkInterface() {

					@Override
					public void CallBack(boolean result) {
						if (result) {
							ManagerMainFragmentTabActivity act = (ManagerMainFragmentTabActivity)mActivity;
							MyApp myapp = act.myapp;
							token = myapp.getToken();
							requestRobAndEndOrder(mRobOrEndOrder,page);
						}

					}
				});
			} else {
				requestRobAndEndOrder(mRobOrEndOrder,page);
			}
	 }
	}
	}
	private void requestRobAndEndOrder(final String orderStatus, final int pageIndex) {
		RequestParams map =new RequestParams();
		map.put("status", orderStatus);
		map.put("page", pageIndex);
		// token must already have been set by initData, which sends every list request.
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.LISTGETLIST,map, new MyAsyncHttpResponseHandler(mActivity){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// A reply for the tab the user has left is dropped, so its orders never fill or
				// get tagged as the tab now shown.
				if (responseBody!=null && orderStatus.equals(mRobOrEndOrder)) {
						String result=new String(responseBody);
							ResultModel resultModel=ParseModelUtils.toModelForResult(result);
							// A first-page reply replaces the rows and later pages append. Because
							// clearing comes before the code check, an error reply to a refresh
							// leaves the list empty, which then triggers the error toast below.
							if(pageIndex==1){
							getReceiveList.clear();
								page=1;	
								}
							if(resultModel.getCode()==0){
						     Gson gson = new Gson();
							 String data = gson.toJson(resultModel.getData());
							 ResultListModel list = ParseModelUtils.toListModeForData(data);
							 String listJSON = gson.toJson(list.getList());
							 ReceiveGetListModel getListModel= new ReceiveGetListModel();
							 List<ReceiveGetListModel> orderList = getListModel.getbase(listJSON);
							 getReceiveList.addAll(orderList);
							 listCount=list.getCount();
							}else{
								if(getReceiveList.size()==0){
									SpaceparUtils.showToast(mActivity, resultModel.getMsg());
								}
								
							}
							if(getReceiveList.size()==0){
								home_receive_list.setisonLoadMoring(false);
								loading.setLoadingVisible(false);
							}else{
								// Load-more stays on until the row count matches the server total:
								// for example, a total of 25 with 20 rows keeps it on, and 25 rows
								// turns it off.
								home_receive_list.setisonLoadMoring(getReceiveList.size()!=listCount);
								loading.setLoadingVisible(true);
							}							
							// The adapter is told which tab the rows belong to before it redraws.
							mAdapter.tag=mRobOrEndOrder;
                            mAdapter.notifyDataSetChanged();
							home_receive_list.onRefreshFinish();
							// page is bumped after every page that arrived; an error reply leaves it.
							// A first load leaves page at 2, so the next onLoadMoring asks for
							// page 2 and then leaves 3.
							if (resultModel.getCode() == 0) {
								page++;
							}
						}			
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// On failure page is left unchanged, so the next load-more retries the same
					// page; the refresh animation is stopped either way.
					loading.open(loading);
					home_receive_list.onRefreshFinish();
					super.onFailure(statusCode, headers, responseBody, error);
				} 
		});
	}
	listViewItemButtonListener listItemButtonListener = new listViewItemButtonListener();
	class listViewItemButtonListener implements OnClickListener {
        @Override
		public void onClick(View v) {
			// The adapter must tag each row button with its Integer position, or this cast fails.
			final int position = (Integer)v.getTag();		
			mClickItem = position;		
			switch (v.getId()) {
			case R.id.order_button:// 确认信息
				reqeustUpdateOrder(position);
				break;
			case R.id.cancel_order_button: //抢单
					// The same button grabs an order on the open tab and cancels one on the taken
					// tab, each only after the user confirms the dialog.
					if(mRobOrEndOrder.equals("0")){//抢单
						SpaceparUtils.showDialog(mActivity, "确定抢该订单？", "提示", "取消", "确定",
	                            null, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                             		 requestRobOrder(getReceiveList.get(position).getId(),position);
	                                }
				          });
					}else if(mRobOrEndOrder.equals("1")){//取消抢单				
						SpaceparUtils.showDialog(mActivity, "确定取消该订单？", "提示", "取消", "确定",
	                            null, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                             	    requestCancelOrder(position);
	                                }
				          });
					}
				break;
			}
		}
	}
	private void requestRobOrder(int id,final int position){
		RequestParams map = new RequestParams();
	    map.put("id", id);
	    map.put("access_token", token.getAccess_token());
	    // This handler takes no activity and its onFailure body is empty, so a failed grab shows
	    // no message.
	    AsyncHttpClientUtils.post(WholeApi.ListJIEDAN, map, new AsyncHttpResponseHandler(){
		 @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		  if (responseBody != null) {
				String result = new String(responseBody);
			    ResultModel resultModel = ParseModelUtils.toModelForResult(result);
				  // A successful grab reloads the first page; the server's message is shown
				  // whatever the code.
				  if (resultModel.getCode() == 0) {
   					 initData("0",1);
					}
				   SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
		   }
		 @Override
		 public void onFailure(int statusCode, Header[] headers,
				 byte[] responseBody, Throwable error) {		
		}
	  });	
  } 
	private void reqeustUpdateOrder(final int position){
		ReceiveGetListModel model=getReceiveList.get(position);
		if(model!=null){
			String uid =PreferenceUtils.getPrefString(mActivity, "uid","");
			RequestParams map =new RequestParams();
			map.put("access_token", token.getAccess_token());
			// The order is looked up by its id, sent as "Oid" in a GET request.
			map.put("Oid", model.getId());
			AsyncHttpClientUtils.get(WholeApi.ORDERUPDATELIST,map,new MyAsyncHttpResponseHandler(mActivity){
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					if(responseBody!=null){
						String Result = new String(responseBody);
	                    ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
	                    if (resultModel.code == 0) {
							Gson gson = new Gson();
							String data = gson.toJson(resultModel.getData());
	                        OrderUpdateModel detailModel = new OrderUpdateModel();													
		             		detailModel = detailModel.getOrder(data);
							// Once the user has left the hub there is nothing to open the screen from.
							if(detailModel!=null && getActivity()!=null){
								Intent intent = new Intent();
    							intent.setClass(getActivity(), ManagerConfirmOrderDetailAty.class);
    							Bundle bundle = new Bundle();
    							// The confirm screen receives the order id as a string and the
    							// parsed detail model, and it is started for result under
    							// requestCode_ConfirmOrder.
    							bundle.putString("oId", model.getId()+"");
    							bundle.putSerializable("detailModel", detailModel);
    							intent.putExtras(bundle);
    							startActivityForResult(intent, requestCode_ConfirmOrder);
    						}
	                    } else {
	                        SpaceparUtils.showToast(mActivity, resultModel.msg);
	                    }
					}
				}	
			});
		}
	}
	private void requestCancelOrder(int position){
		ReceiveGetListModel model=getReceiveList.get(position);
		int staffid=PreferenceUtils.getPrefInt(mActivity, "staffid", 0);
		RequestParams map = new RequestParams();		
		map.put("access_token", token.getAccess_token());
		map.put("id", model.getId());
		map.put("staffid", staffid);
		// The progress dialog opens before the post and closes when a success reply arrives.
		MyToast.showProgressDialog(mActivity);
		AsyncHttpClientUtils.post(WholeApi.LISTCACELJIE, map, new MyAsyncHttpResponseHandler(mActivity){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				MyToast.closeProgressDialog();
					if (responseBody != null) {
						String Result = new String(responseBody);
	                    ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
						if(resultModel.code == 0){
							// A successful cancel reloads the first page, and the server's message
							// is shown whatever the code.
							initData("1",1);
						}
						SpaceparUtils.showToast(mActivity, resultModel.getMsg());
					  }
			   }
		 });
	}
	/**
	 * Records that a load already started while the fragment was visible, so onResume does not
	 * repeat it.
	 */
	private boolean isVisibleHint=false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Before attach nothing is loaded and the flag stays unset, so onResume loads.
			initData("0",1);
			isVisibleHint=mActivity!=null;
		}else{
			// Hiding the fragment returns it to the open-orders tab. If the taken tab was
			// selected, checking this button fires the group listener, which reloads that tab.
			if (my_chatting_radiobutton!=null) {
				my_chatting_radiobutton.setChecked(true);
			}
			mRobOrEndOrder="0";
			isVisibleHint=false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag here and in onStop makes the next onResume reload the list.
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
		// Loads only when this is the page the user sees and no load followed setUserVisibleHint.
		// For example, if the hint arrives before attach, the flag stays false and this resume
		// does the first load.
		if (this.getUserVisibleHint() && !isVisibleHint) {
			initData(mRobOrEndOrder,1);
		}
	}
}
