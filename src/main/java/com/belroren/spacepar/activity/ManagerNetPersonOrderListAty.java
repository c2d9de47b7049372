/*
 * Shows a paged, pull-to-refresh list of orders for one staff member or one station, filtered by a
 * date range and a direction ("1" or "2") chosen with two radio buttons. initView reads the intent
 * extras and loads page 1. Refresh, load-more, the query button and the radio buttons all go
 * through initWithData, which refreshes the token when the session is no longer valid before
 * requestOrderData posts the query. The response handler merges each page into mList, which the
 * adapter displays, and compares the list size with the server's total to decide whether load-more
 * stays on. The page, orderStatus and listCount fields carry paging and tab state between calls.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.jauker.widget.BadgeView;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerMyJoinOrderAdapter;
import com.belroren.spacepar.bean.MyJoinModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.DateTimePickDialogUtil;
import com.belroren.spacepar.common.OnRefreshListener;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.DataUtils;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * 订单列表：传入了staffID时按人员查询，否则按网点id查询。
 */
public class ManagerNetPersonOrderListAty extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ManagerNetPersonOrderListAty";
	private RefreshListView mNetPersonOrderListView;
	private ManagerMyJoinOrderAdapter mAdapter;
	private List<MyJoinModel> mList;
	private MyLoadingMode loading;
	private Token token; // 获取到token
	/**
	 * Besides being sent as direction, this value selects which badge receives the total; onAction
	 * switches it between "1" and "2".
	 */
	private String orderStatus = "1"; // 请求的direction，默认为1
	/**
	 * Next page to request on load-more; reset to 1 before a fresh query and advanced only by the
	 * success handler.
	 */
	private int page = 1;

	private RadioGroup group;
	private BadgeView backgroundDefaultBadge;
	private BadgeView backgroundDefaultBadge1;
	private RadioButton my_chatting_radiobutton;
	private RadioButton search_chatting_radiobutton;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	private Button queryButton;
	/**
	 * These only seed the date picker dialogs; the query itself reads the text of the two edit
	 * boxes.
	 */
	private String initStartDateTime = ""; // 初始化开始时间
	private String initEndDateTime = ""; // 初始化结束时间

	private String staffID = ""; // 传过来的人员的staffID
	private String stationID = ""; // 传过来的网点的id

	/**
	 * Total reported by the server for the current query, compared with mList.size() to tell
	 * whether more pages remain.
	 */
	private int listCount = 0; // 返回的总数量。

	@Override
	public void setView() {
		setContentView(R.layout.activity_net_person_order_list);
	}

	@Override
	public void initView() {
		loading = (MyLoadingMode) findViewById(R.id.nodata_layout); // 显示相关数据
		loading.open(loading);

		mList = new ArrayList<MyJoinModel>();
		mNetPersonOrderListView = (RefreshListView) findViewById(R.id.net_order_list);
		// mList is handed to the adapter, so each later change to it is followed by
		// notifyDataSetChanged.
		mAdapter = new ManagerMyJoinOrderAdapter(this, mList, false);
		mNetPersonOrderListView.setAdapter(mAdapter);

		group = (RadioGroup) findViewById(R.id.main_radiogroup);
		my_chatting_radiobutton = (RadioButton) findViewById(R.id.my_chatting_radiobutton);
		search_chatting_radiobutton = (RadioButton) findViewById(R.id.search_chatting_radiobutton);
		startTimeEdit = (EditText) findViewById(R.id.inputDate);
		endTimeEdit = (EditText) findViewById(R.id.inputDate2);
		queryButton = (Button) findViewById(R.id.select_button);

		// 两个选项按钮上的数量角标
		backgroundDefaultBadge = new BadgeView(this);
		backgroundDefaultBadge.setTargetView(my_chatting_radiobutton);

		backgroundDefaultBadge1 = new BadgeView(this);
		backgroundDefaultBadge1.setTargetView(search_chatting_radiobutton);

		// 设置时间输入框
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; in March this gives 3.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		initStartDateTime = year + "年" + month + "月" + day + "日 00:00";
		initEndDateTime = year + "年" + month + "月" + day + "日 00:00";

		// The boxes hold only the date part; requestOrderData appends a time before converting, so
		// the text must stay in the form DataUtils.getTime accepts.
		startTimeEdit.setText(year + "年" + month + "月" + day + "日");
		endTimeEdit.setText(year + "年" + month + "月" + day + "日");

		// 获取传入的人员id和网点id
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves the field null; requestOrderData treats a null or empty
			// staffID as a station query.
			staffID = intent.getStringExtra("staffid");
			stationID = intent.getStringExtra("stationID");

		}

		// Page 1 makes the handler clear the list and reset page before adding results.
		initWithData(orderStatus, 1);

	}

	/* 数据模板 */
	private void data() {
		String jsonStr = "{\"code\":0,\"msg\":\"操作成功\",\"data\":"
				+ "{\"count\":2," + "\"list\":" + "["
				+ "{\"id\":\"130\",\"courierid\":\"1409210008\",\"status\":\"11\",\"aging\":\"9\",\"from_city\":\"上海市\"," + "\"to_city\":\"上海市\",\"from_addr\":\"上海市示例路1弄1号\",\"to_addr\":\"上海市西湖\","
				+ "\"createtime\":\"1421645519\"},"
				+ "{\"id\":\"132\",\"courierid\":\"1409220002\",\"status\":\"6\",\"aging\":\"9\",\"from_city\":\"上海市\"," + "\"to_city\":\"上海市\",\"from_addr\":\"上海市示例路1弄1号\",\"to_addr\":\"上海市西湖\","
				+ "\"createtime\":\"1421645519\"}]}}";
		// The data object is serialized back to JSON with Gson and parsed again into
		// ResultListModel, then its list is serialized once more and turned into MyJoinModel items
		// by getbase; the response handler follows the same path.
		ResultModel resultModel = ParseModelUtils.toModelForResult(jsonStr);
		if (resultModel.getCode() == 0) {
			Gson gson = new Gson();
			String data = gson.toJson(resultModel.getData());
			ResultListModel listModel = ParseModelUtils.toListModeForData(data);
			String listJSON = gson.toJson(listModel.getList());
			MyJoinModel model = new MyJoinModel();
			List<MyJoinModel> list = model.getbase(listJSON);
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setListener() {
		mNetPersonOrderListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 从第一页重新加载
				initWithData(orderStatus, 1);
			}

			@Override
			public void onLoadMoring() {
				// Uses the page field, which the success handler has already moved past the last
				// page that arrived.
				initWithData(orderStatus, page);
			}
		});

		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);
		queryButton.setOnClickListener(this);
	}

	/**
	 * 先校验token，失效时刷新后再请求数据
	 */
	private void initWithData(final String status, final int pageIndex) {
		token = myapp.getToken();
		// With no stored token nothing is requested, and the list and refresh indicator are left
		// as they are.
		if (token != null) {
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				// The request runs only inside the callback and only when the refresh reports
				// success; a false result ends this load without a request.
				util.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
					@Override
					public void CallBack(boolean result) {
						if (result) {
							// Re-read because requestOrderData sends token.getAccess_token() and
							// the refresh may have stored a new token.
							token = myapp.getToken();
							requestOrderData(status, pageIndex);
						}
					}
				});
			} else {
				requestOrderData(status, pageIndex);
			}
		}
	}

	/**
	 * 根据时间段和订单状态进行查询。
	 */
	private void requestOrderData(final String status, final int pageIndex) {
		// A box showing Y年M月D日 becomes Y年M月D日 00:00 for the start and Y年M月D日 23:59 for the end, so
		// both chosen days are covered in full.
		String startTime = startTimeEdit.getText().toString() + " 00:00";
		String endTime = endTimeEdit.getText().toString() + " 23:59";

		System.out.println("开始时间戳：" + DataUtils.getTime(startTime));
		System.out.println("结束时间戳：" + DataUtils.getTime(endTime));
		RequestParams map = new RequestParams(); // 封装成请求数据参数

		String url; // 请求接口地址。
		map.put("page", pageIndex); // 添加请求页数
		// A staff ID takes precedence: with one present POINTTOCOURIER is queried by staffid,
		// otherwise STATIONTOPOINT by stationid.
		if (staffID == null || staffID.equals("")) {
			url = WholeApi.STATIONTOPOINT;
			map.put("stationid", stationID);
		} else {
			url = WholeApi.POINTTOCOURIER;
			map.put("staffid", staffID);
		}

		map.put("startTime", DataUtils.getTime(startTime));
		map.put("endTime", DataUtils.getTime(endTime));
		map.put("direction", status);

		System.out.println("request map =" + map.toString());
		// Added after the map is printed, so the logged parameters do not include the access
		// token.
		map.put("access_token", token.getAccess_token());

		AsyncHttpClientUtils.post(url, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// With a null body none of the steps below run, including onRefreshFinish.
				if (responseBody != null) {
					String result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					// A non-zero code leaves the list and the page as they are, but the load-more
					// state, badge and toast below still run.
					if (resultModel.getCode() == 0) {
						Gson gson = new Gson();
						String data = gson.toJson(resultModel.getData());
						ResultListModel list = ParseModelUtils.toListModeForData(data);
						String listJSON = gson.toJson(list.getList());
						
						// Set only on success; after a non-zero code the previous total is kept.
						listCount = list.getCount();
						MyJoinModel model = new MyJoinModel();

						List<MyJoinModel> MyJoinModellist = model.getbase(listJSON);
						// 把返回的数据加入到本地集合中。
						if (pageIndex == 1) { // 如果是第一页的话，清空集合内容
							page = 1;
							mList.clear();
						} 
						mList.addAll(MyJoinModellist);
						// The page advances only when it arrived, so a refresh leaves page at 2 and a
						// failed page is asked again by the next load-more.
						page++;
					}

					// Example: after two pages give 20 items of a total of 25, size differs from
					// the count and load-more stays on; once all 25 are loaded it is switched off.
					if (mList.size() == 0) {
						listCount = 0;
						mNetPersonOrderListView.setisonLoadMoring(false);
						loading.setLoadingVisible(false);
					} else {
						mNetPersonOrderListView.setisonLoadMoring(!(mList.size() == listCount));
						loading.setLoadingVisible(true);
					}
					mNetPersonOrderListView.onRefreshFinish();
					mAdapter.notifyDataSetChanged();
					// 在当前选项的角标上显示总数
					if(orderStatus.equals("1")){
						backgroundDefaultBadge.setBadgeCount(listCount);
					}else if(orderStatus.equals("2")){
						backgroundDefaultBadge1.setBadgeCount(listCount);
					}
					// The server message is shown both for success and for a non-zero code.
					SpaceparUtils.showToast(ManagerNetPersonOrderListAty.this, resultModel.getMsg());
					Log.d(TAG, resultModel.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// mList and page are left untouched, so a later load-more asks for the same page
				// again.
				loading.open(loading);
				mNetPersonOrderListView.onRefreshFinish();
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * 查询按钮和时间输入框的点击处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_button://查询按钮
			String startTime = startTimeEdit.getText().toString() + " 00:00";
			String endTime = endTimeEdit.getText().toString() + " 23:59";
			System.out.println("开始时间：" + startTime);
			System.out.println("开始时间戳：" + DataUtils.getTime(startTime));
			System.out.println("结束时间：" + endTime);
			System.out.println("结束时间戳：" + DataUtils.getTime(endTime));
			// 时间查询
			page = 1;
			mList.clear();
			mAdapter.notifyDataSetChanged();
			initWithData(orderStatus, page);
			break;
			
		case R.id.inputDate: //设置开始时间
			// The dialog starts from today's value computed in initView, not from what the box
			// currently shows.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,
					initStartDateTime);
			dateTimePicKDialog.setDispalyhourMonths(false);
			dateTimePicKDialog.dateTimePicKDialog(startTimeEdit);
			break;

		case R.id.inputDate2: //设置结束时间
			dateTimePicKDialog = new DateTimePickDialogUtil(this,
					initEndDateTime);
			dateTimePicKDialog.setDispalyhourMonths(false);
			dateTimePicKDialog.dateTimePicKDialog(endTimeEdit);
			break;

		default:
			break;
		}
	}

	/**
	 * Takes a View and is public, the form Android uses for an android:onClick handler declared in
	 * a layout; it is not registered in setListener. The list is cleared and the loading view
	 * reopened for any view, but only the two radio button ids set the direction, update both
	 * checked states and send a request.
	 */
	public void onAction(View v) {
		page = 1;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		loading.open(loading);
		switch (v.getId()) {
		case R.id.my_chatting_radiobutton: //按direction 1查询
			orderStatus = "1";
			my_chatting_radiobutton.setChecked(true);
			search_chatting_radiobutton.setChecked(false);
			initWithData(orderStatus, page);
			break;
		case R.id.search_chatting_radiobutton: //按direction 2查询
			orderStatus = "2";
			my_chatting_radiobutton.setChecked(false);
			search_chatting_radiobutton.setChecked(true);
			initWithData(orderStatus, page);
			break;
		default:
			break;
		}
		
	}
	
	

}
