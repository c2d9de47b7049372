/*
 * Shows one courier order to a manager and lets them sign for it, mark it as an exception, resend
 * the signing code or navigate between the two addresses. initView reads the order id and flags
 * from the launching Intent and calls initData. initData refreshes the token if the session is
 * invalid, then calls requestOrderDetail. That request posts the parsed order to mHandler, which
 * calls displayData, and then it chains into requestOrderNewOrder to fill the tracking list. The
 * detail callback stores orderCode, telephoneNumber and mStaffOrderModel, which the later click
 * handlers read, so those actions depend on the detail load having succeeded.
 */
package com.belroren.spacepar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.NewOrderDetailAdapter;
import com.belroren.spacepar.bean.NewOrderModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.StaffOrderModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.TextViewFormatUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 订单详情，当前操作者是经理
 */

public class ManagerOrderDetailAty extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message code mHandler uses to receive the parsed StaffOrderModel from requestOrderDetail.
	 */
	private static final int ORDERDETAIL=111;
	/**
	 * Message code sent by requestOrderNewOrder when the tracking request answers with code 10010.
	 */
	private static final int NONEWORDERDETAIL=333;
	private TextView text_navigation;
	
	/**
	 * Static because the static setListViewHeightBasedOnChildren reads the adapter through this
	 * field instead of through its parameter.
	 */
	private static ListView new_order_list;
	
	private ScrollView manager_activity_order_detail_scrollview;	
	private TextView apply_user_name;//申请人姓名
	private TextView send_address_text;//发件人地址
	private TextView send_telephone_text;//发件人电话
	private TextView consignee_name_text;//收件人姓名
	private TextView consignee_address_text;//收件人地址
	private TextView consignee_phone_text;//收件人电话
	private TextView order_code_text;
		
	private TextView aging_text;//时效
	
	private TextView food_name_text;//物品类型
	private TextView food_price_text;//物品价格
	private TextView food_insured_text; //保价价格
	
	private TextView article_weight_text;//物品重量
	private TextView article_pay_money_text;//总付款金额
	
	private TextView order_status_text; //订单状态
	private TextView remark_text;//订单备注
			
	private RatingBar send_assess_ratingBar;//发件评价
	private RatingBar delivery_assess_ratingBar;//派件评价
	
	private LinearLayout sign_or_unusual_layout;
	private EditText phone_code_edit;//收件码
	
	private Button sign_in_button;//签收
	private Button unusual_button;//异常
	
	private LinearLayout order_detail_layout;
	
	private String orderID = "";  //订单的ID
	/**
	 * Read from the Intent extra "isDisplay"; only the exact value "1" lets displayData make
	 * sign_or_unusual_layout visible, and null or any other value skips those calls.
	 */
	private String isDisplay="";//0不可点击 1可点击
	/**
	 * Coordinates from the Intent that startBaiDuClient puts in front of the sender address in the
	 * navigation URI.
	 */
	private String lng="";
	private String lat="";
	
	/**
	 * Recipient mobile copied from the loaded order; getPhoneCode sends it when the signing code
	 * is resent.
	 */
	private String telephoneNumber="";//手机号
	
	private List<NewOrderModel> newOrderList =new ArrayList<NewOrderModel>();
	
	/**
	 * Null until requestOrderDetail succeeds; signing, status changes and code resending all send
	 * it as "courierid".
	 */
	private String orderCode;//当前的快递号
		
	/**
	 * Supplies access_token to every request; it is replaced after a successful refresh in
	 * initData.
	 */
	private Token token;
	
	/**
	 * Renders the order once requestOrderDetail has parsed it; only ORDERDETAIL is handled here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDERDETAIL:
				StaffOrderModel model=(StaffOrderModel) msg.obj;
				displayData(model);
				// Each of the six flags below is true when its field is null or an empty string.
				boolean user_from_name;
				if(model.getFrom_user()==null||(model.getFrom_user().equals("")==true))
				{
					user_from_name=true;
				}else
				{
					user_from_name=false;
				}
				
				boolean user_form_addr;
				if(model.getFrom_addr()==null||(model.getFrom_addr().equals("")==true))
				{
					user_form_addr=true;
				}else
				{
					user_form_addr=false;
				}
				
				boolean user_form_mobile=model.getFrom_mobile()==null||model.getFrom_mobile().equals("");
				
				boolean user_to_name;
				if(model.getTo_user()==null||(model.getTo_user().equals("")==true))
				{
					user_to_name=true;
				}else
				{
					user_to_name=false;
				}
				
				boolean user_to_addr;
				if(model.getTo_addr()==null||(model.getTo_addr().equals("")==true))
				{
					user_to_addr=true;
				}else
				{
					user_to_addr=false;
				}
				
				boolean user_to_mobile=model.getTo_mobile()==null||model.getTo_mobile().equals("");

				// Only when all six sender and recipient fields are empty is the whole address
				// block hidden; one non-empty field, for example a recipient name alone, keeps it
				// visible.
				if (user_from_name && user_form_addr && user_form_mobile && user_to_name && user_to_addr && user_to_mobile) {
					order_detail_layout.setVisibility(View.GONE);
				} 
				break;
			}
		}
	};
	
	/**
	 * Set by displayData; while it is null, tapping navigation does nothing.
	 */
	private StaffOrderModel mStaffOrderModel=null;
	
	@Override
	public void setView() {
		super.setContentView(R.layout.manager_activity_order_list_detail);
	}
	@Override
	public void initView() {
		text_navigation = (TextView) findViewById(R.id.text_navigation);
		manager_activity_order_detail_scrollview=(ScrollView) findViewById(R.id.manager_activity_order_detail_scrollview);
		
		apply_user_name=(TextView) findViewById(R.id.apply_user_name);
		send_address_text=(TextView) findViewById(R.id.send_address_text);
		send_telephone_text=(TextView) findViewById(R.id.send_telephone_text);
		consignee_name_text=(TextView) findViewById(R.id.consignee_name_text);
		consignee_address_text=(TextView) findViewById(R.id.consignee_address_text);
		consignee_phone_text=(TextView) findViewById(R.id.consignee_phone_text);
		order_code_text=(TextView) findViewById(R.id.order_code_text);
		aging_text=(TextView) findViewById(R.id.aging_text);
		food_name_text=(TextView) findViewById(R.id.food_name_text);
		food_price_text=(TextView) findViewById(R.id.food_price_text);
		
		food_insured_text=(TextView) findViewById(R.id.food_insured_text);
		article_weight_text=(TextView) findViewById(R.id.article_weight_text);
		article_pay_money_text=(TextView) findViewById(R.id.article_pay_money_text);
		
		article_weight_text=(TextView) findViewById(R.id.article_weight_text);
		
		order_status_text=(TextView) findViewById(R.id.order_status_text);
		remark_text=(TextView) findViewById(R.id.remark_text);
		

		send_assess_ratingBar=(RatingBar) findViewById(R.id.send_assess_ratingBar);
		delivery_assess_ratingBar=(RatingBar) findViewById(R.id.delivery_assess_ratingBar);
		
		sign_or_unusual_layout=(LinearLayout) findViewById(R.id.sign_or_unusual_layout);

		phone_code_edit=(EditText) findViewById(R.id.phone_code_edit);
		sign_in_button=(Button) findViewById(R.id.sign_in_button);
		
		unusual_button=(Button) findViewById(R.id.unusual_button);
		order_detail_layout=(LinearLayout) findViewById(R.id.order_detail_layout);
		
		new_order_list=(ListView) findViewById(R.id.new_order_list);
		
		// Starts the ScrollView at its top.
		manager_activity_order_detail_scrollview.smoothScrollTo(0, 0);

		Intent intent = getIntent();
		// orderID and isDisplay must be read before initData, because the request sends orderID
		// and its result is rendered using isDisplay; lng and lat are only needed later, on a
		// click.
		if (intent != null) {
			orderID = intent.getStringExtra("OrderID");
			isDisplay=intent.getStringExtra("isDisplay");
			initData();
			lng=intent.getStringExtra("lng");
			lat=intent.getStringExtra("lat");
		}
		
		
	}

	@Override
	public void setListener() {
		sign_in_button.setOnClickListener(this);
		unusual_button.setOnClickListener(this);
		text_navigation.setOnClickListener(this);
		
	}

	/**
	 * 校验令牌（过期则刷新）后获取订单详情
	 */
	
	private void initData() {
		// With no token, nothing is requested and the screen stays empty; a failed refresh has the
		// same result because the callback only acts on true.
		token=myapp.getToken();
		if (token != null) {
			if(!myapp.isValidSession())
			{
				System.out.println("is not ValidSession");
			    AccessTokenUtil util=new AccessTokenUtil();
			    util.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface()
			    {
			    	@Override
					public void CallBack(boolean result) {
			    		if(result==true)
			    		{
			    			// Re-reads the token from myapp after the refresh so the request sends
			    			// the refreshed access token.
			    			token=myapp.getToken();
							requestOrderDetail();
			    		}
					}});
			}else
			{
				requestOrderDetail();
			}
		}
	}
	
	/**
	 * 获取订单详情
	 */
	
	private void requestOrderDetail() 
	{
		// Falls back to an empty string when no uid is stored in preferences.
		String uid=PreferenceUtils.getPrefString(getApplicationContext(),"uid", "");
		RequestParams map = new RequestParams();
		map.put("Oid" , orderID);
		map.put("id", uid);
		map.put("access_token", token.getAccess_token());
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.get(WholeApi.STAFFORDERDETAIL, map,
		    new MyAsyncHttpResponseHandler(this)
			{
		        @Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
		        {
		        	MyToast.closeProgressDialog();
					if (responseBody != null) 
					{
						String result=new String(responseBody);
						ResultModel resultModel=ParseModelUtils.toModelForResult(result);
						// Code 0 means success; any other code shows the server's message and
						// loads nothing.
						if(resultModel.getCode()==0)
						{
							Gson gson=new Gson();
							// The generic data object is serialised back to JSON so that
							// StaffOrderModel.getOrder can parse it into the typed model.
							String dataJSON=gson.toJson(resultModel.getData());
							StaffOrderModel model=new StaffOrderModel();
							model=model.getOrder(dataJSON);
							if(model!=null)
							{
								// The order goes to mHandler for display, then the courier number
								// and recipient mobile are kept for later actions, and tracking is
								// requested with that courier number.
								Message msg = Message.obtain();
								msg.what=ORDERDETAIL;
								msg.obj=model;
								mHandler.sendMessage(msg);
								orderCode=model.getCourierid();//快递单号
								telephoneNumber=model.getTo_mobile();//收件人的手机号
								requestOrderNewOrder(orderCode);
							}
							
						}else
						{
							SpaceparUtils.showToast(ManagerOrderDetailAty.this, resultModel.getMsg());
						}
						
					}

				}
			});
	}

	
	/**
	 * 获取订单的最新动态
	 */
	private void requestOrderNewOrder(String cId) 
	{
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("cid", cId);
		// Runs without a progress dialog, and failures are silently ignored.
		AsyncHttpClientUtils.post(WholeApi.GETTRACKINFO, map,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
				{
					if (responseBody != null) 
					{
						String Result = new String(responseBody);
						ResultModel resultModel=ParseModelUtils.toModelForResult(Result);
						if(resultModel.getCode()==0)
						{
							/**
							 * 获取数据
							 */
							Gson gson=new Gson();
							String data=gson.toJson(resultModel.getData());
							// The data object is unwrapped twice: first into a ResultListModel,
							// and then its list is serialised again and parsed into NewOrderModel
							// items.
							ResultListModel list=ParseModelUtils.toListModeForData(data);
							String listJSON=gson.toJson(list.getList());
							NewOrderModel personModel = new NewOrderModel();
							newOrderList=personModel.getbase(listJSON);
							if(newOrderList!=null)
							{
								// An empty or null list leaves the ListView without an adapter.
								if(newOrderList.size()>0)
								{
									NewOrderDetailAdapter adapter=new NewOrderDetailAdapter(ManagerOrderDetailAty.this, null, newOrderList, null);
									new_order_list.setAdapter(adapter);
									// Sizes the list to its full content height so all rows show
									// inside the ScrollView.
									setListViewHeightBasedOnChildren(new_order_list);
								}
							}
							
						}
						else if(resultModel.getCode()==10010)
						{
							Message msg = Message.obtain();
							msg.what=NONEWORDERDETAIL;
							mHandler.sendMessage(msg);
							SpaceparUtils.showToast(getApplicationContext(), "没有跟踪信息");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
	}
	
	/**
	 * Sums the measured height of every row and adds one divider between each pair of rows; for
	 * example, three rows of 100 px with 2 px dividers give 300 + 2×2 = 304 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{  
		if (listView == null) return;  
		      
		// The adapter is taken from the static field, so this only works for new_order_list,
		// whatever ListView is passed in.
		NewOrderDetailAdapter listAdapter = (NewOrderDetailAdapter) new_order_list.getAdapter();  
		if (listAdapter == null) {  
			return;  
		}  
		int totalHeight = 0;  
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) 
		{ 
			View listItem = listAdapter.getView(i, null, listView);  
			// Measuring with 0, 0 means UNSPECIFIED in both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);  
			totalHeight += listItem.getMeasuredHeight();
		}  
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		// Count rows have count − 1 dividers between them.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
		listView.setLayoutParams(params); 
		    }
	
	/**
	 * 在每个控件绑定相应的数据
	 */
	
	private void displayData(StaffOrderModel model) {
		if (model != null) {
			
			mStaffOrderModel=model;
			
			apply_user_name.setText(model.getFrom_user());//申请人姓名
			send_address_text.setText(model.getFrom_addr());//发件人地址
			send_telephone_text.setText(model.getFrom_mobile()+"");//发件人电话
			consignee_name_text.setText(model.getTo_user());//收件人姓名
			consignee_address_text.setText(model.getTo_addr());//收件人地址
			consignee_phone_text.setText(model.getTo_mobile()+"");//收件人电话
			// The courier number is converted to a string and formatted by TextViewFormatUtils
			// before it is shown.
			order_code_text.setText(TextViewFormatUtils.formatString(model.getCourierid()+""));
			aging_text.setText(model.getAging()+"小时");		
			food_name_text.setText(model.getGoodstype_id());//物品类型
			food_price_text.setText(model.getInsuredvalue()+"元");//物品价格
			food_insured_text.setText(model.getInsured()+"元");//保费
			// The weight is divided by 1000 before the KG label is added.
			article_weight_text.setText(model.getWeight()/1000+"KG");//物品重量
			article_pay_money_text.setText(model.getMoney());//总费用
			/** 订单状态 ***/ 
			int status=model.getStatus();
			String orderStatusStr="";
			int orderStatusColor=R.color.input_text_color;
			boolean isUnusual=false;
			switch (status) 
			{
				case 0:
					orderStatusStr="已申请";
					orderStatusColor=R.color.purple_color;
					break;
				case 1:
					orderStatusStr="已受理";
					orderStatusColor=R.color.yellow_color;
					break;
                case 2:
					orderStatusStr="已确认";
					orderStatusColor=R.color.blue_color;
					break;
				case 4:
					orderStatusStr="已寄出";
					orderStatusColor=R.color.popcorn_yellow_color;
					break;
				case 5:
					orderStatusStr="运送中";
					orderStatusColor=R.color.green_color;
					break;
				case 6:
					orderStatusStr="派件中";
					orderStatusColor=R.color.red_color;
					// In the delivering state (6), and likewise in delayed delivery (11), the sign
					// and exception panel appears only when isDisplay is "1".
					if(isDisplay!=null&&isDisplay.equals("1"))
					{
						sign_or_unusual_layout.setVisibility(View.VISIBLE);
					}
					break;
				case 8:
					orderStatusStr="用户取消";
					orderStatusColor=R.color.input_text_color;
					// Statuses 8, 9, 12 and 13 (user cancel, staff cancel, lost, returned) set
					// isUnusual.
					isUnusual=true;
					break;
				case 9:
					orderStatusStr="员工取消";
					orderStatusColor=R.color.input_text_color;
					isUnusual=true;
					break;
				case 10:
					orderStatusStr="已签收";
					orderStatusColor=R.color.popcorn_green_color;
					break;
				case 11:
					orderStatusStr="延迟派送";
					orderStatusColor=R.color.input_text_color;
					if(isDisplay!=null&&isDisplay.equals("1"))
					{
						sign_or_unusual_layout.setVisibility(View.VISIBLE);
					}
					
					break;
				case 12:
					orderStatusStr="中途遗失";
					orderStatusColor=R.color.input_text_color;
					isUnusual=true;
					break;
				case 13:
					orderStatusStr="退回";
					orderStatusColor=R.color.input_text_color;
					isUnusual=true;
					break;
			}
			// For those four statuses the exception button is disabled and relabelled, and the
			// panel is still shown when isDisplay is "1".
			if(isUnusual==true)
			{
			    unusual_button.setEnabled(!isUnusual);
			    unusual_button.setText("处理");
			    if(isDisplay!=null&&isDisplay.equals("1"))
			    {
			    	sign_or_unusual_layout.setVisibility(View.VISIBLE);
			    }
				
			}
			order_status_text.setText(orderStatusStr);
			order_status_text.setTextColor(getResources().getColor(orderStatusColor));
			
			remark_text.setText(model.getRemark());
			// The raw commentpush_id and commentpull_id values are passed to setProgress as the
			// delivery and sending ratings.
			int deliveryAssess=model.getCommentpush_id();
			delivery_assess_ratingBar.setProgress(deliveryAssess);
			
            int sendAssess=model.getCommentpull_id();
            send_assess_ratingBar.setProgress(sendAssess);
		}
	}

	@Override
	public void onClick(View v) {
		// The code is read on every click but is only used by the sign button.
		String phoneCode = phone_code_edit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.sign_in_button:
			if (phoneCode.equals("")) {
				SpaceparUtils.showToast(this, "请输入签收码");
				return;
			}
			requestSignOrder(phoneCode);

			break;
		case R.id.unusual_button:
			
			// Dialog indices 0–2 map to status codes 11, 12 and 13, which are the same codes
			// displayData labels delayed, lost and returned. Index 3 resends the signing code
			// instead.
			final String[] mItems = { "延迟派送", "中途遗失", "用户退回", "补发签收码" };
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("异常");
            builder.setItems(mItems, new DialogInterface.OnClickListener() {

		         public void onClick(DialogInterface dialog, int which) {
		        	String changCode="";
		     
		        	switch (which) {
					case 0:
						changCode="11";
						break;
					case 1:
						changCode="12";
						break;
                    case 2:
                    	changCode="13";
						break;
					case 3:
						getPhoneCode(telephoneNumber,orderCode);
						break;
					}
		        	
		        	// Skips the status change for the resend option, which leaves changCode empty.
		        	if(which!=3)
		        	{
		        		
		        		requestOrderChangeStatus(changCode);	
		        	}
					
						}   
            }).create().show();
			
			break;
			
	    case R.id.text_navigation:
	    	
	    // Opens driving directions in Baidu Map.
	    startBaiDuClient();
			
			break;
		}
	}

	/**
	 * 签收时需要的参数 ：快递编号 签收码（手机收到的） 请求签收
	 * @param mPhoneCode 
	 */
	
	private void requestSignOrder(String mPhoneCode) {
		// Sends the code the recipient received together with orderCode; this needs a loaded order
		// so that orderCode is not null.
		RequestParams map = new RequestParams();
		
		map.put("receivedcode", mPhoneCode);
		map.put("courierid", orderCode);
		map.put("access_token", token.getAccess_token());
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.LISTSIGNORDER, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) 
					{
						if(responseBody!=null)
						{
							// The progress dialog is closed here only when a body arrives;
							// onFailure closes it as well.
							MyToast.closeProgressDialog();
							String result=new String(responseBody);
						    ResultModel resultModel=ParseModelUtils.toModelForResult(result);
						    
						    if(resultModel.getCode()==0)
						    {
						    	// A successful signing hides the panel, and the server's message
						    	// is shown whether or not the signing succeeded.
						    	sign_or_unusual_layout.setVisibility(View.GONE);
						    }
						    SpaceparUtils.showToast(ManagerOrderDetailAty.this, resultModel.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyToast.closeProgressDialog();
					}
				});
	}
	
	/**
	 * 更改订单的状态需要的参数：订单号、需要更改的状态
	 * @param status
	 */
	
	private void requestOrderChangeStatus(String status)
	{
		// Posts the new status code for orderCode without a progress dialog; failures are ignored.
		RequestParams map = new RequestParams();
		map.put("status", status);
		map.put("courierid", orderCode);
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.CHANGSTATUS, map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) 
					{
						if(responseBody!=null)
						{
							String result=new String(responseBody);
						    ResultModel resultModel=ParseModelUtils.toModelForResult(result);
						    if(resultModel.getCode()==0)
						    {
						    	// After a successful change the exception button is disabled, in
						    	// the same way displayData treats the terminal statuses.
						    	unusual_button.setEnabled(false);
						        unusual_button.setText("处理");
						    }
						    SpaceparUtils.showToast(ManagerOrderDetailAty.this, resultModel.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	
	/**
	 * 打开百度地图
	 */
	
	private void startBaiDuClient() {
		if(mStaffOrderModel!=null)
		{
			try {
	
				// Builds a bdapp intent URI from lat, lng and the sender address followed by the
				// recipient address as destination, in driving mode.
				String uri="intent://map/direction? ="+lat+","+lng+"|name:"+mStaffOrderModel.getFrom_addr()+
						   "&destination="+mStaffOrderModel.getTo_addr()+
						   "&mode=driving&src=示例公司|空间客车#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
				// Both parsing the URI and starting the activity are inside the try, so any
				// exception, including a missing map app, ends in the "not installed" toast.
				Intent intent=Intent.getIntent(uri);
				startActivity(intent);                
				} catch (Exception e)
			{
				SpaceparUtils.showToast(this, "未安装百度地图！");
			}
			
		}
	}
	
	/**
	 * 忘记签收码，需要请求后台提供
	 * @param telephone
	 * @param code
	 */
	
	private void getPhoneCode(String telephone,String code) {
		// Requests a new signing code for the recipient mobile and courier number stored by the
		// detail load; concatenating with "" makes a null mobile the text "null".
		RequestParams map = new RequestParams();
		map.put("mobile", telephone+"");
		map.put("courierid", code);
		map.put("access_token", token.getAccess_token());
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.LIST_VOICEVERIFY, map,new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
			{
				MyToast.closeProgressDialog();
				if (responseBody != null) 
				{
					String Result = new String(responseBody);
					 System.out.println("Result="+Result);
					 Gson gson = new Gson();
					 Type t;
					 // Parses the reply straight into ResultModel with a Gson TypeToken and shows
					 // its msg whatever the result code is.
					 t = new TypeToken<ResultModel>() {
					 }.getType();
					 ResultModel resultModel = gson.fromJson(Result, t);
					 SpaceparUtils.showToast(ManagerOrderDetailAty.this, resultModel.msg);
					}
			}
		});
	}
	
}
