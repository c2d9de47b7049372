/*
 * Shows the orders inside one package, received through the launching Intent, and lets the user
 * select some or all of them to pass them through the station or to report them as abnormal with a
 * reason. Row selection is kept in the map returned by the adapter's static getIsSelected(), keyed
 * by list position. check() turns that map into listItemID, a comma-separated courier id string
 * and the isAll flag, which both request methods then use. After a successful response the
 * selected rows are removed and the checkboxes are reset, and the screen closes once no rows
 * remain.
 */
package com.belroren.spacepar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.OrderBackListAdapter;
import com.belroren.spacepar.bean.BackPackDetailModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.ActionSheetDialog;
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 集包内订单列表，可过站或标记异常
 * 
 */
public class OrderBackPackList1 extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_list;
	private Button btn_next_station, btn_error;
	public OrderBackListAdapter mOrderBackList1Adapter;
	private TextView tv_select_all;
	/**
	 * Positions in backpackModelList of the rows selected at the last check(); the success
	 * handlers remove exactly these rows, so the positions must still match the list when the
	 * response arrives.
	 */
	public  List<Integer> listItemID = new ArrayList<Integer>();	
	private ArrayList<BackPackDetailModel> backpackModelList;
	private Token token;
	/**
	 * isAll is "1" when every row was selected and "2" otherwise; it is set by check() and sent
	 * with both requests.
	 */
	private String packageno = "",isAll="";
	/**
	 * State of the select-all toggle; it is separate from the adapter's per-row map, which check()
	 * reads into a local of the same name.
	 */
	private boolean isSelected = false;
	/**
	 * Reason code sent as "type": "1", "2" and "3" match the three strType entries in order.
	 */
	private String reasonType="";
	private static final String[] strType = new String[] { "遗失", "未打包", "其他" };
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_orderback_list1);
	}

	@Override
	public void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		btn_next_station = (Button) findViewById(R.id.btn_next_station);
		btn_error = (Button)findViewById(R.id.btn_error);
		tv_select_all = (TextView)findViewById(R.id.tv_select_all);	
		
		backpackModelList = new ArrayList<BackPackDetailModel>();
		Intent intent = getIntent();
		if (intent != null) {
			packageno = intent.getStringExtra("packageno");
			// The "list" extra is cast to ArrayList, and addAll throws a NullPointerException if
			// that extra is absent.
			backpackModelList.addAll((ArrayList<BackPackDetailModel>) intent
					.getSerializableExtra("list"));
		}
		mOrderBackList1Adapter = new OrderBackListAdapter(this,backpackModelList);
		mOrderBackList1Adapter.initCheckBoxSlectedData();
		lv_list.setAdapter(mOrderBackList1Adapter);

		// If the token is null, both request methods return without sending anything or showing
		// any message.
		token = myapp.getToken();
	}

	/**
	 * 包裹过站并按集包排序API
	 * 
	 * @param cds
	 */
	private void reqeustPACKAGEPASSANDSORT(String cds,String isALL) {
		if (token != null) {
			RequestParams map = new RequestParams();
			map.put("courierids", cds);
			map.put("packageno", packageno);
			map.put("isAll", isALL);
			map.put("access_token", token.getAccess_token());
			MyToast.showProgressDialog(this);
			AsyncHttpClientUtils.post(WholeApi.STATION_PACKAGEPASSANDSORT, map, new MyAsyncHttpResponseHandler(
					this) {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					MyToast.closeProgressDialog();
						if (arg2 != null) {
							String json = new String(arg2);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(json);
							// Code 0 means success. The selected rows are collected first and then
							// removed with removeAll, because removing them by index one at a time
							// would shift the later positions. For example, with positions 1 and 3
							// selected out of 5, both objects are collected and 3 rows remain.
							if (resultModel.getCode() == 0) {								
								ArrayList<BackPackDetailModel> list = new ArrayList<BackPackDetailModel>();
								for (int i = 0; i < listItemID.size(); i++) {
									list.add(backpackModelList.get(listItemID
											.get(i)));
								}
								backpackModelList.removeAll(list);
								// The response data is serialized again with Gson, so the caller
								// receives it as a JSON string under "getData".
								setResult(RESULT_OK, new Intent().putExtra("getData", new Gson().toJson(resultModel.getData())));
								mOrderBackList1Adapter.initCheckBoxSlectedData();
								mOrderBackList1Adapter.notifyDataSetChanged();
 
							} 
							// This check runs whatever the response code is, so the screen closes
							// whenever the list is empty.
							if(backpackModelList.size()==0){
								finish();
							}
							SpaceparUtils.showToast(OrderBackPackList1.this,resultModel.getMsg());
						}
					}
			});
		}
	}

	@Override
	public void setListener() {
		btn_next_station.setOnClickListener(this);
		btn_error.setOnClickListener(this);
		tv_select_all.setOnClickListener(this);
	}

	/**
	 * 判断ListView是否有选择的单
	 * 
	 */
	private String check(String message) {
		listItemID.clear();
		HashMap<Integer, Boolean> isSelected = OrderBackListAdapter.getIsSelected();
		// Walks keys 0 to size-1, so the map must hold an entry for each position; get(i) is
		// unboxed and throws if a key is missing.
		for (int i = 0; i < isSelected.size(); i++) {
			if (isSelected.get(i)) {
				listItemID.add(i);				
			}
		}
		if (listItemID.size() != 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < listItemID.size(); i++) {
				if (i == listItemID.size() - 1) {// 如果是最后一个,不加","
					builder.append(backpackModelList.get(listItemID.get(i))
							.getCourierid());
				} else {
					builder.append(backpackModelList.get(listItemID.get(i))
							.getCourierid()
							+ ",");
				}							
			}
			// For example, 3 selected out of 3 rows gives "1", and 2 out of 3 gives "2".
			if (listItemID.size()==backpackModelList.size()) {
				isAll = "1";
			} else {
				isAll = "2";
			}			
			return builder.toString();
		} else {
			SpaceparUtils.showToast(this,message);
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_all:
			// Flips the toggle and writes the new value for every row, so the label reads "全选"
			// whenever the next tap will select all.
			if(isSelected){
				isSelected = false;
				tv_select_all.setText("全选");
			}else{
				isSelected = true;
				tv_select_all.setText("反选");
			}
			for (int i = 0; i < backpackModelList.size(); i++) {
				OrderBackListAdapter.getIsSelected().put(i, isSelected);
				}
			mOrderBackList1Adapter.notifyDataSetChanged();
			break;
		case R.id.btn_next_station:// 包裹过站
		// check() runs before the dialog opens, so with nothing selected the toast appears and the
		// confirmation still opens; confirming then sends nothing because str is "".
		final String str = check("请选择要过站的订单。");
			SpaceparUtils.showDialog(this, "确定要过站吗？", "提示", "取消", "确定", null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 确认过站
					if (!str.equals("")) {
						reqeustPACKAGEPASSANDSORT(str,isAll);}
					}
			});					
			break;
		case R.id.btn_error:// 包裹异常
			String str1 = check("请选择异常的订单");
			if(!str1.equals("")){
			showActionSheetDialog(str1);
			}
			break;
		default:
			break;
		}
	}

	 /**
     * 显示菜单窗口
     */
	private void showActionSheetDialog(final String courierids) {
		// Each of the three items stores its reason code and opens the reason dialog with the
		// item's label; cancelling the sheet sends nothing.
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true).setTitle("提示")
				.addSheetItem(strType[0], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {	
								reasonType = "1";
								showErrorDialog(strType[0],reasonType,courierids);
							}
						})
				.addSheetItem(strType[1], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {	
								reasonType = "2";
								showErrorDialog(strType[1],reasonType,courierids);
							}
						})
				.addSheetItem(strType[2], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								reasonType = "3";
								showErrorDialog(strType[2],reasonType,courierids);
							}
						}).show();
	}

	 /**
     * 填写异常原因
     */
	private void showErrorDialog(String message,final String type,final String courierids) {
		final EditText inputServer = new EditText(this);
		inputServer.setMinHeight(200);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("异常原因" +" - "+ message).setIcon(
				android.R.drawable.ic_dialog_info).setView(inputServer)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hintkeyboard(inputServer);
						final String reason = inputServer.getText().toString();
						// Whitespace-only input only shows a toast, and the dialog still closes
						// because the positive button dismisses it.
						if (reason.trim().length() == 0) {
							SpaceparUtils.showToast(OrderBackPackList1.this,"请输入异常原因!");
						} else {
							// The reason is trimmed before it is sent.
							requestReason(courierids,inputServer.getText().toString().trim(),type);
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * 提交包裹异常原因API
	 */
	private void requestReason(String courierids,String reason,String type) {
		// Unlike the pass-through request, no progress dialog is shown while this request runs.
		if (token != null) {
			RequestParams map = new RequestParams();
			map.put("packageno", packageno);
			map.put("courierids", courierids);
			map.put("reason", reason);
			map.put("type", type);
			// isAll comes from the check() that ran when the error button was tapped.
			map.put("isAll", isAll);
			map.put("access_token", token.getAccess_token());
			AsyncHttpClientUtils.post(WholeApi.STATION_REASON, map, new MyAsyncHttpResponseHandler(
					this) {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String json = new String(arg2);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(json);
							// Removes the selected rows the same way as after a pass-through, but
							// sets no result for the caller.
							if (resultModel.getCode() == 0) {
								ArrayList<BackPackDetailModel> list = new ArrayList<BackPackDetailModel>();
								for (int i = 0; i < listItemID.size(); i++) {
									list.add(backpackModelList.get(listItemID
											.get(i)));
								}
								backpackModelList.removeAll(list);
								mOrderBackList1Adapter.initCheckBoxSlectedData();
								mOrderBackList1Adapter.notifyDataSetChanged();
							} 
							if(backpackModelList.size()==0){
								finish();
							}
							SpaceparUtils.showToast(OrderBackPackList1.this,resultModel.getMsg());
						}
					}
			});
		}
	}
	

}
