/*
 * Adds or edits a contact with name, phone, area, detail address and a default flag. The launch
 * intent chooses the mode. A send-or-receive launch sets only the contact type, and any other
 * launch fills the fields from extras for editing. Saving checks the fields in order, refreshes
 * the session token first if it has expired, then posts the contact and closes on success. The
 * area comes from SelectCityActivity through onActivityResult or from a location lookup, which
 * splits the located address into city, district and street.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.BaiDuLocation;
import com.belroren.spacepar.interfaces.LocationInterface;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import org.apache.http.Header;

/**
 * 添加本人
 * 
 */
public class AddPersonActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText contact_person_edit,// 联系人
			telephone_number_edit;// 手机号
	private TextView city_text;// 所在区域
	private EditText address_edit;// 详细地址
	private ImageView location_image;// 定位图标
	private TextView navigation_save_text;// 保存
	private LinearLayout select_city_layout;// 所在地区布局
	private CheckBox isdefault_check;// 是否默认

	private static final String TAG = "AddPersonActivity";


	private static final int RESULT_CITY_ID = 2;

	String  personName, personPhone,  city, address;
	private Token token; // 定义Token，为了访问服务器传值token

	private String edit_user_name;// 被编辑的联系人姓名
	private String edit_user_mobile;// 被编辑的手机号
	private String edit_user_city;// 被编辑所在地区
	private String edit_user_addressDetail;// 被编辑详细地址
	/**
	 * "1" marks the default contact and "0" does not. The checkbox listener keeps it in step.
	 */
	private String isDefault = "0";
	/**
	 * Contact type sent to the server. It starts at "1" unless the launch intent supplies a type.
	 */
	private String type = "1";

	@Override
	public void setView() {
		setContentView(R.layout.activity_add_person);
	}

	@Override
	public void initView() {

		contact_person_edit = (EditText) findViewById(R.id.contact_person_edit);
		telephone_number_edit = (EditText) findViewById(R.id.telephone_number_edit);
		city_text = (TextView) findViewById(R.id.city_text);
		address_edit = (EditText) findViewById(R.id.address_edit);
		location_image = (ImageView) findViewById(R.id.location_image);
		navigation_save_text = (TextView) findViewById(R.id.navigation_save_text);
		isdefault_check = (CheckBox) findViewById(R.id.isdefault_check);
		select_city_layout = (LinearLayout) findViewById(R.id.select_city_layout);
		
		Intent intent = getIntent();
		if(intent != null){
			// A "sendOrReceiceKey" extra equal to "isSendOrReceive" means a new contact of the
			// given type. Any other launch is treated as an edit and pre-fills every field.
			if(intent.getStringExtra("sendOrReceiceKey") != null
					&& intent.getStringExtra("sendOrReceiceKey").equals("isSendOrReceive")){
				type = intent.getStringExtra("sendOrReveiveValue");
			}else{
				edit_user_name = intent.getStringExtra("personName");
				edit_user_mobile = intent.getStringExtra("mobile");
				edit_user_city = intent.getStringExtra("city");
				edit_user_addressDetail = intent.getStringExtra("address");
				isDefault = intent.getStringExtra("isDefault");
				contact_person_edit.setText(edit_user_name);
				telephone_number_edit.setText(edit_user_mobile);
				city_text.setText(edit_user_city);
				address_edit.setText(edit_user_addressDetail);
				type = intent.getStringExtra("type");
				// The default checkbox is restored only when type is "1" and isDefault is "1".
				if(type.equals("1")){
					if(isDefault.equals("1")){
						isdefault_check.setChecked(true);
					}
				}
			}
		
		}
	}

	@Override
	public void setListener() {
		location_image.setOnClickListener(this);
		navigation_save_text.setOnClickListener(this);
		select_city_layout.setOnClickListener(this);
		isdefault_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							isDefault = "1";
						} else {
							isDefault = "0";
						}
					}
				});
	}

	@Override
	public void onClick(View v) {

		// Every click reads all fields, even clicks that are not the save, so the values are
		// current when requestAddPerson runs.
		personName = contact_person_edit.getText().toString().trim(); 
		personPhone = telephone_number_edit.getText().toString().trim();
		city = city_text.getText().toString().trim();
		address = address_edit.getText().toString().trim();

		switch (v.getId()) {
		// 保存
		case R.id.navigation_save_text:
			// The first empty or invalid field shows a toast and stops the save. The order is
			// name, phone, phone format, area, address.
			if (personName == null || personName.isEmpty()) {
				// 联系人不能为空
				SpaceparUtils.showToast(AddPersonActivity.this, "请输入联系人");
				return;
			}

			if (personPhone == null || personPhone.isEmpty()) {
				// 手机号不能为空
				SpaceparUtils.showToast(AddPersonActivity.this, "请输入手机号");
				return;
			}
			//手机号验证

			if (!SpaceparUtils.isMobile(personPhone)) {
				//手机号码格式错误
				SpaceparUtils.showToast(AddPersonActivity.this, "手机号格式有误!");
				return;
			}
			if (city == null || city.isEmpty()) {
				// 所在区域不能为空
				SpaceparUtils.showToast(AddPersonActivity.this, "请输入所在区域");
				return;
			}

			if (address == null || address.isEmpty()) {
				// 详细地址不能为空
				SpaceparUtils.showToast(AddPersonActivity.this, "请输入详细地址");
				return;
			}

			token = myapp.getToken();
			// With no token at all, the save does nothing and shows no message.
			if (token != null) {
				if (!myapp.isValidSession()) {
					System.out.println("is not ValidSession");
					AccessTokenUtil util = new AccessTokenUtil();
					// On an expired session the refresh token is exchanged first. Only a
					// successful refresh re-reads the token and sends the request, and a failed
					// refresh sends nothing.
					util.accesstokenrefresh(AddPersonActivity.this,token.getRefresh_token(), new NetWorkInterface() {
								@Override
								public void CallBack(boolean result) {
									if (result){
										token = myapp.getToken();
										requestAddPerson();
									}
								}
							});
				}else {
					requestAddPerson();
				}
			}
			break;
		case R.id.select_city_layout:
			Intent intent = new Intent();
			intent.setClass(AddPersonActivity.this, SelectCityActivity.class);
			intent.putExtra("activity", "ApplySendMailActivity");
			// The chosen area comes back in onActivityResult under this request code.
			startActivityForResult(intent, RESULT_CITY_ID);
			break;
		case R.id.location_image:
			myLocation();
			break;
		}

	}

	/**
	 * 请求服务器添加联系人的方法
	 * 
	 */
	private void requestAddPerson() {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("type", type);
		map.put("contacter", personName);
		map.put("mobile", personPhone);
		// pcd carries the area text and label carries the detail address.
		map.put("pcd", city);
		map.put("label", address);
		map.put("isdefault", isDefault);
		// Opened before the post and closed at the top of onSuccess.
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.ADD_PERSON, map,
				new MyAsyncHttpResponseHandler(AddPersonActivity.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);

							// Code 0 closes the screen. The server's message is toasted either
							// way.
							if (resultModel.code == 0) {
								finish();
							}
							// 显示其他错误信息
							SpaceparUtils.showToast(AddPersonActivity.this,
									resultModel.getMsg());

						}
					}
				});
	}

	private void myLocation() {
		BaiDuLocation baidu = new BaiDuLocation(getApplicationContext());
		baidu.InitLocation(new LocationInterface() {

			@Override
			public void LocationCallBack(String result) {

				// result = "纬度,经度,地址"
				String[] spStr = result.split(",");
				String addRess = spStr[2];
				System.out.println("getLatitude" + spStr[0]);
				System.out.println("getLongitude" + spStr[1]);
				System.out.println("getAddrStr" + spStr[2]);

				if (addRess!=null) {
					String startString = null;
					// Example: "广东省深圳市南山区科技园" gives startString "深圳市", from after 省 up to and
					// including 市. Without 省, the text runs from the start, e.g. "北京市海淀区中关村" gives
					// "北京市".
					if (addRess.contains("省")) {
						startString = addRess.substring(addRess.indexOf("省") + 1,
								addRess.indexOf("市") + 1);
					}else {
						startString = addRess.substring(0,
								addRess.indexOf("市") + 1);
					}
					
					// The district ends at the first 区 after 市. Without one, as in a county, the
					// district stays empty and the street keeps the whole address.
					int regionEnd = addRess.indexOf("区", addRess.indexOf("市")) + 1;
					// For "广东省深圳市南山区科技园", 市 sits at index 5 and 区 at index 8, so regionEnd is 9.
					// That gives regionString "南山区" and endString "科技园".
					String regionString = regionEnd > 0 ? addRess.substring(addRess.indexOf("市") + 1,
							regionEnd) : "";
					String endString = addRess.substring(regionEnd);

					System.out.println("市"+ startString);
					System.out.println("区："+ regionString);
					System.out.println("街道:" + endString);

					// The area is shown as city and district joined by a comma, e.g. "深圳市,南山区".
					city_text.setText(startString +","+regionString);
					address_edit.setText(endString);
				} else {
					SpaceparUtils.showToast(AddPersonActivity.this,"未定位到当前位置，请稍后再试!");
				}

			}
		});

		// The client starts only after the callback is registered, so the callback is in place
		// before any result arrives.
		baidu.mLocationClient.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data is used, whatever its result code.
		if (data != null) {
			switch (requestCode) {
			case RESULT_CITY_ID:
				if (requestCode == RESULT_CITY_ID) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String cityRegion = bundle.getString("resultCity");
						city_text.setText(cityRegion);

					}
				}
				break;
			}
		}
	}

}
