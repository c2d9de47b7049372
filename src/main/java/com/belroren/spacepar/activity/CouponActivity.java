/*
 * Lists the user's coupons in one of two modes chosen by the "key" extra. "FreightAliPayActivity"
 * loads the available coupons and lets the user tick up to max_select of them, and "Fragment4"
 * loads all coupons for viewing and hides the done button. Selection state lives in
 * CouponAdapter's static isSelected map, keyed by row position. onItemClick toggles entries in it,
 * and resultData reads it to build a comma-joined code string returned as "resultKey" with
 * RESULT_OK. initView reads the extras before calling initData, because the request URL and the
 * adapter setup both depend on itemClickTag.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.CouponAdapter;
import com.belroren.spacepar.bean.MyCouponsModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 优惠券
 *
 */

public class CouponActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * 优惠券规则
	 */
	private TextView tv_rule;
	
	/**
	 * 优惠券列表数据
	 */
	private ListView lv_coupon_list;
	
	/**
	 * Owned by the adapter as well, so it is only appended to, never replaced.
	 */
	private List<MyCouponsModel> mCouponData;
	private CouponAdapter mCuAdapter;
	
	/**
	 * 公共的model
	 */
	private MyCouponsModel myCouponsModel;

	/**
	 * 点击的item标记
	 */
	private String itemClickTag = "";

	/**
	 * 所有的优惠券码
	 */
	private String codes = "";
	
	/**
	 * 最大可选数量
	 */
	private int max_select = 0;
	
	/**
	 * 被选中的序号集合
	 */
	public ArrayList<Integer> listItemID =new ArrayList<Integer>();
	
	private Token token;
	
	
	
	/**
	 * Positions selected in the shared map, rebuilt by scanning the map on each click.
	 */
	private ArrayList<Integer> count = new ArrayList<Integer>();
	
	/**
	 * 导航中的完成button
	 */
	private LinearLayout ll_navigation_right;
	
	/**
	 * Set true when the tapped row is already selected while the limit is reached. It is reset to
	 * false only on the below-limit path.
	 */
	private boolean flag = false;
	/* (non-Javadoc)
	 * @see com.belroren.spacepar.activity.BaseActivity#setView()
	 */
	@Override
	public void setView() {
		setContentView(R.layout.activity_coupon_list);
	}

	/* (non-Javadoc)
	 * @see com.belroren.spacepar.activity.BaseActivity#initView()
	 */
	@Override
	public void initView() {
		tv_rule = (TextView)findViewById(R.id.tv_rule);
		lv_coupon_list = (ListView)findViewById(R.id.lv_coupon_list);
		mCouponData = new ArrayList<MyCouponsModel>();
		ll_navigation_right = (LinearLayout)findViewById(R.id.ll_navigation_right);
		mCuAdapter = new CouponAdapter(this, mCouponData);
		lv_coupon_list.setAdapter(mCuAdapter);
		
		
		Intent intent = getIntent();
		if(intent != null){
			// initView and initData call equals on this value, so the starting intent must carry
			// "key". max_select becomes 0 if absent.
			itemClickTag = intent.getStringExtra("key");
			max_select = intent.getIntExtra("max_select_key", 0);
			codes = intent.getStringExtra("codes");
			
			if(itemClickTag.equals("Fragment4")){
				ll_navigation_right.setVisibility(View.GONE);
			}
			ManagerLog.d("号码："+codes);
		}
		initData();
	}
	
	
	/**
	 * Picks the URL from itemClickTag, and any other tag leaves it "". token must be non-null
	 * because its access token is read at once. The progress dialog opened here is closed in
	 * onSuccess.
	 */
	private void initData(){
		String url = "";
		token = myapp.getToken();
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		if( itemClickTag.equals("FreightAliPayActivity")){
			url = WholeApi.COUPON_MYACAILABLECOUPONS ;
		}else if(itemClickTag.equals("Fragment4")){
			url = WholeApi.COUPON_MYCOUPONS;
		}		
		
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.get(url, map, new MyAsyncHttpResponseHandler(this){
			@Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyToast.closeProgressDialog();
	            if(responseBody != null){
	                String result = new String(responseBody);
	                ManagerLog.d("result=>"+result);
	                ResultModel resultModel = ParseModelUtils.toModelForResult(result);
	                MyToast.closeProgressDialog();
	                if(resultModel.getCode() == 0){
	                	Gson gson = new Gson();
	                	String dataList = gson.toJson(resultModel.getData());
	                	ResultListModel listModel =ParseModelUtils.toListModeForData(dataList);
	                	String listJSON = gson.toJson(listModel.getList());
	                	List<MyCouponsModel> list = MyCouponsModel.getbase(listJSON);
	                	// Rows are appended to the list the adapter already holds, so
	                	// notifyDataSetChanged is enough to show them.
	                	mCouponData.addAll(list);
	                }
	                // The mode setup runs even when the code is non-zero. The pay mode passes the
	                // preselected codes and limit, and the other mode marks the adapter as the
	                // personal-center view.
	                if( itemClickTag.equals("FreightAliPayActivity")){
	                	mCuAdapter.setCodes(codes,max_select);
	                }else{
	                	mCuAdapter.setPerson_center_coupon(true);
	                }
	                mCuAdapter.initData();
	                mCuAdapter.notifyDataSetChanged();
	                showToast(resultModel.getMsg());
	            }
	        } });
	}
	
	private void showToast(String message){
		SpaceparUtils.showToast(CouponActivity.this, message);
	}

	/* (non-Javadoc)
	 * @see com.belroren.spacepar.activity.BaseActivity#setListener()
	 */
	@Override
	public void setListener() {
		tv_rule.setOnClickListener(this);
		lv_coupon_list.setOnItemClickListener(this);
		ll_navigation_right.setOnClickListener(this);
	}
	
	/**
	 * 将所有被选中项的id存入listItemID中；
	 */
	private void resultData(){
		// Scans keys 0 to size-1, which relies on the map holding one entry per row position. For
		// example, {0:false, 1:true, 2:true} gives [1, 2], and the result is the codes of rows 1
		// and 2 joined as "code1,code2". In Fragment4 mode the activity finishes without setting a
		// result.
		listItemID.clear();
		if( itemClickTag.equals("FreightAliPayActivity")){
			HashMap<Integer, Boolean> map = CouponAdapter.getIsSelected();
			for (int i = 0 ; i < map.size(); i++) {
				if (map.get(i) == true) {
					listItemID.add(i);
				}
			}
			for(int i = 0; i < listItemID.size() ; i++ ){
				ManagerLog.d("选择了"+String.valueOf(listItemID.get(i)));
			}
			
			//拼接被选中优惠券的code
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < listItemID.size(); i++){
				// Only the last code is written without a trailing comma, so one selection gives a
				// bare code and none gives "".
				if(i == listItemID.size()-1){  //最后一次不用在添加 ，
					sb.append(mCouponData.get(listItemID.get(i)).getCode()+"");
				}else{
					sb.append(mCouponData.get(listItemID.get(i)).getCode()+",");
				}
			}
			ManagerLog.d("sb.toString="+sb.toString());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("resultKey", sb.toString());
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}
		
		if( itemClickTag.equals("Fragment4")){
			
		}
		
		this.finish();
		
	}
	
	
	private void startWebActivity(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(this , WebAcitivity.class);
		this.startActivity(intent);
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rule:
			startWebActivity(WholeApi.SITE_COUPONRULES);
			break;
		case R.id.ll_navigation_right:
			resultData();			
			break;

		default:
			break;
		}
		
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// At the limit, only an already-selected row can be toggled, and any other tap is forced
		// unchecked. For example, with max_select 2 and rows 0 and 3 selected, tapping 3 unselects
		// it, while tapping 1 changes nothing. Below the limit any row toggles.
		if( itemClickTag.equals("FreightAliPayActivity")){
			HashMap<Integer, Boolean> map = CouponAdapter.getIsSelected();
			count.clear();
			
			for (int i = 0 ; i < map.size(); i++) {
				if (map.get(i) == true) {
					count.add(i);
				}
			}
			
			ManagerLog.d("count.size()=" + count.size());
			ManagerLog.d("max_select=" + max_select);
			
			// 找到checkbox控件
			CheckBox ck = (CheckBox)view.findViewById(R.id.cb_select);
			// 如果选中张数已经够了
			if(count.size() == max_select){
				for(int i = 0  ;i < count.size() ; i++){
					if(count.get(i) == position){
						flag = true;
						break;
					}
					
				}
				
				if(flag){
					//切换勾选状态
					if(ck.isChecked()){
						ck.setChecked(false);
					}else{
						ck.setChecked(true);
					}
					
					// The checkbox state is written back to the shared map so the adapter and
					// resultData see the same selection.
					CouponAdapter.getIsSelected().put(position,ck.isChecked());
					//保存被选中的优惠券；
					count.clear();
					for (int i = 0 ; i < map.size(); i++) {
						if (map.get(i) == true) {
							count.add(i);
						}
					}
					return;
				}else{
					// The row is not selected and the limit is reached, so the tick is undone and
					// the map is left untouched.
					ck.setChecked(false);
					return;
				}
			}
			
			flag = false;
			//切换勾选状态
			if(ck.isChecked()){
				ck.setChecked(false);
			}else{
				ck.setChecked(true);
			}
			
			CouponAdapter.getIsSelected().put(position,ck.isChecked());
			
			//保存被选中的优惠券；
			count.clear();
			for (int i = 0 ; i < map.size(); i++) {
				if (map.get(i) == true) {
					count.add(i);
				}
			}
			
			return;
		}
		if(itemClickTag.equals("Fragment4")){
			
		}
		
	}

}
