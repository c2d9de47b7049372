/*
 * Shows a courier order passed in through the Intent so a manager can edit the recipient, goods
 * type, weight, delivery time and value, then price and submit it. Picker dialogs post weight and
 * time changes through a Handler that writes them into both the screen and the shared order model,
 * detailModel. Pricing sends weight, time, declared value and both cities to the freight endpoint
 * and copies the returned insurance and freight back into the model. Submitting validates the
 * fields, copies them into detailModel, and geocodes city plus address. Only when the geocoder
 * answers does the order post, with the coordinates, to the update endpoint keyed by oid.
 */
package com.belroren.spacepar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.OrderUpdateModel;
import com.belroren.spacepar.bean.QueryMoneyModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.PointInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.http.Header;

public class ManagerConfirmOrderDetailAty extends BaseActivity implements
		View.OnClickListener ,OnGetGeoCoderResultListener{
	/**
	 * Message codes that tell mHandler whether a picker change carries a weight (in msg.obj) or a
	 * time (in msg.arg1).
	 */
	private static final int WEIGHTID = 333;
	private static final int TIMEID = 444;
	/**
	 * Request code for the city picker; onActivityResult matches it, and SCANNIN_ORDER_CODE for
	 * the scanner, to route each result.
	 */
	private static final int RESULT_CITY_ID = 2;
	private LinearLayout city_region_layout, food_type_layout;
	private TextView city_text, food_type_text, weight_text, time_text,
			money_compute_text, insured_text;
	private EditText apply_user_name, telephone_number_edit, address_edit,
			order_code_edit, price_edit, remarks_edit, sum_price_edit;
	private ImageView scan_order_code_image;
	private Dialog weightDialog, timeDialog, foodDialog;
	/**
	 * Weight as 1000 times the KG shown, and hours; 0 means no picker choice yet, so the pricing
	 * click falls back to the order's own values.
	 */
	private double weightValue = 0;
	private int timeValue = 0;
	private String apply_user_nameValue = "", telephone_numberValue = "",
			city_value = "", address_value = "", order_code_value = "",
			goods_name_value = "", price_value = "", weight_value = "",
			time_textValue = "", remarks_value = "", sum_price_value = "",
			insured_value = "";;
	/**
	 * Goods type id sent on submit; "1" for the first picker entry and "2" for the second, with
	 * "1" until the user picks.
	 */
	private String goodstype_idStr = "1";
	private Button commit_order_button;
	private Token token;
	private QueryMoneyModel model;
	GeoCoder mSearch = null;
	/**
	 * Filled in as "longitude,latitude" by the geocoding callback just before the order is posted.
	 */
	private String txtPoint = "";
	private String oid = "";
	private static final int SCANNIN_ORDER_CODE = 11;
	/**
	 * Holds the callback between the asynchronous geocode request and onGetGeoCodeResult, which
	 * invokes it.
	 */
	private PointInterface pointtInterface;
	@Override
	public void setView() {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manager_activity_order_detail);
		// The geocoder is created once per screen and reports back to this activity's
		// OnGetGeoCoderResultListener methods.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	/**
	 * Order passed in under "detailModel"; the pricing click, the Handler and the submit path all
	 * dereference it without a null check, so those need the extra present.
	 */
	private OrderUpdateModel detailModel;
	@Override
	public void initView() {
		// 姓名
		apply_user_name = (EditText) findViewById(R.id.apply_user_name);
		telephone_number_edit = (EditText) findViewById(R.id.telephone_number_edit);
		city_region_layout = (LinearLayout) findViewById(R.id.city_region_layout);
		city_text = (TextView) findViewById(R.id.city_text);
		address_edit = (EditText) findViewById(R.id.address_edit);
		order_code_edit = (EditText) findViewById(R.id.order_code_edit);
		food_type_layout = (LinearLayout) findViewById(R.id.food_type_layout);
		food_type_text = (TextView) findViewById(R.id.food_type_text);
		price_edit = (EditText) findViewById(R.id.order_price_edit);
		weight_text = (TextView) findViewById(R.id.weight_text);
		time_text = (TextView) findViewById(R.id.time_text);
		remarks_edit = (EditText) findViewById(R.id.remarks_edit);
		sum_price_edit = (EditText) findViewById(R.id.sum_price_edit);
		insured_text = (TextView) findViewById(R.id.insured_text);
		money_compute_text = (TextView) findViewById(R.id.money_compute_text);
		scan_order_code_image = (ImageView) findViewById(R.id.scan_order_code_image);
		commit_order_button = (Button) findViewById(R.id.commit_order_button);
		// The order and its id are read after every view is bound, because initData writes
		// straight into those views.
		Intent intent = getIntent();
		if (intent != null) {
			detailModel = (OrderUpdateModel)intent.getSerializableExtra("detailModel");
			oid = intent.getStringExtra("oId");

		}
		initData();
	}

	@Override
	public void setListener() {
		city_region_layout.setOnClickListener(this);
		scan_order_code_image.setOnClickListener(this);
		weight_text.setOnClickListener(this);
		time_text.setOnClickListener(this);
		commit_order_button.setOnClickListener(this);
		food_type_layout.setOnClickListener(this);
		money_compute_text.setOnClickListener(this);
	}

	private void initData() {
		if (null != detailModel) {
			
			apply_user_name.setText(detailModel.getTo_user());
			// Appending "" turns the mobile value into text for setText, whatever its type.
			telephone_number_edit.setText(detailModel.getTo_mobile() + "");
			// City and region are joined with a comma; the pricing click later takes the part
			// before the first comma as the destination city.
			city_text.setText(detailModel.getTo_city() + "," + detailModel.getTo_region());
			address_edit.setText(detailModel.getTo_addr());
			
			if (null == detailModel.getCourierid() || detailModel.getCourierid().equals("")) {
				order_code_edit.setText("");
			}
			food_type_text.setText("请选择");
			price_edit.setText(detailModel.getInsuredvalue() + "");
			insured_text.setText(detailModel.getInsured() + "");
			
			// The stored weight is divided by 1000 to show KG, the reverse of the Handler's
			// multiply by 1000.
			weight_text.setText((detailModel.getWeight() / 1000) + "KG");
			time_text.setText(detailModel.getAging() + "小时");
			if (detailModel.getRemark() == null) {
				remarks_edit.setText("");
			} else {
				remarks_edit.setText(detailModel.getRemark());
			}
			sum_price_edit.setText(detailModel.getMoney()+"");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weight_text://质量
			initWithWeightDialog();
			break;
		case R.id.time_text://时间
			initWithTimeDialog();
			break;
		case R.id.city_region_layout://城市
			Intent intent = new Intent();
			intent.setClass(ManagerConfirmOrderDetailAty.this,
					SelectCityActivity.class);
			// 为了区分从哪个页面跳到SelectCityActivity
			intent.putExtra("activity", "ApplySendMailActivity");
			startActivityForResult(intent, RESULT_CITY_ID);
			break;
		case R.id.scan_order_code_image://扫描
			Intent intent1 = new Intent();
			intent1.setClass(ManagerConfirmOrderDetailAty.this,
					MipcaActivityCapture.class);
			// Tells the scanner which screen opened it; the scanned code comes back as
			// "resultCode" under SCANNIN_ORDER_CODE.
			intent1.putExtra("intentTemp", "ManagerConfirmOrderDetailAty");
			startActivityForResult(intent1, SCANNIN_ORDER_CODE);
			break;
		case R.id.food_type_layout://食品名称
			initWithFoodName();
			break;
		case R.id.money_compute_text://计算金额
			
			// Unpicked weight or time, still 0, falls back to the order's stored values, so
			// pricing works without opening either picker.
			if (weightValue == 0) {
				weightValue = detailModel.getWeight();
			}
			if (timeValue == 0) {
				timeValue = detailModel.getAging();
			}
			price_value = price_edit.getText().toString();//物品价值
			if (price_value.equals("")) {
				SpaceparUtils.showToast(getApplicationContext(), "请输入物品价值");
				break;
			}
			String from_city = detailModel.getFrom_city();
			// From "city,region" this keeps only the city, e.g. "A市,B区" gives "A市".
			String to_city = city_text.getText().toString().split(",")[0];
			requestComputeMoney(weightValue, timeValue, price_value,from_city,to_city);
			
			break;
		case R.id.commit_order_button://提交
			apply_user_nameValue = apply_user_name.getText().toString();//姓名
			telephone_numberValue = telephone_number_edit.getText().toString();//电话
			city_value = city_text.getText().toString();//城市
			address_value = address_edit.getText().toString();//地址
			order_code_value = order_code_edit.getText().toString();//快递单号
			// Holds goodstype_idStr, the id chosen in the goods picker, not text typed by the
			// user.
			goods_name_value = goodstype_idStr;//物品名称
			price_value = price_edit.getText().toString();//物品价值
			weight_value = weight_text.getText().toString();//质量
			time_textValue = time_text.getText().toString();//时长
			remarks_value = remarks_edit.getText().toString();//备注
			sum_price_value = sum_price_edit.getText().toString();//运费
			insured_value = insured_text.getText().toString();//保费
			// Fields are checked in screen order and only the first empty one is reported; break
			// leaves the switch without submitting.
			if (apply_user_nameValue.equals("")) {
				SpaceparUtils.showToast(getApplicationContext(), "请输入姓名");
				break;
			} else if (telephone_numberValue.equals("")) {
				SpaceparUtils.showToast(getApplicationContext(), "请输入手机号");
				break;
			} else if (city_value.equals("")) {
				SpaceparUtils.showToast(getApplicationContext(), "请选择地区");
				break;
			} else if (address_value.equals("")) {
				SpaceparUtils.showToast(getApplicationContext(), "请输入地址");
				break;
			} else if (order_code_value.equals("")) {
				SpaceparUtils.showToast(getApplicationContext(), "请输入或扫描快递单号");
				break;
			} else {
				// The courier number must be all digits and at most 16 characters after trimming;
				// anything else shows the hint and stops.
				if (SpaceparUtils.isNumeric(order_code_value.trim())&& order_code_value.trim().length() <= 16) {
					
					detailModel.setTo_user(apply_user_nameValue);
					detailModel.setTo_mobile(telephone_numberValue);
					detailModel.setTo_city(city_value);
					detailModel.setTo_addr(address_value);
					detailModel.setCourierid(order_code_value.trim());
					detailModel.setTo_addr(address_value);
					
					// Submission happens only inside this callback, so it waits on the geocoder;
					// if geocoding fails the callback never runs and nothing is posted.
					sendLocationPoint(city_value+address_value, new PointInterface() {
						@Override
						public void LocationCallBack(String result) {
							String[] spStr = result.split(",");
							String latitude = spStr[0];
							String longitude = spStr[1];
							// The geocoder hands over "latitude,longitude" and the order expects
							// the reverse, so the parts are swapped here.
							txtPoint = longitude +","+latitude;
							requestCommitOrder();
						}
					});
					
				} else {
					SpaceparUtils.showToast(this,"快递单号为8~16纯数字");
				}
			}
			break;
		}
	}

	private int weightValueDefault = -1;

	private void initWithWeightDialog() {
		View pickerView = LayoutInflater.from(this).inflate(
				R.layout.pichker_choose, null);
		// Builds labels 0.5KG, 1.0KG, 1.5KG and 2.0KG; picker index n maps to (n + 1) × 0.5 KG.
		final String[] weightItems = new String[4];
		for (int i = 1; i <= weightItems.length; i++) {
			weightItems[i - 1] = (i * 0.5) + "KG";
		}
		NumberPicker np = (NumberPicker) pickerView
				.findViewById(R.id.testPicker);
		// 设置最大最小值
		np.setMaxValue(weightItems.length - 1);
		// 最小值一般为0
		np.setMinValue(0);
		np.setFocusable(true);
		np.setDisplayedValues(weightItems);
		// 设置可获取焦点
		np.setFocusableInTouchMode(true);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				System.out.println("newVal.++===" + newVal);
				Message msg = Message.obtain();
				msg.what = WEIGHTID;
				// Example: index 2 sends 1.5, which the Handler stores as weightValue 1500 and
				// shows as "1.5KG".
				msg.obj = (newVal + 1) * 0.5;
				// Remembers that the picker moved, so OK does not overwrite the choice with the
				// 0.5KG default.
				weightValueDefault = newVal;
				mHandler.sendMessage(msg);
			}
		});
		// The dialog is built once and reused on later taps.
		if (weightDialog == null) {
			weightDialog = new Dialog(this);
			weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			weightDialog.getWindow().setContentView(pickerView);
			weightDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			weightDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		weightDialog.show();
		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != weightDialog) {
					if (weightValueDefault == -1) {
						// 500 is 0.5 KG times 1000, the first entry's value in the Handler's
						// units.
						weightValue = 500;
						weight_text.setText("0.5KG");
					}
					weightDialog.dismiss();
				}
			}
		});
	}

	private int timeValueDefault = -1;

	private void initWithTimeDialog() {
		View pickerView = LayoutInflater.from(this).inflate(
				R.layout.pichker_choose, null);
		// Labels read 6 to 9 hours; picker index n stands for n + 6 hours.
		final String[] time = new String[4];
		for (int i = 0; i < time.length; i++) {
			time[i] = (i + 6) + " 小时";
		}
		NumberPicker outmoded_time_number = (NumberPicker) pickerView
				.findViewById(R.id.testPicker);

		outmoded_time_number.setMaxValue(time.length - 1);
		outmoded_time_number.setMinValue(0);
		outmoded_time_number.setFocusable(true);
		outmoded_time_number.setDisplayedValues(time);
		outmoded_time_number.setFocusableInTouchMode(true);
		outmoded_time_number.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				System.out.println("newVal.++===" + newVal);
				timeValueDefault = newVal;
				Message msg = Message.obtain();
				msg.what = TIMEID;
				// Example: index 3 sends 9, shown as "9小时" and stored as aging 9.
				msg.arg1 = newVal + 6;
				mHandler.sendMessage(msg);
			}
		});
		if (timeDialog == null) {
			timeDialog = new Dialog(this);
			timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			timeDialog.getWindow().setContentView(pickerView);
			timeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			timeDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		timeDialog.show();
		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (null != timeDialog) {
					if (timeValueDefault == -1) {
						// OK without moving the picker sets the first entry, 6 hours. This applies
						// only while timeValueDefault is still -1.
						timeValue = 6;
						time_text.setText(timeValue + "小时");
					}
					timeDialog.dismiss();
				}
			}
		});
	}

	private int foodValueDefault = -1;

	private void initWithFoodName() {
		View pickerView = LayoutInflater.from(this).inflate(
				R.layout.pichker_choose, null);
		// Index 0 and 1 map to goods type ids "1" and "2" via newVal + 1.
		final String[] foodTypes = new String[2];
		foodTypes[0] = "文件";
		foodTypes[1] = "包裹";
		NumberPicker np = (NumberPicker) pickerView
				.findViewById(R.id.testPicker);

		np.setMaxValue(foodTypes.length - 1);
		np.setMinValue(0);
		np.setFocusable(true);
		np.setDisplayedValues(foodTypes);
		np.setFocusableInTouchMode(true);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				System.out.println("newVal.++===" + newVal);
				foodValueDefault = newVal;
				// Unlike weight and time, the goods choice is applied right away in the listener
				// rather than through mHandler.
				goodstype_idStr = (newVal + 1) + "";
				food_type_text.setText(foodTypes[newVal]);
			}
		});
		if (foodDialog == null) {
			foodDialog = new Dialog(this);
			foodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			foodDialog.getWindow().setContentView(pickerView);
			foodDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			foodDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		foodDialog.show();
		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != foodDialog) {
					if (foodValueDefault == -1) {
						goodstype_idStr = "1";
						food_type_text.setText(foodTypes[0]);
					}
					foodDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Runs picker updates on the main thread, setting the field, the label and detailModel
	 * together so pricing and submit see the same values.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEIGHTID:
				// msg.obj holds the boxed double from the weight listener; multiplying by 1000
				// returns to the order's stored unit.
				Double value = (Double) msg.obj;
				weightValue = value * 1000;
				weight_text.setText(value + "KG");
				detailModel.setWeight(weightValue);
				break;
			case TIMEID:
				int value1 = msg.arg1;
				timeValue = value1;
				time_text.setText(value1 + "小时");
				detailModel.setAging(timeValue);
				
				break;
			}
		}
	};
	
	
	/**
	 * Without a token nothing is sent and the screen gives no message; weight here is in the
	 * stored unit, e.g. 1500 for 1.5 KG.
	 */
	private void requestComputeMoney(double weight,int aging,String insuredValue,String from_city,String to_city) {
		token = myapp.getToken();
		if (null != token) {
			RequestParams map = new RequestParams();
			map.put("access_token", token.getAccess_token());
			map.put("from_city", from_city);
			map.put("to_city", to_city);
			map.put("weight",weight);
			map.put("aging",aging);
			map.put("insuredValue", insuredValue);
			map.put("oid", oid);
			
			AsyncHttpClientUtils.get(WholeApi.ORDERCALFREIGHT, map,
					new MyAsyncHttpResponseHandler(ManagerConfirmOrderDetailAty.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (null != responseBody) {
								String Result = new String(responseBody);
							
								ResultModel resultModel = ParseModelUtils
										.toModelForResult(Result);
								// Code 0 means success; only then are insurance and freight shown
								// and written back into detailModel, while the server message is
								// toasted in every case.
								if (resultModel.code == 0) {
									Gson gson = new Gson();
									String data = gson.toJson(resultModel
											.getData());
									model = new QueryMoneyModel();
									// The data object is serialized back to JSON so
									// QueryMoneyModel can parse it into insured and freight
									// values.
									model = model.getbase(data);
									insured_text.setText(
											model.getInsured()+"元");
									sum_price_edit.setText(model.getFreight()+"");

									detailModel.setInsuredvalue(Integer.parseInt(price_value));
									detailModel.setInsured(model.getInsured());
									detailModel.setWeight(weightValue);
									detailModel.setAging(timeValue);
									detailModel.setMoney(model.getFreight());
								}
								SpaceparUtils.showToast(
										ManagerConfirmOrderDetailAty.this,
										resultModel.msg);
							}
						}
					});
		}
	}
	
	/**
	 * Sends the fields copied into detailModel by the submit click, plus price_value,
	 * sum_price_value and goods_name_value read at that click, and txtPoint from geocoding.
	 */
	private void requestCommitOrder() {
		token = myapp.getToken();
		if (null != token) {
			RequestParams map = new RequestParams();
			map.put("access_token", token.getAccess_token());
			map.put("courierid", detailModel.getCourierid());
			map.put("receiveName", detailModel.getTo_user());
			map.put("receiveMobile", detailModel.getTo_mobile());
			map.put("receivePosition", detailModel.getTo_city());
			map.put("receiveAddress", detailModel.getTo_addr());
			map.put("txtPointR", txtPoint);
			map.put("goodsinfo", detailModel.getGoodstype());
			map.put("weight",detailModel.getWeight());
			map.put("aging",detailModel.getAging());
			map.put("insuredValue", price_value);
			map.put("insured",detailModel.getInsured());
			map.put("freight", sum_price_value);
			map.put("goodstype_id", goods_name_value);
			map.put("remark", detailModel.getRemark());

			// The progress dialog opened here is closed at the start of onSuccess.
			MyToast.showProgressDialog(this);
			AsyncHttpClientUtils.post(
					WholeApi.UPDATELIST + oid,
					map, new MyAsyncHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MyToast.closeProgressDialog();
							if (null != responseBody) {
								String Result = new String(responseBody);
								ResultModel resultModel = ParseModelUtils
										.toModelForResult(Result);
								if (resultModel.code == 0) {
									// On success the screen closes and returns to the caller; on
									// failure it stays open so the user can correct and resubmit.
									finish();
								}
								Toast.makeText(ManagerConfirmOrderDetailAty.this,
										resultModel.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK and a non-null extras bundle before touching the views; a
		// cancelled picker leaves the fields unchanged.
		switch (requestCode) {
		case RESULT_CITY_ID:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// 获取所选的地址
					city_text.setText(bundle.getString("resultCity"));
				}
			}
			break;
		//扫描
		case SCANNIN_ORDER_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("resultCode");
					order_code_edit.setText(code);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The text is split at the first "市": the city is everything through it, and the address key
	 * skips it and the one character after it. Example: "A市,B区C路" gives city "A市" and key "B区C路".
	 * With no "市", the city is "" and the key drops only the first character.
	 */
	private void sendLocationPoint(String cityAndAddress,PointInterface point){
		pointtInterface = point;
		String editCity = "";
		String editGeoCodeKey = "";
		if(cityAndAddress !=null && !cityAndAddress.equals("")){
			editCity = cityAndAddress.substring(0,cityAndAddress.indexOf("市")+1);
			editGeoCodeKey = cityAndAddress.substring(cityAndAddress.indexOf("市")+2);
		}
		// Geo搜索
		System.out.println("editCity = " + editCity);
		System.out.println("editGeoCodeKey = " + editGeoCodeKey);
		
		// geocode only starts the lookup and returns a boolean, which is logged; the coordinates
		// arrive later in onGetGeoCodeResult.
		boolean f = mSearch.geocode(new GeoCodeOption().city(
				editCity).address(editGeoCodeKey));
		
		System.out.println("f = " + f);
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		System.out.println("onGetGeoCodeResult");
		// On a null result or any error the user sees a toast and the stored callback is not
		// called, so the pending submit ends here.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ManagerConfirmOrderDetailAty.this, "抱歉，未能找到地址", Toast.LENGTH_LONG).show();
			return;
		}
		
		String strInfo = String.format("纬度：%.6f 经度：%.6f",result.getLocation().latitude, result.getLocation().longitude);
		double latintude = result.getLocation().latitude;
		double longitude = result.getLocation().longitude;
		// Passes "latitude,longitude" to the callback stored by sendLocationPoint, which reorders
		// it before posting.
		pointtInterface.LocationCallBack(String.valueOf(latintude)+","+String.valueOf(longitude));
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		System.out.println("onGetReverseGeoCodeResult");
	}
}
