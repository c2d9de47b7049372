/*
 * Collects the sender and recipient of a shipment, checks the form, turns both addresses into
 * coordinates with the Baidu GeoCoder, asks the server for a freight quote and opens
 * SendMailActivity with the filled SendMailModel. Form fields are filled from four sources: the
 * default-contact request, the contact picker, the city picker and the device location. Updates
 * from pickers, location and the network pass through mHandler. On submit the sender address is
 * geocoded first, the recipient address only inside that callback, and computePrice runs only
 * after both succeed. The chaining is needed because one callback field serves every geocode
 * request.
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
import android.widget.RelativeLayout;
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
import com.belroren.spacepar.bean.QueryMoneyModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SendMailModel;
import com.belroren.spacepar.bean.UserDefaultModel;
import com.belroren.spacepar.common.BaiDuLocation;
import com.belroren.spacepar.interfaces.LocationInterface;
import com.belroren.spacepar.interfaces.PointInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.http.Header;

/**
 * @ClassName: ApplySendMailActivity
 * @Description:申请发件
 * 
 */
public class ApplySendMailActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {
	private ImageView my_send_person_image;
	private ImageView my_receive_image;
	private ImageView my_location_image;
	private ImageView consignee_city_button;
	private ImageView goods_progibit_image;

	/**
	 * Form inputs whose trimmed text onClick copies into the plain String fields below before it
	 * handles any click.
	 */
	private EditText apply_user_name, apply_telephone_edit, detail_address_edit,
			consignee_user_name_edit, consignee_telephone_edit,
			mail_name_edit, price_edit, remarks_edit, consignee_detail_address;
	private TextView apply_weight_text, outmoded_time_edit,
			economize_market_text, consignee_economize_market_text;
	private RelativeLayout apply_weight_layout, apply_time_layout;
	private Button apply_send_mail_btn;
	private LinearLayout city_layout,consignee_city_layout;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks its branch by them.
	 * SEND_ID is used when computePrice opens SendMailActivity.
	 */
	private static final int REQUEST_SEND_ID = 0;
	private static final int REQUEST_RECEIVE_ID = 1;
	private static final int RESULT_CITY_ID = 2;
	private static final int CONSIGNEE_CITY_ID = 3;
	private static final int SEND_ID = 4;
	/**
	 * Message codes for mHandler: LOCATION_ID writes a located address into the sender fields,
	 * RECEIVE_ID into the recipient fields.
	 */
	private static final int LOCATION_ID = 11;
	private static final int RECEIVE_ID = 22;

	/**
	 * WEIGHTID carries a weight in kilograms, TIMEID carries hours, and USERDEFAULT carries the
	 * default contact model.
	 */
	private static final int WEIGHTID = 333;
	private static final int TIMEID = 444;
	private static final int USERDEFAULT = 555;

	/**
	 * Weight in grams as text, e.g. a 1.5 KG choice becomes "1500"; an empty string means not
	 * chosen, and computePrice then uses "500".
	 */
	private String weightValue = "";
	/**
	 * Time limit in hours; 0 means not chosen, and computePrice then falls back to 9.
	 */
	private int timeValue = 0;

	/**
	 * Address text from the last location fix, the third comma field of the location result.
	 */
	private String getAddRess;
	private String activity_tag = "";

	/**
	 * Copies of the form taken at the start of every click; validation, the geocode callbacks and
	 * computePrice read these copies, not the live views.
	 */
	String apply_username;
	String apply_telephone;
	String economize_market;
	String detail_address;
	String consignee_user_name;
	String consignee_telephone;
	String consignee_economize_market;
	String consignee_detail;
	String mail_name = "";
	String weight = "";
	String outmoded_time = "";
	String price = "";
	String remarks = "";

	private NumberPicker np;
	private NumberPicker outmoded_time_number;

	/**
	 * Each dialog is built on first use and reused on later opens.
	 */
	private Dialog timeDialog, weightDialog;
	/**
	 * Created in setView and released in onDestroy; results arrive in onGetGeoCodeResult.
	 */
	GeoCoder mSearch = null;
	private Token token;
	/**
	 * Callback and label of the geocode request in flight, overwritten by each sendLocationPoint
	 * call, so only one request may be pending at a time.
	 */
	private PointInterface pointtInterface;
	private String sendOrReceive;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity, which is where the view updates below happen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USERDEFAULT:
				// The sender fields are filled only when contact, mobile, city id, region id and
				// label are all non-empty; the city field gets "city_id,region_id".
				UserDefaultModel userModel = (UserDefaultModel) msg.obj;
				if (!userModel.getContacter().equals("")&&!userModel.getMobile().equals("")
						&&!userModel.getCity_id().equals("")&&!userModel.getRegion_id().equals("")
						&&!userModel.getLabel().equals("")) {
					apply_user_name.setText(userModel.getContacter());
					apply_telephone_edit.setText(userModel.getMobile() + "");
					economize_market_text.setText(userModel.getCity_id() + ","
							+ userModel.getRegion_id());
					detail_address_edit.setText(userModel.getLabel());
				}
				break;
			case TIMEID:
				// arg1 holds hours from 6 to 9, set by the time picker.
				int time = msg.arg1;
				timeValue=time;
				outmoded_time_edit.setText(time + "小时");
				break;
			case WEIGHTID:
				// obj is a kilogram Double, e.g. 1.5 gives weightValue "1500" and the label
				// "1.5KG".
				Double weight = (Double) msg.obj;
				weightValue = ((int) (weight * 1000)) + "";
				apply_weight_text.setText(weight + "KG");
				break;
			case LOCATION_ID:
				String getAddRess1 = (String) msg.obj;
				if (getAddRess1!=null) {
					String city;
					String region;
					// For "浙江省杭州市西湖区文三路" the first field gets "杭州市", the second "西湖区" and
					// the detail "文三路". Without "省" the first field runs from the start up to "市".
					if (getAddRess1.contains("省")) {
						city = getAddRess1.substring(
								getAddRess1.indexOf("省") + 1,
								getAddRess1.indexOf("市") + 1);
					}else{
						city = getAddRess1.substring(0,
								getAddRess1.indexOf("市") + 1);
					}					
					// The district ends at the first "区" after "市". Without one, as in a county,
					// the district stays empty and the detail keeps the whole address.
					int regionEnd1 = getAddRess1.indexOf("区", getAddRess1.indexOf("市")) + 1;
					region = regionEnd1 > 0 ? getAddRess1.substring(getAddRess1.indexOf("市") + 1,
							regionEnd1) : "";
					String detailAddress=getAddRess1.substring(regionEnd1);
					System.out.println("市" + city);
					System.out.println("市：" + region);
					
					System.out.println("区:"+detailAddress);
					// Joined with a comma, the same "city,region" form that computePrice and the
					// submit path split on.
					economize_market_text.setText(city + "," + region);
					detail_address_edit.setText(detailAddress);
				}
				
				break;
			case RECEIVE_ID:
				// The same split as the LOCATION_ID case, written to the recipient fields.
				String getAddRess2 = (String) msg.obj;
				if (getAddRess2!=null) {
					String city;
					String region;
					if (getAddRess2.contains("省")) {
						city = getAddRess2.substring(
								getAddRess2.indexOf("省") + 1,
								getAddRess2.indexOf("市") + 1);
					}else
					{
						city = getAddRess2.substring(0,
								getAddRess2.indexOf("市") + 1);

					}
					
					int regionEnd2 = getAddRess2.indexOf("区", getAddRess2.indexOf("市")) + 1;
					region = regionEnd2 > 0 ? getAddRess2.substring(getAddRess2.indexOf("市") + 1,
							regionEnd2) : "";
					String detailAddress=getAddRess2.substring(regionEnd2);
					consignee_economize_market_text.setText(city + ","
							+ region);
					
					consignee_detail_address.setText(detailAddress);
				}
				
				break;
			}
		};
	};
	/**
	 * Coordinates as text, set by the geocode callbacks in onClick; computePrice joins each pair
	 * as longitude then latitude.
	 */
	private String sendPersonLatitude;
	private String sendPersonLongitude;
	private String receivePersonLatitude;
	private String receivePersonLongitude;
	private SendMailModel sendMailModel;
	/**
	 * -1 until the picker is first moved; pressing OK while still -1 applies the default weight or
	 * time.
	 */
	private int weightValueDefault = -1;
	private int timeValueDefault = -1;

	@Override
	public void setView() {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_send_mail);
		// The listener must be registered before any geocode call, or its results would have
		// nowhere to go.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void initView() {
		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		apply_send_mail_btn = (Button) findViewById(R.id.apply_send_mail_btn);
		my_send_person_image = (ImageView) findViewById(R.id.my_send_person_image);
		my_location_image = (ImageView) findViewById(R.id.my_location_image);
		apply_user_name = (EditText) findViewById(R.id.apply_user_name);
		my_receive_image = (ImageView) findViewById(R.id.my_receive_image);
		apply_telephone_edit = (EditText) findViewById(R.id.apply_telephone_edit);
		economize_market_text = (TextView) findViewById(R.id.economize_market_text);
		detail_address_edit = (EditText) findViewById(R.id.detail_address_edit);
		goods_progibit_image = (ImageView) findViewById(R.id.goods_progibit_image);
		consignee_city_layout = (LinearLayout) findViewById(R.id.consignee_city_layout);
		consignee_user_name_edit = (EditText) findViewById(R.id.consignee_user_name_edit);
		consignee_telephone_edit = (EditText) findViewById(R.id.consignee_telephone_edit);
		consignee_economize_market_text = (TextView) findViewById(R.id.consignee_economize_market_text);
		consignee_detail_address = (EditText) findViewById(R.id.consignee_detail_address);
		consignee_city_button = (ImageView) findViewById(R.id.consignee_city_button);
		mail_name_edit = (EditText) findViewById(R.id.mail_name_edit);
		apply_weight_text = (TextView) findViewById(R.id.apply_weight_text);
		outmoded_time_edit = (TextView) findViewById(R.id.outmoded_time_text);
		price_edit = (EditText) findViewById(R.id.price_edit);
		remarks_edit = (EditText) findViewById(R.id.remarks_edit);
		apply_weight_layout = (RelativeLayout) findViewById(R.id.apply_weight_layout);
		apply_time_layout = (RelativeLayout) findViewById(R.id.apply_time_layout);
		// Runs after every view is bound, because its result writes to the sender fields through
		// mHandler.
		requestDefaultPerson();
	}

	@Override
	public void setListener() {
		apply_send_mail_btn.setOnClickListener(this);
		my_send_person_image.setOnClickListener(this);
		my_receive_image.setOnClickListener(this);
		my_location_image.setOnClickListener(this);
		apply_weight_layout.setOnClickListener(this);
		apply_time_layout.setOnClickListener(this);
		city_layout.setOnClickListener(this);
		consignee_city_layout.setOnClickListener(this);
		consignee_city_button.setOnClickListener(this);
		goods_progibit_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click first copies all fields, so a submit sees the values present at the moment
		// it was pressed.
		apply_username = apply_user_name.getText().toString().trim();
		apply_telephone = apply_telephone_edit.getText().toString().trim();
		economize_market = economize_market_text.getText().toString().trim();
		detail_address = detail_address_edit.getText().toString().trim();
		consignee_user_name = consignee_user_name_edit.getText().toString()
				.trim();
		consignee_telephone = consignee_telephone_edit.getText().toString()
				.trim();
		consignee_economize_market = consignee_economize_market_text.getText()
				.toString().trim();
		consignee_detail = consignee_detail_address.getText().toString().trim();
		mail_name = mail_name_edit.getText().toString().trim();
		weight = apply_weight_text.getText().toString().trim();
		outmoded_time = outmoded_time_edit.getText().toString().trim();
		price = price_edit.getText().toString().trim();
		remarks = remarks_edit.getText().toString().trim();
		switch (v.getId()) {
		// Opens the contact list for the sender; the pick returns under REQUEST_SEND_ID.
		case R.id.my_send_person_image:
			activity_tag = "send";
			Intent intent1 = new Intent();
			intent1.setClass(ApplySendMailActivity.this,
					CommonPersonAty.class);
			intent1.putExtra("activityTag", "send");
			startActivityForResult(intent1, REQUEST_SEND_ID);
			break;

		case R.id.city_layout:
			Intent intent2 = new Intent();
			intent2.setClass(ApplySendMailActivity.this,
					SelectCityActivity.class);
			intent2.putExtra("activity", "ApplySendMailActivity");
			startActivityForResult(intent2, RESULT_CITY_ID);
			break;

		// Fills the sender city and detail from the device location through LOCATION_ID.
		case R.id.my_location_image:
			myLocation("sendLocation");
			break;
		case R.id.my_receive_image:
			activity_tag = "receive";
			Intent intent3 = new Intent();
			intent3.setClass(ApplySendMailActivity.this,
					CommonPersonAty.class);
			intent3.putExtra("activityTag", "receive");
			startActivityForResult(intent3, REQUEST_RECEIVE_ID);
			break;
		case R.id.consignee_city_layout:
			Intent intent4 = new Intent();
			intent4.setClass(ApplySendMailActivity.this,
					SelectCityActivity.class);
			intent4.putExtra("activity", "ApplySendMailActivity");
			startActivityForResult(intent4, CONSIGNEE_CITY_ID);
			break;
		// Fills the recipient city and detail from the device location through RECEIVE_ID.
		case R.id.consignee_city_button:
			myLocation("reverseLocation");
			break;
		// Opens WebAcitivity on the WholeApi.JINGJIPIN url.
		case R.id.goods_progibit_image:
			Intent intent = new Intent();
			intent.putExtra("url", WholeApi.JINGJIPIN);
			intent.setClass(ApplySendMailActivity.this, WebAcitivity.class);
			startActivity(intent);
			break;
		case R.id.apply_weight_layout:
			initWithWeightDialog();
			break;
		case R.id.apply_time_layout:
			initWithTimeDialog();
			break;
		// Checks run in a fixed order: both names, both phones non-empty, both phones pass
		// SpaceparUtils.isMobile, both city fields, then both detail addresses. The first failure
		// shows its toast and nothing is sent.
		case R.id.apply_send_mail_btn:
			if (!apply_username.equals("")) {
				if (!consignee_user_name.equals("")) {
					if(!apply_telephone.equals("")){
						if(!consignee_telephone.equals("")){
							if(SpaceparUtils.isMobile(apply_telephone)){
								if(SpaceparUtils.isMobile(consignee_telephone)){
									if (!economize_market.equals("")) {
										if (!consignee_economize_market.equals("")) {
											if (!detail_address.equals("")) {
												if (!consignee_detail.equals("")) {

											System.out.println("economize_market + detail_address="
															+ economize_market
															+ "||||"
															+ detail_address);
											// The progress dialog closes in either geocode failure
											// branch below or when the price response arrives.
											MyToast.showProgressDialog(ApplySendMailActivity.this);		
											// The query text is the city field plus the detail,
											// e.g. "杭州市,西湖区" + "文三路"; the recipient lookup starts
											// inside this callback so that it cannot replace the
											// sender callback too early.
											sendLocationPoint(economize_market + detail_address,"send", new PointInterface() {												
												@Override
												public void LocationCallBack(String result) {
													if (result!=null) {
														System.out.println("发件人 = "+result);
														// The callback receives "latitude,longitude" from
														// onGetGeoCodeResult.
														String spStr[]=result.split(",");
														sendPersonLatitude=spStr[0];
														sendPersonLongitude=spStr[1];
														sendLocationPoint(consignee_economize_market+consignee_detail,"receive", new PointInterface() {
															
															@Override
															public void LocationCallBack(String result) {
																if (result != null) {
																	String spStr[] = result.split(",");
																	receivePersonLatitude = spStr[0];
																	receivePersonLongitude = spStr[1];
																	// Reached only when both coordinate pairs are set.
																	computePrice();	
																} else {
																	MyToast.closeProgressDialog();
																	showToast("收件位置有误");
																}																
															}
														});
													}else {
														MyToast.closeProgressDialog();
														showToast("发件位置有误");
													}
													
												}
											}); 
											
												} else {
													showToast("请输入地址!");
												}
											} else {
												showToast("请输入地址!");
											}
										} else {
											showToast("请选择省市!");
										}
									} else {
										showToast("请选择省市!");
									}
								}else{	
									showToast("电话号码有误!");
								}
							}else{	
								showToast("电话号码有误!");
							}
						}else{
							showToast("请输入电话!");
						}
					}else
					{
						showToast("请输入电话!");
					}
				} else {					
					showToast("请输入姓名!");
				}
			} else {
				showToast("请输入姓名!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a data Intent, or with any code other than RESULT_OK, are ignored.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// The contact list returns "name", "model" (shown as the phone), "city" and
				// "address".
				case REQUEST_SEND_ID:
					if (resultCode == RESULT_OK) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String name = bundle.getString("name");
							apply_user_name.setText(name);
							apply_telephone_edit.setText(bundle
									.getString("model") + "");
							economize_market_text.setText(bundle
									.getString("city"));
							detail_address_edit.setText(bundle
									.getString("address"));
						}
					}
					break;
				case REQUEST_RECEIVE_ID:
					if (resultCode == RESULT_OK) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String name = bundle.getString("name");
							consignee_user_name_edit.setText(name);
							consignee_telephone_edit.setText(bundle
									.getString("model") + "");
							consignee_economize_market_text.setText(bundle
									.getString("city"));
							consignee_detail_address.setText(bundle
									.getString("address"));
						}
					}
					break;
				// The chosen city text replaces the sender city field as returned.
				case RESULT_CITY_ID:
					if (requestCode == RESULT_CITY_ID) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String cityRegion = bundle.getString("resultCity");
							economize_market_text.setText(cityRegion);
						}
					}
					break;
				case CONSIGNEE_CITY_ID:
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String cityRegion = bundle.getString("resultCity");
						consignee_economize_market_text.setText(cityRegion);
					}
					break;
				// SendMailActivity can report isFinish true so that this form closes as well.
				case SEND_ID:
					Bundle bundle1 = data.getExtras();
					if (bundle1 != null) {
						boolean isFinish = bundle1.getBoolean("isFinish");
						if (isFinish) {
							finish();
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/*
	 * 百度定位
	 */
	private void myLocation(String location) {
		// The location callback gets "latitude,longitude,address", and only the address is used.
		BaiDuLocation baidu = new BaiDuLocation(getApplicationContext());
		baidu.InitLocation(new LocationInterface() {
			@Override
			public void LocationCallBack(String result) {
				String spStr[]=result.split(",");
				getAddRess=spStr[2];
				System.out.println("getLatitude"+spStr[0]);
				System.out.println("getLongitude"+spStr[1]);
				System.out.println("getAddrStr"+spStr[2]);
				if (getAddRess != null) {
					Message messgae = Message.obtain();
					messgae.obj = getAddRess;
					// The label picks the message code; any other label leaves what at 0, which
					// mHandler has no case for, so nothing changes.
					if (location.equals("sendLocation")) {
						messgae.what = LOCATION_ID;
					} else if (location.equals("reverseLocation")) {
						messgae.what = RECEIVE_ID;
					}

					mHandler.sendMessage(messgae);
				} else {
					showToast("未定位到当前位置，请稍后再试!");
				}

			}
		});
		// The client starts only after the callback is registered, so the first fix is not missed.
		baidu.mLocationClient.start();
	}

	private void showToast(String message) {
		SpaceparUtils.showToast(this, message);
	}

	/*
	 * 计算价格
	 */
	private void computePrice() {

		RequestParams map = new RequestParams();
		// Only the city part goes to the server, e.g. "杭州市,西湖区" gives from_city "杭州市"; to_city is
		// taken from the recipient field in the same way.
		String spStr[] = economize_market.split(",");
		String economize_city = spStr[0];
		map.put("from_city", economize_city);

		String toStr[] = consignee_economize_market.split(",");
		String to_city = toStr[0];
		map.put("to_city", to_city);

		// Defaults are written back into weightValue and timeValue, so the model carries the same
		// values as the request: 500 g and 9 hours.
		if (!weightValue.equals("")) {
			map.put("weight", weightValue);
		} else {
			map.put("weight", 500);
			weightValue = "500";
		}
		if (timeValue != 0) {
			map.put("aging", String.valueOf(timeValue));
		} else {
			map.put("aging", 9);
			timeValue = 9;
		}
		// An empty price sends no insuredValue, while the model later carries "200".
		if (price != null && !price.equals("")) {
			map.put("insuredValue", price);
		} else {
			price="200";
		}
		// On code 0 the quote is parsed into QueryMoneyModel, and its insured and freight amounts
		// go into SendMailModel together with the click-time copies. Any other code shows the
		// server message.
		AsyncHttpClientUtils.get(WholeApi.FREGITHQUERY, map,
				new MyAsyncHttpResponseHandler(this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Closed before parsing, so the dialog is gone whichever branch follows.
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String Result = new String(responseBody);
							System.out.println("result = " + Result);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							if (resultModel.code == 0) {
								String data = String.valueOf(resultModel
										.getData());
								QueryMoneyModel model = new QueryMoneyModel();
								model = model.getbase(data);								
								SendMailModel mailModel = new SendMailModel();
								mailModel.setSendUserName(apply_username);
								mailModel.setSendUserMobile(apply_telephone);
								mailModel.setSendCity(economize_market);
								mailModel.setSendAddress(detail_address);
								// Longitude comes first here, the reverse of the
								// "latitude,longitude" order from the geocode callback.
								mailModel.setSendPoint(sendPersonLongitude+","+sendPersonLatitude);
								mailModel.setReceiveUserName(consignee_user_name);
								mailModel.setReceiveCity(consignee_economize_market);
								mailModel.setReceiveUserMobile(consignee_telephone);
								mailModel.setReceiveAddress(consignee_detail);
								mailModel.setReceivePoint(receivePersonLongitude+","+receivePersonLatitude);
								mailModel.setArticleName(mail_name);
								mailModel.setArticleTime(String.valueOf(timeValue));
								mailModel.setArticlePrice(price);
								mailModel.setArticleWeight(weightValue);
								mailModel.setArticleMessage(remarks);
								mailModel.setInsured(model.getInsured()+"");
								mailModel.setFreight(model.getFreight()+"");
								Intent intent=new Intent();
								intent.setClass(ApplySendMailActivity.this, SendMailActivity.class);
								Bundle bundle= new Bundle();
								bundle.putSerializable("mail", mailModel);
								intent.putExtras(bundle);
								// Started for a result under SEND_ID so that a finished send can
								// close this form too.
								startActivityForResult(intent, SEND_ID);
							} else {
								SpaceparUtils.showToast(
										ApplySendMailActivity.this,
										resultModel.msg);
							}
						}

					}

				});
	}

	/*
	 * 根据位置点转换成经纬度
	 */
	private void sendLocationPoint(String cityAndAddress,String sendOrReceive,PointInterface point) {
		// onGetGeoCodeResult reads these fields to pick its toast and callback.
		this.pointtInterface=point;
		this.sendOrReceive=sendOrReceive;
		System.out.println("cityAndAddress"+cityAndAddress);
		String editCity = "";
		String editGeoCodeKey = "";

		if (cityAndAddress != null && !cityAndAddress.equals("")) {
			// The city runs up to and including the first "市", and the keyword starts two
			// characters after it, skipping "市" and the comma. E.g. "杭州市,西湖区文三路" gives "杭州市" and
			// "西湖区文三路". Without "市" the city is "" and the keyword starts at index 1.
			editCity = cityAndAddress.substring(0,
					cityAndAddress.indexOf("市") + 1);
			System.out.println("cityAndAddress1"+cityAndAddress);
			editGeoCodeKey = cityAndAddress.substring(cityAndAddress
					.indexOf("市") + 2);
		}
		System.out.println("editCity = " + editCity);
		System.out.println("editGeoCodeKey = " + editGeoCodeKey);

		// The returned flag only says whether the request was sent; the coordinates arrive later
		// in onGetGeoCodeResult.
		boolean flag = mSearch.geocode(new GeoCodeOption().city(editCity)
				.address(editGeoCodeKey));
		System.out.println("定位： = " + flag);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		System.out.println("onGetGeoCodeResult");
		// On failure a toast names the side by label, then the callback gets null, and the caller
		// closes the progress dialog and shows its own toast.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			if (sendOrReceive.equals("send")) {
				Toast.makeText(ApplySendMailActivity.this, "抱歉，未能找到发件人地址",
					     Toast.LENGTH_LONG).show();
			}else if (sendOrReceive.equals("receive")) {
				Toast.makeText(ApplySendMailActivity.this, "抱歉，未能找到收件人地址",
					     Toast.LENGTH_LONG).show();
			}
			pointtInterface.LocationCallBack(null);
		} else {
			String strInfo = String.format("纬度：%.6f 经度：%.6f",
					result.getLocation().latitude,
					result.getLocation().longitude);
			// Formatting and parsing back rounds to six decimals, e.g. 30.27412345 becomes
			// 30.274123.
			String latitudeStr = String
					.format("%.6f", result.getLocation().latitude);
			String longitudeStr = String.format("%.6f",
					result.getLocation().longitude);
			Double latintude = Double.parseDouble(latitudeStr);
			Double longitude = Double.parseDouble(longitudeStr);
			// The callback gets "latitude,longitude", which the callers in onClick split on the
			// comma.
			pointtInterface.LocationCallBack(String.valueOf(latintude)+","+String.valueOf(longitude));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	/*
	 * 选择称重
	 */
	private void initWithWeightDialog() {
		View pickerView = LayoutInflater.from(ApplySendMailActivity.this)
				.inflate(R.layout.pichker_choose, null);

		// Labels are 0.5KG, 1.0KG, 1.5KG and 2.0KG; picker index i stands for (i + 1) * 0.5 kg.
		final String[] weights = new String[4];
		for (int i = 1; i <= weights.length; i++) {
			weights[i - 1] = (i * 0.5) + "KG";
		}
		np = (NumberPicker) pickerView.findViewById(R.id.testPicker);

		np.setMaxValue(weights.length - 1);
		np.setMinValue(0);
		np.setFocusable(true);
		np.setDisplayedValues(weights);
		np.setFocusableInTouchMode(true);
		// Each move sends WEIGHTID, so the label and weightValue follow the picker while it
		// scrolls.
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				weightValueDefault = newVal;
				Message msg = Message.obtain();
				msg.what = WEIGHTID;
				msg.obj = (newVal + 1) * 0.5;
				mHandler.sendMessage(msg);
			}
		});
		if (weightDialog == null) {
			weightDialog = new Dialog(ApplySendMailActivity.this);
			weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			weightDialog.getWindow().setContentView(pickerView);
			weightDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			weightDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		weightDialog.show();
		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (weightDialog != null) {
					// Pressing OK without moving the picker takes the first entry: 500 g, shown as
					// "0.5KG".
					if (weightValueDefault == -1) {
						weightValue = "500";
						apply_weight_text.setText("0.5KG");
					}
					weightDialog.dismiss();
				}

			}
		});
	}

	/*
	 * 选择发件时间
	 */
	private void initWithTimeDialog() {
		View pickerView = LayoutInflater.from(ApplySendMailActivity.this)
				.inflate(R.layout.pichker_choose, null);

		// Labels run from "6 小时" to "9 小时"; picker index i stands for i + 6 hours.
		final String[] time = new String[4];
		for (int i = 0; i < time.length; i++) {
			time[i] = (i + 6) + " 小时";
		}
		outmoded_time_number = (NumberPicker) pickerView
				.findViewById(R.id.testPicker);

		outmoded_time_number.setMaxValue(time.length - 1);
		outmoded_time_number.setMinValue(0);
		outmoded_time_number.setFocusable(true);
		outmoded_time_number.setDisplayedValues(time);
		outmoded_time_number.setFocusableInTouchMode(true);
		outmoded_time_number
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Each move sends TIMEID with the hour count, e.g. index 2 gives 8.
						timeValueDefault = newVal;
						Message msg = Message.obtain();
						msg.what = TIMEID;
						msg.arg1 = (newVal + 6);
						mHandler.sendMessage(msg);
					}

				});
		if (timeDialog == null) {
			timeDialog = new Dialog(ApplySendMailActivity.this);
			timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			timeDialog.getWindow().setContentView(pickerView);
			timeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			timeDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		timeDialog.show();

		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeDialog != null) {
					// If the picker was never moved, confirming selects the first entry shown, 6
					// hours.
					if (timeValueDefault == -1) {
						timeValue = 6;
						outmoded_time_edit.setText(timeValue + "小时");
					}
					timeDialog.dismiss();
				}

			}
		});

	}

	/*
	 * 获取默认联系人
	 */
	private void requestDefaultPerson() {
		RequestParams map = new RequestParams();
		// The request carries the access token from the app-wide token.
		map.put("access_token", myapp.getToken().getAccess_token());
		AsyncHttpClientUtils.post(WholeApi.GETDEFAULTCONTACT, map,
				new MyAsyncHttpResponseHandler(this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String Result = new String(responseBody);
							ManagerLog.d("result =" + Result);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							if (resultModel.code == 0) {									
								Gson gson=new Gson();
								
								// The data object is turned back into JSON with Gson so that
								// UserDefaultModel.getbase can parse it.
								String json=gson.toJson(resultModel.getData());
								UserDefaultModel model = new UserDefaultModel();
								model = model.getbase(json);
								// The view update goes through mHandler, whose USERDEFAULT case
								// decides whether to fill the fields.
								if (model != null) {
									Message msg = Message.obtain();
									msg.obj = model;
									msg.what = USERDEFAULT;
									mHandler.sendMessage(msg);
								}

							} 
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// The GeoCoder is released before the activity finishes its own teardown.
		mSearch.destroy();
		super.onDestroy();
	}

}
