/*
 * Collects the inputs for a freight price query and shows the freight that comes back. The sender
 * and receiver cities come from SelectCityActivity through onActivityResult. Weight and delivery
 * time come from NumberPicker dialogs docked at the bottom of the screen; their value changes pass
 * through mHandler, which stores the number and writes the label. The query button checks the
 * labels in order, sets an empty insured value to 200, and then calls requestFreightQuery. That
 * call sends weightValue, timeValue and the text fields, and shows money_layout when the response
 * parses.
 */
package com.belroren.spacepar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.QueryMoneyModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

import org.apache.http.Header;

/**
 * 运费标准查询页面
 */
public class FreightQueryActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout money_layout;
	private RelativeLayout send_mail_layout, consignee_layout, weight_layout,
			outmoded_time_layout;
	private TextView money_text, from_city_text, to_city_text, weight_text,
			outmoded_time_text, freight_query_text;
	private EditText estimate_money_edit;
	private Dialog weightDialog, timeDialog;
	private NumberPicker np, outmoded_time_number;
	private ScrollView mScrollView;

	/**
	 * A value of -1 means the matching picker has not been moved, so its OK button falls back to
	 * the first entry. Once a picker is moved the value is never set back to -1.
	 */
	private int weightValueDefault = -1, timeValueDefault = -1; // 默认数值

	/**
	 * FROMCITYID and TOCTIYID are request codes for the two city pickers, and WEIGHTID and TIMEID
	 * are Message.what codes for mHandler. All four values differ, so each switch can tell them
	 * apart.
	 */
	private static final int FROMCITYID = 111, TOCTIYID = 222, WEIGHTID = 333,
			TIMEID = 444;

	/**
	 * Picker weight in kilograms times 1000, so 1.5 KG is stored as 1500.0. It stays 0.0 until a
	 * weight is chosen.
	 */
	private double weightValue; // 重量
	/**
	 * Delivery time in hours, from 6 to 9 when set by the picker.
	 */
	private int timeValue; // 时效

	@Override
	public void setView() {
		// This must run before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_freight_query);

	}

	@Override
	public void setListener() {
		send_mail_layout.setOnClickListener(this);
		consignee_layout.setOnClickListener(this);
		weight_layout.setOnClickListener(this);
		outmoded_time_layout.setOnClickListener(this);
		freight_query_text.setOnClickListener(this);
	}

	@Override
	public void initView() {
		money_layout = (LinearLayout) findViewById(R.id.money_layout);
		send_mail_layout = (RelativeLayout) findViewById(R.id.send_mail_layout);
		consignee_layout = (RelativeLayout) findViewById(R.id.consignee_layout);
		weight_layout = (RelativeLayout) findViewById(R.id.weight_layout);
		outmoded_time_layout = (RelativeLayout) findViewById(R.id.outmoded_time_layout);

		money_text = (TextView) findViewById(R.id.money_text);
		from_city_text = (TextView) findViewById(R.id.from_city_text);
		to_city_text = (TextView) findViewById(R.id.to_city_text);
		estimate_money_edit = (EditText) findViewById(R.id.estimate_money_edit);
		weight_text = (TextView) findViewById(R.id.weight_text);
		outmoded_time_text = (TextView) findViewById(R.id.outmoded_time_text);
		freight_query_text = (TextView) findViewById(R.id.freight_query_text);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		// Returning false leaves the touch unconsumed, so the ScrollView still handles scrolling
		// itself.
		mScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checks run in order and only the first missing field is reported. The labels are
		// filled only by onActivityResult or the picker handlers, so empty text means the field
		// has not been chosen yet.
		case R.id.freight_query_text:
			if (from_city_text.getText().toString().trim() == null
					|| from_city_text.getText().toString().equals("")) {
				SpaceparUtils.showToast(this, "请选择寄件城市");
			} else if (to_city_text.getText().toString().trim() == null
					|| to_city_text.getText().toString().equals("")) {
				SpaceparUtils.showToast(this, "请选择收件城市");
			} else if (weight_text.getText().toString().trim() == null
					|| weight_text.getText().toString().equals("")) {
				SpaceparUtils.showToast(this, "请选择重量");
			} else if (outmoded_time_text.getText().toString().equals("")) {
				SpaceparUtils.showToast(this, "请选择时效");
			} else if (estimate_money_edit.getText().toString().equals("")) {
				// An empty insured value is written back as 200, so the value requestFreightQuery
				// parses and sends is also the one the user sees.
				estimate_money_edit.setText("200");
				requestFreightQuery(); // 运费查询
			} else {
				requestFreightQuery(); // 运费查询
			}
			break;
		case R.id.send_mail_layout: // 寄件城市
			Intent intent = new Intent();
			intent.setClass(FreightQueryActivity.this, SelectCityActivity.class);
			// Both city rows open the same picker, and the request code tells onActivityResult
			// which label to fill.
			startActivityForResult(intent, FROMCITYID);
			break;
		case R.id.consignee_layout: // 收件城市
			Intent intent1 = new Intent();
			intent1.setClass(FreightQueryActivity.this,
					SelectCityActivity.class);
			startActivityForResult(intent1, TOCTIYID);
			break;
		case R.id.weight_layout: // 重量
			initWithWeightDialog();
			break;
		case R.id.outmoded_time_layout: // 时效
			initWithTimeDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK fills a label, so a cancelled picker leaves the earlier city in place.
		// The chosen name arrives in the "city" extra.
		switch (requestCode) {
		case FROMCITYID:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();// 获取Bundle对象
				if (bundle != null) {
					String name = bundle.getString("city");// 获取name值
					from_city_text.setText(name);
				}
			}
			break;
		case TOCTIYID:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();// 获取Bundle对象
				if (bundle != null) {
					String name = bundle.getString("city");// 获取name值
					to_city_text.setText(name);
				}
			}
			break;
		}
	}

	/**
	 * 查询运费
	 */
	private void requestFreightQuery() {

		// Cities are sent as label text, weight as the stored number (500.0 for 0.5 KG), time as a
		// string and insured value as an int. Integer.parseInt needs the field to hold a whole
		// number.
		RequestParams map = new RequestParams();
		map.put("from_city", from_city_text.getText()); // 寄件城市
		map.put("to_city", to_city_text.getText());// 收件城市
		map.put("weight", weightValue);
		map.put("aging", String.valueOf(timeValue)); // 时效
		map.put("insuredValue", Integer.parseInt(estimate_money_edit.getText()
				.toString())); // 预保价

		// The progress dialog is closed again in onSuccess.
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.get(WholeApi.FREGITHQUERY, map,
				new MyAsyncHttpResponseHandler(FreightQueryActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String Result = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							// Code 0 marks success. The data object is turned back into JSON so
							// QueryMoneyModel.getbase can parse it, and the freight is shown only
							// if that returns a model. The server msg is shown as a toast whatever
							// the code is.
							if (resultModel.code == 0) {
								Gson gson = new Gson();
								String data = gson.toJson(resultModel.getData());
								QueryMoneyModel model = new QueryMoneyModel();
								model = model.getbase(data); // 获取运费基数model
								if (model != null) {
									money_layout.setVisibility(View.VISIBLE);
									money_text.setText(model.getFreight() + "");
								}
							}
							SpaceparUtils.showToast(getApplicationContext(),
									resultModel.msg);
						}
					}
				});
	}

	/**
	 * 初始化重量选择器
	 */

	private void initWithWeightDialog() {
		View pickerView = LayoutInflater.from(this).inflate(
				R.layout.pichker_choose, null);
		// Entry i is i × 0.5 KG for i = 1 to 4, so picker index n maps to (n + 1) × 0.5 KG: 0.5,
		// 1.0, 1.5 and 2.0.
		String[] weights = new String[4];
		for (int i = 1; i <= weights.length; i++) {
			weights[i - 1] = (i * 0.5) + "KG";
		}

		np = (NumberPicker) pickerView.findViewById(R.id.testPicker);
		np.setMaxValue(weights.length - 1);
		np.setMinValue(0);
		np.setFocusable(true);
		np.setDisplayedValues(weights);
		np.setFocusableInTouchMode(true);

		np.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// The index is recorded so the OK button knows a choice was made. The kilogram
				// value is posted to mHandler, which stores it and updates the label; for example,
				// index 3 posts 2.0.
				Message msg = Message.obtain();
				weightValueDefault = newVal;
				msg.what = WEIGHTID;
				msg.obj = (newVal + 1) * 0.5;
				mHandler.sendMessage(msg);
			}
		});

		// The dialog is built only on the first click and then reused on later clicks.
		if (weightDialog == null) {
			weightDialog = new Dialog(FreightQueryActivity.this);
			weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			weightDialog.getWindow().setContentView(pickerView);
			weightDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			weightDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		weightDialog.show();
		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (weightDialog != null) {
					if (weightValueDefault == -1) { // 未更改值操作默认值
						// This matches what mHandler would store for index 0: 0.5 × 1000 = 500.
						weightValue = 0.5 * 1000;
						weight_text.setText("0.5" + "KG");
					}
					weightDialog.dismiss();
				}
			}
		});

	}

	/**
	 * 初始化时间选择器Dialog
	 */
	private void initWithTimeDialog() {
		View pickerView = LayoutInflater.from(this).inflate(
				R.layout.pichker_choose, null);
		String[] time = new String[4];
		// The entries are 6 to 9 hours, so index n maps to 6 + n hours, the same offset the
		// listener puts in arg1.
		for (int i = 0; i < time.length; i++) {
			time[i] = (6 + i) + " 小时";
		}

		outmoded_time_number = (NumberPicker) pickerView
				.findViewById(R.id.testPicker);
		outmoded_time_number.setMaxValue(time.length - 1);
		outmoded_time_number.setMinValue(0);
		outmoded_time_number.setFocusable(true);
		outmoded_time_number.setDisplayedValues(time);
		outmoded_time_number.setFocusableInTouchMode(true);

		outmoded_time_number
				.setOnValueChangedListener(new OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {

						timeValueDefault = newVal; // 获取默认值
						// The hour count travels in arg1 because it is an int; for example, index
						// 2 sends 8.
						Message msg = Message.obtain();
						msg.what = TIMEID;
						msg.arg1 = 6 + newVal;
						mHandler.sendMessage(msg);
					}
				});

		if (timeDialog == null) {
			timeDialog = new Dialog(FreightQueryActivity.this);
			timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			timeDialog.getWindow().setContentView(pickerView);
			timeDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			timeDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		timeDialog.show();
		Button okButton = (Button) pickerView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (timeDialog != null) {
					// If the picker was never moved, OK sets the first entry it shows, 6 hours.
					if (timeValueDefault == -1) {
						timeValue = 6;
						outmoded_time_text.setText(timeValue + "小时");
					}
					timeDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity and updates the views on that thread. WEIGHTID carries a Double in obj and TIMEID
	 * an int in arg1, and each sender must match this, or the Double cast fails.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEIGHTID:
				Double value = (Double) msg.obj;
				weightValue = value * 1000;
				weight_text.setText(value + "KG");
				break;
			case TIMEID:
				int value1 = msg.arg1;
				timeValue = value1;
				outmoded_time_text.setText(value1 + "小时");
				break;
			}
		}

	};

	/**
	 * 初始化时间选择器
	 */

	private void initWithTimePichker() {
		// Sets up the existing outmoded_time_number with the same 6 to 9 hour entries, but its
		// listener does not record timeValueDefault. It needs initWithTimeDialog to have assigned
		// that picker first.
		String[] time = new String[4];
		for (int i = 0; i < time.length; i++) {
			time[i] = (6 + i) + " 小时";
		}

		outmoded_time_number.setMaxValue(time.length - 1);
		outmoded_time_number.setMinValue(0);
		outmoded_time_number.setFocusable(true);
		outmoded_time_number.setDisplayedValues(time);
		outmoded_time_number.setFocusableInTouchMode(true);

		outmoded_time_number
				.setOnValueChangedListener(new OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						Message msg = Message.obtain();
						int Value = 6 + newVal;
						msg.what = TIMEID;
						msg.arg1 = Value;
						mHandler.sendMessage(msg);
					}
				});
	}
}
