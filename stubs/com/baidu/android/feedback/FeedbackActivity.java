// Stand-in for the Baidu feedback SDK's feedback screen: lists the messages sent (with replies) and sends a new one, through RequestManager.
// Server answers it reads: feedback/list -> {"code":0,"data":{"list":[{"type":"1" user | "2" reply,"msg_content":".."}, ...]}}
// oldest first; feedback/message -> {"code":0,...} when kept.
package com.baidu.android.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.android.feedback.request.RequestManager;
import com.baidu.android.feedback.request.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private ArrayAdapter<String> mAdapter;
	private EditText mContentEdit;
	private Button mSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView listView = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		mContentEdit = new EditText(this);
		mContentEdit.setHint("请输入您的意见或建议");
		bar.addView(mContentEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mSendButton = new Button(this);
		mSendButton.setText("发送");
		mSendButton.setOnClickListener(this);
		bar.addView(mSendButton);
		root.addView(bar);
		setContentView(root);
		loadList();
	}

	@Override
	public void onClick(View v) {
		String content = mContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		mSendButton.setEnabled(false);
		RequestManager.getInstance(this).sendMessage(content, new ResponseCallback() {
			@Override
			public void onResponse(final int code, final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSendButton.setEnabled(true);
						if (code == 0 && isOk(result)) {
							mContentEdit.setText("");
							Toast.makeText(FeedbackActivity.this, "发送成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
							loadList();
						} else {
							Toast.makeText(FeedbackActivity.this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	private static boolean isOk(String result) {
		try {
			return new JSONObject(result).optInt("code", -1) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private void loadList() {
		RequestManager.getInstance(this).getList(-1, false, 100, new ResponseCallback() {
			@Override
			public void onResponse(int code, String result) {
				final List<String> items = new ArrayList<String>();
				try {
					JSONArray list = new JSONObject(result).getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						items.add(("2".equals(item.optString("type")) ? "回复：" : "我：") + item.optString("msg_content"));
					}
				} catch (Exception e) {
					// no list (offline or a bad answer): the screen stays as it is
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.clear();
						mAdapter.addAll(items);
					}
				});
			}
		});
	}
}
