/*
 * Shows a swipeable list of saved contact persons for one of two types, "1" for sending and "2"
 * for receiving, chosen with a radio group. Each load goes through initData, which refreshes the
 * access token when the session is not valid, and then through requestCommonUseRess. That call
 * fetches the list, replaces personList and installs a new adapter whose right-side swipe action
 * leads to requestDelete. Tapping a row opens AddPersonActivity filled in from that row, while the
 * add button opens it with only the current type. sendOrReceive is static, so the chosen type is
 * shared by every instance in the process, and onResume reloads that type.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.CommonPersonAdapter;
import com.belroren.spacepar.bean.CommonPersonModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommonlyUsedAty extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "CommonlyUsedAty";
	private SwipeListView common_address_list;
	private TextView add_person_text;
	
	private CommonPersonAdapter adapter;
	
	private List<CommonPersonModel> personList;
	/**
	 * Starts as "1". The radio group, onResume, the row intent and the add intent all read it, and
	 * because it is static it keeps its value when this activity is recreated.
	 */
	private static String sendOrReceive = "1";
	/**
	 * Read again from myapp before each request and after a refresh, so requests use the latest
	 * stored access token.
	 */
	private Token token;


	@Override
	public void setView() {
		setContentView(R.layout.activity_common_address);
	}

	@Override
	public void initView() {
		common_address_list = (SwipeListView) findViewById(R.id.common_address_list);
		add_person_text = (TextView) findViewById(R.id.add_person_text);
		personList = new ArrayList<CommonPersonModel>();
	}

	@Override
	public void setListener() {
		add_person_text.setOnClickListener(this);
		final RadioGroup mainTab = (RadioGroup) findViewById(R.id.main_radiogroup);
		mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				switch (id) {
				case R.id.my_chatting_radiobutton:
					// The type is set before loading, so a later onResume and any intents opened
					// from this screen use the tab that was picked.
					sendOrReceive = "1";
					initData(WholeApi.MYSEND_PERSON_LIST, sendOrReceive);
					break;
				case R.id.search_chatting_radiobutton:
					sendOrReceive = "2";
					initData(WholeApi.MYRECEIVE_PERSON_LIST, "2");
					break;
				default:
					break;
				}
			}
		});
		common_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes personList, which must be the list the current adapter
				// shows. It is replaced on every load.
				CommonPersonModel userModel = personList.get(position);
				Intent intent = new Intent();
				intent.setClass(CommonlyUsedAty.this, AddPersonActivity.class);
				intent.putExtra("personName", userModel.getContacter());
				// Concatenating with "" turns the mobile value into a String whatever its type, so
				// the extra is always read as a string.
				intent.putExtra("mobile", "" + userModel.getMobile());
				// City and region are joined with a comma, for example "A" and "B" become "A,B".
				intent.putExtra("city", userModel.getCity() + "," + userModel.getRegion());
				intent.putExtra("address", userModel.getLabel());
				intent.putExtra("type", sendOrReceive);
				intent.putExtra("isDefault", userModel.getIsdefault()+"");
				Log.d(TAG, "UserModel = " + userModel.toString());
				startActivity(intent);
			}

		});
		
	}
	
	/**
	 * If myapp holds no token, nothing is requested and the current list stays. If the session is
	 * not valid, the request runs only when the refresh callback reports true, and a false result
	 * leaves the screen unchanged.
	 */
	private void initData(final String url, final String index) {
	
		token = myapp.getToken();
		if(token!=null){
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil atu = new AccessTokenUtil();
				atu.accesstokenrefresh(this, token.getRefresh_token(),
						new NetWorkInterface() {
							@Override
							public void CallBack(boolean result) {
								if (result) {
									// The refresh stored a new token on myapp, so the field is
									// read again before requesting.
									token = myapp.getToken();
									requestCommonUseRess(url, index);
								}
							}
						});
			} else {
				requestCommonUseRess(url, index);
			}
		}
		
		
	}
		
	/**
	 * GETs the list with only the access token. On code 0 the data is turned back into JSON with
	 * Gson and parsed twice, first into a ResultListModel and then its list into CommonPersonModel
	 * rows. onFailure is empty, so a network error leaves the previous list on screen.
	 */
	private void requestCommonUseRess(final String url,final String index){
		final RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		AsyncHttpClientUtils.get(url, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String dataList = gson.toJson(resultModel
										.getData());
								ResultListModel listModel = ParseModelUtils
										.toListModeForData(dataList);

								String listJSON = gson.toJson(listModel
										.getList());
								CommonPersonModel userModel = new CommonPersonModel();
								// personList is replaced, not refilled, so item clicks and deletes
								// work on the newly loaded rows.
								personList = userModel.getbase(listJSON);

								// A new adapter is built on every load, and it gets the list's
								// right-view width for the swipe area.
								adapter = new CommonPersonAdapter(CommonlyUsedAty.this, personList, common_address_list.getRightViewWidth());
								common_address_list.setAdapter(adapter);
								if(adapter!=null){
									adapter.setOnRightItemClickListener(new CommonPersonAdapter.onRightItemClickListener() {
										
										@Override
										public void onRightItemClick(View v, final int position) {
											
											// The same refresh-then-act sequence as initData. The
											// index used is the one captured by the load that
											// built this adapter.
											token = myapp.getToken();
											if(token!=null){
												if (!myapp.isValidSession()) {
													AccessTokenUtil atu = new AccessTokenUtil();
													atu.accesstokenrefresh(CommonlyUsedAty.this, token.getRefresh_token(),
															new NetWorkInterface() {
																@Override
																public void CallBack(boolean result) {
																	if (result) {
																		token = myapp.getToken();
																		requestDelete(index,position);
																	}
																}
															});
												} else {
													requestDelete(index, position);
												}
											}
										}
									});
								}

							} else {
								// A non-zero code only shows the server message, and the earlier
								// list and adapter stay in place.
								SpaceparUtils.showToast(CommonlyUsedAty.this,
										resultModel.getMsg());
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
	 * 删除常用收件人
	 */
	private void requestDelete(String index,final int position){
		// Falls back to "" when no uid is stored in preferences.
		String uid = PreferenceUtils.getPrefString(this, "uid", "");

		CommonPersonModel model = personList.get(position);
		String aid = model.getId() + "";
		if (index.equals("1")) {
			CommonPersonModel cmodel = personList.get(position);
			aid = cmodel.getId() + "";
		}
		RequestParams map = new RequestParams();
		map.put("uid", uid);
		map.put("access_token", token.getAccess_token());
		map.put("aid", aid);

		// Posts uid, token and aid. MyAsyncHttpResponseHandler gets this activity as its context.
		AsyncHttpClientUtils.post(WholeApi.REMOVE_PERSON, map,
				new MyAsyncHttpResponseHandler(CommonlyUsedAty.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							String resutlJson = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(resutlJson);

							if (resultModel.getCode() == 0) {
								// On success the row is removed locally instead of reloading, so
								// position must still index the same row in personList.
								personList.remove(position);
								adapter.notifyDataSetChanged();
								// getChildAt takes an index among the visible children. For
								// example, position 7 with first visible 5 gives child 2, whose
								// swipe area is then closed.
								View itemView = common_address_list
										.getChildAt(position - common_address_list.getFirstVisiblePosition());
								common_address_list.hiddenRight(itemView);
							}
							// The server message is shown whether or not the delete succeeded.
							SpaceparUtils.showToast(CommonlyUsedAty.this,
									resultModel.getMsg());
						}

					}
				});
	}

	/**
	 * Reloads the current type every time the activity comes to the foreground, including on
	 * return from AddPersonActivity.
	 */
	protected void onResume() {
		super.onResume();
		if(sendOrReceive.equals("1")){
			initData(WholeApi.MYSEND_PERSON_LIST, sendOrReceive);
		}else if(sendOrReceive.equals("2")){
			initData(WholeApi.MYRECEIVE_PERSON_LIST, sendOrReceive);
		}
		
		isExistData = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_person_text:// 添加一个联系人
			Intent intent = new Intent();
			intent.setClass(this, AddPersonActivity.class);
			// The key and value extras are spelled as AddPersonActivity reads them, and the value
			// is the current type.
			intent.putExtra("sendOrReceiceKey", "isSendOrReceive");
			intent.putExtra("sendOrReveiveValue", sendOrReceive);
			startActivity(intent);
			break;
		}
	}
	
	private boolean isExistData = false;// 判断是否有数据

}
