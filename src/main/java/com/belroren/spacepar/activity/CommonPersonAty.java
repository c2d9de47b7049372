/*
 * Lets the user choose a frequent sender or recipient, either from a server list or from the
 * device contacts, and returns the choice to the calling activity. The activityTag extra read in
 * initView sets the endpoint url and the static sendOrReceive flag, "1" for send and "2" for
 * receive. onResume calls initData, which refreshes the token when the session is invalid and then
 * has requestCommonPersonData fill personList and the ListView. Tapping a row or picking a contact
 * ends the activity with RESULT_OK, returning name and model, plus city and address for rows.
 * Because the list is fetched in onResume, it is requested again each time the user returns from
 * AddPersonActivity.
 */
package com.belroren.spacepar.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.CommonPersonListAdapter;
import com.belroren.spacepar.bean.CommonPersonModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;

import java.util.List;

import org.apache.http.Header;

/**
 * 常用收件人，收件人通讯录，只获取Name和number
 * 
 */
public class CommonPersonAty extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "TAGCommonPersonAty";
	private TextView add_person_text;
	private ListView mCommon_person_list;
	private String mActivityTag;
	private String username;// 接收联系人名字或者用户名
	private String usernumber;// 接收联系人电话
	private Button btn_get_user_info;// 获取联系人信息
	/**
	 * Identifies the contact-picker request so onActivityResult can tell it apart from other
	 * results.
	 */
	private static final int REQUEST_USER_INFO_CODE = 1;
	private List<CommonPersonModel> personList;// 常联系人给联系人集合
	private Token token;
	private String url;
	/**
	 * Static, so the value is shared by all instances and keeps the last one set; it starts as "1"
	 * and changes only when the tag is "send" or "receive".
	 */
	private static String sendOrReceive = "1";

	@Override
	public void setView() {
		setContentView(R.layout.activity_common_person);
	}

	@Override
	public void initView() {
		add_person_text = (TextView) findViewById(R.id.add_person_text);
		mCommon_person_list = (ListView) findViewById(R.id.common_person_list);
		btn_get_user_info = (Button) findViewById(R.id.btn_get_user_info);
		Intent intent = getIntent();
		if (null != intent) {
			// If the tag is neither "send" nor "receive", url stays null and sendOrReceive keeps
			// its previous value.
			mActivityTag = intent.getStringExtra("activityTag");
			// 判断进入类型。以便设置url
			if (mActivityTag.equals("send")) {// 获取常用发件联系人
				System.out.println("获取常用发件联系人");
				url = WholeApi.MYSEND_PERSON_LIST;
				sendOrReceive = "1";// 发件人
			} else if (mActivityTag.equals("receive")) {// 获取常用收件联系人
				System.out.println("获取常用收件联系人");
				url = WholeApi.MYRECEIVE_PERSON_LIST;
				sendOrReceive = "2";// 收件人
			}
		}
	}

	@Override
	public void setListener() {
		add_person_text.setOnClickListener(this);
		btn_get_user_info.setOnClickListener(this);
		mCommon_person_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes personList directly; this is the same list given to the
				// adapter, so each row maps to its own entry.
				CommonPersonModel commonPerson = personList.get(position);
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", commonPerson.getContacter());// 联系人
				bundle.putString("model", commonPerson.getMobile());// 手机号
				// City and region are joined with a comma, so a city "A" with region "B" gives
				// "A,B".
				bundle.putString(
						"city",
						commonPerson.getCity() + ","
								+ commonPerson.getRegion());// 城市地区
				bundle.putString("address", commonPerson.getLabel());// 标签
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);

				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * requestCommonPersonData reads the url field, which onResume also passes in here.
	 */
	private void initData(String url) {
		token = myapp.getToken();
		if (null != token) {
			// With an expired session the list is loaded only after a refresh that reports true,
			// and the token is read again first; without a token nothing is requested.
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil accessTokenUtil = new AccessTokenUtil();
				accessTokenUtil.accesstokenrefresh(this,
						token.getRefresh_token(), new NetWorkInterface() {
							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();
									requestCommonPersonData();
								}
							}
						});
			} else {
				requestCommonPersonData();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_person_text:
			Intent intent = new Intent();
			intent.setClass(CommonPersonAty.this, AddPersonActivity.class);
			// The flag is passed so AddPersonActivity knows whether to add a sender ("1") or a
			// recipient ("2").
			intent.putExtra("sendOrReceiceKey", "isSendOrReceive");
			intent.putExtra("sendOrReveiveValue", sendOrReceive);
			startActivity(intent);
			break;
		case R.id.btn_get_user_info:
			// Opens the system contact picker; the chosen contact comes back in onActivityResult
			// under REQUEST_USER_INFO_CODE.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI),
					REQUEST_USER_INFO_CODE);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取常用联系人信息
	 */
	private void requestCommonPersonData() {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		// The progress dialog is shown before the request and closed at the start of onSuccess.
		MyToast.showProgressDialog(CommonPersonAty.this);
		AsyncHttpClientUtils.get(url, map, new MyAsyncHttpResponseHandler(
				CommonPersonAty.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				MyToast.closeProgressDialog();
				if (null != responseBody) {
					String result = new String(responseBody);
					ResultModel model = ParseModelUtils
							.toModelForResult(result);
					if (model.getCode() == 0) {
						Gson gson = new Gson();
						String json = gson.toJson(model.getData());
						ResultListModel listModel = ParseModelUtils
								.toListModeForData(json);
						String json2 = gson.toJson(listModel.getList());
						CommonPersonModel commonPerson = new CommonPersonModel();
						personList = commonPerson.getbase(json2);
						CommonPersonListAdapter adapter = new CommonPersonListAdapter(
								CommonPersonAty.this, personList);
						mCommon_person_list.setAdapter(adapter);
					} else {
						SpaceparUtils.showToast(CommonPersonAty.this,
								model.getMsg());
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns early, so the activity stays open and nothing is sent back.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_USER_INFO_CODE:
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// The picked contact's URI gives its display name and _ID; the _ID is then used to
			// query the phone table.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			// Every phone row overwrites usernumber, so a contact with several numbers returns the
			// last one read.
			while (phone.moveToNext()) {
				usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			Intent resultIntent = new Intent();
			Bundle bunlde = new Bundle();
			bunlde.putString("name", username.trim());
			// 联系人可能没有电话号码
			if (usernumber != null && usernumber.trim().contains("+86")) {
				// Cuts everything up to and including the first "6": for "+8612345678901",
				// indexOf("6") is 2, so substring(3) gives "12345678901".
				usernumber = usernumber.substring(usernumber.indexOf("6") + 1);
			}
			// If the contact has no phone rows, this sends whatever usernumber already held: null
			// on the first pick, or the number from an earlier pick in this instance.
			bunlde.putString("model", usernumber);
			resultIntent.putExtras(bunlde);
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
