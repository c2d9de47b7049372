/*
 * Shows staff income records between the begintime and endtime extras in a paged pull-to-refresh
 * list, 10 rows per request. initData posts the page field, the time range and the access token.
 * Its response handler appends rows, advances page, and keeps load-more on while fewer rows are
 * held than the server's count. Pull-to-refresh resets page to 1 so the handler clears the old
 * rows first.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.CourierRecourdAdapter;
import com.belroren.spacepar.bean.CourierRecoredModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.OnRefreshListener;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 个人收入明细
 *
 */

public class CourierRecordActivity extends BaseActivity {

	/**
	 * 标签
	 */
	private TextView tv_title;
	
	private RefreshListView lv_list_view;
	
	private CourierRecourdAdapter mCourierRecourdAdapter;
	private List<CourierRecoredModel> mData;
	
	private MyLoadingMode loading;
	/**
	 * 进入此页面携带的起始时间
	 */
	private String beginTime = "";
	
	/**
	 * 进入此页面携带的结束时间
	 */
	private String endTime = "";
	
	/**
	 * Next page to request. It starts at 1 and is incremented after each successful response.
	 */
	private int page = 1;
	
	/**
	 * Total record count reported by the server, compared with mData.size() to decide whether more
	 * pages remain.
	 */
	private int listCount = 0;
	
	
	/* (non-Javadoc)
	 * @see com.belroren.spacepar.activity.BaseActivity#setView()
	 */
	@Override
	public void setView() {
		setContentView(R.layout.activity_income);

	}

	/* (non-Javadoc)
	 * @see com.belroren.spacepar.activity.BaseActivity#initView()
	 */
	@Override
	public void initView() {

		tv_title = (TextView)findViewById(R.id.tv_title);
		lv_list_view = (RefreshListView)findViewById(R.id.lv_list_view);
		mData = new ArrayList<CourierRecoredModel>();
		mCourierRecourdAdapter  = new CourierRecourdAdapter(this, mData);
		lv_list_view.setAdapter(mCourierRecourdAdapter);
		
		
		Intent intent = getIntent();
		if(intent != null){
			beginTime = intent.getStringExtra("begintime");
			endTime = intent.getStringExtra("endtime");
		}
		// The loading view is opened before the first request, and each response updates it.
		loading = (MyLoadingMode)findViewById(R.id.nodata_layout);
		loading.open(loading);
		initData(1);

	}

	/* (non-Javadoc)
	 * @see com.belroren.spacepar.activity.BaseActivity#setListener()
	 */
	@Override
	public void setListener() {
		lv_list_view.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The request sends the page field rather than its argument, so the field is reset
				// before the call.
				page = 1;
				initData(page);
				
			}
			
			@Override
			public void onLoadMoring() {
				// Uses page as already advanced by the last successful response.
				initData(page);
			}
		});
	}
	
	
	/**
	 * 获取数据
	 * @param pageNum
	 */
	private void initData(final int pageNum){
		// Without a token nothing is sent, and the list and loading view stay as they are.
		token = myapp.getToken();
		if(token==null){
			return;
		}
		RequestParams map = new RequestParams();
		map.put("begintime", beginTime);
		map.put("endtime", endTime);
		map.put("page", page);
		map.put("size", 10);
		map.put("access_token", token.getAccess_token());
		
		ManagerLog.d("map==>" + map.toString());
		
		AsyncHttpClientUtils.post(WholeApi.STAFFINCOME , map , new MyAsyncHttpResponseHandler(this){
			@Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            if(responseBody!=null){
	                String result = new String(responseBody);
	                ManagerLog.d("result==>" + result);
	                ResultModel resultModel = ParseModelUtils.toModelForResult(result);
	                // The clear happens before the code check, so a refresh whose response has a
	                // non-zero code leaves the list empty.
	                if(pageNum == 1){
	                	mData.clear();
	                	page = 1;
	                }
	                if(resultModel.getCode() == 0){
	                	Gson gson = new Gson();
	                	String dataList = gson.toJson(resultModel.getData());
	                	ResultListModel listModel =ParseModelUtils.toListModeForData(dataList);
	                	listCount = listModel.getCount();
	                	mData.addAll(CourierRecoredModel.getbase(gson.toJson(listModel.getList())));
	                	// The page advances only when it arrived, so a failed page is asked again.
	                	page++;
	                }
	                // Load-more stays on until the held rows equal the count. With a count of 25,
	                // two pages hold 20 and keep it on, and the third brings 25 and turns it off.
	                if(mData.size()==0){
	                	lv_list_view.setisonLoadMoring(false);
	                	loading.setLoadingVisible(false);
	                }else{ 
	                	lv_list_view.setisonLoadMoring(mData.size()!=listCount ? true:false);
	                	loading.setLoadingVisible(true);
	                }
	                // Called on every non-null response, whether rows arrived or not.
	                lv_list_view.onRefreshFinish();
	                mCourierRecourdAdapter.notifyDataSetChanged();
	            }
	        } });
	}

}
