/*
 * Drives the settings screen: three on/off toggles kept in memory, links to the feedback, guide
 * and about screens, sign-out, and an update check. Sign-out runs as a chain. It refreshes the
 * token if needed, sends the logout request, unbinds the push account, and then signedOut clears
 * local state and reopens the main tab screen. The update check asks the server whether a newer
 * build exists and shows a forced or optional dialog. The package downloads on a worker thread,
 * which reports through handler messages to the UI thread; that thread drives the progress dialog,
 * checks the package's signer and hands it to the system installer.
 */
package com.belroren.spacepar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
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
import com.belroren.spacepar.weight.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView message_image, voice_image, vibrate_image;
	private RelativeLayout feedback_layout, version_update_layout,
			welcome_page_layout, about_us_layout;
	private Button sign_out_button;
	private TextView version_text;

	public static final String API_KEY = "YOUR_BAIDU_API_KEY"; // 请修改为您申请的API_KEY
	/**
	 * Each toggle state is "0" (off) or "1" (on) and lives only in these fields, so every new
	 * instance starts with all three at "0".
	 */
	private String messageStatus = "0", voiceStatus = "0", vibrateStatus = "0";

	private Token token;
	private ProgressDialog mpDialog;
	/**
	 * Message codes for handler: the download thread sends them, and handleMessage turns each into
	 * a change of mpDialog on the UI thread.
	 */
	private static final int UPDATESTART = 22, UPDATELOADING = 33,
			UPDATEEND = 44, UPDATEFAIL = 55;
	/**
	 * Total size from the response's Content-Length and bytes written so far; the download thread
	 * writes both and handler reads them to compute the percentage.
	 */
	private int fileSize, downLoadFileSize;
	/**
	 * Both update dialogs save the package as Spacepar.apk in this folder, and installApk reads it
	 * back from the same path. The folder is not created here, so if it is missing the output
	 * stream throws and the download ends on UPDATEFAIL.
	 */
	private String downloadPath = Environment.getExternalStorageDirectory()
			.getPath() + "/download";

	@Override
	public void setView() {
		setContentView(R.layout.activity_setting);
		// Registers the feedback key with FeedbackManager at creation, before any tap on the
		// feedback row can start its activity.
		initFeedback();
	}

	@Override
	public void initView() {
		message_image = (ImageView) findViewById(R.id.message_image);
		voice_image = (ImageView) findViewById(R.id.voice_image);
		vibrate_image = (ImageView) findViewById(R.id.vibrate_image);
		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		version_update_layout = (RelativeLayout) findViewById(R.id.version_update_layout);
		welcome_page_layout = (RelativeLayout) findViewById(R.id.welcome_page_layout);
		about_us_layout = (RelativeLayout) findViewById(R.id.about_us_layout);
		sign_out_button = (Button) findViewById(R.id.sign_out_button);
		version_text = (TextView) findViewById(R.id.version_text);
		// If the version name lookup throws, the stack trace is printed and the text keeps
		// whatever the layout gave it.
		try {
			version_text.setText("V" + SpaceparUtils.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initFeedback() {
		FeedbackManager feedbackManager = FeedbackManager
				.getInstance(SettingActivity.this);
		feedbackManager.register(API_KEY);
	}

	@Override
	public void setListener() {
		message_image.setOnClickListener(this);
		voice_image.setOnClickListener(this);
		vibrate_image.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		version_update_layout.setOnClickListener(this);
		welcome_page_layout.setOnClickListener(this);
		about_us_layout.setOnClickListener(this);
		sign_out_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each toggle flips its status string and swaps the icon to match; a first tap on
		// message_image moves "0" to "1" and shows the on drawable.
		case R.id.message_image:
			if (messageStatus.equals("0")) {
				messageStatus = "1";
				message_image.setImageDrawable(getResources().getDrawable(
						R.drawable.on));
			} else {
				messageStatus = "0";
				message_image.setImageDrawable(getResources().getDrawable(
						R.drawable.off));
			}
			break;
		case R.id.voice_image:
			if (voiceStatus.equals("0")) {
				voiceStatus = "1";
				voice_image.setImageDrawable(getResources().getDrawable(
						R.drawable.on));
			} else {
				voiceStatus = "0";
				voice_image.setImageDrawable(getResources().getDrawable(
						R.drawable.off));
			}
			break;
		case R.id.vibrate_image:
			if (vibrateStatus.equals("0")) {
				vibrateStatus = "1";
				vibrate_image.setImageDrawable(getResources().getDrawable(
						R.drawable.on));
			} else {
				vibrateStatus = "0";
				vibrate_image.setImageDrawable(getResources().getDrawable(
						R.drawable.off));
			}
			break;
		case R.id.feedback_layout:
			FeedbackManager.getInstance(this).startFeedbackActivity();
			break;
		case R.id.version_update_layout:

			try {
				System.out.println("getVersionName:"
						+ SpaceparUtils.getVersionName(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestUpdate();
			break;
		case R.id.welcome_page_layout:
			Intent intent = new Intent();
			intent.setClass(this, GuideActivity.class);
			// Marks the launch as coming from this screen through the "activity" extra.
			intent.putExtra("activity", "SettingActivity");
			startActivity(intent);

			break;
		case R.id.about_us_layout:
			startActivity(new Intent(this, AboutUSActivity.class));
			break;
		case R.id.sign_out_button:
			// Sign-out runs only after confirmation. The dialog can't be dismissed with back, and
			// the cancel button just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确定要注销？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							signOut();
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setCancelable(false);
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录
	 */
	private void signOut() {
		// With no stored token nothing happens. An expired session is refreshed first, and the
		// logout follows only a successful refresh, re-reading the token because the refresh
		// replaces it; a failed refresh ends the chain silently.
		token = myapp.getToken();
		if (token != null) {
			if (!myapp.isValidSession()) {
				System.out.println("is not ValidSession");
				AccessTokenUtil util = new AccessTokenUtil();
				util.accesstokenrefresh(this, token.getRefresh_token(),
						new NetWorkInterface() {

							@Override
							public void CallBack(boolean result) {
								if (result) {
									token = myapp.getToken();
									requestLogout();
								}
							}

						});
			} else {
				requestLogout();
			}
		}
	}

	private void requestLogout() {
		// Opens the shared progress dialog here; savePushData closes it on each of its exits.
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.get(WholeApi.USER_LOGOUT, map,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							System.out.println("resultresult" + result);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							// Code 0 moves on to unbinding push; any other code shows the server's
							// message and the user stays signed in.
							if (resultModel.getCode() == 0) {
								savePushData(SettingActivity.this);
							} else {
								SpaceparUtils.showToast(SettingActivity.this,
										resultModel.getMsg());
							}
						}
					}
				});
	}

	/**
	 * The server can only be told to unbind this device with all three values: the push ids saved
	 * under the BaiDuPush preferences and the app's uid. If any of them is empty, the user is
	 * signed out locally at once.
	 */
	private void savePushData(Context mContext) {
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				"BaiDuPush", Context.MODE_PRIVATE);
		mySharedPreferences.edit();
		String baiduPushUserId = mySharedPreferences.getString("PushUid", "");
		String baiduPushChannelId = mySharedPreferences.getString(
				"PushChannelId", "");
		String spaceparUserId = PreferenceUtils.getPrefString(mContext, "uid",
				"");
		if (spaceparUserId.equals("") || baiduPushUserId.equals("")
				|| baiduPushChannelId.equals("")) {
			MyToast.closeProgressDialog();
			signedOut();
			SpaceparUtils.showToast(SettingActivity.this, "退出成功!");
		} else {
			RequestParams map = new RequestParams();
			map.put("bpuserid", baiduPushUserId);
			map.put("bpchannelid", baiduPushChannelId);
			map.put("uid", spaceparUserId);
			map.put("type", 1);
			map.put("status", "2");
			AsyncHttpClientUtils.post(WholeApi.BINDPUSHACCOUNT, map,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The dialog closes first on every response. Local state is cleared
							// only when the reply parses to code 0, but the success toast shows
							// whatever the reply was.
							MyToast.closeProgressDialog();
							if (responseBody != null) {
								String result = new String(responseBody);
								System.out.println("result=" + result);
								ResultModel resultModel = ParseModelUtils
										.toModelForResult(result);
								if (resultModel.code == 0) {
									System.out.println("登录上传成功!");
									signedOut();
								}
							}
							SpaceparUtils.showToast(SettingActivity.this,
									"退出成功!");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// the server has ended the session already: finish signing out here
							MyToast.closeProgressDialog();
							signedOut();
							SpaceparUtils.showToast(SettingActivity.this, "退出成功!");
						}
					});
		}

	}

	/** Clears the stored login, drops the session token and returns to the user hub. */
	private void signedOut() {
		// finish runs before the new start, so this screen is not left beneath the main tab
		// screen. The isLogout extra is the only data handed to that screen.
		PreferenceUtils.clearPreference(getApplicationContext(), null);
		myapp.setToken(null);
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainFragmentTabActivity.class);
		intent.putExtra("isLogout", "logout");
		startActivity(intent);
	}

	/**
	 * 检测更新接口
	 */
	private void requestUpdate() {
		// If the version code can't be read, code 0 is sent; sysname carries the SDK level, for
		// example 23 on Android 6.0.
		int version = 0;
		try {
			version = SpaceparUtils.getVersionCode(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int currentapiVersion = Build.VERSION.SDK_INT;
		RequestParams map = new RequestParams();
		map.put("code", version);
		map.put("type", "1");
		map.put("sysname", currentapiVersion);
		AsyncHttpClientUtils.post(WholeApi.VERSIONUPDATE, map,
				new MyAsyncHttpResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String resutlJson = new String(responseBody);
							ResultModel resultModel = ParseModelUtils
									.toModelForResult(resutlJson);
							// The data object is turned back into JSON with Gson so JSONObject can
							// read its fields. A missing important, updatelist or link throws
							// JSONException, which is only printed, and no dialog appears.
							if (resultModel.getCode() == 0) {
								Gson gson = new Gson();
								String dataJson = gson.toJson(resultModel
										.getData());
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(dataJson);
									String important = jsonObject
											.getString("important");
									String updatelist = jsonObject
											.getString("updatelist");
									String link = jsonObject.getString("link");
									// important "1" opens the dialog with no way to decline, and
									// "0" opens the one with a cancel button; any other value
									// shows nothing.
									if (important.equals("1")) {
										showUpateDialog(updatelist, link);
									} else if (important.equals("0")) {
										showUpateDialog1(updatelist, link);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (resultModel.getCode() == 30001) {
								SpaceparUtils.showToast(SettingActivity.this,
										"当前已是最新版本!");
							}
						}
					}
				});
	}

	/**
	 * Created in a field initializer, so it binds to the thread that constructs the activity, the
	 * main thread. The worker thread therefore reaches mpDialog only through these messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATESTART:
				mpDialog.setMax(100);
				break;
			case UPDATELOADING:
				// Integer percentage of bytes written: 2048 of 8192 bytes gives 2048 * 100 / 8192
				// = 25.
				int result = downLoadFileSize * 100 / fileSize;
				mpDialog.setProgress(result);
				break;
			case UPDATEEND:
				mpDialog.setMessage("文件下载完成");
				// The path matches the file the download thread wrote.
				installApk(downloadPath + "/" + "Spacepar.apk");
				break;
			case UPDATEFAIL:
				mpDialog.cancel();
				SpaceparUtils.showToast(SettingActivity.this, "下载失败，请稍后重试");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void sendMsg(int flag) {
		// Message.obtain takes a message from the shared pool instead of allocating a new one for
		// every 1 KB chunk.
		Message msg = Message.obtain();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void installApk(String filename) {
		File file = new File(filename);
		// The downloaded file must pass the signer check before the installer sees it. On failure
		// the dialog closes, an error toast shows, and nothing is installed.
		if (!hasSameSignerAsInstalledApp(filename)) {
			if (mpDialog != null) {
				mpDialog.cancel();
			}
			SpaceparUtils.showToast(this, "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		// NEW_TASK plus ACTION_VIEW with the package MIME type hands the file to the system
		// installer; the progress dialog closes only after that start.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);

		if(mpDialog!=null){
			mpDialog.cancel();
		}
		
	}

	/** Whether the archive is this app, signed with the same certificates as the installed one. */
	private boolean hasSameSignerAsInstalledApp(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// All conditions must hold: the archive parses, carries at least one signature, and
			// names this app's package. Its signature array must also equal the installed one
			// element by element, in the same order. A missing installed package lands in the
			// catch and returns false as well.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showUpateDialog(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The forced variant: it is not cancelable and has a single button, so the only way past
		// it is to start the download.
		builder.setCancelable(false);
		builder.setTitle("软件升级");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mpDialog = new ProgressDialog(SettingActivity.this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在下载中，请稍后");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(false);
				mpDialog.setCanceledOnTouchOutside(false);
				mpDialog.setProgress(0);
				mpDialog.incrementProgressBy(1);
				mpDialog.show();
				new Thread() {
					public void run() {
						// The URL string is copied here because the local URL named url below
						// shadows the captured parameter inside run.
						String apkUrl = url;
						try {
							URL url = new URL(apkUrl);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							InputStream in = con.getInputStream();
							// The file is read in 1 KB chunks, updating the byte count and sending
							// UPDATELOADING after each one. Any exception sends UPDATEFAIL and
							// returns, so UPDATEEND is never sent for a partial file.
							fileSize = con.getContentLength();
							File fileOut = new File(downloadPath
									+ "/Spacepar.apk");
							FileOutputStream out = new FileOutputStream(fileOut);
							byte[] bytes = new byte[1024];
							int c;
							downLoadFileSize = 0;
							sendMsg(UPDATESTART);
							while ((c = in.read(bytes)) != -1) {
								out.write(bytes, 0, c);
								downLoadFileSize += c;
								sendMsg(UPDATELOADING);
							}
							in.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							sendMsg(UPDATEFAIL);
							return;
						}
						sendMsg(UPDATEEND);
					}
				}.start();
				// The choice dialog closes once the worker thread starts; the progress dialog
				// stays up until installApk or UPDATEFAIL cancels it.
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	private void showUpateDialog1(String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setTitle("软件升级");
		// Same download flow as showUpateDialog, except this dialog also offers 取消, which just
		// closes it and skips the update.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mpDialog = new ProgressDialog(SettingActivity.this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在下载中，请稍后");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(false);
				mpDialog.setCanceledOnTouchOutside(false);
				mpDialog.setProgress(0);
				mpDialog.incrementProgressBy(1);
				mpDialog.show();
				new Thread() {
					public void run() {
						String apkUrl = url;
						try {
							URL url = new URL(apkUrl);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							InputStream in = con.getInputStream();
							fileSize = con.getContentLength();
							File fileOut = new File(downloadPath
									+ "/Spacepar.apk");
							FileOutputStream out = new FileOutputStream(fileOut);
							byte[] bytes = new byte[1024];
							int c;
							downLoadFileSize = 0;
							sendMsg(UPDATESTART);
							while ((c = in.read(bytes)) != -1) {
								out.write(bytes, 0, c);
								downLoadFileSize += c;
								sendMsg(UPDATELOADING);
							}
							in.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							sendMsg(UPDATEFAIL);
							return;
						}
						sendMsg(UPDATEEND);
					}
				}.start();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}
}
